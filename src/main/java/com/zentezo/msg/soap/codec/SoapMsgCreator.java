/*
 * Extends MsgCreator for SOAP use. SoapMsgCodec casts its creator to this type to build its SAX
 * handler, and reads getSoapNamespace on each decode as that handler's default URI. getTypeDesc
 * looks up a type description by namespace-qualified element name and returns null when there is
 * none.
 */
package com.zentezo.msg.soap.codec;

import com.zentezo.msg.MsgCreator;
import com.zentezo.msg.XmlTypeDesc;

import javax.xml.namespace.QName;

/**
 * SOAP消息创建者接口扩展，其中定义的方法用于依据编解码的XML元数据的目录（namespace）、元素（Element）名称、
 * 及其相关属性信息来创建对应的<code>XmlTypeDesc</code>对象。如果没有找到对应的类型描述对象，用户需要创建
 * 该对象，并添加到SOAP消息定义文件中。
 */
public interface SoapMsgCreator extends MsgCreator {

    /**
     * 依据特定的XML元数据需求，查找或创建对应的一个<code>XmlTypeDesc</code>对象。
     * 如果没有找到对应的类型描述对象，用户需要创建该对象，
     * 并添加到SOAP消息定义文件中。
     * @param qName 查找的XML元数据的目录URI和元素（Element）名称属性信息。
     * @return 创建（或查找到）的<code>XmlTypeDesc</code>
     * 对象实例，如果找不到该元数据的描述，则返回null。
     */
	public XmlTypeDesc getTypeDesc(QName qName);
	/**
	 * Read by SoapMsgCodec.decode whenever the creator is non-null, as the default namespace URI
	 * given to the SOAP handler.
	 */
	public String getSoapNamespace();
}
