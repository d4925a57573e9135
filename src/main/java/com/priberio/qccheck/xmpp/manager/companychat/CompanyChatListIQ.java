/*
 * Carries the company chat list exchange. A request sends one item built from
 * chatControl.mCompanyChat, and a reply string rebuilt by CompanyChatListProvider becomes
 * CompanyChat entries in chatControl.mlist. Both constructors create chatControl first, so it is
 * non-null even when the reply is empty or unreadable.
 */
package com.priberio.qccheck.xmpp.manager.companychat;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class CompanyChatListIQ extends IQ {
	private final String tag = CompanyChatListIQ.class.getSimpleName();

	public CompanyChatContorl chatControl = null;

	public CompanyChatListIQ() {
		super("query", "com.firm.im.openfire.firmChitchat");
		chatControl = new CompanyChatContorl();
	}

	public CompanyChatListIQ(String xml) {
		super("query", "com.firm.im.openfire.firmChitchat");
		chatControl = new CompanyChatContorl();
		// Null or empty input keeps the fresh, empty chatControl.
		if (xml == null || xml.length() == 0) {
			return;
		}
		SAXReader reader = new SAXReader();
		Document document;
		try {
			document = reader.read(new StringReader(xml));
			Element element = document.getRootElement();
			// Each direct item child of the root becomes one entry, added even when all its
			// attributes are missing; absent or empty attributes leave fields null.
			List<Element> eList = element.elements("item");
			CompanyChat model;
			for (Element e : eList) {
				model = new CompanyChat();
				if (e.attributeValue("Code") != null
						&& e.attributeValue("Code").length() > 0) {
					model.code = e.attributeValue("Code");
				}
				if (e.attributeValue("CodeName") != null
						&& e.attributeValue("CodeName").length() > 0) {
					model.codeName = e.attributeValue("CodeName");
				}
				if (e.attributeValue("Url") != null&& e.attributeValue("Url").length() > 0) {
					model.url = e.attributeValue("Url");
				}
				if (e.attributeValue("Type") != null&& e.attributeValue("Type").length() > 0) {
					model.type = e.attributeValue("Type");
				}
				if (e.attributeValue("ParentID") != null&& e.attributeValue("ParentID").length() > 0) {
					model.parentId = e.attributeValue("ParentID");
				}
				// Matched in lowercase, so an item sending Levels is not read.
				if (e.attributeValue("levels") != null&& e.attributeValue("levels").length() > 0) {
					model.levels = e.attributeValue("levels");
				}
				// A reply carries the company id as ID, while a request sends the same field as
				// CompanyID.
				if (e.attributeValue("ID") != null&& e.attributeValue("ID").length() > 0) {
					model.comapnayId = e.attributeValue("ID");
				}
				chatControl.mlist.add(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder buffer) {
		buffer.rightAngleBracket();
		buffer.append("<item ");
		// Without mCompanyChat the request carries a bare item; with parentId "7", no company id
		// and type "1" it reads <item  ParentID ="7" Type ="1"></item>.
		if (chatControl != null && chatControl.mCompanyChat != null) {

			if (chatControl.mCompanyChat.parentId != null
					&& chatControl.mCompanyChat.parentId.length() > 0) {
				buffer.append(" ParentID =\""
						+ StringUtils.escapeForXML(chatControl.mCompanyChat.parentId) + "\"");
			}
			if (chatControl.mCompanyChat.comapnayId != null
					&& chatControl.mCompanyChat.comapnayId.length() > 0) {
				buffer.append(" CompanyID =\""
						+ StringUtils.escapeForXML(chatControl.mCompanyChat.comapnayId) + "\"");
			}
			if (chatControl.mCompanyChat.type != null
					&& chatControl.mCompanyChat.type.length() > 0) {
				buffer.append(" Type =\"" + StringUtils.escapeForXML(chatControl.mCompanyChat.type) + "\"");
			}
		}
		buffer.append(">");
		buffer.append("</item>");

		return buffer;
	}
}
