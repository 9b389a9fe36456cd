/*
 * Drives an ImageButton with three images, for the up, pressed and disabled states. The images are
 * set from a "|"-separated parameter string at creation. Each can be replaced later by command 80,
 * 81 or 82, which decodes the image from the packet data. Action events are wired to this control
 * only when event slot 0 is enabled.
 */
package amber.client.panel;

import amber.awt.ImageButton;
import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.Packet;

import java.util.StringTokenizer;

public class PImageButton extends BaseControl {
  public void init(RContainer container,int coords[],String parameterString) {
    visualObject=new ImageButton();
    super.init(container,coords,parameterString);
  }
	public void parseParameters(String params) {
    if(params!=null) {
      // The order is up|down|disabled, and any trailing tokens left out leave those images unset.
      StringTokenizer st=new StringTokenizer(params,"|");
      if(st.hasMoreTokens())((ImageButton)visualObject).setUpImage(getImage(st.nextToken()));
      if(st.hasMoreTokens())((ImageButton)visualObject).setDownImage(getImage(st.nextToken()));
      if(st.hasMoreTokens())((ImageButton)visualObject).setDisabledImage(getImage(st.nextToken()));
    }
  }
	public void addListeners(BaseComponent mainEventHandler) {
    super.addListeners(mainEventHandler);
    ((ImageButton)visualObject).removeActionListener(this);
    if(eventEnabled[0]) ((ImageButton)visualObject).addActionListener(this);
  }
	public void processPacket(Packet p) {
    super.processPacket(p);
    try {
      switch(p.getCommand()) {
        // There is no available() check here, so an empty payload goes straight to getImage, and
        // any exception it throws is printed.
        case 80:
          ((ImageButton)visualObject).setUpImage(getImage(dataDecoder));
          break;
        case 81:
          ((ImageButton)visualObject).setDownImage(getImage(dataDecoder));
          break;
        case 82:
          ((ImageButton)visualObject).setDisabledImage(getImage(dataDecoder));
          break;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
