/*
 * Splits a format string into literal text and $-names made of letters, digits and underscores,
 * using a three-state scan. Each name, with the literal text before it, goes to onVariable as soon
 * as a non-name character ends it. Whatever literal text and unfinished name remain go to
 * onParserEnd once the scan finishes, even for an empty format.
 */
package com.zentezo.util;

/**
 * 格式字符串解析器，识别以$开头的变量并回调监听器
 */
public class FormatParser
{
	private static final char VAR_PREFIX_CHAR = '$';
	
	private static boolean isVariableChar(char ch)
	{
		if (ch == '_'
			|| (ch >= '0' && ch <= '9')
			|| (ch >= 'a' && ch <= 'z')
			|| (ch >= 'A' && ch <= 'Z'))
		{
			return true;
		}
		else
		{
			return false;
		}		
	}
	
	public static void formatParser(String format, FormatParserListener fpl)
			throws ToolException
	{
		// 0 reads literal text, 1 has just read a $, 2 is inside a name.
		int state = 0;
		StringBuilder sbPrefix = new StringBuilder();
		StringBuilder sbVariable = new StringBuilder();		
		char ch;
		
		for (int i=0; i<format.length(); i++)
		{
			ch = format.charAt(i);
			switch (state)
			{
			case 0:
				if (ch == VAR_PREFIX_CHAR)
				{
					state = 1;
				}
				else
				{
					sbPrefix.append(ch);
				}
				break;
			case 1:
				if (isVariableChar(ch))
				{
					state = 2;
					sbVariable.append(ch);
				}
				else
				{
					if (ch == VAR_PREFIX_CHAR)
					{
						state = 0;
						// A doubled dollar sign becomes one dollar sign in the literal.
						sbPrefix.append(ch); //转义$										
					}
					else
					{
						// A $ before any other non-name character is dropped, so "$-" adds just
						// "-".
						state = 0;
						sbPrefix.append(ch);
					}
				}
				break;
			case 2:
				if (isVariableChar(ch))
				{
					sbVariable.append(ch);
				}
				else
				{
					fpl.onVariable(sbPrefix.toString(), sbVariable.toString());
					sbPrefix.delete(0, sbPrefix.length());
					sbVariable.delete(0, sbVariable.length());					
					
					if (ch == VAR_PREFIX_CHAR)
					{
						state = 1;
					}
					else
					{
						state = 0;
						sbPrefix.append(ch);						
					}
				}
				break;
			default:			  
			}
		}
		
		fpl.onParserEnd(sbPrefix.toString(), sbVariable.toString());
	}
}
