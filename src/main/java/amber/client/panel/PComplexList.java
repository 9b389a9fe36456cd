/*
 * Acts as the client-side proxy for a ComplexList widget. processPacket dispatches on the packet
 * command code, reads its arguments from dataDecoder in a fixed order, and applies them to the
 * list. Query commands build a reply packet to Packet.ServerId in the shared
 * encoderBytes/dataEncoder buffer, which is reset before each reply. actionPerformed turns editor
 * action commands starting with "C" or "U" into packets 105 and 108, and passes every other action
 * to the base class.
 */
package amber.client.panel;

import amber.awt.ComplexList;
import amber.awt.ListItem;
import amber.client.AmberException;
import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.AmberInputStream;
import amber.type.Packet;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class PComplexList extends BaseControl
{
	public void init(RContainer parentContainer, int[] coords, String parameterString)
	{
		// Create the visual component.
		visualObject = new ComplexList();

		// Set up the control
		super.init(parentContainer, coords, parameterString);
	}

	/**
	 * Parse any parameters passed to us and set up the component accordingly.
	 */
	public void parseParameters(String parameters)
	{
		// This component doesn't support parameters
	}

	/**
	 * Add listeners to the supplied 'baseComponent' for events supported
	 * by this component that appear in the 'eventEnabled' array.
	 */
	public void addListeners(BaseComponent baseComponent)
	{
		// The listeners are removed before being added so that a repeated call does not register
		// this object twice; the action listener is always attached.
		super.addListeners(baseComponent);

		((ComplexList) visualObject).removeActionListener(this);
		((ComplexList) visualObject).removeItemListener(this);

		((ComplexList) visualObject).addActionListener(this);

		// Item events are forwarded only when slot 10 of eventEnabled is set.
		if (eventEnabled[ 10 ])
			((ComplexList) visualObject).addItemListener(this);
	}


	/**
	 * Process the information from the passed packet
	 */
	public void processPacket(Packet packet)
	{
		// The base class sees every packet before this switch; command codes that are not listed
		// below are left to it.
		super.processPacket(packet);

		// Any exception, such as a malformed argument read, is printed and the rest of that
		// command is skipped.
		try
		{
			switch (packet.getCommand())
			{
			case 80 :
				((ComplexList) visualObject).removeAll();
				break;
			case 81 :
				// readListItemVector consumes items until the stream is empty, so the headers must
				// be the last data in the packet.
				Vector headers = readListItemVector(dataDecoder);

				((ComplexList) visualObject).setColumnHeaders(headers);
				break;
			case 82 :
				Vector sizes = readIntVector(dataDecoder);

				((ComplexList) visualObject).setColumnSizes(sizes);
				break;
			case 83 :
				// Without this reset, bytes from an earlier reply would be sent ahead of the
				// index.
				encoderBytes.reset();

				Packet pack = new Packet((byte) 84, Packet.ServerId, getId(), false);

				dataEncoder.writeInt( ((ComplexList) visualObject).getSelectedIndex() );

				pack.setData( encoderBytes.toByteArray() );
				forwardPacket(pack);
				break;
			case 85 :
				// The row index comes first; every remaining item in the stream becomes part of
				// the row.
				int i = dataDecoder.readInt();
				Vector rowItems = readListItemVector(dataDecoder);

				((ComplexList) visualObject).add(rowItems, i);
				break;
			case 86 :
				// For commands 86 and 92 the column comes before the line number.
				int column = dataDecoder.readInt();
				int lineNumber = dataDecoder.readInt();
				Vector lineItems = readListItemVector(dataDecoder);

				((ComplexList) visualObject).insert(lineItems, lineNumber, column);
				break;
			case 87 :
				i = dataDecoder.readInt();
				((ComplexList) visualObject).remove(i);
				break;
			case 88 :
				int line = dataDecoder.readInt();
				boolean state = dataDecoder.readBoolean();

				// true selects the line, false deselects it.
				if (state)
					((ComplexList) visualObject).select(line);
				else
					((ComplexList) visualObject).deselect(line);
				break;
			case 89 :
				state = dataDecoder.readBoolean();

				((ComplexList) visualObject).setMultipleMode(state);
				break;
			case 90 :
				getIndexes();
				break;
			case 92 :
				column = dataDecoder.readInt();
				lineNumber = dataDecoder.readInt();
				lineItems = readListItemVector(dataDecoder);

				((ComplexList) visualObject).replaceItem(lineItems, lineNumber, column);
				break;
			case 93 :
				// For command 93 the order is reversed: line number first, then column, followed
				// by a single item rather than a vector.
				lineNumber = dataDecoder.readInt();
				column = dataDecoder.readInt();
				Object item = readListItem(dataDecoder);

				((ComplexList) visualObject).setSubItem(item, lineNumber, column);
				break;
			case 94 :
				// The point is mapped to a row index, which is returned in reply 95.
				int x = dataDecoder.readInt();
				int y = dataDecoder.readInt();
				Packet packet2 = new Packet((byte) 95, Packet.ServerId, getId(), false);

				encoderBytes.reset();
				dataEncoder.writeInt(((ComplexList) visualObject).locationToIndex(new Point( x, y)));

				packet2.setData(encoderBytes.toByteArray());
				forwardPacket(packet2);
				break;
			case 96 :
				Packet packet3 = new Packet((byte) 97, Packet.ServerId, getId(), false);

				encoderBytes.reset();

				// Reply 97 carries two ints: the selected column, then its state.
				dataEncoder.writeInt(((ComplexList) visualObject).getSelectedColumn());
				dataEncoder.writeInt(((ComplexList) visualObject).getSelectedColumnState());

				packet3.setData(encoderBytes.toByteArray());
				forwardPacket(packet3);
				break;
			case 98 :
				// The alignment is read before the column, although setColumnAlignment takes the
				// column first.
				int alignment = dataDecoder.readInt();
				column = dataDecoder.readInt();

				((ComplexList) visualObject).setColumnAlignment(column, alignment);
				break;
			case 99 :
				Vector alignments = readIntVector(dataDecoder);

				((ComplexList) visualObject).setColumnAlignments(alignments);
				break;
			case 100 :
				column = dataDecoder.readInt();
				int columnState = dataDecoder.readInt();

				((ComplexList) visualObject).setSelectedColumn(column, columnState);
				break;
			case 101 :
				int height = dataDecoder.readInt();

				((ComplexList) visualObject).setItemHeight(height);
				break;
			case 102 :
				boolean draw = dataDecoder.readBoolean();

				((ComplexList) visualObject).setDrawHeaders(draw);
				break;
			case 103 :
				int headerHeight = dataDecoder.readInt();

				((ComplexList) visualObject).setHeaderHeight(headerHeight);
				break;
			case 104 :
				// The boolean that follows decides the meaning of show: true treats it as a line,
				// false as a column.
				int   show    = dataDecoder.readInt();
				state = dataDecoder.readBoolean();

				if (state == true)
					((ComplexList) visualObject).showLine(show);
				else
					((ComplexList) visualObject).showColumn(show);
				break;
			case 106 :
				((ComplexList) visualObject).setAllowDeselect(dataDecoder.readBoolean());
				break;
			case 107 :
				((ComplexList) visualObject).setModifierRequired(dataDecoder.readBoolean());
				break;
			// When the flag is true, two ints follow and are passed in the order read; when it is
			// false, nothing more is read.
			case 110 :
				// Either open an editor at the given position or close the current one
				if (dataDecoder.readBoolean())
					((ComplexList) visualObject).createEditor(dataDecoder.readInt(), dataDecoder.readInt());
				else
					((ComplexList) visualObject).closeAndUpdateEditor();
				break;
			case 109 :
				((ComplexList) visualObject).setEditMode(dataDecoder.readInt());
				break;
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Read a Vector of integers from the packet and return it.
	 */
	private final Vector readIntVector(AmberInputStream stream) throws IOException
	{
		// An empty stream gives an empty vector; otherwise one Integer is added per int read until
		// no bytes remain.
		Vector vector = new Vector();

		while (stream.available() > 0)
		{
			vector.addElement( new Integer( stream.readInt() ) );
		}

		return vector;
	}

	/**
	 * Create a list item object from the data in the packet and return it.
	 */
	private final Object readListItem(AmberInputStream stream) throws IOException
	{
		// The wire layout is: type int, textAttr int, editable boolean, colour-flag byte, one
		// colour int for each set flag bit, then the payload.
		ListItem  listItem = new ListItem();

		int       type     = stream.readInt();

		listItem.textAttr = stream.readInt();
		listItem.editable = stream.readBoolean();

		byte colourFlags = stream.readByte();

		// The above flags tell us whether the item has a specified
		// background colour etc.
		for (int i = 0; i < 4; i++)
		{
			// Bit i marks colour slot i as present. For example, flags 0b0101 read two ints, into
			// colour[0] and colour[2], in that order.
			int flag = 1 << i;

			if ((colourFlags & flag) == flag)
				listItem.colour[ i ] = new Color( stream.readInt() );
		}

		// Type 0 is a long UTF string, 1 an image, and 2 a boolean; any other type reads no
		// payload and leaves item unset.
		if (type == 1)
		{
			listItem.item = readImage(stream, type);
		}
		else if (type == 0)
		{
			listItem.item = stream.readLongUTF();
		}
		else if (type == 2)
		{
			listItem.item = new Boolean(stream.readBoolean());
		}

		return listItem;
	}

	/**
	 * Read a Vector of list items from the packet and return it.
	 */
	private final Vector readListItemVector(AmberInputStream stream) throws IOException
	{
		Vector vector = new Vector();

		while (stream.available() > 0)
		{
			vector.addElement( readListItem(stream) );
		}

		return vector;
	}

	/**
	 * Process an image item and return an Image object.
	 */
	private final Object readImage(AmberInputStream in, int type)
	{
		return getImage(in);
	}

	/**
	 * Read the current selected indexes from the component and
	 * send them back to the server in a packet
	 */
	protected void getIndexes() throws  AmberException, IOException
	{
		Packet pack = new Packet((byte) 91, Packet.ServerId, getId(), false);
		int[] indexes = ((ComplexList) visualObject).getSelectedIndexes();

		encoderBytes.reset();

		// With no selection, the reply is forwarded without setData being called.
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

	public void actionPerformed(ActionEvent event)
	{
		String actionCommand = event.getActionCommand();
		StringTokenizer tokenizer;

		// The command has the form "C,index,column". For "C,3,1", 3 and then 1 are written into
		// packet 105.
		if (actionCommand != null && actionCommand.startsWith("C"))
		{
			try
			{
				tokenizer = new StringTokenizer(actionCommand, ",");

				// skips over the 'C' command.
				tokenizer.nextToken();

				// selected index
				encoderBytes.reset();

				dataEncoder.writeInt( Integer.parseInt( tokenizer.nextToken() ) );

				// editable column
				dataEncoder.writeInt( Integer.parseInt( tokenizer.nextToken() ) );

				Packet pack = new Packet((byte) 105, Packet.ServerId, getId(), true);

				pack.setData(encoderBytes.toByteArray());

				forwardPacket(pack);
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}
		else if (actionCommand != null && actionCommand.startsWith("U"))
		{
			try
			{
				// The command has the form "U,line,column,data". For "U,4,2,abc", the commas fall
				// at 1, 3 and 5, giving line "4", column "2" and data "abc". The data is
				// everything after the third comma, so it may itself contain commas.
				int    firstComma  = actionCommand.indexOf(',');
				int    secondComma = actionCommand.indexOf(',', firstComma + 1);
				String lineNumber  = actionCommand.substring(firstComma + 1, secondComma);

				encoderBytes.reset();

				dataEncoder.writeInt( Integer.parseInt(lineNumber) );

				int thirdComma = actionCommand.indexOf(',', secondComma + 1);
				String column     = actionCommand.substring(secondComma + 1, thirdComma);

				dataEncoder.writeInt( Integer.parseInt(column) );

				// data
				String data = actionCommand.substring(thirdComma + 1);

				dataEncoder.writeLongUTF(data);

				Packet pack = new Packet((byte) 108, Packet.ServerId, getId(), true);

				pack.setData(encoderBytes.toByteArray());

				forwardPacket(pack);
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}
		else
		{
			// Actions that match neither prefix, including those with a null command, are handled
			// by the base class.
			super.actionPerformed(event);
		}
	}
}
