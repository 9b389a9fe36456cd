/*
 * Keeps an AWT List in step with the server. Items arrive as "|"-separated names at creation, or
 * as a run of long UTF strings filling the rest of a packet. Other commands insert, remove,
 * replace or select items by index, or switch multiple-selection mode. Requests for the selected
 * index (83), the selected item (85) or all selected indexes (91) are answered with packets 84, 86
 * and 92, sent to the server from this control's id. Each reply is built in the shared encoder
 * buffer after a reset.
 */
package amber.client.panel;

import amber.client.AmberException;
import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.AmberInputStream;
import amber.type.Packet;

import java.awt.List;
import java.io.IOException;
import java.util.StringTokenizer;

public class PList extends BaseControl {
  public void init(RContainer container,int coords[],String parameterString) {
    visualObject=new List();
    super.init(container,coords,parameterString);
  }
  public void parseParameters(String params) {
    if(params!=null) {
      // Each token becomes one item, in order. StringTokenizer skips empty fields, so an empty
      // name cannot be added this way.
      StringTokenizer st=new StringTokenizer(params,"|");
      while(st.hasMoreTokens())
        ((List)visualObject).add(st.nextToken());
    }
  }
  public void addListeners(BaseComponent mainEventHandler) {
  	super.addListeners(mainEventHandler);
    ((List)visualObject).removeActionListener(this);
  	((List)visualObject).removeItemListener(this);
    // Action events need slot 0 and item events need slot 10; removing first prevents duplicate
    // registration.
    if(eventEnabled[0]) ((List)visualObject).addActionListener(this);
  	if(eventEnabled[10]) ((List)visualObject).addItemListener(this);
  }
	public void processPacket(Packet p) {
    super.processPacket(p);
    try {
      switch(p.getCommand()) {
        case 80:
          ((List)visualObject).removeAll();
          break;
        case 81:
          addItems(dataDecoder);
          break;
        case 82:
          ((List)visualObject).removeAll();
          // Clearing and then appending replaces the whole list with a single packet.
          addItems(dataDecoder);
          break;
        case 83:
          Packet p1 = new Packet((byte)84,Packet.ServerId,getId(),false);
          encoderBytes.reset();
          // AWT List.getSelectedIndex returns -1 when nothing, or more than one item, is selected.
          dataEncoder.writeInt(((List)visualObject).getSelectedIndex());
          p1.setData(encoderBytes.toByteArray());
          forwardPacket(p1);
          break;
        case 85:
          Packet p2 = new Packet((byte)86,Packet.ServerId,getId(),false);
          encoderBytes.reset();
          dataEncoder.writeLongUTF(((List)visualObject).getSelectedItem());
          p2.setData(encoderBytes.toByteArray());
          forwardPacket(p2);
          break;
        case 87:
          // The payload is the index followed by the text, and the item is inserted at that
          // position.
          int index=dataDecoder.readInt();
          String text=dataDecoder.readLongUTF();
          ((List)visualObject).add(text,index);
          break;
        case 88:
          ((List)visualObject).remove(dataDecoder.readInt());
          break;
        case 89:
          index=dataDecoder.readInt();
          // true selects the item at the index and false deselects it.
          if(dataDecoder.readBoolean()) ((List)visualObject).select(index);
          else ((List)visualObject).deselect(index);
          break;
        case 90:
          ((List)visualObject).setMultipleMode(dataDecoder.readBoolean());
          break;
        case 91:
          getIndexes();
          break;
        case 93:
          index=dataDecoder.readInt();
          text=dataDecoder.readLongUTF();
          ((List)visualObject).replaceItem(text,index);
          break;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  private final void addItems(AmberInputStream in) throws IOException {
    // Reads strings until the stream runs out, so the items must be the last field in the packet.
    while(in.available()>0) 
      ((List)visualObject).add(in.readLongUTF());
  }
  protected void getIndexes() throws AmberException,IOException {
    Packet p1 = new Packet((byte)92,Packet.ServerId,getId(),false);
    int indexs[] = ((List)visualObject).getSelectedIndexes();
    encoderBytes.reset();
    // Indexes are written as consecutive ints, so selections 1 and 4 give 8 bytes. With nothing
    // selected, the packet is forwarded without setData being called.
    if(indexs.length>0) {
      for(int i=0;i<indexs.length;i++) dataEncoder.writeInt(indexs[i]);
      p1.setData(encoderBytes.toByteArray());
    }
    forwardPacket(p1);
  }
}
