/*
 * Serializable record for one push entry that PushReturnIQ fills from received items or writes as
 * an outgoing item; result is set only for the item that carried a Result attribute.
 */
package com.priberio.qccheck.xmpp.manager.pushReturn;

import java.io.Serializable;

public class PushReturn implements Serializable {
	public boolean result;
	public String companyID;
	public String pushDate;
	public String pushID;
	public String reportID;
	public String status;
	public String pushType;

	public String location;
	public String shopName;
	public String itemName;
	public String content;
	public String recontent;
	public String isTrue;
	public String policeNo;

	/**
	 * Each constant keeps its string code in value; for example, processed carries "1".
	 */
	public static enum STATUS {
		untreated("0"), processed("1");

		public String value;

		STATUS(String value) {
			this.value = value;
		}
	}

	public static enum REPORTCHECK {
		REAL("1"), FAKE("0");

		public String value;

		REPORTCHECK(String value) {
			this.value = value;
		}
	}
}
