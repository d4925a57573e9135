/*
 * Copies the pull-parser events of an incoming room-search IQ back into XML text and builds a
 * SearchMucIQ from it. The copy runs from the parser's current event up to and including the first
 * closing query tag. Attribute values and text are re-escaped, so the string stays well-formed for
 * the dom4j parse in SearchMucIQ. Pull-parser and I/O failures are rethrown as
 * IllegalStateException.
 */
package com.priberio.qccheck.xmpp.manager.searchMuc;

import java.io.IOException;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * iq的xml解析类
 *
 */
public class SearchMucProvider extends IQProvider {
    public SearchMucProvider(){
        super();
    }
    @Override
    public Element parse(XmlPullParser parser, int initialDepth) {
        StringBuilder  queryXML = new StringBuilder ();

        try{
            // The current event is the opening query tag, so that tag is included in the copy.
            int eventType = parser.getEventType();
            do {
                switch(eventType) {
                    case XmlPullParser.START_TAG:
                        queryXML.append('<');
                        queryXML.append(parser.getName()+" ");
                        if(parser.getAttributeCount() > 0) {
                            for(int encName = 0; encName < parser.getAttributeCount(); ++encName) {
                                queryXML.append(parser.getAttributeName(encName));
                                queryXML.append("=\'");
                                // Re-escaping is needed because getAttributeValue returns decoded
                                // text that is placed inside single quotes.
                                queryXML.append(StringUtils.escapeForXML(parser.getAttributeValue(encName)));
                                queryXML.append("\' ");
                            }
                        }
                        queryXML.append('>');
                        break;
                    case XmlPullParser.TEXT:
                        // Text is re-escaped the same way. Comments and other event types are
                        // skipped.
                        queryXML.append(StringUtils.escapeForXML(parser.getText()));
                        break;
                    case XmlPullParser.END_TAG:
                        queryXML.append("</");
                        queryXML.append(parser.getName());
                        queryXML.append('>');
                }

                // Checks after appending, so the closing query tag is part of the string. Nested
                // elements with other names do not end the loop.
                if(eventType == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
                    break;
                }

                eventType = parser.next();
            } while(true);
        }catch (XmlPullParserException e){
            throw new IllegalStateException(e);
        }catch (IOException e){
            throw new IllegalStateException(e);
        }
        String xml = queryXML.toString();
        // Room extraction happens in the SearchMucIQ constructor, not here.
        SearchMucIQ query = new SearchMucIQ(xml);
        return query;
    }
}
