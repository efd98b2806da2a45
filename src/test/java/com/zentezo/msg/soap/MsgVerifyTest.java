package com.zentezo.msg.soap;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.zentezo.util.ToolException;

public class MsgVerifyTest
{
	private static void assertMismatch(TestRequest expected, TestRequest received)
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
		TestRequest received = new TestRequest("20240131235959", 7);

		TestRequest expected = new TestRequest();
		expected.setId("other");
		expected.setVerify("Count");
		expected.setCount(7);
		expected.setVerifyFormat("Id", "$YYYYMMDDHHmmSS");
		assertTrue(expected.verifySpecified(received));

		expected.setCount(8);
		assertMismatch(expected, received);

		expected = new TestRequest();
		expected.setVerifyNotNull("Id");
		assertTrue(expected.verifySpecified(received));
		assertMismatch(expected, new TestRequest("", 7));
		TestRequest noId = new TestRequest();
		noId.setCount(7);
		assertMismatch(expected, noId);

		expected = new TestRequest();
		expected.setVerifyNotPresent("Id");
		assertTrue(expected.verifySpecified(noId));
		assertMismatch(expected, received);

		expected = new TestRequest();
		expected.setVerifyFormat("Id", "$YYYYMMDD");
		assertMismatch(expected, received);
	}
}
