/*
 * Serializable record of one brand or industry entry, filled from an item's attributes by
 * BrandVocationQuery.
 */
package com.priberio.qccheck.xmpp.manager.brandVocation;

import java.io.Serializable;

public class BrandVocation implements Serializable {
	public static final String default_parentId = "0";
	//品牌行业数据结构
	public String Code;
	public String Name;
	public String ID;
	public String ParentID;
	public String Levels;
	public String realCode;
}
