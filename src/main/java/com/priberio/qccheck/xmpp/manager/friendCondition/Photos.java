/*
 * Serializable holder for one picture path; FriendCondition keeps a list of these in photosList.
 */
package com.priberio.qccheck.xmpp.manager.friendCondition;

import java.io.Serializable;

// 一个状态可能有多张图片
public class Photos implements Serializable {
	public String logoPath;

}
