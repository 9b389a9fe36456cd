/*
 * Shows a server-controlled top-level AWT Frame whose content panel uses xyLayout, while the frame
 * itself uses a BorderLayout with that panel in the centre. init builds the frame and sets its
 * bounds before the base init runs. parseParameters reads an optional title and a visibility flag.
 * internalProcessPacket handles the frame's own commands and passes every other command to the
 * base class. A control whose non-visual object is a MenuBar becomes the frame's menu bar instead
 * of a child of the panel.
 */
package amber.client.panel;

import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.Packet;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.MenuBar;
import java.util.StringTokenizer;

public class PFrame extends BasePanel {
  protected BorderLayout bL=new BorderLayout();
  public void init(RContainer container,int coords[],String parameterString) {
    visualObject=new Frame();
    ((Frame)visualObject).setLayout(bL);
    ((Frame)visualObject).add(panel,BorderLayout.CENTER);
    panel.setLayout(xyLayout);
    ((Frame)visualObject).setBounds(coords[2],coords[3],coords[4],coords[5]);
    super.init(container,coords,parameterString);
  }
	public void parseParameters(String params) {
    if(params!=null) {
      boolean visible=false;
      // The expected form is "title|flag". For example, "Main|1" sets the title and shows the
      // frame, while "Main|0" or "Main" alone leaves it hidden. A non-numeric flag throws
      // NumberFormatException out of this method.
      StringTokenizer st=new StringTokenizer(params,"|");
      if(st.hasMoreTokens()) ((Frame)visualObject).setTitle(st.nextToken());
      if(st.hasMoreTokens()) visible=(Integer.parseInt(st.nextToken())!=0);
      if(visible) {
        ((Frame)visualObject).setVisible(true);
      }
    }
  }
	public void addListeners(BaseComponent mainEventHandler) {
    super.addListeners(mainEventHandler);
    ((Frame)visualObject).removeWindowListener(this);
    if(eventEnabled[11]) ((Frame)visualObject).addWindowListener(this);
  }
  public void internalProcessPacket(Packet p) {
    try {
      switch(p.getCommand()) {
        case 98:
          ((Frame)visualObject).setVisible(dataDecoder.readBoolean());
          break;
        case 99: {
          // mode 0: bounds, 1: location, 2: size
          int mode=dataDecoder.readInt();
          // x and y are read before the mode is checked, so every mode consumes them. In mode 2
          // they are the width and height, and an unknown mode reads them and changes nothing.
          int x=dataDecoder.readInt();
          int y=dataDecoder.readInt();
          switch(mode) {
            case 0:
              int width=dataDecoder.readInt();
              int height=dataDecoder.readInt();
              ((Frame)visualObject).setBounds(x,y,width,height);
              break;
            case 1:
              ((Frame)visualObject).setLocation(x,y);
              break;
            case 2:
              ((Frame)visualObject).setSize(x,y);
              break;
          }
          break;
        }
        case 100:
          ((Frame)visualObject).setTitle(dataDecoder.available()>0 ? 
                  dataDecoder.readLongUTF() : "");
          break;
        case 101:
          // true raises the frame and false lowers it.
          if(dataDecoder.readBoolean())
            ((Frame)visualObject).toFront();
          else
            ((Frame)visualObject).toBack();
          break;
        default:super.internalProcessPacket(p);    
      }
    }
    catch (Exception ex) {
      // Decoding errors are printed and the rest of the packet is dropped.
      ex.printStackTrace();     
    }
  }
  public boolean canAdd() {
    return false;
  }
  protected void addComponentToPanel(BaseControl control,int constraints[],boolean doLayout) {
    Object nonVisualObject=control.getNonVisualObject();
    // Only a MenuBar whose control allows adding replaces the frame's menu bar; anything else goes
    // into the panel through the base class.
    if((nonVisualObject instanceof MenuBar) && control.canAdd())
      ((Frame)visualObject).setMenuBar((MenuBar)nonVisualObject);
    else super.addComponentToPanel(control,constraints,doLayout);
  }
}
