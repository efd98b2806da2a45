/*
 * Adapts SoapServer to receive HTTP-bound SOAP messages relayed by a proxy server. Outgoing
 * messages are framed with a proxy header on the socket. Incoming frames are parsed, and a proxy
 * success or failure response is returned for each one. Accepted messages go into msgQueue, and
 * their client indexes are recorded alongside them.
 */
package com.zentezo.entity.soap;

import com.zentezo.Constants;
import com.zentezo.log.LogLevel;
import com.zentezo.msg.MsgBase;
import com.zentezo.msg.http.msg.HttpMsgBase;
import com.zentezo.msg.soap.msg.SoapMessage;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

import java.util.Random;

/**
 * <p>Title:                   SoapHttpServer</p>
 * <p>Description:           http代理服务端，SoapServer的http实现
 * </p>
 *
 */

public abstract class SoapHttpServer extends SoapServer
{
	/**
	* HttpServer构造,SoapServer构造,地址和端口取系统属性HttpSrvIP/HttpSrvPort，缺省为127.0.0.1以及8080端口
	* @param srvType byte
	* @param port int
	* @param peerIP String
	* @param sClientName String
	* @throws ToolException
	*/
	public SoapHttpServer(byte srvType,int port,String peerIP,String sClientName) throws ToolException
	{
		super(System.getProperty(Constants.PROP_HTTP_PROXY_IP,"127.0.0.1"),Integer.parseInt(System.getProperty(Constants.PROP_HTTP_PROXY_PORT,"8080")),srvType,port,peerIP,sClientName);
	}

	/**
	 * 发送消息,在原有的基础上增加代理服务器的信息
	 * @param byMsg byte[]
	 * @param length int
	 * @param sequence int
	 * @throws ToolException
	 */
	protected void send(byte[] byMsg,int length,int sequence) throws ToolException
	{
        try
        {
        	// A new random proxy sequence in 0..499999 is drawn for every send and kept in
        	// curProxySequence.
        	curProxySequence = new Random().nextInt(500000);
         	// The length written is the payload length plus the 17 header bytes; for example, a
         	// 100-byte message writes 117.
         	socketWriter.write(ByteArray.intToBytes(length + 9 + 8));
         	socketWriter.write(Constants.PROXY_CMD_MSG);
         	socketWriter.write(ByteArray.intToBytes(curProxySequence));
         	socketWriter.write(ByteArray.intToBytes(port));
         	socketWriter.write(ByteArray.intToBytes(curClientIndex));
         	socketWriter.write(byMsg, 0, length);
         	socketWriter.flush();
        }
        catch (Exception ex)
        {
          throw new ToolException("Error to send message: " + ex.getMessage(),ex);
        }
	}

	/**
	 * 处理接收到的消息进行处理
	 * @param baMsg ByteArray 待处理的消息
	 * @throws ToolException
	 */
	protected void handleMsg(ByteArray baMsg) throws ToolException
	{
		byte[] byMsg	= baMsg.getAllocBytes();
		// The header fields start at byte 5, and each integer field below advances the cursor by 4
		// bytes.
		int cursor		= 5;
		// There must be 17 bytes: the server port at 5, the client index at 9 and the peer name
		// length at 13, which leaves the cursor at 17.
		if (baMsg.length() < 9+8)
		{
			sendProxyResponse(byMsg,baMsg.length(),Constants.PROXY_STATUS_FAIL);
			return;
		}
        int srvPort = ByteArray.bytesToInt(byMsg,cursor);
        cursor	   += 4;
        // A frame addressed to a different port is rejected back to the proxy.
        if (port != srvPort)
        {
        	sendProxyResponse(byMsg,baMsg.length(),Constants.PROXY_STATUS_FAIL);
			return;
        }
        int clientIndex		= ByteArray.bytesToInt(byMsg,cursor);
        cursor	   += 4;
        int peerLen	= ByteArray.bytesToInt(byMsg,cursor);
        cursor	   += 4;
        // The peer name must also fit; for example, peerLen 10 needs at least 27 bytes, and
        // decoding then starts at offset 27.
        if (baMsg.length() < 9+8+peerLen)
		{
			sendProxyResponse(byMsg,baMsg.length(),Constants.PROXY_STATUS_FAIL);
			return;
		}
        soapPeerName	= new String(byMsg,cursor,peerLen);
        cursor	   += peerLen;
		String sName = " from " + soapPeerName;
		int lowestLevel = logger.getLowestLogLevel();
		if (lowestLevel <= LogLevel.PROTOCOL)
		{
			logger.protocol("[Receive Message " + sName + "]<<<<<<<<<<<<<<<:\r\n" + new String(byMsg, cursor, baMsg.length() - cursor));
		}
		// When decode returns null, the frame is reported as a failure.
		MsgBase msgObj = msgCodec.decode(baMsg,cursor);
		if (msgObj == null)
		{
			sendProxyResponse(byMsg,baMsg.length(),Constants.PROXY_STATUS_FAIL);
			return;
		}
		MsgBase httpMsg = msgObj;
		if (msgObj instanceof HttpMsgBase)
		{
			// An HTTP message is unwrapped to its SOAP payload; matching uses the SOAP body, but
			// the payload is what gets queued.
			msgObj = ((HttpMsgBase)msgObj).msgBody.getPayload();
		}
		MsgBase soapBody = null;
		if (msgObj instanceof SoapMessage)
		{
			soapBody = ((SoapMessage) msgObj).getBody();
		}
		else
		{
			soapBody = msgObj;
		}

		/*检查是否接收期望的消息，如果无则返回错误*/
		boolean isMyMsg = false;
		// With no expected message registered, every message is accepted.
		if (expectedMsgs.isEmpty())
		{
			sendProxyResponse(byMsg,baMsg.length(),Constants.PROXY_STATUS_SUCCESS);
			isMyMsg = true;
		}
		long endTime = System.currentTimeMillis() + Constants.MAX_MSG_MATCH_TIME;	/*最多等待5秒，直到收到的消息判断完！*/
		// The expected list is re-checked every MAX_MSG_MATCH_LOOP_TIME until the deadline, so a
		// message registered meanwhile can still match.
		while (!isMyMsg)
		{
			for (int i = 0;i < expectedMsgs.size();++i)
			{
				try
				{
					if (expectedMsgs.get(i).verifySpecified(soapBody))
					{
						sendProxyResponse(byMsg,baMsg.length(),Constants.PROXY_STATUS_SUCCESS);
						isMyMsg = true;
						break;
					}
				}
				catch (Exception ex)
				{
					// A verify error only logs and moves on to the next expected message.
					logger.debug("Warning:" + ex.getMessage());
				}
			}
			long nowTime = System.currentTimeMillis();
			if (nowTime >= endTime)
			{
				break;
			}
			try
			{
				Thread.sleep(Constants.MAX_MSG_MATCH_LOOP_TIME);	/*睡眠0.5，等待所有可以接的消息收到...*/
			}
			catch (Exception ex2)
			{
			}
		}
		/*如果不是接收指定的消息，则返回错误*/
		if (!isMyMsg)
		{
			logger.debug("The message from proxy is not the expected. Send response back to proxy server. The expected message number is " + expectedMsgs.size());
			sendProxyResponse(byMsg,baMsg.length(),Constants.PROXY_STATUS_FAIL);
			return;
		}
		/*end 检查是否接收期望的消息*/
		if (lowestLevel <= LogLevel.PROTOCOL)
		{
			StringBuffer sbFormatMsg = new StringBuffer();
			try
			{
				sbFormatMsg.append("[Below message '").append(msgObj.getName()).append("' is received").append(sName).append("]<<<<<<<<<<<<<<<:\r\n");
				msgCodec.format(httpMsg, sbFormatMsg);
				logger.protocol(sbFormatMsg.toString());
			}
			catch (Exception ex)
			{
			}
		}
		else
		{
			logger.info("[Receive " + msgObj.getName() + sName + "]<<<<<<<<<<<<<<<");
		}
        // The message and its client index are added in the same step, so entries at the same
        // position belong together.
        msgQueue.add(msgObj);
		clientIndexs.add(clientIndex);
	}
}
