/*
 * Connects to the server over TCP or TLS, exchanges one handshake packet, then runs a SendThread
 * and a ReceiveThread on the socket, forwarding received packets to the parent BaseComponent. init
 * reads settings from the parent's parameters and connects, retrying failed attempts. When either
 * thread reports a lost link, commLinkLost stops both and runs this object on a new thread to
 * reconnect, sending a packet with the session id and handing the unsent queue to a new
 * SendThread. close stops both threads, optionally after queuing a goodbye packet, and closes the
 * socket.
 */
package amber.client;

import amber.type.AmberOutputStream;
import amber.type.Packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Vector;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
	Manages the socket connection between the client and
	server.
*/

public class SocketConnection implements ConnectionModule, Runnable {


///////////////////////////////////////////////////////////////////////////////
//
//      INSTANCE VARIABLES
//
///////////////////////////////////////////////////////////////////////////////

	private static int connectionCount = 0;
	private ReceiveThread receiveThread = null;
	private SendThread sendThread = null;

	private boolean secure = false;
	private boolean running = true;
	private boolean connected = false;
	/**
	 * Connection attempts per connect, from the RETRIES parameter.
	 */
	private int retries = 6;
	/**
	 * Milliseconds slept between attempts: 1000 for the first connection, 10000 when reconnecting.
	 */
	private long retryDelay = 10000;

	protected BaseComponent parent;
	protected String sessionId;
	protected Socket socket;
	protected String serverName = null;
	protected int serverPort = 21384;

	/**
	 * Set while a reconnection runs, so further lost-link reports are ignored; volatile since the
	 * reconnection thread clears it and tryConnect reads it.
	 */
	private volatile boolean reconnecting = false;
	private Packet initialPacket;
	protected int clientType = 0;

	private int id = connectionCount++;


///////////////////////////////////////////////////////////////////////////////
//
//      PUBLIC METHODS
//
///////////////////////////////////////////////////////////////////////////////

	public void init(BaseComponent comp, Packet initialPacket, int clientId, Object applet) throws IOException {

		parent = comp;
		clientType = clientId;
		this.initialPacket = initialPacket;

		// Any non-zero SECURE selects TLS, and the default port becomes 21385 instead of 21384.
		int i = Integer.parseInt(comp.getParameter("SECURE", "0"));
		secure = (i != 0);
		retries = Integer.parseInt(comp.getParameter("RETRIES", "6"));

		// Defaults to the host the parent's code base was loaded from.
		serverName = parent.getParameter("SERVER", parent.getCodeBase().getHost());

		if (secure)
			serverPort = Integer.parseInt(parent.getParameter("PORT", Integer.toString(21385)));
		else
			serverPort = Integer.parseInt(parent.getParameter("PORT", Integer.toString(21384)));

		retryDelay = 1000;		// one second between initial attempts

		try {
			connect(false, initialPacket);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			// Other failures, such as an AmberException from forwarding the reply, reach the
			// caller as an IOException with the same message.
			throw new IOException(e.getMessage());
		}

		return;
	}


	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}


	public void sendPacket(Packet p) {
		if (sendThread != null)
			sendThread.addPacket(p);
	}


	public void forwardPacket(Packet p) throws AmberException {
		parent.forwardPacket(p);
	}


	public void close(boolean sendPacket) {

		// Cleared first so lost-link reports caused by closing the streams do not start a
		// reconnection.
		running =  false;
		if (sendPacket) {
			// Command 22 to the server, queued like any other packet.
			sendPacket(new Packet((byte)22, Packet.ServerId, (short)0, true));
			Thread.yield();
		}

		// let the send thread write what is queued (a goodbye 22 or 17) before the socket closes
		for (int i = 0; (i < 20) && (sendThread.getQueue().size() > 0); i++)
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		// Terminating follows once the queue empties or about a second, 20 waits of 50 ms, has
		// passed.
		sendThread.terminate();
		receiveThread.terminate();
		// a thread stopped while it exits makes the JVM's cleaner end the whole process
		try { sendThread.join(1000); } catch (InterruptedException e) { }
		try { sendThread.stop(); } catch (Exception e) { }

		if (socket != null) {
			try { socket.close(); } catch (Exception e) { }
			socket = null;
		}

		return;
	}


	public synchronized void commLinkLost() {

		// Only the first report while running reconnects; the send and receive threads may both
		// report the same failure.
		if (!reconnecting && running) {
			reconnecting = true;
			parent.displayMessage("Comms Error", "Connection to server broken, attempting reconnection", 0, false);
			receiveThread.terminate();
			sendThread.terminate();
			// Reconnection runs on its own thread, apart from the send or receive thread that
			// reported the failure and is being stopped.
			new Thread(this).start();
		}
	}


	public void run() {
		try {
			// Does nothing unless started by commLinkLost.
			if (reconnecting) {
				retryDelay = 10000;						// ten seconds between reconnection attempts
				connect(true, null);
				parent.displayMessage("Comms", "Connection re-established", 0, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			parent.displayMessage("Comms Error", "Connection to server could not be re-established", 0, false);
		} finally {
			// Cleared even on failure so a later lost link can try again.
			reconnecting = false;
		}
	}


///////////////////////////////////////////////////////////////////////////////
//
//      PRIVATE METHODS
//
///////////////////////////////////////////////////////////////////////////////

	private final void connect(boolean reconnect, Packet initialPacket) throws IOException, AmberException {

		// When tryConnect returns false no threads start and connect returns normally; a failed
		// last attempt throws instead.
		if (!tryConnect(serverName, serverPort, secure))
			System.out.println("Connection could not be established, ending");
		else {

			Packet response;
			Packet pkt = initialPacket;

			if (reconnect) {
				// The reconnect packet carries command 2 from this component's id, with the int
				// 12, the client type and the session id as data.
				pkt = new Packet((byte)2, Packet.ServerId, parent.getId(), false);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				AmberOutputStream aos = new AmberOutputStream(baos);
				aos.writeInt(12);
				aos.writeInt(clientType);
				aos.writeLongUTF(sessionId);
				pkt.setData(baos.toByteArray());
			}

			// The handshake runs on the calling thread, before any send or receive thread uses
			// this socket.
			response = exchange(pkt);

			if (reconnect) {
				// keep the packets still waiting in the old send thread
				Vector queue = null;
				if (sendThread != null)
					queue = sendThread.getQueue();
				// The new thread takes over the old queue, so packets queued during the outage go
				// out on the new socket.
				sendThread = new SendThread(socket, this, queue);
				sendThread.start();

			} else {
				sendThread = new SendThread(socket, this);
				sendThread.start();
			}

			// The reply reaches the parent before the receive thread starts, so it arrives ahead
			// of later packets.
			forwardPacket(response);

			receiveThread = new ReceiveThread(socket, this);
			receiveThread.start();
		}
		return;
	}


	private final Packet exchange(Packet p) throws IOException, AmberException {

		// Written and flushed on the socket's own stream rather than through a SendThread.
		p.sendPacket(socket.getOutputStream());
		socket.getOutputStream().flush();

		Packet response = new Packet();
		response.readPacket(socket.getInputStream());

		return response;
	}


	/**
	 * Makes up to retries attempts. A failure sleeps retryDelay and tries again only if attempts
	 * remain and the connection was refused or a reconnection is under way; otherwise the
	 * exception propagates. With retries 6 on first connect, five refused attempts a second apart
	 * precede a sixth whose failure is thrown.
	 */
	private final boolean tryConnect(String address, int port, boolean secure) throws IOException {

		connected = false;

		for (int i = 0; (i < retries) && !connected; i++) {

			System.out.println("Connection Attempt " + i);

			try {

				if (secure) {
					// TLS, the server's certificate checked against its name
					SSLSocket ssl = (SSLSocket)SSLSocketFactory.getDefault().createSocket(address, port);
					SSLParameters params = ssl.getSSLParameters();
					params.setEndpointIdentificationAlgorithm("HTTPS");
					ssl.setSSLParameters(params);
					socket = ssl;
				} else
					socket = new Socket(address, port);

				// Disables Nagle's algorithm so small packets are sent at once.
				socket.setTcpNoDelay(true);
				connected = true;

			} catch (IOException e) {
				e.printStackTrace();

				if ((i < (retries - 1)) && ((e instanceof ConnectException) || reconnecting)) {
					try { Thread.sleep(retryDelay); } catch (InterruptedException ex) { }
				} else
					throw e;

			}
		}

		return connected;
	}

}
