/*
 * Writes an HTTP template file and a properties file that maps "http" to it, points MsgBuilder at
 * them through a system property, then checks that a built message matches the template, that the
 * type lookup ignores case, that an unknown message name gives null, and that changing a built
 * message leaves later builds unchanged.
 */
package com.zentezo.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.zentezo.msg.http.msg.HttpRequest;

public class MsgBuilderTest
{
	@Test
	public void templatesAreBuiltAsClones() throws Exception
	{
		File dir = Files.createTempDirectory("templates").toFile();
		File template = new File(dir, "http.txt");
		Files.write(template.toPath(), ("# HTTP templates\n"
			+ "__CODEC__=com.zentezo.msg.http.codec.HttpMsgCodec\n"
			+ "__CREATOR__=com.zentezo.msg.http.codec.HttpMsgCreator\n"
			+ "[Login]\n"
			+ "POST /login HTTP/1.1\n"
			+ "User: tom\n").getBytes());
		File props = new File(dir, "templates.properties");
		// Properties text treats a backslash as an escape, so Windows paths are written with
		// forward slashes.
		Files.write(props.toPath(), ("http=" + template.getPath().replace('\\', '/') + "\n").getBytes());
		System.setProperty(MsgBuilder.PROP_MSG_TEMPLATES, props.getPath());

		assertTrue(MsgBuilder.isReady());
		HttpRequest msg = (HttpRequest) MsgBuilder.getInstance().buildMsg("http", "POST");
		assertEquals("/login", msg.requestLine.getURL());
		assertEquals("1.1", msg.requestLine.getVersion());
		assertEquals("tom", msg.headers.getHeader("User").getValue());
		msg.requestLine.setURL("/changed");
		// Still /login after the change above, so each build returns a separate copy.
		assertEquals("/login", ((HttpRequest) MsgBuilder.getInstance().buildMsg("HTTP", "POST")).requestLine.getURL());
		assertNull(MsgBuilder.getInstance().buildMsg("http", "GET"));
	}
}
