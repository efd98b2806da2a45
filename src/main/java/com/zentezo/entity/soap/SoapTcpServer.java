package com.zentezo.entity.soap;

import com.zentezo.Constants;
import com.zentezo.log.LogLevel;
import com.zentezo.msg.MsgBase;
import com.zentezo.msg.soap.SoapMsgBase;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

import java.util.Random;

/**
 * SOAP over TCP Server. Some description of parameters please
 * see the SoapServer.
 */
public abstract class SoapTcpServer extends SoapServer
{
		
	
	
	
	
	/**
	 * SOAP Server Constructor.
	 *
	 * @param type              server type
	 * @param port              on behalf of the server at proxy server listen port
	 * @param peerIP            client IP address
	 * @param sClientName       client name, passed to the SOAP Proxy Server   
	 *                          
	 * @throws ToolException    wrapper every occurred exception in building server to 
	 *                          entity exception
	 */
	public SoapTcpServer(byte type, int port, String peerIP, String sClientName)
                                                 throws ToolException
	{
		super(System.getProperty(Constants.PROP_TCP_PROXY_IP, "127.0.0.1"), 
			  Integer.parseInt(System.getProperty(Constants.PROP_TCP_PROXY_PORT, "7000")),
			  type, port, peerIP, sClientName);
	}
	
	
	


	/**
	 * Send data in byte array.
	 * <pre>
	 *   <field name="total bytes" value="" length="4"></field>
	 *   <field name="command" value="3" length="1"></field>
	 *   <field name="proxy sequence number" value="" length="4"></field>
	 *   
	 *   <field name="destination port" value="" length="4"></field>
	 *   <field name="SOAP client index" value="" length="4"></field>
	 *   <field name="SOAP message sequence" value="" length="4"></field>
	 *   
	 *   <field name="payload" value="" length="variable"></field>
	 * </pre>
	 */
	protected void send(byte[] byMsg, int length, int sequence) throws ToolException
	{
		try
		{
			//calculate the message length
			int msgLen = length + 4;
			
			//generate an internal sequence for message
			curProxySequence = new Random().nextInt(500000);
			
			// 17 header bytes after the length field: command 1 + proxy sequence 4 + port 4 +
			// client index 4 + message sequence 4. With a 100-byte payload, msgLen is 100 + 4 + 17
			// = 121.
			msgLen += 17;
			
			socketWriter.write(ByteArray.intToBytes(msgLen));
			socketWriter.write(Constants.PROXY_CMD_MSG);
			socketWriter.write(ByteArray.intToBytes(curProxySequence));
			socketWriter.write(ByteArray.intToBytes(port));
			// Uses the index set by the last onMsgPop, so a reply goes to the client of the most
			// recently popped message.
			socketWriter.write(ByteArray.intToBytes(curClientIndex));
			socketWriter.write(ByteArray.intToBytes(sequence));
			
			socketWriter.write(byMsg, 0, length);
			socketWriter.flush();
		}
		catch(Exception ex)
		{
			throw new ToolException("Error to send message: " + ex.getMessage(), ex);
		}
	}
	
	
	
	
	
	
	/**
	 * handle TCP messages from TCP client
	 *  
	 *   1 Bytes , Command
	 *   4 Bytes , Proxy sequence number
	 *   4 Bytes , Destination port
	 *   4 Bytes , Client index
	 *   4 Bytes , Peer name length
	 *   variable, Peer name
	 *   4 Bytes , SOAP sequence number
	 *   variable, Payload
	 */
	protected void handleMsg(ByteArray baMsg) throws ToolException
	{
		byte[] byMsg = baMsg.getAllocBytes();

		// 17 bytes covers command, sequence, port, client index and peer name length; shorter
		// messages are rejected with code 1.
		if(baMsg.length() < 17)
		{
			sendProxyResponse(byMsg, baMsg.length(), Constants.PROXY_STATUS_FAIL);
			return;
		}
		
		
		int cursor = 5;
		//get the destination port
		int srvPort = ByteArray.bytesToInt(byMsg, cursor);
		cursor += 4;
		if(port != srvPort)
		{
			sendProxyResponse(byMsg, baMsg.length(), Constants.PROXY_STATUS_FAIL);
			return;
		}
		
		//get the client index. We should get the client index
		//in order to send response message to the correct TCP client
		int clientIndex = ByteArray.bytesToInt(byMsg, cursor);
		cursor += 4;
		
		//we should also analyze the TCP client information in order
		//to keep the source port is not change. And we should use the
		//same source port to send the response message
		int peerLen = ByteArray.bytesToInt(byMsg, cursor);
		cursor += 4;
		// 21 is the 17 fixed bytes plus the 4-byte SOAP sequence after the name; e.g. a 9-byte
		// name needs at least 30 bytes.
		if(baMsg.length() < 21 + peerLen)
		{
			sendProxyResponse(byMsg, baMsg.length(), Constants.PROXY_STATUS_FAIL);
			return;
		}
		
		this.soapPeerName = new String(byMsg, cursor, peerLen);
		cursor += peerLen;
		
		int msgSequence = ByteArray.bytesToInt(byMsg, cursor);
		cursor += 4;
		
		String sName = " from " + soapPeerName;
		
		int lowestLevel = logger.getLowestLogLevel();
		if(lowestLevel <= LogLevel.PROTOCOL)
		{
			logger.protocol("[Receive Message " + sName + "]<<<<<<<<<<<<<<<:\r\n" + new String(byMsg, cursor, baMsg.length() - cursor));
		}
		
		
		MsgBase msgObj = msgCodec.decode(baMsg, cursor);
		if(msgObj == null)
		{
			sendProxyResponse(byMsg, baMsg.length(), Constants.PROXY_STATUS_FAIL);
			return;
		}
		
		
		boolean isMyMsg = false;
		
		/**
		 * if there is some expected message specified, we should
		 * check the message
		 */
		if(expectedMsgs.isEmpty())
		{
			sendProxyResponse(byMsg, baMsg.length(), Constants.PROXY_STATUS_SUCCESS);
			isMyMsg = true;
		}
		long endTime = System.currentTimeMillis() + Constants.MAX_MSG_MATCH_TIME;
		
		while(!isMyMsg)
		{
			for(int i = 0;i < expectedMsgs.size();i++)
			{
				try
				{
					// Exceptions from verifySpecified are logged and treated as no match for that
					// entry.
					if(!expectedMsgs.get(i).verifySpecified(msgObj))
					{
						continue;
					}
					
					//if we get here, we should consider that is the message we should process
					sendProxyResponse(byMsg, baMsg.length(), Constants.PROXY_STATUS_SUCCESS);
					isMyMsg = true;
					break;
				}
				catch(Exception ex)
				{
					//for one reason of not specifying by expected message must not
					//be fatal error, so we just print the reason for debug purpose
					logger.debug("Warning:" + ex.getMessage());
				}
			}	
			
			long nowTime = System.currentTimeMillis();
			if(nowTime >= endTime)
			{
				break;
			}
			
			try
			{
			  Thread.sleep(Constants.MAX_MSG_MATCH_LOOP_TIME);	
			}
			catch(Exception e){}
		}
		if(!isMyMsg)
		{
			logger.debug("The message from proxy is not the expected. " +
					     "Send response back to proxy server." +
					     " The expected message number is " + expectedMsgs.size());
								
			//not the expected message, send the response back to the SOAP Proxy Server
			sendProxyResponse(byMsg, baMsg.length(), Constants.PROXY_STATUS_FAIL);
			return;
		}
		
		
		//output the formatted message if the log level reaches PROTOCOL
		if(lowestLevel <= LogLevel.PROTOCOL)
		{
			StringBuffer sbFormatMsg = new StringBuffer();
			try
			{
				sbFormatMsg.append("[Below message '").append(msgObj.getName()).append("' is received").append(sName).append("]<<<<<<<<<<<<<<<:\r\n");
				msgCodec.format(msgObj, sbFormatMsg);
				logger.protocol(sbFormatMsg.toString());
			}
			catch(Exception e)
			{
			}
		}
		else
		{
			logger.info("[Receive " + msgObj.getName() + sName + "]<<<<<<<<<<<<<<<");
		}
		
		if(msgObj instanceof SoapMsgBase)
		{
		    ((SoapMsgBase)msgObj).setSequenceNumber(msgSequence);
		}
		
		// Queue and index stack are pushed together so onMsgPop gets the index belonging to each
		// message.
		msgQueue.add(msgObj);
		clientIndexs.add(clientIndex);
		
	}
	
	
}
