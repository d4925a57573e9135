/*
 * Serializable record of a camp's string attributes plus an int size, with no behavior.
 */
package com.priberio.qccheck.xmpp.manager.camp;

import java.io.Serializable;

public class Camp implements Serializable {
	public String id;
	public String addr;
	public String name;
	public String icon;
	public String type;
	public String limitation;
	public String member_num;
	
	public int size;
}
