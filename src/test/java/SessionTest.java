/*
 * Exercises the connection between the applets on a page and a server played by the test: the
 * start packet, session ids, link loss and reconnection, shutdown, TLS, and routing of a second
 * applet's traffic through the master. Most tests open their own client rather than sharing one,
 * and close it in finally so that a failed assertion does not leave a page or socket open. page
 * builds a master-only HTML page for tests that run the server side by hand with a raw
 * ServerSocket. The last test checks the Mutex directly, without any page.
 */
import amber.type.AmberInputStream;
import amber.type.Mutex;
import amber.type.Packet;

import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The session between the page's applets and the server.
 */
public class SessionTest {

	/**
	 * A second applet with id 1000 whose controls must reach the server through the master applet.
	 */
	private static final String SECOND = "<applet code=\"amber/client/RBase.class\" width=\"640\" height=\"100\">"
			+ "<param name=\"id\" value=\"1000\"><param name=\"Component\" value=\"amber.client.panel.BasePanel\">"
			+ "<param name=\"Coordinates\" value=\"0,0,640,100\"></applet>";

	@Test
	public void startAndSessionReachesEveryApplet() throws Exception {
		AmberClient client = AmberClient.open(AmberClient.MASTER.replace("%EXTRA%",
				"<param name=\"PAGEID\" value=\"7\"><param name=\"Extension0\" value=\"theme|dark\">") + SECOND);
		try {
			assertEquals(1, client.init.getCommand());
			assertEquals(0, client.init.getSourceId());
			// After two skipped ints the start packet holds the page id 7, then -1, then two
			// positive ints, then name and value string pairs read until the stream is empty.
			AmberInputStream in = AmberClient.in(client.init);
			in.readInt();
			in.readInt();
			assertEquals(7, in.readInt());
			assertEquals(-1, in.readInt());
			assertTrue(in.readInt() > 0 && in.readInt() > 0);
			StringBuffer pairs = new StringBuffer();
			while (in.available() > 0)
				pairs.append(in.readLongUTF()).append('=').append(in.readLongUTF()).append(';');
			assertTrue(pairs.toString().contains("java.version=" + System.getProperty("java.version") + ";"));
			// The extension pair is expected last, after the client's own properties such as
			// java.version.
			assertTrue(pairs.toString().endsWith("theme=dark;"));
			client.sync();
			assertEquals("S1", client.applet(0).getSessionId());
			assertEquals("S1", client.applet(1).getSessionId());
		} finally {
			client.close();
		}
	}

	/**
	 * A page of the master applet alone, for a server that the test plays by hand.
	 */
	static AppletPage page(String extra, int port) throws Exception {
		// The page file is temporary and removed at exit; both placeholders in the master template
		// are filled in before it is written.
		File file = File.createTempFile("amber", ".html");
		file.deleteOnExit();
		FileWriter out = new FileWriter(file);
		out.write(AmberClient.MASTER.replace("%EXTRA%", extra).replace("%PORT%", Integer.toString(port)));
		out.close();
		return new AppletPage(file);
	}

	@Test
	public void noServerShowsCommsError() throws Exception {
		// A port is taken and released at once, so nothing is expected to be listening there when
		// the page tries to connect.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		AppletPage page = page("", port);
		page.start();
		try {
			AmberClient.messageBox("Comms Error").dispose();
		} finally {
			page.close();
		}
	}

	@Test
	public void secureModeOpensTls() throws Exception {
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		final AppletPage page = page("<param name=\"SECURE\" value=\"1\">", server.getLocalPort());
		// The page is started on its own thread because it connects to this server, and accept
		// must run here for that connection to complete.
		new Thread() {
			public void run() {
				page.start();
			}
		}.start();
		try {
			server.setSoTimeout(10000);
			Socket s = server.accept();
			// a TLS handshake record, not the 0xAA marker of a plain packet
			assertEquals(0x16, s.getInputStream().read());
			s.close();
			AmberClient.messageBox("Comms Error").dispose();
		} finally {
			page.close();
			server.close();
		}
	}

	@Test
	public void aMasterWhoseControlAsksForTheTipManagerConnects() throws Exception {
		// PExtPanel asks for the tip manager while the master has no session yet
		AmberClient client = AmberClient.open(AmberClient.MASTER.replace("%EXTRA%", "").replace("BasePanel", "PExtPanel"));
		try {
			assertEquals(1, client.init.getCommand());
		} finally {
			client.close();
		}
	}

	@Test
	public void linkLostReconnectsWithItsSession() throws Exception {
		AmberClient client = AmberClient.open();
		try {
			client.add(0, 1, 0, 10, 10, 200, 25, "PLabel", "Hello");
			client.sync();
			// Closing the server side of the link first raises Comms Error; the client then
			// reconnects with command 2, whose string after two ints is the session id S1.
			client.socket.close();
			AmberClient.messageBox("Comms Error").dispose();
			Packet again = client.accept();
			assertEquals(2, again.getCommand());
			AmberInputStream in = AmberClient.in(again);
			in.readInt();
			in.readInt();
			assertEquals("S1", in.readLongUTF());
			AmberClient.messageBox("Comms").dispose();
			client.send(81, 1);
			// After the reconnect the label added before the loss still answers 81 with its text,
			// so the controls survived.
			assertEquals("Hello", AmberClient.in(client.expect(82)).readLongUTF());
		} finally {
			client.close();
		}
	}

	@Test
	public void shutdownAnswers17AndClosingSends22() throws Exception {
		AmberClient client = AmberClient.open();
		client.send(17, 0, new Object[] { "Server going down" });
		client.expect(17);
		AmberClient.messageBox("Shut Down").dispose();
		client.close();
		// the goodbye 22 was lost when the socket closed before the send thread wrote it
		for (int i = 0; i < 3; i++) {
			client = AmberClient.open();
			client.page.close();
			client.expect(22);
			client.server.close();
		}
	}

	@Test
	public void secondAppletTalksThroughTheMaster() throws Exception {
		AmberClient client = AmberClient.open(AmberClient.MASTER.replace("%EXTRA%", "") + SECOND);
		try {
			client.add(1000, 1001, 1, 10, 10, 200, 25, "PTextField", "typed");
			client.sync();
			assertEquals("typed", ((TextField) client.component(1001)).getText());
			client.send(81, 1001);
			Packet reply = client.expect(82);
			// Both the reply and the event carry the second applet's control id as source, showing
			// that the master forwards them unchanged.
			assertEquals(1001, reply.getSourceId());
			assertEquals("typed", AmberClient.in(reply).readLongUTF());
			client.dispatch(new ActionEvent(client.component(1001), ActionEvent.ACTION_PERFORMED, "typed"));
			Packet event = client.expect(40);
			assertEquals(1001, event.getSourceId());
			assertTrue(event.isEvent());
		} finally {
			client.close();
		}
	}

	@Test
	public void repliesArriveWithoutWaitingInTheSendQueue() throws Exception {
		AmberClient client = AmberClient.open();
		try {
			client.add(0, 1, 0, 10, 10, 200, 25, "PLabel", "Quick");
			client.sync();
			// Each of ten round trips must finish within one second.
			for (int i = 0; i < 10; i++) {
				long start = System.currentTimeMillis();
				client.send(81, 1);
				client.expect(82);
				assertTrue(System.currentTimeMillis() - start < 1000, "reply took " + (System.currentTimeMillis() - start) + " ms");
			}
		} finally {
			client.close();
		}
	}

	@Test
	public void aHeldMutexIsNotTakenOnATimeoutOrAnInterrupt() throws Exception {
		final Mutex mutex = new Mutex();
		mutex.lock();
		// A held mutex makes a timed lock return false once the timeout passes.
		assertFalse(mutex.lock(100));
		Thread.currentThread().interrupt();
		// With the interrupt flag already set, a timed lock returns false, and Thread.interrupted
		// confirms the flag was kept, which also clears it for the rest of the test.
		assertFalse(mutex.lock(5000));
		assertTrue(Thread.interrupted());
		final boolean[] kept = { false };
		Thread waiter = new Thread() {
			public void run() {
				mutex.lock();
				kept[0] = isInterrupted();
			}
		};
		waiter.start();
		Thread.sleep(100);
		// The untimed lock ignores the interrupt, so the waiter is still alive after 300 ms; once
		// the mutex is released it finishes and still sees its interrupt flag set.
		waiter.interrupt();
		waiter.join(300);
		assertTrue(waiter.isAlive());
		mutex.unlock();
		waiter.join(5000);
		assertFalse(waiter.isAlive());
		assertTrue(kept[0]);
	}
}
