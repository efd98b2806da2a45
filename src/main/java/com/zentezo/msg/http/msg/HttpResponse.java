package com.zentezo.msg.http.msg;

import com.zentezo.msg.http.element.HttpStatusLine;

public class HttpResponse extends HttpMsgBase
{
    public HttpStatusLine statusLine;

    public HttpResponse()
    {
        statusLine = new HttpStatusLine();
        // Index 0 puts the status line ahead of the headers and body added by init() in the
        // superclass constructor.
        insertElement(0, statusLine);
    }

    /**
     * Sets the name of the element.
     *
     * @param name message name
     */
    public void setName(String name)
    {
        // The message name is held by the status line, not by the base message.
        statusLine.setName(name);
    }

    /**
     * Returns the message name.
     *
     * @return message name
     */
    public String getName()
    {
        return statusLine.getName();
    }

    /**
     * Returns a deep copy of the message.
     *
     * return the message copy
     */
    public Object clone() throws CloneNotSupportedException
    {
        HttpResponse msg =  (HttpResponse)super.clone();

        msg.statusLine = (HttpStatusLine)statusLine.clone();
        // Inserted at index 0 again so the copied status line precedes the copied headers and body
        // added by the superclass clone.
        msg.insertElement(0, msg.statusLine);

        return msg;
    }
}
