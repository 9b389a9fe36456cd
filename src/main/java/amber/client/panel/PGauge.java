/*
 * Wraps an amber Gauge that the server configures once at creation from a "|"-separated parameter
 * string, and later through commands 80 to 86. processPacket lets the base class handle each
 * packet first and then applies any gauge command it recognises. Other command codes get no
 * gauge-specific handling.
 */
package amber.client.panel;

import amber.awt.Gauge;
import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.Packet;

import java.util.StringTokenizer;

public class PGauge extends BaseControl {
  public void init(RContainer container,int coords[],String parameterString) {
    visualObject=new Gauge();
    super.init(container,coords,parameterString);
  }
	public void parseParameters(String params) {
    if(params!=null) {
      // Tokens are positional: min|max|position|caption|tickStep|redLine, for example
      // "0|100|40|Load|10|90", and trailing tokens may be left out. StringTokenizer skips empty
      // fields, so "0||40" shifts 40 into the max slot instead of leaving max unset.
      StringTokenizer st=new StringTokenizer(params,"|");
      if(st.hasMoreTokens())((Gauge)visualObject).setMinimumValue(Integer.parseInt(st.nextToken()));
      if(st.hasMoreTokens())((Gauge)visualObject).setMaximumValue(Integer.parseInt(st.nextToken()));
      if(st.hasMoreTokens()) ((Gauge)visualObject).setPosition(Integer.parseInt(st.nextToken()));
      if(st.hasMoreTokens()) ((Gauge)visualObject).setCaption(st.nextToken());
      if(st.hasMoreTokens())((Gauge)visualObject).setTickStep(Integer.parseInt(st.nextToken()));
      // Supplying a red-line value also switches the red line on.
      if(st.hasMoreTokens()) {
        ((Gauge)visualObject).setRedLine(Integer.parseInt(st.nextToken()));
        ((Gauge)visualObject).setRedLineOn(true);
      }
    }
  }
	public void addListeners(BaseComponent mainEventHandler) {
    super.addListeners(mainEventHandler);
  }
	public void processPacket(Packet p) {
    super.processPacket(p);
    try {
      switch(p.getCommand()) {
        case 80:
          // Each gauge command is applied only when the packet carries data, so an empty payload
          // does nothing.
          if(dataDecoder.available()>0)
            ((Gauge)visualObject).setMinimumValue(dataDecoder.readInt());
          break;
        case 81:
          if(dataDecoder.available()>0)
            ((Gauge)visualObject).setMaximumValue(dataDecoder.readInt());
          break;
        case 82:
          // Setting a red-line value turns the line on, whereas command 83 toggles it without
          // changing the value.
          if(dataDecoder.available()>0) {
            ((Gauge)visualObject).setRedLine(dataDecoder.readInt());
            ((Gauge)visualObject).setRedLineOn(true);
          }
          break;
        case 83:
          if(dataDecoder.available()>0)
            ((Gauge)visualObject).setRedLineOn(dataDecoder.readBoolean());
          break;
        case 84:
          if(dataDecoder.available()>0)
            ((Gauge)visualObject).setPosition(dataDecoder.readInt());
          break;
        case 85:
          if(dataDecoder.available()>0) {
            ((Gauge)visualObject).setTickStep(dataDecoder.readInt());
          }
          break;
        case 86:
          if(dataDecoder.available()>0)
            ((Gauge)visualObject).setCaption(dataDecoder.readLongUTF());
          break;
      }
    }
    catch (Exception ex) {
      // Bad or truncated data is printed and the packet is otherwise ignored.
      ex.printStackTrace();
    }
  }
}
