/*
 * Describes a test SOAP message with a string Id and an int Count, both in the urn:test namespace,
 * the way a message class supplies its own XML description. The static describe builds one
 * XmlTypeDesc per class, so EchoResp can reuse it under another element name. Each setter also
 * marks its field present, and verifySpecified compares the fields as text after the base class
 * check.
 */
package com.zentezo.msg.soap;

import javax.xml.namespace.QName;

import com.zentezo.msg.MsgBase;
import com.zentezo.msg.XmlElementDesc;
import com.zentezo.msg.XmlTypeDesc;
import com.zentezo.util.ToolException;

/**
 * A caller's SOAP message class, written the way generated classes are.
 */
public class EchoReq extends SoapMsgBase
{
	public static final String NS = "urn:test";

	protected String id = "";
	protected int count;

	private static XmlTypeDesc xmlTypeDesc = describe(EchoReq.class, "EchoReq");

	protected static XmlTypeDesc describe(Class<?> type, String name)
	{
		XmlTypeDesc desc = new XmlTypeDesc(type, true);
		desc.setXmlName(new QName(NS, name, "ns"));
		// Each pair is field name then XML element name; the type is chosen from the field name,
		// so any further pair added here would be typed int.
		String[][] fields = {{"Id", "id"}, {"Count", "count"}};
		for (String[] field : fields)
		{
			XmlElementDesc elem = new XmlElementDesc();
			elem.setFieldName(field[0]);
			elem.setXmlName(new QName(NS, field[1]));
			elem.setTypeClass(field[0].equals("Id") ? String.class : int.class);
			desc.addFieldDesc(elem);
		}
		return desc;
	}

	public EchoReq()
	{
		super("EchoReq");
	}

	public EchoReq(String id, int count)
	{
		this();
		setId(id);
		setCount(count);
	}

	public static XmlTypeDesc getTypeDesc()
	{
		return xmlTypeDesc;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
		setPresent("Id", true);
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
		setPresent("Count", true);
	}

	public void setAllPresent(boolean present)
	{
		setPresent("Id", present);
		setPresent("Count", present);
	}

	public boolean verifySpecified(MsgBase msgVerified) throws ToolException
	{
		super.verifySpecified(msgVerified);
		EchoReq other = (EchoReq) msgVerified;
		doVerifySpecifiedField("Id", id, other, other.id);
		// Count is compared as text, so a Count of 7 on both sides compares "7" with "7".
		doVerifySpecifiedField("Count", Integer.toString(count), other, Integer.toString(other.count));
		return true;
	}
}
