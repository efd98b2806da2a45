/*
 * Tests the HTTP codec: a request and a response go through encode and decode, the response is
 * also formatted, an element that follows a fixed-size payload decodes from the right offset, and
 * a request without a body is encoded with a zero length.
 */
package com.zentezo.msg.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zentezo.msg.ElementMsgBase;
import com.zentezo.msg.ElementMsgCodec;
import com.zentezo.msg.http.codec.HttpMsgCodec;
import com.zentezo.msg.http.codec.HttpMsgCreator;
import com.zentezo.msg.http.element.HttpMsgBody;
import com.zentezo.msg.http.msg.HttpRequest;
import com.zentezo.msg.http.msg.HttpResponse;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

public class HttpMsgCodecTest
{
	private final HttpMsgCodec codec = new HttpMsgCodec(new HttpMsgCreator());

	@Test
	public void requestAndResponseRoundTrip() throws ToolException
	{
		HttpRequest req = new HttpRequest();
		req.setName("POST");
		req.requestLine.setURL("/svc");
		req.headers.addHeader("Host", "localhost");
		req.msgBody.setName("hello");
		ByteArray ba = new ByteArray();
		codec.encode(req, ba);
		// The encoder supplies HTTP/1.0 and Content-Length 5, the byte count of "hello".
		assertEquals("POST /svc HTTP/1.0\r\nHost: localhost\r\nContent-Length: 5\r\n\r\nhello", ba.toString());

		HttpRequest gotReq = (HttpRequest) codec.decode(ba);
		assertEquals("POST", gotReq.getName());
		assertEquals("/svc", gotReq.requestLine.getURL());
		assertEquals("5", gotReq.headers.getHeader("Content-Length").getValue());
		assertEquals("hello", gotReq.msgBody.getName());

		HttpResponse resp = new HttpResponse();
		resp.setName("200");
		resp.statusLine.setReason("OK");
		resp.msgBody.setName("<ok/>");
		// Resets the length so the buffer is reused for the response.
		ba.clear();
		codec.encode(resp, ba);
		HttpResponse gotResp = (HttpResponse) codec.decode(ba);
		assertEquals("200", gotResp.getName());
		assertEquals("OK", gotResp.statusLine.getReason());
		assertEquals("<ok/>", gotResp.msgBody.getName());

		StringBuffer sb = new StringBuffer();
		codec.format(gotResp, sb);
		assertTrue(sb.toString(), sb.toString().startsWith("HTTP/1.0 200 OK\r\n") && sb.toString().endsWith("\r\n<ok/>"));
	}

	@Test
	public void elementAfterAPayloadDecodesFromItsOwnBytes() throws ToolException
	{
		final HttpMsgBody tail = new HttpMsgBody();
		ElementMsgCodec parts = new ElementMsgCodec((byMsg, start, len) -> {
			ElementMsgBase msg = new ElementMsgBase("parts");
			// a payload element that spans three bytes
			msg.addElement(new HttpMsgBody()
			{
				public int decode(byte[] bytes, int from, int end) throws ToolException
				{
					// Claims only three bytes, "abc", so the next element must start at index 3.
					return super.decode(bytes, from, from + 3);
				}
			});
			msg.addElement(tail);
			return msg;
		}, new ElementMsgCodec((byMsg, start, len) -> new ElementMsgBase(new String(byMsg, start, len - start))));
		parts.decode("abcdef".getBytes());
		// The tail element sees only "def", which shows it decoded from its own offset.
		assertEquals("def", tail.getPayload().getName());
	}

	@Test
	public void requestWithoutPayloadHasNoBody() throws ToolException
	{
		HttpRequest get = new HttpRequest();
		get.setName("GET");
		get.requestLine.setURL("/");
		ByteArray ba = new ByteArray();
		codec.encode(get, ba);
		// With no body the encoder still writes Content-Length 0 and the blank line.
		assertEquals("GET / HTTP/1.0\r\nContent-Length: 0\r\n\r\n", ba.toString());
	}
}
