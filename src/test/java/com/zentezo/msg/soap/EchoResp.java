package com.zentezo.msg.soap;

import javax.xml.namespace.QName;

import com.zentezo.msg.XmlTypeDesc;

/**
 * The answer to EchoReq: the same fields under another element name.
 */
public class EchoResp extends EchoReq
{
	private static XmlTypeDesc xmlTypeDesc = describe(EchoResp.class, "EchoResp");

	public EchoResp()
	{
		// Replaces the name "EchoReq" that EchoReq's constructor gave.
		setName("EchoResp");
	}

	public EchoResp(String id, int count)
	{
		this();
		setId(id);
		setCount(count);
	}

	public static XmlTypeDesc getTypeDesc()
	{
		return xmlTypeDesc;
	}
}
