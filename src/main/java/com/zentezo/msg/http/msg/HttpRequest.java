package com.zentezo.msg.http.msg;

import com.zentezo.msg.http.element.HttpRequestLine;

public class HttpRequest extends HttpMsgBase
{
    public HttpRequestLine requestLine;


    public HttpRequest()
    {
        requestLine = new HttpRequestLine();
        // Index 0 puts the request line ahead of the headers and body added by init() in the
        // superclass constructor.
        insertElement(0, requestLine);
    }

    /**
     * Sets the name of the element.
     *
     * @param name message name
     */
    public void setName(String name)
    {
        // The message name is held by the request line, not by the base message.
        requestLine.setName(name);
    }

    /**
     * Returns the message name.
     *
     * @return message name
     */
    public String getName()
    {
        return requestLine.getName();
    }

    /**
     * Returns a deep copy of the message.
     *
     * return the message copy
     */
    public Object clone() throws CloneNotSupportedException
    {
        HttpRequest msg =  (HttpRequest)super.clone();

        msg.requestLine = (HttpRequestLine)requestLine.clone();
        // Inserted at index 0 again so the copied request line precedes the copied headers and
        // body added by the superclass clone.
        msg.insertElement(0, msg.requestLine);

        return msg;
    }
}
