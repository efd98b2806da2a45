/*
 * Static helpers: a hex dump of a byte range with each line's printable characters beside it,
 * where the whole-array overload treats null as empty, and a Date a given number of milliseconds
 * from now.
 */
package com.zentezo.util;

import java.util.Date;

/**
 * General static helpers.
 */
public final class GenApi
{
	public static String bytesToPrintable(byte[] bytes)
	{
		return bytesToPrintable(bytes, 0, bytes == null ? 0 : bytes.length);
	}

	/**
	 * dump bytes as lines of 16 hex values followed by their printable characters
	 */
	public static String bytesToPrintable(byte[] bytes, int offset, int count)
	{
		StringBuilder sb = new StringBuilder();
		if (bytes == null)
		{
			return sb.toString();
		}
		// Clips the range to the array and a negative count to zero; length 20, offset 4 and count
		// 100 give end 20, so one line covers bytes 4 to 19.
		int end = Math.min(bytes.length, offset + Math.max(count, 0));
		for (int line = Math.max(offset, 0); line < end; line += 16)
		{
			StringBuilder text = new StringBuilder();
			for (int i = line; i < line + 16; i++)
			{
				if (i < end)
				{
					sb.append(String.format("%02X ", bytes[i]));
					text.append(bytes[i] >= 0x20 && bytes[i] < 0x7F ? (char) bytes[i] : '.');
				}
				else
				{
					// Pads a short last line so its text column lines up.
					sb.append("   ");
				}
			}
			sb.append(' ').append(text).append("\r\n");
		}
		return sb.toString();
	}

	public static Date getDateAfter(int millis)
	{
		return new Date(System.currentTimeMillis() + millis);
	}
}
