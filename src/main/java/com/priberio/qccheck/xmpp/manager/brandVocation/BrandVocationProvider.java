/*
 * Rebuilds the incoming query element as an XML string from pull-parser events, logs it at error
 * level, and returns a BrandVocationQuery built from it. The parser must start on the element to
 * consume and is left on the closing query tag.
 */
package com.priberio.qccheck.xmpp.manager.brandVocation;

import com.priberio.qccheck.util.log.Mylog;

import java.io.IOException;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BrandVocationProvider extends IQProvider {

	private final String tag = BrandVocationProvider.class.getSimpleName();

	@Override
	public Element parse(XmlPullParser parser, int arg1) {
		StringBuilder sb = new StringBuilder();
		int eventType;
		try {
			eventType = parser.getEventType();
			do {
				// Start tags keep their attributes, with escaped values in single quotes; end tags
				// are copied; text is escaped; any other event type adds nothing.
				switch (eventType) {
				case XmlPullParser.START_TAG:
					sb.append('<');
					sb.append(parser.getName() + " ");
					if (parser.getAttributeCount() > 0) {
						for (int count = 0; count < parser.getAttributeCount(); count++) {
							sb.append(parser.getAttributeName(count));
							sb.append("='");
							sb.append(StringUtils.escapeForXML(parser.getAttributeValue(count)));
							sb.append("' ");
						}
					}
					sb.append('>');
					break;
				case XmlPullParser.END_TAG:
					sb.append("</");
					sb.append(parser.getName());
					sb.append('>');
					break;
				case XmlPullParser.TEXT:
					sb.append(StringUtils.escapeForXML(parser.getText()));
					break;
				}
				// Checked after appending, so the closing query tag is in the string before the
				// loop stops.
				if (eventType == XmlPullParser.END_TAG) {
					if ("query".equals(parser.getName())) {
						break;
					}
				}
				eventType = parser.next();
			} while (true);

		} catch (XmlPullParserException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		String str = sb.toString();
		Mylog.e(tag, str);
		BrandVocationQuery info = new BrandVocationQuery(str);
		return info;
	}

}
