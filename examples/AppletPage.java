import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the browser's part for an HTML page of applets, since no applet host
 * runs on current Java: it creates each applet of the page's
 * <applet code width height> tags with its <param name value> tags, puts them
 * in one frame, then calls init() and start() on each in page order; closing
 * the window calls stop() and destroy() on each and exits.
 *
 * Run: java -cp target/classes examples/AppletPage.java examples/amber.html
 */
@SuppressWarnings({ "removal", "unchecked" })
public class AppletPage implements AppletContext {

	private static final Pattern TAG = Pattern.compile("<\\s*(/?applet|param)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

	private Vector applets = new Vector();
	private Hashtable names = new Hashtable();
	private Frame frame;

	public static void main(String[] args) throws Exception {
		final AppletPage page = new AppletPage(new File(args[0]));
		page.frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				page.close();
				System.exit(0);
			}
		});
		page.start();
	}

	/**
	 * Reads the page and creates its applets in one frame, titled with the page's name.
	 */
	public AppletPage(File file) throws Exception {
		URL documentBase = file.getAbsoluteFile().toURI().toURL();
		Panel page = new Panel(null);
		int width = 0, height = 0;
		Applet applet = null;
		Stub stub = null;

		Matcher tag = TAG.matcher(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		while (tag.find()) {
			String kind = tag.group(1).toLowerCase();
			Hashtable attributes = readAttributes(tag.group(2));
			if (kind.equals("applet")) {
				String code = (String) attributes.get("code");
				if (code.endsWith(".class"))
					code = code.substring(0, code.length() - 6);
				applet = (Applet) Class.forName(code.replace('/', '.')).getDeclaredConstructor().newInstance();
				String codebase = (String) attributes.get("codebase");
				stub = new Stub(applet, (codebase == null) ? new URL(documentBase, ".") : new URL(documentBase, codebase.endsWith("/") ? codebase : codebase + "/"), documentBase);
				applet.setStub(stub);
				int w = Integer.parseInt((String) attributes.get("width"));
				int h = Integer.parseInt((String) attributes.get("height"));
				applet.setBounds(0, height, w, h);
				page.add(applet);
				width = Math.max(width, w);
				height += h;
				applets.addElement(applet);
				if (attributes.get("name") != null)
					names.put(attributes.get("name"), applet);
			} else if (kind.equals("param") && stub != null) {
				stub.parameters.put(((String) attributes.get("name")).toLowerCase(), attributes.get("value"));
			} else
				stub = null;
		}

		page.setPreferredSize(new Dimension(width, height));
		frame = new Frame(file.getName());
		frame.add(page);
		frame.pack();
	}

	private static Hashtable readAttributes(String text) {
		Hashtable attributes = new Hashtable();
		Matcher m = ATTRIBUTE.matcher(text);
		while (m.find()) {
			String value = (m.group(3) != null) ? m.group(3) : (m.group(4) != null) ? m.group(4) : m.group(5);
			attributes.put(m.group(1).toLowerCase(), value);
		}
		return attributes;
	}

	/**
	 * Shows the page, then calls init() and start() on each applet in page order.
	 */
	public void start() {
		frame.setVisible(true);
		for (int i = 0; i < applets.size(); i++)
			((Applet) applets.elementAt(i)).init();
		for (int i = 0; i < applets.size(); i++)
			((Applet) applets.elementAt(i)).start();
	}

	/**
	 * Calls stop() and destroy() on each applet and closes the page.
	 */
	public void close() {
		for (int i = 0; i < applets.size(); i++)
			((Applet) applets.elementAt(i)).stop();
		for (int i = 0; i < applets.size(); i++)
			((Applet) applets.elementAt(i)).destroy();
		frame.dispose();
	}

	public Frame getFrame() {
		return frame;
	}

	public Enumeration getApplets() {
		return applets.elements();
	}

	public Applet getApplet(String name) {
		return (Applet) names.get(name);
	}

	public void showDocument(URL url) {
		System.out.println("showDocument " + url);
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " " + target);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public void showStatus(String status) {
		System.out.println("status: " + status);
	}

	// a browser's streams are not needed by the applets of this project
	public void setStream(String key, InputStream stream) throws IOException {
		throw new IOException("streams are not kept");
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator getStreamKeys() {
		return new Vector().iterator();
	}

	/**
	 * An applet's view of its place on the page.
	 */
	private class Stub implements AppletStub {
		private Applet applet;
		private URL codeBase, documentBase;
		Hashtable parameters = new Hashtable();

		Stub(Applet applet, URL codeBase, URL documentBase) {
			this.applet = applet;
			this.codeBase = codeBase;
			this.documentBase = documentBase;
		}

		public boolean isActive() {
			return true;
		}

		public URL getDocumentBase() {
			return documentBase;
		}

		public URL getCodeBase() {
			return codeBase;
		}

		public String getParameter(String name) {
			return (String) parameters.get(name.toLowerCase());
		}

		public AppletContext getAppletContext() {
			return AppletPage.this;
		}

		public void appletResize(int width, int height) {
			applet.setSize(width, height);
		}
	}
}
