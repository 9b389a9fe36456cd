import amber.type.AmberInputStream;
import amber.type.AmberOutputStream;
import amber.type.Packet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A plain stand-in for the Amber UI server, which can't be had: it is not the
 * real server and builds no interface of its own. It listens on the loopback
 * address, answers each connection's init (1) or reconnect (2) packet with a
 * session id (15), prints every packet the client sends, and sends the packets
 * typed on its standard input, one a line:
 *
 *   CMD DEST field...   fields i:INT b:true|false y:BYTE c:CHAR f:FLOAT s:WORD s:"words"
 *   sleep MS            waits
 *   close               drops the current connection
 *
 * Run: java -cp target/classes stubs/AmberServer.java [port]
 */
@SuppressWarnings("unchecked")
public class AmberServer {

	private static Socket current = null;
	private static int sessions = 0;

	public static void main(String[] args) throws Exception {
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 21384;
		final ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		System.out.println("Amber stand-in server listening on " + server.getLocalSocketAddress());

		Thread receiver = new Thread() {
			public void run() {
				while (true) {
					try {
						serve(server.accept());
					} catch (IOException e) {
						System.out.println("connection ended: " + e.getMessage());
					}
					setCurrent(null);
				}
			}
		};
		receiver.start();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			try {
				if (line.startsWith("sleep "))
					Thread.sleep(Long.parseLong(line.substring(6).trim()));
				else if (line.equals("close"))
					waitForClient().close();
				else {
					Packet p = buildPacket(line);
					Socket s = waitForClient();
					synchronized (s) {
						p.sendPacket(s.getOutputStream());
						s.getOutputStream().flush();
					}
					System.out.println("-> " + line);
				}
			} catch (Exception e) {
				System.out.println("line not sent: " + line + " (" + e + ")");
			}
		}
	}

	private static synchronized void setCurrent(Socket s) {
		current = s;
		AmberServer.class.notifyAll();
	}

	private static synchronized Socket waitForClient() throws InterruptedException {
		while (current == null)
			AmberServer.class.wait();
		return current;
	}

	/**
	 * Answers the connection's first packet with a session id, then prints what the client sends.
	 */
	private static void serve(Socket s) throws IOException {
		System.out.println("client connected from " + s.getRemoteSocketAddress());
		Packet first = new Packet(s.getInputStream());
		AmberInputStream data = new AmberInputStream(new ByteArrayInputStream(first.getData() == null ? new byte[0] : first.getData()));
		String session;
		if (first.getCommand() == 1) {
			data.readInt();
			data.readInt();
			System.out.println("<- init from " + first.getSourceId() + ": page " + data.readInt() + " sub-id " + data.readInt()
					+ " screen " + data.readInt() + "x" + data.readInt());
			while (data.available() > 0)
				System.out.println("   " + data.readLongUTF() + " = " + data.readLongUTF());
			session = "S" + (++sessions) + "-" + System.currentTimeMillis();
		} else if (first.getCommand() == 2) {
			data.readInt();
			System.out.print("<- reconnect from " + first.getSourceId() + ": client type " + data.readInt());
			session = data.readLongUTF();
			System.out.println(" session " + session);
		} else {
			System.out.println("<- unexpected first packet, cmd " + first.getCommand());
			s.close();
			return;
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new AmberOutputStream(bytes).writeLongUTF(session);
		Packet answer = new Packet((byte) 15, first.getSourceId(), Packet.ServerId, false);
		answer.setData(bytes.toByteArray());
		answer.sendPacket(s.getOutputStream());
		s.getOutputStream().flush();
		System.out.println("-> session " + session);
		setCurrent(s);

		while (true) {
			Packet p = new Packet(s.getInputStream());
			System.out.println("<- cmd " + p.getCommand() + " from " + p.getSourceId() + (p.isEvent() ? " event" : "") + describe(p.getData()));
		}
	}

	private static String describe(byte[] data) {
		if (data == null || data.length == 0)
			return "";
		StringBuffer hex = new StringBuffer(" :");
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			hex.append(' ').append(Integer.toHexString((data[i] & 0xFF) | 0x100).substring(1));
			text.append((data[i] >= 32 && data[i] < 127) ? (char) data[i] : '.');
		}
		return hex + "  |" + text + "|";
	}

	/**
	 * Builds a packet from a line "CMD DEST field...", sent from the server (-1).
	 */
	static Packet buildPacket(String line) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		AmberOutputStream out = new AmberOutputStream(bytes);
		String[] words = split(line);
		Packet p = new Packet((byte) Integer.parseInt(words[0]), (short) Integer.parseInt(words[1]), Packet.ServerId, false);
		for (int i = 2; i < words.length; i++) {
			String value = words[i].substring(2);
			switch (words[i].charAt(0)) {
			case 'i': out.writeInt(Integer.parseInt(value)); break;
			case 'b': out.writeBoolean(Boolean.valueOf(value).booleanValue()); break;
			case 'y': out.writeByte(Integer.parseInt(value)); break;
			case 'c': out.writeChar(value.charAt(0)); break;
			case 'f': out.writeFloat(Float.parseFloat(value)); break;
			case 's': out.writeLongUTF(value); break;
			default: throw new IOException("unknown field " + words[i]);
			}
		}
		p.setData(bytes.toByteArray());
		return p;
	}

	/**
	 * Splits a line at blanks; a double-quoted part is one word without its quotes.
	 */
	private static String[] split(String line) {
		java.util.Vector words = new java.util.Vector();
		StringBuffer word = new StringBuffer();
		boolean quoted = false, any = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"')
				quoted = !quoted;
			else if (Character.isWhitespace(c) && !quoted) {
				if (any)
					words.addElement(word.toString());
				word.setLength(0);
				any = false;
				continue;
			} else
				word.append(c);
			any = true;
		}
		if (any)
			words.addElement(word.toString());
		String[] result = new String[words.size()];
		words.copyInto(result);
		return result;
	}
}
