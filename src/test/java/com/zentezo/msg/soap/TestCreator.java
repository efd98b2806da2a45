package com.zentezo.msg.soap;

import javax.xml.namespace.QName;

import com.zentezo.msg.MsgBase;
import com.zentezo.msg.XmlTypeDesc;
import com.zentezo.msg.soap.codec.SoapMsgCreator;
import com.zentezo.msg.soap.msg.SoapFault;

/**
 * A caller's message creator for TestRequest and SoapFault.
 */
public class TestCreator implements SoapMsgCreator
{
	private final String namespace;

	public TestCreator()
	{
		this(TestRequest.NS);
	}

	public TestCreator(String namespace)
	{
		this.namespace = namespace;
	}

	public XmlTypeDesc getTypeDesc(QName qName)
	{
		if (qName.getLocalPart().equals("TestRequest"))
			return TestRequest.getTypeDesc();
		if (qName.getLocalPart().equals("Fault"))
			return SoapFault.getTypeDesc();
		return null;
	}

	public String getSoapNamespace()
	{
		return namespace;
	}

	public MsgBase create(byte[] byMsg, int start, int len)
	{
		return null;
	}
}
