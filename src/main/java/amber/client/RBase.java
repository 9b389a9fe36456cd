/*
 * Serves as the root panel of an Amber component tree: it reads its parameters, instantiates one
 * BaseControl by class name and places that control's visual object in an XYLayout. init runs
 * processParameters, which calls createAndAddComponent, before super.init, so baseControl is set
 * when the inherited start-up runs. Packets for this panel's ids go to the inherited RComponent
 * handling for two command codes addressed to this panel's own id, and to the control otherwise.
 * As the root it returns itself as container, visual object and base component, and its
 * child-management calls do nothing.
 */
package amber.client;

import amber.awt.XYLayout;
import amber.client.panel.BaseControl;
import amber.type.Packet;

import java.awt.Component;
import java.awt.Container;
import java.awt.PopupMenu;

/**
	The panel used to hold all Amber components.
*/

public class RBase extends RComponent implements RContainer {

///////////////////////////////////////////////////////////////////////////////
//
//      INSTANCE VARIABLES
//
///////////////////////////////////////////////////////////////////////////////

       /**
	    The layout used in this panel.
       */

	protected XYLayout xyL = new XYLayout();
	/**
	 * The single control created from the Component parameter; processPacket and isMyId delegate
	 * to it.
	 */
	private BaseControl baseControl;
	/**
	 * Layout record: [0] id, [1] event mask, [2..5] up to four values parsed from Coordinates,
	 * which stay 0, 0, -1, -1 when absent.
	 */
	protected int[] coordinates = { 0, 0, 0, 0, -1, -1 };


///////////////////////////////////////////////////////////////////////////////
//
//      PUBLIC METHODS
//
///////////////////////////////////////////////////////////////////////////////

	/**
		Starts up the panel
	*/	

	public void init() {

    	// Any failure, including a bad class name, is printed and init returns normally.
    	try {
			this.setLayout(xyL);
			processParameters();

			if (baseControl.getVisualObject() != null)
				visualObject = baseControl.getVisualObject();

    		super.init();

    		addBaseListeners(this);

    	} catch (Exception e) {
			e.printStackTrace();
		}

		return;
	}


///////////////////////////////////////////////////////////////////////////////
//
//      PROTECTED METHODS
//
///////////////////////////////////////////////////////////////////////////////

	/**
		Reads the applet parameters and constructs the panel
	*/	

	protected void processParameters() throws ClassNotFoundException, IllegalAccessException, InstantiationException {

		// The cast to short keeps the id within 16 bits like packet destination ids, so 70000
		// becomes 4464.
		coordinates[0] = (short)Integer.parseInt(getParameter("ID", Integer.toString(0)));
		String className = getParameter("Component", "");
		// EVENTMASK is read as hexadecimal, so "1F" gives 31.
		coordinates[1] = Integer.parseInt(getParameter("EVENTMASK", "0"), 16);

		String s;
		int[] i;
		String parms = "";

		if ((s = getParameter("Coordinates", null)) != null) {
			i = XYLayout.getCoordinates(s);
			// At most four values are copied, into slots 2 to 5; fewer leave the defaults in the
			// rest.
			System.arraycopy(i, 0, coordinates, 2, (i.length > 4) ? 4 : i.length);
		}

		parms = getParameter("Parameters", "");

		createAndAddComponent(className, coordinates, parms);
		return;
	}


	/**
	 * Loads the control by name, which needs a no-argument constructor; a class that is not a
	 * BaseControl fails with ClassCastException. init and addListeners run before the control is
	 * added.
	 */
	protected void createAndAddComponent(String className, int[] coordinates, String parms) throws ClassNotFoundException, IllegalAccessException, InstantiationException {

		BaseControl panComp;

		panComp = (BaseControl)Class.forName(className).newInstance();
		panComp.init(this, coordinates, parms);
		panComp.addListeners(this);
		baseControl = panComp;

		addComponentToPanel(panComp, coordinates);
		return;
	}


	protected void addComponentToPanel(BaseControl comp, int[] coordinates) {

		Component ob = comp.getVisualObject();

		if (ob != null) {
			// canAdd lets a control keep its object out of the panel; visualObject is set either
			// way.
			if (comp.canAdd())
				add(ob, coordToString(2, coordinates));
			visualObject = ob;
		} else {
			// Without a visual object, only a PopupMenu non-visual object is attached.
			Object nVob = comp.getNonVisualObject();
			if ((nVob instanceof PopupMenu) && comp.canAdd())
				add((PopupMenu)nVob);
		}

		validate();
		return;
	}


	/**
	 * Joins c from offset on, with commas after the first three values, so coordToString(2, {7, 0,
	 * 10, 20, 30, 40}) gives "10,20,30,40".
	 */
	public static String coordToString(int offset, int[] c) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < (c.length - offset); i++) {
			sb.append(Integer.toString(c[offset + i]));
			if (i < 3)
				sb.append(",");
		}
		return sb.toString();
	}


	/**
	 * True when either the inherited id check or the control claims the id.
	 */
	public boolean isMyId(int id) {
		boolean b = super.isMyId(id);
		if (baseControl != null)
			b |= baseControl.isMyId(id);
		return b;
	}

	// commands handled by the component itself instead of the control
    protected boolean isSpecial(byte command) {

    	// Commands 15 and 17 are special; all others go to the control.
    	if ((command != 15) &&
            (command != 17) )
            return false;
        else
            return true;
    }


	/**
		Handles a packet forwarded to this component
	*/	

	public void processPacket(Packet packet) {

    	short destId = packet.getDestinationId();
    
    	if (isMyId(destId)) {
        	// A special command reaches the inherited handling only when addressed to this panel's
        	// own id; the same command for a control's id goes to the control.
        	if (isSpecial(packet.getCommand()) && (destId == getId()) )
        		super.processPacket(packet);
        	else {
				// The control builds its data input from the packet before processing it.
				baseControl.createDataInput(packet);
				baseControl.processPacket(packet);
			}

        } else
            System.out.println("Received packet for another component. ID: " + destId + " our ID: " + getId());
    }


	public BaseComponent findBaseComponent() {
		return this;
	}


	public Component getVisualObject() {
		return this;
	}


	public Container getContainer() {
		return this;
	}


	public Object getNonVisualObject() {
		return null;
	}


	/**
	 * Child management by packet does nothing on this panel, which holds only the control set up
	 * at init.
	 */
	public void removeAllComponents() { }


	public void setComponentBounds(Packet packet) { }


	public void removeComponent(Packet packet) { }


	public void addComponent(Packet packet) { }


	public void internalProcessPacket(Packet packet) { }

}
