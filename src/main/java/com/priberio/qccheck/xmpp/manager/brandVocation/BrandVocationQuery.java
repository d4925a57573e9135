/*
 * IQ packet for the brand and industry list, where each constructor serves one direction. A
 * request carries at most one item, built from the vocation field. The string constructor turns
 * the reply XML rebuilt by BrandVocationProvider into one BrandVocation per item, collected in
 * control. The no-argument constructor leaves both fields null for the caller to set.
 */
package com.priberio.qccheck.xmpp.manager.brandVocation;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class BrandVocationQuery extends IQ {

	private final String tag = BrandVocationQuery.class.getSimpleName();
	/**
	 * Entry sent in the request; getIQChildElementBuilder writes no item when it is null.
	 */
	public BrandVocation vocation;
	/**
	 * Parsed reply entries; the string constructor always creates it, even for null or empty xml.
	 */
	public BrandVocationControl control;

	public BrandVocationQuery() {
		super("query", "com.brand.im.openfire.brandVocation");
	}

	public BrandVocationQuery(String xml) {
		super("query", "com.brand.im.openfire.brandVocation");
		control = new BrandVocationControl();
		if (xml == null || xml.length() == 0)
			return;
		SAXReader reader = new SAXReader();
		Document document;
		try {
			// A malformed string fails here, before any entry is added, so control stays empty and
			// the stack trace is printed.
			document = reader.read(new StringReader(xml));
			Element root = document.getRootElement();
			List<Element> nodes = root.elements("item");
			for (Element brandVocationXml : nodes) {
				// A new entry is added for every item, even one without attributes, so the list
				// size equals the item count; empty attributes leave their field null.
				BrandVocation vocation = new BrandVocation();
				if (brandVocationXml.attributeValue("Code") != null
						&& brandVocationXml.attributeValue("Code").length() > 0) {
					vocation.Code = brandVocationXml.attributeValue("Code");
				}
				if (brandVocationXml.attributeValue("Name") != null
						&& brandVocationXml.attributeValue("Name").length() > 0) {
					vocation.Name = brandVocationXml.attributeValue("Name");
				}
				if (brandVocationXml.attributeValue("ID") != null
						&& brandVocationXml.attributeValue("ID").length() > 0) {
					vocation.ID = brandVocationXml.attributeValue("ID");
				}
				if (brandVocationXml.attributeValue("ParentID") != null
						&& brandVocationXml.attributeValue("ParentID").length() > 0) {
					vocation.ParentID = brandVocationXml.attributeValue("ParentID");
				}
				if (brandVocationXml.attributeValue("Levels") != null
						&& brandVocationXml.attributeValue("Levels").length() > 0) {
					vocation.Levels = brandVocationXml.attributeValue("Levels");
				}
				if (brandVocationXml.attributeValue("RealCode") != null
						&& brandVocationXml.attributeValue("RealCode").length() > 0) {
					vocation.realCode = brandVocationXml.attributeValue("RealCode");
				}
				control.list.add(vocation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.rightAngleBracket();

		// Attributes go out in the order Code, Name, ParentID, Levels, ID, each escaped and only
		// when non-empty. A vocation with only Code A1 gives <item  Code ="A1"></item>.
		if (vocation != null) {
			xml.append("<item ");
			if (vocation.Code != null && vocation.Code.length() > 0) {
				xml.append(" Code =\"" + StringUtils.escapeForXML(vocation.Code) + "\"");
			}
			if (vocation.Name != null && vocation.Name.length() > 0) {
				xml.append(" Name =\"" + StringUtils.escapeForXML(vocation.Name) + "\"");

			}
			if (vocation.ParentID != null && vocation.ParentID.length() > 0) {
				xml.append(" ParentID =\"" + StringUtils.escapeForXML(vocation.ParentID) + "\"");
			}
			if (vocation.Levels != null && vocation.Levels.length() > 0) {
				xml.append(" Levels =\"" + StringUtils.escapeForXML(vocation.Levels) + "\"");
			}
			if (vocation.ID != null && vocation.ID.length() > 0) {
				xml.append(" ID =\"" + StringUtils.escapeForXML(vocation.ID) + "\"");
			}
			xml.append(">");
			xml.append("</item>");
		}

		return xml;
	}
}
