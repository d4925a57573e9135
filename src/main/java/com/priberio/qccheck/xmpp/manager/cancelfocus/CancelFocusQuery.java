/*
 * IQ packet for cancelling a focus on a company. The no-argument constructor prepares a request
 * whose single item carries CompanyID, and the string constructor reads the Return flag from a
 * reply rebuilt by CancelFocusProvider. Both constructors create cancelFocus, so the builder can
 * always read it.
 */
package com.priberio.qccheck.xmpp.manager.cancelfocus;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class CancelFocusQuery extends IQ {
	/**
	 * Keeps the reply string; it stays empty for the request form and for null or empty input.
	 */
	private String xml = "";
	public CancelFocus cancelFocus;

	public CancelFocusQuery() {
		super("query", "com.focus.im.openfire.cancelfocus");
		cancelFocus = new CancelFocus();
	}

	/**
	 * xml生产
	 */
	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.rightAngleBracket();

		xml.append("<item ");
		if (this.cancelFocus.companyId != null && this.cancelFocus.companyId.length() > 0) {
			xml.append(" CompanyID  =\"" + StringUtils.escapeForXML(this.cancelFocus.companyId) + "\"");
		}
		xml.append(">");
		xml.append("</item>");

		return xml;
	}

	/**
	 * xml解析
	 */
	public CancelFocusQuery(String xml) {
		super("query", "com.focus.im.openfire.cancelfocus");
		cancelFocus = new CancelFocus();
		if (xml == null || xml.length() == 0)
			return;

		this.xml = xml;
		SAXReader rd = new SAXReader();
		Document doc;
		try {
			doc = rd.read(new StringReader(this.xml));
			Element rt = doc.getRootElement();
			@SuppressWarnings("unchecked")
			List<Element> items = rt.elements("item");
			for (Element elem : items) {
				if (elem.attributeValue("Return") != null
						&& elem.attributeValue("Return").length() > 0) {
					// parseBoolean is true only for "true" in any case, so Return='1' gives false;
					// with several items, the last non-empty one wins.
					cancelFocus.cancelFocusResult = Boolean.parseBoolean(elem.attributeValue("Return"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
