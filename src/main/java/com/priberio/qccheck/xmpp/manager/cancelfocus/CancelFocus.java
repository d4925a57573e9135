/*
 * Serializable holder for a company ID and its unfollow result.
 */
package com.priberio.qccheck.xmpp.manager.cancelfocus;

import java.io.Serializable;

public class CancelFocus implements Serializable {
	public String companyId;// 企业ID
	public boolean cancelFocusResult = false;// 取消关注结果
}
