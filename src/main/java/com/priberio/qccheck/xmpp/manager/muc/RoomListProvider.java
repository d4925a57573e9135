/*
 * Turns the incoming query element back into XML text by walking pull-parser events up to the
 * query end tag, then hands that text to RoomListIq, which parses it a second time with dom4j.
 * Attribute values and text come back from the pull parser unescaped, so they are escaped again as
 * they are copied to keep the rebuilt string well-formed.
 */
package com.priberio.qccheck.xmpp.manager.muc;

import com.priberio.qccheck.util.log.Mylog;

import java.io.IOException;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RoomListProvider extends IQProvider {
    private final String tag = RoomListProvider.class.getSimpleName();

    @Override
    public Element parse(XmlPullParser parser, int initialDepth) {
        StringBuilder builder = new StringBuilder();
        try {
            // Starts from the current event, the query start tag on which Smack hands over the
            // parser, so the root element and its attributes are copied too.
            int event = parser.getEventType();

            do {
                switch (event) {
                    case XmlPullParser.START_TAG:

                        builder.append('<');
                        // Every start tag gets a space after its name, e.g. <item name='a' >,
                        // which is still well-formed XML and is ignored by dom4j.
                        builder.append(parser.getName() + " ");
                        if(parser.getAttributeCount() > 0) {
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
                        // No break is needed because this is the last case; events of any other
                        // type add nothing to the copy.
                        builder.append(StringUtils.escapeForXML(parser.getText()));
                }

                // Stops on the closing query tag so the parser is left on the IQ child's end tag;
                // a read error is rethrown rather than handing partial XML to RoomListIq.
                if (event == XmlPullParser.END_TAG && "query".equals(parser.getName())){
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
        Mylog.e(tag, xml);
        return new RoomListIq(xml);
    }
}
