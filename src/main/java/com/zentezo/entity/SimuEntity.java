package com.zentezo.entity;

import com.zentezo.msg.MsgBase;
import com.zentezo.util.ToolException;

/**
 * <p>
 * 实体模拟对象接口
 * 
 */
public interface SimuEntity 
{
	/**按照实体的配置发送消息
	 * @param msg 待发送的消息对象
	 * @throws ToolException
	 *  */
	void sendMsg(MsgBase msg) throws ToolException;
	/**接收消息对象
	 * @param msgName 待接收消息对象的名称
	 * @return MsgBase 接收到的消息
	 * @throws ToolException */
	MsgBase receiveMsg(String msgName) throws ToolException;
	/**接收消息对象
	 * @param msgName 待接收消息对象的名称
	 * @param timeout 接收消息的时间，毫秒数
	 * @return MsgBase 接收到的消息
	 * @throws ToolException */
	MsgBase receiveMsg(String msgName,int timeout) throws ToolException;
	/**接收消息对象
	 * @param msgExpected 期望的消息对象
	 * @return MsgBase 接收到的消息
	 * @throws ToolException */
	MsgBase receiveMsg(MsgBase msgExpected) throws ToolException;
	/**依照当前的消息校验方式（消息校验方式在构造时或运行过程中被赋值）比较两条消息，返回校验结果
	 * @param msgExpected 期望的消息
	 * @param msgRcv 已接收的消息
	 * @return boolean 校验的结果
	 * @throws ToolException */
	boolean verifyMsg(MsgBase msgExpected,MsgBase msgRcv) throws ToolException;
	/**发送消息后等待接收消息，该函数一般用于实体既是客户端，又是服务器的情况（即会话中，既会发出消息，也会收消息）
	 * @param msgSend 待发送的消息对象
	 * @param msgExpected 期望的消息对象
	 * @return MsgBase 接收到的消息
	 * @throws ToolException */
	MsgBase sendAndReceive(MsgBase msgSend,MsgBase msgExpected) throws ToolException;
	/**先接收一条消息然后发送一条消息
	 * @param msgExpected 期望的消息
	 * @param msgSend 待发送的消息
	 * @return MsgBase 期望的消息
	 * @throws ToolException */
	MsgBase receiveAndSend(MsgBase msgExpected,MsgBase msgSend) throws ToolException;
	/**设定消息校验方式
	 * @param verifyType 新的消息校验方式
	 * @see #MSG_VERIFY_ALL
	 * @see #MSG_VERIFY_SPECIFIED
	 * @see #MSG_VERIFY_PRESENT
	 */
	void setMsgVerifyType(int verifyType);
	/**设定对象的完全超时时间，即读写超时时间
	 * @param timeout 新的超时时间
	 */
	void setTimeout(int timeout);	
	
	/**
	 * 获取实体信息对象
	 */
	EntityInfo getEntityInfo();
	/** verify all fields */
	int MSG_VERIFY_ALL = 0;
	/** verify specified fields, specified in expected message */
	int MSG_VERIFY_SPECIFIED = 1;
	/** verify specified fields's relationship */
	int MSG_VERIFY_PRESENT = 2;	
}
