/*
 * Holds one MIME-style attachment as a map of header names to values plus a raw byte body. It
 * moves the attachment to and from the wire form: lines of "name:value" ending in CRLF, a blank
 * line, then the bytes. The typed setters go through addHeader, which also marks the header name
 * for verification; setContents marks the pseudo-field "Contents". The three verify methods
 * compare headers and contents, skipping no keys, keys not present, or keys not marked for
 * verification. encode and format rewrite Content-Length from the real content size, while decode
 * uses a received Content-Length to bound the body.
 */
package com.zentezo.msg.soap.element;

import com.zentezo.msg.MsgField;
import com.zentezo.msg.http.HttpConstants;
import com.zentezo.util.ByteArray;
import com.zentezo.util.GenApi;
import com.zentezo.util.ToolException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 代表SOAP消息中的一个Attachment对象。
 */
public class SoapAttachment extends MsgField {

	/**
	 * 存储附件头部信息的hash表
	 */
	protected HashMap<String, String> headers = new HashMap<String, String>();

	/**
	 *  存储附件内容信息的二进制数组。
	 */
	protected ByteArray contents = new ByteArray();

	/**
	 * 设置该附件对象的内容类型。
	 * @param contentType 要设置的附件数据内容类型。
	 */
	public void setContentType(String contentType) {
		addHeader(HttpConstants.HEADER_CONTENT_TYPE, contentType);
	}

	/**
	 * 获取该附件对象的内容类型。
	 */
	public String getContentType() {
		return getHeader(HttpConstants.HEADER_CONTENT_TYPE);
	}

	/**
	 * 设置该附件对象的内容长度。
	 * @param contentLength 要设置的附件数据内容长度。
	 */
	public void setContentLength(int contentLength) {
		// Only writes the header. getContentLength reports the actual content size instead, and
		// encode overwrites this header from the content.
		addHeader(HttpConstants.HEADER_CONTENT_LENGTH, Integer.toString(contentLength));
	}

	/**
	 * 获取该附件对象的内容长度。
	 * @return 该附件对象内容的字节数
	 */
	public int getContentLength() {
		return contents.length();
	}

	/**
	 * 设置该附件对象的内容标识号。
	 * @param contentID 要设置的附件数据内容标识号。
	 */
	public void setContentID(String contentID) {
		addHeader(HttpConstants.HEADER_CONTENT_ID, contentID);
	}

	/**
	 * 获取该附件对象的内容ID。
	 */
	public String getContentID() {
		return getHeader(HttpConstants.HEADER_CONTENT_ID);
	}

	/**
	 * 设置该附件对象的内容地址。
	 * @param contentLocation 要设置的附件数据内容地址
	 */
	public void setContentLocation(String contentLocation) {
		addHeader(HttpConstants.HEADER_CONTENT_LOCATION, contentLocation);
	}

	/**
	 * 获取该附件对象的内容地址。
	 */
	public String getContentLocation() {
		return getHeader(HttpConstants.HEADER_CONTENT_LOCATION);
	}

	/**
	 * 设置该附件对象的内容数据编码方式。
	 * @param transferEncoding 要设置的附件数据内容编码方式
	 */
	public void setContentEncoding(String transferEncoding) {
		addHeader(HttpConstants.HEADER_TRANS_ENCODING, transferEncoding);
	}

	/**
	 * 获取该附件对象的内容数据编码方式。
	 */
	public String getContentEncoding() {
		return getHeader(HttpConstants.HEADER_TRANS_ENCODING);
	}

	/**
	 * 添加附件头部信息。
	 */
	public void addHeader(String name, String value) {
		// A repeated name replaces the earlier value, since names are map keys and matched
		// case-sensitively.
		headers.put(name, value);

		// 设置该字段需要被编码
		setVerify(name, true);
	}

	/**
	 * 获取指定的附件头部信息。
	 */
	public String getHeader(String name) {
		String hdr = headers.get(name);
		// A missing header, or one stored with a null value, reads as an empty string, so the
		// result is never null.
		if (hdr == null) {
			return "";
		}
		return hdr;
	}

	/**
	 * 设置该该附件对象说包含的内容二进制数据。
	 */
	public void setContents(ByteArray contents) {
		// Stores the caller's buffer itself, not a copy, so later changes made through that
		// reference show up here.
		this.contents = contents;

		// 设置该字段需要被编码
		setVerify("Contents", true);
	}

	/**
	 * 获取该该附件对象说包含的内容二进制数据。
	 */
	public ByteArray getContents() {
		return contents;
	}

	/**
	 * 验证当前消息节点与其他等价消息节点中的数据是否相一致。
	 * @param field 要验证的目标消息字段对象。
	 * @return 如果当前消息节点等于其他等价消息节点数据，则返回true。
	 * @throws ToolException  如果数据不一致或验证过程中发生的异常。
	 */
	public boolean verifyField(MsgField field) throws ToolException {
		// An identical object passes at once; a null or foreign field throws instead of returning
		// false.
		if (this == field) {
			return true;
		}

		if (field == null) {
			throw new ToolException(
					"Message verify error: the SOAP attachment to be verified is null");
		}

		if (field instanceof SoapAttachment == false) {
			throw new ToolException("Message verify error: the object is not a '"
					+ SoapAttachment.class.getName() + "' object");
		}

		SoapAttachment aVerified = (SoapAttachment) field;
		// Checking size first means that once every key here is found in the other map, the two
		// key sets are equal.
		if (headers.size() != aVerified.headers.size()) {
			throw new ToolException(
					"Message verify error: the expected header number in SOAP attachment is '"
							+ headers.size()
							+ "', but the real header number is '"
							+ aVerified.headers.size() + "'");
		}

		String key, eValue, rValue;
		Set<String> keys = headers.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			key = iter.next();
			eValue = headers.get(key);

			if (aVerified.headers.containsKey(key) == false) {
				throw new ToolException(
						"Message verify error: not find '"
								+ key
								+ "' header in the SOAP attachment");
			}

			rValue = aVerified.headers.get(key);
			if (eValue.equals(rValue) == false) {
				throw new ToolException(
						"Message verify error: the expected '"
								+ key
								+ "' is '"
								+ eValue
								+ "' in the SOAP attachment, but the real '"
								+ key
								+ key
								+ "', is "
								+ rValue);
			}
		}

		// Contents are compared with ByteArray.equals; on a mismatch both bodies are rendered as
		// printable text in the error.
		if (contents.equals(aVerified.contents) == false) {
			throw new ToolException(
					"Message verify error: the expected content of the SOAP attachment is:\r\n"
							+ GenApi.bytesToPrintable(contents.getAllocBytes(),
									0, contents.length())
							+ "\r\nBut the real content is:\r\n"
							+ GenApi.bytesToPrintable(aVerified.contents
									.getAllocBytes(), 0,
									aVerified.contents.length()));
		}

		return true;
	}

	/**
	 * 验证当前消息节点与其他等价消息节点中的数据是否相一致。在验证的过程中，不需要比较当前消息节点数据
	 * 状态为false（即“不出现”）的字段和子字段。
	 * @param field 要验证的目标消息字段对象。
	 * @return 如果当前消息节点等于其他等价消息节点数据，则返回true。
	 * @throws ToolException  如果数据不一致或验证过程中发生的异常。
	 */
	public boolean verifyPresentField(MsgField field) throws ToolException {
		if (this == field) {
			return true;
		}

		if (field == null) {
			throw new ToolException(
					"Message verify error: the SOAP attachment to be verified is null");
		}

		if (field instanceof SoapAttachment == false) {
			throw new ToolException("Message verify error: the object is not a '"
					+ SoapAttachment.class.getName() + "' object");
		}

		SoapAttachment aVerified = (SoapAttachment) field;

		String key, eValue, rValue;
		Set<String> keys = headers.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			key = iter.next();

			// Keys not present here are skipped, and there is no size check, so extra headers in
			// the other attachment are ignored.
			if (this.isPresent(key) == false) {
				continue;
			}

			eValue = headers.get(key);

			if (aVerified.headers.containsKey(key) == false) {
				throw new ToolException(
						"Message verify error: not find '"
								+ key
								+ "' header in the SOAP attachment");
			}

			rValue = aVerified.headers.get(key);
			if (eValue.equals(rValue) == false) {
				throw new ToolException(
						"Message verify error: the expected '"
								+ key
								+ "' is '"
								+ eValue
								+ "' in the SOAP attachment, but the real '"
								+ key
								+ key
								+ "', is "
								+ rValue);
			}
		}

		// The body is compared only when "Contents" is present.
		if (this.isPresent("Contents")
				&& contents.equals(aVerified.contents) == false) {
			throw new ToolException(
					"Message verify error: the expected content of the SOAP attachment is:\r\n"
							+ GenApi.bytesToPrintable(contents.getAllocBytes(),
									0, contents.length())
							+ "\r\nBut the real content is:\r\n"
							+ GenApi.bytesToPrintable(aVerified.contents
									.getAllocBytes(), 0,
									aVerified.contents.length()));
		}

		return true;
	}

	/**
	 * 验证当前消息节点与其他等价消息节点中的指定待验证数据是否相一致。在验证的过程中，不需要比较
	 * 没有指定为待验证状态（即verify为false）的字段和子字段。
	 * @param field 要验证的目标消息字段对象。
	 * @return 如果当前消息节点等于其他等价消息节点数据，则返回true。
	 * @throws ToolException  如果数据不一致或验证过程中发生的异常。
	 */
	public boolean verifySpecifiedField(MsgField field) throws ToolException {
		if (this == field) {
			return true;
		}

		if (field == null) {
			throw new ToolException(
					"Message verify error: the SOAP attachment to be verified is null");
		}

		if (field instanceof SoapAttachment == false) {
			throw new ToolException("Message verify error: the object is not a '"
					+ SoapAttachment.class.getName() + "' object");
		}

		SoapAttachment aVerified = (SoapAttachment) field;

		String key, eValue, rValue;
		Set<String> keys = headers.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			key = iter.next();

			// addHeader marks every name it stores for verification, so headers added through the
			// setters are checked unless their flag was cleared elsewhere.
			if (this.isVerify(key) == false) {
				continue;
			}

			eValue = headers.get(key);

			if (aVerified.headers.containsKey(key) == false) {
				throw new ToolException(
						"Message verify error: not find '"
								+ key
								+ "' header in the SOAP attachment");
			}

			rValue = aVerified.headers.get(key);
			if (eValue.equals(rValue) == false) {
				throw new ToolException(
						"Message verify error: the expected '"
								+ key
								+ "' is '"
								+ eValue
								+ "' in the SOAP attachment, but the real '"
								+ key
								+ key
								+ "', is "
								+ rValue);
			}
		}

		if (this.isVerify("Contents")
				&& contents.equals(aVerified.contents) == false) {
			throw new ToolException(
					"Message verify error: the expected content of the SOAP attachment is:\r\n"
							+ GenApi.bytesToPrintable(contents.getAllocBytes(),
									0, contents.length())
							+ "\r\nBut the real content is:\r\n"
							+ GenApi.bytesToPrintable(aVerified.contents
									.getAllocBytes(), 0,
									aVerified.contents.length()));
		}

		return true;
	}

	/**
	 * 设置当前消息字段及其子字段对应的编解码可用数据的状态。
	 * @param bPresent 要设置的可用状态值。
	 */
	public void setAllPresent(boolean bPresent) {
		String key;
		Set<String> keys = headers.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			key = iter.next();
			// Only keys that exist now are updated; headers added later keep their own present
			// state.
			setPresent(key, bPresent);
		}

		setPresent("Contents", bPresent);
	}

	/**
	 * 本字段的编码方法实现。
	 * @param baMsg 存放编码消息的字节缓存区，编码后的数据附加在
	 *        baMsg的当前长度后。
	 * @return 编码消息的长度（字节数）。
	 * @throws ToolException  如果消息编码过程中发生的异常。
	 */
	public int encode(ByteArray baMsg) throws ToolException {
		// The start length makes the return value the number of bytes this call appended.
		int tlen = baMsg.length();
		// Content-Length is refreshed from the real data before writing, and before the header
		// iterator is taken; for 12 bytes the header line becomes "Content-Length:12". The HashMap
		// gives no fixed header order.
		addHeader(HttpConstants.HEADER_CONTENT_LENGTH, Integer.toString(contents.length()));

		String key;
		Set<String> keys = headers.keySet();
		Iterator<String> iter = keys.iterator();

		while (iter.hasNext()) {
			key = iter.next();
			// Lines are written with no space after the colon, in the HashMap's iteration order.
			baMsg.append(key);
			baMsg.append(":");
			baMsg.append(headers.get(key));
			baMsg.append("\r\n");
		}

		// The blank line ends the headers; the body bytes follow unchanged.
		baMsg.append("\r\n");
		baMsg.append(contents.getAllocBytes(), 0, contents.length());

		return baMsg.length() - tlen;
	}

	/**
	 * 本字段的转储格式化方法实现。
	 * @param buf 存放编码消息的字符串缓存区，编码后的数据附加在buf的当前长度后。
	 * @return 编码消息的长度（字节数）。
	 * @throws ToolException  如果消息编码过程中发生的异常。
	 */
	public int format(StringBuffer buf, String sPrefix) throws ToolException {
		int tlen = buf.length();
		// Like encode, this updates the stored Content-Length header and marks it for
		// verification, so formatting changes the object.
		addHeader(HttpConstants.HEADER_CONTENT_LENGTH, Integer.toString(contents.length()));

		String key;
		Set<String> keys = headers.keySet();
		Iterator<String> iter = keys.iterator();

		while (iter.hasNext()) {
			key = iter.next();
			buf.append(sPrefix);
			buf.append(key);
			buf.append(":");
			buf.append(headers.get(key));
			buf.append("\r\n");
		}

		buf.append("\r\n");
		buf.append(sPrefix);
		// A substring test, so a value such as "text/plain; charset" also qualifies. Other types
		// are dumped through bytesToPrintable.
		if (getHeader(HttpConstants.HEADER_CONTENT_TYPE).contains("text/plain")) {
			buf.append(contents.toString());
		} else {
			buf.append(GenApi.bytesToPrintable(contents.getAllocBytes(), 0,
					contents.length()));
		}

		return buf.length() - tlen;
	}

	/**
	 * 对象克隆操作，该方法由子类调用，用于克隆子类的补充扩展数据。
	 * @return 被克隆的对象实例
	 */
	public Object clone() throws CloneNotSupportedException {
		SoapAttachment obj = (SoapAttachment) super.clone();

		String key;
		// Header strings are immutable, so copying entries into a new map fully separates the
		// clone's headers.
		obj.headers = new HashMap<String, String>();
		Set<String> keys = headers.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			key = iter.next();
			obj.headers.put(key, headers.get(key));
		}

		obj.contents = new ByteArray();
		// The body bytes are copied into a new buffer, so the clone does not share contents with
		// this object.
		obj.contents.append(contents.getAllocBytes(), 0, contents.length());

		return obj;
	}

	/**
	 * 判断当前对象是否与目标对象相等（按照目标字段的定义，其实是判断包括子字段的内容）。
	 * @param obj 要比较的目标对象，目标对象只有与本对象类型一致才有判断的必要。
	 * @return 如果两个对象相等，则返回true，否则返回false。
	 */
	public boolean equals(Object obj) {
		if (obj == null || obj instanceof SoapAttachment == false) {
			return false;
		}

		if (this == obj) {
			return true;
		}

		// Only headers and contents take part; verify and present flags are not compared.
		if (((SoapAttachment) obj).headers.equals(headers)
				&& ((SoapAttachment) obj).contents.equals(contents)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 本字段的解码方法实现。
	 * @param byMsg 编码消息的字节缓存区。
	 * @param start 要解码消息在编码消息字节缓存区中的开始位置（或称偏移句柄值）。
	 * @param length 编码消息字节缓存区的可用数据结束位置。
	 * @return 已解码的消息长度（字节数）。
	 * @throws ToolException  如果消息解码过程中发生的异常。
	 */
	public int decode(byte[] byMsg, int start, int length) throws ToolException {
		headers.clear();

		char ch1, ch2;
		int cursor = start;
		int contentLength = 0;

		// 逐行解码头部，直到遇到空行
		while (cursor < length) {
			// Headers are read one line at a time until a line that is just CRLF.
			ch1 = (char) byMsg[cursor];
			// A last byte with no room for CRLF after it is a header cut off, as decodeHeader
			// reports it.
			if (cursor + 1 >= length) {
				throw new ToolException(
						"SOAP message Decode error: Invalid format header in attachment.");
			}

			ch2 = (char) byMsg[cursor + 1];
			// The blank line is consumed, and the body starts right after it.
			if (ch1 == '\r' && ch2 == '\n') {
				cursor += 2;
				break;
			}

			// decodeHeader returns the bytes it consumed, including the line's CRLF.
			cursor += decodeHeader(byMsg, cursor, length);
		}

		int iLimit;

		// With Content-Length the body is bounded: cursor 40, length 100 and Content-Length 30
		// take bytes 40 to 69, and the method returns 70 minus start.
		if (headers.containsKey(HttpConstants.HEADER_CONTENT_LENGTH)) {
			try {
				contentLength = Integer.parseInt(headers
						.get(HttpConstants.HEADER_CONTENT_LENGTH));
			} catch (NumberFormatException nfe) {
				throw new ToolException(
						"SOAP message Decode error: Invalid Content-Length header in attachment.");
			}
			// Negative sizes, or sizes reaching past the usable end or the array end, are rejected
			// before any byte is read.
			if (contentLength < 0 || contentLength > length - cursor
					|| cursor + contentLength > byMsg.length) {
				throw new ToolException(
						"SOAP message Decode error: Invalid Content-Length header in attachment.");
			}
			iLimit = cursor + contentLength;
		} else {
			// Without Content-Length, everything up to length is taken as the body.
			iLimit = length;
		}

		while (cursor < iLimit) {
			contents.append(byMsg[cursor++]);
		}

		// Bytes after a Content-Length body are not consumed; the returned count tells the caller
		// where they begin.
		return cursor - start;
	}

	/**
	 * 解码附件的一个头部行（“名称:值\r\n”）。
	 * @param byMsg 编码消息的字节缓存区。
	 * @param start 要解码的头部行在编码消息字节缓存区中的开始位置。
	 * @param length 编码消息字节缓存区的可用数据结束位置。
	 * @return 已解码的头部长度（字节数）。
	 * @throws ToolException  如果消息解码过程中发生的异常。
	 */
	protected int decodeHeader(byte[] byMsg, int start, int length)
			throws ToolException {
		char ch;
		// State 0 collects the name up to the first ':', state 1 the value up to CR, and state 2
		// requires LF. Further colons stay in the value. For "Content-ID: abc" followed by CRLF,
		// this gives name "Content-ID", value "abc" and a return of 17.
		byte state = 0;
		StringBuffer sbTmp = new StringBuffer();
		boolean seenEnd = false;
		String name = "";
		String value = "";

		int i;
		for (i = start; i < length && !seenEnd; i++) {
			ch = (char) byMsg[i];
			switch (state) {
			case 0:
				if (ch == ':') {
					state = 1;
					name = sbTmp.toString().trim();
					sbTmp.delete(0, sbTmp.length());
				} else {
					sbTmp.append(ch);
				}
				break;
			case 1:
				if (ch == '\r') {
					state = 2;
					value = sbTmp.toString().trim();
					sbTmp.delete(0, sbTmp.length());
				} else {
					sbTmp.append(ch);
				}
				break;
			case 2:
				if (ch != '\n') {
					throw new ToolException(
							"SOAP message Decode error: Invalid format header in attachment.");
				} else {
					seenEnd = true;
				}
				break;
			default:
				break;
			}
		}

		// Input that ends before the closing LF is rejected.
		if (seenEnd == false) {
			throw new ToolException(
					"SOAP message Decode error: Invalid format header in attachment.");
		}

		// A line with an empty name, such as ": x", is consumed but stored nowhere.
		if (name.length() > 0) {
			headers.put(name, value);
		}

		return i - start;
	}
}
