/*
 * Company-join query IQ used in both directions. To send, the caller fills the userName, id, name
 * and code fields of companies, and the builder writes them as attributes of one item element. On
 * receipt, JoinCompanyProvider rebuilds the query XML, and the string constructor parses each item
 * child into a Company appended to companies.list.
 */
package com.priberio.qccheck.xmpp.manager.joincompany;

import com.priberio.qccheck.util.log.Mylog;
import com.priberio.qccheck.xmpp.manager.company.Company;
import com.priberio.qccheck.xmpp.manager.company.Companys;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.smack.packet.IQ;

public class JoinCompanyIQ extends IQ{

    private final String tag = JoinCompanyIQ.class.getSimpleName();

    /**
     * Keeps the raw reply text. It stays null when the string constructor gets empty input.
     */
    private String xmlContent;
    /**
     * Shared by both directions: its scalar fields feed the request, and its list receives parsed
     * companies.
     */
    public Companys companies;

    public JoinCompanyIQ() {
        super("query", "com.company.im.openfire.joincompany");
        xmlContent = "";
        companies = new Companys();
    }

    public JoinCompanyIQ(String xmlContent) {
        super("query", "com.company.im.openfire.joincompany");
        companies = new Companys();
        // Null or empty content leaves companies with an empty list.
        if (xmlContent == null || xmlContent.length() == 0) {
            return;
        }

        this.xmlContent = xmlContent;

        // Logs the raw reply at error level before parsing.
        Mylog.e(tag, xmlContent);

        SAXReader sr = new SAXReader();
        try {
            // External entities and DTD loading are disabled, so only the string itself is parsed.
            sr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            sr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = sr.read(new StringReader(this.xmlContent));
            Element root = doc.getRootElement();
            // Only direct item children of the root become companies.
            List<Element> items = root.elements("item");
            for (Element e : items) {
                Company company = new Company();

                // Reply attributes use capitalised names such as UserID. A missing or empty
                // attribute leaves that Company field unset.
                if (e.attributeValue("UserID") != null
                        && e.attributeValue("UserID").length() > 0) {
                    company.username = e.attributeValue("UserID");
                }

                if (e.attributeValue("CompanyID") != null
                        && e.attributeValue("CompanyID").length() > 0) {
                    company.companyId = e.attributeValue("CompanyID");
                }

                if (e.attributeValue("CompanyName") != null
                        && e.attributeValue("CompanyName").length() > 0) {
                    company.companyName = e.attributeValue("CompanyName");
                }

                if (e.attributeValue("Code") != null
                        && e.attributeValue("Code").length() > 0) {
                    company.code = e.attributeValue("Code");
                }

                if (e.attributeValue("AppDescription") != null
                        && e.attributeValue("AppDescription").length() > 0) {
                    company.appDescription = e.attributeValue("AppDescription");
                }

                if (e.attributeValue("PublicName") != null
                        && e.attributeValue("PublicName").length() > 0) {
                    company.publicName = e.attributeValue("PublicName");
                }

                if (e.attributeValue("LogoPath") != null
                        && e.attributeValue("LogoPath").length() > 0) {
                    // Only the logo path is trimmed, so " a.png " is stored as "a.png". Other
                    // values are kept exactly.
                    company.logoPath = e.attributeValue("LogoPath").trim();
                }

                companies.list.add(company);
            }
        } catch (Exception e) {
            // Failures are printed, not rethrown. Companies parsed before the failure stay in the
            // list.
            e.printStackTrace();
        }

    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        // Closes the query start tag so that item becomes its child. Empty fields are left out;
        // with userName u1 and id 5, only UserID and CompanyID are written.
        xml.rightAngleBracket();
        xml.append("<item");
        if(companies.userName != null && companies.userName.length() > 0) {
            // xml.attribute writes the name and quoted value in one call, instead of manual string
            // appends.
            xml.attribute("UserID", companies.userName);
        }
        if(companies.id != null && companies.id.length() > 0) {
            xml.attribute("CompanyID", companies.id);
        }
        if(companies.name != null && companies.name.length() > 0) {
            xml.attribute("CompanyName", companies.name);
        }
        if(companies.code != null && companies.code.length() > 0) {
            xml.attribute("Code", companies.code);
        }
        xml.append(">");
        xml.append("</item>");

        return xml;
    }
}
