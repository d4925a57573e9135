/*
 * Serializable record of one friend status post. FriendConditionIQ fills the post fields from item
 * attributes, and reads type, start and end as a query filter when sending.
 */
package com.priberio.qccheck.xmpp.manager.friendCondition;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendCondition implements Serializable {
	public String upDateBy;
	public String latitude;
	public String longitude;
	public String content;
	public String anonymity;
	public String photos;
	public String logoPath;
	public ArrayList<Photos> photosList;
	public String userName;
	public String nick;
	public String date;

	public String start;
	public String end;
	public String type;
	public String address;// 地址
	/**
	 * Pairs each visibility constant with its string code in value; anonymity is a plain String
	 * and holds the raw attribute text.
	 */
	public enum Unname
	{
		visible("0"), invisible("1");
		public String value;

		private Unname(String value)
		{
			this.value = value;
		}
	}

	public enum Type
	{
		friend, person
	}

	public FriendCondition()
	{
		// photosList starts empty and photos starts null; neither is filled by the parsing shown.
		photosList = new ArrayList<Photos>();
		photos = null;
	}
}
