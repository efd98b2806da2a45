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
	
	/**
	 * States: 0 is literal text, 1 is just after a dollar sign, 2 is inside a variable name. For
	 * "ab$x1-c" this calls onVariable("ab", "x1") and then onParserEnd("-c", "").
	 */
	public static void formatParser(String format, FormatParserListener fpl)
			throws ToolException
	{
		int state = 0;
		StringBuilder sbTmp1 = new StringBuilder();
		StringBuilder sbTmp2 = new StringBuilder();		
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
					sbTmp1.append(ch);
				}
				break;
			case 1:
				if (isVariableChar(ch))
				{
					state = 2;
					sbTmp2.append(ch);
				}
				else
				{
					if (ch == VAR_PREFIX_CHAR)
					{
						state = 0;
						// A doubled dollar sign becomes one dollar sign in the literal.
						sbTmp1.append(ch); //转义$										
					}
					else
					{
						state = 0;
						// A dollar sign not followed by a name character is dropped and the
						// following character is kept as literal.
						sbTmp1.append(ch);
					}
				}
				break;
			case 2:
				if (isVariableChar(ch))
				{
					sbTmp2.append(ch);
				}
				else
				{
					// Both buffers are cleared after each callback, so each prefix holds only the
					// text since the previous variable.
					fpl.onVariable(sbTmp1.toString(), sbTmp2.toString());
					sbTmp1.delete(0, sbTmp1.length());
					sbTmp2.delete(0, sbTmp2.length());					
					
					if (ch == VAR_PREFIX_CHAR)
					{
						state = 1;
					}
					else
					{
						state = 0;
						sbTmp1.append(ch);						
					}
				}
				break;
			default:			  
			}
		}
		
		// Always called once, even for an empty format; the variable part is non-empty only when
		// the format ends inside a name.
		fpl.onParserEnd(sbTmp1.toString(), sbTmp2.toString());
	}
}
