/*
 * Serializable node of a company chat tree filled by CompanyChatListIQ; type and levels keep raw
 * strings comparable with the enum values.
 */
package com.priberio.qccheck.xmpp.manager.companychat;

import java.io.Serializable;

public class CompanyChat  implements Serializable{
	public String url;
	public String code;// 某个wap code
	public String codeName;// wap name
	public String type;
	// 当前的节点
	public String levels;
	// 当前节点的父节点
	public String parentId;
	// 公司id
	public String comapnayId;

	/**
	 * Entries with equal non-null codes are equal and hash alike, so ArrayList contains and remove
	 * treat them as one; otherwise only the same object matches.
	 */
	@Override
	public boolean equals(Object o) {
		if(o != null){
		CompanyChat c = (CompanyChat) o;
		if (c.code != null && code != null
				&& c.code.equals(code)) {
			return true;
		}
		
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return code != null ? code.hashCode() : super.hashCode();
	}

	// 树节点层级
	public enum Level {
		LEVEL_ROOT("1"), LEVEL_CHILD("2");

		public String value;
		private Level(String value) {
			this.value = value;
		}
	}

	// 应用 公告 子应用
	public enum Type {
		TYPE_MSG("0"), TYPE_PAGE("1"), TYPE_CHILD("2");

		public String value;
		private Type(String value) {
			this.value = value;
		}
	}
}
