/*
 * Password-reset query IQ. It is sent with username and password on one item element, and built
 * from a reply to read a result code. ResetPasswordProvider passes the reply XML to the string
 * constructor, which copies the item's Result attribute into result.
 */
package com.priberio.qccheck.xmpp.manager.resetpassword;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class ResetPasswordIQ extends IQ {
    private final String tag = ResetPasswordIQ.class.getSimpleName();

    public String username = null;
    public String password = null;

    /**
     * Stays "0" when the reply has no non-empty Result. If there are several items, the last one
     * with a Result wins.
     */
    public String result = "0";//服务器返回的结果码

    private String xmlContent;

    public ResetPasswordIQ() {
        super("query", "com.resetoff.im.openfire.resetoffpassword");
        xmlContent = "";
    }

    public ResetPasswordIQ(String xmlContent) {
        super("query", "com.resetoff.im.openfire.resetoffpassword");
        // Null or empty content leaves result at "0".
        if (xmlContent == null || xmlContent.length() == 0) {
            return;
        }

        this.xmlContent = xmlContent;
        SAXReader sr = new SAXReader();
        try {
            // External entities and DTD loading are disabled, so only the given string is parsed.
            sr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            sr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = sr.read(new StringReader(this.xmlContent));
            Element root = doc.getRootElement();
            List<Element> items = root.elements("item");

            for (Element e : items) {
                if (e.attributeValue("Result") != null
                        && e.attributeValue("Result").length() > 0) {
                    result = e.attributeValue("Result");
                }
            }
        } catch (Exception e) {
            // A parse failure is printed and result keeps whatever value it had so far.
            e.printStackTrace();
        }

    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        // Closes the query start tag so that item becomes its child.
        xml.rightAngleBracket();

        xml.append("<item");

        // Username is written only inside this branch, so a request with no password carries
        // neither attribute.
        if (password != null && password.length() > 0) {
            xml.append(" password=" + "\"" + StringUtils.escapeForXML(password) + "\"");
            xml.append("  username =" + "\"" + StringUtils.escapeForXML(username) + "\"");
        }

        xml.append(">");

        xml.append("</item>");

        return xml;
    }
}
