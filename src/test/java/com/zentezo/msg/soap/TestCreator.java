/*
 * Resolves the element names the tests decode to the XmlTypeDesc of EchoReq, EchoResp, SoapFault
 * or SoapMsgCodecTest.Note. It matches on the local part alone, so any prefix or namespace URI is
 * accepted.
 */
package com.zentezo.msg.soap;

import javax.xml.namespace.QName;

import com.zentezo.msg.MsgBase;
import com.zentezo.msg.XmlTypeDesc;
import com.zentezo.msg.soap.codec.SoapMsgCreator;
import com.zentezo.msg.soap.msg.SoapFault;

/**
 * A caller's message creator for EchoReq, EchoResp, SoapFault and SoapMsgCodecTest's Note.
 */
public class TestCreator implements SoapMsgCreator
{
	private final String namespace;

	public TestCreator()
	{
		this(EchoReq.NS);
	}

	/**
	 * The namespace is only handed back by getSoapNamespace; the no-argument form uses urn:test.
	 */
	public TestCreator(String namespace)
	{
		this.namespace = namespace;
	}

	public XmlTypeDesc getTypeDesc(QName qName)
	{
		if (qName.getLocalPart().equals("EchoReq"))
			return EchoReq.getTypeDesc();
		if (qName.getLocalPart().equals("EchoResp"))
			return EchoResp.getTypeDesc();
		if (qName.getLocalPart().equals("Fault"))
			return SoapFault.getTypeDesc();
		if (qName.getLocalPart().equals("Note"))
			return SoapMsgCodecTest.Note.getTypeDesc();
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
