/*
 * Checks that the verify flags set on an expected message decide which fields verifySpecified
 * compares, and how: by value, by format, as not null, or as absent. A mismatch has to come out as
 * a ToolException, and assertMismatch turns a normal return into a test failure.
 */
package com.zentezo.msg.soap;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.zentezo.msg.soap.msg.SoapFault;
import com.zentezo.util.ToolException;

public class MsgVerifyTest
{
	private static void assertMismatch(EchoReq expected, EchoReq received)
	{
		try
		{
			expected.verifySpecified(received);
			fail();
		}
		catch (ToolException ex)
		{
		}
	}

	@Test
	public void flagsDecideWhatIsVerified() throws ToolException
	{
		EchoReq received = new EchoReq("20240131235959", 7);

		EchoReq expected = new EchoReq();
		expected.setId("other");
		expected.setVerify("Count");
		expected.setCount(7);
		// The expected Id "other" differs from the received one, yet the check passes, so the
		// format check is what applies to Id here.
		expected.setVerifyFormat("Id", "$YYYYMMDDHHmmSS");
		assertTrue(expected.verifySpecified(received));

		expected.setCount(8);
		assertMismatch(expected, received);

		expected = new EchoReq();
		expected.setVerifyNotNull("Id");
		assertTrue(expected.verifySpecified(received));
		assertMismatch(expected, new EchoReq("", 7));
		EchoReq noId = new EchoReq();
		noId.setCount(7);
		assertMismatch(expected, noId);

		expected = new EchoReq();
		expected.setVerifyNotPresent("Id");
		assertTrue(expected.verifySpecified(noId));
		assertMismatch(expected, received);

		expected = new EchoReq();
		expected.setVerifyFormat("Id", "$YYYYMMDD");
		// An eight-digit format fails against the fourteen-digit received Id, so a format has to
		// cover the whole value.
		assertMismatch(expected, received);
	}

	@Test
	public void expectedFaultRefusesAnotherFaultcode() throws ToolException
	{
		SoapFault expected = new SoapFault();
		expected.setFaultcode("SOAP-ENV:Client");
		expected.setVerify("Faultcode");
		SoapFault received = new SoapFault("SOAP-ENV:Client", "bad", "", null);
		received.setAllPresent(true);
		assertTrue(expected.verifySpecified(received));
		received.setFaultcode("SOAP-ENV:Server");
		try
		{
			expected.verifySpecified(received);
			fail();
		}
		catch (ToolException ex)
		{
		}
	}
}
