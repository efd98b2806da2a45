/*
 * Checks that an attachment taken from the catalogue by name keeps its content ID, type and
 * contents through encode and decode, and that it formats with its contents last. Two messages
 * with equal attachments must verify, and an unknown name must throw a ToolException that names
 * it.
 */
package com.zentezo.msg.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.zentezo.msg.soap.element.SoapAttachment;
import com.zentezo.res.soap.SoapAttachInfo;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

public class SoapAttachmentTest
{
	@Test
	public void catalogueAttachmentRoundTrips() throws ToolException
	{
		EchoReq sent = new EchoReq("a", 1);
		sent.addAttachment("hello");
		SoapAttachment attach = sent.getAttachments().get(0);
		assertEquals("hello.txt", attach.getContentID());
		assertTrue(attach.getContentType().startsWith("text/plain"));

		ByteArray ba = new ByteArray();
		attach.encode(ba);
		// The contents "Hello from the SOAP attachment catalogue.\n" are 42 bytes: 41 characters
		// plus the newline.
		assertTrue(ba.toString(), ba.toString().contains("Content-Length:42\r\n"));
		SoapAttachment got = new SoapAttachment();
		// decode returns how many bytes it used, which must be the whole encoding.
		assertEquals(ba.length(), got.decode(ba.getAllocBytes(), 0, ba.length()));
		assertEquals(attach, got);
		assertEquals("Hello from the SOAP attachment catalogue.\n", got.getContents().toString());

		StringBuffer sb = new StringBuffer();
		got.format(sb, "");
		assertTrue(sb.toString(), sb.toString().endsWith("\r\nHello from the SOAP attachment catalogue.\n"));

		assertEquals(SoapAttachInfo.TYPE_TEXT, SoapAttachInfo.parseContentType(attach.getContentType()));
		// Parameters after ';' are ignored, and "image/jpeg" maps to TYPE_IMAGE_JPG.
		assertEquals(SoapAttachInfo.TYPE_IMAGE_JPG, SoapAttachInfo.parseContentType("image/jpeg; name=a.jpeg"));

		EchoReq received = new EchoReq("a", 1);
		received.addAttachment(got);
		assertTrue(sent.verify(received));
		assertTrue(sent.verifySpecified(received));
	}

	@Test
	public void unknownNameIsRefused()
	{
		try
		{
			new EchoReq().addAttachment("no-such-attachment");
			fail();
		}
		catch (ToolException ex)
		{
			assertTrue(ex.getMessage().contains("no-such-attachment"));
		}
	}
}
