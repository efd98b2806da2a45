/*
 * Keeps an ordered list of HttpHeader elements and encodes or decodes them as one block of header
 * lines. decode clears the list, then repeatedly creates an HttpHeader and lets it consume one
 * "name: value" CRLF line, stopping at the empty CRLF line that ends the block. encode and format
 * walk the list in order and delegate to each header. A name lookup returns the first exact,
 * case-sensitive match, while removal by name drops every match.
 */
package com.zentezo.msg.http.element;

import com.zentezo.msg.Element;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

import java.util.ArrayList;

/**
 * 封装了HTTP消息头域的列表对象
 */
public class HttpHeaderList extends Element
{
    /** HTTP消息头域列表 */
    protected ArrayList<HttpHeader> headers = new ArrayList<HttpHeader>();

    /**
     * 构造一个HttpHeaderList对象
     */
    public HttpHeaderList()
    {
    }

    /**
     * 添加一个HTTP消息头域
     * 
     * @param header HttpHeader - 消息头域
     */
    public void addHeader(HttpHeader header)
    {
        // Null is ignored, and a header the list already contains (by equals) is not added a
        // second time.
        if ((header != null) && (!headers.contains(header)))
        {
            headers.add(header);
        }
    }

    /**
     * 添加一个指定名称和指定值的http消息头，如果已经具有相同名称的消息头，直接更新其值
     * 
	 * @param headerName String - 报文头名称
	 * @param headerValue String - 报文头值
     */
    public void addHeader(String headerName, String headerValue)
    {
        // An existing header with this name is updated in place, keeping its position, rather than
        // getting a duplicate appended.
        HttpHeader hh = getHeader(headerName);

        if (hh == null)
        {
            hh = new HttpHeader(headerName);
            headers.add(hh);
        }

        hh.setValue(headerValue);
    }

    /**
     * 插入一Header域到指定位置
     * 
     * @param index int - 头域位置索引
     * @param header HttpHeader - 消息头域
     */
    public void insertHeader(int index, HttpHeader header)
    {
        if ((header != null) && (!headers.contains(header)))
        {
            // Out-of-range indexes are clamped: a negative index inserts at the front, and an
            // index past the size appends at the end.
            if (index < 0)
                index = 0;
            if (index > headers.size())
                headers.add(header);
            else
                headers.add(index, header);
        }
    }

    /**
     * 获取当前HTTP报文头中头域的数量
     * 
     * @return int - 头域的数量
     */
    public int getHeaderNumber()
    {
        return headers.size();
    }

    /**
     * 返回指定索引位置的消息头域
     * 
     * @param index int - 头域列表中的索引位置
     * 
     * @return HttpHeader - HTTP消息头域
     */
    public HttpHeader getHeader(int index)
    {
        // Returns null rather than throwing for an out-of-range index.
        if ((index < 0) || (index >= headers.size()))
            return null;

        return (headers.get(index));
    }

    /**
     * 返回指定名称的消息头域
     * 
     * @param headerName String - HTTP消息头域的名称
     * 
     * @return HttpHeader - 返回指定名称的第一个HTTP消息头域
     */
    public HttpHeader getHeader(String headerName)
    {
        int len = headers.size();
        HttpHeader header = null;

        // 遍历，以确定是否具有指定名称的消息头域
        for (int i = 0; i < len; i++)
        {
            header = headers.get(i);
            if (header != null)
            {
                // headerName must be non-null, since equals is called on it. Matching is
                // case-sensitive, so "content-type" will not find "Content-Type".
                if (headerName.equals(header.getName()))
                {
                    return header;
                }
            }
        }

        return null;
    }

    /**
     * 删除一个指定消息头域
     *
     * @param header HttpHeader - 消息头域
     */
    public void removeHeader(HttpHeader header)
    {
    	headers.remove(header);
    }

    /**
     * 删除指定名称的所有消息头域
     *
     * @param hName String - 消息头域名称
     */
    public void removeHeader(String hName)
    {
    	int len = headers.size();
    	HttpHeader header = null;
    	
    	// The loop walks backwards so that remove(i) only shifts elements already visited; a
    	// forward walk would skip the element after each removal.
    	for (int i = len - 1; i >= 0; i--)
    	{
    		header = headers.get(i);
    		
    		if (header != null)
    		{
    			if (hName.equals(header.getName()))
    			{
    				headers.remove(i);
    			}
    		}
    	}
    }

    /**
     * 解码HTTP消息头域列表，直到遇到空行(CRLF)
     * 
     * @return int - 返回解码所读取的字节数
     */
    public int decode(byte[] byMsg, int start, int length) throws ToolException
    {
        headers.clear();

        int cursor = start;
        HttpHeader hdr = null;
        char ch1, ch2;

        // length is an end index into byMsg, not a count from start, which is the same convention
        // HttpHeader.decode uses.
        while (cursor < length)
        {
            ch1 = (char) byMsg[cursor];

            // A lone final byte ends the loop unconsumed, so the returned count excludes it and no
            // error is raised.
            if (cursor + 1 >= length)
                break;
            else
                ch2 = (char) byMsg[cursor + 1];

            // For example, "A: 1\r\nB: 2\r\n\r\n" from index 0 reads two 6-byte headers, then this
            // blank CRLF adds 2, so decode returns 14.
            if ((ch1 == '\r') && (ch2 == '\n'))
            {// CRLF 表示HTTP Header列表的结束位置，进入Body解码
                cursor += 2;
                break;
            }
            
            // The header joins the list before it decodes, so if HttpHeader.decode throws on a
            // malformed line, the list still holds an entry for it.
            hdr = new HttpHeader();
            headers.add(hdr);
            // HttpHeader.decode returns the bytes it consumed up to and including the LF, which
            // moves the cursor to the start of the next line.
            cursor += hdr.decode(byMsg, cursor, length);
        }
        
        return cursor - start;
    }

    /**
     * 对HTTP协议的某一部分进行编码
     * 
     * @param baMsg ByteArray - 用于编码的缓冲区
     * 
     * @return int - 返回编码的字节数目
     * @throws com.zentezo.util.ToolException - HTTP协议编码错误
     */
    public int encode(ByteArray baMsg) throws ToolException
    {
        // Only the bytes appended by this call are counted. The blank CRLF line that decode stops
        // at is not written here.
        int len = baMsg.length();
        HttpHeader sh = null;

        for (int i = 0; i < headers.size(); i++)
        {
            sh = headers.get(i);

            if (sh != null)
            {
                sh.encode(baMsg);
            }
        }

        return (baMsg.length() - len);
    }

    /**
     * 获取包含协议的某个部分的字符串，指定前导的空格数目，本方法可以
     * 用于测试，以便于检视当前的元素
     * 
     * @param buf StringBuffer - 编码缓冲区
     * @param sPrefix String - 前导
     * 
     * @return int - 返回编码的字节数
     */
    public int format(StringBuffer buf, String sPrefix) throws ToolException
    {
        int len = buf.length();
        HttpHeader sh = null;

        for (int i = 0; i < headers.size(); i++)
        {
            sh = headers.get(i);

            if (sh != null)
            {
                sh.format(buf, sPrefix);
            }
        }

        return (buf.length() - len);
    }

    /**
     * 拷贝当前对象
     * 
     * @return Object - 返回拷贝的消息对象
     * @throws java.lang.CloneNotSupportedException - 不支持对象的拷贝
     * 
     */
    public Object clone() throws CloneNotSupportedException
    {
        HttpHeaderList obj = (HttpHeaderList) super.clone();

        // A fresh list is assigned so that adding the cloned headers never touches this object's
        // list.
        obj.headers = new ArrayList<HttpHeader>();

        for (int i = 0; i < headers.size(); i++)
        {
            obj.addHeader((HttpHeader) headers.get(i).clone());
        }

        return obj;
    }
}
