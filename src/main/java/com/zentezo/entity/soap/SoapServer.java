package com.zentezo.entity.soap;

import com.zentezo.Constants;
import com.zentezo.msg.MsgBase;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

/**
 * SOAP server. All the SOAP servers must implement this SOAP server. And
 * if there is some new SOAP server, we should implement the new feature in this
 * class itself.
 */
public abstract class SoapServer extends SoapEntity
{
	
	
	
	/**
	 * server port
	 */
	protected int port;
	
	/**
	 * client IP address
	 */
	protected String peerIP;
	
	
		
	
	/**
	 * total expected message if there is any. If total expected message is
	 * not empty, only when the proxy server is receiving a expected message,
	 * the message will be passed to SOAP message queue and will pass quality check
	 * otherwise, the proxy server will send an response message to the SOAP Proxy Server
	 */
	protected Vector<MsgBase> expectedMsgs = new Vector<MsgBase>();
	
	
	
	/**
	 * SOAP index stack. Every pop the message in SOAP message queue, the index list
	 * will also push an equal element into the stack
	 */
	protected Stack<Integer> clientIndexs = new Stack<Integer>();
	
	
	/**
	 * The sequence number of the current request to the SOAP Proxy Server
	 */
	protected int curProxySequence;
	
	
	
	/**
	 * The SOAP client index of this server
	 */
	protected int curClientIndex = 0;
	
	
	
	
	
	
	
	/**
	 * SOAP Server Constructor.
	 * 
	 * <p>
	 * After construct the SOAP server, it will register a server to the SOAP Proxy Server
	 * for one specified IP:PORT
	 * <p>
	 * after build the SOAP Server it will create a new thread for this server to handle
	 * messages from various clients.
	 *     
	 * @param proxyIP           proxy server IP address
	 * @param proxyPort         proxy server listen port
	 * @param srvType           server type
	 * @param srvPort           on behalf of the server at proxy server listen port                        
	 * @param peerIP            client IP address                        
	 * @param sClientName       client name, for example in SMTP server this name will be
	 *                          the receiver address
	 *                          
	 * @throws ToolException    wrapper every occurred exception in building server to 
	 *                          entity exception
	 */
	public SoapServer(String proxyIP, int proxyPort, byte srvType, int srvPort,
			                 String peerIP, String sClientName) throws ToolException
	{
		// The proxy connection is set up before anything is sent; createServer below depends on
		// send and receive working, and on no reader thread running yet.
		super(proxyIP, proxyPort);
		
		//remember the port
		this.port = srvPort;
		this.peerIP = peerIP;
		
		// Registration runs before the handler thread starts, so the thread never sees messages
		// for a port the proxy has not yet accepted.
		createServer(srvType, sClientName);
		
		// The server's own Runnable loop runs on this thread; a ToolException from createServer
		// means no thread is ever started.
		Thread th = new Thread(this);
		th.start();
	}
	
	
	
	
	
	
	
	/**
	 * Register a server to the SOAP Proxy Server for one specified IP:PORT. The descriptions of parameters
	 * are described above.
	 *
	 * <p>
	 * We should specify the listen port. After register this server, all the following messages
	 * sent to this IP:PORT will be dispatched to this server and handled by the unique thread
	 * of the server.
	 */
	protected void createServer(byte srvType, String sClientName)throws ToolException
	{
		// A fresh random sequence in 0..499999 lets the reply be matched to this request only.
		curProxySequence = new Random().nextInt(500000);
		//send "Create server"
		//<pre>
		//   <field name="command"     length="1 Bytes"></field>
		//   <field name="sequence"    length="4 Bytes"></field>
		//   <field name="server type" length="1 Bytes"></field>
		//   <field name="port"        length="4 Bytes"></field>
		//   <field name="client IP"   length="variable"></field>
		//   <field name="client name" length="variable"></field>
		//</pre>
		ByteArray baMsg = new ByteArray();
		baMsg.append(Constants.PROXY_CMD_CREATE);
		baMsg.append(curProxySequence);
		baMsg.append(srvType);
		baMsg.append(this.port);
		// An empty peer IP omits the tag-1 field entirely, so the proxy gets no client address.
		if(peerIP.length() > 0)
		{
			try
			{
				// Resolves host names as well as literals; a 4-byte address gives length 4, an
				// IPv6 one gives 16.
				byte[] ipAddr = InetAddress.getByName(peerIP).getAddress();
				baMsg.append(Constants.PROXY_TAG_PEERIP);
				baMsg.append(ipAddr.length);
				baMsg.append(ipAddr);
			}
			catch(UnknownHostException uhe)
			{
				throw new ToolException("Create server error: Unknown host '" + peerIP + "'");
			}
		}
		
		if(sClientName != null && sClientName.length() > 0)
		{
			byte[] byName = sClientName.getBytes();
			baMsg.append(Constants.PROXY_TAG_CLIENT_NAME);
			baMsg.append(byName.length);
			baMsg.append(byName);
		}
		
		send(baMsg.getAllocBytes(), baMsg.length());
		
		//receive "Response to create server"
		ByteArray rcvMsg = receive(msgTimeout);
		
		byte[] byMsg = rcvMsg.getAllocBytes();
		// Six bytes is the minimum reply: command, 4-byte sequence and code.
		if(rcvMsg.length() < 6)
		{
			throw new ToolException("Error to create server.");
		}
		
		//<pre>
		//   <field name="command"      length="1 Bytes"></field>
		//   <field name="sequence"     length="4 Bytes"></field>
		//   <field name="code"         length="1 Bytes"></field>
		//   <field name="client index" length="4 Bytes, if succeed"></field>
		//</pre>
		if(byMsg[0] != Constants.PROXY_CMD_RESP)
		{
			throw new ToolException("Error to create server: unknown command from proxy server: " + byMsg[0]);
		}
		int sequence = ByteArray.bytesToInt(byMsg, 1);
		if(sequence != curProxySequence)
		{
			throw new ToolException("Error to create server: the sequence '" + sequence + "' from proxy is not '" + curProxySequence + "'");
		}
		
		// A nonzero code means failure and the rest of the reply is read as error text.
		if(byMsg[5] != Constants.PROXY_STATUS_SUCCESS)
		{
			String errInfo = new String(byMsg,6, rcvMsg.length() - 6);
			throw new ToolException("Error to create server: " + errInfo);
		}
		// The client index is optional; without it curClientIndex keeps its previous value, 0 on a
		// new server.
		if(rcvMsg.length() > 6)
		{
			curClientIndex = ByteArray.bytesToInt(byMsg, 6);
		}
	}
	
	
	
	
	
	/**
	 * close the server by sending the "Close server" command to the SOAP Proxy Server.
	 * @throws ToolException
	 */
	protected void closeServer() throws ToolException{
		
		// Close is sent without waiting for a reply, so a failure here only shows up as a send
		// error.
		curProxySequence = new Random().nextInt(500000);
		ByteArray baMsg = new ByteArray();
		baMsg.append(Constants.PROXY_CMD_CLOSE);
		baMsg.append(curProxySequence);
		baMsg.append(this.port);
		
		send(baMsg.getAllocBytes(), baMsg.length());
		
	}
	
	
	
	
	
	
	/**
	 * free the server, should close the server by sending the "Close server" command to the 
	 * SOAP Proxy Server.
	 * 
	 */
	public void free()
	{
		try {
			// Close errors are logged, not thrown, so super.free always runs and the base
			// resources are released.
			closeServer();
		} catch (Exception ex) {
			logger.warning("Server close Error: " + ex.getMessage());
		}
		super.free();

	}
	
	
	
	
	/**
	 * pop one element from the client index stack for every message pop from the 
	 * SOAP message queue
	 */
	protected void onMsgPop(MsgBase rcvMsg)
	{
		// Indexes are taken oldest first, like the messages; remove(0) throws on an empty list, so
		// this must stay paired with each message added by handleMsg.
		Integer cur = clientIndexs.remove(0);
		if(cur != null)
		{
			curClientIndex = cur.intValue();
		}
	}
	
	
	
	
	/**
	 * send a message to SOAP Proxy Server to response the message from
	 * the SOAP Proxy Server
	 * <pre>
	 *   <field name="command"  length="1 Bytes"></field>
	 *   <field name="sequence" length="4 Bytes"></field>
	 *   <field name="code"     length="1 Bytes"></field>
	 * </pre>
	 */
	protected void sendProxyResponse(byte[] byMsg, int length, byte code)
	  throws ToolException
	{
		ByteArray respMsg = new ByteArray();
		respMsg.append(Constants.PROXY_CMD_RESP);
		// Echoes bytes 1..4 of the incoming message as the sequence; messages shorter than 5 bytes
		// get sequence 0.
		if(length >= 5)
		{
			respMsg.append(byMsg, 1, 4);
		}
		else
		{
			respMsg.append(0);
		}
		respMsg.append(code);
		
		send(respMsg.getAllocBytes(), respMsg.length());
	}
	
	
	
	
	
	
	/**
	 * Add one message to the expected list. If message in the expected list is not
	 * empty, only when proxy server is receiving a expected message, the proxy server 
	 * will pass the message to the SOAP message queue and response to the SOAP Proxy Server.
	 * otherwise, the proxy server will send an response message to the SOAP Proxy Server
	 */
	public void addExpectedMsg(MsgBase msgExpected)
	{
		// Null is ignored so the expected list never holds null entries for verifySpecified to be
		// called on.
		if(msgExpected == null)
		{
			return;
		}
		expectedMsgs.add(msgExpected);
	}
	
	
	
	
	
	/**
	 * Remove from the expected message list.
	 */
	public void removeExpectedMsg(MsgBase msgExpected)
	{
		expectedMsgs.remove(msgExpected);
	}

}
