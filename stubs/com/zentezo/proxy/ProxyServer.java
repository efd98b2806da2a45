package com.zentezo.proxy;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the proxy server, which is a separate program not in this tree. It is written from
 * the frames that TcpServerBase, SoapServer, SoapTcpServer and SoapHttpServer send and read.
 * <p>
 * Server entities connect to its TCP side (TcpSrvIP/TcpSrvPort) or HTTP side
 * (HttpSrvIP/HttpSrvPort) and ask it with CREATE (cmd 1) to listen on a port of 127.0.0.1 for the
 * system under test. Each frame is a 4-byte big-endian length that counts itself, then the body.
 * A length-prefixed frame (TCP side) or the body of an HTTP request (HTTP side) from a client of
 * that port goes to the entity as cmd 3; a cmd 3 from the entity goes back to that client as a
 * length-prefixed frame, or as an HTTP 200 response after which the connection is closed.
 * <p>
 * Run on its own: {@code java com.zentezo.proxy.ProxyServer [tcpPort [httpPort]]} (7000, 8080).
 */
public class ProxyServer
{
	private static final byte CMD_CREATE = 1;
	private static final byte CMD_CLOSE = 2;
	private static final byte CMD_MSG = 3;
	private static final byte CMD_RESP = 4;

	private final ServerSocket tcpSide;
	private final ServerSocket httpSide;
	private final Map<Integer, ServerSocket> listeners = new ConcurrentHashMap<Integer, ServerSocket>();
	private final Map<Integer, Socket> clients = new ConcurrentHashMap<Integer, Socket>();
	private final AtomicInteger nextIndex = new AtomicInteger(1);
	private final AtomicInteger nextSequence = new AtomicInteger(1);

	/**
	 * @param tcpPort	port of the TCP side, 0 for any free port
	 * @param httpPort	port of the HTTP side, 0 for any free port
	 */
	public ProxyServer(int tcpPort, int httpPort) throws IOException
	{
		InetAddress loopback = InetAddress.getLoopbackAddress();
		tcpSide = new ServerSocket(tcpPort, 50, loopback);
		httpSide = new ServerSocket(httpPort, 50, loopback);
	}

	public int getTcpPort()
	{
		return tcpSide.getLocalPort();
	}

	public int getHttpPort()
	{
		return httpSide.getLocalPort();
	}

	/**
	 * accept entities on both sides, each on a daemon thread
	 */
	public void start()
	{
		acceptEntities(tcpSide, false);
		acceptEntities(httpSide, true);
	}

	public void stop()
	{
		closeQuietly(tcpSide);
		closeQuietly(httpSide);
		for (ServerSocket listener : listeners.values())
			closeQuietly(listener);
		for (Socket client : clients.values())
			closeQuietly(client);
	}

	public static void main(String[] args) throws IOException, InterruptedException
	{
		ProxyServer proxy = new ProxyServer(args.length > 0 ? Integer.parseInt(args[0]) : 7000,
				args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		proxy.start();
		System.out.println("Proxy server stand-in: TCP side " + proxy.getTcpPort() + ", HTTP side " + proxy.getHttpPort());
		// the serving threads are daemons: keep the program running until it is stopped
		Thread.currentThread().join();
	}

	private void acceptEntities(final ServerSocket side, final boolean http)
	{
		daemon(new Runnable()
		{
			public void run()
			{
				try
				{
					while (true)
					{
						final Socket entity = side.accept();
						daemon(new Runnable()
						{
							public void run()
							{
								serveEntity(entity, http);
							}
						});
					}
				}
				catch (IOException ex)
				{
					// the side was closed
				}
			}
		});
	}

	/**
	 * read the commands of one server entity until it disconnects
	 */
	private void serveEntity(Socket entity, boolean http)
	{
		try
		{
			DataInputStream in = new DataInputStream(entity.getInputStream());
			OutputStream out = entity.getOutputStream();
			while (true)
			{
				byte[] frame = readFrame(in);
				DataInputStream body = new DataInputStream(new java.io.ByteArrayInputStream(frame));
				byte cmd = body.readByte();
				int sequence = body.readInt();
				if (cmd == CMD_CREATE)
				{
					body.readByte(); // server type; the tag-length-value items that follow are ignored
					int port = body.readInt();
					writeFrame(out, create(port, entity, http, sequence));
				}
				else if (cmd == CMD_CLOSE)
				{
					ServerSocket listener = listeners.remove(body.readInt());
					if (listener != null)
						closeQuietly(listener);
				}
				else if (cmd == CMD_MSG)
				{
					body.readInt(); // port
					Socket client = clients.get(body.readInt());
					byte[] payload = new byte[body.available()];
					body.readFully(payload);
					if (client != null)
						answerClient(client, payload, http);
				}
				// CMD_RESP and any other command need no action here
			}
		}
		catch (IOException ex)
		{
			// the entity disconnected
		}
		finally
		{
			closeQuietly(entity);
		}
	}

	/**
	 * listen on the port for the system under test
	 * @return the answer to CREATE: status 0, or status 1 and the reason
	 */
	private byte[] create(int port, Socket entity, boolean http, int sequence)
	{
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(answer);
		try
		{
			data.writeByte(CMD_RESP);
			data.writeInt(sequence);
			try
			{
				ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
				listeners.put(port, listener);
				acceptClients(listener, entity, http);
				data.writeByte(0);
			}
			catch (IOException ex)
			{
				data.writeByte(1);
				data.write(("Can't listen on port " + port + ": " + ex.getMessage()).getBytes());
			}
		}
		catch (IOException ex)
		{
			// not thrown by a byte array stream
		}
		return answer.toByteArray();
	}

	private void acceptClients(final ServerSocket listener, final Socket entity, final boolean http)
	{
		daemon(new Runnable()
		{
			public void run()
			{
				try
				{
					while (true)
					{
						final Socket client = listener.accept();
						final int index = nextIndex.getAndIncrement();
						clients.put(index, client);
						daemon(new Runnable()
						{
							public void run()
							{
								serveClient(client, index, listener.getLocalPort(), entity, http);
							}
						});
					}
				}
				catch (IOException ex)
				{
					// the listener was closed
				}
			}
		});
	}

	/**
	 * pass each message of one client on to the entity as cmd 3
	 */
	private void serveClient(Socket client, int index, int port, Socket entity, boolean http)
	{
		try
		{
			InputStream in = new BufferedInputStream(client.getInputStream());
			byte[] peer = (client.getInetAddress().getHostAddress() + ":" + client.getPort()).getBytes();
			while (true)
			{
				byte[] message = http ? readHttpBody(in) : readFrame(new DataInputStream(in));
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				DataOutputStream data = new DataOutputStream(body);
				data.writeByte(CMD_MSG);
				data.writeInt(nextSequence.getAndIncrement());
				data.writeInt(port);
				data.writeInt(index);
				data.writeInt(peer.length);
				data.write(peer);
				data.write(message);
				writeFrame(entity.getOutputStream(), body.toByteArray());
			}
		}
		catch (IOException ex)
		{
			// the client disconnected
		}
		finally
		{
			clients.remove(index);
			closeQuietly(client);
		}
	}

	private void answerClient(Socket client, byte[] payload, boolean http) throws IOException
	{
		try
		{
			if (http)
			{
				byte[] head = ("HTTP/1.0 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + payload.length
						+ "\r\nConnection: close\r\n\r\n").getBytes();
				ByteArrayOutputStream response = new ByteArrayOutputStream();
				response.write(head);
				response.write(payload);
				client.getOutputStream().write(response.toByteArray());
				client.getOutputStream().flush();
				closeQuietly(client);
			}
			else
			{
				writeFrame(client.getOutputStream(), payload);
			}
		}
		catch (IOException ex)
		{
			// a client that went away doesn't end the entity's connection
			closeQuietly(client);
		}
	}

	/**
	 * read an HTTP request's head and its Content-Length body
	 * @return the body
	 */
	private static byte[] readHttpBody(InputStream in) throws IOException
	{
		StringBuilder head = new StringBuilder();
		int ch;
		while (!head.toString().endsWith("\r\n\r\n"))
		{
			if ((ch = in.read()) < 0)
				throw new IOException("connection closed");
			head.append((char) ch);
		}
		int length = 0;
		for (String line : head.toString().split("\r\n"))
		{
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length"))
				length = Integer.parseInt(line.substring(colon + 1).trim());
		}
		byte[] body = new byte[length];
		new DataInputStream(in).readFully(body);
		return body;
	}

	private static byte[] readFrame(DataInputStream in) throws IOException
	{
		byte[] body = new byte[in.readInt() - 4];
		in.readFully(body);
		return body;
	}

	private static void writeFrame(OutputStream out, byte[] body) throws IOException
	{
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		new DataOutputStream(frame).writeInt(body.length + 4);
		frame.write(body);
		synchronized (out)
		{
			out.write(frame.toByteArray());
			out.flush();
		}
	}

	private static void daemon(Runnable task)
	{
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	private static void closeQuietly(java.io.Closeable closeable)
	{
		try
		{
			closeable.close();
		}
		catch (IOException ex)
		{
		}
	}
}
