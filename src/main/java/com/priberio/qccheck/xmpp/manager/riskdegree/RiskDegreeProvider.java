/*
 * Rebuilds an incoming IQ child element as an XML string from pull-parser events and wraps it in a
 * RiskDegreeQuery. The string is later parsed a second time by dom4j inside RiskDegreeQuery.
 * Parser and I/O errors come out as an IllegalStateException rather than a checked exception.
 */
package com.priberio.qccheck.xmpp.manager.riskdegree;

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
public class RiskDegreeProvider extends IQProvider {
    public RiskDegreeProvider(){
        super();
    }
    @Override
    public Element parse(XmlPullParser parser, int initialDepth) {
        StringBuilder  queryXML = new StringBuilder ();

        try{
            // Starts from the parser's current event, so the opening query tag, which the parser
            // is already on, is copied too.
            int eventType = parser.getEventType();
            do {
                switch(eventType) {
                    case XmlPullParser.START_TAG:
                        queryXML.append('<');
                        // A space always follows the element name, so an element without
                        // attributes comes out as "<query >", which is still valid XML.
                        queryXML.append(parser.getName()+" ");
                        if(parser.getAttributeCount() > 0) {
                            for(int encName = 0; encName < parser.getAttributeCount(); ++encName) {
                                queryXML.append(parser.getAttributeName(encName));
                                queryXML.append("=\'");
                                // Parser values arrive unescaped, so they are escaped again.
                                // Otherwise a value holding an apostrophe or ampersand would break
                                // the single-quoted attribute.
                                queryXML.append(StringUtils.escapeForXML(parser.getAttributeValue(encName)));
                                queryXML.append("\' ");
                            }
                        }
                        queryXML.append('>');
                        break;
                    case XmlPullParser.TEXT:
                        // Text is escaped for the same reason. Event types other than start tag,
                        // text and end tag are dropped from the copy.
                        queryXML.append(StringUtils.escapeForXML(parser.getText()));
                        break;
                    case XmlPullParser.END_TAG:
                        queryXML.append("</");
                        queryXML.append(parser.getName());
                        queryXML.append('>');
                }

                // Stops on the first end tag named query, after it has been appended. The parser
                // is left on that end tag.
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
        // The whole copied element is passed on, and all field extraction happens in the
        // RiskDegreeQuery constructor.
        RiskDegreeQuery query = new RiskDegreeQuery(xml);
        return query;
    }
}
