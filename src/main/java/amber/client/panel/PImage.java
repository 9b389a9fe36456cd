/*
 * Shows one image in an ImagePanel. The parameter string, taken whole, is the image source, and
 * command 80 replaces the picture with one decoded from the packet data. A mouse listener is
 * attached regardless of the event-enable flags.
 */
package amber.client.panel;

import amber.awt.ImagePanel;
import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.Packet;

import java.awt.Image;

public class PImage extends BaseControl {
	private Image image=null;
  private String imageSource=new String();

  public void init(RContainer container,int coords[],String parameterString) {
    visualObject=new ImagePanel();
    super.init(container,coords,parameterString);
  }

	public void parseParameters(String params) {
    if(params!=null) loadImage(params);
  }

  /**
   * Removing before adding leaves exactly one mouse registration, however often this is called.
   */
  public void addListeners(BaseComponent mainEventHandler) {
    super.addListeners(mainEventHandler);
    ((ImagePanel)visualObject).removeMouseListener(this);
    ((ImagePanel)visualObject).addMouseListener(this);
  }

  /**
   * Resolves the source through getImage and records it in imageSource once the panel has the
   * image.
   */
  private final void loadImage(String imgSrc) {
    Image i = getImage(imgSrc);
    ((ImagePanel)visualObject).setImage(i);
    imageSource=imgSrc;
  }

	public void processPacket(Packet p) {
    super.processPacket(p);
    try {
      switch(p.getCommand()) {
        case 80:
          // An empty payload leaves the current image in place.
          if(dataDecoder.available()>0) {
            Image image=getImage(dataDecoder);
            ((ImagePanel)visualObject).setImage(image);
          }
          break;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
