/*
 * Turns an incoming friend condition query into a FriendConditionIQ. It copies the parser's events
 * back into an XML string from the current tag up to the query end tag, re-escaping attribute
 * values and text. It then passes the string to the FriendConditionIQ String constructor.
 */
package com.priberio.qccheck.xmpp.manager.friendCondition;

import java.io.IOException;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FriendConditionProvider extends IQProvider
{
	private final String logTag = FriendConditionProvider.class.getSimpleName(); // 调试标签

	@Override
	public Element parse(XmlPullParser parser, int initialDepth)
	{
		StringBuilder buf = new StringBuilder();
		try
		{
			// When Smack calls the provider, the current event is the query start tag, so the copy
			// includes the root element that FriendConditionIQ reads.
			int eventType = parser.getEventType();
			do
			{
				if (eventType == XmlPullParser.START_TAG)
				{
					buf.append("<").append(parser.getName() + " ");
					if (parser.getAttributeCount() > 0)
					{
						for (int i = 0; i < parser.getAttributeCount(); ++i)
						{
							// Values are escaped again because the parser returns them unescaped;
							// without this, an ampersand in Content would break the dom4j parse.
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

				// The check runs after the append, so the closing query tag is kept and the copy
				// is well formed. A nested element also named query would stop the copy early.
				if (eventType == XmlPullParser.END_TAG && "query".equals(parser.getName()))
				{
					break;
				}

				eventType = parser.next();
			} while (true);
		}

		catch (XmlPullParserException e)
		{
			// Malformed input surfaces as an unchecked exception instead of an empty IQ.
			throw new IllegalStateException(e);
		}

		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}

		String xml = buf.toString();
		FriendConditionIQ event = new FriendConditionIQ(xml);
		return event;
	}
}
