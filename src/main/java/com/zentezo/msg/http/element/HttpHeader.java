package com.zentezo.msg.http.element;

import com.zentezo.msg.Element;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

/**
 * HTTP消息中的头域对象，支持HTTP消息头的编码、解码
 */
public class HttpHeader extends Element
{

    /** HTTP消息头域的值 */
    protected String value = "";

    /**
     * 创建HTTP消息头域对象
     */
    public HttpHeader()
    {
    }

    /**
     * 创建HTTP消息头域对象
     * 
     * @param name 元素名称
     */
    public HttpHeader(String name)
    {
        super(name);
    }

    /**
     * 创建HTTP消息头域对象
     * 
     * @param name 元素名称
     * @param optional 是否可选元素
     */
    public HttpHeader(String name, boolean optional)
    {
        super(name, optional);
    }

    /**
     * 创建HTTP消息头域对象
     * 
     * @param name 元素名称
     * @param optional 是否可选元素
     * @param present 元素是否存在
     */
    public HttpHeader(String name, boolean optional, boolean present)
    {
        super(name, optional, present);
    }

    /**
     * 设置HTTP消息头域的值
     * 
     * @param value String - 域值
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * 获取HTTP消息头域的值
     * 
     * @return String - 域值
     */
    public String getValue()
    {
        return value;
    }

    /**
     * 对协议的某一部分进行解码
     * 
     * @param byMsg byte[] - 待解码的编码缓冲区
     * @param start int - 起始解码位置
     * @param length int - 可解码的最大长度
     * 
     * @return int - 返回解码所读取的字节数
     * @throws com.zentezo.util.ToolException - HTTP头解码错误
     */
    public int decode(byte[] byMsg, int start, int length) throws ToolException
    {
        // parser的状态:
        // 0: 未处理状态
        // 1: header name已解析
        // 2: header value后回车符已收到
        int state = 0;
        int i;
        boolean seenEnd = false;

        ByteArray baTmp = new ByteArray();

        // length is an end index into byMsg, not a count from start; the loop stops at it or just
        // after the LF.
        for (i = start; (i < length) && !seenEnd; i++)
        {
            byte ch = byMsg[i];
            
            switch (state)
            {
            // Only the first ':' ends the name; later colons, as in "Host: a:80", stay in the
            // value.
            case 0: // 未处理(Header name)
                if (ch == ':')
                {// 域名已解析完成
                    state = 1;
                    name = baTmp.toString().trim();
                    baTmp.clear();
                }
                else
                {
                    baTmp.append(ch);
                }

                break;
            case 1: // header name已解析
                // The value ends at CR only; a bare LF is kept as part of the value.
                if (ch == '\r')
                {// 域值已解析完成
                    state = 2;
                    value = baTmp.toString().trim();
                    baTmp.clear();
                }
                else
                {
                    baTmp.append(ch);
                }

                break;
            case 2: // header value后回车符已收到
                if (ch == '\n')
                {// 域值后的回车换行已读取，Header的解析结束
                    seenEnd = true;
                }
                else
                {// 错误的Header格式
                    // CR must be followed at once by LF, or the header is rejected.
                    throw new ToolException("HTTP message Decode error: Invalid format of HTTP Header.");
                }
                break;
            }
        }
        
        if (!seenEnd)
        {// 消息没有完整，或者消息格式存在错误
            throw new ToolException("HTTP message Decode error: Invalid format of HTTP Header.");
        }

        // The count includes the CRLF, so "A: b\r\n" from start 0 returns 6.
        return (i - start);
    }

    /**
     * 对协议的某一部分进行编码
     * 
     * @param baMsg ByteArray - 用于编码的缓冲区
     * 
     * @return int - 返回编码的字节数
     * @throws com.zentezo.util.ToolException - HTTP头编码错误
     */
    public int encode(ByteArray baMsg) throws ToolException
    {
        int len = baMsg.length();

        // One space after ':' is always written, whatever value holds, so decode then encode may
        // change spacing.
        baMsg.append(name).append(":").append(" ").append(value).append("\r\n");

        return (baMsg.length() - len);
    }

    /**
     * 生产指定元素的ASCII格式，指定前导的空格数目(可被子类覆盖)，本方法可以
     * 用于测试，以便于检视当前的元素
     * 
     * @param buf StringBuffer - 编码缓冲区
     * @param sPrefix String - 域的前导字符串
     * 
     * @return int - 返回编码的字节数
     */
    public int format(StringBuffer buf, String sPrefix) throws ToolException
    {
        int len = buf.length();

        buf.append(sPrefix).append(name).append(":").append(" ").append(value).append("\r\n");

        return (buf.length() - len);
    }
}
