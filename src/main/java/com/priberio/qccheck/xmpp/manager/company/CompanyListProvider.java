/*
 * Turns the pull-parser events of a company-list reply back into an XML string and hands it to
 * CompanyListIQ, which re-reads it with dom4j. The loop starts at the parser's current event and
 * copies start tags, attributes, end tags and text until the closing query tag. It then logs the
 * string through Mylog.e and returns the IQ.
 */
package com.priberio.qccheck.xmpp.manager.company;

import com.priberio.qccheck.util.log.Mylog;

import java.io.IOException;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CompanyListProvider extends IQProvider{
	
	private final String tag = CompanyListProvider.class.getSimpleName();
	
	public CompanyListProvider(){
		
	}
	@Override
	public Element parse(XmlPullParser parser, int arg1) {
		StringBuilder buf = new StringBuilder();
        try {
            int eventType = parser.getEventType();
            do {
                if (eventType == XmlPullParser.START_TAG) {
                    buf.append("<");
                    buf.append(parser.getName() + " ");
                    // Keep safe to null attributes
                    if (parser.getAttributeCount() > 0) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                        	buf.append(parser.getAttributeName(i));
                        	buf.append("='");
                        	// The parser hands back decoded values, so they are escaped again to
                        	// keep the string parseable: a UserID of a&b is written as 'a&amp;b'
                        	// and dom4j reads a&b back.
                        	buf.append(StringUtils.escapeForXML(parser.getAttributeValue(i)));
                        	buf.append("' ");
                            }
                        }
                    
                	buf.append(">");
                    }
                else if (eventType == XmlPullParser.END_TAG) {
                    buf.append("</");
                    buf.append(parser.getName());
                    buf.append(">");
                    }
                
                else if (eventType == XmlPullParser.TEXT) {
                	buf.append(StringUtils.escapeForXML(parser.getText()));
                } 
                // The test runs after the end tag is copied, so </query> is included and the
                // parser is left on that end tag.
                if (eventType == XmlPullParser.END_TAG && "query".equals(parser.getName())){
                    break;
                	}
                eventType = parser.next();
            	} while (true);
            	} catch (XmlPullParserException e) {
            		// Parser and read errors escape as unchecked IllegalStateException instead of
            		// an empty IQ.
            		throw new IllegalStateException(e);
                    } catch (IOException e) {
            	throw new IllegalStateException(e);
                    	}
        	String str = buf.toString();
        	Mylog.e(tag, str);
        	CompanyListIQ iq = new CompanyListIQ(str);
        	return iq;
		}

}
