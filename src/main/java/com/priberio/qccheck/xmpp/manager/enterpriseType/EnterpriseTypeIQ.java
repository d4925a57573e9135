/*
 * Custom IQ on the query element in namespace com.enterprise.im.openfire.enterpriseType, used both
 * to receive and to send. EnterpriseTypeProvider rebuilds the incoming XML and passes it to the
 * String constructor, which reads each item child with dom4j into a new EnterpriseType in list.
 * When sending, getIQChildElementBuilder writes the single enterpriseType field as one item
 * element. The two sides share no state: list only holds parsed results, and the caller must set
 * enterpriseType before sending.
 */
package com.priberio.qccheck.xmpp.manager.enterpriseType;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class EnterpriseTypeIQ extends IQ
{
	/** 调试标签 */
	private final String logTag = EnterpriseTypeIQ.class.getSimpleName();

	/**
	 * Raw XML given to the String constructor; the no-argument constructor sets it to "", and a
	 * null or empty input leaves it null.
	 */
	private String xml;
	/**
	 * Never null after either constructor, so callers can iterate it even when nothing was parsed.
	 */
	public EnterpriseTypeList list;

	/**
	 * Outgoing record; if it is left null, an item tag with no attributes is sent.
	 */
	public EnterpriseType enterpriseType;

	public EnterpriseTypeIQ()
	{
		super("query", "com.enterprise.im.openfire.enterpriseType");
		xml = "";
		list = new EnterpriseTypeList();
	}

	public EnterpriseTypeIQ(String xml)
	{
		super("query", "com.enterprise.im.openfire.enterpriseType");
		list = new EnterpriseTypeList();
		// Null or empty input gives an IQ with an empty list instead of a parse error.
		if (xml == null || xml.length() == 0)
		{
			return;
		}

		this.xml = xml;

		try
		{
			SAXReader reader = new SAXReader();
			// If the string does not parse, the exception is caught below and only printed, and
			// list stays empty.
			Document document = reader.read(new StringReader(this.xml));

			Element root = document.getRootElement();// 内容根节点

			// Only direct item children of the root are read, and the root is the query element
			// rebuilt by the provider. Attribute names are case-sensitive: Code, Name and Result.
			List<Element> elements = root.elements("item");

			for (Element element : elements)
			{
				EnterpriseType enterpriseType = new EnterpriseType();
				// A missing or empty attribute leaves the field null, so "" never reaches the
				// record. For example, <item Code='A1' Name=''/> gives code "A1" and name null.
				if (element.attributeValue("Code") != null && element.attributeValue("Code").length() > 0)
				{
					enterpriseType.code = element.attributeValue("Code");
				}

				if (element.attributeValue("Name") != null && element.attributeValue("Name").length() > 0)
				{
					enterpriseType.name = element.attributeValue("Name");
				}
				if (element.attributeValue("Result") != null && element.attributeValue("Result").length() > 0)
				{
					enterpriseType.result = element.attributeValue("Result");
				}
				// Each item is appended even if it has none of the three attributes, so list has
				// one entry per item element.
				list.enterpriseTypes.add(enterpriseType);

			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder buf)
	{
		// Closes the opening query tag so the item is written as its child.
		buf.rightAngleBracket();
		buf.append("<item ");
		// With no record set, the item tag is written empty with no attributes.
		if (enterpriseType == null)
		{
			buf.append("/>");
			return buf;
		}

		// Each attribute is written only when its field is non-null and non-empty, and
		// escapeForXML keeps quotes and ampersands from breaking the XML. For example, code "A&B"
		// becomes code  ="A&amp;B". Outgoing names differ from the ones read in the constructor,
		// such as code here and Code there, and username goes out as UpDateBy.
		if (enterpriseType.code != null && enterpriseType.code.length() > 0)
		{
			buf.append(" code" + "  " + "=\"" + StringUtils.escapeForXML(enterpriseType.code) + "\"");
		}

		if (enterpriseType.style != null && enterpriseType.style.length() > 0)
		{
			buf.append(" style" + "  " + "=\"" + StringUtils.escapeForXML(enterpriseType.style) + "\"");
		}
		if (enterpriseType.username != null && enterpriseType.username.length() > 0)
		{
			buf.append(" UpDateBy" + "  " + "=\"" + StringUtils.escapeForXML(enterpriseType.username) + "\"");
		}

		if (enterpriseType.location_x != null && enterpriseType.location_x.length() > 0)
		{
			buf.append(" LocationX"  + " " + "=\"" + StringUtils.escapeForXML(enterpriseType.location_x) + "\"");
		}

		if (enterpriseType.location_y != null && enterpriseType.location_y.length() > 0)
		{
			buf.append(" LocationY"  + " " + "=\"" + StringUtils.escapeForXML(enterpriseType.location_y) + "\"");
		}

		if (enterpriseType.mobile != null && enterpriseType.mobile.length() > 0)
		{
			buf.append(" Mobile" + "  " + "=\"" + StringUtils.escapeForXML(enterpriseType.mobile) + "\"");
		}

		if (enterpriseType.location != null && enterpriseType.location.length() > 0)
		{
			buf.append(" Location" + "  " + "=\"" + StringUtils.escapeForXML(enterpriseType.location) + "\"");
		}

		if (enterpriseType.content != null && enterpriseType.content.length() > 0)
		{
			buf.append(" Content" + " " + "=\"" + StringUtils.escapeForXML(enterpriseType.content) + "\"");
		}

		if (enterpriseType.unname != null && enterpriseType.unname.length() > 0)
		{
			buf.append(" Unname" + " " + "=\"" + StringUtils.escapeForXML(enterpriseType.unname) + "\"");
		}

		if (enterpriseType.itemCode != null && enterpriseType.itemCode.length() > 0)
		{
			buf.append(" ItemCode" + " " + "=\"" + StringUtils.escapeForXML(enterpriseType.itemCode) + "\"");
		}

		if (enterpriseType.companyID != null && enterpriseType.companyID.length() > 0)
		{
			buf.append(" CompanyID" + " " + "=\"" + StringUtils.escapeForXML(enterpriseType.companyID) + "\"");
		}

		if (enterpriseType.shopCode != null && enterpriseType.shopCode.length() > 0)
		{
			buf.append(" ShopCode" + "  " + "=\"" + StringUtils.escapeForXML(enterpriseType.shopCode) + "\"");
		}

		if (enterpriseType.photo != null && enterpriseType.photo.length() > 0)
		{
			buf.append(" Photo" + " " + "=\"" + StringUtils.escapeForXML(enterpriseType.photo) + "\"");
		}

		// Closes the item with an explicit end tag, so the element carries only attributes and no
		// content.
		buf.append(">");
		buf.append("</item>");
		return buf;
	}
}
