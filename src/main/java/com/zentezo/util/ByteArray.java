package com.zentezo.util;

import java.util.Arrays;

/**
 * Growable byte buffer.
 * <p>
 * append(byte) adds one byte and append(int) adds four bytes in network order.
 */
public class ByteArray
{
	protected byte[] bytes;
	protected int length = 0;

	public ByteArray()
	{
		this(256);
	}

	public ByteArray(int capacity)
	{
		// A capacity below 16, even zero or negative, is raised to 16, so parse("") still works.
		bytes = new byte[Math.max(capacity, 16)];
	}

	protected void ensure(int count)
	{
		if (length + count > bytes.length)
		{
			// The array doubles, or grows to exactly fit when doubling is too small. For example,
			// 16 full bytes plus 40 more gives max(32, 56) = 56.
			bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, length + count));
		}
	}

	public ByteArray append(byte b)
	{
		ensure(1);
		bytes[length++] = b;
		return this;
	}

	public ByteArray append(int value)
	{
		// Big-endian: 258 appends 00 00 01 02.
		return append(intToBytes(value));
	}

	public ByteArray append(byte[] src)
	{
		return append(src, 0, src.length);
	}

	public ByteArray append(byte[] src, int offset, int count)
	{
		ensure(count);
		System.arraycopy(src, offset, bytes, length, count);
		length += count;
		return this;
	}

	public ByteArray append(String str)
	{
		// Encoded with the platform default charset.
		return append(str.getBytes());
	}

	public ByteArray append(ByteArray ba)
	{
		return append(ba.bytes, 0, ba.length);
	}

	public int length()
	{
		return length;
	}

	public void clear()
	{
		// Keeps the array and its old bytes. Only length is reset.
		length = 0;
	}

	/**
	 * @return the backing array; only its first length() bytes are valid
	 */
	public byte[] getAllocBytes()
	{
		// The array is replaced when it grows, so a reference held across an append may be stale.
		return bytes;
	}

	/**
	 * @return a copy of the content
	 */
	public byte[] get()
	{
		return Arrays.copyOf(bytes, length);
	}

	public String toString()
	{
		return new String(bytes, 0, length);
	}

	public boolean equals(Object obj)
	{
		// Compares content only. Capacity and bytes past length are ignored.
		return obj instanceof ByteArray && Arrays.equals(get(), ((ByteArray) obj).get());
	}

	public int hashCode()
	{
		// The hash follows the content, so it changes after an append.
		return Arrays.hashCode(get());
	}

	public static byte[] intToBytes(int value)
	{
		return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16),
				(byte) (value >>> 8), (byte) value};
	}

	public static int bytesToInt(byte[] buf)
	{
		return bytesToInt(buf, 0);
	}

	public static int bytesToInt(byte[] buf, int offset)
	{
		// The 0xFF masks stop sign extension. This needs four bytes from offset and reverses
		// intToBytes.
		return ((buf[offset] & 0xFF) << 24) | ((buf[offset + 1] & 0xFF) << 16)
			| ((buf[offset + 2] & 0xFF) << 8) | (buf[offset + 3] & 0xFF);
	}

	/**
	 * check if buf[start..end) begins with the prefix
	 */
	public static boolean startsWith(byte[] buf, int start, int end, String prefix)
	{
		// Same default charset as append(String).
		byte[] by = prefix.getBytes();
		// end is exclusive and is clipped to buf.length. An empty prefix matches at any start from
		// 0 to that limit.
		if (start < 0 || start + by.length > Math.min(end, buf.length))
		{
			return false;
		}
		for (int i = 0; i < by.length; i++)
		{
			if (buf[start + i] != by[i])
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * parse hex digit pairs; white space and line breaks are ignored
	 * @param hex	the text
	 * @return		the bytes
	 * @throws ToolException	a character that is not a hex digit, or an odd digit count
	 */
	public static ByteArray parse(String hex) throws ToolException
	{
		// Half the text length is an upper bound, because white space only lowers the byte count.
		ByteArray ba = new ByteArray(hex.length() / 2);
		int high = -1;
		for (int i = 0; i < hex.length(); i++)
		{
			char ch = hex.charAt(i);
			if (Character.isWhitespace(ch))
			{
				continue;
			}
			int digit = Character.digit(ch, 16);
			if (digit < 0)
			{
				// i counts white space too, so it is the position in the original text.
				throw new ToolException("Invalid hex character '" + ch + "' at " + i);
			}
			if (high < 0)
			{
				high = digit;
			}
			else
			{
				// A pair may be split by white space: "4 1" gives 0x41.
				ba.append((byte) (high << 4 | digit));
				high = -1;
			}
		}
		if (high >= 0)
		{
			throw new ToolException("Odd number of hex digits");
		}
		return ba;
	}
}
