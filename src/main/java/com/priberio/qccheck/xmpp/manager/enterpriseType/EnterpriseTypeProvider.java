/*
 * Turns an incoming enterprise type query into an EnterpriseTypeIQ. It copies the parser's events
 * back into an XML string until the query end tag, logs that string, and hands it to the
 * EnterpriseTypeIQ String constructor for the dom4j parse.
 */
package com.priberio.qccheck.xmpp.manager.enterpriseType;

import com.priberio.qccheck.util.log.Mylog;

import java.io.IOException;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EnterpriseTypeProvider extends IQProvider {

	private final String logTag = EnterpriseTypeProvider.class.getSimpleName(); // 调试标签

	@Override
	public Element parse(XmlPullParser parser, int initialDepth)
	{
		StringBuilder buf = new StringBuilder();
		try
		{
			// Copying starts at the current event, which is the query start tag when Smack calls
			// the provider, so the rebuilt string includes it.
			int eventType = parser.getEventType();
			do
			{
				if (eventType == XmlPullParser.START_TAG)
				{
					// The parser returns attribute values unescaped, so they are escaped again and
					// wrapped in single quotes. For example, <item Code='A1'/> comes out as <item
					// Code='A1' ></item>, because an empty tag is reported as a start event
					// followed by an end event.
					buf.append("<").append(parser.getName() + " ");
					if (parser.getAttributeCount() > 0)
					{
						for (int i = 0; i < parser.getAttributeCount(); ++i)
						{
							buf.append(parser.getAttributeName(i)).append("='").append(StringUtils.escapeForXML(parser.getAttributeValue(i))).append("' ");
						}
					}
					buf.append(">");
				}
				else if (eventType == XmlPullParser.END_TAG)
				{
					buf.append("</").append(parser.getName()).append(">");
				}
				else if (eventType == XmlPullParser.TEXT)
				{
					buf.append(StringUtils.escapeForXML(parser.getText()));
				}

				// This check runs after the end tag is appended, so the closing query tag is kept.
				// A nested element also named query would end the copy at its own end tag.
				if (eventType == XmlPullParser.END_TAG && "query".equals(parser.getName()))
				{
					break;
				}

				eventType = parser.next();
			} while (true);
		}

		catch (XmlPullParserException e)
		{
			// Parser and I/O errors are rethrown unchecked, and no IQ is produced.
			throw new IllegalStateException(e);
		}

		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}

		String xml = buf.toString();
		// Logs the whole rebuilt XML at error level.
		Mylog.e(logTag, xml);
		EnterpriseTypeIQ event = new EnterpriseTypeIQ(xml);
		return event;
	}
}
