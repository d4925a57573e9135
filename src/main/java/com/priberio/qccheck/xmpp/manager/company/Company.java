/*
 * Serializable record for one company; CompanyListIQ fills username, companyId, companyName,
 * returnResult and logoPath (trimmed) from each reply item.
 */
package com.priberio.qccheck.xmpp.manager.company;

import java.io.Serializable;

public class Company implements Serializable{

	public String companyId;
	public String username;
	public String companyName;
	public String logo;// 图片名字
	public String code;
	public String logoPath;// 图片路径
	public String publicName;
	public String appDescription;// 信息
	public String isFocued = "1";// 是否关注默认关注
	public boolean returnResult = false;// 返回结果
	}
