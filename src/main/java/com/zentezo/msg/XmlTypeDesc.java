/*
 * Describes a Java class as an ordered list of field descriptors and turns instances into XML
 * bytes (toXml) or an indented text dump (format) by calling each field's public getter through
 * reflection. Descriptors are cached per class in one shared static table, and a missing entry is
 * filled by calling a static getTypeDesc method on the class. Both writers walk the fields in
 * insertion order and skip fields that a MsgField reports as absent. Each field is either written
 * as a leaf value or handed to the descriptor of its class or list element class, so nested types
 * recurse. Building a descriptor resolves its superclass's descriptor at once, so that descriptor
 * must already be obtainable.
 */
package com.zentezo.msg;

import com.zentezo.Constants;
import com.zentezo.entity.EntityInfo;
import com.zentezo.entity.XmlEntityInfo;
import com.zentezo.msg.soap.CDataField;
import com.zentezo.msg.soap.SoapConstants;
import com.zentezo.util.Base64;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.namespace.QName;

/**
 * 字段描述类，执行真正的编码操作。
 * <P>
 * @see MsgBase
 */
public final class XmlTypeDesc
{
	/**
	 * Name of the static String field that an array element class must declare itself (read with
	 * getDeclaredField and get(null)); its value becomes the element name and schema type in
	 * SOAP-encoded arrays.
	 */
	public static final String VARNAME_SCHEMA_NAME = "LOCAL_NAME";

	/**
	 * 用于存放XML字段描述类
	 */
	protected ArrayList<XmlFieldDesc> xmlFieldDescs;

	/**
	 * Keyed by exact class, with no lookup through superclasses; entries are only ever added or
	 * replaced, never removed.
	 */
	private static Hashtable<Class<?>, XmlTypeDesc> classMap = new Hashtable<Class<?>, XmlTypeDesc>();
	/**
	 * Set only for superclasses outside java.* packages; only getFieldByName uses it, so toXml and
	 * format write just this descriptor's own fields.
	 */
	private XmlTypeDesc parentDesc = null;
	private Class<?> javaClass = null;

	/**
	 * 是否允许查找父类
	 */
	private boolean canSearchParents = true;
	/**
	 * When non-null, toXml and format wrap the fields in an element of this name, and its
	 * namespace becomes the one that child fields are compared against; when null, fields go
	 * straight under the caller's element with the caller's namespace and prefix.
	 */
	private QName xmlName = null;

	/**
	 * 构造XML字段描述类
	 * @param javaClass xml字段所在java class
	 */
	public XmlTypeDesc(Class<?> javaClass)
	{
		this(javaClass, true);
	}

	/**
	 * 返回XML字段的xmlns qname
	 * @return QName
	 */
	public QName getXmlName()
	{
		return xmlName;
	}

	/**
	 * 用于设置XML字段的xmlns qname
	 * @param xmlName QName
	 */
	public void setXmlName(QName xmlName)
	{
		this.xmlName = xmlName;
	}

	/**
	 * 构造XML字段描述类
	 * @param javaClass xml字段所在java class
	 * @param canSearchParents boolean 是否允许查找父类
	 */
	public XmlTypeDesc(Class<?> javaClass, boolean canSearchParents)
	{
		// The list must exist before the superclass lookup below, which can run other classes'
		// getTypeDesc methods.
		xmlFieldDescs = new ArrayList<XmlFieldDesc>();

		this.javaClass = javaClass;
		this.canSearchParents = canSearchParents;
		Class<?> cls = javaClass.getSuperclass();
		// A superclass named java.* (for example Object) gets no parent; if the lookup finds no
		// descriptor, parentDesc stays null.
		if (cls != null && cls.getName().startsWith("java.") == false)
		{
			parentDesc = getTypeDescForClass(cls);
		}
	}

	/**
	 * 根据指定位置返回XML字段描述类
	 * @param index 索引位置
	 * @return XmlFieldDesc
	 */
	public XmlFieldDesc getField(int index)
	{
		// An out-of-range index returns null instead of throwing; with 3 fields, index 3 or -1
		// gives null.
		if (index < 0 || index >= xmlFieldDescs.size())
		{
			return null;
		} else
		{
			return xmlFieldDescs.get(index);
		}
	}

	/**
	 * 根据指定字段名称返回XML字段描述类
	 * @param name 字段名称
	 * @return XmlFieldDesc
	 */
	public XmlFieldDesc getFieldByName(QName name)
	{
		XmlFieldDesc retDesc = null;
		for (int i = 0; i < xmlFieldDescs.size(); i++)
		{
			retDesc = xmlFieldDescs.get(i);
			// Own fields are searched first, in insertion order. The parent is consulted only when
			// canSearchParents is true. Every stored field must have a non-null XML name. An
			// unqualified field, with no namespace URI, matches its local name in any namespace.
			if (retDesc.getXmlName().equals(name) || (name != null
					&& retDesc.getXmlName().getNamespaceURI().length() == 0
					&& retDesc.getXmlName().getLocalPart().equals(name.getLocalPart())))
			{
				return retDesc;
			}
		}
		// After the loop retDesc still holds the last own field examined; without this reset a
		// failed search would return that unrelated field.
		retDesc = null;
		// With canSearchParents false the result is null even if an ancestor has the name; the
		// search further up follows each parent's own flag.
		if (canSearchParents && parentDesc != null)
		{
			retDesc = parentDesc.getFieldByName(name);
		}
		return retDesc;
	}

	/**
	 * 添加XML字段描述
	 * @param field xml字段描述
	 */
	public void addFieldDesc(XmlFieldDesc field)
	{
		// Null is ignored; duplicates are not checked, so a field added twice is written twice and
		// getFieldByName returns the first copy.
		if (field == null)
		{
			return;
		}
		xmlFieldDescs.add(field);
	}

	/**
	 * 获取XML字段描述的类型java class
	 * @return Class
	 */
	public Class<?> getTypeClass()
	{
		return javaClass;
	}

	/**
	 * 将java对象转化成xml
	 * @param obj java对象
	 * @param baXml ByteArray
	 * @param parentURI String
	 * @param parentPrefix String
	 * @param entityInfo EntityInfo
	 * @param msgObj MsgBase
	 * @throws ToolException
	 */
	public void toXml(Object obj, ByteArray baXml, String parentURI,
			String parentPrefix, EntityInfo entityInfo, MsgBase msgObj)
			throws ToolException
	{

		// Example: prefix "ns", URI "urn:a", local part "Order" opens <ns:Order xmlns:ns="urn:a">,
		// and children in "urn:a" then reuse "ns:". An empty prefix declares a default namespace,
		// and a blank URI writes no declaration.
		if (xmlName != null)
		{
			String nameSpace = " xmlns";
			parentPrefix = xmlName.getPrefix();
			parentURI = xmlName.getNamespaceURI();
			if (parentPrefix.length() != 0)
			{
				nameSpace = nameSpace + ":" + parentPrefix;
				parentPrefix = parentPrefix + ":";
			}
			nameSpace = nameSpace + "=\"" + parentURI + "\"";
			baXml.append("<");
			baXml.append(parentPrefix);
			baXml.append(xmlName.getLocalPart());
			if (parentURI.trim().length() > 0)
				baXml.append(nameSpace);
			baXml.append(">");
			baXml.append(Constants.LINE_SEPARATOR);
		}
		// For a MsgField only fields it reports as present are written; any other object has every
		// field written.
		MsgField soapField = null;
		if (obj instanceof MsgField)
		{
			soapField = (MsgField) obj;
		}

		// An empty name appends text as a String; a non-empty name converts each escaped text
		// value to bytes in that charset, and an unknown charset ends in a ToolException.
		String sEncName = XmlEntityInfo.getEncodingName(entityInfo);
		String fieldName = "";
		String methodName = "";
		// fieldName and methodName live outside the loop so the catch blocks can name the field
		// and getter that failed.
		for (int i = 0; i < xmlFieldDescs.size(); i++)
		{
			XmlFieldDesc xmlFieldDesc = xmlFieldDescs.get(i);
			fieldName = xmlFieldDesc.getFieldName();
			if (soapField == null || soapField.isPresent(fieldName) == true)
			{
				Class<?> fieldClass = xmlFieldDesc.getTypeClass();
				methodName = "";
				try
				{
					Object curValue = null;
					// The getter name depends on the field type: Base64 uses getEncode<Name>(),
					// RelationType uses getRelation<Name>(EntityInfo, MsgBase), and all others use
					// get<Name>(). A field "Amount" of type int calls getAmount(); getMethod finds
					// public methods only, inherited ones included.
					if (fieldClass == Base64.class)
					{
						methodName = "getEncode" + fieldName;
						Method method = javaClass.getMethod(methodName);
						curValue = method.invoke(obj);
					} else if (fieldClass == RelationType.class)
					{
						methodName = "getRelation" + fieldName;
						Method method = javaClass.getMethod(methodName,
								EntityInfo.class, MsgBase.class);
						curValue = method.invoke(obj, entityInfo, msgObj);
					} else
					{
						methodName = "get" + fieldName;
						Method method = javaClass.getMethod(methodName);
						curValue = method.invoke(obj);
					}
					QName fieldXmlName = xmlFieldDesc.getXmlName();
					String fieldPrefix;
					String fieldNameSpace;
					// When the URI matches, the parent's prefix (already ending in ':') is reused
					// with no declaration. Otherwise, with parent "urn:a" and a field in "urn:b"
					// with prefix "b", the output is <b:Qty xmlns:b="urn:b">, repeated on every
					// such element.
					if (parentURI.equals(fieldXmlName.getNamespaceURI()))
					{
						fieldPrefix = parentPrefix;
						fieldNameSpace = "";
					} else
					{
						fieldPrefix = fieldXmlName.getPrefix();
						fieldNameSpace = " xmlns";
						if (fieldPrefix.length() != 0)
						{
							fieldNameSpace = fieldNameSpace + ":" + fieldPrefix;
							fieldPrefix = fieldPrefix + ":";
						}
						fieldNameSpace = fieldNameSpace + "=\"" + fieldXmlName.getNamespaceURI() + "\"";
					}
					// Text values pass through escapeXml; a null value gives an empty element such
					// as <Name></Name>.
					if (fieldClass == String.class
							|| fieldClass == StringBuffer.class)
					{
						baXml.append("<");
						baXml.append(fieldPrefix);
						baXml.append(fieldXmlName.getLocalPart());
						baXml.append(fieldNameSpace);
						baXml.append(">");
						if (curValue != null)
						{
							if (sEncName.length() > 0)
							{
								baXml.append(escapeXml(curValue.toString())
										.getBytes(sEncName));
							} else
							{
								baXml.append(escapeXml(curValue.toString()));
							}
						}

						baXml.append("</");
						baXml.append(fieldPrefix);
						baXml.append(fieldXmlName.getLocalPart());
						baXml.append(">");
						baXml.append(Constants.LINE_SEPARATOR);
					} else if (fieldClass == int.class
							|| fieldClass == long.class
							|| fieldClass == short.class
							|| fieldClass == float.class
							|| fieldClass == double.class
							|| fieldClass == Base64.class
							|| fieldClass == RelationType.class)
					{
						// Numbers, Base64 and RelationType values are written with toString and
						// not escaped; null gives an empty element.
						baXml.append("<");
						baXml.append(fieldPrefix);
						baXml.append(fieldXmlName.getLocalPart());
						baXml.append(fieldNameSpace);

						baXml.append(">");
						if (curValue != null)
						{
							baXml.append(curValue.toString());
						}

						baXml.append("</");
						baXml.append(fieldPrefix);
						baXml.append(fieldXmlName.getLocalPart());
						baXml.append(">");
						baXml.append(Constants.LINE_SEPARATOR);
					} else if (fieldClass == ArrayList.class)
					{
						// Each list item becomes its own element named after the field, so an
						// empty list writes nothing at all for this field.
						ArrayList<?> arr = (ArrayList<?>) curValue;
						XmlTypeDesc xmlTypeDesc = null;
						Class<?> subTypeClass = xmlFieldDesc.getSubTypeClass();
						if (subTypeClass == String.class
								|| subTypeClass == StringBuffer.class)
						{
							// String items are escaped and charset-converted just like single
							// String fields; null items give empty elements.
							for (int j = 0; j < arr.size(); j++)
							{
								baXml.append("<");
								baXml.append(fieldPrefix);
								baXml.append(fieldXmlName.getLocalPart());
								baXml.append(fieldNameSpace);

								baXml.append(">");
								if (arr.get(j) != null)
								{
									if (sEncName.length() > 0)
									{
										baXml.append(escapeXml(arr.get(j)
												.toString()).getBytes(sEncName));
									} else
									{
										baXml.append(escapeXml(arr.get(j)
												.toString()));
									}
								}

								baXml.append("</");
								baXml.append(fieldPrefix);
								baXml.append(fieldXmlName.getLocalPart());
								baXml.append(">");
								baXml.append(Constants.LINE_SEPARATOR);
							}
						} else if (subTypeClass == Integer.class
								|| subTypeClass == Long.class
								|| subTypeClass == Character.class
								|| subTypeClass == Short.class
								|| subTypeClass == Byte.class)
						{
							// Boxed integer-like and Character items are written with toString,
							// without escaping.
							for (int j = 0; j < arr.size(); j++)
							{
								baXml.append("<");
								baXml.append(fieldPrefix);
								baXml.append(fieldXmlName.getLocalPart());
								baXml.append(fieldNameSpace);

								baXml.append(">");
								if (arr.get(j) != null)
								{
									baXml.append(arr.get(j).toString());
								}

								baXml.append("</");
								baXml.append(fieldPrefix);
								baXml.append(fieldXmlName.getLocalPart());
								baXml.append(">");
								baXml.append(Constants.LINE_SEPARATOR);
							}
						} else
						{
							// Items of any other class are written by their class's descriptor, in
							// a layout chosen by the array encoding type; any entityInfo that is
							// not an XmlEntityInfo gets the default layout.
							xmlTypeDesc = getTypeDescForClass(subTypeClass);
							// 1: 默认数组编码, 2: SOAP encoding 数组编码
							int encodeType = XmlEntityInfo.ENCTYPE_ARRAY_NORMAL;
							if (entityInfo instanceof XmlEntityInfo)
							{
								encodeType = ((XmlEntityInfo) entityInfo)
										.getArrayEncType();
							}
							switch (encodeType)
							{
							case XmlEntityInfo.ENCTYPE_ARRAY_SCHEMA:

								// Writes one wrapper carrying an encoding arrayType attribute and
								// an encoding namespace declaration. Example: two items whose
								// class declares LOCAL_NAME "Item" give arrayType "Item[2]", then
								// two <Item type="Item"> elements. Items are written with the
								// outer parentURI and prefix, not the field's own.
								baXml.append("<").append(fieldPrefix);
								baXml.append(fieldXmlName.getLocalPart());
								baXml.append(fieldNameSpace).append(" ");
								baXml.append(SoapConstants.QNAME_PREFIX_ENC);
								baXml.append(":");
								baXml.append(SoapConstants.ENC_TYPE_ARRAYTYPE);
								baXml.append("=\"");
								String arrTypeName = null;
								try
								{
									arrTypeName = (String) subTypeClass
											.getDeclaredField(VARNAME_SCHEMA_NAME)
											.get(null);
								} catch (Exception e)
								{
									// Any failure to read LOCAL_NAME (absent, not static, not
									// accessible, not a String) stops encoding with the field
									// named in the message.
									throw new ToolException(
											"Can't find array element schema type define for array field '" + fieldName + "'", e);
								}
								baXml.append(arrTypeName);
								baXml.append("[").append(String.valueOf(arr.size()));

								baXml.append("]\" ");
								baXml.append(SoapConstants.XML_NS).append(":");
								baXml.append(SoapConstants.QNAME_PREFIX_ENC);
								baXml.append("=\"");
								baXml.append(SoapConstants.SOAP_NS_URI_ENC);
								baXml.append("\">");
								baXml.append(Constants.LINE_SEPARATOR);
								for (int j = 0; j < arr.size(); j++)
								{
									baXml.append("<").append(arrTypeName);
									baXml.append(" type=\"");
									baXml.append(arrTypeName).append("\">");
									baXml.append(Constants.LINE_SEPARATOR);
									xmlTypeDesc.toXml(arr.get(j), baXml,
											parentURI, parentPrefix,
											entityInfo, msgObj);
									baXml.append("</").append(arrTypeName);
									baXml.append(">");
									baXml.append(Constants.LINE_SEPARATOR);
								}
								baXml.append("</");
								baXml.append(fieldPrefix);
								baXml.append(fieldXmlName.getLocalPart());
								baXml.append(">");
								baXml.append(Constants.LINE_SEPARATOR);

								break;

							default:
								// Default layout: one element per item, named after the field,
								// with the item's descriptor writing its fields inside.
								for (int j = 0; j < arr.size(); j++)
								{
									baXml.append("<");
									baXml.append(fieldPrefix);
									baXml.append(fieldXmlName.getLocalPart());
									baXml.append(fieldNameSpace);
									baXml.append(">");
									xmlTypeDesc.toXml(arr.get(j), baXml,
											parentURI, parentPrefix,
											entityInfo, msgObj);
									baXml.append("</");
									baXml.append(fieldPrefix);
									baXml.append(fieldXmlName.getLocalPart());
									baXml.append(">");
									baXml.append(Constants.LINE_SEPARATOR);
								}
								break;

							}
						}
					} else if (fieldClass == CDataField.class)
					{
						// The nested value is written as a complete XML document, starting with
						// its own declaration, inside a CDATA section, so it stays text within the
						// outer document. Its descriptor comes from the value's runtime class;
						// when none is found, the section holds only the declaration.
						baXml.append("<");
						baXml.append(fieldPrefix);
						baXml.append(fieldXmlName.getLocalPart());
						baXml.append(fieldNameSpace);

						baXml.append(">");
						baXml.append(Constants.LINE_SEPARATOR);
						baXml.append("<![CDATA[");
						baXml.append(getXmlEncodingPrefix(sEncName));
						XmlTypeDesc xmlTypeDesc = getTypeDescForClass(curValue
								.getClass());
						if (xmlTypeDesc != null)
							xmlTypeDesc.toXml(curValue, baXml, parentURI,
									parentPrefix, entityInfo, msgObj);
						baXml.append("]]>");
						baXml.append(Constants.LINE_SEPARATOR);

						baXml.append("</");
						baXml.append(fieldPrefix);
						baXml.append(fieldXmlName.getLocalPart());
						baXml.append(">");
						baXml.append(Constants.LINE_SEPARATOR);
					} else
					{
						// Any other field type is looked up by its declared class, not the value's
						// runtime class; a class with no descriptor stops encoding.
						baXml.append("<");
						baXml.append(fieldPrefix);
						baXml.append(fieldXmlName.getLocalPart());
						baXml.append(fieldNameSpace);

						baXml.append(">");
						XmlTypeDesc xmlTypeDesc = getTypeDescForClass(fieldClass);
						if (xmlTypeDesc == null)
						{
							throw new ToolException("Can't find type descriptor for field '" + fieldName + "'");
						}
						xmlTypeDesc.toXml(curValue, baXml, parentURI,
								parentPrefix, entityInfo, msgObj);
						baXml.append("</");
						baXml.append(fieldPrefix);
						baXml.append(fieldXmlName.getLocalPart());
						baXml.append(">");
						baXml.append(Constants.LINE_SEPARATOR);
					}
				} catch (NoSuchMethodException nsme)
				{
					// Each reflection failure becomes a ToolException naming the field, class and
					// getter; only the original message is kept, not the exception itself.
					throw new ToolException("在编码消息字段'" + fieldName + "'时出错：类" + obj.getClass().getName() + "没有定义函数" + methodName);
				} catch (InvocationTargetException ite)
				{
					throw new ToolException("在编码消息字段'" + fieldName + "'时调用类" + obj.getClass().getName() + "的函数" + methodName + "出错: " + ite.getMessage());
				} catch (IllegalAccessException iae)
				{
					throw new ToolException("在编码消息字段'" + fieldName + "'时调用类" + obj.getClass().getName() + "的函数" + methodName + "出错, 没有调用函数的权限: " + iae.getMessage());
				} catch (IllegalArgumentException iae)
				{
					throw new ToolException("在编码消息字段'" + fieldName + "'时调用类" + obj.getClass().getName() + "的函数" + methodName + "出错, 输入参数不正确: " + iae.getMessage());
				} catch (UnsupportedEncodingException uee)
				{
					throw new ToolException("在编码消息字段'" + fieldName + "'时出错, 转换编码失败：" + uee.getMessage());
				}
			}
		}
		// parentPrefix was replaced above with this type's prefix plus ':', so the closing tag
		// matches the opening one.
		if (xmlName != null)
		{
			baXml.append("</");
			baXml.append(parentPrefix);
			baXml.append(xmlName.getLocalPart());
			baXml.append(">");
			baXml.append(Constants.LINE_SEPARATOR);
		}
	}
	
	/**
	 * 将java对象转化成XML格式
	 * @param obj java对象
	 * @param sbXml StringBuffer
	 * @param parentURI String
	 * @param parentPrefix String
	 * @param sPrefix String
	 * @param entityInfo EntityInfo
	 * @param msgObj MsgBase
	 * @throws ToolException
	 */
	public void format(Object obj, StringBuffer sbXml, String parentURI,
			String parentPrefix, String sPrefix, EntityInfo entityInfo,
			MsgBase msgObj) throws ToolException
	{
		// Produces a readable dump, not XML. ssPrefix grows by four spaces inside a named type,
		// while sPrefix is kept for the closing brace. Example: type "Order" in "urn:a" with no
		// prefix and sPrefix "" prints "Order", "{", "    xmlns = urn:a", the fields at four
		// spaces, then "}".
		String ssPrefix = sPrefix;
		if (xmlName != null)
		{
			String nameSpace = "xmlns";
			parentPrefix = xmlName.getPrefix();
			parentURI = xmlName.getNamespaceURI();
			if (parentPrefix.length() != 0)
			{
				nameSpace = nameSpace + ":" + parentPrefix;
				parentPrefix = parentPrefix + ":";
			}
			nameSpace = nameSpace + " = " + parentURI;
			sbXml.append(ssPrefix);
			sbXml.append(parentPrefix);
			sbXml.append(xmlName.getLocalPart());
			sbXml.append(Constants.LINE_SEPARATOR);
			sbXml.append(ssPrefix);
			sbXml.append("{");
			sbXml.append(Constants.LINE_SEPARATOR);
			ssPrefix = ssPrefix + "    ";
			sbXml.append(ssPrefix);
			sbXml.append(nameSpace);
			sbXml.append(Constants.LINE_SEPARATOR);
		}
		MsgField soapField = null;
		if (obj instanceof MsgField)
		{
			soapField = (MsgField) obj;
		}

		String fieldName = "";
		String methodName = "";
		for (int i = 0; i < xmlFieldDescs.size(); i++)
		{
			XmlFieldDesc xmlFieldDesc = xmlFieldDescs.get(i);
			fieldName = xmlFieldDesc.getFieldName();
			// The same presence rule and getter naming as toXml apply.
			if (soapField == null || soapField.isPresent(fieldName) == true)
			{
				Class<?> fieldClass = xmlFieldDesc.getTypeClass();
				methodName = "";
				try
				{
					Object curValue = null;
					if (fieldClass == Base64.class)
					{
						methodName = "getEncode" + fieldName;
						Method method = javaClass.getMethod(methodName);
						curValue = method.invoke(obj);
					} else if (fieldClass == RelationType.class)
					{
						methodName = "getRelation" + fieldName;
						Method method = javaClass.getMethod(methodName,
								EntityInfo.class, MsgBase.class);
						curValue = method.invoke(obj, entityInfo, msgObj);
					} else
					{
						methodName = "get" + fieldName;
						Method method = javaClass.getMethod(methodName);
						curValue = method.invoke(obj);
					}
					QName fieldXmlName = xmlFieldDesc.getXmlName();
					String fieldPrefix;
					// A foreign namespace is shown as its own line, for example "{ xmlns:b =
					// urn:b}", before the field's value line.
					if (parentURI.equals(fieldXmlName.getNamespaceURI()))
					{
						fieldPrefix = parentPrefix;
					} else
					{
						fieldPrefix = fieldXmlName.getPrefix();
						String fieldNameSpace = " xmlns";
						if (fieldPrefix.length() != 0)
						{
							fieldNameSpace = fieldNameSpace + ":" + fieldPrefix;
							fieldPrefix = fieldPrefix + ":";
						}
						fieldNameSpace = fieldNameSpace + " = " + fieldXmlName.getNamespaceURI();
						sbXml.append(ssPrefix);
						sbXml.append("{");
						sbXml.append(fieldNameSpace);
						sbXml.append("}");
						sbXml.append(Constants.LINE_SEPARATOR);
					}
					// Leaf values print as "prefix:name = value" with no escaping;
					// StringBuffer.append prints null as "null".
					if (fieldClass == String.class
							|| fieldClass == StringBuffer.class
							|| fieldClass == int.class
							|| fieldClass == long.class
							|| fieldClass == short.class
							|| fieldClass == float.class
							|| fieldClass == double.class
							|| fieldClass == Base64.class
							|| fieldClass == RelationType.class)
					{
						sbXml.append(ssPrefix);
						sbXml.append(fieldPrefix);
						sbXml.append(fieldXmlName.getLocalPart());
						sbXml.append(" = ");
						sbXml.append(curValue);
						sbXml.append(Constants.LINE_SEPARATOR);
					} else if (fieldClass == ArrayList.class)
					{
						ArrayList<?> arr = (ArrayList<?>) curValue;
						XmlTypeDesc xmlTypeDesc = null;
						Class<?> subTypeClass = xmlFieldDesc.getSubTypeClass();
						if (subTypeClass == String.class
								|| subTypeClass == StringBuffer.class
								|| subTypeClass == Integer.class
								|| subTypeClass == Long.class
								|| subTypeClass == Character.class
								|| subTypeClass == Short.class
								|| subTypeClass == Byte.class)
						{
							// Each simple item gets its own "name = value" line.
							for (int j = 0; j < arr.size(); j++)
							{
								sbXml.append(ssPrefix);
								sbXml.append(fieldPrefix);
								sbXml.append(fieldXmlName.getLocalPart());
								sbXml.append(" = ");
								sbXml.append(arr.get(j));
								sbXml.append(Constants.LINE_SEPARATOR);
							}
						} else
						{
							// The path "indent + prefix + name->" is passed on as the item's line
							// prefix. Example: field "Lines" whose items have field "Qty" gives "
							// Lines->Qty = 3" when the current indent is four spaces.
							xmlTypeDesc = getTypeDescForClass(subTypeClass);
							for (int j = 0; j < arr.size(); j++)
							{
								xmlTypeDesc.format(arr.get(j), sbXml,
										parentURI, parentPrefix,
										ssPrefix + fieldPrefix + fieldXmlName.getLocalPart() + "->",
										entityInfo, msgObj);
							}
						}
					} else if (fieldClass == CDataField.class)
					{
						// CDATA content is shown as a block in braces, and its fields are indented
						// four more spaces.
						XmlTypeDesc xmlTypeDesc = getTypeDescForClass(curValue
								.getClass());
						sbXml.append(ssPrefix);
						sbXml.append(fieldXmlName.getLocalPart());
						sbXml.append(Constants.LINE_SEPARATOR);
						sbXml.append(ssPrefix);
						sbXml.append("{");
						sbXml.append(Constants.LINE_SEPARATOR);
						if (xmlTypeDesc != null)
						{
							xmlTypeDesc.format(curValue, sbXml, parentURI, parentPrefix,
									ssPrefix + "    ", entityInfo, msgObj);
						}
						sbXml.append(ssPrefix);
						sbXml.append("}");
						sbXml.append(Constants.LINE_SEPARATOR);
					} else
					{
						// As in toXml, nested types are resolved from the declared class, and
						// their lines are prefixed with the field path ending in "->".
						XmlTypeDesc xmlTypeDesc = getTypeDescForClass(fieldClass);
						if (xmlTypeDesc == null)
						{
							throw new ToolException("Can't find type descriptor for field '" + fieldName + "'");
						}
						xmlTypeDesc.format(curValue, sbXml, parentURI,
								parentPrefix, ssPrefix + fieldPrefix + fieldXmlName.getLocalPart() + "->", entityInfo,
								msgObj);
					}
				} catch (NoSuchMethodException nsme)
				{
					throw new ToolException("在格式消息字段'" + fieldName + "'时出错：类" + obj.getClass().getName() + "没有定义函数" + methodName);
				} catch (InvocationTargetException ite)
				{
					throw new ToolException("在格式消息字段'" + fieldName + "'时调用类" + obj.getClass().getName() + "的函数" + methodName + "出错: " + ite.getMessage());
				} catch (IllegalAccessException iae)
				{
					throw new ToolException("在格式消息字段'" + fieldName + "'时调用类" + obj.getClass().getName() + "的函数" + methodName + "出错, 没有调用函数的权限: " + iae.getMessage());
				} catch (IllegalArgumentException iae)
				{
					throw new ToolException("在格式消息字段'" + fieldName + "'时调用类" + obj.getClass().getName() + "的函数" + methodName + "出错, 输入参数不正确: " + iae.getMessage());
				}
			}
		}
		if (xmlName != null)
		{
			// Uses the caller's sPrefix so the closing brace lines up with the type name line.
			sbXml.append(sPrefix);
			sbXml.append("}");
			sbXml.append(Constants.LINE_SEPARATOR);
		}
	}

	/**
	 * 注册java class到XML字段描述映射
	 * @param cls Class
	 * @param td XmlTypeDesc
	 */
	public static void registerTypeDescForClass(Class<?> cls, XmlTypeDesc td)
	{
		// Replaces any cached descriptor; registering before the first lookup means the class's
		// getTypeDesc is never called.
		classMap.put(cls, td);
	}

	/**
	 * 根据输入java class，返回XML字段描述
	 * @param cls Class
	 * @return XmlTypeDesc
	 */
	public static XmlTypeDesc getTypeDescForClass(Class<?> cls)
	{
		// A cache miss calls the class's public no-argument getTypeDesc through invoke(null), so
		// it must be static. Any exception (no such method, instance method, wrong return type) is
		// swallowed and null is returned. Null results are not cached, so later lookups try again.
		XmlTypeDesc result = classMap.get(cls);
		if (result == null)
		{
			try
			{
				Method getTypeDesc = cls.getMethod("getTypeDesc");
				if (getTypeDesc != null)
				{
					result = (XmlTypeDesc) getTypeDesc.invoke(null);
					if (result != null)
					{
						classMap.put(cls, result);
					}
				}
			} catch (Exception e)
			{

			}
		}

		return result;
	}

	/**
	 * Replaces the five predefined XML entity characters and copies all other characters
	 * unchanged; "a<b & 'c'" becomes "a&lt;b &amp; &apos;c&apos;".
	 */
	private static String escapeXml(String value)
	{
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 根据编码名称，返回XML前缀
	 * @param sEncName String
	 * @return String
	 */
	public static String getXmlEncodingPrefix(String sEncName)
	{
		// An empty name falls back to UTF-8. The result is Constants.XML_ENCODING_PREFIX, then the
		// name, then "'?>"; for example "GBK" gives the prefix followed by "GBK'?>".
		String sXmlEncName = "UTF-8";
		if (sEncName.length() > 0)
		{
			sXmlEncName = sEncName;
		}
		return Constants.XML_ENCODING_PREFIX + sXmlEncName + "'?>";
	}

}
