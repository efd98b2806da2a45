/*
 * Starts a SimpleTelnetServer with an add command, sends three commands in one write and checks
 * each answer, each of which follows the "> " prompt, until exit closes the connection.
 */
package com.zentezo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.junit.Test;

public class SimpleTelnetTest
{
	@Test
	public void commandsAreAnsweredUntilExit() throws Exception
	{
		int port;
		// Binding port 0 and closing again finds a free port for the server to take.
		try (ServerSocket probe = new ServerSocket(0))
		{
			port = probe.getLocalPort();
		}
		SimpleTelnetServer server = new SimpleTelnetServer(port, new SimpleTelnetHandler("> ")
		{
			protected boolean handleCommand(PrintWriter pw, String command, ArrayList<String> params)
			{
				// Returning false leaves the answer to the server, which replies "Unknown
				// command".
				if (!command.equals("add"))
					return false;
				int sum = 0;
				for (String p : params)
					sum += Integer.parseInt(p);
				pw.print(sum + TELNET_LINE_BREAK);
				return true;
			}
		});
		new Thread(server).start();

		try (Socket socket = new Socket("127.0.0.1", port))
		{
			socket.setSoTimeout(5000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			out.print("add 1, 2,3\r\nnoop\r\nexit\r\n");
			out.flush();
			// "add 1, 2,3" yields 6, so the parameters reach the handler split at commas with the
			// spaces removed.
			assertEquals("> 6", in.readLine());
			assertEquals("> Unknown command", in.readLine());
			// After exit only a last prompt comes before the server closes the socket, which ends
			// readRest.
			assertEquals("> ", readRest(in));
		}
		finally
		{
			server.stop();
		}
	}

	private static String readRest(BufferedReader in) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		int ch;
		while ((ch = in.read()) >= 0)
			sb.append((char) ch);
		return sb.toString();
	}
}
