/*
 * Serializable record for one enterprise type entry with public mutable fields. EnterpriseTypeIQ
 * fills code, name and result when parsing a reply, and writes most of the other text fields as
 * item attributes when sending.
 */
package com.priberio.qccheck.xmpp.manager.enterpriseType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EnterpriseType implements Serializable {
	public String username;
	public String code;
	public String mobile;
	public String location_x;
	public String location_y;
	public String location;
	public String content;
	public String photo;
	public String vocation;
	/**
	 * Starts as an empty list, so callers can add pictures without a null check.
	 */
	public List<String> picture = new ArrayList<String>();
	public String unname;
	public String style;
	public String result;
	public String name;
	public String itemCode;
	public String companyID;
	public String shopCode;
	public String brand;

	public enum Style {
		enterprise, enterprisetype
	}
}
