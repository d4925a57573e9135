package com.priberio.qccheck.xmpp.manager.joincompany;

import com.priberio.qccheck.util.log.Mylog;

import java.io.IOException;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a JoinCompanyIQ from an incoming join-company query. It walks the pull-parser events,
 * rewrites each start tag with its attributes, each text run and each end tag into one XML string,
 * and passes that string to the IQ's parsing constructor. The walk ends at the closing query tag.
 */
public class JoinCompanyProvider extends IQProvider{

    private final String tag = JoinCompanyProvider.class.getSimpleName();

    @Override
    public Element parse(XmlPullParser parser, int initialDepth) {
        StringBuilder contentBuilder = new StringBuilder();
        try {
            // The first event is the query start tag, so it is included in the rebuilt string.
            int eventType = parser.getEventType();
            do {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        contentBuilder.append('<');
                        // The tag name is followed by a space, so the output reads like <item
                        // CompanyID='5' >.
                        contentBuilder.append(parser.getName() + " ");

                        if (parser.getAttributeCount() > 0) {
                            for (int index = 0; index < parser
                                    .getAttributeCount(); index++) {
                                contentBuilder
                                        .append(parser.getAttributeName(index));
                                contentBuilder.append("='");
                                // Attribute values are escaped when written back, so characters
                                // like & or < do not break the dom4j parse.
                                contentBuilder.append(StringUtils.escapeForXML(parser
                                        .getAttributeValue(index)));
                                contentBuilder.append("' ");
                            }
                        }

                        contentBuilder.append('>');
                        break;

                    case XmlPullParser.END_TAG:
                        contentBuilder.append("</");
                        contentBuilder.append(parser.getName());
                        contentBuilder.append('>');
                        break;

                    case XmlPullParser.TEXT:
                        // Text is escaped the same way before it is appended.
                        contentBuilder.append(StringUtils.escapeForXML(parser
                                .getText()));
                        break;
                    default:
                        break;
                }
                // Tested after appending, so the closing query tag is written and no further event
                // is read.
                if (eventType == XmlPullParser.END_TAG
                        && "query".equals(parser.getName())) {
                    break;
                }
                eventType = parser.next();
            } while (true);

        } catch (XmlPullParserException e) {
            // Parser and I/O errors become unchecked, because parse declares no checked
            // exceptions.
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        String result = contentBuilder.toString();
        // Logs the rebuilt XML at error level on each reply.
        Mylog.e(tag, result);

        return new JoinCompanyIQ(result);
    }
}
