/*
 * Smack IQ for the pushReturn query in both directions. The string constructor parses an XML dump
 * of a received query with dom4j into a PushReturnList. The outgoing builder writes one item from
 * data.item. Each received item with a non-empty Result attribute sets data.item. Each item with a
 * non-empty CompanyID becomes a PushReturn appended to data.items, and one element can do both.
 */
package com.priberio.qccheck.xmpp.manager.pushReturn;

import com.priberio.qccheck.util.log.Mylog;

import java.io.StringReader;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class PushReturnIQ extends IQ {
	private final String TAG = PushReturnIQ.class.getSimpleName();

	/**
	 * Shared result of parsing and the source for sending.
	 */
	public PushReturnList data;

	/**
	 * data.item starts null, so an IQ built here and sent unchanged writes an item element with no
	 * attributes.
	 */
	public PushReturnIQ() {
		super("query", "com.push.im.openfire.pushReturn");
		data = new PushReturnList();
	}

	public PushReturnIQ(String xml) {
		super("query", "com.push.im.openfire.pushReturn");
		// Null or empty input returns before data is created, so data stays null.
		if (xml == null || xml.length() == 0)
			return;
		data = new PushReturnList();
		SAXReader reader = new SAXReader();
		try {
			// A malformed string throws here and is caught below, leaving data with an empty items
			// list.
			Document document = reader.read(new StringReader(xml));
			Element root = document.getRootElement();

			for (@SuppressWarnings("rawtypes")
			Iterator iter = root.elements("item").iterator(); iter.hasNext();) {
				Element element = (Element) iter.next();
				PushReturn model = null;
				// Result is handled before the CompanyID check, so an element with only Result
				// sets data.item and is then dropped by the continue.
				if (element.attributeValue("Result") != null
						&& element.attributeValue("Result").length() > 0) {
					Mylog.e("tt", element.attributeValue("Result"));
					// the result item is kept apart and not added to the list
					PushReturn resultModel = new PushReturn();
					// The match is case-sensitive: Result="success" gives true, while any other
					// non-empty value, such as "Success" or "fail", gives false.
					resultModel.result = element.attributeValue("Result").equals(
							"success");
					// Each later Result item replaces the earlier one, so the last such item wins.
					data.item = resultModel;
				}
				if (element.attributeValue("CompanyID") != null
						&& element.attributeValue("CompanyID").length() > 0) {
					model = new PushReturn();
					model.companyID = element.attributeValue("CompanyID");
				}
				// Items without a non-empty CompanyID stop here, whatever other attributes they
				// carry.
				if (model == null)
					continue;

				// These assignments run only for items that created a record above.
				if (element.attributeValue("PushDate") != null
						&& element.attributeValue("PushDate").length() > 0)
					model.pushDate = element.attributeValue("PushDate");
				if (element.attributeValue("Status") != null
						&& element.attributeValue("Status").length() > 0)
					model.status = element.attributeValue("Status");
				if (element.attributeValue("ReportID") != null
						&& element.attributeValue("ReportID").length() > 0)
					model.reportID = element.attributeValue("ReportID");
				// The received attribute is ID, while the outgoing attribute is PushID.
				if (element.attributeValue("ID") != null
						&& element.attributeValue("ID").length() > 0)
					model.pushID = element.attributeValue("ID");
				if (element.attributeValue("PushType") != null
						&& element.attributeValue("PushType").length() > 0)
					model.pushType = element.attributeValue("PushType");
				if (element.attributeValue("Location") != null
						&& element.attributeValue("Location").length() > 0)
					model.location = element.attributeValue("Location");
				if (element.attributeValue("ShopName") != null
						&& element.attributeValue("ShopName").length() > 0)
					model.shopName = element.attributeValue("ShopName");
				if (element.attributeValue("ItemName") != null
						&& element.attributeValue("ItemName").length() > 0)
					model.itemName = element.attributeValue("ItemName");
				// Content and recontent are read as separate attributes; only recontent is written
				// back, and it goes out under the name Content.
				if (element.attributeValue("Content") != null
						&& element.attributeValue("Content").length() > 0)
					model.content = element.attributeValue("Content");
				if (element.attributeValue("recontent") != null
						&& element.attributeValue("recontent").length() > 0)
					model.recontent = element.attributeValue("recontent");
				if (element.attributeValue("istrue") != null
						&& element.attributeValue("istrue").length() > 0)
					model.isTrue = element.attributeValue("istrue");

				if (model != null)
					data.items.add(model);
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, and records added before the failure stay in
			// data.items.
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.jivesoftware.smack.packet.IQ#getIQChildElementBuilder(org.
	 * jivesoftware.smack.packet.IQ.IQChildElementXmlStringBuilder)
	 */
	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
		// Closes the query start tag so the item below becomes its child.
		xml.rightAngleBracket();
		xml.append("<item ");
		// Only data.item is written; data.items is not serialised.
		if (data != null && data.item != null) {
			if (data.item.companyID != null && data.item.companyID.length() > 0)
				xml.append(" CompanyID =\"" + StringUtils.escapeForXML(data.item.companyID) + "\"");
			if (data.item.recontent != null
					&& data.item.recontent.length() > 0)
				xml.append(" Content =\"" + StringUtils.escapeForXML(data.item.recontent) + "\"");
			if (data.item.pushID != null && data.item.pushID.length() > 0)
				xml.append(" PushID =\"" + StringUtils.escapeForXML(data.item.pushID) + "\"");
			if (data.item.reportID != null && data.item.reportID.length() > 0)
				xml.append(" ReportID =\"" + StringUtils.escapeForXML(data.item.reportID) + "\"");
			// The string constructor never fills policeNo, so it is sent only when set directly on
			// data.item.
			if (data.item.policeNo != null && data.item.policeNo.length() > 0)
				xml.append(" PoliceNo  =\"" + StringUtils.escapeForXML(data.item.policeNo) + "\"");
			if (data.item.isTrue != null && data.item.isTrue.length() > 0)
				xml.append(" IsTrue  =\"" + StringUtils.escapeForXML(data.item.isTrue) + "\"");
			// shopName goes out under the attribute name ShopCode, while received items supply it
			// as ShopName.
			if (data.item.shopName != null && data.item.shopName.length() > 0)
				xml.append(" ShopCode  =\"" + StringUtils.escapeForXML(data.item.shopName) + "\"");
			if (data.item.location != null && data.item.location.length() > 0)
				xml.append(" Location  =\"" + StringUtils.escapeForXML(data.item.location) + "\"");
		}
		// The item is always written as an empty element, with or without attributes.
		xml.append(">");
		xml.append("</item>");
		return xml;
	}

}
