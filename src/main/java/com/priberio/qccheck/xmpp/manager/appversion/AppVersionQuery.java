/*
 * IQ packet for the app version exchange, with one constructor per direction. The no-argument
 * constructor builds the outgoing request, whose body is a single item with type 0. The string
 * constructor reads the reply XML rebuilt by AppVersionProvider into four public string fields,
 * and any field it does not fill stays null.
 */
package com.priberio.qccheck.xmpp.manager.appversion;

import com.priberio.qccheck.util.log.Mylog;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.smack.packet.IQ;

public class AppVersionQuery extends IQ {
	private final String tag = AppVersionQuery.class.getSimpleName();
	public String version;
	public String path;
	public String txDate;
	public String isForced;

	public AppVersionQuery() {
		super("query", "com.app.im.openfire.appVersion");
	}

	/**
	 * Null or empty xml leaves every field null, and a parse error is printed while fields keep
	 * what was set so far. An item overwrites a field only with a non-empty attribute, so two
	 * items with AppVerSion 1.0 and 1.2 give 1.2.
	 */
	public AppVersionQuery(String xml) {
		super("query", "com.app.im.openfire.appVersion");
		Mylog.d(tag, "AppVersion" + xml);
		if (xml == null || xml.length() == 0)
			return;

		SAXReader rd = new SAXReader();
		Document doc;
		try {
			doc = rd.read(new StringReader(xml));
			Element rt = doc.getRootElement();
			@SuppressWarnings("unchecked")
			List<Element> items = rt.elements("item");
			for (Element elem : items) {
				if (elem.attributeValue("AppVerSion") != null
						&& elem.attributeValue("AppVerSion").length() > 0) {
					version = elem.attributeValue("AppVerSion");
				}

				if (elem.attributeValue("AppPath") != null && elem.attributeValue("AppPath").length() > 0) {
					path = elem.attributeValue("AppPath");
				}

				if (elem.attributeValue("TxDate") != null && elem.attributeValue("TxDate").length() > 0) {
					txDate = elem.attributeValue("TxDate");
				}

				if (elem.attributeValue("IsForced") != null
						&& elem.attributeValue("IsForced").length() > 0) {
					isForced = elem.attributeValue("IsForced");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
		xml.rightAngleBracket();
		xml.append("<item");
		xml.append(" type =\"0\"");
		xml.append(" >");
		xml.append("</item>");
		return xml;
	}
}
