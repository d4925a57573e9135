/*
 * Carries the company-list exchange both ways. The no-argument constructor makes a request whose
 * item attributes come from companys.userName, id and name. The string constructor turns a reply
 * string rebuilt by CompanyListProvider into Company entries in companys.list. Both use the same
 * query element and namespace.
 */
package com.priberio.qccheck.xmpp.manager.company;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class CompanyListIQ extends IQ {
	
	private final String tag = CompanyListIQ.class.getSimpleName();
	private String xml;
	public Companys companys = new Companys();
	public CompanyListIQ(){
		super("query", "com.focus.im.openfire.focus");
		xml = "";
	}
	
	public CompanyListIQ(String xml){
		super("query", "com.focus.im.openfire.focus");
		// Null or empty input returns at once, leaving companys.list empty.
		if (xml == null || xml.length() == 0) {
			return;
		}
		this.xml = xml;
		SAXReader reader = new SAXReader();
		Document document;
		try {
			document = reader.read(new StringReader(this.xml));
			Element element = document.getRootElement();
			// Each direct item child of the root becomes one Company; an absent or empty attribute
			// leaves that field at its default.
			List<Element> eList = element.elements("item");
			Company company;
			for (Element e : eList) {
				company = new Company();
				if (e.attributeValue("UserID") != null&& e.attributeValue("UserID").length() > 0) {
					company.username = e.attributeValue("UserID");
					}
				if (e.attributeValue("CompanyID") != null&& e.attributeValue("CompanyID").length() > 0) {
					company.companyId = e.attributeValue("CompanyID");
					}
				if (e.attributeValue("CompanyName") != null&& e.attributeValue("CompanyName").length() > 0) {
					company.companyName = e.attributeValue("CompanyName");
					}
				if (e.attributeValue("Return") != null&& e.attributeValue("Return").length() > 0) {
					// parseBoolean gives true only for "true" in any letter case, so Return="TRUE"
					// yields true and Return="1" yields false.
					company.returnResult = Boolean.parseBoolean(e.attributeValue("Return"));
					}
				if (e.attributeValue("LogoPath") != null&& e.attributeValue("LogoPath").length() > 0) {
					company.logoPath = e.attributeValue("LogoPath").trim();
					}
				companys.list.add(company);
				}
			} catch (Exception e) {
				e.printStackTrace();
				}
		}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		// Closes the query start tag so the item becomes its child; with userName "u1" and an
		// empty id the output is <item UserID="u1"></item>.
		xml.rightAngleBracket();
		xml.append("<item");
		if(companys.userName != null && companys.userName.length() > 0){
			xml.append(" UserID=\"" + StringUtils.escapeForXML(companys.userName)  + "\"");
		}
		if(companys.id != null && companys.id.length() > 0){
			xml.append(" CompanyID=\"" + StringUtils.escapeForXML(companys.id)  + "\"");
		}
		if(companys.name != null && companys.name.length() > 0){
			xml.append(" CompanyName=\"" + StringUtils.escapeForXML(companys.name)  + "\"");
		}
		xml.append(">");
		xml.append("</item>");
        
		return xml;
	}
}
