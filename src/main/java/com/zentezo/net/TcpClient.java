package com.zentezo.net;

import com.zentezo.Constants;
import com.zentezo.log.LogManager;
import com.zentezo.log.Logger;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * <p>Title: Tcp/ip client</p>
 * <dl>
 * <dt>Description:</dt>
 * <dd>The base class to define the conversation over a tcp/ip socket,
 * either opened to a server or given by an accepted connection.
 * </dd>
 * <dt><b>Implement the message handling</b></dt>
 * <dd>the class method handleMsg is used to handler a incoming message.
 * You can implement it in the subclass.
 * </dd>
 * </dl>
 */
public class TcpClient implements Runnable{

    protected Socket client;
    protected volatile boolean started;
	protected Logger logger;

    /** Constructor */
	public TcpClient(String srvIP, int srvPort) throws ToolException {
        try{
            //open the tcp/ip socket
            client = new Socket(srvIP, srvPort);
        }catch(Exception ex){
			throw new ToolException("Error to open socket:" + ex.getMessage(), ex);
        }
        this.started = true;
        logger = LogManager.getInstance().getLogger();
	}

    /**
     * Wraps an already connected socket, for example one returned by ServerSocket.accept().
     */
    public TcpClient(Socket client){
        this.client = client;
        this.started = true;
        logger = LogManager.getInstance().getLogger();
    }

    public void stop(){
        this.started = false;
    }

    public void run(){
		InputStream input = null;
		byte[] bytes = new byte[Constants.MAX_MSG_LEN];
		ByteArray baMsg = new ByteArray(Constants.MAX_MSG_LEN);
        int nMax, nRead = 0;
        int nLen = Constants.MAX_MSG_LEN;
		boolean bReadLen = false;
		int nPrefix = 0;
        while(started){
            try{
                input = client.getInputStream();
                client.setSoTimeout(1000);
				if (!bReadLen){
					// The prefix may arrive in pieces; the bytes read so far stay at the front of
					// the buffer until all 4 are in.
					nRead = input.read(bytes, nPrefix, 4 - nPrefix);
					if (nRead < 0) break; //The client has closed current socket
					nPrefix += nRead;
					if (nPrefix < 4) continue;
					nPrefix = 0;
					nLen = ByteArray.bytesToInt(bytes);
					bReadLen = true;
					// The prefix counts its own 4 bytes, so a prefix of 4 means an empty body.
					nLen -= 4;//The length prefix counts its own 4 bytes
					if (nLen < 0){
						logger.error("Invalid message length: " + (nLen + 4));
						break;
					}
				}
				if (nLen > Constants.MAX_MSG_LEN) nMax = Constants.MAX_MSG_LEN;
				else nMax = nLen;
            	nRead = input.read(bytes, 0, nMax);
				if (nRead < 0) break; //The client has closed current socket
                baMsg.append(bytes, 0, nRead);
				nLen -= nRead;
				// An empty body is never passed to handleMsg, and its state is not reset here.
				if (nLen == 0 && baMsg.length() > 0){
					handleMsg(baMsg);
					//reset the byte buffer
					baMsg.clear();
					bReadLen = false;
				}
            	// A 300 ms pause after every read slows large messages, which arrive in chunks of
            	// at most 8192 bytes.
            	Thread.sleep(300);
            }catch(SocketTimeoutException stex){
                if (started) continue;
                else break;
            }catch(IOException ex){
				// Any I/O error ends the loop, as the socket can't be read again; a reset or aborted
				// connection is not logged.
				if ("Connection reset".equals(ex.getMessage()) || String.valueOf(ex.getMessage()).contains("connection abort")) break;
                logger.error("Error to handle request from TCP/IP client: " + ex.getMessage(), ex);
                break;
            }catch(InterruptedException ie){
				if ("Connection reset".equals(ie.getMessage()) || ie.getMessage().contains("connection abort")) break;
                logger.error("Error to handle request from TCP/IP client: " + ie.getMessage(), ie);
                continue;
            }catch(ToolException | RuntimeException ie){
                // A message handleMsg fails on is dropped, and the connection goes on.
                baMsg.clear();
                bReadLen = false;
                logger.error("Error to handle request from TCP/IP client: " + ie.getMessage(), ie);
                continue;
            }
        }

        try{
            client.close();
        }catch(IOException ie){
            logger.error("Error to close the socket for TCP/IP client: " + ie.getMessage(), ie);
        }

        // Process close
        onClose();
    }

    public synchronized ByteArray receive(int timeout) throws ToolException{
		try{
    		byte[] bytes = new byte[Constants.MAX_MSG_LEN];
    		ByteArray baMsg = new ByteArray(Constants.MAX_MSG_LEN);
			client.setSoTimeout(timeout);
			int nLen = Constants.MAX_MSG_LEN;
			boolean bReadLen = false;
			InputStream input = client.getInputStream();
			while(true){
				if (!bReadLen){
					// The prefix may arrive in pieces, so it is read until all 4 bytes are in.
					for (int nPrefix = 0; nPrefix < 4; ){
						int nRead = input.read(bytes, nPrefix, 4 - nPrefix);
						if (nRead < 0) throw new IOException("The socket has been closed");
						nPrefix += nRead;
					}
					nLen = ByteArray.bytesToInt(bytes);
					bReadLen = true;
					nLen -= 4;//The length prefix counts its own 4 bytes
					if (nLen < 0){
						throw new IOException("Invalid message length: " + (nLen + 4));
					}
				}
				int nMax;
				if (nLen > Constants.MAX_MSG_LEN) nMax = Constants.MAX_MSG_LEN;
				else nMax = nLen;
				int nRead = input.read(bytes, 0, nMax);
				if (nRead < 0) throw new IOException("The socket has been closed");
				baMsg.append(bytes, 0, nRead);
				nLen -= nRead;
				// Returns only once the whole declared body has been read.
				if (nLen == 0) break;
				Thread.sleep(300);
			}
			return baMsg;
		}catch(Exception ex){
			throw new ToolException("Error to receive message:" + ex.getMessage(), ex);
		}
    }
	public final void send(byte[] byMsg) throws ToolException{
		send(byMsg, 0);
	}
    public final void send(byte[] byMsg, int start) throws ToolException{
    	send(byMsg, byMsg.length, start);
    }
    public void send(byte[] byMsg, int length, int start) throws ToolException{
        try{
            //Append the prefix len field of current application according to the tcp/ip protocol
            int mlen = length - start;
            int len = mlen + 4;
            OutputStream output = client.getOutputStream();
            output.write(ByteArray.intToBytes(len));
            output.write(byMsg, start, mlen);
            output.flush();
        }catch(IOException ex){
        	throw new ToolException("Error to send message to '" + client.getInetAddress().getHostAddress() + "', error information is :" + ex.getMessage(), ex);
        }
    }
    
	/** The method of handleMsg is used to handle a incoming message from
	 * the client at the socket process.
	 * @param baMsg The incoming message
	 */
	protected void handleMsg(ByteArray baMsg) throws ToolException{
	}

    /** The method of onClose is invoked when the socket has been closed. */
    protected void onClose(){
    }

}
