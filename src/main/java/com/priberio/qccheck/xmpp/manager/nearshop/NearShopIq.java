/*
 * Carries a nearby-shop query in the com.shop.im.openfire.nearshop namespace. For sending, callers
 * fill parent.nearShop and getIQChildElementBuilder writes its non-empty fields as attributes of a
 * single item element; for receiving, NearShopProvider passes the raw query XML to the string
 * constructor, which turns each item element into a NearShop appended to parent.list. The two
 * directions use different attribute names and capitalisation, so a field's outgoing and incoming
 * names have to be changed separately.
 */
package com.priberio.qccheck.xmpp.manager.nearshop;

import com.priberio.qccheck.util.log.Mylog;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class NearShopIq extends IQ {
    private final String tag = NearShopIq.class.getSimpleName();
    public NearShopParent parent;
    /**
     * Raw received text, kept only for logging; it is empty after the no-argument constructor and
     * stays null when the string constructor gets no text.
     */
    private String xml;

    public NearShopIq() {
        super("query", "com.shop.im.openfire.nearshop");
        xml = "";
        parent = new NearShopParent();
    }


    public NearShopIq(String xml) {
        super("query", "com.shop.im.openfire.nearshop");
        // parent is created before the empty check, so even a reply with no text gives an empty
        // list rather than null.
        parent = new NearShopParent();
        if (xml == null || xml.length() == 0) return;
        this.xml = xml;
        Mylog.e(tag, this.xml);
        SAXReader reader = new SAXReader();
        try {
            // Refuses any DOCTYPE in the received text, so no external entities are resolved while
            // parsing.
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = reader.read(new StringReader(this.xml));
            Element rootElement = document.getRootElement();
            @SuppressWarnings("unchecked") List<Element> sElementList = rootElement.elements("item");

            for (Element e : sElementList) {
                NearShop nearShop = new NearShop();
                // Each attribute is copied only when present and non-empty; a missing one leaves
                // its NearShop field null.
                if (e.attributeValue("TxDate") != null && e.attributeValue("TxDate").length() > 0) {
                    nearShop.date = e.attributeValue("TxDate");
                }
                if (e.attributeValue("shopcode") != null && e.attributeValue("shopcode").length() > 0) {
                    // shopcode fills both shopId and code with the same value.
                    nearShop.shopId = e.attributeValue("shopcode");
                    nearShop.code = e.attributeValue("shopcode");
                }

                if (e.attributeValue("shopname") != null && e.attributeValue("shopname").length() > 0) {
                    // The shopname attribute is stored in shopCode; shopName is not set here.
                    nearShop.shopCode = e.attributeValue("shopname");
                }

                if (e.attributeValue("locationx") != null && e.attributeValue("locationx").length() > 0) {
                    // locationx is read into latitude and locationy into longitude; outgoing
                    // queries write them back the same way, as LocationX and LocationY.
                    nearShop.latitude = e.attributeValue("locationx");
                }

                if (e.attributeValue("locationy") != null && e.attributeValue("locationy").length() > 0) {
                    nearShop.longitude = e.attributeValue("locationy");
                }

                if (e.attributeValue("Result") != null && e.attributeValue("Result").length() > 0) {
                    nearShop.result = e.attributeValue("Result");
                }


                if (e.attributeValue("LocationAdr") != null && e.attributeValue("LocationAdr").length() > 0) {
                    nearShop.adr = e.attributeValue("LocationAdr");
                }

                if (e.attributeValue("UpdateBy") != null && e.attributeValue("UpdateBy").length() > 0) {
                    nearShop.username = e.attributeValue("UpdateBy");
                }
                if (e.attributeValue("Content") != null && e.attributeValue("Content").length() > 0) {
                    nearShop.content = e.attributeValue("Content");
                }
                if (e.attributeValue("Unname") != null && e.attributeValue("Unname").length() > 0) {
                    nearShop.unname = e.attributeValue("Unname");
                }
                if (e.attributeValue("DIS") != null && e.attributeValue("DIS").length() > 0) {
                    nearShop.distance = e.attributeValue("DIS");
                }



                parent.list.add(nearShop);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the query start tag so the item nests inside it; the item element is always
        // written, even when every field is empty.
        xml.rightAngleBracket();

        xml.append("<item");
        // Reads parent.nearShop, so it must be filled before sending; a null or empty field yields
        // no attribute, e.g. only latitude "31.2" gives <item LocationX ="31.2"></item>.
        if (parent.nearShop.latitude != null && parent.nearShop.latitude.length() > 0) {
            xml.append(" LocationX =\"" + StringUtils.escapeForXML(parent.nearShop.latitude) + "\"");
        }

        if (parent.nearShop.longitude != null && parent.nearShop.longitude.length() > 0) {
            xml.append(" LocationY  =\"" + StringUtils.escapeForXML(parent.nearShop.longitude) + "\"");
        }

        if (parent.nearShop.adr != null && parent.nearShop.adr.length() > 0) {
            xml.append(" LocationAdr  =\"" + StringUtils.escapeForXML(parent.nearShop.adr) + "\"");
        }
        if (parent.nearShop.code != null && parent.nearShop.code.length() > 0) {
            xml.append(" ShopCode =\"" + StringUtils.escapeForXML(parent.nearShop.code) + "\"");
        }
        if (parent.nearShop.content != null && parent.nearShop.content.length() > 0) {
            xml.append(" Content  =\"" + StringUtils.escapeForXML(parent.nearShop.content) + "\"");
        }
        if (parent.nearShop.unname != null && parent.nearShop.unname.length() > 0) {
            xml.append(" Unname  =\"" + StringUtils.escapeForXML(parent.nearShop.unname) + "\"");
        }

        if (parent.nearShop.remarks != null && parent.nearShop.remarks.length() > 0) {
            xml.append(" Remarks =\"" + StringUtils.escapeForXML(parent.nearShop.remarks) + "\"");
        }
        if (parent.nearShop.province != null && parent.nearShop.province.length() > 0) {
            xml.append(" Province  =\"" + StringUtils.escapeForXML(parent.nearShop.province) + "\"");
        }
        if (parent.nearShop.style != null && parent.nearShop.style.length() > 0) {
            // From here on, each attribute also ends with a space; XML allows extra whitespace
            // between attributes, so the output stays well-formed.
            xml.append(" style =\"" + StringUtils.escapeForXML(parent.nearShop.style) + "\" ");
        }
        if (parent.nearShop.username != null && parent.nearShop.username.length() > 0) {
            // Sent as UpDateBy, while replies are read from UpdateBy.
            xml.append(" UpDateBy =\"" + StringUtils.escapeForXML(parent.nearShop.username) + "\" ");
        }
        if (parent.nearShop.start != null && parent.nearShop.start.length() > 0) {
            xml.append(" Start  =\"" + StringUtils.escapeForXML(parent.nearShop.start) + "\" ");
        }
        if (parent.nearShop.end != null && parent.nearShop.end.length() > 0) {
            xml.append(" End   =\"" + StringUtils.escapeForXML(parent.nearShop.end) + "\" ");
        }
        xml.append(">");
        xml.append("</item>");
        return xml;
    }
}
