/*
 * Copies a password-check reply from pull-parser events into an XML string, from the current event
 * through the closing query tag. It then logs the string with Mylog.e and returns it parsed as a
 * ConfirmOldPasswordIQ.
 */
package com.priberio.qccheck.xmpp.manager.password;

import com.priberio.qccheck.util.log.Mylog;

import java.io.IOException;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfirmOldPasswordProvider extends IQProvider {

	private final String tag = ConfirmOldPasswordProvider.class.getSimpleName();

	@Override
	public Element parse(XmlPullParser parser, int arg1) {
		StringBuilder buf = new StringBuilder();
		try {
			int eventType = parser.getEventType();
			do {
				if (eventType == XmlPullParser.START_TAG) {
					buf.append("<");
					buf.append(parser.getName() + " ");
					if (parser.getAttributeCount() > 0) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							buf.append(parser.getAttributeName(i));
							buf.append("='");
							// Decoded values are escaped again so the rebuilt string re-parses; a
							// Result of a&b is written as 'a&amp;b'.
							buf.append(StringUtils.escapeForXML(parser.getAttributeValue(i)));
							buf.append("' ");
						}
					}

					buf.append(">");
				} else if (eventType == XmlPullParser.END_TAG) {
					buf.append("</");
					buf.append(parser.getName());
					buf.append(">");
				}

				else if (eventType == XmlPullParser.TEXT) {
					buf.append(StringUtils.escapeForXML(parser.getText()));
				}
				// Tested after copying, so </query> is included and the parser stays on that end
				// tag.
				if (eventType == XmlPullParser.END_TAG
						&& "query".equals(parser.getName())) {
					break;
				}
				eventType = parser.next();
			} while (true);
		} catch (XmlPullParserException e) {
			// Errors become unchecked IllegalStateException, so no IQ is returned for a broken
			// reply.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		String str = buf.toString();
		Mylog.e(tag, str);
		ConfirmOldPasswordIQ iq = new ConfirmOldPasswordIQ(str);
		return iq;
	}

}
