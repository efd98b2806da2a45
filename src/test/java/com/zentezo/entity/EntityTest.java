/*
 * Integration tests that start an in-process ProxyServer, publish its TCP and HTTP ports through
 * system properties, then run client and server entities against each other on free local ports.
 * The server side of each exchange runs on a single-thread executor through answer(), which calls
 * receiveAndSend with the expected request and the reply while the test thread drives the client;
 * the returned Future yields the message the server received. The tests cover SOAP over HTTP, SOAP
 * over TCP with two address forms, and a plain TCP entity pair using a text codec.
 */
package com.zentezo.entity;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zentezo.Constants;
import com.zentezo.entity.soap.SoapEntity;
import com.zentezo.entity.soap.SoapHttpServer;
import com.zentezo.entity.soap.SoapTcpServer;
import com.zentezo.msg.FieldMsgBase;
import com.zentezo.msg.MsgBase;
import com.zentezo.msg.MsgCodec;
import com.zentezo.msg.MsgCreator;
import com.zentezo.msg.soap.EchoReq;
import com.zentezo.msg.soap.EchoResp;
import com.zentezo.msg.soap.TestCreator;
import com.zentezo.proxy.ProxyServer;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

public class EntityTest
{
	private static ProxyServer proxy;
	/**
	 * One thread, so the server scripts run one at a time in the order they are submitted;
	 * stopProxy's shutdownNow interrupts any still waiting.
	 */
	private static final ExecutorService serverScript = Executors.newSingleThreadExecutor();

	@BeforeClass
	public static void startProxy() throws IOException
	{
		proxy = new ProxyServer(0, 0);
		proxy.start();
		// Set once for the class, before any test builds an entity.
		System.setProperty(Constants.PROP_TCP_PROXY_IP, "127.0.0.1");
		System.setProperty(Constants.PROP_TCP_PROXY_PORT, Integer.toString(proxy.getTcpPort()));
		System.setProperty(Constants.PROP_HTTP_PROXY_IP, "127.0.0.1");
		System.setProperty(Constants.PROP_HTTP_PROXY_PORT, Integer.toString(proxy.getHttpPort()));
	}

	@AfterClass
	public static void stopProxy()
	{
		serverScript.shutdownNow();
		proxy.stop();
	}

	private static int freePort() throws IOException
	{
		// Binding port 0 lets the system pick a port; the probe socket is closed before the number
		// is returned, so the server can bind it.
		try (ServerSocket probe = new ServerSocket(0))
		{
			return probe.getLocalPort();
		}
	}

	/** the server side of a script: receive the expected request, answer it */
	private static Future<MsgBase> answer(final SimuEntity server, final MsgBase expected, final MsgBase answer)
	{
		return serverScript.submit(new Callable<MsgBase>()
		{
			public MsgBase call() throws ToolException
			{
				return server.receiveAndSend(expected, answer);
			}
		});
	}

	@Test
	public void soapOverHttp() throws Exception
	{
		int port = freePort();
		SoapHttpServer server = new SoapHttpServer(Constants.HTTP_SERVER_TYPE_COMP, port, "", null)
		{
			protected MsgCreator getMsgCreator()
			{
				return new TestCreator();
			}
		};
		SoapEntity client = new SoapEntity("127.0.0.1", port, "HTTP", "/echo")
		{
			protected MsgCreator getMsgCreator()
			{
				return new TestCreator();
			}
		};
		// first with no expected message, which lets every message in, then with one
		for (int round = 0; round < 2; round++)
		{
			// Submitted before the client sends, so the server is already waiting when the request
			// arrives.
			Future<MsgBase> received = answer(server, new EchoReq(), new EchoResp("http", 2));

			EchoResp got = (EchoResp) client.sendAndReceive(new EchoReq("http", 1), new EchoResp());
			assertEquals("http", got.getId());
			assertEquals(2, got.getCount());
			// The ten-second bound makes a server that never answers fail the test instead of
			// hanging it.
			assertEquals(1, ((EchoReq) received.get(10, TimeUnit.SECONDS)).getCount());
			server.addExpectedMsg(new EchoReq());
		}
		client.free();
		server.free();
	}

	@Test
	public void soapOverTcp() throws Exception
	{
		int port = freePort();
		SoapTcpServer server = new SoapTcpServer(Constants.TCP_SERVER_TYPE_COMP, port, "", null)
		{
			protected MsgCreator getMsgCreator()
			{
				return new TestCreator();
			}
		};
		EchoReq expected = new EchoReq();
		// This expected message stays registered until removeExpectedMsg below, for both client
		// rounds.
		server.addExpectedMsg(expected);
		SoapEntity[] clients = {
			new SoapEntity("127.0.0.1", port)
			{
				protected MsgCreator getMsgCreator()
				{
					return new TestCreator();
				}
			},
			new SoapEntity("tcp://127.0.0.1:" + port)
			{
				protected MsgCreator getMsgCreator()
				{
					return new TestCreator();
				}
			}};
		for (SoapEntity client : clients)
		{
			Future<MsgBase> received = answer(server, new EchoReq(), new EchoResp("tcp", 2));
			EchoReq request = new EchoReq("tcp", 1);
			EchoResp got = (EchoResp) client.sendAndReceive(request, new EchoResp());
			assertEquals(2, got.getCount());
			EchoReq serverGot = (EchoReq) received.get(10, TimeUnit.SECONDS);
			// the answer carries the request's sequence number back
			assertEquals(serverGot.getSequenceNumber(), got.getSequenceNumber());
		}

		// with no expected message every request is let in; two queued requests are taken in the
		// order they came, and each answer goes back to its own client
		server.removeExpectedMsg(expected);
		clients[0].sendMsg(new EchoReq("first", 1));
		// The pauses make "first" arrive before "second", and both arrive before the server starts
		// reading.
		Thread.sleep(300);
		clients[1].sendMsg(new EchoReq("second", 2));
		Thread.sleep(700);
		for (int i = 0; i < 2; i++)
		{
			// A fresh EchoReq serves as the template; the assertion checks that queued requests
			// come out in arrival order.
			EchoReq request = (EchoReq) server.receiveMsg(new EchoReq());
			assertEquals(i == 0 ? "first" : "second", request.getId());
			server.sendMsg(new EchoResp(request.getId(), i));
		}
		for (int i = 0; i < 2; i++)
		{
			// Each client must read the reply carrying its own id before it is freed.
			assertEquals(i == 0 ? "first" : "second", ((EchoResp) clients[i].receiveMsg(new EchoResp())).getId());
			clients[i].free();
		}
		server.free();
	}

	/** a caller's message: its name is its text */
	static class TextMsg extends FieldMsgBase
	{
		TextMsg(String text)
		{
			super(text);
		}

		public boolean verify(MsgBase msgVerified)
		{
			// Only names are compared, so TextMsg("PING") accepts any decoded message whose text
			// is PING.
			return msgVerified != null && getName().equals(msgVerified.getName());
		}
	}

	/** a caller's codec for TextMsg; length is the end index */
	static class TextCodec extends MsgCodec
	{
		public MsgBase decode(byte[] byMsg, int start, int length)
		{
			// The byte count is length minus start; start 2 and length 6 decode four bytes.
			return new TextMsg(new String(byMsg, start, length - start));
		}

		public int encode(MsgBase msgBase, ByteArray baMsg)
		{
			int len = baMsg.length();
			baMsg.append(msgBase.getName());
			// Counts only the bytes added here, even when the buffer already holds earlier data.
			return baMsg.length() - len;
		}

		public int format(MsgBase msgBase, StringBuffer buf)
		{
			buf.append(msgBase.getName());
			return msgBase.getName().length();
		}
	}

	@Test
	public void genericTcpEntities() throws Exception
	{
		int port = freePort();
		TcpServerBase server = new TcpServerBase(Constants.TCP_SERVER_TYPE_COMP, port)
		{
			{
				// An instance initializer runs after the base constructor, so this codec replaces
				// whatever the base set.
				msgCodec = new TextCodec();
			}
		};
		server.addExpectedMsg(new TextMsg("PING"));
		TcpEntityBase client = new TcpEntityBase("127.0.0.1", port)
		{
			{
				msgCodec = new TextCodec();
				// The codec is set before the receiving thread starts, so that thread never runs
				// with the old codec.
				new Thread(this).start();
			}
		};
		Future<MsgBase> received = answer(server, new TextMsg("PING"), new TextMsg("PONG"));

		assertEquals("PONG", client.sendAndReceive(new TextMsg("PING"), new TextMsg("PONG")).getName());
		assertEquals("PING", received.get(10, TimeUnit.SECONDS).getName());
		client.free();
		server.free();
	}
}
