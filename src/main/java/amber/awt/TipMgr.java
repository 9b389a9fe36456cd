/*
 * Shows a ToolTip once the mouse has rested on that tip's component for more than 750 ms. Mouse
 * events on the event thread set or clear activeTip, hoverStart and tipShown, while the polling
 * loop in run reads them. The tip only appears after start has been called on this thread, and
 * terminate ends the loop.
 */
package amber.awt;

import amber.type.Mutex;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

public class TipMgr extends Thread implements MouseListener {

	private Vector tips							= new Vector();
	private ToolTip activeTip					= null;
	private volatile boolean running			= true;
	private long hoverStart						= -1;

	private boolean tipShown					= false;
	private Mutex mutex							= new Mutex();


	public void terminate()						{ running = false; }


	/**
	 * Removing first means a tip added twice is listed once and this manager is registered as its
	 * listener only once.
	 */
	public void addTip(ToolTip toolTip)			{
		removeTip(toolTip);
		tips.addElement(toolTip);
		toolTip.getTipComponent().addMouseListener(this);
	}


	public void removeTip(ToolTip toolTip)		{
		tips.removeElement(toolTip);
		toolTip.getTipComponent().removeMouseListener(this);
	}


	public void removeTip(Component component)	{
		// iterate backwards so removals don't shift unvisited elements
		for (int i = tips.size() - 1; i >= 0; i --)
			if (((ToolTip) tips.elementAt(i)).getTipComponent() == component) {
				tips.removeElementAt(i);
				component.removeMouseListener(this);
			}
	}


	public void run() {
		// Runs any Runnable passed to a constructor before the polling loop starts.
		super.run();

		while (running) {
			try {
				if (activeTip != null && !tipShown) {
					// tipShown stops the same tip from being shown again on every pass of the
					// loop.
					if (hoverStart + 750 < System.currentTimeMillis()) {
						activeTip.setTipVisible(true);
						tipShown		= true;
					}
				}

				// Every pass, shown or not, ends with this call, so the hover time is checked
				// again after each wait.
				mutex.block(150);
			}

			catch (Exception e) {
				// Errors are printed and the loop keeps running.
				e.printStackTrace();
			}
		}
	}


	public TipMgr() {
		super();
	}


	public TipMgr(Runnable r) {
		super(r);
	}


	public TipMgr(ThreadGroup group, Runnable r) {
		super(group, r);
	}


	public TipMgr(String name) {
		super(name);
	}


	public TipMgr(ThreadGroup group, String name) {
		super(group, name);
	}


	public TipMgr(Runnable r, String name) {
		super(r, name);
	}


	public TipMgr(ThreadGroup group, Runnable r, String name) {
		super(group, r, name);
	}


	public void mouseClicked(MouseEvent e)								{}


	public void mouseEntered(MouseEvent e) {
		// Hides any tip still shown before a new component is tracked; if several tips share this
		// component, the last match wins.
		clearActiveTip();

		for (int i = 0, size = tips.size(); i < size; i ++)
			if (((ToolTip) tips.elementAt(i)).getTipComponent() == e.getSource()) {
				activeTip	= (ToolTip) tips.elementAt(i);
				hoverStart	= System.currentTimeMillis();
			}
	}


	private final void clearActiveTip() {
		// Only a tip that has been shown is hidden, and the reset leaves the loop idle until the
		// next enter.
		if (activeTip != null && tipShown)
			activeTip.setTipVisible(false);

		activeTip		= null;
		hoverStart		= -1;
		tipShown		= false;
	}


	public void mouseExited(MouseEvent e) {
		clearActiveTip();
	}


	public void mousePressed(MouseEvent e)								{}

	public void mouseReleased(MouseEvent e)								{}

}
