import amber.client.RBase;
import amber.client.RMessageBox;
import amber.client.panel.BaseControl;
import amber.client.panel.BasePanel;
import amber.type.AmberInputStream;
import amber.type.AmberOutputStream;
import amber.type.Packet;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.MenuComponent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Hosts a page of RBase applets through examples/AppletPage, as a user starts
 * the client, and plays the Amber server on a loopback socket: it answers the
 * init packet with a session id, sends packets and collects the client's.
 */
public class AmberClient {

	/**
	 * Template of the master applet tag: open(String) puts the server's port in for %PORT%, and
	 * %EXTRA% takes further param tags (open() gives it none).
	 */
	public static final String MASTER = "<applet code=\"amber.client.RBase\" width=\"640\" height=\"400\">"
			+ "<param name=\"ID\" value=\"0\"><param name=\"Component\" value=\"amber.client.panel.BasePanel\">"
			+ "<param name=\"Coordinates\" value=\"0,0,640,400\"><param name=\"SERVER\" value=\"localhost\">"
			+ "<param name=\"PORT\" value=\"%PORT%\"><param name=\"RETRIES\" value=\"1\">%EXTRA%</applet>";

	public ServerSocket server;
	public Socket socket;
	public AppletPage page;
	public Packet init;
	/**
	 * Packets read by the reader thread and not yet taken by expect(); used only under its own
	 * monitor, whose notifyAll wakes expect().
	 */
	private Vector received = new Vector();
	/**
	 * Counts the session ids handed out, so the ids run S1, S2, and so on.
	 */
	private int sessions = 0;

	/**
	 * Opens a page of the given applet tags (%PORT% names the server's port), and answers the master's init packet.
	 */
	public static AmberClient open(String applets) throws Exception {
		final AmberClient client = new AmberClient();
		// Port 0 lets the system pick a free port, and the socket listens on loopback only; %PORT%
		// then names getLocalPort().
		client.server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		File file = File.createTempFile("amber", ".html");
		file.deleteOnExit();
		FileWriter out = new FileWriter(file);
		out.write("<html><body>" + applets.replace("%PORT%", Integer.toString(client.server.getLocalPort())) + "</body></html>");
		out.close();
		client.page = new AppletPage(file);
		// start() runs on its own thread so that this one can accept the master's connection and
		// answer its init packet while start() is still running.
		Thread starter = new Thread() {
			public void run() {
				client.page.start();
			}
		};
		starter.start();
		client.init = client.accept();
		// Waits at most 10 s for start() to return and does not fail if it has not.
		starter.join(10000);
		return client;
	}

	public static AmberClient open() throws Exception {
		return open(MASTER.replace("%EXTRA%", ""));
	}

	/**
	 * Takes the next connection, reads its first packet, answers it with a session id and starts reading.
	 */
	public Packet accept() throws Exception {
		// accept() throws SocketTimeoutException if no applet connects within 20 s.
		server.setSoTimeout(20000);
		final Socket s = server.accept();
		Packet first = new Packet(s.getInputStream());
		// A first packet of command 2 names its session itself (a long UTF after 8 bytes) and gets
		// that same id back; any other first packet gets the next new id, S1 then S2.
		String session = (first.getCommand() == 2) ? data(first, 8) : "S" + (++sessions);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new AmberOutputStream(bytes).writeLongUTF(session);
		// Command 15 goes back to the packet's source id, from Packet.ServerId.
		Packet answer = new Packet((byte) 15, first.getSourceId(), Packet.ServerId, false);
		answer.setData(bytes.toByteArray());
		answer.sendPacket(s.getOutputStream());
		// send() always writes to the latest connection taken here.
		socket = s;
		// Reads packets until the stream fails; any exception, including the socket closing, ends
		// the thread silently.
		new Thread() {
			public void run() {
				try {
					while (true) {
						Packet p = new Packet(s.getInputStream());
						synchronized (received) {
							received.addElement(p);
							received.notifyAll();
						}
					}
				} catch (Exception e) {
				}
			}
		}.start();
		return first;
	}

	private static String data(Packet p, int skip) throws Exception {
		AmberInputStream in = in(p);
		in.skipBytes(skip);
		return in.readLongUTF();
	}

	public static AmberInputStream in(Packet p) {
		// A packet without data reads as an empty stream, not a NullPointerException.
		return new AmberInputStream(new ByteArrayInputStream((p.getData() == null) ? new byte[0] : p.getData()));
	}

	/**
	 * Sends a packet from the server: Integer, Boolean, String, Float, Character and Byte fields in order.
	 */
	public void send(int command, int destination, Object[] fields) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		AmberOutputStream out = new AmberOutputStream(bytes);
		// Each field is written by its boxed type; any other type is cast to String, so it throws
		// ClassCastException.
		for (int i = 0; i < fields.length; i++) {
			Object f = fields[i];
			if (f instanceof Integer) out.writeInt(((Integer) f).intValue());
			else if (f instanceof Boolean) out.writeBoolean(((Boolean) f).booleanValue());
			else if (f instanceof Float) out.writeFloat(((Float) f).floatValue());
			else if (f instanceof Character) out.writeChar(((Character) f).charValue());
			else if (f instanceof Byte) out.writeByte(((Byte) f).byteValue());
			else out.writeLongUTF((String) f);
		}
		Packet p = new Packet((byte) command, (short) destination, Packet.ServerId, false);
		p.setData(bytes.toByteArray());
		// Locking on the socket keeps the bytes of packets sent from different threads from
		// interleaving.
		synchronized (socket) {
			p.sendPacket(socket.getOutputStream());
			socket.getOutputStream().flush();
		}
	}

	public void send(int command, int destination) throws Exception {
		send(command, destination, new Object[0]);
	}

	/**
	 * Adds a control to a panel: 80 with the id, event mask, bounds, class and parameters.
	 */
	public void add(int panel, int id, int mask, int x, int y, int w, int h, String control, String parameters) throws Exception {
		// With no parameters the field is left out, not sent as an empty string.
		if (parameters == null)
			send(80, panel, new Object[] { Boolean.TRUE, id, mask, x, y, w, h, "amber.client.panel." + control });
		else
			send(80, panel, new Object[] { Boolean.TRUE, id, mask, x, y, w, h, "amber.client.panel." + control, parameters });
	}

	/**
	 * Waits for the next packet of the given command from the client.
	 */
	public Packet expect(int command) throws Exception {
		// One deadline of 5 s covers all the waits below.
		long end = System.currentTimeMillis() + 5000;
		synchronized (received) {
			while (true) {
				// Only the earliest packet of this command is removed; packets of other commands
				// stay for later calls.
				for (int i = 0; i < received.size(); i++) {
					Packet p = (Packet) received.elementAt(i);
					if (p.getCommand() == command) {
						received.removeElementAt(i);
						return p;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					fail("no packet " + command + " from the client");
				// wait() can return early on any notify, so the loop scans again and recomputes
				// what is left of the deadline.
				received.wait(left);
			}
		}
	}

	/**
	 * Asserts that the client sent no packet of the command (after the packets before it are handled).
	 */
	public void none(int command) throws Exception {
		// sync() first, so that replies to everything sent so far have already been collected.
		sync();
		synchronized (received) {
			for (int i = 0; i < received.size(); i++)
				if (((Packet) received.elementAt(i)).getCommand() == command)
					fail("unexpected packet " + command);
		}
	}

	public void clear() throws Exception {
		sync();
		synchronized (received) {
			received.removeAllElements();
		}
	}

	/**
	 * Waits until the client has handled every packet sent so far, and AWT its events.
	 */
	public void sync() throws Exception {
		// The client answers 18 with 19 only after it has handled the packets sent before it; the
		// empty task then drains the AWT events queued before it.
		send(18, 0);
		expect(19);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	public RBase applet(int index) {
		int i = 0;
		for (java.util.Enumeration e = page.getApplets(); e.hasMoreElements(); i++) {
			Object a = e.nextElement();
			if (i == index)
				return (RBase) a;
		}
		return null;
	}

	/**
	 * The control of that id, looked for through the panels of the page's applets.
	 */
	public BaseControl control(int id) throws Exception {
		// baseControl is private to RBase and is read by reflection.
		Field f = RBase.class.getDeclaredField("baseControl");
		f.setAccessible(true);
		// applet(i) walks the enumeration from its start on each call; a null ends the page's
		// applets.
		for (int i = 0; applet(i) != null; i++) {
			BaseControl c = (BaseControl) f.get(applet(i));
			// Descends while c is a panel that is not the control but holds the id; the loop stops
			// on the control, on a non-panel, on a panel without it, or on null.
			while (c instanceof BasePanel && c.getId() != id && c.isMyId(id))
				c = ((BasePanel) c).findById(id);
			if (c != null && c.getId() == id)
				return c;
		}
		fail("no control " + id);
		return null;
	}

	public Component component(int id) throws Exception {
		return control(id).getVisualObject();
	}

	/**
	 * Hands an AWT event to its component on the event thread, as the toolkit does.
	 */
	public void dispatch(final AWTEvent e) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				// A MenuComponent is not a Component, so it has its own dispatchEvent.
				if (e.getSource() instanceof MenuComponent)
					((MenuComponent) e.getSource()).dispatchEvent(e);
				else
					((Component) e.getSource()).dispatchEvent(e);
			}
		});
	}

	/**
	 * The message box of that title on screen, waited for.
	 */
	public static RMessageBox messageBox(String title) throws Exception {
		// Polls 100 times, 100 ms apart: about 10 s before failing.
		for (int t = 0; t < 100; t++) {
			Frame[] frames = Frame.getFrames();
			for (int i = 0; i < frames.length; i++)
				if (frames[i] instanceof RMessageBox && frames[i].isVisible() && title.equals(frames[i].getTitle()))
					return (RMessageBox) frames[i];
			Thread.sleep(100);
		}
		fail("no message box " + title);
		return null;
	}

	/**
	 * Presses the button of that label in a message box.
	 */
	public void press(Container box, String label) throws Exception {
		Component[] c = box.getComponents();
		for (int i = 0; i < c.length; i++) {
			// Searches nested containers depth first.
			if (c[i] instanceof Button && label.equals(((Button) c[i]).getLabel())) {
				dispatch(new java.awt.event.ActionEvent(c[i], java.awt.event.ActionEvent.ACTION_PERFORMED, label));
				return;
			}
			if (c[i] instanceof Container)
				press((Container) c[i], label);
		}
	}

	public void close() throws Exception {
		// The page closes before the server socket.
		page.close();
		server.close();
	}
}
