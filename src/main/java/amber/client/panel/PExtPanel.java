package amber.client.panel;

import amber.awt.ExtDrawPanel;
import amber.awt.ImageNode;
import amber.client.AmberException;
import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.Packet;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.io.IOException;

/**
 * Panel whose children and image nodes share one ExtDrawPanel. Node operations arrive as packets,
 * and node moves are reported back.
 */
public class PExtPanel extends BasePanel
{
	/**
	 * The same instance serves as visualObject and as the child container returned by
	 * getContainer.
	 */
	protected ExtDrawPanel extPanel = new ExtDrawPanel();

	/**
	 * Create the proxy panel that will hold the actual visual components.
	 */
	public void init(RContainer parentContainer, int[] coords, String parameterString)
	{
		// Use the draw panel as the visual component.
		visualObject = extPanel;

		// The layout is set before super.init so it is in place before base setup runs.
		extPanel.setLayout(xyLayout);

		// Set up the control
		super.init(parentContainer, coords, parameterString);
		extPanel.setToolTipManager(findBaseComponent().getToolTipManager());
	}

	/**
	 * Add listeners to the supplied 'baseComponent' for events supported
	 * by this component that appear in the 'eventEnabled' array.
	 */
	public void addListeners(BaseComponent baseComponent)
	{
		super.addListeners(baseComponent);

		((ExtDrawPanel) visualObject).removeActionListener(this);

		// The item listener is attached unconditionally because itemStateChanged carries node
		// moves; action events depend on slot 0.
		if (eventEnabled[ 0 ])
			((ExtDrawPanel) visualObject).addActionListener(this);

		((ExtDrawPanel) visualObject).removeItemListener(this);
		((ExtDrawPanel) visualObject).addItemListener(this);
	}

	/**
	 * Return the container that holds the child components.
	 */
	public Container getContainer()
	{
		return extPanel;
	}

	/**
	 * Process the information from the passed packet to the top level container.
	 */
	public void internalProcessPacket(Packet packet)
	{
		try
		{
			switch (packet.getCommand())
			{
			case 98 :
				((ExtDrawPanel) visualObject).removeAllNodes();
				break;
			case 99 :
				encoderBytes.reset();

				Packet pack = new Packet((byte) 100, Packet.ServerId, getId(), false);

				dataEncoder.writeInt( ((ExtDrawPanel) visualObject).getSelectedIndex() );

				pack.setData( encoderBytes.toByteArray() );
				forwardPacket(pack);
				break;
			case 101 :
				ImageNode node;

				if ((node = createNode()) != null)
					((ExtDrawPanel) visualObject).addNode(node);
				break;
			case 102 :
				int i = dataDecoder.readInt();

				if ((node = createNode()) != null)
					((ExtDrawPanel) visualObject).insertNode(node, i);
				break;
			case 103 :
				int index = dataDecoder.readInt();
				((ExtDrawPanel) visualObject).removeNode(index);
				break;
			case 104 :
				index = dataDecoder.readInt();
				// The second boolean picks select or deselect; state is used only when selecting.
				boolean state = dataDecoder.readBoolean();

				if (dataDecoder.readBoolean())
					((ExtDrawPanel) visualObject).select(index, state);
				else
					((ExtDrawPanel) visualObject).deselect(index);
				break;
			case 105 :
				i = dataDecoder.readInt();

				if ((node = createNode()) != null)
				{
					((ExtDrawPanel) visualObject).replaceNode(node, i);
				}
				break;
			case 106 :
				int  x = dataDecoder.readInt();
				int  y = dataDecoder.readInt();

				encoderBytes.reset();

				Packet packet2 = new Packet((byte) 107, Packet.ServerId, getId(), false);

				dataEncoder.writeInt( ((ExtDrawPanel) visualObject).getSelectedNode(x, y) );

				packet2.setData( encoderBytes.toByteArray() );
				forwardPacket(packet2);
				break;
			case 109 :
				index = dataDecoder.readInt();

				int xPos = dataDecoder.readInt();
				int yPos = dataDecoder.readInt();
				int width = dataDecoder.readInt();
				int height = dataDecoder.readInt();

				// The node is changed in place and then passed to replaceNode so the panel
				// registers the new bounds.
				node = ( (ExtDrawPanel) visualObject).getNode(index);

				node.setBounds(new Rectangle(xPos, yPos, width, height));

				( (ExtDrawPanel) visualObject).replaceNode(node, index);
				break;
			case 110 :
				index = dataDecoder.readInt();
				state = dataDecoder.readBoolean();

				( (ExtDrawPanel) visualObject).getNode(index).setEnabled(state);
				( (ExtDrawPanel) visualObject).repaint();
				break;
			case 111 :
				index = dataDecoder.readInt();
				state = dataDecoder.readBoolean();

				( (ExtDrawPanel) visualObject).getNode(index).setVisible(state);
				( (ExtDrawPanel) visualObject).repaint();
				break;
			case 112 :
				index = dataDecoder.readInt();
				state = dataDecoder.readBoolean();

				( (ExtDrawPanel) visualObject).getNode(index).setMobile(state);
				( (ExtDrawPanel) visualObject).repaint();
				break;
			case 114 :
				state = dataDecoder.readBoolean();

				( (ExtDrawPanel) visualObject).setMultipleMode(state);
				break;
			case 115 :
				getIndexes();
				break;
			case 113 :
				Color col = null;
				state = dataDecoder.readBoolean();

				// A false flag passes null as the highlight colour.
				if (state)
				{
					col = new Color(dataDecoder.readInt());
				}

				( (ExtDrawPanel) visualObject).setHighlightColour(col);
				break;
			// Unlisted commands, including those below 98, go to BasePanel.
			default:

				// Pass the packet on up to the BasePanel for processing
				super.internalProcessPacket(packet);
				break;
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * ItemListener
	 */
	public void itemStateChanged(ItemEvent event)
	{
		try
		{
			// The Rectangle is a carrier: width holds the node index, x and y its position, and
			// height > 0 marks a move. (10,20,3,1) sends 3, 10, 20.
			Rectangle rect = (Rectangle) event.getItem();

			// A positive height sends the node index and position to the server;
			// otherwise the node index is passed on as a plain item event.
			if (rect.height > 0)
			{
				encoderBytes.reset();

				Packet pack = new Packet((byte) 108, Packet.ServerId, getId(), true);

				dataEncoder.writeInt(rect.width);
				dataEncoder.writeInt(rect.x);
				dataEncoder.writeInt(rect.y);

				pack.setData( encoderBytes.toByteArray() );

				forwardPacket(pack);
			}
			else
				super.itemStateChanged( new ItemEvent(event.getItemSelectable(), event.getID(),
				                                      new Integer(rect.width), event.getStateChange()));
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Create a new image node for addition to the extPanel.
	 */
	protected ImageNode createNode() throws IOException, AmberException
	{
		// Layout: operation count, bounds x, y, width, height (arguments are evaluated left to
		// right), three flags, tooltip, then one operation per count.
		int arraySize = dataDecoder.readInt();
		ImageNode node = new ImageNode();

		node.setBounds( new Rectangle(
		                        dataDecoder.readInt(),
		                        dataDecoder.readInt(),
		                        dataDecoder.readInt(),
		                        dataDecoder.readInt()) );

		node.setEnabled( dataDecoder.readBoolean() );
		node.setVisible( dataDecoder.readBoolean() );
		node.setMobile( dataDecoder.readBoolean() );
		node.setToolTip( dataDecoder.readLongUTF() );

		// repeat for number of operations
		for (int i = 0; i < arraySize; i++)
		{
			int array[] = createArray(); // operation parameters
			Object operation = createObject(array);

			node.addOperation(operation, array);
		}

		return node;
	}

	/**
	 * Read the current selected indexes from the component and
	 * send them back to the server in a packet
	 */
	protected void getIndexes() throws  AmberException, IOException
	{
		Packet pack = new Packet((byte) 116, Packet.ServerId, getId(), false);
		int[] indexes = ((ExtDrawPanel) visualObject).getSelectedIndexes();

		encoderBytes.reset();

		// With nothing selected, the packet goes out with no data.
		if (indexes.length > 0)
		{
			for(int i = 0; i < indexes.length; i++)
			{
				dataEncoder.writeInt(indexes[ i ]);
			}

			pack.setData(encoderBytes.toByteArray());
		}

		forwardPacket(pack);
	}
}
