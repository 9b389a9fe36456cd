/*
 * Wraps a WrapLabel as a remote, read-only text control. The initial text is taken from the
 * parameter string as-is, with no escape processing. Packets can set the text, where empty data
 * clears it, query it through reply 82, or set the alignment from an int. addListeners only defers
 * to the base class, so no label-specific listeners are attached.
 */
package amber.client.panel;

import amber.awt.WrapLabel;
import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.Packet;

public class PWrapLabel extends BaseControl {


public PWrapLabel( ) { }

public void init( RContainer parent, int[] coords, String parms )
{
	visualObject = new WrapLabel( );
	super.init( parent, coords, parms );
}

public void parseParameters( String parms )
{
	if( parms != null )
		((WrapLabel)visualObject).setText( parms );	
}

public void addListeners( BaseComponent panel )
{
	super.addListeners( panel );
}

public void processPacket( Packet packet )
{
	super.processPacket( packet );
	try
	{
		switch( packet.getCommand( ) )
		{
			case 80:
			// A packet with no data clears the label instead of failing on the read.
			if( dataDecoder.available( ) > 0 )
				((WrapLabel)visualObject).setText( dataDecoder.readLongUTF( ) );
			else
				((WrapLabel)visualObject).setText( "" );
			break;
			
			case 81:
			Packet reply = new Packet( (byte)82, Packet.ServerId, getId( ), false );
			encoderBytes.reset( );
			dataEncoder.writeLongUTF( ((WrapLabel)visualObject).getText( ) );
			reply.setData( encoderBytes.toByteArray( ) );
			forwardPacket( reply );
			break;
			
			case 83:
			// The int is passed straight to setAlignment without a range check.
			int alignment = dataDecoder.readInt( );
			((WrapLabel)visualObject).setAlignment( alignment );
			break;
			
		}
	}
	catch( Exception e )
	{
		e.printStackTrace( );
	}
}


}
