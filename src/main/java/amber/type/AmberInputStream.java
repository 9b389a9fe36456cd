/*
 * Adds a reader for long strings to DataInputStream. Each string starts with a marker byte that
 * flags null, followed by a four-byte big-endian byte count. The text is encoded in one to three
 * bytes per char, matching AmberOutputStream.writeLongUTF.
 */
package amber.type;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UTFDataFormatException;

public class AmberInputStream extends DataInputStream implements Serializable {


	public final String readLongUTF( ) throws IOException
	{
		// The instance form decodes from this stream through the static reader.
		return readLongUTF( this );
	}
	
    public static final String readLongUTF(DataInput in) throws IOException
    {
        // Only the NullString value yields null; any other marker byte is taken as a normal
        // string.
        int nullString = in.readByte( );
        if( nullString == AmberOutputStream.NullString ) return null;
        
        // The count is in encoded bytes, not chars, and a negative count is rejected.
        int utflen = in.readInt( );
        if( utflen < 0 )
            throw new UTFDataFormatException( );
        StringBuffer str = new StringBuffer( );
        int count = 0;
        while( count < utflen )
        {
            int c = in.readUnsignedByte( );
            int char2, char3;
            // The high nibble of the lead byte selects the sequence length: values 0 to 7 take one
            // byte, 12 and 13 take two, and 14 takes three.
            switch( c >> 4 )
            {
                case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
                /* 0xxxxxxx*/
                count++;
                str.append( (char)c );
                break;
                
                case 12: case 13:
                /* 110x xxxx   10xx xxxx*/
                count += 2;
                // The count is checked before the continuation bytes are read, so a sequence
                // cannot run past the declared length.
                if( count > utflen )
                    throw new UTFDataFormatException( );
                char2 = in.readUnsignedByte( );
                if( (char2 & 0xC0) != 0x80 )
                    throw new UTFDataFormatException( );
                // For example, bytes 0xC3 0xA9 give (0x03 << 6) | 0x29, which is char 0xE9.
                str.append( (char)(((c & 0x1F) << 6) | (char2 & 0x3F)) );
                break;
                
                case 14:
                /* 1110 xxxx  10xx xxxx  10xx xxxx */
                count += 3;
                if( count > utflen )
                    throw new UTFDataFormatException( );
                char2 = in.readUnsignedByte( );
                char3 = in.readUnsignedByte( );
                if( (char2 & 0xC0) != 0x80 || (char3 & 0xC0) != 0x80 )
                    throw new UTFDataFormatException( );
                // For example, bytes 0xE2 0x82 0xAC give 0x2000 | 0x80 | 0x2C, which is char
                // 0x20AC.
                str.append( (char)(((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0)) );
                break;
                
                default:
                /* 10xx xxxx, 1111 xxxx */
                throw new UTFDataFormatException( );
            }
        }
        return str.toString( );
    }

	public AmberInputStream( InputStream stream ) { super( stream ); }
}
