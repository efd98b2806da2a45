package com.zentezo.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64编码工具类
 */
public final class Base64
{
	//base64 encode and decode component
	private static java.util.Base64.Decoder decoder = java.util.Base64.getDecoder();
	/**
	 * Shared static encoder and decoder; the encoder writes lines of 76 characters.
	 */
	private static java.util.Base64.Encoder encoder = java.util.Base64.getMimeEncoder(76, new byte[] {'\n'});
		
	/**
	 * encode
	 * @param data data
	 * @return String
	 */
	public static String encode(byte[] data)
	{
		return encoder.encodeToString(data);
	}
	
	/**
	 * encode
	 * @param str 要被编码的字符串
	 * @return String 编码后的字符串
	 */
	public final static String encode(String str) 
	{
		// Uses the platform default charset, so the output can differ between machines for
		// non-ASCII text.
		return encode(str.getBytes());
	}
	
	/**
	 * encode
	 * @param str 要被编码的字符串
	 * @param charsetName 编码字符串的字符集
	 * @return String 编码后的字符串
	 * @throws ToolException
	 */
	public final static String encode(String str, String charsetName) throws ToolException 
	{
		try {
			return encode(str.getBytes(charsetName));
		}
		catch (UnsupportedEncodingException ex) {
			throw new ToolException("Base64 encode error: unsupported charset:" + charsetName);
		}
	}
	
	/**
	 * decode
	 * @param str 要被解码的字符串
	 * @return byte[] 解码后的数据
	 * @throws ToolException
	 */
	public static byte[] decode(String str) throws ToolException 
	{
		byte[] bytes;
		try {
			bytes = decoder.decode(str.replaceAll("\\s", ""));
		}
		catch (IllegalArgumentException ex) {
			// A bad input is rethrown as a ToolException carrying only its message.
			throw new ToolException("Base64 encode error: " + ex.getMessage());
		}
		
		return bytes;
	}
}
