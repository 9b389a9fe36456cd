/*
 * Wraps a WrapTextArea as a remote text control. The initial text comes from the parameter string
 * after backslash escapes are expanded. Packets can set, query, append, insert or replace text.
 * Every edit reads the whole current text with getGenericText, changes a copy, and writes it back
 * with setText. Text events are attached only when event flag 1 is enabled.
 */
package amber.client.panel;

import amber.awt.WrapTextArea;
import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.Packet;

public class PWrapArea extends BaseControl {


public PWrapArea( ) { }

public void init( RContainer parent, int[] coords, String parms )
{
	// The widget must exist before super.init, because the casts in this class expect a
	// WrapTextArea.
	visualObject = new WrapTextArea( );
	super.init( parent, coords, parms );
}

public void parseParameters( String parms )
{
	if( parms != null )
	{
		// Expands the \\, \n and \r escapes before the text is shown.
		parms = parseString( parms );
		((WrapTextArea)visualObject).setText( parms );	
	}
}

public void addListeners( BaseComponent panel )
{
	super.addListeners( panel );
	
	((WrapTextArea)visualObject).removeTextListener( this );
	// Removing the listener first keeps a repeated call from adding this control twice.
	if( eventEnabled[ 1 ] ) ((WrapTextArea)visualObject).addTextListener( this );
}

public void processPacket( Packet packet )
{
	super.processPacket( packet );
	try
	{
		switch( packet.getCommand( ) )
		{
			case 80:
			// A packet with no data clears the text instead of failing on the read.
			if( dataDecoder.available( ) > 0 )
				((WrapTextArea)visualObject).setText( dataDecoder.readLongUTF( ) );
			else
				((WrapTextArea)visualObject).setText( "" );
			break;
			
			case 81:
			encoderBytes.reset( );
			Packet reply = new Packet( (byte)82, Packet.ServerId, getId( ), false );
			// The reply, command 82, carries the full current text as one long UTF string.
			dataEncoder.writeLongUTF( ((WrapTextArea)visualObject).getGenericText( ) );
			reply.setData( encoderBytes.toByteArray( ) );
			forwardPacket( reply );
			break;
			
			case 93:
			if( dataDecoder.available( ) > 0 )
			{
				// The append is done by rewriting the whole text with the new piece added at the
				// end.
				String toAppend = dataDecoder.readLongUTF( );
				((WrapTextArea)visualObject).setText( ((WrapTextArea)visualObject).getGenericText( ) + toAppend );
			}
			break;
		
			case 94:
			if( dataDecoder.available( ) > 0 )
			{
				// The index must lie between 0 and the text length. Otherwise StringBuffer.insert
				// throws, the exception is printed below, and the text is left as it was.
				int index = dataDecoder.readInt( );
				String toInsert = dataDecoder.readLongUTF( );
				((WrapTextArea)visualObject).setText( new StringBuffer( ((WrapTextArea)visualObject).getGenericText( ) ).insert( index, toInsert ).toString( ) );
			}
			break;
		
			case 95:
			if( dataDecoder.available( ) > 0 )
			{
				// The end index is exclusive, and an end past the text length is clipped by
				// StringBuffer.replace. A start that is negative, past the length or past the end
				// throws and leaves the text unchanged.
				int startIndex = dataDecoder.readInt( );
				int endIndex = dataDecoder.readInt( );
				String toInsert = dataDecoder.readLongUTF( );
				((WrapTextArea)visualObject).setText( new StringBuffer( ((WrapTextArea)visualObject).getGenericText( ) ).replace( startIndex, endIndex, toInsert ).toString( ) );
			}
			break;
		}
	}
	catch( Exception e )
	{
		e.printStackTrace( );
	}
}

/**
 * Copies the text up to each backslash and then maps the following character. For example, the
 * characters a, \, n, b become a, newline, b. An unknown escape such as \t drops both characters,
 * because the switch appends nothing for it.
 */
protected String parseString( String parms )
{
	StringBuffer buffer = new StringBuffer( "" );
	int startIndex = 0;
	int endIndex = 0;
	do
	{
		endIndex = parms.indexOf( '\\', startIndex );
		if( endIndex == parms.length( ) - 1 )
			endIndex = -1;		// a closing backslash escapes nothing and stays
		if( endIndex != -1 )
		{
			buffer.append( parms.substring( startIndex, endIndex ) );
			switch( parms.charAt( endIndex + 1 ) )
			{
				case '\\':
				buffer.append( '\\' );
				break;
				
				case 'n':
				buffer.append( '\n' );
				break;
				
				case 'r':
				buffer.append( '\r' );
				break;
			}
			// Skips the backslash and the character it escapes, whether or not that character was
			// recognised.
			startIndex = endIndex + 2;
		}
		else
			buffer.append( parms.substring( startIndex, parms.length( ) ) );
	} while( endIndex != -1 );
	return buffer.toString( );
}


}
