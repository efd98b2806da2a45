/*
 * Holds a Content-Type value as a main type plus a name-to-value attribute map. decode rebuilds
 * both from text, and encode writes them back out. decode runs a three-state character scanner.
 * Text before a ';' becomes the main type, text before '=' becomes an attribute name, and a quote
 * starts a mode in which ';' and '=' are kept as plain characters. encode prints the main type,
 * then each attribute in HashMap iteration order, which is not fixed.
 */
package com.zentezo.msg.http.element;

import java.util.HashMap;
import java.util.Iterator;

/**
 * HTTP消息Header域Content-Type的对象表示形式
 */
public class HttpContentType
{
    /** Content-Type的主类型 */
    protected String mmType = "";
    
    /** Content-Type的各个attribute域 */
    protected HashMap<String, String> attrs = new HashMap<String, String>();

    /**
     * 缺省构造器
     */
    public HttpContentType()
    {
    }

    /**
     * 获取域的主类型
     * 
     * @return String - 域的主类型
     */
    public String getMMType()
    {
        return mmType;
    }

    /**
     * 设置域的主类型
     */
    public void setMMType(String mmType)
    {
        this.mmType = mmType;
    }

    /**
     * 获取域的attribute域的值
     * 
	 * @param name String - 域名
	 * 
     * @return String - 域的attribute域的值
     */
    public String getAttribute(String name)
    {
        return attrs.get(name);
    }

    /**
     * 设置域的attribute域的值
     * 
     * @param name String - 名称
     * @param value String - 值 
     */
    public void addAttribute(String name, String value)
    {
        // Null or whitespace-only names are dropped silently, so this path never stores an empty
        // key; the value itself may be null.
        if ((name != null) && (name.trim().length() > 0))
        {
            attrs.put(name, value);
        }
    }

    /**
     * 对域值进行解码
     * 
     * @param contentType String - 待解码的值
     */
    public void decode(String contentType)
    {
        StringBuffer sbTmp = new StringBuffer();

        String name = null;

        // parser的状态:
        // 0: 未处理状态
        // 1: attribute name已解析
        // 2: " or ' 已收到
        int state = 0;

        // Both fields are reset first, so decode replaces any earlier state rather than merging
        // into it.
        mmType = "";
        attrs.clear();

        for (int i = 0; i < contentType.length(); i++)
        {
            char curCh = contentType.charAt(i);

            switch (state)
            {
            case 0: // 未处理
                // In state 0 each ';' stores the buffered text as the main type, so a later
                // segment without '=' overwrites it. For example, "a; b" ends with mmType "b",
                // taken by the flush after the loop.
                if (curCh == ';')
                {
                    mmType = sbTmp.toString().trim();
                    sbTmp.delete(0, sbTmp.length());
                }
                else if (curCh == '=')
                {
                    // '=' ends an attribute name, and its value is gathered in state 1. A later
                    // '=' inside the value is simply appended, so "x=a=b" yields x = "a=b".
                    name = sbTmp.toString().trim();
                    sbTmp.delete(0, sbTmp.length());
                    state = 1;
                }
                else
                    sbTmp.append(curCh);

                break;
            case 1: // attribute name已解析

                if (curCh == ';')
                {
                    if (name != null)
                        attrs.put(name, sbTmp.toString().trim());

                    sbTmp.delete(0, sbTmp.length());
                    name = null;
                    state = 0;
                }
                else if ((curCh == '"') || (curCh == '\''))
                {
                    // A quote that opens the value (only whitespace before it) is dropped, so
                    // charset="utf-8" stores utf-8. A quote after other value text is kept in the
                    // buffer.
                    if (sbTmp.toString().trim().length() > 0)
                        sbTmp.append(curCh);

                    state = 2;
                }
                else
                    sbTmp.append(curCh);

                break;
            case 2: // " or ' 已收到
                // Either quote character closes the quoted run, whichever one opened it, and the
                // closing quote is never stored.
                if ((curCh == '"') || (curCh == '\''))
                    state = 1;
                else
                    sbTmp.append(curCh);

                break;
            }
        }

        // 要处理剩下的内容
        String sTmp = sbTmp.toString().trim();

        // The pending buffer is flushed after the loop. In state 0 it becomes the main type; in
        // states 1 and 2 it becomes the pending name's value, so an unclosed quote still yields
        // its text. For example, "text/html; charset=utf-8" gives mmType "text/html" and charset
        // "utf-8".
        if ((name != null) || (sTmp.length() > 0))
        {
            switch (state)
            {
            case 0: // 未处理
            	mmType = sTmp;
                break;
            case 1: // attribute name已解析
            case 2: // " or ' 已收到
                if (name != null)
                    attrs.put(name, sTmp);

                break;
            }
        }
    }

    /**
     * 对域值进行编码
     */
    public String encode()
    {
        StringBuffer contentType = new StringBuffer();

        String key;

        Iterator<String> iters = attrs.keySet().iterator();

        // Values are always wrapped in double quotes, so that example encodes as text/html;
        // charset="utf-8", which decode reads back to the same fields.
        contentType.append(mmType);

        while (iters.hasNext())
        {
            key = iters.next();

            contentType.append("; ");
            contentType.append(key);
            contentType.append("=\"");
            contentType.append(attrs.get(key));
            contentType.append("\"");
        }

        return contentType.toString();
    }
}
