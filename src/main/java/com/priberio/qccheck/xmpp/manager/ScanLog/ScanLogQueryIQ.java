/*
 * Carries a scan-record query in both directions. When sent, it writes one item element whose id,
 * start, end and companyid attributes come from currentLog when these are set. When received,
 * ScanLogQueryProvider rebuilds the query XML as a string, and the string constructor turns each
 * item child into a ScanLog added to scanLogs.
 */
package com.priberio.qccheck.xmpp.manager.ScanLog;

import com.priberio.qccheck.modules.pojo.User;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.smack.packet.IQ;

/**
 * 获取二维码记录的iq class
 */
public class ScanLogQueryIQ extends IQ {

    private final String tag = ScanLogQueryIQ.class.getSimpleName();

    /**
     * Created in both constructors, so it is never null. It stays empty when the input is empty or
     * parsing fails.
     */
    public ScanLogs scanLogs = null;
    /**
     * The caller sets this before sending. When it is null, the item element is written with no
     * attributes.
     */
    public ScanLog currentLog = null;

    public ScanLogQueryIQ() {
        super("query", "com.record.im.openfire.record");
        scanLogs = new ScanLogs();
    }

    public ScanLogQueryIQ(String xmlContent) {
        super("query", "com.record.im.openfire.record");
        scanLogs = new ScanLogs();
        // Null or empty content leaves scanLogs empty instead of failing.
        if (xmlContent == null || xmlContent.length() == 0) {
            return;
        }
        SAXReader sr = new SAXReader();
        try {
            // External entities and external DTD loading are switched off, so the parse reads only
            // the given string.
            sr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            sr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = sr.read(new StringReader(xmlContent));
            Element root = doc.getRootElement();
            // Only direct item children of the root are read. Items nested deeper are ignored.
            List<Element> items = root.elements("item");

            for (Element e : items) {

                ScanLog log = new ScanLog();

                // Each field is set only when its attribute is present and non-empty; otherwise it
                // stays null. Names are case-sensitive: the reply uses ID, while the request
                // writes id.
                if (e.attributeValue("ID") != null
                        && e.attributeValue("ID").length() > 0) {
                    log.id = e.attributeValue("ID");
                }
                if (e.attributeValue("locationx") != null
                        && e.attributeValue("locationx").length() > 0) {
                    log.locationx = e.attributeValue("locationx");
                }
                if (e.attributeValue("locationy") != null
                        && e.attributeValue("locationy").length() > 0) {
                    log.locationy = e.attributeValue("locationy");
                }
                if (e.attributeValue("Locationadr") != null
                        && e.attributeValue("Locationadr").length() > 0) {
                    log.Locationadr = e.attributeValue("Locationadr");
                }
                if (e.attributeValue("Usercode") != null
                        && e.attributeValue("Usercode").length() > 0) {
                    log.Usercode = e.attributeValue("Usercode");
                }
                if (e.attributeValue("Txdate") != null
                        && e.attributeValue("Txdate").length() > 0) {
                    log.Txdate = e.attributeValue("Txdate");
                }
                // The vcard attribute holds a serialized User, which is rebuilt through
                // User.deserialize. A missing or empty vcard leaves user null.
                if (e.attributeValue("vcard") != null
                        && e.attributeValue("vcard").length() > 0) {
                    String vcard = e.attributeValue("vcard");
                    User user = new User();
                    user.deserialize(vcard);
                    log.user = user;
                } else {
                    log.user = null;
                }

                scanLogs.scanLoglist.add(log);

            }

        } catch (Exception e) {
            // Failures are only printed. Items added before the failure stay in the list.
            e.printStackTrace();
        }

    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        // Closes the query start tag so that item becomes its child. For example, with id 7 and
        // start a, this gives <item id="7" start="a"></item> inside the query.
        xml.rightAngleBracket();
        xml.append("<item");
        if (currentLog != null) {
            if (currentLog.id != null && currentLog.id.length() > 0) {
                xml.append(" id=" + "\"" + currentLog.id + "\"");
            }

            if (currentLog.start != null && currentLog.start.length() > 0) {
                xml.append(" start=" + "\"" + currentLog.start + "\"");
            }

            if (currentLog.end != null && currentLog.end.length() > 0) {
                xml.append(" end=" + "\"" + currentLog.end + "\"");
            }

            if (currentLog.companyID != null && currentLog.companyID.length() > 0) {
                xml.append(" companyid=" + "\"" + currentLog.companyID + "\"");
            }

        }

        xml.append(">");

        xml.append("</item>");

        return xml;
    }
}
