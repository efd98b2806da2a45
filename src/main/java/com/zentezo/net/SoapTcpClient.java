package com.zentezo.net;

import com.zentezo.Constants;
import com.zentezo.log.LogManager;
import com.zentezo.log.Logger;
import com.zentezo.util.ByteArray;
import com.zentezo.util.GenHelper;
import com.zentezo.util.RcObject;
import com.zentezo.util.RcObjectManager;
import com.zentezo.util.ToolException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * <p>Title: Soap tcp/ip client</p>
 * <dl>
 * <dt>Description:</dt>
 * <dd>The base class to define the conversation with a tcp/ip server.
 * It opens a socket connection to the given server address and port.
 * </dd>
 * <dt><b>Implement the message handling</b></dt>
 * <dd>the class method handleMsg is used to handler a incoming message.
 * You can implement it in the subclass.
 * </dd>
 * </dl>
 */
public class SoapTcpClient implements Runnable, RcObject{

    protected String srvIP;
    protected int srvPort;
    protected Socket tcpClientSocket;
    protected InputStream socketReader;
    protected OutputStream socketWriter;
    protected volatile boolean bStarted;
	protected Logger logger;
	protected boolean bPrefixLen;

    /** Constructor */
	public SoapTcpClient(String srvIP, int srvPort) throws ToolException {
        this.srvIP = srvIP;
        this.srvPort = srvPort;
		// The socket is opened before the flags are set, so a failed connection throws and leaves
		// no registered object.
		openSocket();
        bStarted = true;
		bPrefixLen = true;
        logger = LogManager.getInstance().getLogger();
		// Registered with the shared manager so free() can be called on this client later.
		RcObjectManager.getInstance().add(this);
	}

    public void send(byte[] bytes) throws ToolException{
		send (bytes, bytes.length);
    }
	public void send(byte[] bytes, int length) throws ToolException{
		try{
			if (bPrefixLen){
				//Append the prefix len field of current application according to the tcp/ip protocol
				int len = length + 4;
				socketWriter.write(ByteArray.intToBytes(len));
			}
			socketWriter.write(bytes, 0, length);
			socketWriter.flush();
		}catch(Exception ex){
			throw new ToolException("Error to send message: " + ex.getMessage(), ex);
		}
	}
	protected void send(byte[] byMsg, int length, int sequence) throws ToolException{
		try{
			if (bPrefixLen){
				//Append the prefix len field of current application according to the tcp/ip protocol
				int len = length + 8;
				socketWriter.write(ByteArray.intToBytes(len));
				socketWriter.write(ByteArray.intToBytes(sequence));
			}
			socketWriter.write(byMsg, 0, length);
			socketWriter.flush();
		}catch(Exception ex){
			throw new ToolException("Error to send message: " + ex.getMessage(), ex);
		}
	}

	/** The method of receive is used to receive message from the current client
	 * @return The incoming message byte array
	 */
	public synchronized ByteArray receive(int timeout) throws ToolException{
		try{
    		// Reads are done in chunks of at most 8192 bytes and gathered in baMsg.
    		byte[] bytes = new byte[Constants.MAX_MSG_LEN];
    		ByteArray baMsg = new ByteArray(Constants.MAX_MSG_LEN);
			tcpClientSocket.setSoTimeout(timeout);
			int nMax, nRead;
			int nLen = Constants.MAX_MSG_LEN;
			boolean bReadLen = false;
			do{
				if (bPrefixLen){
					//To receive the length of message
					int prefixRead;
					if (!bReadLen){
						// The prefix may arrive in pieces, so it is read until all 4 bytes are in.
						for (prefixRead = 0; prefixRead < 4; prefixRead += nRead){
							nRead = socketReader.read(bytes, prefixRead, 4 - prefixRead);
							if (nRead < 0) break;
						}
						nLen = ByteArray.bytesToInt(bytes);
						if (prefixRead < 4){ //The client has closed current socket
							break;
						}
						bReadLen = true;
						// After this nLen is the body size still to read, e.g. a prefix of 104
						// leaves 100.
						nLen -= 4;//The length prefix counts its own 4 bytes
						if (nLen < 0){
							throw new IOException("Invalid message length: " + (nLen + 4));
						}
					}
					if (nLen > Constants.MAX_MSG_LEN) nMax = Constants.MAX_MSG_LEN;
					else nMax = nLen;						
				}else{
					nMax = Constants.MAX_MSG_LEN;
				}				
				nRead = socketReader.read(bytes, 0, nMax);
				if (nRead < 0){//The client has closed current socket
					break;
				}
                baMsg.append(bytes, 0, nRead); 
				nLen -= nRead;
				// A length-prefixed message is read until all of it is in; without a prefix a short
				// read ends the message.
			}while( (bPrefixLen || nRead >= nMax) && (nLen != 0));
    		return baMsg;
		}catch(Exception ex){
			throw new ToolException("Error to receive message:" + ex.getMessage(), ex);
		}
	}

	/** The method of receive is used to receive message from the current client
	 * The method is now implemented for http protocol. Get the total message until socketReading error happen
	 * @return The incoming message byte array
	 */
	protected synchronized ByteArray receiveHttpMsg(int timeout) throws ToolException{
		try{
    		byte[] bytes = new byte[Constants.MAX_MSG_LEN];
    		ByteArray baMsg = new ByteArray(Constants.MAX_MSG_LEN);
			int nMax, nRead;
			int nLen = Constants.MAX_MSG_LEN;
			boolean bReadLen = false;
			tcpClientSocket.setSoTimeout(timeout);

			do{
				if (!bReadLen){
					// The first read must take the whole header for Content-Length to be found;
					// the part of the body already read is appended with it.
					nRead = socketReader.read(bytes, 0, Constants.MAX_MSG_LEN);
					if (nRead < 0){ //The client has closed current socket
						break;
					}
					//Calculate the post length according to http protocol
					nLen = GenHelper.calcNextLength(bytes, nRead, "Content-Length");
					baMsg.append(bytes, 0, nRead);
					bReadLen = true;
				}
				if (nLen > Constants.MAX_MSG_LEN) nMax = Constants.MAX_MSG_LEN;
				else nMax = nLen;
				if (nMax > 0){
					nRead = socketReader.read(bytes, 0, nMax);
					if (nRead < 0) break; //The client has closed socket
					baMsg.append(bytes, 0, nRead);
					nLen -= nRead;
				}
				// Returns once the declared length is read; otherwise waits 300 ms and reads again
				// until close or timeout.
				if (nLen == 0) break;
				Thread.sleep(300);
			}while(true);

    		return baMsg;
		}catch(Exception ex){
			throw new ToolException("Error to receive message:" + ex.getMessage(), ex);
		}
	}

    public void run(){
		byte[] bytes = new byte[Constants.MAX_MSG_LEN];
		ByteArray baMsg = new ByteArray(Constants.MAX_MSG_LEN);
        int nMax, nRead = 0;
        int nLen = Constants.MAX_MSG_LEN;
		boolean bReadLen = false;
		int nPrefix = 0;
        while(bStarted){
            try{
                // A 1 s timeout lets the loop check bStarted regularly while the peer is idle.
                tcpClientSocket.setSoTimeout(1000);
				if (bPrefixLen){
					if (!bReadLen){
						// The prefix may arrive in pieces; the bytes read so far stay at the front
						// of the buffer until all 4 are in.
						nRead = socketReader.read(bytes, nPrefix, 4 - nPrefix);
						if (nRead < 0 || bStarted == false){ //The client has closed current socket
							break;
						}
						nPrefix += nRead;
						if (nPrefix < 4) continue;
						nPrefix = 0;
						nLen = ByteArray.bytesToInt(bytes);
						bReadLen = true;
						// Same framing as receive(): the prefix includes its own 4 bytes.
						nLen -= 4;//The length prefix counts its own 4 bytes
						if (nLen < 0){
							logger.error("Invalid message length: " + (nLen + 4));
							break;
						}
					}
					if (nLen > Constants.MAX_MSG_LEN) nMax = Constants.MAX_MSG_LEN;
					else nMax = nLen;
				}else{
					nMax = Constants.MAX_MSG_LEN;
				}
            	nRead = socketReader.read(bytes, 0, nMax);
				if (nRead < 0 || bStarted == false){ //The client has closed current socket
					break;
				}
                baMsg.append(bytes, 0, nRead);
				nLen -= nRead;
				// A message is handled only when all declared bytes are in, then the state is
				// reset for the next prefix.
				if (nLen == 0){
					if (baMsg.length() > 0) handleMsg(baMsg);
					//reset the byte buffer
					baMsg.clear();
					bReadLen = false;
				}
            	Thread.sleep(30);
            }catch(SocketTimeoutException stex){
                if (bStarted) continue;
                else break;
            }catch(IOException ex){
                logger.error("Error to receive message:" + ex.getMessage(), ex);
                if (ToolException.isSocketCloseException(ex)) break;
                else continue;
            }catch(InterruptedException ex){
                logger.error("Error to receive message:" + ex.getMessage(), ex);
                if (ToolException.isSocketCloseException(ex)) break;
                else continue;
            }catch(ToolException ex){
                // If handleMsg throws, the partial state is dropped so the next read is taken as a
                // new length prefix.
                baMsg.clear();
                bReadLen = false;
                logger.error("Error to receive message:" + ex.getMessage(), ex);
            	continue;
            }
        }
		try{
			closeSocket();
		}catch(Exception ex){
            logger.error("Error to close the socket:" + ex.getMessage(), ex);			
		}
    }

    public void setStop(){
        bStarted = false;
    }

	/** The method of handleMsg is used to handle a incoming message from
	 * the client at the socket process.
	 * @param baMsg The incoming message
	 */
	protected void handleMsg(ByteArray baMsg) throws ToolException{
	}

    /** The method of openSocket is used to create a connection to the
     * configured server address and port
     */
	protected void openSocket() throws ToolException{
        // With no server address no socket is opened, and the stream fields stay null.
        if (srvIP == null) return ;
		try{
            //open the tcp/ip socket
            tcpClientSocket = new Socket(srvIP, srvPort);
            // Get Reader/Writer
            socketReader = tcpClientSocket.getInputStream();
            socketWriter = tcpClientSocket.getOutputStream();
		}catch(Exception ex){
			throw new ToolException("Error to open socket:" + ex.getMessage(), ex);
		}
	}

	/** The method of closeSocket is used to close the current process connection */
	protected void closeSocket() throws ToolException{
        if (tcpClientSocket == null) return;
		try{
            // Close the reader
            socketReader.close();
            // Close the Writer
            socketWriter.close();
            //Close the socket
			tcpClientSocket.close();
		}catch(Exception ex){
			throw new ToolException("Error to close socket:" + ex.getMessage(), ex);
		}finally{
			// The fields are cleared even if closing fails, so a second call returns at once.
			tcpClientSocket = null;
			socketWriter = null;
			socketReader = null;
		}
	}

	protected void finalize() throws Throwable{
		free();
		super.finalize();
	}
	public void free(){
		// Only clears the flag; run() exits at its next timeout or read and closes the socket
		// there.
		bStarted = false;
	}
}
