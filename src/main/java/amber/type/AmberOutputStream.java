/*
 * Adds a writer for long strings to DataOutputStream. It writes a marker byte, then a four-byte
 * big-endian byte count, then one to three bytes per char.
 */
package amber.type;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

public class AmberOutputStream extends DataOutputStream implements Serializable {

	/**
	 * The reader compares the marker only against NullString.
	 */
	static final int NullString = 0x00;
	static final int NormalString = 0x01;

	public final void writeLongUTF( String string ) throws IOException
    {
    	if( string == null )
    	{
    		// Bytes go straight to the underlying stream, which skips DataOutputStream's own
    		// counting, so written is updated by hand.
    		out.write( NullString );
    		written += 1;
    		return;
    	}
    	else out.write( NormalString );
    	
    	int strlen = string.length( );
    	int utflen = 0;
    	int c;
    	
    	/* use charAt instead of copying String to char array */
    	for( int i = 0; i < strlen; i++ )
        { 
    	    c = string.charAt( i );
    	    // Char 0 falls outside the one-byte range and is written as 0xC0 0x80, so no zero byte
    	    // appears in the payload.
    	    if( (c >= 0x0001) && (c <= 0x007F) ) 
    	        utflen++;
    	    else if( c > 0x07FF )
    	        utflen += 3;
    	    else
    	        utflen += 2;
    	}
    	        
    	// The length goes out high byte first, matching readInt on the reading side.
    	out.write( (utflen >>> 24) & 0xFF );
    	out.write( (utflen >>> 16) & 0xFF );
    	out.write( (utflen >>>  8) & 0xFF );
    	out.write( (utflen >>> 0) & 0xFF );
    	
    	for( int i = 0; i < strlen; i++ )
    	{
            c = string.charAt( i );
            if( (c >= 0x0001) && (c <= 0x007F) )
                 out.write( c );
            else if( c > 0x07FF )
            {
                // Every char above 0x7FF, including each half of a surrogate pair, takes three
                // bytes.
                out.write( 0xE0 | ((c >> 12) & 0x0F) );
                out.write( 0x80 | ((c >>  6) & 0x3F) );
                out.write( 0x80 | ((c >>  0) & 0x3F) );
                written += 2;
            }
            else
            {
                out.write( 0xC0 | ((c >>  6) & 0x1F) );
                out.write( 0x80 | ((c >>  0) & 0x3F) );
                written += 1;
            }
        }
        // one byte per char, plus the marker byte and the four length bytes
        written += strlen + 5;
    }

	public AmberOutputStream( OutputStream stream ) { super( stream ); }
}
