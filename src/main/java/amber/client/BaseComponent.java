/*
 * Combines MbInterface and ActionListener with the calls a hosting component offers to Amber
 * components and the connection module. These cover session and id lookup, packet forwarding,
 * parameters with defaults, image and audio loading, page display, message dialogs and event
 * sending.
 */
package amber.client;

import amber.awt.TipMgr;
import amber.type.AmberInputStream;
import amber.type.Packet;

import java.applet.AudioClip;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.EventObject;

/**
	Defines the interface that the applets hosting Amber components
	support, for the components and the connection module
*/

public interface BaseComponent extends MbInterface, ActionListener {

	public abstract String getSessionId();
	public abstract void setSessionId(String sessionId);
	public abstract boolean isMyId(int id);
	public abstract short getId();
	/**
	 * A failure to forward reaches the caller as AmberException, which each caller must handle or
	 * declare.
	 */
	public abstract void forwardPacket(Packet packet) throws AmberException;
	public abstract TipMgr getToolTipManager();
	public abstract String getParameter(String param, String defaultParam);
	public abstract URL getCodeBase();
	public abstract Image getImage(URL url);
	public abstract Image getImage(AmberInputStream in);
	public abstract void waitForImage(Image img);
	public abstract AudioClip getAudioClip(URL url);
	public abstract void displayUrl(String url, String location);
	public abstract int displayMessage(String windowTitle, String text, int dialogStyle, boolean reply);
	public abstract void sendEvent(EventObject obj, int onId);
}
