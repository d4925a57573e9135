/*
 * Models the product query IQ in both directions. The no-argument constructor prepares an empty
 * Product for an outgoing request. The caller fills its id and location fields before sending, and
 * getIQChildElementBuilder writes them as attributes of a single item child. The string
 * constructor is called by ProductQueryProvider with the rebuilt query XML; it parses that XML
 * with dom4j and copies item attributes into the public product field.
 */
package com.priberio.qccheck.xmpp.manager.product;

import com.priberio.qccheck.util.log.Mylog;

import java.io.StringReader;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 产品查询IQ：发送时带上扫码位置，收到结果时从 item 的属性解析出产品信息。
 */

public class ProductQueryIQ extends IQ {
    private final String logTag = ProductQueryIQ.class.getSimpleName();

    /*
     * 查询返回的产品信息
     */
    public Product product = null;
    /**
     * Keeps the received XML; it stays empty for requests built by the no-argument constructor.
     */
    private String xmlContent = "";

    public ProductQueryIQ() {
        super(Product.tag, "com.ixletra.im.openfire.scan");
        product = new Product();
    }

    /**
     * @param xmlContent 查询结果的xml字符串
     */
    public ProductQueryIQ(String xmlContent) {
        super(Product.tag, "com.ixletra.im.openfire.scan");
        // The raw content is passed to Mylog.e before the empty check, so a null argument reaches
        // it as well.
        Mylog.e(logTag, xmlContent);
        this.xmlContent = xmlContent;
        product = new Product();
        // Null or empty input leaves product with all fields unset instead of failing.
        if (xmlContent == null || xmlContent.length() == 0) {
            return;
        }
        SAXReader reader = new SAXReader();
        try {
            Document doc = reader.read(new StringReader(this.xmlContent));
            Element rootElement = doc.getRootElement();

            // Each item child is visited in document order, and each non-empty attribute
            // overwrites its field. With two items, the later item wins for each attribute it
            // carries, and fields it lacks keep the earlier values. Attribute names are matched
            // case-sensitively as written, e.g. Code but codetype.
            for (Iterator<Element> resultIter = rootElement
                    .elements("item").iterator(); resultIter.hasNext(); ) {
                Element r = resultIter.next();
                if (r.attributeValue("Code") != null && r.attributeValue("Code").length() > 0)
                    product.code = r.attributeValue("Code");

                if (r.attributeValue("Name") != null && r.attributeValue("Name").length() > 0)
                    product.name = r.attributeValue("Name");

                if (r.attributeValue("Times") != null && r.attributeValue("Times").length() > 0)
                    product.searchCount = r.attributeValue("Times");

                if (r.attributeValue("LocationCount") != null && r.attributeValue("LocationCount").length() > 0)
                    product.adrCount = r.attributeValue("LocationCount");

                if (r.attributeValue("Company") != null && r.attributeValue("Company").length() > 0)
                    product.unit = r.attributeValue("Company");

                if (r.attributeValue("Outdate") != null && r.attributeValue("Outdate").length() > 0)
                    product.date = r.attributeValue("Outdate");

                if (r.attributeValue("codetype") != null && r.attributeValue("codetype").length() > 0)
                    product.codetype = r.attributeValue("codetype");

                // Only the logo path is trimmed; other values are kept exactly as received.
                if (r.attributeValue("logopath") != null && r.attributeValue("logopath").length() > 0)
                    product.photopath = r.attributeValue("logopath").trim();

                if (r.attributeValue("content") != null && r.attributeValue("content").length() > 0)
                    product.content = r.attributeValue("content");

                if (r.attributeValue("interflow") != null && r.attributeValue("interflow").length() > 0)
                    product.interflow = r.attributeValue("interflow");

                if (r.attributeValue("Expandinfo") != null && r.attributeValue("Expandinfo").length() > 0)
                    product.expandinfo = r.attributeValue("Expandinfo");/*拓展信息:串提示语*/

                if (r.attributeValue("companyid") != null && r.attributeValue("companyid").length() > 0)
                    product.companyId = r.attributeValue("companyid");

                if (r.attributeValue("ImageUrl") != null && r.attributeValue("ImageUrl").length() > 0)
                    product.imageUrl = r.attributeValue("ImageUrl");

                if (r.attributeValue("Result") != null && r.attributeValue("Result").length() > 0)
                    product.result = r.attributeValue("Result");
            }
        } catch (Exception e) {
            // A malformed document is only printed; product keeps whatever fields were set before
            // the failure.
            e.printStackTrace();
        }
    }

    /**
     * 拼出 item 子元素，带上产品ID和扫码位置
     */
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        // Closes the opening query tag so that the item element becomes its content.
        xml.rightAngleBracket();
        xml.append("<" + "item");
        // Each attribute is written only when non-empty and is escaped. A request with only id and
        // location_x set yields <item id="..." LocationX="..."></item>.
        if (product.id != null && product.id.length() > 0)
            xml.append(" " + "id" + "=\"" + StringUtils.escapeForXML(product.id) + "\"");
        if (product.location_x != null && product.location_x.length() > 0)
            xml.append(" " + "LocationX" + "=\"" + StringUtils.escapeForXML(product.location_x) + "\"");
        if (product.location_y != null && product.location_y.length() > 0)
            xml.append(" " + "LocationY" + "=\"" + StringUtils.escapeForXML(product.location_y) + "\"");
        if (product.location_adr != null && product.location_adr.length() > 0)
            xml.append(" " + "Location_adr" + "=\"" + StringUtils.escapeForXML(product.location_adr)
                    + "\"");
        // item is written as an explicit open and close pair with no children.
        xml.append(">");

        xml.append("</" + "item" + ">");

        return xml;
    }
}
