package com.zentezo.net;

import static org.junit.Assert.assertEquals;

import java.net.Socket;

import org.junit.Test;

import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

public class TcpTest
{
	@Test
	public void clientExchangesFramesWithServer() throws Exception
	{
		TcpServer server = new TcpServer(0)
		{
			protected void handleRequest(Socket client)
			{
				new Thread(new TcpHandler(client)
				{
					protected void handleMsg(ByteArray baMsg) throws ToolException
					{
						printRcvMsg(baMsg);
						send(("re:" + baMsg).getBytes());
					}
				}).start();
			}
		};
		Thread thread = new Thread(server);
		thread.setDaemon(true);
		thread.start();

		TcpClient client = new TcpClient("127.0.0.1", server.socket.getLocalPort());
		client.send("hello".getBytes());
		assertEquals("re:hello", client.receive(5000).toString());
		client.send("xxworld".getBytes(), 2);
		assertEquals("re:world", client.receive(5000).toString());
		server.stop();
		client.client.close();
	}
}
