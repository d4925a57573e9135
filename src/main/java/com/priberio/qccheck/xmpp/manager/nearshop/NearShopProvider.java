/*
 * Copies the incoming query element back into XML text by stepping through pull-parser events up
 * to the query end tag, then gives that text to NearShopIq, which parses it again with dom4j.
 * Values are escaped again on the way, because the pull parser hands them back unescaped.
 */
package com.priberio.qccheck.xmpp.manager.nearshop;

import java.io.IOException;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NearShopProvider extends IQProvider {

    @Override
    public Element parse(XmlPullParser parser, int initialDepth) {
        StringBuilder builder = new StringBuilder();
        try {
            // Begins at the parser's current event, the query start tag, so the copied text
            // includes the root element that NearShopIq reads items from.
            int event = parser.getEventType();

            do {
                switch (event) {
                    case XmlPullParser.START_TAG:

                        builder.append('<');
                        // A space follows the name of every start tag, giving e.g. <item
                        // shopcode='x' >, which is still well-formed.
                        builder.append(parser.getName() + " ");
                        if (parser.getAttributeCount() > 0) {
                            for (int count = 0; count < parser.getAttributeCount(); count++) {
                                builder.append(parser.getAttributeName(count));
                                builder.append("='");
                                builder.append(StringUtils.escapeForXML(parser.getAttributeValue(count)));
                                builder.append("' ");
                            }
                        }
                        builder.append('>');
                        break;
                    case XmlPullParser.END_TAG:
                        builder.append("</");
                        builder.append(parser.getName());
                        builder.append('>');
                        break;
                    case XmlPullParser.TEXT:
                        // Last case, so no break; events of any other type add nothing to the
                        // copy.
                        builder.append(StringUtils.escapeForXML(parser.getText()));
                }

                // Leaves the parser on the query end tag; a read error is rethrown rather than
                // handing partial XML to NearShopIq.
                if (event == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
                    break;
                }

                event = parser.next();
            } while (true);
        } catch (XmlPullParserException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        String xml = builder.toString();
        return new NearShopIq(xml);
    }
}
