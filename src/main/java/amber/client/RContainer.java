/*
 * Declares what a component that contains others offers: routing packets by id, adding, removing
 * and positioning children from packets, visibility and enabled state, and access to the base
 * component, the visual or non-visual object and the AWT container.
 */
package amber.client;

import amber.type.Packet;

import java.awt.Component;
import java.awt.Container;

/**
	Defines the interface that all components who contain other
	components must support
*/

public interface RContainer {

	public abstract void processPacket(Packet pkt);
	public abstract void internalProcessPacket(Packet pkt);
	public abstract void forwardPacket(Packet pkt) throws AmberException;
	public abstract short getId();
	public abstract boolean isMyId(int id);
	public abstract void addComponent(Packet pkt);
	public abstract void removeComponent(Packet pkt);
	public abstract void setComponentBounds(Packet pkt);
	public abstract void removeAllComponents();
	public abstract void setVisible(boolean b);
	public abstract void setEnabled(boolean b);
	public abstract BaseComponent findBaseComponent();
	public abstract Component getVisualObject();
	public abstract java.lang.Object getNonVisualObject();
	public abstract Container getContainer();
}
