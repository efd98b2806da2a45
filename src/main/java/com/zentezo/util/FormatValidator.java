/*
 * Checks a value against a format string such as "$YYYY-$MM" by consuming the value from the front
 * as FormatParser reports each piece. Literal text must match exactly. Each $-name either selects
 * a numeric field matcher or, when it is not a known name, is required as literal text. Each
 * matcher takes its digits off the front and returns the rest, and anything left after the last
 * piece is an error; every failure is a ToolException.
 */
package com.zentezo.util;

import com.zentezo.entity.SimuEntity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 针对复杂参数类型的格式校验类
 */
public class FormatValidator
{
	/**
	 * Names recognised after $. The parser reads a name greedily over letters and digits, so
	 * "$YYYYMM" is one unknown name, and whole-date runs need DATE_FORMAT or DATE_12_NUM_FORMAT
	 * rather than adjacent fields.
	 */
	public static final String YEAR_FORMAT = "YYYY";
	public static final String YEAR_2_NUM_FORMAT = "YY";
	public static final String MONTH_FORMAT = "MM";	
	public static final String DAY_FORMAT = "DD";
	public static final String HOUR_FORMAT = "HH";
	public static final String MINUTE_FORMAT = "mm";
	public static final String SECOND_FORMAT = "SS";
	public static final String DATE_FORMAT = "YYYYMMDDHHmmSS";
	public static final String DATE_12_NUM_FORMAT = "YYMMDDHHmmSS";

    /**
     *　针对字符类型的格式验证
     * @param value
     * @param format
     * @throws ToolException
     */
    public static void verifyFormat(final SimuEntity ent, final String value, 
    		final String format) throws ToolException
    {
        //如果格式字符串为空，则认为是没有格式校验
        if (format.length() == 0)
        {
            return;
        }

		// Example: with format "$YYYY-$MM" and value "1234-11", onVariable("", "YYYY") leaves
		// "-11", then onParserEnd("-", "MM") strips "-" and the month, leaving "", which passes.
		FormatParser.formatParser(format, new FormatParserListener()
		{
			// Unconsumed rest of value; each callback narrows it, relying on the parser calling
			// onVariable in order and onParserEnd last.
			protected String sValue = value;

			public void onVariable(String prefix, String variable)
					throws ToolException
			{
				// The prefix is literal text and must match the start of the remaining value; the
				// rest is kept for the next step.
				if (prefix.length() > 0)
				{
					// Pattern.quote makes characters such as dots or brackets in the literal match
					// themselves.
					Pattern p = Pattern.compile(
							Pattern.quote(prefix) + "(.*)");
					Matcher m = p.matcher(sValue);
					if (m.matches())
					{
						sValue = m.group(1);
					}
					else
					{
						// The message shows only the remainder reached so far, not the whole
						// value.
						throw new ToolException("The format of the value '" + sValue +
							"' is not same as the format '" + prefix + "'");
					}
				}

				if (variable.length() > 0)
				{
					sValue = variableMatch(sValue, variable);
				}
			}

			public void onParserEnd(String prefix, String variable)
					throws ToolException
			{
				if (prefix.length() > 0)
				{
					Pattern p = Pattern.compile(
							Pattern.quote(prefix) + "(.*)");
					Matcher m = p.matcher(sValue);
					if (m.matches())
					{
						sValue = m.group(1);
					}
					else
					{
						throw new ToolException("The format of the value '" + sValue +
							"' is not same as the format '" + prefix + "'");
					}
				}

				// Empty when the format ended in literal text rather than a name.
				if (variable.length() > 0)
				{
					sValue = variableMatch(sValue, variable);
				}

				// Leftover characters mean the value is longer than the format; this message
				// quotes the full value and format rather than the remainder.
				if (sValue.length() > 0)
				{
					throw new ToolException("The format of the value '" + value +
						"' is not same as the format '" + format + "'");
				}
			}
		});
    }

    /**
     * Dispatches on the exact name. An unknown name such as "X" is treated as literal text, so
     * "$X" requires the value to start with "X".
     */
    protected static String variableMatch(String sValue, String format)
    		throws ToolException
    {
    	if (DATE_FORMAT.equals(format))
    	{
    	    return dateMatch(sValue);
    	}
    	else if (DATE_12_NUM_FORMAT.equals(format))
    	{
			return date12Match(sValue);
    	}
    	else if (YEAR_FORMAT.equals(format))
    	{
			return yearMatch(sValue);
    	}
    	else if (YEAR_2_NUM_FORMAT.equals(format))
    	{
			return year2Match(sValue);
    	}
    	else if (MONTH_FORMAT.equals(format))
    	{
			return monthMatch(sValue);
    	}
    	else if (DAY_FORMAT.equals(format))
    	{
			return dayMatch(sValue);
    	}
    	else if (HOUR_FORMAT.equals(format))
    	{
			return hourMatch(sValue);
    	}
    	else if (MINUTE_FORMAT.equals(format))
    	{
			return minuteMatch(sValue);
    	}
    	else if (SECOND_FORMAT.equals(format))
    	{
			return secondMatch(sValue);
    	}
    	else
    	{
    		if (sValue.startsWith(format))
    		{
    			return sValue.substring(format.length());
    		}
    		else
    		{
    			throw new ToolException("Format Verify error: '" + sValue +
    					"' is not match the format '" + format + "'");
    		}
    	}
    }

	/**
	 * Matches year, month, day, hour, minute and second in that order, each taking its digits off
	 * the front, so 14 digits are consumed and any further characters are returned.
	 */
	protected static String dateMatch(String sValue)
			throws ToolException
	{
		sValue = yearMatch(sValue);
		sValue = monthMatch(sValue);
		sValue = dayMatch(sValue);
		sValue = hourMatch(sValue);
		sValue = minuteMatch(sValue);
		sValue = secondMatch(sValue);
		return sValue;
	}

	/**
	 * Same chain as dateMatch but with a two-digit year, consuming 12 digits.
	 */
	protected static String date12Match(String sValue)
			throws ToolException
	{
		sValue = year2Match(sValue);
		sValue = monthMatch(sValue);
		sValue = dayMatch(sValue);
		sValue = hourMatch(sValue);
		sValue = minuteMatch(sValue);
		sValue = secondMatch(sValue);
		return sValue;
	}

	/**
	 * Takes exactly four leading digits; with "1234-11" it returns "-11". A value with fewer than
	 * four leading digits fails the match and throws.
	 */
	protected static String yearMatch(String sValue)
			throws ToolException
	{
		Pattern p = Pattern.compile(
						"(\\d{4})(.*)");
		Matcher m = p.matcher(sValue);
		if (!m.matches())
		{
			throw new ToolException("值格式校验失败：值'" + sValue +
					"'中年份格式不正确");
		}

		try
		{
			Integer.parseInt(m.group(1));
		}
		catch (NumberFormatException nfe)
		{
			throw new ToolException("值格式校验失败：值'" + sValue +
					"'中年份格式不正确");
		}

		return m.group(2);
	}

	/**
	 * Takes two leading digits; no range is checked, so any two digits pass.
	 */
	protected static String year2Match(String sValue)
			throws ToolException
	{
		Pattern p = Pattern.compile(
						"(\\d{2})(.*)");
		Matcher m = p.matcher(sValue);
		if (!m.matches())
		{
			throw new ToolException("值格式校验失败：值'" + sValue +
					"'中年份格式不正确");
		}

		try
		{
			Integer.parseInt(m.group(1));
		}
		catch (NumberFormatException nfe)
		{
			throw new ToolException("值格式校验失败：值'" + sValue +
					"'中年份格式不正确");
		}

		return m.group(2);
	}

	/**
	 * Like the other two-digit matchers: take two leading digits, check an upper bound, return the
	 * rest.
	 */
	protected static String monthMatch(String sValue)
			throws ToolException
	{
		Pattern p = Pattern.compile(
						"(\\d{2})(.*)");
		Matcher m = p.matcher(sValue);
		if (!m.matches())
		{
			throw new ToolException("值格式校验失败：值'" + sValue +
					"'中月份格式不正确");
		}

		try
		{
			int month = Integer.parseInt(m.group(1));
			// This ToolException is not a NumberFormatException, so it passes the catch below
			// unchanged.
			if (month > 12)
			{
				throw new ToolException("值格式校验失败：值'" + sValue +
					"'中月份'" + month + "'过大");
			}
		}
		catch (NumberFormatException nfe)
		{
			throw new ToolException("值格式校验失败：值'" + sValue +
					"'中月份格式不正确");
		}

		return m.group(2);
	}

	/**
	 * Two leading digits; values above 31 are rejected.
	 */
	protected static String dayMatch(String sValue)
			throws ToolException
	{
		Pattern p = Pattern.compile(
						"(\\d{2})(.*)");
		Matcher m = p.matcher(sValue);
		if (!m.matches())
		{
			throw new ToolException("值格式校验失败：值'" + sValue +
					"'中天的格式不正确");
		}

		try
		{
			int day = Integer.parseInt(m.group(1));
			if (day > 31)
			{
				throw new ToolException("值格式校验失败：值'" + sValue +
					"'中天'" + day + "'过大");
			}
		}
		catch (NumberFormatException nfe)
		{
			throw new ToolException("值格式校验失败：值'" + sValue +
					"'中天的格式不正确");
		}

		return m.group(2);
	}

	/**
	 * Two leading digits; values above 24 are rejected.
	 */
	protected static String hourMatch(String sValue)
			throws ToolException
	{
		Pattern p = Pattern.compile(
						"(\\d{2})(.*)");
		Matcher m = p.matcher(sValue);
		if (!m.matches())
		{
			throw new ToolException("值格式校验失败：值'" + sValue +
					"'中小时格式不正确");
		}

		try
		{
			int hour = Integer.parseInt(m.group(1));
			if (hour > 24)
			{
				throw new ToolException("值格式校验失败：值'" + sValue +
					"'中小时数'" + hour + "'过大");
			}
		}
		catch (NumberFormatException nfe)
		{
			throw new ToolException("值格式校验失败：值'" + sValue +
					"'中小时格式不正确");
		}

		return m.group(2);
	}

	/**
	 * Two leading digits; values above 60 are rejected.
	 */
	protected static String minuteMatch(String sValue)
			throws ToolException
	{
		Pattern p = Pattern.compile(
						"(\\d{2})(.*)");
		Matcher m = p.matcher(sValue);
		if (!m.matches())
		{
			throw new ToolException("值格式校验失败：值'" + sValue +
					"'中分钟格式不正确");
		}

		try
		{
			int minute = Integer.parseInt(m.group(1));
			if (minute > 60)
			{
				throw new ToolException("值格式校验失败：值'" + sValue +
					"'中分钟'" + minute + "'过大");
			}
		}
		catch (NumberFormatException nfe)
		{
			throw new ToolException("值格式校验失败：值'" + sValue +
					"'中分钟格式不正确");
		}

		return m.group(2);
	}

	/**
	 * Two leading digits; values above 60 are rejected, and the rest is returned to the caller.
	 */
	protected static String secondMatch(String sValue)
			throws ToolException
	{
		Pattern p = Pattern.compile(
						"(\\d{2})(.*)");
		Matcher m = p.matcher(sValue);
		if (!m.matches())
		{
			throw new ToolException("值格式校验失败：值'" + sValue +
					"'中秒数格式不正确");
		}

		try
		{
			int second = Integer.parseInt(m.group(1));
			if (second > 60)
			{
				throw new ToolException("值格式校验失败：值'" + sValue +
					"'中秒数'" + second + "'过大");
			}
		}
		catch (NumberFormatException nfe)
		{
			throw new ToolException("值格式校验失败：值'" + sValue +
					"'中秒数格式不正确");
		}

		return m.group(2);
	}
}
