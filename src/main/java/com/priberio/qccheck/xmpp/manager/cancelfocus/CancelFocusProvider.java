/*
 * Turns an incoming cancel-focus IQ into a CancelFocusQuery. The query element is rebuilt as an
 * XML string from pull-parser events and passed to the string constructor, which reads the result.
 * The parser is expected on the element's start tag and is left on the closing query tag.
 */
package com.priberio.qccheck.xmpp.manager.cancelfocus;

import java.io.IOException;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 取消关注结果按照xml解析
 * 
 */
public class CancelFocusProvider extends IQProvider {

	public CancelFocusProvider() {

	}

	@Override
	public Element parse(XmlPullParser parser, int arg1) {
		// 拼接
		StringBuilder sb = new StringBuilder();
		int eventType;
		try {
			eventType = parser.getEventType();
			do {
				switch (eventType) {
					case XmlPullParser.START_TAG: {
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
					}
					case XmlPullParser.END_TAG: {
						sb.append("</");
						sb.append(parser.getName());
						sb.append('>');
						break;
					}
					case XmlPullParser.TEXT: {
						sb.append(StringUtils.escapeForXML(parser.getText()));
						break;
					}
				}
				// The test follows the append, so the closing query tag ends the string; a nested
				// element named query ending earlier would also stop the loop.
				if ((eventType == XmlPullParser.END_TAG)
						&& ("query".equals(parser.getName()))) {
					break;
				}
				eventType = parser.next();
			} while (true);

		} catch (XmlPullParserException e) {
			// Parser errors surface as unchecked IllegalStateException, since parse declares no
			// checked exceptions.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		String str = sb.toString();
		CancelFocusQuery info = new CancelFocusQuery(str);
		return info;
	}
}
