package com.zentezo.msg.soap;

import javax.xml.namespace.QName;

import com.zentezo.msg.MsgBase;
import com.zentezo.msg.XmlElementDesc;
import com.zentezo.msg.XmlTypeDesc;
import com.zentezo.util.ToolException;

/**
 * A caller's SOAP message class, written the way generated classes are.
 */
public class TestRequest extends SoapMsgBase
{
	public static final String NS = "urn:test";

	protected String id = "";
	protected int count;

	private static XmlTypeDesc xmlTypeDesc = new XmlTypeDesc(TestRequest.class, true);

	static
	{
		xmlTypeDesc.setXmlName(new QName(NS, "TestRequest", "ns"));
		addField("Id", "id", String.class);
		addField("Count", "count", int.class);
	}

	private static void addField(String fieldName, String xmlName, Class<?> type)
	{
		XmlElementDesc field = new XmlElementDesc();
		field.setFieldName(fieldName);
		field.setXmlName(new QName(NS, xmlName));
		field.setTypeClass(type);
		xmlTypeDesc.addFieldDesc(field);
	}

	public TestRequest()
	{
		super("TestRequest");
	}

	public TestRequest(String id, int count)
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
		TestRequest other = (TestRequest) msgVerified;
		doVerifySpecifiedField("Id", id, other, other.id);
		doVerifySpecifiedField("Count", Integer.toString(count), other, Integer.toString(other.count));
		return true;
	}
}
