/*
 * Holds parsed push records in items and the single result or outgoing record in item.
 */
package com.priberio.qccheck.xmpp.manager.pushReturn;

import java.util.ArrayList;

public class PushReturnList {
	public ArrayList<PushReturn> items;
	public PushReturn item;

	public PushReturnList() {
		items = new ArrayList<PushReturn>();
	}
}
