package com.zentezo.msg;

/**
 * XmlAttribute
 */
public class XmlAttribute implements Cloneable{

    protected String uri;
    protected String localName;
    protected String prefix;
    /**
     * Records only whether the attribute was verified; nothing in this class sets it except the
     * constructor and setVerified.
     */
    protected boolean bVerified;

    /**
     * Construct a object.
     */
    public XmlAttribute(){
        // An empty uri, local name and prefix, marked as not verified.
        this("","","",false);
    }

    /**
     * Construct a object.
     * @param uri the namespace uri
     * @param localName the local name
     * @param prefix the namespace prefix
     * @param bVerified whether the attribute is verified
     */
    public XmlAttribute(String uri, String localName, String prefix, boolean bVerified) {
        this.uri = uri;
        this.localName = localName;
        this.prefix = prefix;
        this.bVerified = bVerified;
    }

    public void setUri(String uri){
        this.uri = uri;
    }

    public String getUri(){
        return this.uri;
    }

    public void setLocalName(String localName){
        this.localName = localName;
    }

    public String getLocalName(){
        return this.localName;
    }

    public void setPrefix(String prefix){
        this.prefix = prefix;
    }

    public String getPrefix(){
        return this.prefix;
    }

    /**
     * set the bVerified value
     * @param bVerified boolean value
     */
    public void setVerified(boolean bVerified){
	this.bVerified = bVerified;
    }

    /**
     * check the message is Verfied
     * @return the bVerified value
     */
    public boolean getVerified(){
	return this.bVerified;
    }


    /**
     * clone this object
     * @return a copy of this object
     * @exception CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException{
        // This is a shallow copy, so the copy shares the same String instances, which is harmless
        // because strings are immutable.
        return super.clone();
    }
	
}
