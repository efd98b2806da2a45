/*
 * Represents the SOAP Header element as a SoapElement whose children are the individual header
 * entries. addElement and getElementValue build and match children by a QName made from a default
 * namespace URI and prefix. Each is read from a system property and falls back to the SOAP
 * envelope constants when the property is unset. toXml and format write only the children, never a
 * Header tag of their own; SoapMsgCodec writes the Header tags around that output.
 */
package com.zentezo.msg.soap.element;

import com.zentezo.msg.soap.SoapConstants;
import com.zentezo.msg.soap.SoapElement;
import com.zentezo.util.ByteArray;

import java.util.HashMap;

import javax.xml.namespace.QName;

/**
 * SoapHeader类为SOAP消息部分使用的MsgField类的子类。
 * <br>
 * 在SOAP消息中，可以定义多个不同类型和目录（namespace）的、自定义的SOAP头域。这些头域需要以
 * SoapElement的子类的实例对象来表示。该类可以用来表示这些SOAP头域中的数据元素（由名称找值）。
 * 其中用到的目录前缀定义如下：
 *   xmlns:SOAP-ENV="http://schemas.xmlsoap.org/soap/envelope/"
 */
public class SoapHeader extends SoapElement {

	/***
	 * 添加或查找子数据元素时使用的缺省目录URI。初始值取自系统属性DefSoapURI，
	 * 未设置该属性时使用SOAP envelope目录URI。
	 */
	protected String defURI = System.getProperty(PROP_DEF_SOAP_URI);

	/***
	 * 添加或查找子数据元素时使用的XML名称域的缺省前缀。初始值取自系统属性DefSoapPrefix，
	 * 未设置该属性时使用“SOAP-ENV”。
	 */
	protected String defPrefix = System.getProperty(PROP_DEF_SOAP_PREFIX);

	/**
	 * 用于设置SOAP头域中缺省使用的XML命名空间的URI的系统属性名称。
	 */
	public static final String PROP_DEF_SOAP_URI = "DefSoapURI";

	/**
	 * 用于设置SOAP头域中缺省使用的XML命名空间的前缀的系统属性名称。
	 */
	public static final String PROP_DEF_SOAP_PREFIX = "DefSoapPrefix";

	/**
	 * 构造一个标签名称为SOAP-ENV:Header、无附加属性的SoapHeader对象实例。
	 */
	public SoapHeader() {
		this(new QName(SoapConstants.SOAP_NAME_SPACE_URI,
				SoapConstants.SOAP_HEADER, SoapConstants.SOAP_PREFIX), null);
	}

	/**
	 * 构造一个SoapHeader对象实例。在构造方法中，会做如下操作：
	 * <li> 设置数据元素的标签名称为xmlName；
	 * <li> 添加指定的目录定义属性到该元素，如无指定可以使用null或空sets。
	 * @param xmlName XML闭合标签的名称QName对象。
	 * @param attrs 关联的XML属性名称和值的映射表。
	 */
	public SoapHeader(final QName xmlName, HashMap<QName,String> attrs) {
		super(xmlName, attrs);

		// Field initializers have already read the system properties by the time super returns;
		// only an unset property falls back here.
		if (this.defURI == null) {
			this.defURI = SoapConstants.SOAP_NAME_SPACE_URI;
		}

		if (this.defPrefix == null) {
			this.defPrefix = SoapConstants.SOAP_PREFIX;
		}
	}

	/**
	 * 在SOAP头域中添加一个<code>SoapElement</code>数据元素。
	 * @param name 数据元素的XML标签名称。
	 * @param value 标签内的文本值。
	 */
	public void addElement(String name, String value) {
		// Each call appends a new child, so a repeated name gives duplicate entries, and
		// getElementValue returns only the first.
		SoapElement se = new SoapElement(new QName(
				defURI, name, defPrefix), null);
		se.setTextNode(value);
		addChildElement(se);
	}


	/**
	 * 获取SOAP头域中<code>SoapElement</code>数据元素的文本值。
	 * @param name 要获取的数据元素的XML标签名称。
	 * @return 数据元素的文本值，如果找不到该元素则返回null。
	 */
	public String getElementValue(String name) {
		SoapElement se;
		// QName equality compares the namespace URI and local part but not the prefix. A changed
		// default prefix still finds children, but a changed URI does not.
		QName qName = new QName(defURI, name, defPrefix);
		for (int i = 0; i < childElement.size(); i++) {
			se = childElement.get(i);
			if (se.getXmlName().equals(qName) == false) {
				continue;
			}

			return se.getTextNode();
		}

		return null;
	}

	/**
	 * 设置添加或查找子数据元素时使用的默认目录URI。
	 * @param defURI 要设置的默认目录URI。
	 */
	public void setDefaultURI(String defURI) {
		// Only later add and lookup calls are affected; existing children keep the QNames they
		// were built with.
		this.defURI = defURI;
	}

	/**
	 * 设置添加或查找子数据元素时使用的默认目录URI的缺省前缀。
	 * @param defPrefix 要设置的默认目录URI的缺省前缀。
	 */
	public void setDefaultPrefix(String defPrefix) {
		this.defPrefix = defPrefix;
	}

	/**
	 * 本类的XML节点编码实现方法。
	 * @param baXml 存放编码的XML文档的字节缓存区。
	 */
	public void toXml(ByteArray baXml) {
		// Children are written in insertion order with no wrapper tag.
		int size = childElement.size();
		for (int i = 0; i < size; i++) {
			childElement.get(i).toXml(baXml);
		}
	}

	/**
	 * 本类的XML节点格式化实现方法。
	 * @param sbXml 存放格式化的XML文档的字符串缓存区。
	 * @param sPrefix 要打印的数据之前需要附加的修饰字符串。
	 */
	public void format(StringBuffer sbXml, String sPrefix) {
		int size = childElement.size();
		for (int i = 0; i < size; i++) {
			childElement.get(i).format(sbXml, sPrefix);
		}
	}
}
