/*
 * Mirrors an AWT Label for the server. The whole parameter string is the initial text. Command 80
 * sets the text, 83 sets the alignment, and 81 asks for the current text, which is answered with a
 * command 82 packet sent to the server from this control's id.
 */
package amber.client.panel;

import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.Packet;

import java.awt.Label;

public class PLabel extends BaseControl {
  public void init(RContainer container,int coords[],String parameterString) {
    visualObject=new Label();
    super.init(container,coords,parameterString);
  }

  public void parseParameters(String params) {
    if(params!=null) ((Label)visualObject).setText(params);
  }
  
  public void addListeners(BaseComponent mainEventHandler) {
    super.addListeners(mainEventHandler);
  }
  
  public void processPacket(Packet p) {
    super.processPacket(p);
    try {
      switch(p.getCommand()) {
        case 80:
          // With no data the label is cleared rather than left unchanged.
          if(dataDecoder.available()>0)
            ((Label)visualObject).setText(dataDecoder.readLongUTF());
          else ((Label)visualObject).setText("");
          break;
        case 81:
          Packet p1=new Packet((byte)82,Packet.ServerId,getId(),false);
          // The shared encoder buffer is reset so the reply holds only this text and none of the
          // bytes from an earlier reply.
          encoderBytes.reset();
          dataEncoder.writeLongUTF(((Label)visualObject).getText());
          p1.setData(encoderBytes.toByteArray());
          forwardPacket(p1);
          break;
        case 83:
          ((Label)visualObject).setAlignment(dataDecoder.readInt());
          break;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
