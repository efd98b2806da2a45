package com.zentezo.util;

/**
 * 格式字符串解析过程的回调接口
 */
public interface FormatParserListener
{
	/**
	 * Prefix is the literal text before the variable, with a doubled dollar sign as one.
	 */
	public void onVariable(String prefix, String variable)
			throws ToolException;
			
	public void onParserEnd(String prefix, String variable)
			throws ToolException;			
}
