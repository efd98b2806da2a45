/*
 * Tests TcpClient and TcpServer with frames made of a 4-byte length that counts itself, followed
 * by the body. An echoing server answers each frame with "re:" in front, and inPieces writes one
 * frame in three delayed parts to check that the reader joins them.
 */
package com.zentezo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

public class TcpTest
{
	/** writes a "pieces" frame in three parts: half the prefix, the rest of it with "pie", then "ces" */
	private static void inPieces(final OutputStream out)
	{
		// The length 10 is the 4-byte prefix plus the 6 bytes of "pieces"; the parts are offset
		// and length pairs covering bytes 0-1, 2-6 and 7-9.
		final byte[] frame = new ByteArray().append(10).append("pieces").get();
		new Thread(() -> {
			try
			{
				for (int[] part : new int[][] {{0, 2}, {2, 5}, {7, 3}})
				{
					out.write(frame, part[0], part[1]);
					out.flush();
					// The pause makes each part arrive on its own read.
					Thread.sleep(400);
				}
			}
			catch (Exception ex)
			{
			}
		}).start();
	}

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
		// As a daemon, the accept loop doesn't keep the JVM running after the test.
		thread.setDaemon(true);
		thread.start();

		TcpClient client = new TcpClient("127.0.0.1", server.socket.getLocalPort());
		client.send("hello".getBytes());
		assertEquals("re:hello", client.receive(5000).toString());
		// The offset 2 skips "xx", so only "world" is sent.
		client.send("xxworld".getBytes(), 2);
		assertEquals("re:world", client.receive(5000).toString());
		inPieces(client.client.getOutputStream());
		assertEquals("re:pieces", client.receive(5000).toString());
		server.stop();
		client.client.close();
	}

	@Test
	public void framesArrivingInPiecesAreJoined() throws Exception
	{
		try (ServerSocket peer = new ServerSocket(0))
		{
			// TcpClient connects in its constructor, so the accept that follows finds the
			// connection waiting.
			TcpClient tcp = new TcpClient("127.0.0.1", peer.getLocalPort());
			inPieces(peer.accept().getOutputStream());
			assertEquals("pieces", tcp.receive(5000).toString());
			SoapTcpClient soap = new SoapTcpClient("127.0.0.1", peer.getLocalPort());
			inPieces(peer.accept().getOutputStream());
			assertEquals("pieces", soap.receive(5000).toString());

			// a reader whose socket is closed under it stops
			Thread reader = new Thread(tcp);
			reader.start();
			tcp.client.close();
			reader.join(5000);
			assertFalse(reader.isAlive());
		}
	}
}
