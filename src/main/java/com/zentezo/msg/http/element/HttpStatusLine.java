/*
 * Represents an HTTP status line. The element name holds the status code, alongside the protocol,
 * version and reason phrase, which default to "HTTP", "1.0" and empty. decode scans "PROTO/VERSION
 * CODE REASON" CRLF with five states, splitting at the first '/', then at two spaces, then at the
 * CR. It throws ToolException for a misplaced separator or a missing CRLF. encode and format
 * rebuild the line in the same field order.
 */
package com.zentezo.msg.http.element;

import com.zentezo.msg.Element;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

/**
 * HTTP状态行对象，支持状态行的编码、解码
 */
public class HttpStatusLine extends Element
{
    /** HTTP协议名称 */
    protected String protocol = "HTTP";

    /** HTTP协议版本 */
    protected String version = "1.0";

    /** HTTP请求状态的原因 */
    protected String reason = "";

    /**
     * 创建HTTP状态行对象
     */
    public HttpStatusLine()
    {
    }

    /**
     * 创建HTTP状态行对象
     * 
     * @param  name - 状态行名称（HTTP状态码）
     */
    public HttpStatusLine(String name)
    {
        super(name);
    }

    /**
     * 创建HTTP状态行对象
     * 
     * @param  name - 状态行名称（HTTP状态码）
     * @param  optional - 是否可选对象
     */
    public HttpStatusLine(String name, boolean optional)
    {
        super(name, optional);
    }

    /**
     * 创建HTTP状态行对象
     * 
     * @param  name - 状态行名称（HTTP状态码）
     * @param  optional - 是否可选对象
     * @param  present - 对象是否存在
     */
    public HttpStatusLine(String name, boolean optional, boolean present)
    {
        super(name, optional, present);
    }

    /**
     * 设置HTTP响应的协议
     * 
     * @param protocol String - 响应的协议
     */
    public void setProtocol(String protocol)
    {
        this.protocol = protocol;
    }

    /**
     * 获取HTTP响应的协议
     * 
     * @return String - HTTP响应的协议
     */
    public String getProtocol()
    {
        return protocol;
    }

    /**
     * 设置HTTP响应的协议版本
     */
    public void setVersion(String version)
    {
        this.version = version;
    }

    /**
     * 获取HTTP响应的协议版本
     * 
     * @return String - HTTP响应的协议版本
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * 设置HTTP请求状态的原因
     * 
     * @param reason String - 状态原因
     */
    public void setReason(String reason)
    {
        this.reason = reason;
    }

    /**
     * 获取HTTP请求状态的原因
     * 
     * @return String - HTTP请求状态的原因
     */
    public String getReason()
    {
        return reason;
    }

    /**
     * 对协议的某一部分进行解码
     * 
     * @param byMsg byte[] - 待解码的编码缓冲区
     * @param start int - 起始解码位置
     * @param length int - 可解码的最大长度
     * 
     * @return int - 返回解码所读取的字节数
     * @throws com.zentezo.util.ToolException - 状态行解码错误
     */
    public int decode(byte[] byMsg, int start, int length) throws ToolException
    {
        // parser的状态:
        // 0: 未处理状态
        // 1: 协议已收到
        // 2: 版本已收到
        // 3: 状态码已收到
        // 4: 状态行结束符(\r)已收到
        int state = 0;
        int i;
        boolean seenEnd = false;

        ByteArray baTmp = new ByteArray();

        // length is an end index, and the scan stops right after the LF, so the following header
        // bytes are left untouched.
        for (i = start; (i < length) && !seenEnd; i++)
        {
            byte ch = byMsg[i];
            
            switch (state)
            {
            case 0: // 未处理
                // The protocol ends at the first '/'. A space or line break before it is rejected.
                if (ch == '/')
                {// 协议名称结束
                    state = 1;
                    protocol = baTmp.toString();
                    baTmp.clear();
                }
                else if ((ch == ' ') || (ch == '\r') || (ch == '\n'))
                {// 错误的状态行
                    throw new ToolException("HTTP message Decode error: Invalid format of Status-Line.");
                }
                else
                {
                    baTmp.append(ch);
                }

                break;
            case 1: // 协议已收到
                // The version ends at the next space. Another '/' there is rejected, so "HTTP/1/1"
                // fails.
                if (ch == ' ')
                {// 版本号收到
                    state = 2;
                    version = baTmp.toString();
                    baTmp.clear();
                }
                else if ((ch == '/') || (ch == '\r') || (ch == '\n'))
                {// 错误的状态行
                    throw new ToolException("HTTP message Decode error: Invalid format of Status-Line.");
                }
                else
                {
                    baTmp.append(ch);
                }

                break;
            case 2: // 版本已收到
                // The status code ends at the next space and is stored in name without any numeric
                // check. "HTTP/1.1 200\r\n", with no space after the code, fails because its CR
                // arrives in state 2.
                if (ch == ' ')
                {// 状态码已收到
                    state = 3;
                    name = baTmp.toString();
                    baTmp.clear();
                }
                else if ((ch == '/') || (ch == '\r') || (ch == '\n'))
                {// 错误的状态行
                    throw new ToolException("HTTP message Decode error: Invalid format of Status-Line.");
                }
                else
                {
                    baTmp.append(ch);
                }

                break;
            case 3: // 状态码已收到
                // The reason takes every byte up to the CR, spaces and '/' included, so "Not
                // Found" is kept whole. It is empty when the CR directly follows the code's space.
                if (ch == '\r')
                {// 状态行已经结束
                    state = 4;
                    reason = baTmp.toString();
                    baTmp.clear();
                }
                else
                {
                    baTmp.append(ch);
                }

                break;
            case 4: // 状态行结束符(\r)已收到
                // The CR must be followed directly by LF; any other byte rejects the line.
                if (ch == '\n')
                {// 状态行结束符(\r\n)已收到
                    seenEnd = true;
                }
                else
                {
                    throw new ToolException("HTTP message Decode error: Invalid format of Status-Line.");
                }

                break;
            }
        }

        // Reached when the range ends before the CRLF, so a truncated status line always throws.
        if (!seenEnd)
        {// 消息没有完整
            throw new ToolException("HTTP message Decode error: Invalid format of Status-Line.");
        }

        // For example, "HTTP/1.1 404 Not Found\r\n" from index 0 gives protocol "HTTP", version
        // "1.1", name "404" and reason "Not Found", and returns 24.
        return (i - start);
    }

    /**
     * 对协议的某一部分进行编码
     * 
     * @param baMsg ByteArray - 用于编码的缓冲区
     * 
     * @return int - 返回编码的字节数
     * @throws com.zentezo.util.ToolException - 状态行编码错误
     */
    public int encode(ByteArray baMsg) throws ToolException
    {
        int len = baMsg.length();
        
        // The space before the reason is written even when the reason is empty. "HTTP/1.0 200
        // \r\n" still decodes, with an empty reason.
        baMsg.append(protocol).append("/").append(version).append(" ").append(name).
        			append(" ").append(reason).append("\r\n");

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

        // Same layout as encode, with sPrefix in front; the count covers only what this call
        // appended.
        buf.append(sPrefix).append(protocol).append("/").append(version).append(" ").append(name).
			append(" ").append(reason).append("\r\n");

        return (buf.length() - len);
    }
}
