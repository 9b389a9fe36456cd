/*
 * Reads packets one at a time from the socket's input stream and hands each to the
 * SocketConnection. An I/O failure closes the stream and, unless terminate already cleared
 * running, reports the lost link before the thread ends; other exceptions are printed and reading
 * goes on.
 */
package amber.client;

import amber.type.Packet;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;

/**
	Client side network receiving thread.
*/

public class ReceiveThread extends Thread {

///////////////////////////////////////////////////////////////////////////////
//
//      INSTANCE VARIABLES
//
///////////////////////////////////////////////////////////////////////////////

	private static int threadCount = 0;
	private SocketConnection connection = null;
	private Socket socket;
	private InputStream input = null;

	/**
	 * Cleared by terminate; checked before each read and before reporting a lost link.
	 */
	private boolean running = true;
	private int id;


///////////////////////////////////////////////////////////////////////////////
//
//      PUBLIC METHODS
//
///////////////////////////////////////////////////////////////////////////////

    public void terminate() {
		running = false;
		// Closing the stream makes a blocked read throw, which ends the loop through the I/O
		// failure path.
		try { input.close(); } catch (Exception e) { }
		return;
	}


	public void run() {

    	Packet pkt;

		while (running) {

			try {
				pkt = new Packet();
				pkt.readPacket(input);

				connection.forwardPacket(pkt);

			} catch (Exception e) {
				e.printStackTrace();
				// SocketException is an IOException, so this test matches I/O failures.
				if ( (e instanceof SocketException) || (e instanceof IOException) ) {
					try { input.close(); } catch (Exception ex) { }
					if (running)
						connection.commLinkLost();
					running = false;
					return;
				}
			}
		}
	}


///////////////////////////////////////////////////////////////////////////////
//
//      CONSTRUCTORS
//
///////////////////////////////////////////////////////////////////////////////

	public ReceiveThread(Socket aSocket, SocketConnection aConnection) throws IOException {
		socket = aSocket;
		input = aSocket.getInputStream();
		connection = aConnection;

		// Each thread takes the next number for its name, e.g. "Receive Thread 0".
		id = threadCount++;
		setName("Receive Thread " + Integer.toString(id));
	}

}
