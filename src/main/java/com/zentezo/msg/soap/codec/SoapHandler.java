/*
 * Turns a SOAP XML document, delivered as SAX events, into message objects. startElement and
 * endElement track a state of Envelope, Header or Body and pass every other element on. Header
 * elements become a tree of SoapElement nodes under a SoapHeader. Body elements are mapped through
 * XmlTypeDesc descriptors and reflective get/set calls onto entity objects, using stacks that
 * startBody pushes and endBody pops in step. characters collects text that endElement consumes,
 * and startDocument resets all state so one handler can parse several documents in turn, with
 * getMessage read after each.
 */
package com.zentezo.msg.soap.codec;

import com.zentezo.entity.EntityInfo;
import com.zentezo.entity.XmlEntityInfo;
import com.zentezo.msg.MsgBase;
import com.zentezo.msg.MsgCodec;
import com.zentezo.msg.MsgField;
import com.zentezo.msg.RelationType;
import com.zentezo.msg.XmlFieldDesc;
import com.zentezo.msg.XmlTypeDesc;
import com.zentezo.msg.soap.CDataField;
import com.zentezo.msg.soap.SoapConstants;
import com.zentezo.msg.soap.SoapElement;
import com.zentezo.msg.soap.SoapMsgBase;
import com.zentezo.msg.soap.element.SoapHeader;
import com.zentezo.msg.soap.msg.SoapMessage;
import com.zentezo.util.Base64;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SoapHandler extends DefaultHandler
{
	
	/**
	 * Looked up by qualified name, so only the "enc" prefix is recognised; its value is split at
	 * '[' into element type and declared count, e.g. "ns:Item[2]" gives "ns:Item" and 2.
	 */
	private final static String QNAME_ENC_TYPE = "enc:arrayType";
	/**
	 * When present on a body element, its value must equal the array element type on top of
	 * arrTypeNameStack, and the element's name is then mapped to its parent's name in
	 * qNameMapping.
	 */
	private final static String ATTR_NAME_TYPE = "type";
	
	/**
	 * 用于XML报文的解析
	 */
	
	protected XmlTypeDesc xmlTypeDesc = null; // 消息中与当前元素对应的结构描述
	/**
	 * Object whose getters and setters receive the current element's children; it tracks the top
	 * of objStack, which array element replacement swaps in place.
	 */
	protected Object parentObj = null; // 对应当前结构的实体类实例
	/**
	 * objStack, objNameStack and typeStack are pushed together in startBody and popped together in
	 * endBody, so their depths always match.
	 */
	protected Stack<Object> objStack; // 上层对象堆栈
	protected QName curName = null; // 消息当前元素名字
	/**
	 * A name is pushed only when it is not already on the stack; endBody pops one name per end
	 * tag.
	 */
	protected Stack <QName>nameStack; // 上层元素名字堆栈 
	protected Stack <QName>objNameStack; // 上层对象对应的元素名字堆栈 	
	protected Stack <XmlTypeDesc> typeStack;// 上层对象的结构描述堆栈
	/**
	 * arrTypeStack and arrStack are pushed together when an ArrayList field of structures opens,
	 * and popped together when that field ends in endBody.
	 */
	protected Stack <XmlTypeDesc> arrTypeStack;// 上层数组类型堆栈
	protected Stack <ArrayList<Object>> arrStack;// 上层数组对象堆栈
	
	/**
	 * These three are pushed together for an element carrying enc:arrayType, and popped when
	 * endBody sees that element end, where the list size is checked against the declared count.
	 */
	protected Stack <QName>arrFieldNameStack; // 数组类型的字段名字堆栈 	
	protected Stack <String> arrTypeNameStack; // 上层数组类型对应的元素名字堆栈 	
	protected Stack <Integer> arrSizeStack; // 上层数组类型对应的元素个数堆栈	
	
	/**
	 * Maps a child element name to its parent element name, so a field descriptor can still be
	 * found by the parent's name when the child's own name is not declared.
	 */
	protected Map<QName, QName>qNameMapping = new HashMap<QName, QName>();
	
	/**
	 * Cleared at each start tag and after each end tag, so only text after the last child start
	 * tag reaches endBody or endHeader.
	 */
	protected ByteArray baCurValue = new ByteArray(); // 当前从节点获取到的缓冲值
	
	/**
	 * Envelope start gives 'E', Header start 'H', Body start 'B'; Header or Body end returns to
	 * 'E' and Envelope end to 'F'. Elements seen in state 'E' are not handled.
	 */
	protected char state = 'F'; // 解析状态，F：开始状态，E：Envelope已解析，H：Header已解析， B：Body已解析
	
	protected SoapMsgBase soapMsg = null; // 解析后的SOAP消息体
	
	/**
	 * Header element currently open; startHeader adds children to it and endHeader moves it back
	 * to its parent.
	 */
	protected SoapElement curElement = null; 

	protected boolean bUseDefNameSpace = false; // 是否允许使用默认命名空间的URI

	/**
	 * Passed as the namespace of every Header and Body child in place of the element's own URI, so
	 * descriptor lookups use this URI.
	 */
	protected String defNameSpace = ""; /// 默认的命名空间URI
	
	/**
	 * 用于获取根对象的类型描述
	 */
	protected SoapMsgCreator soapMsgCreator = null;
	
	/**
	 * 对于CDATA格式数据的解码器
	 * XML报文中，对于CDATA数据可以进行自解析
	 */
	protected MsgCodec cdataCodec = null;
	
	/**
	 * Passed to relation setters, and compared by identity with the CDATA codec's entity info.
	 */
	protected EntityInfo entityInfo = null;
	
	
	/**
	 * A null creator makes createRootTypeDesc return null, so the first body element then fails
	 * with a SAXException.
	 */
	public SoapHandler(SoapMsgCreator creator)
	{
		nameStack = new Stack <QName>();
		objStack = new Stack <Object>();
		objNameStack = new Stack <QName>();	
		typeStack = new Stack <XmlTypeDesc>();
		arrTypeStack = new Stack <XmlTypeDesc> ();
		arrStack = new Stack <ArrayList<Object>> ();	
		
		arrFieldNameStack = new Stack <QName>();
		arrTypeNameStack = new Stack <String>();	
		arrSizeStack = new Stack <Integer>();			
	
		bUseDefNameSpace = false;
		defNameSpace = "";
		
		soapMsgCreator = creator;
	}
	
    /**
     * Stays null until an Envelope starts or a root body object of type SoapMsgBase completes.
     */
    public SoapMsgBase getMessage()
    {
    	return soapMsg;
    }
    
    
	/**
	 * 设置默认的命名空间URI，Body和Header中的元素使用该URI
	 */
	public void setDefaultURI(String uri) {
		defNameSpace = uri;
	}

	/**
	 * 设置是否允许使用默认命名空间的URI值来作为报文头的命名空间URI
	 */	
	public void setUseDefaultURI(boolean bUseDefaultURI) {
		bUseDefNameSpace = bUseDefaultURI;
	}
	
	/**
	 * 设置CDATA数据的解码器
	 * @param codec - 解码器
	 */
    public void setCDataCodec(MsgCodec codec){
    	cdataCodec = codec;
    }
    
    /**
     * 设置实体配置信息
     */
    public void setEntityInfo(EntityInfo eInfo){
    	entityInfo = eInfo;
    }

    
    /**
     * 每个文档开始时清除上一次解析留下的状态
     */
    public void startDocument() throws SAXException
    {
    	xmlTypeDesc = null;
    	parentObj = null;
    	curName = null;
    	objStack.clear();
    	nameStack.clear();
    	objNameStack.clear();
    	typeStack.clear();
    	arrTypeStack.clear();
    	arrStack.clear();
    	arrFieldNameStack.clear();
    	arrTypeNameStack.clear();
    	arrSizeStack.clear();
    	qNameMapping.clear();
    	baCurValue.clear();
    	state = 'F';
    	soapMsg = null;
    	curElement = null;
    }

    /**
     * 接收元素开始的通知，根据当前的解析状态分别处理Envelope、Header和Body中的元素。
     *
     * @param uri        The Namespace URI, or the empty string if the
     *                   element has no Namespace URI or if Namespace
     *                   processing is not being performed.
     * @param localName  The local name (without prefix), or the
     *                   empty string if Namespace processing is not being
     *                   performed.
     * @param qName      The qualified name (with prefix), or the
     *                   empty string if qualified names are not available.
     * @param attributes The attributes attached to the element.  If
     *                   there are no attributes, it shall be an empty
     *                   Attributes object.
     * @throws SAXException Any SAX exception, possibly
     *                      wrapping another exception.
     * @see org.xml.sax.ContentHandler#startElement
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
    	baCurValue.clear();
    	// The Envelope is matched by local name only; a new SoapMessage replaces any earlier
    	// result.
    	if (localName.equals(SoapConstants.SOAP_ENVELOPE))
    	{
    		state = 'E';
        	soapMsg = new SoapMessage();
        	return;
    	}
    	else if (new QName(uri, localName, getPrefix(qName)).equals(new QName(SoapConstants.SOAP_NAME_SPACE_URI, SoapConstants.SOAP_HEADER, SoapConstants.SOAP_PREFIX)))
    	{
    		HashMap <QName, String>attrs = new HashMap <QName, String>();
    		int attrLen = attributes.getLength();
    		state = 'H';
    		for (int i=0; i<attrLen; i++)
    		{
    			attrs.put(new QName(attributes.getURI(i), attributes.getLocalName(i), getPrefix(attributes.getQName(i))), attributes.getValue(i));
    		}
    		curElement = new SoapHeader(new QName(uri, localName, getPrefix(qName)), attrs);
    		// The header is attached only if an Envelope was seen first; otherwise it is built but
    		// not stored.
    		if ((soapMsg != null) && (soapMsg instanceof SoapMessage))
    			((SoapMessage)soapMsg).setHeader((SoapHeader)curElement);
    		return;
    	}
    	else if (new QName(uri, localName, getPrefix(qName)).equals(new QName(SoapConstants.SOAP_NAME_SPACE_URI, SoapConstants.SOAP_BODY, SoapConstants.SOAP_PREFIX)))
    	{
    		state = 'B';
    	    return;
    	}

    	// State 'F' is included so a body element with no Envelope or Body around it is still
    	// decoded as a root message.
    	switch(state)
    	{
    	case 'B':
    	case 'F':
            this.startBody(defNameSpace, localName, qName, attributes);
            break;
    	case 'H':
            this.startHeader(defNameSpace, localName, qName, attributes);
            break;
    	}
    }

    public void characters(char[] ch, int start, int length)
            throws SAXException
    {
      // SAX may split one text node over several calls, so chunks are appended, not replaced.
      baCurValue.append(new String(ch, start, length));
    }
    
    /**
     * 接收元素结束的通知，根据当前的解析状态分别处理Envelope、Header和Body中的元素。
     *
     * @param uri       The Namespace URI, or the empty string if the
     *                  element has no Namespace URI or if Namespace
     *                  processing is not being performed.
     * @param localName The local name (without prefix), or the
     *                  empty string if Namespace processing is not being
     *                  performed.
     * @param qName     The qualified name (with prefix), or the
     *                  empty string if qualified names are not available.
     * @throws SAXException Any SAX exception, possibly
     *                      wrapping another exception.
     * @see org.xml.sax.ContentHandler#endElement
     */
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
    	if (localName.equals(SoapConstants.SOAP_ENVELOPE))
    	{
    		state = 'F';
        	return;
    	}
    	else if (new QName(uri, localName, getPrefix(qName)).equals(new QName(SoapConstants.SOAP_NAME_SPACE_URI, SoapConstants.SOAP_HEADER, SoapConstants.SOAP_PREFIX)))
    	{
    		state = 'E';
        	return;
    	}
    	else if (new QName(uri, localName, getPrefix(qName)).equals(new QName(SoapConstants.SOAP_NAME_SPACE_URI, SoapConstants.SOAP_BODY, SoapConstants.SOAP_PREFIX)))
    	{
    		state = 'E';
    	    return;
    	}

    	switch(state)
    	{
    	case 'B':
    	case 'F':
		    this.endBody(defNameSpace, localName, qName);
		    break;    	
    	case 'H':
		    this.endHeader(defNameSpace, localName, qName);
		    break;    	
    	}
    	
    	// Cleared only after dispatch so endBody and endHeader can read the full text.
    	baCurValue.clear();
    }

    /**
     * Returns the text before the first colon, e.g. "soap:Body" gives "soap" and "Body" gives "".
     */
    public static String getPrefix(String qName)
    {
    	int endIndex = qName.indexOf(':');
		if (endIndex == -1)
			return "";
		else
			return qName.substring(0, endIndex);
    }

    /**
     * Each header element becomes a child of the open element and then the open element itself, so
     * the tree follows document nesting.
     */
    private void startHeader(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    	HashMap <QName, String>attrs = new HashMap <QName, String>();
		int attrLen = attributes.getLength();
		for (int i=0; i<attrLen; i++)
		{
			attrs.put(new QName(attributes.getURI(i), attributes.getLocalName(i), getPrefix(attributes.getQName(i))), attributes.getValue(i));
		}
		SoapElement se = new SoapElement(new QName(uri, localName, getPrefix(qName)), attrs);
    	if (curElement != null)
    	{
    		curElement.addChildElement(se);
    	}
    	curElement = se;
		
	}

	/**
	 * The trimmed text is stored before moving up, since the parent's text is collected separately
	 * after the child ends.
	 */
	private void endHeader(String uri, String localName, String qName) throws SAXException {
		if (curElement != null)
		{
			curElement.setTextNode(baCurValue.toString().trim());
			curElement = curElement.getParent();
		}
		
	}

	/**
     * 标识进入到Body中的起始标签
     * @param uri       The Namespace URI, or the empty string if the
     *                  element has no Namespace URI or if Namespace
     *                  processing is not being performed.
     * @param localName The local name (without prefix), or the
     *                  empty string if Namespace processing is not being
     *                  performed.
     * @param qName     The qualified name (with prefix), or the
     *                  empty string if qualified names are not available.
     * @param attributes 起始标签的属性
     */
    private void startBody(String uri, String localName, String qName, Attributes attributes) throws SAXException 
    {
    	QName name = new QName(uri, localName, getPrefix(qName));
    	// A null curName means no body element is open: the first one, or the first after a root
    	// completed.
    	if (curName == null) // 首次进入
		{
			curName = name;
			nameStack.push(curName);
			// 如果是首次处理，则创建对应的对象
			if (xmlTypeDesc == null)
			{
				xmlTypeDesc = createRootTypeDesc(curName);
				if (xmlTypeDesc == null)
	    			throw new SAXException("无法解码消息'" + curName.toString() + "'，没有为其定义结构描述信息");
				
				Class <?> typeClass = xmlTypeDesc.getTypeClass();
				if (typeClass == null) // 无法处理该类型消息
					throw new SAXException("找不到消息'" + curName.toString() + "'的类定义");
				try {
					// The root class needs an accessible no-argument constructor because
					// newInstance is used.
					parentObj = typeClass.newInstance(); // 重新设置当前的解析对象
				} catch (Exception ex) {
	    			throw new SAXException("为消息'" + curName.toString() + "'创建对象失败: " + ex.getMessage());
				}
				objStack.push(parentObj);
				objNameStack.push(curName);
				typeStack.push(xmlTypeDesc);
				
			}
		}
		// 现在处理的不是根节点，需要操作容器，提取容器的结构描述
		else if (!curName.equals(name))
		{			
			String encType = null;
			String arrType = null;
			// 如果是数组类型，则跳过检查
			if ((encType = attributes.getValue(QNAME_ENC_TYPE)) != null)
			{
				arrFieldNameStack.push(name);
				String [] value = encType.split("\\[");
				arrTypeNameStack.push(value[0]);
				// For "ns:Item[2]", value[1] is "2]", which splits to "2" and is pushed as 2.
				arrSizeStack.push(Integer.valueOf(value[1].split("]")[0]));
				
			}
			else if((arrType = attributes.getValue(ATTR_NAME_TYPE)) != null) {
				if(!arrTypeNameStack.isEmpty() && !arrTypeNameStack.peek().equals(arrType))
					throw new SAXException("数组字段'" + parentObj.getClass().getSimpleName() + "'的元素类型不匹配， 实际为：" + arrType + "，期望为：" + arrTypeNameStack.peek() + "。");
				qNameMapping.put(name, curName);
			}
			else if (!objNameStack.contains(curName))
			{ // 当前节点尚未入栈，需要为其取得或创建对应的对象
    			// Looks up the previous element as a field of the object on top, because that
    			// element has just turned out to have children.
    			XmlFieldDesc xmlFieldDesc = xmlTypeDesc.getFieldByName(curName); // 查找当前元素对应的字段描述
    			if (xmlFieldDesc == null) // 没有为当前的字段在结构描述中定义
    			{

    				// Falls back to the parent name recorded in qNameMapping, e.g. a typed item
    				// under an array element resolves to the array field.
    				xmlFieldDesc = xmlTypeDesc.getFieldByName(qNameMapping.get(curName));
    				if (xmlFieldDesc == null)
    					throw new SAXException("字段'" + parentObj.getClass().getSimpleName() + "'不存在子字段'" + curName.toString() + "'");
    			}

    			Class <?>fieldClass = xmlFieldDesc.getTypeClass();
    			if (fieldClass == null) // 找不到类定义
    				throw new SAXException("找不到字段'" + curName.toString() + "'的类定义");
    			// For a list field, the getter named "get" plus the field name as stored returns
    			// the list; a new element of the sub type is created, appended, and becomes the
    			// current object on all five stacks.
    			if (fieldClass == ArrayList.class) // 如果是数组类型
    			{
    				ArrayList <Object>arr = null;// 数组对象

        			try {
    					Class <?> typeClass = xmlTypeDesc.getTypeClass();
    					Method method = typeClass.getMethod("get" + xmlFieldDesc.getFieldName());
    					arr = (ArrayList <Object>)method.invoke(parentObj);
    				} catch (Exception e) {
    					throw new SAXException(e.getMessage(), e);
    				}
    				
    			    fieldClass = xmlFieldDesc.getSubTypeClass();
    				if (fieldClass == null) // 找不到类定义
    					throw new SAXException("找不到数组字段'" + curName.toString() + "'的子字段类的定义");
    				try {
    					parentObj = fieldClass.newInstance(); // 重新设置当前的解析对象
    				} catch (Exception ex) {
    	    			throw new SAXException("为字段'" + curName.toString() + "'创建对象失败: " + ex.getMessage());
    				}
    				xmlTypeDesc = XmlTypeDesc.getTypeDescForClass(fieldClass); // 取得子字段的结构描述
    				objStack.push(parentObj);
    				objNameStack.push(curName);
    				typeStack.push(xmlTypeDesc);
    				
    				arr.add(parentObj); // 将新创建的对象加入数组字段中
    				arrStack.push(arr);
    				arrTypeStack.push(xmlTypeDesc);
    				
    				
    			}
    			else
    			{

    				// For a structured field the object is taken from the parent's getter, not
    				// created here.
    				try {
    					Class <?> typeClass = xmlTypeDesc.getTypeClass();
    					Method method = typeClass.getMethod("get" + xmlFieldDesc.getFieldName());
    				    parentObj = method.invoke(parentObj);
    				} catch (Exception ex) {
    					throw new SAXException("Error to get object for current field " + curName.toString() + ": " + ex.getMessage());
    				}
    				xmlTypeDesc = XmlTypeDesc.getTypeDescForClass(fieldClass); // 取得子字段的结构描述

    				objStack.push(parentObj);
    				objNameStack.push(curName);
    				typeStack.push(xmlTypeDesc);
    			}
			}
			// 如果当前的类型是数组类型
			else if (arrTypeStack.contains(xmlTypeDesc) && (xmlTypeDesc == arrTypeStack.peek()))
			{
				XmlFieldDesc firstField = xmlTypeDesc.getField(0); // 获取第一个属性描述
				if ((firstField != null) && (firstField.getXmlName().equals(name)))
				{
					// 数组元素的第一个字段再次出现，表示开始一个新的数组元素，
					// 需要创建新的对象并加入数组中。
					Class <?> typeClass = xmlTypeDesc.getTypeClass();
					try {
					    parentObj = typeClass.newInstance();
					    // Only objStack's top is replaced; objNameStack and typeStack keep the
					    // same entries, since the name and type are unchanged.
					    objStack.pop();
					    objStack.push(parentObj);
					    arrStack.peek().add(parentObj);
					} catch (Exception ex) {
		    			throw new SAXException("为字段'" + name.toString() + "'创建对象失败: " + ex.getMessage());
					}					

				}
			}

    		// The new element becomes current, so its first child can trigger the object push
    		// above.
    		curName = name;
    		if (!nameStack.contains(curName))
    			nameStack.push(curName);
		}
    }
    
    /**
     * 标识退出Body中的结束标签
     * @param uri       The Namespace URI, or the empty string if the
     *                  element has no Namespace URI or if Namespace
     *                  processing is not being performed.
     * @param localName The local name (without prefix), or the
     *                  empty string if Namespace processing is not being
     *                  performed.
     * @param qName     The qualified name (with prefix), or the
     *                  empty string if qualified names are not available.
     */
    private void endBody(String uri, String localName, String qName) throws SAXException 
    {
    	QName name = new QName(uri, localName, getPrefix(qName));
		// Nothing is open, e.g. an end tag after the root already completed.
		if (nameStack.isEmpty()) // 没有可处理的元素，直接退出
    	{
    		return;
    	}

		curName = nameStack.pop();
		// 检查退出的字段是否是当前字段，如果是，则认为类型堆栈的栈顶对象的内容已经处理完毕。
		if ((!objNameStack.isEmpty()) && (objNameStack.peek().equals(name)))
		{
			typeStack.pop();
			objNameStack.pop();
			objStack.pop();
			if (!typeStack.isEmpty())
				xmlTypeDesc = typeStack.peek(); // 提取对应结构的描述信息  
			if (!typeStack.isEmpty())
				parentObj = objStack.peek(); // 取得对应堆栈上的对象        				
		}
		// An empty typeStack means the root finished: it becomes the SoapMessage body if an
		// Envelope was seen, else the message itself, and curName is cleared so the next body
		// element starts a new root.
		if (typeStack.isEmpty()) // 已经是根字段，则将当前对象作为消息的解析结果
		{
			xmlTypeDesc = null;
			curName = null;
			if (parentObj instanceof SoapMsgBase)
	    	{
				if ((soapMsg != null) && (soapMsg instanceof SoapMessage))
					((SoapMessage)soapMsg).setBody((SoapMsgBase)parentObj);
				else
					soapMsg = (SoapMsgBase)parentObj;
	    	}
			return;// 直接退出	
		}

		// Otherwise the ending element is a field of the object now on top and is set through its
		// setter.
		Class <?> typeClass = xmlTypeDesc.getTypeClass();
		XmlFieldDesc xmlFieldDesc = xmlTypeDesc.getFieldByName(curName); // 查找当前元素对应的字段描述
		if (xmlFieldDesc == null) // 没有为当前的字段在结构描述中定义		
		{
			// 针对字段的自定义命名空间做处理。 根据映射堆栈查找xml字段描述信息。
			xmlFieldDesc = xmlTypeDesc.getFieldByName(qNameMapping.get(curName));
			if (xmlFieldDesc == null)
				throw new SAXException("字段'" + parentObj.getClass().getSimpleName() + "'不存在子字段'" + curName.toString() + "'");
		}
		
		// e.g. enc:arrayType "ns:Item[3]" with only two elements added fails here.
		if ((!arrFieldNameStack.isEmpty()) && (arrFieldNameStack.peek().equals(name)))
		{
			arrTypeNameStack.pop();
			arrFieldNameStack.pop();
			Integer size = arrSizeStack.pop();
			ArrayList <?>arr = null;

			try {
				Method method = typeClass.getMethod("get" + xmlFieldDesc.getFieldName());
				arr = (ArrayList <?>)method.invoke(parentObj);
			} catch (Exception e) {
				throw new SAXException(e.getMessage(), e);
			}
			
			if(arr.size() != size)
				throw new SAXException("数组字段长度不匹配，期望值：" + size + "，实际值：" + arr.size() + "。");
		}
		
		Class <?> fieldClass = xmlFieldDesc.getTypeClass();
		
		String fieldName = xmlFieldDesc.getFieldName();
		String methodName = "";
		
		try {
			Method method;
			// Base64 fields take byte[], RelationType fields use setRelation plus field name with
			// (String, EntityInfo), and all others use a setter taking exactly the field class.
			// For a structured field none of the value branches below applies, yet this setter
			// must still exist.
			if (fieldClass == Base64.class) // 二进制信息
			{
				methodName = "set" + fieldName; 
				method = typeClass.getMethod(methodName, byte[].class);
			}
			else if (fieldClass == RelationType.class)
			{
				methodName = "setRelation" + fieldName;
				method = typeClass.getMethod(methodName, String.class, EntityInfo.class);
			}
			else
			{
		        methodName = "set" + fieldName; 
		        method = typeClass.getMethod(methodName, fieldClass);
			}
			
	        // The field is marked present before its value is parsed, so an empty numeric element
	        // still counts as present.
	        if (parentObj instanceof MsgField)
	        {
  	            ((MsgField)parentObj).setPresent(fieldName, true);
	        }
	        
			// String fields are set even when the text is empty.
			if ((fieldClass == String.class) || (fieldClass == StringBuffer.class))
			{
	            String curValue = baCurValue.toString().trim();

				method.invoke(parentObj, fieldClass == StringBuffer.class ? new StringBuffer(curValue) : curValue);
			}
			else if (fieldClass == int.class)
			{
	            String curValue = baCurValue.toString().trim();
	            if (curValue.length() != 0) // 不为空才设置进去
	                method.invoke(parentObj, Integer.parseInt(curValue));
			}
			else if (fieldClass == long.class)
			{
	            String curValue = baCurValue.toString().trim();
	            if (curValue.length() != 0) // 不为空才设置进去
	                method.invoke(parentObj, Long.parseLong(curValue));
	        		
			}
			else if (fieldClass == short.class)
			{
	            String curValue = baCurValue.toString().trim();
	            if (curValue.length() != 0) // 不为空才设置进去
	                method.invoke(parentObj, Short.parseShort(curValue));
		        		
			}
			else if (fieldClass == float.class)
			{
		        String curValue = baCurValue.toString().trim();
		        if (curValue.length() != 0) // 不为空才设置进去
		            method.invoke(parentObj, Float.parseFloat(curValue));
		        	
			}
			else if (fieldClass == double.class)
			{
		        String curValue = baCurValue.toString().trim();
		        if (curValue.length() != 0) // 不为空才设置进去
		            method.invoke(parentObj, Double.parseDouble(curValue));
			}
			else if (fieldClass == Base64.class)
			{
		        String curValue = baCurValue.toString().trim();
		        method.invoke(parentObj, Base64.decode(curValue));
			}
			else if (fieldClass == ArrayList.class) // 数组字段：字符串数组直接添加元素，结构数组则弹出数组堆栈
			{
				Class <?>subFieldClass = xmlFieldDesc.getSubTypeClass();
				// A null sub type is handled like a structure list: only the array stacks pop, and
				// nothing is added.
				if ((subFieldClass == null) || (subFieldClass != String.class))
				{
					// 如果是结构数据，则弹出类型堆栈中的结构信息
					if(!arrTypeStack.isEmpty()) {
						arrTypeStack.pop();
						arrStack.pop();
					}
				}
				else
				{
					// A list of strings gets each element's trimmed text appended through the
					// field's getter.
					methodName = "get" + fieldName; // 添加到数组中去
					Method getMethod = typeClass.getMethod(methodName);
					ArrayList <String>arr = (ArrayList <String>)getMethod.invoke(parentObj);
					arr.add(baCurValue.toString().trim());
				}
			}
			else if (fieldClass == CDataField.class)
			{
				// Without a codec, or when isValidXml rejects the text, the CDATA field is left
				// unset.
				if (cdataCodec != null)
				{
			        String curValue = baCurValue.toString().trim();
			        if(isValidXml(curValue)){
			        	
				        EntityInfo oEntInfo = cdataCodec.getEntityInfo();
			        	// When the CDATA codec shares this handler's XmlEntityInfo, the encoding
			        	// is cleared for the nested decode and restored afterwards, also when
			        	// the decode or the setter throws.
			        	if(oEntInfo == entityInfo && oEntInfo != null && oEntInfo instanceof XmlEntityInfo){
						    XmlEntityInfo oXmlEntInfo = (XmlEntityInfo)oEntInfo;
						    String sOldEncoding = oXmlEntInfo.getEncoding();
						    oXmlEntInfo.setEncoding("");
						    try {
						        MsgBase cdataField = cdataCodec.decode(baCurValue);
						        method.invoke(parentObj, cdataField);
						    } finally {
						        oXmlEntInfo.setEncoding(sOldEncoding);
						    }
			        	}else{
					        MsgBase cdataField = cdataCodec.decode(baCurValue);
						    method.invoke(parentObj, cdataField);
			        	}
			        }
				}
			}else if(fieldClass == RelationType.class)
			{
				// The trimmed text and this handler's entity info go to the relation setter
				// together.
				String curValue = baCurValue.toString().trim();
				method.invoke(parentObj, curValue,entityInfo);
			}

		} catch (NoSuchMethodException nsme){
			throw new SAXException("在解码消息字段'" + fieldName + "'时出错：类" + parentObj.getClass().getName() + "没有定义函数" + methodName);
		} catch (IllegalAccessException iae){
			throw new SAXException("在解码消息字段'" + fieldName + "'时调用类" + parentObj.getClass().getName() + "的函数" + methodName + "出错: " + iae.getMessage());
		} catch (IllegalArgumentException iae) {
			throw new SAXException("在解码消息字段'" + fieldName + "'时调用类" + parentObj.getClass().getName() + "的函数" + methodName + "出错: " + iae.getMessage());
		} catch (InvocationTargetException ite) {
			throw new SAXException("在解码消息字段'" + fieldName + "'时调用类" + parentObj.getClass().getName() + "的函数" + methodName + "出错: " + ite.getMessage());
		} catch (ToolException te) {
			throw new SAXException("在解码消息字段'" + fieldName + "'时出错：" + te.getMessage(), te);
		}
		
		// Restores curName to the enclosing element so its next child or end tag is matched
		// against it.
		if (!nameStack.isEmpty()) // 如果不是根节点，
    	{
    		curName = nameStack.peek(); // 设置父节点名称
    	}		
    }
    
    /**
     * Empty text is rejected; text containing "<?xml" must also contain "?>" followed by at least
     * one character, e.g. "<?xml version='1.0'?>" alone fails. Any other non-empty text passes.
     */
    protected boolean isValidXml(String str){
    	if(str.length() <= 0 ){
    		return false;
    	}
    	
    	if(str.indexOf("<?xml") != -1){
    		int idx = str.indexOf("?>");
    		if(idx == -1){
    			return false;
    		}else{
    			if(str.length()-idx-2 <= 0){
    				return false;
    			}
    		}
    	}
        
		return true;
    	
    }

    /**
     * 通过XML消息名称创建对应的根消息类型描述
     * @param name - 消息的XML名称
     * @return 对应的根类型描述，如果找不到，则返回null。
     */
    protected XmlTypeDesc createRootTypeDesc(QName name)
    {
    	// Returns null when no creator was given, which startBody turns into a SAXException.
    	return soapMsgCreator == null ? null : soapMsgCreator.getTypeDesc(name);
    }

}
