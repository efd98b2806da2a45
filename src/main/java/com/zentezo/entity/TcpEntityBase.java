package com.zentezo.entity;

import com.zentezo.log.LogLevel;
import com.zentezo.msg.MsgBase;
import com.zentezo.msg.MsgCodec;
import com.zentezo.net.TcpClient;
import com.zentezo.util.ByteArray;
import com.zentezo.util.GenApi;
import com.zentezo.util.RcObject;
import com.zentezo.util.RcObjectManager;
import com.zentezo.util.ToolException;

import java.util.Calendar;
import java.util.Date;
import java.util.Stack;

/**
 * <p>
 * Socket实体的基类
 * 
 */
public abstract class TcpEntityBase extends TcpClient implements SimuEntity,RcObject
{
	/**超时时间*/
	protected int msgTimeout = 60000;
	/**消息比对时的方式*/
	protected int verifyType = MSG_VERIFY_SPECIFIED;
	/**当前的消息编解码工具*/
	protected MsgCodec msgCodec;
	/**
	 * Starts at -1; no code in this class changes or reads it.
	 */
	protected int curSequence=-1;
	/**当前同步消息的堆栈*/
	protected Stack<MsgBase> msgQueue=new Stack<MsgBase>();
	protected String peerName;
	
	/**实体信息对象*/
	protected EntityInfo entityInfo = null;
	
	/**
	 * Registers with RcObjectManager on construction, so free() must be able to run on any
	 * instance.
	 */
	public TcpEntityBase(String srvIP,int srvPort) throws ToolException
	{
		super(srvIP, srvPort);
		peerName=srvIP+":"+srvPort;
		RcObjectManager.getInstance().add(this);
	}
	
	/**按照实体的配置发送消息
	 * @param msg 待发送的消息对象
	 * @throws ToolException
	 *  */
	public void sendMsg(MsgBase msg) throws ToolException
	{
		// Null is rejected before onSendMsg or encoding run, so hooks never see null.
		if(msg==null)
			throw new ToolException("SendMsg error: the message object is null");

		ByteArray baMsg = new ByteArray();
		onSendMsg( msg );
		this.msgCodec.encode(msg, baMsg);
		this.send(baMsg.getAllocBytes(), baMsg.length(),0);
		
		String sName = " to " + this.peerName;
		// 协议日志级别(PROTOCOL)及以下时输出消息的完整内容
		if( logger.getLowestLogLevel() <= LogLevel.PROTOCOL ){
			StringBuffer sbFormatMsg = new StringBuffer();
			try{
				this.msgCodec.format(msg, sbFormatMsg);
				logger.protocol("[Below message '" + msg.getName() + "' will be sent" + sName + "]>>>>>>>>>>>>>>>:\r\n"+ sbFormatMsg );
				logger.protocol("[Send " + msg.getName() + sName + "]>>>>>>>>>>>>>>>:\r\n"+GenApi.bytesToPrintable(baMsg.get()));
			} catch( Exception ex ){}
		}
		else
			logger.info("[Send " + msg.getName() + sName + "]>>>>>>>>>>>>>>>");
	}

	/**接收消息对象
	 * @param msgName 待接收消息对象的名称
	 * @param timeout 接收消息的时间，毫秒数
	 * @return MsgBase 接收到的消息
	 * @throws ToolException */
	public MsgBase receiveMsg(String msgName,int timeout) throws ToolException
	{
		MsgBase rcvMsg = null;
		// The deadline is fixed once, so popped non-matching messages do not extend the wait.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MILLISECOND, timeout);
		Date timeoutDate = cal.getTime();
		while(rcvMsg == null )
		{
			Date curDate = new Date();
			if(timeoutDate.compareTo(curDate) <= 0)
				throw new ToolException("Time out to wait for the message["+msgName+"].");
			// Polls every 30 ms; a timeout of 0 or less throws on the first pass.
			try{Thread.sleep(30);}catch(InterruptedException e)
			{
				// An interrupted wait stops here and keeps the thread's interrupt status.
				Thread.currentThread().interrupt();
				throw new ToolException("Interrupted while waiting for the message["+msgName+"].");
			}
			if(this.msgQueue.isEmpty())
				continue;
			// Messages are taken oldest first, in the order they arrived; a taken message whose
			// name does not match is discarded, not put back.
			rcvMsg = this.msgQueue.remove(0);
			// onMsgPop runs for every popped message, matching or not, before the name check.
			onMsgPop(rcvMsg);			
			// A null or blank name accepts whatever message is popped first.
			if(rcvMsg != null 
					&& (msgName == null || msgName.trim().length() == 0 
							||msgName.trim().equals(rcvMsg.getName())))
			{
				onReceiveMsg(rcvMsg);
				return rcvMsg;
			}
		}
		
		// Never reached: the loop only exits by returning or throwing.
		return null;
	}
	
	/**接收消息对象
	 * @param msgName 待接收消息对象的名称
	 * @return MsgBase 接收到的消息
	 * @throws ToolException */
	public MsgBase receiveMsg(String msgName) throws ToolException
	{
		return this.receiveMsg(msgName, this.msgTimeout);
		
	}
	
	/**接收消息对象
	 * @param msgExpected 期望的消息对象
	 * @return MsgBase 接收到的消息
	 * @throws ToolException */
	public MsgBase receiveMsg(MsgBase msgExpected) throws ToolException
	{
		MsgBase msgBase = receiveMsg(msgExpected.getName());
		if(msgBase == null)
			throw new ToolException("Error to receive "+msgExpected.getName()+" message");
		else{
			// Name was already matched in receiveMsg(String), so this check fails only for a blank
			// expected name.
			if(msgBase.getName().equals(msgExpected.getName())){
				if(! this.verifyMsg(msgExpected, msgBase))
					throw new ToolException("Verify error: the receive message is not the expected message.");
				return msgBase;
			}else
				throw new ToolException("Waiting for " + msgExpected.getName() + " but getting another message:" + msgBase.getName());
		}
	}
		
	/**先接收一条消息然后发送一条消息
	 * @param msgExpected 期望的消息
	 * @param msgSend 待发送的消息
	 * @return MsgBase 期望的消息
	 * @throws ToolException */
	public MsgBase receiveAndSend(MsgBase msgExpected,MsgBase msgSend) throws ToolException
	{
		// Receives before sending; if receiving throws, msgSend is never sent.
		MsgBase msgRcv = this.receiveMsg(msgExpected);
		this.sendMsg(msgSend);
		return msgRcv;
	}

	/**发送消息后等待接收消息，该函数一般用于实体既是客户端，又是服务器的情况（即会话中，既会发出消息，也会收消息）
	 * @param msgSend 待发送的消息对象
	 * @param msgExpected 期望的消息对象
	 * @return MsgBase 接收到的消息
	 * @throws ToolException */
	public MsgBase sendAndReceive(MsgBase msgSend,MsgBase msgExpected) throws ToolException
	{
		this.sendMsg(msgSend);
		return this.receiveMsg(msgExpected);
	}

	/**依照当前的消息校验方式（消息校验方式在构造时或运行过程中被赋值）比较两条消息，返回校验结果
	 * @param msgExpected 期望的消息
	 * @param msgVerified 已接收的消息
	 * @return boolean 校验的结果
	 * @throws ToolException */
	public boolean verifyMsg(MsgBase msgExpected,MsgBase msgVerified) throws ToolException
	{
		// Same reference, including both null, counts as a match.
		if (msgExpected==msgVerified)
			return true;
		if (msgExpected==null || msgVerified==null)
			return false;
		// Switches on the SimuEntity MSG_VERIFY_* values; the default MSG_VERIFY_SPECIFIED and any
		// other value fall through to verifySpecified.
		switch (this.verifyType)
		{
		case MSG_VERIFY_ALL:
			return msgExpected.verify(msgVerified);
		case MSG_VERIFY_PRESENT:
			return msgExpected.verifyPresent(msgVerified);
		}
		return msgExpected.verifySpecified(msgVerified);
	}
	
	/**设定消息校验方式
	 * @param verifyType 新的消息校验方式*/
	public void setMsgVerifyType(int verifyType){this.verifyType = verifyType;}
	
	/**设定接收消息的超时时间
	 * @param timeout 新的超时时间*/
	public void setTimeout(int timeout){this.msgTimeout = timeout;}

	public void free()
	{
		this.stop();
	}
	
	@Override
	protected void handleMsg(ByteArray baMsg) throws ToolException
	{
		String sName = " from " + this.peerName;
		if( logger.getLowestLogLevel() <= LogLevel.PROTOCOL ){
			logger.protocol("[Receive Message " + sName + "]<<<<<<<<<<<<<<<:\r\n"+ GenApi.bytesToPrintable(baMsg.get()));
		}
		this.onDecode();
		// A message the codec cannot decode (null) is dropped without queuing.
		MsgBase msgObj = this.msgCodec.decode(baMsg);
		if(msgObj == null)
			return;
		if( logger.getLowestLogLevel() <= LogLevel.PROTOCOL ){
			StringBuffer sbFormatMsg = new StringBuffer();
			try{
				sbFormatMsg.append("[Below message '" + msgObj.getName() + "' is received" + sName + "]<<<<<<<<<<<<<<<:\r\n");
				this.msgCodec.format(msgObj, sbFormatMsg);
				logger.protocol(sbFormatMsg.toString());
			} catch( Exception ex ){}
		}
		else
			logger.info("[Receive " + msgObj.getName() + sName + "]<<<<<<<<<<<<<<<");
		
		// Messages a subclass handles in processMsg are not queued and never reach receiveMsg.
		if(this.processMsg(msgObj))
			return;
		
		this.msgQueue.add(msgObj);
	}
	
	/**处理消息
	 * @return 返回是否处理过该消息，如果不需要处理，直接放入消息堆中，可返回false
	 */
	protected boolean processMsg(MsgBase rcvMsg)
	{
		return false;
	}
	/**从消息堆栈中取出消息时被调用，子类可根据需要覆盖此方法*/
	protected void onMsgPop(MsgBase rcvMsg)
	{
	}
	/**方法在接收到消息时被调用，子类可根据需要覆盖此方法*/
	protected void onReceiveMsg(MsgBase rcvMsg)
	{
	}
	/**该方法在发送消息前被调用，子类可根据需要覆盖此方法*/
	protected void onSendMsg(MsgBase msgSend)
	{
	}
	/**该方法在解码前被调用，子类可根据需要覆盖此方法*/
	protected void onDecode()
	{
	}
	public void setEntityInfo(EntityInfo entityInfo) {
		this.entityInfo = entityInfo;
	}
	
	public EntityInfo getEntityInfo() {
		return this.entityInfo ;
	}
}
