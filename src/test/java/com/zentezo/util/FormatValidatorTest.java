/*
 * Checks FormatValidator.verifyFormat against patterns in which $YYYYMMDDHHmmSS and $HH stand for
 * date parts and the other text must match exactly.
 */
package com.zentezo.util;

import static org.junit.Assert.fail;

import org.junit.Test;

public class FormatValidatorTest
{
	@Test
	public void valueIsCheckedAgainstADateFormat() throws ToolException
	{
		FormatValidator.verifyFormat(null, "T20240131235959.log", "T$YYYYMMDDHHmmSS.log");
		FormatValidator.verifyFormat(null, "ID7", "$ID7");
		// literal text around the variables is matched as it is written
		FormatValidator.verifyFormat(null, "(12)$", "($HH)$$");
		// Each value fails in one way: month 13, one digit short, another extension, or 'x' where
		// the literal '.' stands.
		String[] bad = {"T20241331235959.log", "T2024013123595.log", "T20240131235959.txt", "T20240131235959xlog"};
		for (String value : bad)
		{
			try
			{
				FormatValidator.verifyFormat(null, value, "T$YYYYMMDDHHmmSS.log");
				fail(value);
			}
			catch (ToolException ex)
			{
			}
		}
	}
}
