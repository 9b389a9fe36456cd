package amber.client.panel;

import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.Packet;

import java.awt.Checkbox;
import java.util.StringTokenizer;

/** 
* This is the very basic version of a class to display/interact with a checkbox.
* The init() method is called to create the visual object.  The processPacket (Packet) 
* method is set up to call methods that will interact with the visual object.
*/
public class PCheckbox extends BaseControl
{
  
/**
 * Creates a checkbox object and calls super.init().
 */
  public void init( RContainer container, int[] coords, String parameterString )
  {
    visualObject = new Checkbox();
    super.init( container, coords, parameterString );
  }
  
  /**
   * Allows the user to initialize certain properties of the component/visualObject.
   */ 
  public void parseParameters( String param )
  {
    // If there is a param, parse it
    if( param == null )
      return;
    // The format is label|state. A state of 1 checks the box, any other number unchecks it, and a
    // non-number throws NumberFormatException.
    StringTokenizer st = new StringTokenizer( param, "|" );
    if( st.hasMoreTokens() )
      ( (Checkbox)visualObject ).setLabel( st.nextToken() );
    // Now get the information from the parts of the param string
    if( st.hasMoreTokens() ) {
      int result = Integer.parseInt( st.nextToken() );
      ( (Checkbox)visualObject ).setState( result == 1  );
    }
  }
   
  /** attach event code. */
  public void addListeners( BaseComponent comp )
  {
    // Removing first keeps repeated calls from registering the item listener twice. It is added
    // only while event 10 is enabled.
    super.addListeners( comp );
    ( (Checkbox)visualObject ).removeItemListener( this );
    if( eventEnabled[ 10 ] )
      ((Checkbox)visualObject ).addItemListener( this );   
  }

/**
 *  process packets for the visualObject 
 *  After reading from the incoming packet, an event is set up to call a method in the 
 *  checkbox class to alter the visual object.
 */  
  public void processPacket( Packet packet )
  {
    // BaseControl handles every packet first. Unknown commands then return without a reply.
    super.processPacket( packet );
    try
    {
      switch( packet.getCommand() )
      {
        case 80: {
        // setLabel( String )
          ((Checkbox)visualObject).setLabel( dataDecoder.readLongUTF() );
          break;
        }
        case 81: {
          //setState( boolean )
          ((Checkbox)visualObject).setState( dataDecoder.readBoolean() );
          break;
        }
        case 82: {
          //getLabel()
          encoderBytes.reset();
          // Replies with command 83 holding the label.
          Packet returnPacket = new Packet( (byte) 83, Packet.ServerId, getId(), false);
          dataEncoder.writeLongUTF( ((Checkbox)visualObject).getLabel() );
          returnPacket.setData( encoderBytes.toByteArray() );
          forwardPacket( returnPacket );
          break;
        }
        case 84: {
          //getState()
          encoderBytes.reset();
          // Replies with command 85 holding the state.
          Packet returnPacket = new Packet( (byte) 85, Packet.ServerId, getId(), false);
          dataEncoder.writeBoolean( ((Checkbox)visualObject).getState() );
          returnPacket.setData( encoderBytes.toByteArray() );
          forwardPacket( returnPacket );
          break;
        }
        default: return;
      }
    } catch( Exception e ) { e.printStackTrace(); }
  }
}
