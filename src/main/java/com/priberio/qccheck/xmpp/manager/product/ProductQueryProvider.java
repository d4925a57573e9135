/*
 * Parses an incoming product query result by turning the pull-parser events back into an XML
 * string. It hands that string to the ProductQueryIQ string constructor, which extracts the
 * fields.
 */
package com.priberio.qccheck.xmpp.manager.product;

import java.io.IOException;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProductQueryProvider extends IQProvider {

    private final String logTag = ProductQueryProvider.class.getSimpleName();

    public ProductQueryProvider() {
    }

    /**
     * 通用查询结果解析器：把 query 元素重新拼成xml字符串，交给 ProductQueryIQ 解析
     *
     * @param parser
     * @return 包含查询出来的内容的 ProductQueryIQ
     */
    @Override
    public Element parse(XmlPullParser parser, int initialDepth) {
        // Starts from the parser's current event, the query start tag. Start tags, end tags and
        // text are copied until the end tag named Product.tag; events of any other type are
        // skipped.
        StringBuilder buf = new StringBuilder();
        try {
            int eventType = 0;
            eventType = parser.getEventType();
            do {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        buf.append('<');
                        // A space follows the name even without attributes, giving e.g. <query >,
                        // which is still well-formed.
                        buf.append(parser.getName() + " ");
                        if (parser.getAttributeCount() > 0) {
                            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                                // Attribute values are escaped again before being placed in single
                                // quotes, so characters such as & inside them do not break the
                                // rebuilt XML.
                                buf.append(parser.getAttributeName(i)).append("='")
                                        .append(StringUtils.escapeForXML(parser.getAttributeValue(i))).append("' ");
                            }

                        }
                        buf.append('>');
                        break;
                    case XmlPullParser.END_TAG:
                        buf.append("</");
                        buf.append(parser.getName());
                        buf.append('>');
                        break;
                    case XmlPullParser.TEXT:
                        buf.append(StringUtils.escapeForXML(parser.getText()));
                        break;
                }
                // Checked after the end tag is appended, so the closing query tag is included.
                // Reading stops at the first such end tag and leaves the parser positioned on it.
                if (eventType == XmlPullParser.END_TAG && Product.tag.equals(parser.getName())) {
                    break;
                }
                eventType = parser.next();
            } while (true);
        } catch (XmlPullParserException e) {
            // Read errors are rethrown as the unchecked IllegalStateException, since parse
            // declares no checked exceptions.
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String result = buf.toString();
        // A read error above is thrown on to the caller, so only a complete query element is
        // passed on to ProductQueryIQ.
        return new ProductQueryIQ(result);
    }
}
