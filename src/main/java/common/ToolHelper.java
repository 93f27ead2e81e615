/*
 * Two static helpers for command-line tools: a one-shot request over a fresh socket, and a
 * blocking wait on standard input. request connects, sends once, receives once and closes, keeping
 * nothing between calls. The private constructor means the class cannot be instantiated.
 */
package common;

import apdu.Packet;
import app.comm.Connection;
import app.comm.ProtocolException;
import com.renletro.idcardreader.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Helpers of the command-line test tools.
 */
public final class ToolHelper
{
	private ToolHelper()
	{
	}

	/**
	 * Sends one request on a new connection and returns the reply.
	 * @throws ProtocolException when the server rejects the request (reply command -2)
	 */
	public static Packet request(String host, int port, Packet request) throws IOException, ProtocolException
	{
		Socket socket = new Socket();
		// The connect gives up after 5000 ms (5 s) if the host does not accept.
		socket.connect(new InetSocketAddress(host, port), 5000);
		Connection connection = Connection.fromSocket(socket);
		try
		{
			connection.send(request);
			Packet response = connection.receive();
			if (-2 == response.getCommand())
			{
				throw new ProtocolException();
			}
			return response;
		}
		finally
		{
			// Runs after a normal reply, a -2 rejection or a failure in send or receive, so the
			// wrapped connection is always closed.
			connection.close(true);
		}
	}

	/**
	 * Reads lines from standard input until one of words is typed (trimmed, any case; "" is a bare
	 * Enter) or the input ends or fails.
	 */
	public static void waitForExit(String... words)
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try
		{
			String line;
			// A null line means standard input has ended, which also makes the method return.
			while ((line = in.readLine()) != null)
			{
				for (String word : words)
				{
					// Trimming lets "" match a blank or spaces-only line; if no words are given,
					// only the end of input returns.
					if (word.equalsIgnoreCase(line.trim()))
					{
						return;
					}
				}
			}
		}
		catch (IOException e)
		{
			// A read failure is logged and then treated like an exit.
			Logger.error("", e);
		}
	}
}
