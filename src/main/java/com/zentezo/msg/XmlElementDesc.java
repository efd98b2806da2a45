package com.zentezo.msg;

/**
 * XmlElementDesc describes a field written as an XML element.
 */

public class XmlElementDesc extends XmlFieldDesc{

	private boolean nillable = false;

    public XmlElementDesc(){
    	super();
    }

    /**
     * Always true: this descriptor writes its field as an element.
     */
    public boolean isElement(){
    	return true;
    }

    public void setNillable(boolean nillable){
    	this.nillable = nillable;
    }
}
