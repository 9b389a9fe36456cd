package amber.client.panel;

import amber.awt.Calendar;
import amber.client.AmberException;
import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.Packet;

import java.io.IOException;
import java.util.StringTokenizer;

/** 
* This is the very basic version of a class to display/interact with a calendar.
* The init() method is called to create the visual object.  The processPacket (Packet) 
* method is set up to call methods that will interact with the visual object.
*/
public class PCalendar extends BaseControl 
{
  
/**
 * Creates a Calendar object and calls super.init().
 */ 
  public void init( RContainer container, int[] coords, String parameterString )
  {
    visualObject = new Calendar();
    super.init( container, coords, parameterString );
  }

    /** initialize component's parameters. */
    public void parseParameters( String param )
    {
      // If there is a param, parse it
      if( param == null ) return;
		  // Parameters are separated by '|': starting day, month length, prior month length,
		  // current day. Missing trailing values leave those settings untouched. A non-numeric
		  // value throws NumberFormatException.
		  StringTokenizer st = new StringTokenizer( param, "|" );
      if (st.hasMoreTokens())
        ((Calendar) visualObject).setStartingDay(Integer.parseInt(st.nextToken()));
      if (st.hasMoreTokens())
        ((Calendar) visualObject).setMonthLength(Integer.parseInt(st.nextToken()));
      if(st.hasMoreTokens())
        ((Calendar) visualObject).setPriorMonthLength(Integer.parseInt(st.nextToken()));
      if(st.hasMoreTokens())
        ((Calendar) visualObject).setCurrentDay(Integer.parseInt(st.nextToken()));
    }
      
    
	/** attach event code. */
	public void addListeners( BaseComponent comp )
	{
		// Listeners are removed before being re-added, so repeated calls never register twice.
		// Event 0 enables action events and event 10 enables item events.
		super.addListeners( comp );
        ((Calendar)visualObject).removeActionListener( this );
        ((Calendar)visualObject).removeItemListener( this );
        if( eventEnabled[0] )
            ((Calendar)visualObject).addActionListener( this );
        if( eventEnabled[10] )
            ((Calendar)visualObject).addItemListener( this );
	}

    

/**
 *  process packets for the visualObject
 *  After reading from the incoming packet, an event is set up to call a method in the
 *  Calendar class to alter the visual object.
 */  
	public void processPacket( Packet packet )
	{
	  // BaseControl sees every packet before the commands here. Unknown commands return without a
	  // reply.
	  super.processPacket( packet );
	  try
	  {    
      switch( packet.getCommand() )
      {
        case 80: {
          // setMonthConfig (int,int,int)
          int day = dataDecoder.readInt();        
          int mLength = dataDecoder.readInt();
          int pmLength = dataDecoder.readInt();
          
          ((Calendar)visualObject).setMonthConfiguration(day,mLength,pmLength);                    
          break;               
        }
        case 81: {
          //setCurrentDay(int)
          int curDay = dataDecoder.readInt();
          ((Calendar)visualObject).setCurrentDay(curDay);
          break;                 
        }
        case 82: {           
          //getSelectedIndex()
          encoderBytes.reset();          
          // Replies with command 83 holding the selected index.
          dataEncoder.writeInt(((Calendar)visualObject).getSelectedIndex());
          Packet returnPacket = new Packet( (byte) 83, Packet.ServerId,
                                            getId(), false );
          returnPacket.setData( encoderBytes.toByteArray() );
          forwardPacket( returnPacket );
          break;
        }
        case 84: {
          //select/deselect all/individual
          int index = dataDecoder.readInt();
          // The select flag is always read, even when index is -1 and everything is deselected.
          boolean select = dataDecoder.readBoolean();
          //if index == -1; then deselectAll()
          if(index == -1){
            ((Calendar)visualObject).deselectAll();
            break;
          }
          //if index != -1; then select(index) /deselect(index)
          if(select)
            ((Calendar)visualObject).select(index);
          else
            ((Calendar)visualObject).deselect(index);
          break;
        }
        case 86: {
          //set Multiple Selection
          boolean isMultiple = dataDecoder.readBoolean();
          ((Calendar)visualObject).setMultipleMode(isMultiple);                    
          break;               
        }
        case 87: {
          //getSelectedIndexes()
          getIndexes( packet );
          break;
        }
        default: return;
      }
	  } catch( Exception e ) { e.printStackTrace(); }
  }
/**
 * The selected indexes are written to the encoder and sent back in a packet.
 * @param packet the request packet
 * @throws AmberException
 */  
  protected void getIndexes( Packet packet ) throws AmberException, IOException {
    // Replies with command 87 holding each selected index as an int. With nothing selected, the
    // packet is sent without data set.
    encoderBytes.reset();
    Packet returnPacket = new Packet( (byte) 87, Packet.ServerId, getId(), false );                                     
    int[] i = ((Calendar)visualObject).getSelectedIndexes();
    if(i.length>0){
      for(int count = 0;count < i.length;count++)
        dataEncoder.writeInt(i[count]);
          returnPacket.setData( encoderBytes.toByteArray() );
        }
    forwardPacket( returnPacket );
   }

}
