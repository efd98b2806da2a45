/*
 * Holds the metadata of one message field: a local name and a field name, the Java type with an
 * optional element type, a value format and a default value tagged with one of the two VAL_TYPE
 * constants. It is a plain mutable holder, and none of its setters check their input.
 */
package com.zentezo.msg;

/**
 * MsgFieldDesc describes a field of a message.
 */

public class MsgFieldDesc{

	private String localName = "";
	private String fieldName = "";
	private Class<?> javaType = null;
	//默认为 null,即无子类型, 类型为数组时 subJavaType为其包含类型
	private Class<?> subJavaType = null;
	
	private String valueFormat = "";
	
	/**
	 * Unlike the name and format strings, which start as "", the default value starts as null, so
	 * callers must allow for getDefaultValue returning null.
	 */
	private String defValue = null;
	//默认为 VAL_TYPE_NORMAL, 否则为 VAL_TYPE_ENT_FUNC
	private int	defValType = VAL_TYPE_NORMAL;
        
    public MsgFieldDesc(){
    	this("");        
    }
    
    /**
     * The field name starts equal to the local name and only differs after setFieldName; passing
     * null leaves both names null.
     */
    public MsgFieldDesc( String mLocalName ){
    	localName = mLocalName;
    	fieldName = localName;
    }
    
	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getValueFormat() {
		return valueFormat;
	}

	public void setValueFormat(String valueFormat) {
		this.valueFormat = valueFormat;
	}
	
	public String getDefaultValue() {
		return defValue;
	}

	public void setDefaultValue(String defValue) {
		this.defValue = defValue;
	}
  
	public int getDefaultValueType() {
		return defValType;
	}

	public void setDefaultValueType(int defValType) {
		this.defValType = defValType;
	}

	public Class<?> getTypeClass() {
		return javaType;
	}

	public void setTypeClass(Class<?> javaType) {
		this.javaType = javaType;
	}

	public Class<?> getSubTypeClass() {
		return subJavaType;
	}

	public void setSubTypeClass(Class<?> subType) {
		this.subJavaType = subType;
	}
        
	/**
	 * These are the values meant for setDefaultValueType, but the setter stores any int unchecked.
	 */
	public static final int VAL_TYPE_NORMAL   = 0 ;
	public static final int VAL_TYPE_ENT_FUNC = 1 ;
}
