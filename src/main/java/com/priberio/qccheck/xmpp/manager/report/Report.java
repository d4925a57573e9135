/*
 * Serializable record for one report. ReportIQ fills some fields from received items and writes
 * others as attributes of an outgoing item, and photos holds a list of strings.
 */
package com.priberio.qccheck.xmpp.manager.report;

import java.io.Serializable;
import java.util.List;

public class Report implements Serializable {
	public String id;
	public String username;
	public String mobile;
	public String location_x;
	public String location_y;
	public String location_adr;
	public String content;
	public List<String> photos;
	public String reporter;
	public String unname;
	public String companyID;
	public String itemCode;
	public String shopCode;
	public String txDate;
}
