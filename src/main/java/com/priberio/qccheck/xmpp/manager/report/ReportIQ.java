/*
 * Smack IQ for the report query. The string constructor parses an XML dump of a received query
 * with dom4j and turns each item element into a Report appended to userReport.reportlist. The
 * outgoing builder writes the fields of report as attributes of a single item. Missing or empty
 * attributes leave the matching field null.
 */
package com.priberio.qccheck.xmpp.manager.report;

import java.io.StringReader;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class ReportIQ extends IQ {
	public Report report;// 单个item对象
	public UserReport userReport;// item列表
	/**
	 * Copy of the input string, used only for the dom4j read.
	 */
	private String xml;

	/**
	 * report starts with every field null, so only fields set afterwards are sent.
	 */
	public ReportIQ() {
		super("query", "com.report.im.openfire.report");
		xml = "";
		report = new Report();
		userReport = new UserReport();
	}

	public ReportIQ(String xml) {
		super("query", "com.report.im.openfire.report");
		// Null or empty input returns early, leaving report, userReport and xml null.
		if (xml == null || xml.length() == 0)
			return;
		this.xml = xml;

		// report is created but not filled from the input; parsed items go only to the list.
		report = new Report();
		userReport = new UserReport();

		SAXReader reader = new SAXReader();
		try {
			// A malformed string throws here and is caught below, leaving reportlist empty.
			Document document = reader.read(new StringReader(this.xml));
			Element root = document.getRootElement();
			for (@SuppressWarnings("rawtypes")
			Iterator iter = root.elements("item").iterator(); iter.hasNext();) {
				Element element = (Element) iter.next();
				// Every item element yields a record, even one with no usable attributes, so three
				// item elements give three list entries.
				Report model = new Report();
				if (element.attributeValue("CompanyID") != null
						&& element.attributeValue("CompanyID").length() > 0)
					model.companyID = element.attributeValue("CompanyID");
				if (element.attributeValue("TxDate") != null
						&& element.attributeValue("TxDate").length() > 0)
					model.txDate = element.attributeValue("TxDate");
				// UpDateBy is stored as username; the outgoing side writes username back under the
				// same attribute name.
				if (element.attributeValue("UpDateBy") != null
						&& element.attributeValue("UpDateBy").length() > 0)
					model.username = element.attributeValue("UpDateBy");

				if (element.attributeValue("LocationX") != null
						&& element.attributeValue("LocationX").length() > 0)
					model.location_x = element.attributeValue("LocationX");
				if (element.attributeValue("LocationY") != null
						&& element.attributeValue("LocationY").length() > 0)
					model.location_y = element.attributeValue("LocationY");
				if (element.attributeValue("Location") != null
						&& element.attributeValue("Location").length() > 0)
					model.location_adr = element.attributeValue("Location");

				if (element.attributeValue("Content") != null
						&& element.attributeValue("Content").length() > 0)
					model.content = element.attributeValue("Content");

				userReport.reportlist.add(model);
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, and items added before the failure stay in the
			// list.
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
		// Closes the query start tag so the item becomes its child element.
		xml.rightAngleBracket();
		xml.append("<item ");
		// ReportIQ.this is the same object as this here; all attributes come from report alone.
		if (ReportIQ.this.report.id != null
				&& ReportIQ.this.report.id.length() > 0)
			xml.append(" id='" + StringUtils.escapeForXML(ReportIQ.this.report.id) + "'");
		if (ReportIQ.this.report.username != null
				&& ReportIQ.this.report.username.length() > 0)
			xml.append(" UpDateBy='" + StringUtils.escapeForXML(ReportIQ.this.report.username) + "'");

		if (ReportIQ.this.report.location_x != null
				&& ReportIQ.this.report.location_x.length() > 0)
			xml.append(" LocationX='" + StringUtils.escapeForXML(ReportIQ.this.report.location_x) + "'");
		if (ReportIQ.this.report.location_y != null
				&& ReportIQ.this.report.location_y.length() > 0)
			xml.append(" LocationY='" + StringUtils.escapeForXML(ReportIQ.this.report.location_y) + "'");

		if (ReportIQ.this.report.mobile != null
				&& ReportIQ.this.report.mobile.length() > 0)
			xml.append(" Mobile='" + StringUtils.escapeForXML(ReportIQ.this.report.mobile) + "'");
		// Mobile, Reporter, Unname, ItemCode and ShopCode are written but not read by the string
		// constructor, while CompanyID and TxDate are read but not written.
		if (ReportIQ.this.report.location_adr != null
				&& ReportIQ.this.report.location_adr.length() > 0)
			xml.append(" Location ='" + StringUtils.escapeForXML(ReportIQ.this.report.location_adr) + "'");
		if (ReportIQ.this.report.content != null
				&& ReportIQ.this.report.content.length() > 0)
			xml.append(" Content ='" + StringUtils.escapeForXML(ReportIQ.this.report.content) + "'");

		if (ReportIQ.this.report.reporter != null
				&& ReportIQ.this.report.reporter.length() > 0)
			xml.append(" Reporter ='" + StringUtils.escapeForXML(ReportIQ.this.report.reporter) + "'");
		if (ReportIQ.this.report.unname != null
				&& ReportIQ.this.report.unname.length() > 0)
			xml.append(" Unname ='" + StringUtils.escapeForXML(ReportIQ.this.report.unname) + "'");

		if (ReportIQ.this.report.itemCode != null
				&& ReportIQ.this.report.itemCode.length() > 0)
			xml.append(" ItemCode  ='" + StringUtils.escapeForXML(ReportIQ.this.report.itemCode) + "'");
		if (ReportIQ.this.report.shopCode != null
				&& ReportIQ.this.report.shopCode.length() > 0)
			xml.append(" ShopCode   ='" + StringUtils.escapeForXML(ReportIQ.this.report.shopCode) + "'");

		// With no fields set, the result is an item element with no attributes.
		xml.append(" >");

		xml.append("</item>");
		return xml;
	}

}
