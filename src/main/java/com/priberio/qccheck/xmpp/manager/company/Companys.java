/*
 * Holds the fields CompanyListIQ sends in a request (userName, id, name) and the Company entries
 * parsed from its reply.
 */
package com.priberio.qccheck.xmpp.manager.company;

import java.io.Serializable;
import java.util.ArrayList;

public class Companys implements Serializable {
	public String id;
	public String userName;
	public String code;
	public String name;
	public ArrayList<Company> list = new ArrayList<Company>();

}
