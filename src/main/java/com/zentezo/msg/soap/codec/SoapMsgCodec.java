/*
 * Converts SOAP messages between bytes and MsgBase objects. decode turns a byte range into a
 * string in the entity's encoding and prepends an XML declaration if none is there. It then runs a
 * SAX parse whose content handler, a SoapHandler kept in a field, builds the message object.
 * encode and format share one shape: a SoapMessage gets Envelope, Header and Body tags written
 * around its parts, while any other SoapMsgBase is written as a bare body. The header goes through
 * the element's own toXml or format, and the body through the XmlTypeDesc found for its class.
 */
package com.zentezo.msg.soap.codec;

import com.zentezo.entity.XmlEntityInfo;
import com.zentezo.msg.MsgBase;
import com.zentezo.msg.MsgCodec;
import com.zentezo.msg.MsgCreator;
import com.zentezo.msg.XmlTypeDesc;
import com.zentezo.msg.soap.SoapConstants;
import com.zentezo.msg.soap.SoapElement;
import com.zentezo.msg.soap.SoapMsgBase;
import com.zentezo.msg.soap.msg.SoapMessage;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * 实现SOAP消息的编码和解码的<code>MsgCodec</code>类。本类适用于使用<code>XmlTypeDesc</code>类、
 * <code>XmlEntityInfo</code>接口和<code>XmlField</code>类等工具完成XML消息对象的元信息定义的场合。
 * 若用户需要结合使用<code>XStream</code>之类的其他XML解析工具来实现XML消息对象的编解码，需要提供
 * 一个<code>PayloadCodec</code>接口子类来完成XML正文部分（即XML元素的CDATA域）内的非XML数据类型的
 * 消息对象的编解码。<br>
 * 编解码XML文档时本类的处理过程如下：<br>
 * <li>解码：
 * <ol>
 * <li>生成一个SAX解析器对XML文档进行解析，其中的SAX Handler使用<code>XmlTypeDesc</code>对象来
 *   完成XML消息元素到Java对象元素的映射；
 * <li>返回SAX Handler解析生成的消息对象；</li>
 * </ol></li>
 * <li>编码：
 * <ol>
 * <li>如果没有获取到MsgBase对象对应的<code>XmlTypeDesc</code>对象，则抛出异常；</li>
 * <li>如果正常获取到MsgBase对象对应的<code>XmlTypeDesc</code>对象，则调用对象的
 *   <code>toXml</code>方法，对MsgBase对象按照<code>XmlTypeDesc</code>的
 *   定义完成XML编码；</li>
 * <li>输出XML编码结果到<code>ByteArray</code>对象中；</li>
 * </ol> </li>
 */
public class SoapMsgCodec extends MsgCodec {

	/**
	 * 用于存储协议消息元数据的SAX解析器处理接口。
	 */
	private SoapHandler soapHandler = null;

	/**
	 * 使用缺省消息创建者对象创建一个<code>SoapMsgCodec</code>消息编解码对象。
	 */
	public SoapMsgCodec() {
		this((MsgCreator) null);
	}

	/**
	 * 构造一个使用指定的消息创建对象的<code>SoapMsgCodec</code>消息编解码对象。
	 * @param msgCreator 要设置的消息创建对象。
	 */
	public SoapMsgCodec(MsgCreator msgCreator) {
		super(msgCreator);
	}

	/**
	 * 设置实现消息XML数据元素解析的SAX解析处理器接口。
	 * @param soapHandler 要设置的消息SAX处理接口。
	 */
	public void setSoapHandler(SoapHandler soapHandler) {
		// A handler set here replaces the one decode would otherwise create. decode still resets
		// its default-URI flag and entity info on every call, and its default URI and payload
		// codec when those are non-null.
		this.soapHandler = soapHandler;
	}

	/**
	 * 实现本类的消息解码方法，该方法按照消息类型定义文件中定义的消息规则把消息编码数据流转换为
	 * <code>MsgBase</code>消息对象。
	 * @param byMsg 编码消息的字节缓存区。
	 * @param start 要解码消息在编码消息字节缓存区中的开始位置（或称偏移句柄值）。
	 * @param length 编码消息字节缓存区的可用数据结束位置。
	 * @return 解码生成的﹤MsgBase﹥的子类对象，如果是未定义消息则返回null。
	 * @throws ToolException 如果消息解码过程中发生的异常。
	 */
	public MsgBase decode(byte[] byMsg, int start, int length)
			throws ToolException {
		// length is an end position, not a count: start 10 and length 50 give 40 bytes. An empty
		// or inverted range returns null without parsing.
		int msgLen = length - start;
		if (msgLen <= 0) {
			return null;
		}

		String sBuf;
		String sMsg;

		// 按消息的字符集转换编码数据为Unicode字符集的Java字符串
		String sEncName = XmlEntityInfo.getEncodingName(entityInfo);
		// An empty encoding name from the entity info means the platform default charset is used
		// for the conversion.
		if (sEncName.length() > 0) {
			try {
				// trim drops leading and trailing whitespace, so a message starting with blank
				// lines still passes the declaration test below.
				sBuf = new String(byMsg, start, msgLen, sEncName).trim();
			} catch (UnsupportedEncodingException uee) {
				throw new ToolException(
						"Error to decode message, encoding converting error:"
								+ uee.getMessage());
			}
		} else {
			sBuf = new String(byMsg, start, msgLen).trim();
		}

		// 如果消息头不是“<?xml”开头的，则把一些必要信息加到xml消息头中
		if (sBuf.startsWith("<?xml") == false) {
			// Without a declaration, the prefix XmlTypeDesc builds from the same encoding name is
			// prepended, so the parser sees metadata matching how the bytes were converted.
			sMsg = XmlTypeDesc.getXmlEncodingPrefix(sEncName) + sBuf;
		} else {
			sMsg = sBuf;
		}

		// 构造XML消息的字符串数据输入源
		StringReader strReader = new StringReader(sMsg);
		// The handler is created lazily and then reused; it clears its per-parse state at the
		// start of each document, but one instance should not decode concurrently from several
		// threads.
		if (soapHandler == null) {
			// The cast requires a non-null creator to implement SoapMsgCreator, or a
			// ClassCastException is thrown here.
			soapHandler = new SoapHandler((SoapMsgCreator) msgCreator);
		}

		// Only a non-null payload codec is passed on; with none set, the handler keeps whatever
		// codec it already had.
		if (payloadCodec != null) {
			soapHandler.setCDataCodec(payloadCodec);
		}
		if (msgCreator != null) {
			soapHandler.setDefaultURI(((SoapMsgCreator) msgCreator)
					.getSoapNamespace());
		}
		// The flag is set on every decode, even when no creator supplied a namespace above.
		soapHandler.setUseDefaultURI(true);
		soapHandler.setEntityInfo(entityInfo);
		try {
			// 构造SAX解析器，并设置该SAX解析的解析处理器为soapHandler对象
			XMLReader xmlReader = XMLReaderFactory.createXMLReader();

			// 禁止解析外部实体
			xmlReader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			xmlReader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			// A SOAP message carries no document type declaration, so any DOCTYPE is refused:
			// no external DTD is fetched and no entity is expanded.
			xmlReader.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl",
					true);

			// The handler must be attached before parse. parse drives all of its callbacks before
			// returning, so the message is complete afterwards.
			xmlReader.setContentHandler(soapHandler);
			xmlReader.parse(new InputSource(strReader));
		} catch (Exception ex) {
			// Any parser or handler failure, including a refused DOCTYPE, is rewrapped with its
			// message and cause kept.
			throw new ToolException(ex.getMessage(), ex);
		} finally {
			strReader.close();
		}

		// The result is read from the shared handler, so a later decode on the same codec replaces
		// it.
		return soapHandler.getMessage();
	}

	/**
	 * 本类的消息编码方法实现。在该方法中，消息的编码操作由消息类型关联的XML定义对象来完成。
	 * 如果找到对应XML定义，则由XML定义对象来完成具体编码操作，否则抛出异常信息。
	 * @param msgBase 要编码的﹤MsgBase﹥的子类对象。 baMsg 存放编码消息的字节缓存区。
	 * @return 编码消息的长度（字节数）。
	 * @throws ToolException 如果消息编码过程中发生的异常。
	 */
	public int encode(MsgBase msgBase, ByteArray baMsg) throws ToolException {
		// The starting length lets the return value count only what this call appends: 120 bytes
		// before and 480 after return 360.
		int len = baMsg.length();
		// The type check comes before any append, so a wrong object leaves baMsg untouched.
		if (msgBase instanceof SoapMsgBase == false) {
			throw new ToolException(
					"Soap message encode error, the given message object is not a soap message object");
		}

		SoapMsgBase soapMsgObj = (SoapMsgBase) msgBase;
		if (soapMsgObj instanceof SoapMessage) {
			SoapMessage soapMsg = (SoapMessage) soapMsgObj;

			baMsg.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"");
			baMsg.append(SoapConstants.SOAP_NAME_SPACE_URI);
			baMsg.append("\">\n");
			baMsg.append("<SOAP-ENV:Header>\n");
			// A null header writes nothing here, but the empty Header tags around it are still
			// emitted.
			encodeSoapHeader(soapMsg.getHeader(), baMsg);
			baMsg.append("</SOAP-ENV:Header>\n");
			baMsg.append("<SOAP-ENV:Body>\n");
			encodeSoapBody(soapMsg.getBody(), baMsg);
			baMsg.append("</SOAP-ENV:Body>\n");
			baMsg.append("</SOAP-ENV:Envelope>");
		} else {
			// A SoapMsgBase that is not a full SoapMessage is encoded as body content alone, with
			// no envelope.
			encodeSoapBody(soapMsgObj, baMsg);
		}

		return baMsg.length() - len;
	}

	/**
	 * 本类的消息格式化转储函数实现。在该方法中，消息的格式化操作由消息类型关联的XML定义对象来完成。
	 * 如果找到对应XML定义，则由XML定义对象来完成具体格式化操作，否则抛出异常信息。
	 * @param msgBase 要编码的﹤MsgBase﹥的子类对象。 buf 用于存放消息转储信息的字符串缓存区。
	 * @return 转储消息的长度。
	 * @throws ToolException 如果消息转储格式化过程中发生的异常。
	 */
	public int format(MsgBase msgBase, StringBuffer buf) throws ToolException {
		// As in encode, the return value is the number of characters this call appended to buf.
		int len = buf.length();
		if (msgBase instanceof SoapMsgBase == false) {
			throw new ToolException(
					"Soap message format error, the given message object is not a soap message object");
		}

		SoapMsgBase soapMsgObj = (SoapMsgBase) msgBase;
		if (soapMsgObj instanceof SoapMessage) {
			SoapMessage soapMsg = (SoapMessage) soapMsgObj;

			// The text dump mirrors the XML structure with braces, using four spaces per nesting
			// level.
			buf.append("SOAP-ENV:Envelope\n{\n");
			buf.append("    xmlns:SOAP-ENV = ");
			buf.append(SoapConstants.SOAP_NAME_SPACE_URI);
			buf.append("\n\n");
			buf.append("    SOAP-ENV:Header\n    {\n");
			formatSoapHeader(soapMsg.getHeader(), buf, "        ");
			buf.append("    }\n\n");
			buf.append("    SOAP-ENV:Body\n    {\n");
			formatSoapBody(soapMsg.getBody(), buf, "        ");
			buf.append("    }\n}");

		} else {
			// A bare body is dumped with no indent prefix.
			formatSoapBody(soapMsgObj, buf, "");
		}

		return buf.length() - len;
	}

	/**
	 * 编码SOAP消息的SOAP头域部分。
	 * @param baBuf 用于存放编码结果的字节数组缓存。
	 */
	protected void encodeSoapHeader(SoapElement soapHeader, ByteArray baBuf)
			throws ToolException {
		// A missing header is skipped silently; the caller decides whether enclosing tags are
		// written.
		if (soapHeader == null) {
			return;
		}

		soapHeader.toXml(baBuf);
	}

	/**
	 * 编码SOAP消息的SOAP体域部分。
	 * @param baBuf 用于存放编码结果的字节数组缓存。
	 */
	protected void encodeSoapBody(SoapMsgBase soapBody, ByteArray baBuf)
			throws ToolException {
		if (soapBody == null) {
			return;
		}

		// The description is looked up by the body's runtime class.
		XmlTypeDesc xmlTypeDesc = XmlTypeDesc.getTypeDescForClass(soapBody
				.getClass());
		// If this throws inside encode, the Envelope, Header and opening Body tags already
		// appended remain in baMsg.
		if (xmlTypeDesc == null) {
			throw new ToolException("Can't find Type description for class :"
					+ soapBody.getClass().getName());
		}

		// 编码SOAP消息体，其中XML目录采用SOAP定义的目录"http://schemas.xmlsoap.org/soap/envelope/"
		xmlTypeDesc.toXml(soapBody, baBuf,
				SoapConstants.SOAP_NAME_SPACE_URI, SoapConstants.SOAP_PREFIX,
				entityInfo, soapBody);
	}

	/**
	 * 格式化SOAP消息的SOAP头域部分。
	 * @param buf 用于存放格式化结果的字符串缓存。
	 */
	protected void formatSoapHeader(SoapElement soapHeader, StringBuffer buf,
			String sPrefix) throws ToolException {
		if (soapHeader == null) {
			return;
		}
		soapHeader.format(buf, sPrefix);
	}

	/**
	 * 格式化SOAP消息的SOAP体域部分。
	 * @param buf 用于存放格式化结果的字符串缓存。
	 */
	protected void formatSoapBody(SoapMsgBase soapBody, StringBuffer buf,
			String sPrefix) throws ToolException {
		if (soapBody == null) {
			return;
		}

		// Same lookup as encodeSoapBody, so a class that encodes can also be formatted.
		XmlTypeDesc xmlTypeDesc = XmlTypeDesc.getTypeDescForClass(soapBody
				.getClass());
		if (xmlTypeDesc == null) {
			throw new ToolException("Can't find Type description for class :"
					+ soapBody.getClass().getName());
		}

		// 格式化SOAP消息体，其中XML目录采用SOAP定义的目录"http://schemas.xmlsoap.org/soap/envelope/"
		xmlTypeDesc
				.format(soapBody, buf, SoapConstants.SOAP_NAME_SPACE_URI,
						SoapConstants.SOAP_PREFIX, sPrefix, entityInfo, soapBody);
	}

}
