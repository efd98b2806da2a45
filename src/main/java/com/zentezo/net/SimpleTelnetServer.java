package com.zentezo.net;

import com.zentezo.log.LogManager;
import com.zentezo.log.Logger;
import com.zentezo.util.ToolException;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * <p>Title: Simple telnet server</p>
 * <dl>
 * <dt>Description:</dt>
 * <dd>The class is used to define a simple telnet server.</dd>
 * </dl>
 */

public class SimpleTelnetServer implements Runnable {
    //define the state of current process. If started is false, the process expects to exit.
    private volatile boolean started = true;
    //Define the server socket
    protected ServerSocket server;
    //The telnet server handler
    protected SimpleTelnetHandler telnetHandler;
    //Define the logger for the process
    protected Logger logger;


    /** Constructor */
    public SimpleTelnetServer(int srvPort, SimpleTelnetHandler telnetHandler) throws ToolException{
        try{
            // Backlog of 1: at most one pending connection is queued while a client is being
            // served.
            server = new ServerSocket(srvPort, 1);
        }catch(IOException ex){
            throw new ToolException(ex.getMessage(), ex);
        }
        logger = LogManager.getInstance().getLogger("main");
        this.telnetHandler = telnetHandler;
    }

    public void run(){
        Socket client = null;
        while(started){
            try{
                // The 100 ms accept timeout lets the loop notice stop() within about that time
                // when no client connects.
                server.setSoTimeout(100);
                client = server.accept();
                if (started){
                    // Clients are served one at a time on this thread; no new connection is
                    // accepted until handleClient() returns.
                    if (client != null && telnetHandler != null) telnetHandler.handleClient(client);
                    Thread.sleep(300);//sleep 300ms
                }else if (client != null){
                    client.close();
                    break;
                }
            }catch(SocketTimeoutException stex){
                // A timeout is the normal idle case; the loop leaves only once stop() has cleared
                // started.
                if (started) continue;
                else break;
            }catch(IOException ex){
                logger.error("Error to accept a client: " + ex.getMessage(), ex);
                continue;
            }catch(InterruptedException ie){
                logger.error("Error for thread sleep: " + ie.getMessage(), ie);
                continue;
            }
        }

        // Release resource
        try{
            server.close();
        }catch(IOException ex){
            logger.error("Error to close server socket: " + ex.getMessage(), ex);
        }
    }

    public void stop(){
        // Only sets the flag; the run() loop sees it at its next accept timeout and closes the
        // server socket itself.
        started = false;
    }
}
