package com.zentezo.msg.soap.msg;

import com.zentezo.msg.soap.SoapMsgBase;
import com.zentezo.msg.soap.element.SoapHeader;

/**
 * <p>Title: SoapMessage class</p>
 * This class is used to define the whole soap message. Every message is made up of header and body.
 */
public class SoapMessage extends SoapMsgBase {
    /**
     * header and body are both expected to be non-null; getName() and clone() dereference them
     * without checks.
     */
    protected SoapHeader header;
    protected SoapMsgBase body;

    public SoapMessage() {
        this(new SoapHeader(), new SoapMsgBase());
    }

    public SoapMessage(SoapHeader header, SoapMsgBase body) {
        this.header = header;
        this.body = body;
    }

    public void setHeader(SoapHeader header) { this.header = header; }

    public SoapHeader getHeader() { return header; }

    public void setBody(SoapMsgBase body) { this.body = body; }

    public SoapMsgBase getBody() { return body; }

    /**
     * The message name is taken from the body, so a null body throws NullPointerException here.
     */
    public String getName() {
        return this.body.getName();
    }

    /**
     * Make a deep copy of this object.
     * @return Object
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        SoapMessage obj = (SoapMessage)super.clone();
        // Both parts are cloned, so the copy shares neither header nor body with this message.
        obj.body = (SoapMsgBase)body.clone();
        obj.header = (SoapHeader)header.clone();
        return obj;
    }

}
