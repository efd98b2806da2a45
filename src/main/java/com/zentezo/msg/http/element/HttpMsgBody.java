package com.zentezo.msg.http.element;

import com.zentezo.msg.Element;
import com.zentezo.msg.MsgBase;
import com.zentezo.msg.MsgPayload;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

/**
 * HTTP消息的负载类，封装了HTTP消息的消息体.
 */
public class HttpMsgBody extends Element implements MsgPayload
{
	/** 具体的消息内容对象引用 */
    protected MsgBase payload = null;

    /**
     * 创建HTTP消息体对象
     */
    public HttpMsgBody()
    {
        super("");
    }

    /**
     * 创建HTTP消息体对象
     * 
     * @param name - 消息节点名称
     */
    public HttpMsgBody(String name)
    {
        super(name);
    }

    /**
     * 创建HTTP消息体对象
     * 
     * @param name - 消息节点名称
     * @param optional - 是否可选对象
     */
    public HttpMsgBody(String name, boolean optional)
    {
        super(name, optional);
    }

    /**
     * 创建HTTP消息体对象
     * 
     * @param name - 消息节点名称
     * @param optional - 是否可选对象
     * @param present - 对象是否存在
     */
    public HttpMsgBody(String name, boolean optional, boolean present)
    {
        super(name, optional, present);
    }

    /**
     * 获取消息体负载对象
     * 
     * @return MsgBase - 消息体负载对象
     */
    public MsgBase getPayload()
    {
        return payload;
    }

    /**
     * 设置消息体负载对象
     * 
     * @param payload MsgBase - 消息体负载对象
     */
    public void setPayload(MsgBase payload)
    {
        this.payload = payload;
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
        HttpMsgBody obj = (HttpMsgBody) super.clone();

        if (payload != null)
        {
            // The payload is cloned as well, so the copy does not share it with the original.
            obj.payload = (MsgBase) payload.clone();
        }
        else
        {
            obj.payload = null;
        }

        return obj;
    }

    /**
     * 对HTTP协议进行解码
     * 
     * @param byMsg byte[] - 待解码的字节缓冲区
     * @param start - 起始解码位置
     * @param length - 消息的解码长度
     * 
     * @return int - 返回已经解码的字节数
     * @throws com.zentezo.util.ToolException - HTTP协议解码错误
     */
    public int decode(byte[] byMsg, int start, int length) throws ToolException
    {
        // length is an end index, so the remaining byte count is length - start; zero or less
        // leaves name unchanged.
        int tlen = length - start;
        if (tlen <= 0)
        {
        	return 0;
        }

        // The whole body is stored in name as text in the platform default charset, trimmed;
        // payload is left untouched.
        name = new String(byMsg, start, tlen).trim();
        
        return tlen;
    }

    /**
     * 对HTTP协议进行编码
     * 
     * @param baMsg ByteArray - 用于存储编码的缓冲
     * 
     * @return int - 返回已编码的字节数
     * @throws com.zentezo.util.ToolException - HTTP协议编码错误
     * @see com.zentezo.msg.Element#encode(ByteArray)
     */
    public int encode(ByteArray baMsg) throws ToolException
    {
        int len = baMsg.length();

        // The CRLF written first is the blank line ending the header list, since
        // HttpHeaderList.encode writes none.
        baMsg.append("\r\n").append(name);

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

        buf.append(sPrefix).append("\r\n").append(name);

        return (buf.length() - len);
    }
}
