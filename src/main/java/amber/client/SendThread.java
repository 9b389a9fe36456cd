/*
 * Sends queued packets over a buffered socket stream from its own thread. addPacket appends a
 * packet and unlocks the Mutex; run sends every queued packet in order, flushes once per batch,
 * and calls mutex.lock(5000) to wait while the queue is empty. The queue can be handed in at
 * construction, letting a replacement thread send packets an earlier one left. An I/O failure
 * reports the lost link, unless terminate ran first, and ends the thread.
 */
package amber.client;

import amber.type.Mutex;
import amber.type.Packet;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

/**
	Client side network sending thread.
*/

public class SendThread extends Thread {

///////////////////////////////////////////////////////////////////////////////
//
//      INSTANCE VARIABLES
//
///////////////////////////////////////////////////////////////////////////////

	private static int threadCount = 0;		// for assigning thread names
	private Socket socket = null;			// connected socket
	private Mutex mutex = null;				// used for suspending thread
	private SocketConnection connection = null;
	private BufferedOutputStream output = null;

	private boolean running = true;
	private int id;		// used for thread naming purposes only

	private Vector queue;


///////////////////////////////////////////////////////////////////////////////
//
//      PUBLIC METHODS
//
///////////////////////////////////////////////////////////////////////////////

	public synchronized void addPacket(Packet p) {

		// The append is guarded by the queue's own lock, as the queue may be shared with another
		// thread.
		synchronized (queue) {
			queue.addElement(p);
		}

		// Unlocking after the append lets a waiting run loop send the new packet.
		mutex.unlock();
		return;
	}


	public Vector getQueue() {
		return queue;
	}


    public void terminate() {
		running = false;
		// Unlocking lets a waiting run loop see running cleared and exit.
		mutex.unlock();
		try { output.close(); } catch (Exception e) { }
		return;
	}


	public void run() {

    	Packet packet;
    	int c;

		while (running) {

			c = 0;

			try {

				while ((queue.size() > 0) && running) {
					packet = (Packet)queue.firstElement();
					packet.sendPacket(output);
					// A packet is removed only after sendPacket returns, so one that fails stays
					// at the head for a replacement thread.
					queue.removeElementAt(0);
					c++;
				}

				if (running && (c > 0) )
					output.flush();

				// Re-checks the queue so a packet added during sending goes out without waiting.
				if (running && (queue.size() < 1) )
					mutex.lock(5000);

			} catch (Exception e) {
				System.out.println(System.currentTimeMillis());
				e.printStackTrace();
				if ( (e instanceof SocketException) || (e instanceof IOException) ) {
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

	public SendThread(Socket aSocket, SocketConnection aConnection) throws IOException {
		this(aSocket, aConnection, null);
	}


	public SendThread(Socket aSocket, SocketConnection aConnection, Vector aQueue) throws IOException {

		socket = aSocket;
		connection = aConnection;
		mutex = new Mutex();

		if (aQueue == null)
			queue = new Vector();
		else
			queue = aQueue;

		id = threadCount++;
		setName("Send Thread " + Integer.toString(id));

		output = new BufferedOutputStream(aSocket.getOutputStream());
	}

}
