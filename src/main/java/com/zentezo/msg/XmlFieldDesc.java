/*
 * Adds an XML qualified name and schema type to field metadata; subclasses decide through
 * isElement whether the field is an element.
 */
package com.zentezo.msg;

import javax.xml.namespace.QName;

/**
 * XmlFieldDesc define a class for XML element content.
 */

public abstract class XmlFieldDesc extends MsgFieldDesc{

	private QName xmlName;	
	private QName xmlType;
	
    protected XmlFieldDesc(){
    	super();
    }

     
    public QName getXmlName() {
    	return xmlName;
    }
    
    public void setXmlName(QName xmlName) {
    	this.xmlName = xmlName;
    }
    
    public QName getXmlType() {
    	return xmlType;
    }

    public void setXmlType(QName xmlType) {
    	this.xmlType = xmlType;
    }

    public abstract boolean isElement();
  

    /**
     * Reports minOccurs as zero for every field unless a subclass overrides it.
     */
    public boolean isMinOccursZero(){
    	return true;
    }
}
