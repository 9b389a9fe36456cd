/*
 * Hosts a tree of server-driven controls inside an AWT DrawPanel laid out by XYLayout, and also
 * serves as a drawing surface and a key filter. processPacket sends packets addressed to this
 * container to internalProcessPacket. It hands any other packet to the first child whose isMyId
 * claims the id, and because a container's isMyId also checks its children, packets reach nested
 * containers by recursion. Children are created by class name, kept in the components vector in
 * add order, and moved or removed by id. The server-set layoutEnabled flag decides whether adds,
 * moves and removes revalidate.
 */
package amber.client.panel;

import amber.awt.DrawPanel;
import amber.awt.XYLayout;
import amber.client.AmberException;
import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.Packet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuBar;
import java.awt.MenuComponent;
import java.awt.PopupMenu;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Vector;

/** 
* This is the template for all Amber components where the outermost visual object is a 
* Java container. To create a new component, you should extend this class and implement within the 
* appropriate methods for the initializing object(s), and implementing the processPacket()
* method to act accordingly upon messages received from the Amber server.
*/

public class BasePanel extends BaseControl implements amber.client.RContainer {
    /**
     * Built-in container that children are added to; getContainer returns it even when a subclass
     * supplies a different visualObject.
     */
    protected DrawPanel panel = new DrawPanel();
    protected XYLayout xyLayout = new XYLayout();
    /**
     * Child BaseControl instances in add order; lookups by id scan front to back, so the first
     * match wins.
     */
    protected Vector components = new Vector();
	/**
	 * Reused for every add: six ints read from the add packet, of which entries 2 to 5 become the
	 * child's layout constraint.
	 */
	protected int[] coordinates = new int[6];
	/**
	 * Holds a child's answer while getIdFromInternalObject scans the children.
	 */
	private short componentId;

	private Image image = null;
	private String text = null;

	/**
	 * layoutEnabled is set by command 84; while it is false, adds, moves and removes skip validate
	 * and doLayout.
	 */
	private boolean pending = false, layoutEnabled = true;

	// Key event variables	
	private boolean keyListening = false;
	/**
	 * Modifier bits that let any key pass the filter regardless of keyCodes.
	 */
	private int modifierMask = 0;
	/**
	 * Integer key codes accepted when no masked modifier is held; each filter packet replaces the
	 * whole list.
	 */
	private Vector keyCodes = new Vector();
	
    /** initialize component. */
    public void init(amber.client.RContainer container, int[] coords, String parameterString)
    {
      // Installs the panel only when a subclass has not already set either object before calling
      // here, so a subclass can supply its own visual or non-visual object.
      if (visualObject == null && nonVisualObject == null)
      {
       	visualObject = panel;
       	panel.setLayout(xyLayout);	
      }
      super.init( container, coords, parameterString);
    }
	
	/** gets parameters from HTML. */
	public void parseParameters( String param ) {
	}

	/** attach event code.
	*/
    public void addListeners( BaseComponent comp )
    {
    	super.addListeners( comp );
    }

	/**
	* Creates, initializes, and adds a component to a container. 
	* @param className the name of the component class to load
	* @param coordinates of component
	* @param paramList parameters used to initialize component
	* @param doLayout flag to layout component
	*/
	protected BaseControl createAndAddComponent(String className,
												int[] coordinates,
												String paramList,
												boolean doLayout) {
		BaseControl newControl = null;

		try {
			// Loads the class without running its static initialisers, so a name that is not a
			// BaseControl is rejected before any of its code runs.
			Class newClass = Class.forName(className, false, BasePanel.class.getClassLoader());
			if (!BaseControl.class.isAssignableFrom(newClass))
				throw new AmberException("Not a component class: " + className);
			newControl = (BaseControl)newClass.newInstance();
			// The child is initialised with this container, then attached to the root base
			// component's listeners, then recorded in components before its visual is placed, so a
			// failure while placing still leaves it registered.
			newControl.init(this, coordinates, paramList);
			newControl.addListeners(findBaseComponent());
			components.addElement( newControl );
			addComponentToPanel(newControl, coordinates, doLayout);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when loading, the type check or instantiation fails; every exception is printed and
		// swallowed.
		return newControl;
	}

	/**
	* Adds a component to the container object.
	* @param component the component control to add
	* @param coordinates of component
	* @param doLayout flag to layout component
	*/
	protected void addComponentToPanel(BaseControl component, int[] coordinates, boolean doLayout)
	{
		// A visual child goes in with an XYLayout constraint built from coordinates 2 to 5, and
		// canAdd lets the child opt out of being placed here.
		Component c = component.getVisualObject();
		if (c != null)
		{
			if(component.canAdd())
			getContainer().add(c, coordToString(2, coordinates) );
		} else
    {
  		// A non-visual child is attached only when it is a popup menu; other non-visual objects
  		// are tracked in components but never added to the panel.
  		Object object = component.getNonVisualObject();
  		if ( object instanceof PopupMenu && component.canAdd() )
    	  getContainer().add( (PopupMenu) object );
		}
		// Revalidates only when the caller asked for it and the server has not disabled layout.
		if (doLayout && visualObject != null && layoutEnabled)
		{
			if(visualObject!=null)visualObject.validate();
			getContainer().validate();
		}	
	}
	
	/**
	* Converts an array of integers to a comma-delimited string starting at a specific array index.
	* @param start the beginning array index to extract as a string
	* @param values the array of integers to be converted to a string
	* @return the comma-delimited formatted string
	*/
	public static String coordToString(
		int start,
		int[] values) {
		// The comma is appended only after the first three values taken. For example, start 2 with
		// {0,0,10,20,30,40} gives "10,20,30,40", exactly four fields.
		StringBuffer sb = new StringBuffer();
		for (int i = start; i < values.length; ++i) {
			sb.append(Integer.toString(values[i]));
			if (i - start < 3)
				sb.append(",");
		}
		return sb.toString();
	}

    public void processPacket(Packet packet) {
		BaseControl child;
		short id;

		id = packet.getDestinationId();
		// Packets for this container skip the child scan.
		if (id == getId()) {
			internalProcessPacket(packet);
			return;
		}

		// Children are asked in order, and a nested container matches any id in its subtree, so
		// the packet descends one level per call; the child's data input is prepared before it
		// processes the packet.
		for (int i = 0; i < components.size(); ++i) {
			child = (BaseControl)components.elementAt(i);
			if (child.isMyId(id)) 
			{
				
			child.createDataInput(packet);
			child.processPacket(packet);

				return;
			}
		}
	}

	
	/**
	* Processes packets to change the state of the container.
	 */
	public void internalProcessPacket(Packet packet)  {
	try{
		// Commands 80 to 96 change this container, and any other command goes to BaseControl. Any
		// exception, such as a bad drawing array, is printed and the packet is dropped.
		switch (packet.getCommand()) {
		case 80 : {
			addComponent(packet);
			break;
		}
		case 81 : {
			removeComponent(packet);
			break;
		}
		case 82 : {
			removeAllComponents();
			break;
		}
		case 83 : {
			setComponentBounds(packet);
			break;
		}
		case 84 : {
			// Later add, move and remove commands follow this flag; command 85 can force a layout
			// afterwards.
			layoutEnabled = dataDecoder.readBoolean();
			break;
		}
		case 85 : {
			// Forces layout on the visual object, the panel and the panel's parent, so size
			// changes reach one level up.
			if (visualObject != null) {
				visualObject.validate();
				visualObject.doLayout();
			}
			getContainer().validate();
			if (getContainer().getParent() != null)
				getContainer().getParent().validate();
			break;
		}
		case 86 : {
			// Replies with command 87 carrying visualObject's insets as four ints in top, left,
			// bottom, right order; visualObject must be a Container here.
			Insets i = ((Container)visualObject).getInsets();
			encoderBytes.reset();
			dataEncoder.writeInt(i.top);
			dataEncoder.writeInt(i.left);
			dataEncoder.writeInt(i.bottom);
			dataEncoder.writeInt(i.right);
			Packet returnPacket =
				new Packet((byte) 87, Packet.ServerId, getId(), false);
			returnPacket.setData(encoderBytes.toByteArray());
			forwardPacket(returnPacket);
			break;
		}
		case 88 : {
			// Commands 88 to 95 act on visualObject when it is a DrawPanel and on the built-in
			// panel otherwise, so a subclass with another visual object still has a drawing
			// surface.
			if (visualObject instanceof DrawPanel)
				((DrawPanel)visualObject).setBorder(dataDecoder.readInt());
			else
				panel.setBorder(dataDecoder.readInt());
			break;
		}
		case 89 : {
			// The int array is read first, and createObject then reads the payload whose kind
			// array element 0 selects.
			int[] operationArray = createArray();
			if (visualObject instanceof DrawPanel)
				((DrawPanel)visualObject).addOperation(
					createObject(operationArray),
					operationArray);
			else
				panel.addOperation(createObject(operationArray), operationArray);
			break;
		}
		case 90 : {
			// For insert and replace, the target index comes before the array in the data.
			int index = dataDecoder.readInt();
			int[] operationArray = createArray();
			if (visualObject instanceof DrawPanel)
				((DrawPanel)visualObject).insertOperation(
					createObject(operationArray),
					operationArray,
					index);
			else
				panel.insertOperation(createObject(operationArray), operationArray, index);
			break;
		}
		case 91 : {
			int index = dataDecoder.readInt();
			int[] operationArray = createArray();
			if (visualObject instanceof DrawPanel)
				((DrawPanel)visualObject).replaceOperation(
					createObject(operationArray),
					operationArray,
					index);
			else
				panel.replaceOperation(createObject(operationArray), operationArray, index);
			break;
		}
		case 92 : {
			if (visualObject instanceof DrawPanel)
				((DrawPanel)visualObject).removeOperation(dataDecoder.readInt());
			else
				panel.removeOperation(dataDecoder.readInt());
			break;
		}
		case 93 : {
			if (visualObject instanceof DrawPanel)
				((DrawPanel)visualObject).removeAllOperations();
			else
				panel.removeAllOperations();
			break;
		}
		case 94 : {
			if (visualObject instanceof DrawPanel)
				((DrawPanel)visualObject).setAutoRepaint(dataDecoder.readBoolean());
			else
				panel.setAutoRepaint(dataDecoder.readBoolean());
			break;
		}
		case 95 : {
			if (visualObject instanceof DrawPanel)
				((DrawPanel)visualObject).repaint();
			else
				panel.repaint();
			break;
		}
		case 96 : {
			readKeyFilter();
			break;
        }
        default : super.processPacket(packet);
		}
		}catch(Exception e){e.printStackTrace();}		
    }

	private final void readKeyFilter() throws java.io.IOException {
		// The first boolean chooses the mode. True toggles listening according to a second
		// boolean; false replaces the filter with a modifier mask followed by key codes until the
		// data runs out.
		if (dataDecoder.readBoolean()) {
			boolean addKeyFilter = dataDecoder.readBoolean();
			// Listening changes only on a transition, so repeated enable or disable packets do not
			// register twice. Every descendant of the panel gets the listener, and visualObject
			// itself gets it only when none of events 2, 3 or 4 is enabled.
			if (!keyListening && addKeyFilter) {
				updateKeyListeners(true, getContainer());
				if (!isEventEnabled(2)
					&& !isEventEnabled(3)
					&& !isEventEnabled(4)) {
					visualObject.addKeyListener(this);
				}
				keyListening = true;
			} else if (keyListening && !addKeyFilter) {
				updateKeyListeners(false, getContainer());
				if (!isEventEnabled(2)
					&& !isEventEnabled(3)
					&& !isEventEnabled(4)) {
					visualObject.removeKeyListener(this);
				}
				keyListening = false;
			}
		} else {
			// A mask followed by three ints leaves exactly those three codes; with no ints after
			// the mask, keyCodes is empty and only masked modifiers pass.
			modifierMask = dataDecoder.readInt();
			keyCodes.removeAllElements();
			while (dataDecoder.available() > 0)
				keyCodes.addElement(new Integer(dataDecoder.readInt()));
		}
	}

	/**
	 * Walks depth first through the components present at call time, attaching or detaching on
	 * each and recursing into every nested Container.
	 */
	private final void updateKeyListeners(boolean addKeyFilter, Container container) {
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; ++i) {
			if (addKeyFilter)
				components[i].addKeyListener(this);
			else
				components[i].removeKeyListener(this);

			if (components[i] instanceof Container)
				updateKeyListeners(addKeyFilter, (Container)components[i]);
		}
	}

	/**
	* Creates and returns an array of integer values.
	* These integer values are used to determine how to draw and initialize an object.
	* @see DrawPanel
	*/
	protected int[] createArray() throws IOException, AmberException {
		int length = dataDecoder.readInt();
		// Each int takes four bytes, so length must be positive and at most the remaining bytes
		// divided by four; with 12 bytes left, lengths 1 to 3 pass and 4 throws.
		if (length > 0 && length <= dataDecoder.available() / 4) {
			int[] values = new int[length];
			for (int i = 0; i < length; ++i)
				values[i] = dataDecoder.readInt();
			return values;
		}
		throw new AmberException("Drawing data array length invalid: " + length);
	}
	/** Creates an object to be drawn to the panel. The integer array is used to
	 * determine how to initialize the object. 
	 * @see DrawPanel
	 */
	protected Object createObject(int[] dataArray) throws IOException {
		Object object;
		// Element 0 picks the object kind, and each branch reads the trailing data that kind
		// carries.
		switch (dataArray[0]) {
			// Image
			case DrawPanel.DrawImage : 
			object = findBaseComponent().getImage(dataDecoder);
			break;
			case DrawPanel.SetColour :
			case DrawPanel.SetXorMode : {
				// The colour value is element 2, and the string after it is read and discarded to
				// keep the decoder aligned.
				object = new Color(dataArray[2]);
				// Discards the string that follows
				dataDecoder.readLongUTF();
				break;
			}
			case DrawPanel.SetFont :
			// The font name comes from the data, the style from element 2 and the size from
			// element 3.
			object = new Font(dataDecoder.readLongUTF(), dataArray[2], dataArray[3]); break;
			// Text
			default : object = dataDecoder.readLongUTF();
		}
		return object;
	}

	public boolean isMyId( int id )
    {
		// True when any child, recursively, claims the id, and otherwise falls back to
		// BaseControl's own check; this is what lets processPacket route through nested
		// containers.
		for(int i=0; i<components.size(); ++i)
			if( ((BaseControl)components.elementAt(i)).isMyId( id ) ) return true;
		return super.isMyId( id );
    }

	public BaseControl findById( int id ) 
	{
		BaseControl child;
		// Returns the direct child whose subtree holds the id, which need not be the control with
		// that id; null when none does.
		for( int i=0; i<components.size(); ++i ) {
			child = (BaseControl)components.elementAt(i);
			if( child.isMyId( id ) ) return child;
		}
		return null;
	}

	public void addComponent( Packet packet )
	{
		try
		{
			// Layout of the data: a layout flag, six coordinate ints, the class name, and a
			// parameter string only if bytes remain; without it the child gets null parameters.
			createDataInput( packet );
			boolean doLayout = dataDecoder.readBoolean();
			coordinates[0] = dataDecoder.readInt();
			coordinates[1] = dataDecoder.readInt();
			coordinates[2] = dataDecoder.readInt();
			coordinates[3] = dataDecoder.readInt();
			coordinates[4] = dataDecoder.readInt();
			coordinates[5] = dataDecoder.readInt();
			String className = dataDecoder.readLongUTF();
			String parameters = null;
			if( dataDecoder.available() > 0 )
				parameters = dataDecoder.readLongUTF();
			createAndAddComponent( className, coordinates, parameters, doLayout );
		} catch( Exception e ) { e.printStackTrace();
		}
	}

	public void setComponentBounds( Packet packet )
	{
		try {
			createDataInput( packet );
			Container container = getContainer();
			int id = dataDecoder.readInt();
			BaseControl control = findById( id );

			if( getId() != id )
			{
				// When the matching child is a container that is not itself the target, the same
				// packet is handed down and the nested container repeats the lookup; when the id
				// is this container's own, nothing moves.
				if( control instanceof amber.client.RContainer && control.getId() != id )
				{
					amber.client.RContainer xyContainer = (amber.client.RContainer) control;
					xyContainer.setComponentBounds( packet );
				} else
				{
					if( control.canAdd() )
					{
					Component component = control.getVisualObject();
					if( component != null )
					{
						// Type 1 overwrites the first two constraint fields with a and b, and type
						// 2 the last two. Type 0 reads two more ints for the last two and puts a
						// and b in the first two; any other type keeps the current constraint.
						int type = dataDecoder.readInt();

						String bounds =
							xyLayout.getComponentLayout(component);
						int[] coordinates = XYLayout.getCoordinates( bounds );
						int a = dataDecoder.readInt();
						int b = dataDecoder.readInt();

						switch( type )
						{
						case 1 : { coordinates[0] = a; coordinates[1] = b; break; }
						case 2 : { coordinates[2] = a; coordinates[3] = b; break; }
						case 0 : {
							coordinates[2] = dataDecoder.readInt(); coordinates[3] = dataDecoder.readInt();
							coordinates[0] = a; coordinates[1] = b; break;
						}
						}

						// The new constraint is applied by removing the component and adding it
						// again with the rebuilt string.
						if (container != null )
							container.remove( component );
						component.invalidate();
						bounds = XYLayout.valuesToString(coordinates);
						if (container != null) {
							container.add(component, bounds);
							if (layoutEnabled)
								container.validate();
						}
					} } }
			}
		} catch( Exception e ) { e.printStackTrace(); }

		if( visualObject != null && layoutEnabled )
			visualObject.validate();
	}

	public void removeComponent( Packet packet )
	{
		try {
			createDataInput( packet );
			int id = dataDecoder.readInt();
			BaseControl control = findById( id );
			// Asking to remove this container by its own id empties it and then throws, which the
			// catch below only prints, so the container itself stays.
			if( id == getId() )
			{
				removeAllComponents();
				throw new AmberException( "This object cannot be removed from within itself" );
			}
			if( control instanceof RContainer )
			{
				// A child container whose own id matches is emptied before it is detached;
				// otherwise the request passes down to the nested container that holds the id.
				if( id == control.getId() ) {
					((RContainer)control).removeAllComponents();
					removeControl( control );
					int remIndex = components.indexOf( control );
					if( remIndex >= 0 )
						components.removeElementAt( remIndex );
				} else {((RContainer)control).removeComponent( packet );}
			} else
			{
				removeControl( control );
				// indexOf guards the removal, so a control not in the list leaves components
				// unchanged.
				int remIndex = components.indexOf( control );
				if( remIndex >= 0 )
					components.removeElementAt( remIndex );
			}

		} catch( Exception e ) { e.printStackTrace(); }

		if( visualObject != null && layoutEnabled )
			visualObject.doLayout();
	}

	protected void removeControl( BaseControl base )
	{
		// Events are disabled and listeners detached first, so the control stops reporting before
		// its AWT objects leave the container.
		base.enableSpecifiedEvents( 0 );
		base.addListeners( null );

		Component component = base.getVisualObject();
		Container container = getContainer();
		if( component != null )
		{
			if(base.canAdd())
				container.remove( component );
			// dispose a Window
			if( component instanceof Window )
				((Window) component).dispose();
			// Any tooltip registered for the component is dropped as well.
			findBaseComponent().getToolTipManager().removeTip( component );
		}

		Object object = base.getNonVisualObject();
		if( object != null )
		{
			// A menu bar is cleared from visualObject taken as a Frame; any other menu component
			// is removed from the panel.
			if( object instanceof MenuBar )
				((Frame) visualObject).setMenuBar( null );
			else if( object instanceof MenuComponent )
                container.remove( (MenuComponent) object );
		}
	}

	public void removeAllComponents()
    {
    	BaseControl control;
    	// Walks backwards so removeElementAt never shifts an element still to be visited, and
    	// nested containers are emptied before they are detached.
    	for( int i=components.size()-1; i >= 0; --i )
      	{
      		control = (BaseControl)components.elementAt( i );
          	if( control instanceof RContainer )
           		( (RContainer)control ).removeAllComponents();
          	removeControl( control );
          	components.removeElementAt( i );
      	}

      	if( visualObject != null && layoutEnabled )
      		visualObject.doLayout();
	}

	public short getIdFromInternalObject(Object object) { 
    // Returns this control's id for its own objects, otherwise the first id other than -1 that a
    // child reports, searching recursively; -1 means no control in this subtree owns the object.
    if (object == visualObject || object == nonVisualObject)
      {return getId();}
    for( int i=0; i < components.size(); ++i )
      if( (componentId = ((BaseControl)components.elementAt( i )).getIdFromInternalObject( object )) != -1 )
        return componentId;
		return -1;
    }

    public Container getContainer() {
    	return panel;
    }

	public void keyReleased(KeyEvent keyEvent) {
		// The key filter may attach this listener to descendants, so only events from visualObject
		// itself go to BaseControl's handling.
		if (keyEvent.getSource() == visualObject)
			super.keyReleased(keyEvent);

		// Handles checking to see if filtering is the reason for the invocation of this method
		if (keyListening) {
			boolean passesFilter = false;
			// A key passes when any masked modifier is held, or otherwise when its code is listed.
			// With mask 2 and code 65 listed, any key with bit 2 passes, a plain 65 passes and a
			// plain 66 does not.
			if ((keyEvent.getModifiers() & modifierMask) == 0) {
				for (int i = 0; i < keyCodes.size(); ++i) {
					if (keyEvent.getKeyCode()
						== ((Integer)keyCodes.elementAt(i)).intValue()) {
						passesFilter = true;
						break;
					}
				}
			} else
				passesFilter = true;
			if (passesFilter) {
				try {
					// Sends command 97 carrying modifiers, key code and key char in that order.
					encoderBytes.reset();
					dataEncoder.writeInt(keyEvent.getModifiers());
					dataEncoder.writeInt(keyEvent.getKeyCode());
					dataEncoder.writeChar(keyEvent.getKeyChar());
					Packet packet =
						new Packet((byte) 97, Packet.ServerId, getId(), true);
					packet.setData(encoderBytes.toByteArray());
					forwardPacket(packet);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
