package com.zentezo.msg.http.msg;

import com.zentezo.msg.ElementMsgBase;
import com.zentezo.msg.http.element.HttpHeaderList;
import com.zentezo.msg.http.element.HttpMsgBody;

public class HttpMsgBase extends ElementMsgBase
{
    /**
     * contains the header of the http message definition
     */
    public HttpHeaderList headers;
    /**
     * message body of the http message definition
     */
    public HttpMsgBody msgBody;

    /**
     * default constructor of the message class
     */
    public HttpMsgBase()
    {
        // Runs after the superclass constructor, so headers and body are the first two elements
        // until a subclass inserts before them.
        init();
    }

    /**
     * constructor of the message class
     *
     * @param name name of the message
     */
    public HttpMsgBase(String name)
    {
        super(name);
        init();
    }

        /**
     * 初始化消息结构元素
     */
    protected void init()
    {
        // Headers are registered before the body, so the element order is headers first and body
        // second.
        headers = new HttpHeaderList();
        msgBody = new HttpMsgBody();
        
        addElement(headers);
        addElement(msgBody);
    }

    /**
     * Returns a deep copy of the message.
     *
     * return the message copy
     */
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone() copies the element list from the base class, so the copied headers and
        // body are added to the copy here; the order headers then body matches init().
        HttpMsgBase msg =  (HttpMsgBase)super.clone();

        msg.headers = (HttpHeaderList)headers.clone();
        msg.msgBody = (HttpMsgBody)msgBody.clone();

        msg.addElement(msg.headers);
        msg.addElement(msg.msgBody);

        return msg;
    }
}
