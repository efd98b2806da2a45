/*
 * Checks Base64 encoding of text and bytes, line wrapping, decoding with either line ending, and
 * that a character outside the alphabet throws ToolException.
 */
package com.zentezo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class Base64Test
{
	@Test
	public void roundTripWithLineWrapping() throws ToolException
	{
		assertEquals("aGVsbG8=", Base64.encode("hello", "UTF-8"));
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++)
		{
			data[i] = (byte) i;
		}
		String text = Base64.encode(data);
		// Output lines hold 76 characters, so the first newline of the 136-character encoding of
		// 100 bytes is at index 76.
		assertEquals(76, text.indexOf('\n'));
		assertArrayEquals(data, Base64.decode(text));
		assertArrayEquals(data, Base64.decode(text.replace("\n", "\r\n")));
	}

	@Test
	public void badInputIsAToolException()
	{
		try
		{
			Base64.decode("not*base64");
			fail();
		}
		catch (ToolException ex)
		{
		}
	}
}
