package amber.client;

import amber.type.Packet;

import java.io.IOException;

/**
	Defines the interface used between an AmberClient applet and
	a ConnectionModule instance
*/


public interface ConnectionModule {

	public abstract void init(BaseComponent comp, Packet initialPacket, int clientId, Object applet) throws IOException;
	public abstract void setSessionId(String sessionId);
	public abstract void sendPacket(Packet p);
	public abstract void forwardPacket(Packet p) throws AmberException;
	public abstract void commLinkLost();
	/**
	 * sendPacket tells the implementation whether to notify the server before the link is closed.
	 */
	public abstract void close(boolean sendPacket);
}
