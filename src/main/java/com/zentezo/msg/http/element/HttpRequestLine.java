/*
 * Represents an HTTP request line. The element name holds the method, alongside the URL, protocol
 * name and version, which default to "HTTP" and "1.0". decode is a five-state byte scanner that
 * splits "METHOD URL PROTO/VERSION" CRLF at the first space, the second space, the first '/' after
 * the URL, and the CR. It throws ToolException on a misplaced separator or when the line ends
 * before its LF. encode writes the same layout back, and format does the same with a
 * caller-supplied prefix for inspection.
 */
package com.zentezo.msg.http.element;

import com.zentezo.msg.Element;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

/**
 * HTTP请求行对象，支持请求行的编码、解码
 */
public class HttpRequestLine extends Element
{
    /** HTTP协议名称 */
    protected String protocol = "HTTP";

    /** HTTP协议版本 */
    protected String version = "1.0";

    /** HTTP请求的URL */
    protected String url = "";

    /**
     * 创建HTTP请求行对象
     */
    public HttpRequestLine()
    {
    }

    /**
     * 创建HTTP请求行对象
     * 
     * @param  name - 请求行名称（HTTP方法）
     */
    public HttpRequestLine(String name)
    {
        super(name);
    }

    /**
     * 创建HTTP请求行对象
     * 
     * @param  name - 请求行名称（HTTP方法）
     * @param  optional - 是否可选对象
     */
    public HttpRequestLine(String name, boolean optional)
    {
        super(name, optional);
    }

    /**
     * 创建HTTP请求行对象
     * 
     * @param  name - 请求行名称（HTTP方法）
     * @param  optional - 是否可选对象
     * @param  present - 对象是否存在
     */
    public HttpRequestLine(String name, boolean optional, boolean present)
    {
        super(name, optional, present);
    }

    /**
     * 设置HTTP请求的URL
     * 
     * @param url String - 请求的URL
     */
    public void setURL(String url)
    {
        this.url = url;
    }

    /**
     * 获取HTTP请求的URL
     * 
     * @return String - HTTP请求的URL
     */
    public String getURL()
    {
        return url;
    }

    /**
     * 设置HTTP请求的协议
     * 
     * @param protocol String - 请求的协议
     */
    public void setProtocol(String protocol)
    {
        this.protocol = protocol;
    }

    /**
     * 获取HTTP请求的协议
     * 
     * @return String - HTTP请求的协议
     */
    public String getProtocol()
    {
        return protocol;
    }

    /**
     * 设置HTTP请求的协议版本
     */
    public void setVersion(String version)
    {
        this.version = version;
    }

    /**
     * 获取HTTP请求的协议版本
     * 
     * @return String - HTTP请求的协议版本
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * 对协议的某一部分进行解码
     * 
     * @param byMsg byte[] - 待解码的编码缓冲区
     * @param start int - 起始解码位置
     * @param length int - 可解码的最大长度
     * 
     * @return int - 返回解码所读取的字节数
     * @throws com.zentezo.util.ToolException - 请求行解码错误
     */
    public int decode(byte[] byMsg, int start, int length) throws ToolException
    {
        // parser的状态:
        // 0: 未处理状态
        // 1: method已收到
        // 2: url已收到
        // 3: 协议名称已收到
        // 4: 请求行结束符(\r)已收到
        int state = 0;
        // i is declared outside the loop because its final value, one past the LF, gives the
        // consumed byte count.
        int i;
        boolean seenEnd = false;

        ByteArray baTmp = new ByteArray();

        // length is an end index, not a count from start. The seenEnd test stops the scan right
        // after the LF, so the bytes that follow are left for the header list.
        for (i = start; (i < length) && !seenEnd; i++)
        {
            byte ch = byMsg[i];
            
            switch (state)
            {
            case 0: // 未处理
                // The method ends at the first space. A '/' before it is rejected, so a line that
                // starts with a path, such as "/index.html HTTP/1.0", fails here.
                if (ch == ' ')
                {// 方法名称结束
                    state = 1;
                    name = baTmp.toString();
                    baTmp.clear();
                }
                else if ((ch == '/') || (ch == '\r') || (ch == '\n'))
                {// 错误的请求行
                    throw new ToolException("HTTP message Decode error: Invalid format of Request-Line.");
                }
                else
                {
                    baTmp.append(ch);
                }

                break;
            case 1: // method已收到
                // State 1 stops only at a space, so the URL may contain '/' freely; "/a/b" is kept
                // whole.
                if (ch == ' ')
                {// URL收到
                    state = 2;
                    url = baTmp.toString();
                    baTmp.clear();
                }
                else if ((ch == '\r') || (ch == '\n'))
                {// 错误的请求行
                    throw new ToolException("HTTP message Decode error: Invalid format of Request-Line.");
                }
                else
                {
                    baTmp.append(ch);
                }

                break;
            case 2: // url已收到
                // The protocol ends at the first '/' after the URL, so "HTTP/1.1" gives protocol
                // "HTTP". A space or line break before any '/', as in a line with no version, is
                // an error.
                if (ch == '/')
                {// URL解析完成，已经收到有效协议名称
                    state = 3;
                    protocol = baTmp.toString();
                    baTmp.clear();
                }
                else if ((ch == ' ') || (ch == '\r') || (ch == '\n'))
                {// 错误的请求行
                    throw new ToolException("HTTP message Decode error: Invalid format of Request-Line.");
                }
                else
                {
                    baTmp.append(ch);
                }

                break;
            case 3: // 协议名称已收到
                // The version is everything up to the CR. A space there is rejected, but further
                // '/' characters stay in the version.
                if (ch == '\r')
                {// 请求行已经结束
                    state = 4;
                    version = baTmp.toString();
                    baTmp.clear();
                }
                else if (ch == ' ')
                {// 错误的请求行
                    throw new ToolException("HTTP message Decode error: Invalid format of Request-Line.");
                }
                else
                {
                    baTmp.append(ch);
                }

                break;
            case 4: // 请求行结束符(\r)已收到
                // The CR must be followed directly by LF; any other byte rejects the line.
                if (ch == '\n')
                {// 请求行结束符(\r\n)已收到
                    seenEnd = true;
                }
                else
                {
                    throw new ToolException("HTTP message Decode error: Invalid format of Request-Line.");
                }

                break;
            }
        }

        // Reached when the range ends before the CRLF, so a truncated request line always throws
        // rather than returning a short count.
        if (!seenEnd)
        {// 消息没有完整
            throw new ToolException("HTTP message Decode error: Invalid format of Request-Line.");
        }

        // For example, "GET /x HTTP/1.1\r\n" from index 0 sets name "GET", url "/x", protocol
        // "HTTP" and version "1.1", and returns 17.
        return (i - start);
    }

    /**
     * 对协议的某一部分进行编码
     * 
     * @param baMsg ByteArray - 用于编码的缓冲区
     * 
     * @return int - 返回编码的字节数
     * @throws com.zentezo.util.ToolException - 请求行编码错误
     */
    public int encode(ByteArray baMsg) throws ToolException
    {
        int len = baMsg.length();
        // Fields are written as stored. decode reads the line back only if the method and URL
        // contain no space and the protocol contains no '/'.
        baMsg.append(name).append(" ").append(url).append(" ").append(protocol).append("/")
        		.append(version).append("\r\n");

        // Counts only the bytes this call appended, by comparing against the buffer length taken
        // before writing.
        return (baMsg.length() - len);
    }

    /**
     * 生产当前元素的ASCII格式，指定前导的空格数目，本方法可以用于测试
     * 
     * @param buf StringBuffer - 编码缓冲区
     * @param sPrefix String - 域的前导字符串
     * 
     * @return int - 返回编码的字节数
     */
    public int format(StringBuffer buf, String sPrefix) throws ToolException
    {
        int len = buf.length();

        // Same layout as encode, with sPrefix in front, so the two outputs differ only by the
        // prefix.
        buf.append(sPrefix).append(name).append(" ").append(url).append(" ").append(protocol).append("/")
        		.append(version).append("\r\n");

        return (buf.length() - len);
    }
}
