/*
 * Runs SOAP messages through SoapMsgCodec, with TestCreator resolving element names. A request
 * goes through inside an envelope and bare, along with a message whose field is a StringBuffer and
 * a fault; each is encoded to text and decoded back. The last test feeds the codec malformed XML
 * and a document with a DOCTYPE, then checks that good input still decodes, so nothing from a
 * failed decode carries into the next.
 */
package com.zentezo.msg.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.xml.namespace.QName;

import org.junit.Test;

import com.zentezo.msg.XmlElementDesc;
import com.zentezo.msg.XmlTypeDesc;

import com.zentezo.msg.soap.codec.SoapMsgCodec;
import com.zentezo.msg.soap.element.SoapHeader;
import com.zentezo.msg.soap.msg.SoapFault;
import com.zentezo.msg.soap.msg.SoapMessage;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

public class SoapMsgCodecTest
{
	/**
	 * Encodes into a fresh ByteArray and returns it as text so the assertions can search the XML.
	 */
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
		// The '<' in the Id has to be escaped on encode and restored on decode.
		EchoReq req = new EchoReq("a<b", 42);

		String xml = encode(codec, new SoapMessage(new SoapHeader(), req));
		assertTrue(xml, xml.startsWith("<SOAP-ENV:Envelope"));
		assertTrue(xml, xml.contains("<ns:EchoReq xmlns:ns=\"urn:test\">"));
		// An enveloped document decodes to a SoapMessage whose body is the request; a bare one,
		// below, decodes straight to an EchoReq.
		SoapMessage env = (SoapMessage) codec.decode(xml.getBytes());
		EchoReq got = (EchoReq) env.getBody();
		assertEquals("a<b", got.getId());
		assertEquals(42, got.getCount());

		got = (EchoReq) codec.decode(encode(codec, req).getBytes());
		assertEquals("a<b", got.getId());
		assertEquals(42, got.getCount());

		StringBuffer sb = new StringBuffer();
		codec.format(env, sb);
		// format prints the decoded value unescaped, after the element's prefix and name.
		assertTrue(sb.toString(), sb.toString().contains("ns:id = a<b"));
	}

	/** a caller's message with a StringBuffer field */
	public static class Note extends SoapMsgBase
	{
		private static XmlTypeDesc xmlTypeDesc = new XmlTypeDesc(Note.class, true);
		/**
		 * The static block must follow the initializer above, since it fills in the description
		 * that line creates.
		 */
		static
		{
			xmlTypeDesc.setXmlName(new QName(EchoReq.NS, "Note", "ns"));
			XmlElementDesc elem = new XmlElementDesc();
			elem.setFieldName("Text");
			elem.setXmlName(new QName(EchoReq.NS, "text"));
			elem.setTypeClass(StringBuffer.class);
			xmlTypeDesc.addFieldDesc(elem);
		}

		protected StringBuffer text;

		public Note()
		{
			super("Note");
		}

		public static XmlTypeDesc getTypeDesc()
		{
			return xmlTypeDesc;
		}

		public StringBuffer getText()
		{
			return text;
		}

		public void setText(StringBuffer text)
		{
			this.text = text;
			setPresent("Text", true);
		}
	}

	@Test
	public void stringBufferFieldRoundTrips() throws ToolException
	{
		SoapMsgCodec codec = new SoapMsgCodec(new TestCreator());
		Note note = new Note();
		// The '&' has to survive escaping for a StringBuffer field, read back here through
		// toString.
		note.setText(new StringBuffer("a&b"));
		Note got = (Note) codec.decode(encode(codec, note).getBytes());
		assertEquals("a&b", got.getText().toString());
	}

	@Test
	public void faultEncodesAsFaultElement() throws ToolException
	{
		// the caller's own creator decodes a fault too
		SoapMsgCodec codec = new SoapMsgCodec(new TestCreator());
		// The null detail leaves no detail element in the XML, and Detail is not present after
		// decoding.
		SoapFault fault = new SoapFault("SOAP-ENV:Server", "broken", "urn:shop", null);
		fault.setAllPresent(true);

		String xml = encode(codec, fault);
		assertTrue(xml, xml.startsWith("<SOAP-ENV:Fault xmlns:SOAP-ENV=\"" + SoapConstants.SOAP_NAME_SPACE_URI + "\">"));
		// SOAP 1.1 fault fields are unqualified
		assertTrue(xml, xml.contains("<faultcode xmlns=\"\">SOAP-ENV:Server</faultcode>"));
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
		// Both good documents are encoded before the failing decodes and decoded after them.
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
		try
		{
			// A DOCTYPE with an internal entity must be refused, not expanded.
			codec.decode("<!DOCTYPE d [<!ENTITY x \"y\">]><ns:EchoReq xmlns:ns=\"urn:test\"><ns:id>&x;</ns:id></ns:EchoReq>".getBytes());
			fail("a document type declaration is refused");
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
