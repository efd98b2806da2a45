package com.zentezo.net;

import com.zentezo.log.LogLevel;
import com.zentezo.log.LogManager;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

import java.io.IOException;
import java.net.Socket;

/**
 * <p>Title: Tcp/ip connection handler</p>
 * <dl>
 * <dt>Description:</dt>
 * <dd>The base class to define the conversation with an accepted tcp/ip client.
 * By default every incoming message is written to the log.
 * </dd>
 * <dt><b>Implement the message handling</b></dt>
 * <dd>the class method handleMsg is used to handler a incoming message.
 * You can implement it in the subclass.
 * </dd>
 * </dl>
 */
public class TcpHandler extends TcpClient{

    /** Constructor */
	public TcpHandler(Socket client){
        super(client);
        // Replaces the default logger chosen by the super constructor with the "main" logger.
        logger = LogManager.getInstance().getLogger("main");
	}

	/** The method of handleMsg is used to handle a incoming message from
	 * the client at the socket process.
	 * @param baMsg The incoming message
	 */
	protected void handleMsg(ByteArray baMsg) throws ToolException{
        printRcvMsg(baMsg);
	}

    /** The method of printRcvMsg is used to print the incoming message.
     * @param baMsg The byte array of the message
     */
    protected void printRcvMsg(ByteArray baMsg){
        // At the PROTOCOL log level or lower the whole message is logged; above it only the sender address.
        if (logger.getLowestLogLevel() <= LogLevel.PROTOCOL){
            logger.protocol("[Receive Message from " +
            			client.getInetAddress().getHostAddress() + ":" +
            			client.getPort() +
            			"]<<<<<<<<<<<<<<<:\r\n" + baMsg);
        }else{
            logger.info("[Receive Message from " +
            			client.getInetAddress().getHostAddress() + ":" +
            			client.getPort() +
            			"]<<<<<<<<<<<<<<<");
        }
    }

    /**
     * Hides the parent's socket handling; client is set to null so a second call only runs onClose
     * again.
     */
    protected void closeSocket(){// Errors are logged, not thrown
        try{
        	if (this.client != null){
        		this.client.close();
        		this.client = null;
        	}
        	onClose();//invoke the hook method
        }catch(IOException ie){
            logger.error("Error to close the socket for tcp handler: " + ie.getMessage(), ie);
        }
        logger.debug("[TcpHandler:closeSocket]Ok, exit the tcp socket client!!!");
    }
}
