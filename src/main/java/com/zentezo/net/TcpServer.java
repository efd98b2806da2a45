/*
 * Accepts TCP clients on one port and passes each accepted socket to handleRequest, which by
 * default starts a new thread running a TcpHandler for it. The constructor binds the socket and
 * sets started; run loops on accept until stop clears that flag, then closes the socket.
 */
package com.zentezo.net;

import com.zentezo.Constants;
import com.zentezo.log.LogManager;
import com.zentezo.log.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class TcpServer implements Runnable
{
	protected ServerSocket socket;
	protected int port;
	protected boolean started;
	protected Logger logger;
	
	public TcpServer(int port) throws IOException
	{
		// A missing or non-numeric backlog property falls back to 1024.
		int backlog;
		
		try
		{
			String sBacklog = System.getProperty(Constants.PROP_BACKLOG, "1024");
			backlog = Integer.parseInt(sBacklog);
		}
		catch(Exception ex)
		{
			backlog = 1024;
		}
		
		this.port = port;
		socket = new ServerSocket(this.port, backlog);
		this.started = true;
		logger  = LogManager.getInstance().getLogger("main");
	}
	
	public void stop()
	{
		// run only sees this once the blocked accept returns, so the loop ends after the next
		// client arrives or accept fails.
		this.started = false;
	}
	
	protected void handleRequest(Socket client)
	{
		new Thread(new TcpHandler(client)).start();
	}
	
	public void run()
	{
		while(started)
		{
			try
			{
				handleRequest(socket.accept());
				// Waits 300 ms after each hand-off before accepting again.
				Thread.sleep(300);
			}
			catch(IOException ex)
			{
				logger.error("Error to accept a client: " + ex.getMessage(), ex);
			}
			catch(InterruptedException ie)
			{
				logger.error("Error for thread sleep: " + ie.getMessage(), ie);
			}
		}
		
		try
		{
			socket.close();
		}
		catch(IOException ex)
		{
			logger.error("Error to close server socket: " + ex.getMessage(), ex);
		}
	}
}
