/*
 * Points ResourceManager at a temporary properties file through its system property before
 * getInstance, then checks that a known key returns its text and that an unknown key comes back as
 * itself.
 */
package com.zentezo.res;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ResourceManagerTest
{
	@Test
	@SuppressWarnings("deprecation")
	public void stringsComeFromTheResourceFile() throws Exception
	{
		File file = File.createTempFile("resource", ".properties");
		file.deleteOnExit();
		Files.write(file.toPath(), "greeting=hello world\n".getBytes());
		System.setProperty(ResourceManager.PROP_RES_FILE_NAME, file.getPath());

		ResourceManager res = ResourceManager.getInstance();
		assertEquals("hello world", res.getResource("greeting"));
		assertEquals("missing", res.getResource("missing"));
	}
}
