/*
 * Simulates a TCP server by asking a proxy to listen on a port on its behalf, then exchanging
 * length-prefixed frames with that proxy over the socket the parent class opens. The constructor
 * sends a create command and checks the proxy's reply before starting a thread on this object.
 * Each incoming frame carries the port, a client index and a peer name ahead of the test message.
 * handleMsg decodes it, waits a bounded time for a registered expected message to match, and
 * answers the proxy with success or failure. Matched messages are queued with their client index,
 * which onMsgPop later makes the target of the next send; free sends a close command before
 * stopping.
 */
package com.zentezo.entity;

import com.zentezo.Constants;
import com.zentezo.log.LogLevel;
import com.zentezo.msg.MsgBase;
import com.zentezo.util.ByteArray;
import com.zentezo.util.GenApi;
import com.zentezo.util.ToolException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

/**
 * <p>
 * Socket服务器的基类，通过TCP/IP代理服务器收发消息
 * 
 */
public class TcpServerBase extends TcpEntityBase 
{
	/**服务器监听的端口*/
	protected int port;
	/**对端的IP*/
	protected String peerIP;
	/**期望的消息列表*/
	protected Vector<MsgBase> expectedMsgs = new Vector<MsgBase>();
	/**客户连接顺序*/
	protected Stack<Integer> clientIndexs = new Stack<Integer>();
	/**当前发往代理服务器的命令序号*/
	protected int curProxySequence;
	/**当前的客户连接序号*/
	protected int curClientIndex = 0;
	
	/**对象的构造函数,该类指定对端的IP
	 * @param srvType 服务器类型，参见Constants.TCP_SERVER_*,Constants.HTTP_SERVER_*
	 * @param port 侦听端口
	 * @param peerIP 对端IP
	 * @param sClientName 客户端名称
	 * @throws ToolException
	 */
	public TcpServerBase(byte srvType,int port,String peerIP,String sClientName) throws ToolException
	{
		super(System.getProperty(Constants.PROP_TCP_PROXY_IP,"127.0.0.1"),Integer.parseInt(System.getProperty(Constants.PROP_TCP_PROXY_PORT,"7000")));
		
		this.port = port;
		this.peerIP = peerIP;
		try
		{
			this.createServer(srvType,sClientName);
		}
		catch(ToolException ex)
		{
			// No object is left to free the proxy socket the parent opened, so it is closed here.
			try{this.client.close();}catch(IOException ioe){}
			throw ex;
		}
		// Started only after createServer has read the proxy's reply with its own receive call.
		Thread th = new Thread(this);
		th.start();
	}
	
	/**对象的构造函数
	 * @param srvType 服务器类型，参见Constants.TCP_SERVER_*,Constants.HTTP_SERVER_*
	 * @param port 侦听端口
	 * @throws ToolException
	 */
	public TcpServerBase(byte srvType,int port) throws ToolException
	{
		// An empty peer IP and a null name mean neither optional tag is added to the create
		// command.
		this(srvType, port,"",null);
	}
	
	/**创建一个TCP/IP服务器，侦听指定的端口*/
	protected void createServer(byte srvType,String sClientName) throws ToolException
	{
		// A random sequence below 500000 tags the command; the proxy must echo it in its reply,
		// which is checked below.
		this.curProxySequence =  new Random().nextInt(500000);
		ByteArray baMsg=new ByteArray();
		// Create command order: command byte, sequence, server type, port, then optional
		// tag/length/value fields for peer address and client name.
		baMsg.append(Constants.PROXY_CMD_CREATE);
		baMsg.append(this.curProxySequence);
		baMsg.append(srvType);
		baMsg.append(this.port);
		if(this.peerIP.length()>0)
		{
			try {
				// Raw address bytes are 4 for IPv4 or 16 for IPv6, so their length is written
				// before them.
				byte[] ipAddr = InetAddress.getByName(this.peerIP).getAddress();
				baMsg.append(Constants.PROXY_TAG_PEERIP);
				baMsg.append(ipAddr.length);
				baMsg.append(ipAddr);
			} catch (UnknownHostException uhe) {
				throw new ToolException("Create server error: Unknown host '"+this.peerIP+"'");
			}
		}
		if ( sClientName!=null && sClientName.length() > 0)
		{
			// getBytes uses the platform default charset, so the length sent can differ from the
			// character count for non-ASCII names.
			byte[] byName = sClientName.getBytes();
			baMsg.append(Constants.PROXY_TAG_CLIENT_NAME);
			baMsg.append(byName.length);
			baMsg.append(byName);
		}
		this.sendCmd(baMsg.getAllocBytes(), baMsg.length());
		ByteArray rcvMsg = this.receive(this.msgTimeout);
		byte[] byMsg = rcvMsg.getAllocBytes();
		// Reply layout: byte 0 command, bytes 1-4 sequence, byte 5 status, then error text or a
		// client index; six bytes is the minimum.
		if(rcvMsg.length()<6)
			throw new ToolException("Error to create TCP/IP server.");
		if(byMsg[0]!=Constants.PROXY_CMD_RESP)
			throw new ToolException("Error to create TCP/IP server: unknown command from proxy server: "+byMsg[0]);
		
		int sequence = ByteArray.bytesToInt(byMsg,1);
		if(sequence!=this.curProxySequence)
			throw new ToolException("Error to create TCP/IP server: the sequence '"+sequence+"' from proxy is not '"+this.curProxySequence+"'");
		if(byMsg[5]!=Constants.PROXY_STATUS_SUCCESS)
		{
			String errInfo = new String(byMsg,6,rcvMsg.length()-6);
			throw new ToolException("Error to create TCP/IP server: "+errInfo);
		}
		// A 10-byte success reply sets curClientIndex from bytes 6-9; a 6-byte one leaves it at 0.
		if ( rcvMsg.length() > 6)
		{
			this.curClientIndex = ByteArray.bytesToInt(byMsg,6);
		}
	}

	protected void closeServer() throws ToolException
	{
		// No reply is read for the close command.
		this.curProxySequence =  new Random().nextInt(500000);
		ByteArray baMsg=new ByteArray();
		baMsg.append(Constants.PROXY_CMD_CLOSE);
		baMsg.append(this.curProxySequence);
		baMsg.append(this.port);
		this.sendCmd(baMsg.getAllocBytes(), baMsg.length());
	}
	
	@Override
	public void send(byte[] byMsg,int length,int start) throws ToolException 
	{
		try
		{
			int msgLen =length-start;
			// 17 covers the 4-byte length field itself plus command, sequence, port and client
			// index; a 100-byte message gives 117.
			int proxyLen = msgLen + 17;
			OutputStream socketWriter = this.client.getOutputStream();
			this.curProxySequence =  new Random().nextInt(500000);
			socketWriter.write(ByteArray.intToBytes(proxyLen));
			socketWriter.write(Constants.PROXY_CMD_MSG);
			socketWriter.write(ByteArray.intToBytes(this.curProxySequence));
			socketWriter.write(ByteArray.intToBytes(this.port));
			// Picks which client connection the proxy delivers to; set by createServer or
			// onMsgPop.
			socketWriter.write(ByteArray.intToBytes(this.curClientIndex));
			socketWriter.write(byMsg,start,length);
			socketWriter.flush();
		}
		catch(Exception ex)
		{
			throw new ToolException("Error to send message: "+ex.getMessage(),ex);
		}
	}
	
	/**处理从代理服务器收到的消息*/
	@Override
	protected void handleMsg(ByteArray baMsg) throws ToolException
	{
		// Frame layout: byte 0 command, 1-4 sequence, 5-8 port, 9-12 client index, 13-16 peer-name
		// length, then the name and the test message. Each rejection below still answers the proxy
		// with FAIL.
		byte[] byMsg = baMsg.getAllocBytes();
		//在处理测试消息前先解析代理消息头，以识别测试消息的来源
		if(baMsg.length()<17)
		{		
			this.sendProxyResponse(byMsg,baMsg.length(),Constants.PROXY_STATUS_FAIL);
			return;
		}
		int cursor = 5;
		int srvPort = ByteArray.bytesToInt(byMsg,cursor);
		cursor +=4;
		if(this.port != srvPort)
		{		
			this.sendProxyResponse(byMsg,baMsg.length(),Constants.PROXY_STATUS_FAIL);
			return;
		}
		int clientIndex = ByteArray.bytesToInt(byMsg,cursor);
		cursor +=4;
		int peerLen = ByteArray.bytesToInt(byMsg,cursor);
		cursor +=4;
		// Requires the header, the name and at least one message byte; a peerLen of 15 needs 33
		// bytes.
		if(baMsg.length()<18+peerLen)
		{		
			this.sendProxyResponse(byMsg,baMsg.length(),Constants.PROXY_STATUS_FAIL);
			return;
		}
		// Overwritten by each frame, so later send logs name the most recent sender.
		this.peerName = new String(byMsg,cursor,peerLen);
		cursor += peerLen;
		
		String sName = " from " + this.peerName;
		if( logger.getLowestLogLevel() <= LogLevel.PROTOCOL ){
			logger.protocol("[Receive Message " + sName + "]<<<<<<<<<<<<<<<:\r\n"+ GenApi.bytesToPrintable(byMsg,cursor,baMsg.length()-cursor));
		}
		this.onDecode();
		MsgBase msgObj = this.msgCodec.decode(baMsg,cursor);
		if(msgObj == null)
		{
			this.sendProxyResponse(byMsg,baMsg.length(),Constants.PROXY_STATUS_FAIL);
			return;
		}
		//判断是否有匹配的消息
		boolean isMyMsg = false;
		// Retries every 500 ms for up to 5000 ms, so an expectation added with addExpectedMsg
		// during the wait can still match.
		long endTime = System.currentTimeMillis()+Constants.MAX_MSG_MATCH_TIME;
		while(!isMyMsg)
		{
			for (int i = 0; i < this.expectedMsgs.size(); i++)
			{
				try{
					// A comparison that throws is logged and counts as no match for that entry.
					if(!this.expectedMsgs.get(i).verifySpecified(msgObj))
						continue;
					else
					{
						// A matched expectation stays in the list and can match later messages
						// too.
						this.sendProxyResponse(byMsg,baMsg.length(),Constants.PROXY_STATUS_SUCCESS);
						isMyMsg = true;
						break;
					}
				}catch(Exception ex)
				{	logger.debug("Warning:"+ex.getMessage());
					continue;
				}
			}
			if(isMyMsg)
				break;
			
			long nowTime = System.currentTimeMillis();
			if(nowTime >=endTime)
				break;
			
			try
			{
				Thread.sleep(Constants.MAX_MSG_MATCH_LOOP_TIME);
			}catch(Exception ex)
			{
			}
		}
		// Unmatched messages are dropped after the FAIL reply and never queued.
		if(!isMyMsg)
		{
			logger.debug("The message from proxy is not the expected. Send response back to proxy server. The expected message number is "+this.expectedMsgs.size());
			this.sendProxyResponse(byMsg,baMsg.length(),Constants.PROXY_STATUS_FAIL);
			return;
		}

		if( logger.getLowestLogLevel() <= LogLevel.PROTOCOL ){
			StringBuffer sbFormatMsg = new StringBuffer();
			try{
				this.msgCodec.format(msgObj, sbFormatMsg);
				logger.protocol("[Below message '" + msgObj.getName() + "' is received" + sName + "]<<<<<<<<<<<<<<<:\r\n"+ sbFormatMsg );
			} catch( Exception ex ){}
		}
		else
			logger.info("[Receive " + msgObj.getName() + sName + "]<<<<<<<<<<<<<<<");
		
		// Message and client index are added together so the two lists stay aligned for onMsgPop.
		this.msgQueue.add(msgObj);
		this.clientIndexs.add(clientIndex);
	}
	
	@Override
	public void free()
	{
		try
		{
			// Sent while the socket is still open, before super.free stops the client; a failure
			// is only logged.
			this.closeServer();
		}catch(Exception ex)
		{
			this.logger.warning("Close Server Error: "+ex.getMessage());
		}
		super.free();
	}
		
	@Override
	protected void onMsgPop( MsgBase rcvMsg )
	{
		// Indexes are taken oldest first, like the messages; remove(0) throws on an empty list, so
		// every msgQueue entry must have a matching index. It becomes the target for the next send.
		Integer cur=this.clientIndexs.remove(0);
		if(cur!=null) 
		{
			this.curClientIndex = cur.intValue();
		}
	}
	
	/**返回代理服务器的响应*/
	protected void sendProxyResponse(byte[] byMsg,int length,byte code) throws ToolException
	{
		ByteArray respMsg=new ByteArray();
		respMsg.append(Constants.PROXY_CMD_RESP);
		// Echoes the received frame's sequence bytes, or 0 when the frame is too short to hold
		// them.
		if(length>=5)
			respMsg.append(byMsg,1,4);
		else
			respMsg.append(0);
		respMsg.append(code);
		this.sendCmd(respMsg.getAllocBytes(), respMsg.length());
	}
	
	/**增加一个期望的消息对象
	 * @param msgExpected 新的期望消息对象
	 */
	public void addExpectedMsg(MsgBase msgExpected)
	{
		if(msgExpected==null)
			return;
		this.expectedMsgs.add(msgExpected);
	}

	/**删除一个期望的消息
	 * @param msgExpected 待删除的期望消息对象
	 */
	public void removeExpectedMsg(MsgBase msgExpected)
	{
		// Removes the first entry equal to the argument; nothing happens if none is.
		this.expectedMsgs.remove(msgExpected);
	}

	/**发送命令
	 * @param byMsg 命令内容
	 * @param length 命令长度
	 * @throws ToolException
	 */
	protected void sendCmd(byte[] byMsg,int length) throws ToolException
	{
		try
		{
			// The prefix counts itself: a 10-byte command gets a prefix of 14.
			int mlen = length + 4;
			OutputStream output = this.client.getOutputStream();
			output.write(ByteArray.intToBytes(mlen));
			output.write(byMsg,0,length);
			output.flush();
		}
    	catch (IOException ex)
		{
			throw new ToolException("Error to send message to '"+ this.client.getInetAddress().getHostAddress() +"', error information is :" + ex.getMessage(),ex);
		}
	}
}
