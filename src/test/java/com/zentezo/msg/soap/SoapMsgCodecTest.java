package com.zentezo.msg.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.zentezo.msg.soap.codec.SoapMsgCodec;
import com.zentezo.msg.soap.element.SoapHeader;
import com.zentezo.msg.soap.msg.SoapFault;
import com.zentezo.msg.soap.msg.SoapMessage;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

public class SoapMsgCodecTest
{
	private static String encode(SoapMsgCodec codec, SoapMsgBase msg) throws ToolException
	{
		ByteArray ba = new ByteArray();
		codec.encode(msg, ba);
		return ba.toString();
	}

	@Test
	public void requestRoundTripsInEnvelopeAndBare() throws ToolException
	{
		SoapMsgCodec codec = new SoapMsgCodec(new TestCreator());
		EchoReq req = new EchoReq("a<b", 42);

		String xml = encode(codec, new SoapMessage(new SoapHeader(), req));
		assertTrue(xml, xml.startsWith("<SOAP-ENV:Envelope"));
		assertTrue(xml, xml.contains("<ns:EchoReq xmlns:ns=\"urn:test\">"));
		SoapMessage env = (SoapMessage) codec.decode(xml.getBytes());
		EchoReq got = (EchoReq) env.getBody();
		assertEquals("a<b", got.getId());
		assertEquals(42, got.getCount());

		got = (EchoReq) codec.decode(encode(codec, req).getBytes());
		assertEquals("a<b", got.getId());
		assertEquals(42, got.getCount());

		StringBuffer sb = new StringBuffer();
		codec.format(env, sb);
		assertTrue(sb.toString(), sb.toString().contains("ns:id = a<b"));
	}

	@Test
	public void faultEncodesAsFaultElement() throws ToolException
	{
		SoapMsgCodec codec = new SoapMsgCodec(new TestCreator(SoapConstants.SOAP_NAME_SPACE_URI));
		SoapFault fault = new SoapFault("SOAP-ENV:Server", "broken", "urn:shop", null);
		fault.setAllPresent(true);

		String xml = encode(codec, fault);
		assertTrue(xml, xml.startsWith("<SOAP-ENV:Fault xmlns:SOAP-ENV=\"" + SoapConstants.SOAP_NAME_SPACE_URI + "\">"));
		assertTrue(xml, xml.contains("<SOAP-ENV:faultcode>SOAP-ENV:Server</SOAP-ENV:faultcode>"));
		assertTrue(xml, !xml.contains("detail"));
		assertTrue(xml, xml.trim().endsWith("</SOAP-ENV:Fault>"));

		SoapFault got = (SoapFault) codec.decode(xml.getBytes());
		assertEquals("SOAP-ENV:Server", got.getFaultcode());
		assertEquals("broken", got.getFaultstring());
		assertEquals("urn:shop", got.getFaultactor());
		assertTrue(!got.isPresent("Detail"));
	}

	@Test
	public void badMessageDoesNotSpoilTheNextDecode() throws ToolException
	{
		SoapMsgCodec codec = new SoapMsgCodec(new TestCreator());
		String env = encode(codec, new SoapMessage(new SoapHeader(), new EchoReq("first", 1)));
		String bare = encode(codec, new EchoReq("second", 2));
		try
		{
			codec.decode("<ns:EchoReq xmlns:ns=\"urn:test\"><ns:id>x</ns:oops>".getBytes());
			fail();
		}
		catch (ToolException ex)
		{
		}
		assertEquals("first", ((EchoReq) ((SoapMessage) codec.decode(env.getBytes())).getBody()).getId());
		SoapMsgBase got = (SoapMsgBase) codec.decode(bare.getBytes());
		assertTrue(got instanceof EchoReq);
		assertEquals("second", ((EchoReq) got).getId());
	}
}
