/*
 * Rebuilds an incoming IQ's query element as an XML string by walking pull-parser events. It hands
 * that string to AppVersionQuery, whose constructor pulls out the version fields, and also writes
 * the string to the error log. Smack calls parse with the parser on the element to consume, and
 * parseAppVersion does the work.
 */
package com.priberio.qccheck.xmpp.manager.appversion;

import com.priberio.qccheck.util.log.Mylog;

import java.io.IOException;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppVersionProvider extends IQProvider {

	private final String tag = AppVersionProvider.class.getSimpleName();

	@Override
	public Element parse(XmlPullParser parser, int arg1) {
		return parseAppVersion(parser, arg1);
	}

	/**
	 * Copies each start tag with its escaped attributes, each end tag and each escaped text into
	 * sb, and stops at the first end tag named query. For example, <query><item
	 * AppVerSion='2.1'/></query> becomes <query ><item AppVerSion='2.1' ></item></query>, because
	 * an empty element is reported as a start event and an end event.
	 */
	public AppVersionQuery parseAppVersion(XmlPullParser parser, int depth) {

		StringBuilder sb = new StringBuilder();
		int eventType;
		try {
			eventType = parser.getEventType();
			do {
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
				if (eventType == XmlPullParser.END_TAG) {
					if ("query".equals(parser.getName())) {
						break;
					}
				}
				eventType = parser.next();
			} while (true);

		} catch (XmlPullParserException e) {
			// Parser errors are rethrown unchecked, so they leave parse without a throws clause.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		String str = sb.toString();
		Mylog.e(tag, str);
		AppVersionQuery info = new AppVersionQuery(str);
		return info;
	}
}
