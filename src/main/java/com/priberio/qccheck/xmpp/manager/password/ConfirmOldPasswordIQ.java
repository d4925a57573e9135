/*
 * Confirms the old password with the server. A request sends oldPassword as the Password attribute
 * of one item. A reply string rebuilt by ConfirmOldPasswordProvider yields the Result attribute in
 * result.
 */
package com.priberio.qccheck.xmpp.manager.password;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 确认旧密码
 */
public class ConfirmOldPasswordIQ extends IQ {
	private final String tag = ConfirmOldPasswordIQ.class.getSimpleName();
	private String xml;
	public String oldPassword;
	public String result;

	public ConfirmOldPasswordIQ() {
		super("query", "com.confirm.im.openfire.confirmOldpw");
		xml = "";
		oldPassword = "";
		result = "";
	}

	public ConfirmOldPasswordIQ(String xml) {
		super("query", "com.confirm.im.openfire.confirmOldpw");
		// With null or empty input the constructor returns before any field is set, so result and
		// oldPassword stay null, unlike the empty strings the no-argument constructor sets.
		if (xml == null || xml.length() == 0) {
			return;
		}
		this.xml = xml;
		SAXReader reader = new SAXReader();
		Document document;
		try {
			document = reader.read(new StringReader(this.xml));
			Element element = document.getRootElement();
			List<Element> eList = element.elements("item");
			// If several items carry Result, the last non-empty one wins.
			for (Element e : eList) {
				if (e.attributeValue("Result") != null
						&& e.attributeValue("Result").length() > 0) {
					result = e.attributeValue("Result");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buffer) {
		buffer.rightAngleBracket();
		buffer.append("<item");
		// An empty oldPassword sends a bare <item></item>.
		if (oldPassword != null && oldPassword.length() > 0) {
			buffer.append(" Password =\"" + StringUtils.escapeForXML(oldPassword) + "\"");
		}
		buffer.append(">");
		buffer.append("</item>");

		return buffer;
	}
}
