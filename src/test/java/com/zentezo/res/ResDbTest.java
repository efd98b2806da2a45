/*
 * Loads config/resdb.sql and a few rows into the database named by the ResDBUrl, ResDBUser and
 * ResDBPassword system properties, then checks how ResDbHandler and MobileResHandler read them for
 * the case's environment. Environment 1 is DEFAULT_ENV and 2 is ENV2, and the smsc resource of
 * type 7 has host and port in the first but only host in the second. The environment comes from
 * the thread's CaseInfo, which @After resets so later tests see the default.
 */
package com.zentezo.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.HashMap;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zentezo.testcase.CaseManager;
import com.zentezo.util.ToolException;

public class ResDbTest
{
	@BeforeClass
	public static void loadSchemaAndRows() throws Exception
	{
		try (Connection con = DriverManager.getConnection(System.getProperty("ResDBUrl"),
				System.getProperty("ResDBUser"), System.getProperty("ResDBPassword")))
		{
			// a statement ends with ';' on an unindented line
			StringBuilder sql = new StringBuilder();
			for (String line : Files.readAllLines(Paths.get("config/resdb.sql")))
			{
				if (line.startsWith("--"))
					continue;
				sql.append(line).append('\n');
				// A line that starts with a non-space character and ends with ';' closes a
				// statement; indented lines with ';' stay inside it, and the text sent stops
				// before the last ';'.
				if (line.matches("\\S.*;\\s*"))
				{
					con.createStatement().execute(sql.substring(0, sql.lastIndexOf(";")));
					sql.setLength(0);
				}
			}
			insert(con, "INSERT INTO tb_sut_env VALUES (?, ?)", 1, "DEFAULT_ENV");
			insert(con, "INSERT INTO tb_sut_env VALUES (?, ?)", 2, "ENV2");
			// The test below expects the spaces around this host to be trimmed away on read.
			insert(con, "INSERT INTO tb_env_res VALUES (?, ?, ?, ?, ?)", 1, "smsc", 7, "host", " smsc-default ");
			insert(con, "INSERT INTO tb_env_res VALUES (?, ?, ?, ?, ?)", 1, "smsc", 7, "port", "2775");
			insert(con, "INSERT INTO tb_env_res VALUES (?, ?, ?, ?, ?)", 2, "smsc", 7, "host", "smsc-two");
			// Timeout is flagged "1" and retry "0": only timeout gets its default where the
			// environment has no row, so retry below falls back to the caller's "none".
			insert(con, "INSERT INTO tb_res_attribute VALUES (?, ?, ?, ?)", 7, "timeout", "30", "1");
			insert(con, "INSERT INTO tb_res_attribute VALUES (?, ?, ?, ?)", 7, "retry", "3", "0");
			insert(con, "INSERT INTO tb_sys_var VALUES (?, ?, ?)", 1, "Area", "0755");
			insert(con, "INSERT INTO tb_sys_var VALUES (?, ?, ?)", 2, "Area", "010");
			insert(con, "INSERT INTO tb_phone_range VALUES (?, ?, ?)", 1, "MOBILE", 13800000000L);
		}
	}

	private static void insert(Connection con, String sql, Object... values) throws Exception
	{
		try (PreparedStatement ps = con.prepareStatement(sql))
		{
			// JDBC parameter indices count from 1.
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ps.executeUpdate();
		}
	}

	@After
	public void defaultEnvironment()
	{
		CaseManager.getInstance().getCaseInfo().setResourceGroupName("");
	}

	@Test
	public void resourcesOfTheCaseEnvironment() throws ToolException
	{
		assertEquals(7, ResDbHandler.getResType("smsc"));
		assertEquals(-1, ResDbHandler.getResType("none"));
		assertEquals("smsc-default", ResDbHandler.getResAttribute("smsc", "host"));
		assertEquals("30", ResDbHandler.getResAttribute(7, "smsc", "timeout"));
		assertEquals("30", ResDbHandler.getResAttrDefValue(7, "timeout"));
		assertEquals("none", ResDbHandler.getResAttribute("smsc", "retry", "none"));
		HashMap<String, String> attrs = ResDbHandler.getResAttributes("smsc");
		// Only host and port belong to DEFAULT_ENV; the attribute defaults aren't included in the
		// map.
		assertEquals(2, attrs.size());
		assertEquals("2775", attrs.get("port"));
		assertEquals("0755", ResDbHandler.getSysValue("Area"));

		CaseManager.getInstance().getCaseInfo().setResourceGroupName("ENV2");
		assertEquals("smsc-two", ResDbHandler.getResAttribute("smsc", "host"));
		assertEquals("010", ResDbHandler.getSysValue("Area"));
		assertEquals("30", ResDbHandler.getResAttribute("smsc", "timeout"));
		try
		{
			ResDbHandler.getResAttribute("smsc", "port");
			fail();
		}
		catch (ToolException ex)
		{
			// The message names the environment in which the attribute is missing.
			assertTrue(ex.getMessage().contains("ENV2"));
		}
	}

	@Test
	public void phoneNumbersAreHandedOutInTurn() throws ToolException
	{
		MobileResHandler handler = MobileResHandler.getInstance();
		assertEquals("13800000000", handler.getPhoneNumber("MOBILE", 0));
		assertEquals("13800000001", handler.getPhoneNumber("MOBILE", 1));
		assertEquals("13800000000", handler.getPhoneNumber("MOBILE", 0));
		// Indices 0 and 1 hold the first two numbers, so a query for 5 starts at 13800000002, and
		// the next query starts five further on, at 13800000007.
		assertEquals("13800000002", handler.queryPhoneNumber("MOBILE", 5));
		assertEquals("13800000007", handler.queryPhoneNumber("MOBILE", 1));
		try
		{
			handler.getPhoneNumber("FIXED", 0);
			fail();
		}
		catch (ToolException ex)
		{
			assertTrue(ex.getMessage(), ex.getMessage().endsWith(":no phone number range 'FIXED' in test environment 'DEFAULT_ENV'"));
		}
	}
}
