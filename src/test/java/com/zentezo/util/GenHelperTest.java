/*
 * Checks GenHelper's placeholder replacement, condition splitting and parsing, and its count of
 * HTTP body bytes still to read. It also checks a name conversion of EntGenApi and the parts that
 * Url.parse yields.
 */
package com.zentezo.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

import com.zentezo.entity.EntGenApi;
import com.zentezo.net.Url;

public class GenHelperTest
{
	@Test
	public void stringAndConditionHelpers()
	{
		HashMap<String, String> props = new HashMap<String, String>();
		props.put("x", "1");
		// ${x} becomes 1, the unknown ${y} becomes y, and $c without braces stays as it is.
		assertEquals("a1b-y-$c", GenHelper.getValues("a${x}b-${y}-$c", props));
		// Items are trimmed, the comma inside quotes doesn't split, the quotes stay, and the
		// trailing comma adds no empty item.
		assertEquals(Arrays.asList("a", "", "'b,c'"), GenHelper.splitCondition("a, ,'b,c',", ','));
		assertEquals(Arrays.asList("a", ">=", "x"), GenHelper.parserVerifyCondition("a>='x'"));
		assertEquals(Arrays.asList("name", "=", "b c"), GenHelper.parserVerifyCondition("name = \"b c\""));
		assertEquals(Arrays.asList("n", "<", "5"), GenHelper.parserVerifyCondition("n<5"));
		assertEquals("UserID", EntGenApi.toJavaNames("user_id_schema"));
	}

	@Test
	public void nextLengthCountsTheBodyStillToRead()
	{
		byte[] head = "POST / HTTP/1.0\r\nContent-Length: 10\r\n\r\n".getBytes();
		byte[] msg = Arrays.copyOf(head, head.length + 4);
		// The head is complete and 4 of the 10 body bytes follow it, so 6 remain.
		assertEquals(6, GenHelper.calcNextLength(msg, msg.length, "Content-Length"));
		// With the blank line cut off, the whole 10 is expected.
		assertEquals(10, GenHelper.calcNextLength(msg, head.length - 2, "Content-Length"));
		byte[] lower = "HTTP/1.1 200 OK\r\nContent-length: 3\r\n\r\nabc".getBytes();
		// All 3 body bytes are already in, so 0 is expected whether or not the lower-case header
		// name matches.
		assertEquals(0, GenHelper.calcNextLength(lower, lower.length, "Content-Length"));
	}

	@Test
	public void urlParts() throws ToolException
	{
		Url url = Url.parse("http://host:8080/svc/a");
		assertEquals("http", url.getProtocol());
		assertEquals("host", url.getHost());
		assertEquals(8080, url.getPort());
		assertEquals("/svc/a", url.getService());
		url = Url.parse("tcp://127.0.0.1:7001");
		assertEquals("127.0.0.1", url.getHost());
		assertEquals(7001, url.getPort());
		assertEquals("", url.getService());
	}
}
