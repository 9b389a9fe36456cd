/*
 * Wraps a TreeList widget as a remote control that is driven by command packets. init installs the
 * TreeList before the base initialisation runs. addListeners attaches this control as an action or
 * item listener, depending on the event flags. processPacket first passes each packet to the base
 * class, then switches on its command byte. Each command reads its arguments from dataDecoder in a
 * fixed order. Query commands build a reply in the shared encoderBytes buffer and forward it to
 * ServerId. readListItem decodes the item payload shared by the add, insert and replace commands.
 */
package amber.client.panel;

import amber.awt.ListItem;
import amber.awt.TreeList;
import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.AmberInputStream;
import amber.type.Packet;

import java.awt.Color;
import java.awt.Point;
import java.io.IOException;

public class PTreeList extends BaseControl
{
	
public PTreeList( ) { }

public void init( RContainer parent, int[] coords, String parms )
{
	// The widget is assigned before super.init is called, and every cast in this class expects
	// visualObject to be a TreeList.
	visualObject = new TreeList( );
	super.init( parent, coords, parms );
}

/**
 * The parameter string is not used here; items arrive through command packets.
 */
public void parseParameters( String parms )
{

}

public void addListeners( BaseComponent panel )
{
	super.addListeners( panel );
	
	((TreeList)visualObject).removeActionListener( this );
	((TreeList)visualObject).removeItemListener( this );
	// Both listeners are removed first so that a repeated call cannot register this control twice.
	// Flag 0 enables action events and flag 10 enables item events.
	if( eventEnabled[ 0 ] ) ((TreeList)visualObject).addActionListener( this );
	if( eventEnabled[ 10 ] ) ((TreeList)visualObject).addItemListener( this );
}

public void processPacket( Packet packet )
{
	super.processPacket( packet );
	try
	{
		switch( packet.getCommand( ) )
		{
			// Command 80 clears every item from the list.
			case 80:
			((TreeList)visualObject).removeAll( );
			break;
			
			case 81:
			// The shared buffer is reset so the reply holds only this answer and no bytes from an
			// earlier reply.
			encoderBytes.reset( );
			Packet replyPacket = new Packet( (byte)82, Packet.ServerId, getId( ), false );
			dataEncoder.writeInt( ((TreeList)visualObject).getSelectedIndex( ) );
			replyPacket.setData( encoderBytes.toByteArray( ) );
			forwardPacket( replyPacket );
			break;
			
			// The reply holds one int per selected index, in the order the widget returns them; an
			// empty selection gives an empty data block.
			case 83:
			encoderBytes.reset( );
			replyPacket = new Packet( (byte)84, Packet.ServerId, getId( ), false );
			int[] indexes = ((TreeList)visualObject).getSelectedIndexes( );
			for( int count = 0; count < indexes.length; count++ )
				dataEncoder.writeInt( indexes[ count ] );
			replyPacket.setData( encoderBytes.toByteArray( ) );
			forwardPacket( replyPacket );
			break;		

			case 85:
			{
				// The index is read before the item, so the sender must write these fields in the
				// same order.
				int index = dataDecoder.readInt( );
				ListItem item = readListItem( dataDecoder );
				((TreeList)visualObject).add( item, index );
			}
			break;

			case 86:
			{
				// Insert and replace carry an index, a nesting level and then the item, which is
				// always the last field read.
				int index = dataDecoder.readInt( );
				int level = dataDecoder.readInt( );
				ListItem item = readListItem( dataDecoder );
				((TreeList)visualObject).insert( item, index, level );
			}
			break;
			
			case 87:
			{
				int index = dataDecoder.readInt( );
				((TreeList)visualObject).remove( index );
			}
			break;
			
			case 88:
			{
				// A true flag selects the row and a false flag deselects it.
				int index = dataDecoder.readInt( );
				boolean selected = dataDecoder.readBoolean( );
				if( selected )
					((TreeList)visualObject).select( index );
				else
					((TreeList)visualObject).deselect( index );
			}
			break;
			
			case 89:
			{
				int index = dataDecoder.readInt( );
				int level = dataDecoder.readInt( );
				ListItem item = readListItem( dataDecoder );
				((TreeList)visualObject).replaceItem( item, index, level );
			}
			break;
			
			case 90:
			{
				// Maps a pixel position to the row under it, then sends that row index back as a
				// single int in reply command 91.
				int x = dataDecoder.readInt( );
				int y = dataDecoder.readInt( );
				Packet reply = new Packet( (byte)91, Packet.ServerId, getId( ), false );
				encoderBytes.reset( );
				dataEncoder.writeInt( ((TreeList)visualObject).locationToIndex( new Point( x, y ) ) );
				reply.setData( encoderBytes.toByteArray( ) );
				forwardPacket( reply );
			}
			break;
			
			case 92:
			{
				// Command 92 flips the open state of the node at index, while 93 sets it
				// explicitly.
				int index = dataDecoder.readInt( );
				((TreeList)visualObject).toggleOpenState( index );
			}
			break;
			
			case 93:
			{
				int index = dataDecoder.readInt( );
				boolean open = dataDecoder.readBoolean( );
				((TreeList)visualObject).setOpenState( index, open );
			}
			break;

			case 94:
			// Commands 94 to 97 each carry one boolean that sets a list-wide option.
			boolean mode = dataDecoder.readBoolean( );
			((TreeList)visualObject).setMultipleMode( mode );
			break;

			case 95:
			boolean open = dataDecoder.readBoolean( );
			((TreeList)visualObject).setDefaultOpen( open );
			break;

			case 96:
			boolean deselect = dataDecoder.readBoolean( );
			((TreeList)visualObject).setAllowDeselect( deselect );
			break;

			case 97:
			boolean modifier = dataDecoder.readBoolean( );
			((TreeList)visualObject).setModifierRequired( modifier );
			break;
		}
	}
	catch( Exception e )
	{
		// Any failure, including a short read, is printed and the rest of that command is skipped;
		// settings applied before the failure stay in place.
		e.printStackTrace( );
	}
}

/**
 * Reads the item fields in this order: a long UTF text, an int of text attributes, a flag byte, up
 * to four colour ints, and then an optional image.
 */
private final ListItem readListItem( AmberInputStream stream ) throws IOException
{
	ListItem item = new ListItem( );
	item.item = stream.readLongUTF( );
	item.textAttr = stream.readInt( );
	int colourFlags = stream.readByte( );
	// each set bit flags a colour value that follows in the stream
	for( int count = 0; count < 4; count++ )
	{
		// Only the low four bits are tested. For example, flags 0x05 set bits 0 and 2, so two ints
		// follow and fill colour[0] and then colour[2].
		int flag = 1 << count;
		if( (colourFlags & flag ) == flag )
			item.colour[ count ] = new Color( stream.readInt( ) );
	}
	// The image check uses whatever bytes remain, so the item is always the last field read in
	// every command that carries one; any extra bytes would be passed to getImage.
	if( stream.available( ) > 0 )
		item.image = getImage( stream );
	
	return item;
}

}
