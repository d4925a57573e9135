/*
 * Container for a parsed list of friend conditions; mlist is created eagerly, while the single
 * condition and background image stay null until set.
 */
package com.priberio.qccheck.xmpp.manager.friendCondition;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendConditionControl implements Serializable {
	public FriendCondition mFriendCondition;
	public ArrayList<FriendCondition> mlist;

	public String backgroundImage;// 背景图的
	public FriendConditionControl()
	{

		mlist = new ArrayList<FriendCondition>();
	}
}
