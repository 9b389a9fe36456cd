/*
 * Holds one protocol packet: a 12-byte header plus an optional data block. The header layout is
 * the magic marker, version, flags, command, a two-byte destination id, a two-byte source id, and
 * a four-byte data length, all big-endian. readPacket fills the header and data from a stream, and
 * sendPacket writes them after checking that they agree. The static helpers convert between ints,
 * shorts and header bytes.
 */
package amber.type;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.ProtocolException;

public class Packet implements Serializable
{
	// Packet Data
	public static final int PacketHeaderLength = 12;
	/**
	 * readPacket rejects any header whose first byte is not this marker.
	 */
	public static final byte PacketMagicMarker = (byte)0xAA;

	public static final int CommandNone = 0x00;
	/**
	 * A value of -1 is stored as the bytes 0xFF 0xFF.
	 */
	public static final short ServerId = -1;
	
	// Field Values for packet header access
	public static final int MagicMarker				= 0;
	public static final int Version					= 1;
	public static final int Flags						= 2;
	public static final int Command					= 3;
	
	/**
	 * Each id takes two bytes, high then low; the data length fills bytes 8 to 11.
	 */
	public static final int DestinationIdHigh		= 4;
	public static final int DestinationIdLow		= 5;
	public static final int SourceIdHigh			= 6;
	public static final int SourceIdLow				= 7;
	public static final int DataLengthStart			= 8;
	
	// Flag values, bitmasks for single bytes
	public static final int EventFlag = 0x01;
	/**
	 * The event and incomplete flags are separate bits in the flags byte, so each can be set
	 * without touching the other.
	 */
	public static final int IncompleteFlag = 0x02;
	
	
	
	protected byte[] header = new byte[ PacketHeaderLength ];
	/**
	 * This is null when the packet has no data.
	 */
	protected byte[] data;
	
	public byte getVersion( ) { return header[ Version ]; }
	public byte getFlags( ) { return header[ Flags ]; }
	public byte getCommand( ) { return header[ Command ]; }
	public short getDestinationId( ) { return bytesToShort( header, DestinationIdHigh ); }
	public short getSourceId( ) { return bytesToShort( header, SourceIdHigh ); }
	public int getDataLength( ) { return bytesToInt( header, DataLengthStart ); }
	public byte[] getData( ) { return data; }

	public void setVersion( byte ver ) { header[ Version ] = ver; }
	public void setFlags( byte flags ) { header[ Flags ] = flags; }
	public void setCommand( byte cmd ) { header[ Command ] = cmd; }
	public void setDestinationId( short id ) { shortToBytes( id, header, DestinationIdHigh ); }
	public void setSourceId( short id ) { shortToBytes( id, header, SourceIdHigh ); }
	public void setDataLength( int len ) { intToBytes( len, header, DataLengthStart ); }
	/**
	 * Keeps the header length equal to the array length; a null array throws NullPointerException
	 * at data.length.
	 */
	public void setData( byte[] dta ) { data = dta; setDataLength( data.length ); }
	
	public void readPacket( InputStream in ) throws IOException, ProtocolException
	{
		// The header is read in full, even across several partial reads.
		readFully( in, header, header.length );
		if( header[ MagicMarker ] != PacketMagicMarker ) throw new ProtocolException( "Invalid Packet Header" );
		// Clearing data first stops a reused Packet from keeping an earlier payload.
		data = null;
		// A zero or negative length leaves data null.
		if( getDataLength( ) > 0 )
		{
			data = readData( in, getDataLength( ) );
		}
	}
	
	private final byte[] readData( InputStream in, int len ) throws IOException
	{
		// Reads in chunks of at most 8192 bytes. For example, a length of 20000 is read as 8192,
		// 8192 and 3616 bytes.
		int chunk = Math.min( len, 8192 );
		ByteArrayOutputStream bytes = new ByteArrayOutputStream( chunk );
		byte[] buffer = new byte[ chunk ];
		int n = 0;
		while( n < len )
		{
			int count = in.read( buffer, 0, Math.min( buffer.length, len - n ) );
			// End of stream before len bytes throws, reporting how far the read got.
			if( count < 0 )
				throw new IOException( "Insufficient bytes in stream for data. Offset: " + n + ", Length: " + len );
			bytes.write( buffer, 0, count );
			n += count;
		}
		return bytes.toByteArray( );
	}
	
	private final void readFully( InputStream in, byte b[], int len ) throws IOException
	{
		int n = 0;
		int count = 0;
	    while( n < len )
	    {
	    	// Each read goes straight into b at offset n, so partial reads join up in place.
	    	count = in.read( b, n, len - n );
	    	if( count < 0 )
	    		throw new IOException( "Insufficient bytes in stream for data. Offset: " + n + ", Length: " + len );
	    	n += count;
	    }
	}
	
	public void sendPacket( OutputStream out ) throws IOException, ProtocolException
	{
		// Both checks run before any byte is written, so a packet whose header and data disagree
		// is never sent, even in part.
		if( data == null && getDataLength( ) > 0 )
			throw new ProtocolException( "Invalid, data length not zero but no data" );
		if( data != null && getDataLength( ) != data.length )
			throw new ProtocolException( "Invalid, data does not match data length" );
		out.write( header );
		if( getDataLength( ) > 0 && data != null )
			out.write( data );
	}
	
	public String toString( )
	{
		StringBuffer buffer = new StringBuffer( "Packet\n" );
		buffer.append( "Version: " );
		buffer.append( Integer.toString( header[ Version ] ) );
		buffer.append( "\nFlags: " );
		buffer.append( Integer.toString( header[ Flags ] ) );
		buffer.append( "\nCommand: " );
		buffer.append( Integer.toString( header[ Command ] ) );
		buffer.append( "\nDest ID: " );
		buffer.append( Integer.toString( getDestinationId( ) ) );
		buffer.append( "\nSource ID: " );
		buffer.append( Integer.toString( getSourceId( ) ) );
		buffer.append( "\nData: " );
		buffer.append( Integer.toString( getDataLength( ) ) );
		buffer.append( " bytes: " );
		if( data != null )
		{
			for( int count = 0; count < data.length; count++ )
			{
				// Bytes print as signed hex, so 0xAA appears as -56.
				buffer.append( Integer.toString( data[ count ], 16 ) );
				buffer.append( " " );	
			}
		}
		buffer.append( "\n" );
		return buffer.toString( );
	}
	
	public static void intToBytes( int integer, byte[] array, int offset )
	{
		// For example, 300 becomes 00 00 01 2C; the byte cast keeps only the low eight bits of
		// each shifted value.
		array[ offset ]			= (byte)( (integer & 0xFF000000) >> 24 ); 
		array[ offset + 1 ]		= (byte)( (integer & 0x00FF0000) >> 16 ); 
		array[ offset + 2 ]		= (byte)( (integer & 0x0000FF00) >> 8 );
		array[ offset + 3 ]		= (byte)( (integer & 0x000000FF) );
	}
	
	public static int bytesToInt( byte[] array, int offset )
	{
		// Masking with 0xFF undoes the sign extension of each byte before it is shifted into
		// place.
		return	( (array[ offset ] 		& 0x000000FF) << 24 ) | 
				( (array[ offset + 1 ] 	& 0x000000FF) << 16 ) | 
				( (array[ offset + 2 ] 	& 0x000000FF) << 8 ) | 
				( (array[ offset + 3 ] 	& 0x000000FF) );
	}
	
	public static short bytesToShort( byte[] array, int offset )
	{
		// For example, 0xFF 0xFF gives 0xFFFF, which the short cast turns into -1, the value of
		// ServerId.
		return	(short)( ( (array[ offset ] 		& 0x00FF ) << 8 ) + ( array[ offset + 1 ] 	& 0x00FF ) );
	}
	
	public static void shortToBytes( short shortVal, byte[] array, int offset )
	{
		array[ offset ]			= (byte)( (shortVal & 0xFF00) >> 8 ); 
		array[ offset + 1 ]		= (byte)( (shortVal & 0x00FF) );
	}

	public static byte[] shortToBytes( short shortVal )
	{
		byte[] array = new byte[ 2 ];
		shortToBytes( shortVal, array, 0 );
		return array;
	}
		
	/**
	 * Only the event bit changes; the other flag bits are kept.
	 */
	public void setEvent( boolean event )
	{
		if( event )
			header[ Flags ] = (byte)( header[ Flags ] | EventFlag );
		else
			header[ Flags ] = (byte)( header[ Flags ] & ~EventFlag );
	}
	
	public boolean isEvent( )
	{
		if( (header[ Flags ] & EventFlag) == EventFlag )
			return true;
		else
			return false;
	}
	
	public void setIncomplete( boolean incomplete )
	{
		if( incomplete )
			header[ Flags ] = (byte)( header[ Flags ] | IncompleteFlag );
		else
			header[ Flags ] = (byte)( header[ Flags ] & ~IncompleteFlag );
	}
	
	public boolean isIncomplete( )
	{
		if( (header[ Flags ] & IncompleteFlag) == IncompleteFlag )
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the internal array, so writes to it change this packet.
	 */
	public byte[] getHeader( )
	{ return header; }

	/**
	 * Compares all 12 header bytes, including the data length, but never the data itself.
	 */
	public boolean compareTo( byte[] comp )
	{
		if( comp.length == header.length )
		{
			for( int count = 0; count < header.length; count++ )
				if( header[ count ] != comp[ count ] )
					return false;
		}
		else
			return false;
		return true;
	}
	
	public boolean headerOnlyComparesTo( byte[] comp )
	{
		// Compares only the first eight bytes, leaving out the data length, though comp must still
		// be 12 bytes long.
		if( comp.length == header.length )
		{
			for( int count = 0; count < DataLengthStart; count++ )
				if( header[ count ] != comp[ count ] )
					return false;
		}
		else
			return false;
		return true;
	}
	
	public Packet( )
	{
		// The default packet has no command and no data, and both ids set to ServerId.
		this( (byte)CommandNone, ServerId, ServerId, 0, null, false );
	}

	public Packet( byte command, short destinationId, short sourceId, boolean event )
	{
		this( command, destinationId, sourceId, 0, null, event );
	}

	public Packet( byte command, short destinationId, short sourceId, int dataLength, byte[] data, boolean event )
	{
		// Version and flags start at zero, and only the event bit is then set from the argument.
		this( (byte)0x00, (byte)0x00, command, destinationId, sourceId, dataLength, data, event );
	}
	
	public Packet( byte version, byte flags, byte command, short destinationId, short sourceId, int dataLength, byte[] data, boolean event )
	{
		header[ MagicMarker ]		= PacketMagicMarker;
		header[ Version ]			= version;
		header[ Flags ]			= flags;
		if( event )
			header[ Flags ] = (byte)( header[ Flags ] | EventFlag );
		else
			header[ Flags ] = (byte)( header[ Flags ] & ~EventFlag );
		header[ Command ]			= command;

		shortToBytes( destinationId, header, DestinationIdHigh );
		shortToBytes( sourceId, header, SourceIdHigh );
		// The length is stored as given and is not taken from data; sendPacket later checks that
		// the two match.
		intToBytes( dataLength, header, DataLengthStart );
		this.data = data;
	}

	public Packet( InputStream in ) throws IOException, ProtocolException
	{
		// The default header is built first and then overwritten by the bytes read from the
		// stream.
		this( );
		readPacket( in );
	}
}
