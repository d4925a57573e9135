/*
 * Smack IQ provider that rebuilds the received pushReturn query as an XML string by walking the
 * pull parser. It then hands that string to PushReturnIQ, which parses it with dom4j. Read and IO
 * errors from the parser surface as IllegalStateException.
 */
package com.priberio.qccheck.xmpp.manager.pushReturn;

import com.priberio.qccheck.util.log.Mylog;

import java.io.IOException;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PushReturnProvider extends IQProvider {
	public PushReturnProvider() {
	}

	@Override
	public Element parse(XmlPullParser parser, int initialDepth) {
		StringBuilder requestXML = new StringBuilder();
		try {
			// The current event is handled before next(), so the event the parser already sits on
			// is emitted first.
			outerloop: for (;;) {
				int eventType = parser.getEventType();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					requestXML.append('<');
					requestXML.append(parser.getName() + " ");
					if (parser.getAttributeCount() > 0) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							requestXML.append(parser.getAttributeName(i));
							requestXML.append("='");
							// The parser returns values decoded, so they are escaped again to keep
							// the rebuilt string parseable; for example, "A & B" becomes "A &amp;
							// B".
							requestXML.append(StringUtils.escapeForXML(parser.getAttributeValue(i)));
							requestXML.append("' ");
						}
					}
					requestXML.append('>');
					break;
				case XmlPullParser.END_TAG:
					requestXML.append("</");
					requestXML.append(parser.getName());
					requestXML.append('>');
					break;
				case XmlPullParser.TEXT:
					requestXML.append(StringUtils.escapeForXML(parser.getText()));
					break;
				}

				// This check runs after appending, so the closing query tag is part of the string
				// and the parser is left on it.
				if ("query".equals(parser.getName())
						&& XmlPullParser.END_TAG == eventType) {
					break outerloop;
				}
				parser.next();
			}
		} catch (XmlPullParserException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}

		String s = requestXML.toString();
		Mylog.e("tt", s);
		return new PushReturnIQ(s);
	}
}
