/*
 * Custom IQ on the query element in namespace com.friend.im.openfire.friendCondition.
 * FriendConditionProvider passes the rebuilt XML to the String constructor, which turns each item
 * into a FriendCondition in control.mlist. When sending, getIQChildElementBuilder writes
 * condition's type, start and end as attributes of one item element. The parsed control and the
 * outgoing condition are separate fields.
 */
package com.priberio.qccheck.xmpp.manager.friendCondition;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class FriendConditionIQ extends IQ
{


	/**
	 * Outgoing filter; if it is null, a bare item element is sent.
	 */
	public FriendCondition condition;
	/**
	 * Never null after either constructor.
	 */
	public FriendConditionControl control;

	public FriendConditionIQ()
	{
		super("query", "com.friend.im.openfire.friendCondition");
		control = new FriendConditionControl();
	}

	public FriendConditionIQ(String xml)
	{
		super("query", "com.friend.im.openfire.friendCondition");
		control = new FriendConditionControl();

		// Null or empty input leaves control.mlist empty. If the string does not parse, the
		// exception is printed and the list also stays empty.
		if (xml == null || xml.length() == 0)
		{
			return;
		}

		try
		{
			SAXReader reader = new SAXReader();
			Document document = reader.read(new StringReader(xml));
			Element root = document.getRootElement();// 内容根节点
			@SuppressWarnings("unchecked")
			List<Element> elements = root.elements("item");
			for (Element element : elements)
			{
				FriendCondition friendCondition = new FriendCondition();

				// Attributes are renamed when copied: LocationX goes to latitude, LocationY to
				// longitude, TxDate to date, LocationAdr to address, and Unname to anonymity. A
				// missing or empty attribute leaves the field null.
				if (element.attributeValue("UpDateBy") != null && element.attributeValue("UpDateBy").length() > 0)
				{
					friendCondition.upDateBy = element.attributeValue("UpDateBy");
				}
				if (element.attributeValue("LocationX") != null && element.attributeValue("LocationX").length() > 0)
				{
					friendCondition.latitude = element.attributeValue("LocationX");
				}
				if (element.attributeValue("LocationY") != null && element.attributeValue("LocationY").length() > 0)
				{
					friendCondition.longitude = element.attributeValue("LocationY");
				}
				if (element.attributeValue("TxDate") != null && element.attributeValue("TxDate").length() > 0)
				{
					friendCondition.date = element.attributeValue("TxDate");
				}
				if (element.attributeValue("LocationAdr") != null && element.attributeValue("LocationAdr").length() > 0)
				{
					friendCondition.address = element.attributeValue("LocationAdr");
				}
				if (element.attributeValue("Content") != null && element.attributeValue("Content").length() > 0)
				{
					friendCondition.content = element.attributeValue("Content");
				}
				if (element.attributeValue("Unname") != null && element.attributeValue("Unname").length() > 0)
				{
					friendCondition.anonymity = element.attributeValue("Unname");
				}
				// Each item is added even if none of its attributes were present.
				control.mlist.add(friendCondition);

			}

		}
		catch (Exception e)
		{

			e.printStackTrace();
		}

	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf)
	{
		buf.rightAngleBracket();
		buf.append("<item");
		if (condition != null)
		{

			// Only null is skipped here, so an empty string is still written as an empty attribute
			// value.
			if (condition.type != null)
			{
				buf.append(" type" + " =\"" + StringUtils.escapeForXML(condition.type) + "\"");
			}
			if (condition.start != null)
			{
				buf.append(" Start" + " =\"" + StringUtils.escapeForXML(condition.start) + "\"");
			}
			if (condition.end != null)
			{
				buf.append("  End" + "  =\"" + StringUtils.escapeForXML(condition.end) + "\"");
			}
		}
		// The item is always closed with an explicit end tag and never carries content.
		buf.append(">");
		buf.append("</item>");
		return buf;
	}
}
