/*
 * Holds reply entries in mlist and, in mCompanyChat, the single entry whose fields a request
 * sends.
 */
package com.priberio.qccheck.xmpp.manager.companychat;

import java.io.Serializable;
import java.util.ArrayList;

public class CompanyChatContorl implements Serializable{
	//公司关联 代码及名称
	public ArrayList<CompanyChat> mlist = new ArrayList<CompanyChat>();
	public CompanyChat mCompanyChat;

}
