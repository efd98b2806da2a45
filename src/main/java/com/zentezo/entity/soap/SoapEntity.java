package com.zentezo.entity.soap;

import com.zentezo.entity.EntityInfo;
import com.zentezo.entity.SimuEntity;
import com.zentezo.entity.XmlEntityInfo;
import com.zentezo.log.LogLevel;
import com.zentezo.msg.MsgBase;
import com.zentezo.msg.MsgCodec;
import com.zentezo.msg.MsgCreator;
import com.zentezo.msg.XmlTypeDesc;
import com.zentezo.msg.http.HttpConstants;
import com.zentezo.msg.http.codec.HttpMsgCodec;
import com.zentezo.msg.http.codec.HttpMsgCreator;
import com.zentezo.msg.http.msg.HttpMsgBase;
import com.zentezo.msg.http.msg.HttpRequest;
import com.zentezo.msg.http.msg.HttpResponse;
import com.zentezo.msg.soap.SoapMsgBase;
import com.zentezo.msg.soap.codec.SoapMsgCodec;
import com.zentezo.msg.soap.msg.SoapMessage;
import com.zentezo.net.SoapTcpClient;
import com.zentezo.net.Url;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Stack;

/**
 * <p>Title:                   SoapEntity </p>
 * <p>Description:           Soap协议实体  </p>
 */

public abstract class  SoapEntity extends SoapTcpClient implements SimuEntity
{
  /**
	 * Soap/http的调用服务接口名称: HttpServiceName
	 */
	protected String soapServiceName;

  /**
   * 用于等待消息到到来的超时时间
   */
  protected int msgTimeout = 60000;

  /**
   * 消息编译码器
   */
  protected MsgCodec msgCodec;

  /**
   * 绑定方式：HTTP或TCP
   */
  protected int bindType;

  /**
	 * 用于存放收到而未及时处理的消息
	 */
	protected Stack<MsgBase> msgQueue = new Stack<MsgBase> ();

	/**
	 * SOAP协议的HTTP/TCP的绑定！
	 */
	protected final static int  SOAP_HTTP_BINDING	= 1;
	/**
	 * Selects the branch taken in sendMsg, receiveMsg, handleMsg, receive and free; init sets
	 * bindType to one of these two values or throws.
	 */
	protected final static int  SOAP_TCP_BINDING	= 2;


  /**
   * 检查消息类型, 缺省为只检查指定的字段
   */
  protected int verifyType = MSG_VERIFY_SPECIFIED;

  /**
   * 为Soap中的Req/Resp 传递Sequence Number
   */
  protected int curSequence = -1;



  /**
   * SoapTcpClient中socket通信有可能与多方进行，因此SoapTcpClient中记录了client的连接信息，
   * 在这里记录的是对端的名称，在接收到消息后同样需要在打印消息的时候打印此信息。
   */
  protected String soapPeerName;

  /**
   * 实体的配置参数信息
   */
  protected EntityInfo entityInfo = null;


  /**
	 * 指定地址进行构造
	 * @param server String 服务器信息http://服务器ip:端口/ServiceName
	 * @throws ToolException
	 */
	public SoapEntity (String server) throws ToolException
	{
		// Passes no address up to the superclass; srvIP and srvPort are filled in from the parsed
		// URL on the next lines, and init opens the socket of a TCP binding.
		super(null,0);
		Url url	= Url.parse(server);
		srvIP	= url.getHost().trim();
		srvPort	= url.getPort ();
		// A URL with no explicit port yields -1, so the HTTP default port 80 is used instead.
		if (srvPort == -1)
		{
			srvPort	= 80;
		}
		// The URL scheme becomes the binding type, so only "http" or "tcp" (any case) is accepted;
		// any other scheme makes init throw.
		init (url.getProtocol(),url.getService());
	}

	/**
	 * 指定IP地址，端口，绑定类型进行构造
	 * @param srvIP ip地址
	 * @param srvPort 端口号
	 * @param bindType HTTP/TCP
	 * @param service 服务名称
	 * @throws ToolException
	 */
	public SoapEntity (String srvIP,int srvPort,String bindType,String service)  throws ToolException
	{
		super(srvIP,srvPort);
		init (bindType,service);
	}

	/**
	 * 指定服务器端口，绑定类型构造
	 * @param srvIP  String
	 * @param srvPort int
	 * @param bindType String
	 * @throws ToolException
	 */
  public SoapEntity(String srvIP, int srvPort, String bindType) throws ToolException
  {
    // An empty service name is turned into "/" by init.
    this(srvIP,srvPort,bindType,"");
  }

	/**
	 * 默认为TCP绑定类型
	 * @param srvIP String
	 * @throws ToolException
	 */
  public SoapEntity(String srvIP, int srvPort) throws ToolException
  {
    // TCP binding starts the receiving thread inside init, except for a SoapServer, so this
    // constructor has that side effect.
    this(srvIP,srvPort,"TCP");
  }

  /**
   * 发送消息，将其转换为流后发送
   * @param msg MsgBase  需要发送的消息，如果为http则为soap消息的application/soap+xml格式内容
   * @throws ToolException
   */
  public void sendMsg(MsgBase msg) throws ToolException
  {
    ByteArray baBuf = new ByteArray();
    // Random sequence used for HTTP sends; the TCP branch may replace it with the sequence number
    // of a response.
    int sequence = new Random().nextInt(100000);
    switch (bindType)
    {
      case SOAP_HTTP_BINDING:
				// A message that is not a SoapMsgBase encodes nothing here, so an empty buffer is
				// still passed to send.
				if (msg instanceof SoapMsgBase)
				{
  				SoapMsgBase soapMsg	= (SoapMsgBase)msg;
          HttpRequest hr = createHttpRequest(soapMsg.getSoapAction());
          SoapMessage sm = createSoapMessage(soapMsg);
          sm.setBody(soapMsg);
  				// The SOAP envelope becomes the HTTP body, so the codec encodes the HTTP headers
  				// and the SOAP XML in one pass.
  				hr.msgBody.setPayload(sm);
  				msgCodec.encode(hr,baBuf);
  				// HTTP receive closes the socket after every response, so each request may need a
  				// new connection.
  				if (tcpClientSocket == null)
  				{
  					openSocket ();
  				}
  		    String sName = " to " + soapPeerName;
          // Full protocol dumps are written only when the lowest log level is 150 or below;
          // otherwise a one-line info entry is logged.
          if (logger.getLowestLogLevel() <= LogLevel.PROTOCOL)
          {
            StringBuffer sbFormatMsg = new StringBuffer();
            // Formatting is only for logging, so a failure here is ignored and the send still
            // happens.
            try
            {
              msgCodec.format(hr, sbFormatMsg);
              logger.protocol("[Below message '" + msg.getName() + "' will be sent" + sName + "]>>>>>>>>>>>>>>>:\r\n" + sbFormatMsg);
              logger.protocol("[Send " + msg.getName() + sName + "]>>>>>>>>>>>>>>>:\r\n" + baBuf);
            }
            catch (Exception ex)
            {
            }
          }
					else
					{
						logger.info("[Send " + msg.getName() + sName + "]>>>>>>>>>>>>>>>");
					}
				}
				break;
      case SOAP_TCP_BINDING:
				/*如果是回复必须回复Sequence Number为curSequence的消息，否则用系统随机数，这样不严格会导致原有请求消息得不到响应，因而无法清空Sequence Number*/
				setSequence(msg);
				// The XML encoding prefix is written ahead of the encoded message and uses the
				// encoding named in entityInfo.
				baBuf.append( XmlTypeDesc.getXmlEncodingPrefix(XmlEntityInfo.getEncodingName(entityInfo)) );
        msgCodec.encode(msg,baBuf);
		    // A response class (name ending in "Resp") reuses its own sequence number as the
		    // transport sequence, so the peer can match it to its request.
		    if (msg.getClass().getName().endsWith("Resp") && msg instanceof SoapMsgBase)
		    {
		      sequence = ((SoapMsgBase)msg).getSequenceNumber();
		    }
		    String srvName = " to " + soapPeerName;
        if (logger.getLowestLogLevel() <= LogLevel.PROTOCOL)
        {
          StringBuffer sbFormatMsg = new StringBuffer();
          try
          {
            msgCodec.format(msg, sbFormatMsg);
            logger.protocol("[Below message '" + msg.getName() + "' will be sent" + srvName + "]>>>>>>>>>>>>>>>:\r\n" + sbFormatMsg);
            logger.protocol("[Send " + msg.getName() + srvName + "]>>>>>>>>>>>>>>>:\r\n" + baBuf);
          }
          catch (Exception ex)
          {
          }
        }
				else
				{
					logger.info("[Send " + msg.getName() + srvName + "]>>>>>>>>>>>>>>>");
				}
    }
    // Both bindings go through send; in the HTTP branch the sequence is the random value.
    send(baBuf.getAllocBytes(),baBuf.length(),sequence);
  }



  /**
   * 读取下一个消息:来自message队列中的消息，但在其他线程中的各种销息，在结束时统一放入队列中。<br>
   * 等待规定的持续时间以接收消息，当不能读取到消息时，将会产生异常
   * @param msgName String 等待消息的名字
   * @param timeout int 等待的毫秒数
   * @return MsgBase 收到的消息的内容
   * @throws ToolException
   */
  public MsgBase receiveMsg(String msgName, int timeout) throws ToolException
  {
    switch (bindType)
    {
    case SOAP_HTTP_BINDING:
      {
        MsgBase msgObj = null; //body
        MsgBase msgHttp = null; //http flter
        ByteArray baMsg = null;
        String sName = " from " + soapPeerName;
        int lowestLevel = logger.getLowestLogLevel();
        // Interim "100" replies are skipped and the loop keeps reading until the real response
        // arrives.
        do
        {
          baMsg = receive(timeout);
          if (baMsg != null && lowestLevel <= LogLevel.PROTOCOL)
          {
            logger.protocol("[Receive Message " + sName + "]<<<<<<<<<<<<<<<:\r\n" + baMsg);
          }
          // A null buffer is also handed to the decoder, and a null result ends the loop.
          msgObj = msgCodec.decode(baMsg); //接收来自服务器端的消息,可能是http开头的，也可能是101/100开头的
        }
        while (msgObj != null && msgObj.getName().equals(HttpConstants.STATUS_100)); //continue之前的
        // HTTP is one request per connection; the next send reopens the socket.
        closeSocket();
        msgHttp = msgObj;
        if (msgObj != null && msgObj instanceof HttpMsgBase)
        {
          // Callers get the decoded HTTP payload, not the HTTP wrapper; msgHttp keeps the wrapper
          // for logging.
          msgObj = ( (HttpMsgBase) msgObj).msgBody.getPayload();
        }
        else if (msgObj == null)
        {
          logger.debug("The received message is null!");
        }
        else
        {
          logger.debug("The received message is not a http message!");
        }
        if (msgObj != null && msgHttp != null)
        {
          if (lowestLevel <= LogLevel.PROTOCOL)
          {
            StringBuffer sbFormatMsg = new StringBuffer();
            try
            {
              msgCodec.format(msgHttp, sbFormatMsg);
              logger.protocol("[Below message '" + msgObj.getName() + "' is received" + sName + "]<<<<<<<<<<<<<<<:\r\n" + sbFormatMsg);
            }
            catch (Exception ex)
            {
            }
          }
          else
          {
            logger.info("[Receive " + msgObj.getName() + sName + "]<<<<<<<<<<<<<<<");
          }
        }
        return msgObj;
      }

    case SOAP_TCP_BINDING:
      {
		MsgBase rcvMsg = null;
		Calendar cal 	= Calendar.getInstance();
		// Absolute deadline; for example, a timeout of 60000 means the wait ends 60 s after the
		// call.
		cal.add(Calendar.MILLISECOND, timeout);
		Date timeoutDate 	= cal.getTime();
		while (rcvMsg == null)
		{
			Date     curDate	= new Date ();
			if (timeoutDate.compareTo(curDate) <= 0)
			{
				throw new ToolException("Time out to wait for the message[" + msgName + "].");
			}
			try
			{
				// Polls the queue every 30 ms, which the receiving thread fills through handleMsg.
				Thread.sleep (30);
			} catch (InterruptedException ex)
			{
				// An interrupted wait stops here and keeps the thread's interrupt status.
				Thread.currentThread().interrupt();
				throw new ToolException("Interrupted while waiting for the message[" + msgName + "].");
			}

			if (msgQueue.isEmpty())
			{
				continue;
			}
			// Messages are taken oldest first, in the order they arrived.
			rcvMsg		= msgQueue.remove (0);
			onMsgPop (rcvMsg);
			if (rcvMsg != null)
			{
			  // A null or blank msgName accepts any message; a different name throws, and the
			  // popped message is not put back.
			  if (msgName != null && msgName.trim().length() != 0 && !msgName.trim().equals(rcvMsg.getName()))
			  {
			    throw new ToolException("Waiting for message '" + msgName + "' but receive '" + rcvMsg.getName() + "'");
			  }
				// The request's sequence is remembered so setSequence can give the matching reply
				// the same number.
				if (rcvMsg instanceof SoapMsgBase && rcvMsg.getClass().getName().endsWith("Req"))
				{
        	curSequence = ((SoapMsgBase) rcvMsg).getSequenceNumber();
				}
				return rcvMsg;
			}

		}
      }
    }
    // Reached only when bindType is neither binding.
    return null;
  }

  /**
   * 读取下一个消息:来自message队列中的消息，但在其他线程中的各种销息，在结束时统一放入队列中。<br>
   * 等待消息的时间应为msgTimeout
   * @param msgName String 等待消息的名字
   * @return MsgBase 收到消息的内容
   * @throws ToolException
   */
  public MsgBase receiveMsg(String msgName) throws ToolException
	{
		return receiveMsg (msgName,msgTimeout);
	}


  /**
   * 检查消息新发送的消息是否与期望的消息相吻合，可以由子类重载
   * @param msgExpected MsgBase  预期的消息
   * @param msgVerified MsgBase  新收到的消息
   * @return boolean 是否相符合
   * @throws ToolException
   */
  public boolean verifyMsg(MsgBase msgExpected, MsgBase msgVerified) throws ToolException
  {
    // Two nulls, or the same object, count as a match.
    if (msgExpected == msgVerified) return true;
    if (msgExpected == null || msgVerified == null) return false;
    // MSG_VERIFY_ALL compares the whole message, MSG_VERIFY_PRESENT compares present fields, and any
    // other value, including the default MSG_VERIFY_SPECIFIED, compares specified fields.
    switch (verifyType)
    {
      case MSG_VERIFY_ALL:
        return msgExpected.verify(msgVerified);
      case MSG_VERIFY_PRESENT:
        return msgExpected.verifyPresent(msgVerified);
      default:
        return msgExpected.verifySpecified(msgVerified);
    }
  }


  /**
   * 初始化，选择绑定机制，TCP绑定时启动线程
   * @param bindType String
   * @throws ToolException
   */
  protected void init(String bindType,String serviceName) throws ToolException
  {
    // Matching ignores case, so "http" and "Http" both select HTTP.
    String proName = bindType.toUpperCase();
    if (proName.equals("HTTP"))
    {
			this.bindType	= SOAP_HTTP_BINDING;
			msgCodec = new HttpMsgCodec(new HttpMsgCreator());
			msgCodec.setPayloadCodec(new SoapMsgCodec(getMsgCreator()));
			// HTTP frames are delimited by the HTTP message itself, while TCP frames carry a
			// length prefix.
			bPrefixLen = false;
			soapPeerName	= "http://" + srvIP + ":" + srvPort + serviceName.trim();
    }
    else if (proName.equals("TCP"))
    {
			this.bindType	= SOAP_TCP_BINDING;
			msgCodec = new SoapMsgCodec(getMsgCreator());
			bPrefixLen = true;
			soapPeerName = srvIP + ":" + srvPort;
			// A tcp:// URL passes no address up to the superclass, so its socket is opened here.
			if (tcpClientSocket == null)
			{
				openSocket ();
			}
			// getMsgCreator is abstract and is called here from the constructor, so a subclass
			// version runs before that subclass's fields are initialised. A server starts its
			// reader thread itself, once it has registered with the proxy server.
			if (!(this instanceof SoapServer))
			{
				Thread th		= new Thread (this);
				th.start ();
			}
    }
    else
    {
      throw new ToolException("Unknown soap binding type:" + bindType);
    }
    soapServiceName	= serviceName.trim();
    // An empty service name becomes "/", which is used as the HTTP request URL.
    if (soapServiceName.length () == 0)
    {
      soapServiceName	= "/";
    }
  }

  /**
   * 解码消息，未被processMsg处理的消息放入队列
   * @param baMsg ByteArray 接收到的消息字节流
   * @throws ToolException 解码错误
   */
	protected void handleMsg(ByteArray baMsg) throws ToolException
	{
		int					sequence	= 0;
		MsgBase     msgObj = null; //body
		String sName = " from " + soapPeerName;
		if (logger.getLowestLogLevel() <= LogLevel.PROTOCOL)
		{
			try
			{
			    String sMsg;
			    if (bindType == SOAP_TCP_BINDING)
				{
			    	// The first 4 bytes of a TCP frame are the sequence number and are left out of
			    	// the logged text.
			    	sMsg = new String(baMsg.getAllocBytes(),4,baMsg.length()-4);
				}
			    else
			    {
			    	sMsg = baMsg.toString();
			    }
				logger.protocol("[Receive Message " + sName + "]<<<<<<<<<<<<<<<:\r\n" + sMsg);
			} catch (Exception ex)
			{
			}
		}
		if (bindType == SOAP_TCP_BINDING)
		{
			// Reads the leading 4-byte sequence; decoding starts at offset 4.
			sequence = ByteArray.bytesToInt(baMsg.getAllocBytes());
			msgObj = msgCodec.decode(baMsg,4);
		}
		else
		{
			msgObj = msgCodec.decode(baMsg);
		}

		// Undecodable input is dropped without queuing.
		if (msgObj == null)
		{
			return;
		}
		if (logger.getLowestLogLevel() <= LogLevel.PROTOCOL)
		{
			StringBuffer sbFormatMsg = new StringBuffer();
			try
			{
				sbFormatMsg.append("[Below message '").append(msgObj.getName()).append("' is received").append(sName).append("]<<<<<<<<<<<<<<<:\r\n");
				msgCodec.format(msgObj, sbFormatMsg);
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
		if (msgObj instanceof SoapMsgBase)
		{
			((SoapMsgBase)msgObj).setSequenceNumber(sequence);
		}
		// A subclass returning true takes over the message and keeps it off the queue.
		if (processMsg (msgObj))
		{
		    return;
		}
		msgQueue.add (msgObj);
	}

  /**
   * 读取消息的等待时间设置
   * @param timeout int  超时时间
   */
  public void setTimeout(int timeout)
  {
    msgTimeout = timeout;
  }


  /**
   * 生成HttpRequest消息
   * @param soapAction String
   * @return HttpRequest 返回的HttpRequest消息
   */
  protected HttpRequest createHttpRequest(String soapAction)
  {
  	HttpRequest hr = createHttpRequest();
  	hr.headers.addHeader(HttpConstants.HEADER_SOAP_ACTION,soapAction);
  	return hr;
  }

  /**
   * 创建缺省的HttpRequest消息
   * @return HttpRequest
   */
  protected HttpRequest createHttpRequest()
  {
  	HttpRequest hr = new HttpRequest();
    // The port is left out of the Host header only when it is 80; for example, 8080 gives
    // "host:8080".
    String sPort	= srvPort == 80? "" : ":" + srvPort;
    hr.requestLine.setName(HttpConstants.METHOD_POST);
    hr.requestLine.setProtocol(HttpConstants.HTTP_PROTOCOL);
    hr.requestLine.setVersion(HttpConstants.HTTP_VERSION);
    hr.requestLine.setURL(soapServiceName);
    hr.headers.addHeader(HttpConstants.HEADER_HOST,srvIP + sPort);
    hr.headers.addHeader(HttpConstants.HEADER_CONTENT_TYPE, "text/xml; charset=utf-8");
    // Placeholder length; it is expected to be set when the codec encodes the body.
    hr.headers.addHeader(HttpConstants.HEADER_CONTENT_LENGTH,"0");
  	return hr;
  }

  /**
   * 生成HttpResponse消息
   * @return HttpResponse
   */
  protected HttpResponse createHttpResponse()
  {
  	HttpResponse hr = new HttpResponse();
    hr.statusLine.setName(HttpConstants.STATUS_200);
    hr.statusLine.setProtocol(HttpConstants.HTTP_PROTOCOL);
    hr.statusLine.setVersion(HttpConstants.HTTP_VERSION);
    hr.statusLine.setReason(HttpConstants.REASON_200);
    hr.headers.addHeader(HttpConstants.HEADER_CONTENT_TYPE, "text/xml; charset=utf-8");
    hr.headers.addHeader(HttpConstants.HEADER_CONTENT_LENGTH,"0");
    hr.headers.addHeader(HttpConstants.HEADER_CONNECTION,HttpConstants.CONNECTION_CLOSE);
  	return hr;
  }

  /**
   * 生成HttpResponse消息
   * @param soapAction 	String
   * @return HttpResponse
   */
  protected HttpResponse createHttpResponse(String soapAction)
  {
  	HttpResponse hr = createHttpResponse();
  	hr.headers.addHeader(HttpConstants.HEADER_SOAP_ACTION,soapAction);
  	return hr;
  }

  /**
   * 生成SoapMessage消息
   * @param msg 		SoapMsgBase
   * @return soapMessage
   */
  protected SoapMessage createSoapMessage(SoapMsgBase msg)
  {
  	SoapMessage sm   = new SoapMessage();
    sm.getHeader().addElement("TransactionID",msg.getTransactionID());
    // TransactionID goes into the SOAP header and is marked not present so it is not also encoded
    // in the body.
    msg.setPresent("TransactionID",false);
  	return sm;
  }

	/**
	 * 对接收到的msg筛选过滤
	 * @param rcvMsg MsgBase 处理的消息
	 * @return boolean 返回true表示已经被处理，该消息不会收集到队列中
	 */
	protected boolean processMsg(MsgBase rcvMsg)
	{
		return false;
	}

  /**
   * 设置消息检查的类型
   */
  public void setMsgVerifyType(int verifyType)
  {
    this.verifyType = verifyType;
  }

  /**
   * 发送和接收一组消息
   * @param msgSend MsgBase 待发送的消息
   * @param msgExpected MsgBase 预期的Response消息
   * @return MsgBase 收到的实际Response消息
   * @throws ToolException
   */
  public MsgBase sendAndReceive(MsgBase msgSend, MsgBase msgExpected) throws ToolException
  {
    sendMsg(msgSend);
    return receiveMsg(msgExpected);
  }

  /**
   * 接收和发一组消息,Receive在前、Send在后
   * @param msgExpected MsgBase
   * @param msgSend MsgBase
   * @return MsgBase
   * @throws ToolException
   */
  public MsgBase receiveAndSend(MsgBase msgExpected, MsgBase msgSend) throws ToolException
  {
    MsgBase msgRcv = receiveMsg(msgExpected);
    sendMsg(msgSend);
    return msgRcv;
  }

  /**
   * 读取并比较消息
   * @param msgExpected MsgBase
   * @return MsgBase
   * @throws ToolException
   */
  public MsgBase receiveMsg(MsgBase msgExpected) throws ToolException
  {
    // Waits using msgTimeout. Under TCP, a message with a different name already throws inside
    // receiveMsg.
    MsgBase msgBase = receiveMsg(msgExpected.getName());
    if(msgBase == null)
    {
      throw new ToolException("[SoapEntity]Error to receive " + msgExpected.getName() + " message");
    }

    //获得Soap协议内容
    if(msgBase instanceof SoapMessage)
    {
      SoapMsgBase soapBody = ((SoapMessage)msgBase).getBody();
      if(!soapBody.getName().equals(msgExpected.getName()))
      {
         throw new ToolException("Waiting for " + msgExpected.getName() + " but getting another message:" + soapBody.getName());
      }
      if(verifyMsg(msgExpected,soapBody) )
      {
         return soapBody;
      }
      else
      {
        throw new ToolException("Verify error: the receive message is not the expected message.");
      }
    }

    //非Soap协议数据
    if(msgBase.getName().equals(msgExpected.getName()))
    {

      if(verifyMsg(msgExpected,msgBase))
      {
        return msgBase;
      }
      else
      {
        throw new ToolException("Verify error: the receive message is not the expected message.");
      }
    }
    else
    {
      throw new ToolException("Waiting for " + msgExpected.getName() + " but getting another message:" + msgBase.getName());
    }
  }

  public void setEntityInfo(EntityInfo entityInfo)
  {
    this.entityInfo = entityInfo;
    // msgCodec must already exist, which every constructor ensures through init.
    msgCodec.setEntityInfo(entityInfo);
  }

  public EntityInfo getEntityInfo()
  {
    return entityInfo;
  }


  /**
   * 填充Sequence值
   * @param msg MsgBase
   */
  protected void setSequence(MsgBase msg)
  {
  	if (msg instanceof SoapMsgBase)
		{
  		int sequence;
  		// Non-request messages reuse the last received request's sequence; requests, or any
  		// message sent before a request has arrived, get a new random number in the range 0 to
  		// 999999.
  		if (curSequence != -1 && !msg.getClass().getName().endsWith("Req"))
  		{
  			sequence = curSequence;
  		}
  		else
  		{
  			sequence = new Random().nextInt(1000000);
  		}
			((SoapMsgBase)msg).setSequenceNumber(sequence);
		}
  }
  /**
   * 获得与协议相匹配的消息创建对象
   * @return MsgCreator
   */
	protected abstract MsgCreator getMsgCreator();

	/**
	 * 用户自定义的，队列消息已经发生的操作（扩展用，可为空！）
	 * @param rcvMsg MsgBase 出队列的消息：包括HTTP在内的body
	 */
	protected void onMsgPop (MsgBase rcvMsg)
	{

	}

	public void free()
	{
		super.free();
		// TCP connections are not closed here; for HTTP the socket is closed after the superclass
		// frees its resources.
		if (bindType == SOAP_TCP_BINDING)
		{
			return;
		}
		try
		{
			closeSocket();
		}
		catch (Exception ex)
		{
			logger.debug("[SoapTcpClient.java,line 342]: error to close the socket");
		}
	}


  /**
   * 获得一个传入的消息，HTTP绑定时按HTTP消息读取
   * @param timeout int 超时的时间
   * @return ByteArray 收到的消息内容
   * @throws ToolException
   */
   public synchronized ByteArray receive(int timeout) throws ToolException
   {
		switch (bindType)
		{
		case SOAP_HTTP_BINDING:
			// HTTP responses are read as complete HTTP messages instead of length-prefixed frames.
			return super.receiveHttpMsg(timeout);
		default:
	   		return super.receive(timeout);
		}
   }
}
