/*
 * Pairs a username with the reports parsed from one report IQ; reportlist starts empty.
 */
package com.priberio.qccheck.xmpp.manager.report;

import java.io.Serializable;
import java.util.ArrayList;

public class UserReport implements Serializable {

	public String username;
	public ArrayList<Report> reportlist = new ArrayList<Report>();
}
