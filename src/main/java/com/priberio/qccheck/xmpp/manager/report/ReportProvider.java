/*
 * Smack IQ provider that walks the pull parser up to the closing query tag. It re-serialises start
 * tags, attributes, end tags and text into a string, which is logged and then parsed by ReportIQ.
 * Parser errors become IllegalStateException.
 */
package com.priberio.qccheck.xmpp.manager.report;

import com.priberio.qccheck.util.log.Mylog;

import java.io.IOException;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReportProvider extends IQProvider {
	/**
	 * Log tag for the rebuilt string.
	 */
	private final String TAG = ReportProvider.class.getSimpleName();

	public ReportProvider() {
		super();
	}

	@Override
	public Element parse(XmlPullParser parser, int initialDepth) {
		StringBuilder requestXML = new StringBuilder();
		try {
			outerloop: for (;;) {
				// The current event is handled before next(), so the tag the parser starts on is
				// included.
				int eventType = parser.getEventType();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					requestXML.append('<');
					requestXML.append(parser.getName() + " ");
					if (parser.getAttributeCount() > 0) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							requestXML.append(parser.getAttributeName(i));
							requestXML.append("='");
							// Attribute values and text come back decoded, so they are re-escaped;
							// for example, "a<b" is written as "a&lt;b".
							requestXML.append(StringUtils.escapeForXML(parser.getAttributeValue(i)));
							requestXML.append("'  ");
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
				// The loop ends only after the closing query tag has been appended.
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
		Mylog.e(TAG, requestXML.toString());
		return new ReportIQ(requestXML.toString());
	}

}
