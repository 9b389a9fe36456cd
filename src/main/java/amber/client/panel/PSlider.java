/*
 * Mirrors a slider in both directions. Server commands set orientation, range, value and caption,
 * and a value request is answered with command 86. While event slot 10 is enabled, each user
 * adjustment is reported to the server as command 88. Replies and reports share encoderBytes and
 * dataEncoder, which are reset before each payload is built.
 */
package amber.client.panel;

import amber.awt.Slider;
import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.Packet;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.StringTokenizer;

/**
 *
 * Handles the PSlider object locally.
 *
 *
 */
public class PSlider extends BaseControl implements AdjustmentListener {
    /**
     * Component initialiser. Overriden to set up the visual object for this
     * component type.
     *
     * @param container
     *            The container for this object
     * @param coords
     *            This object's coordinates
     * @param s
     *            This object's parameter string.
     */
    public void init(RContainer container, int coords[], String s) {
        visualObject = new Slider();
        super.init(container, coords, s);
    }

    public void parseParameters(String s) {
        if (s != null) {
            // Positional tokens in an order unlike the progress bar's:
            // orientation|minimum|maximum|value|caption. For example "0|1|10|5" sets orientation
            // 0, range 1 to 10 and value 5, with no caption. Empty tokens are skipped, so a gap
            // shifts the later values forward.
            StringTokenizer st = new StringTokenizer(s, "|");
            if (st.hasMoreTokens()) {
                ((Slider) visualObject).setOrientation(Integer.parseInt(st.nextToken()));
            }
            if (st.hasMoreTokens()) {
                ((Slider) visualObject).setMinimum(Integer.parseInt(st.nextToken()));
            }
            if (st.hasMoreTokens()) {
                ((Slider) visualObject).setMaximum(Integer.parseInt(st.nextToken()));
            }
            if (st.hasMoreTokens()) {
                ((Slider) visualObject).setValue(Integer.parseInt(st.nextToken()));
            }
            if (st.hasMoreTokens()) {
                ((Slider) visualObject).setCaption(st.nextToken());
            }
        }
    }

    public void addListeners(BaseComponent c) {
        super.addListeners(c);
        ((Slider) visualObject).removeAdjustmentListener(this);
        if (eventEnabled[10]) {
            ((Slider) visualObject).addAdjustmentListener(this);
        }
    }

    public void processPacket(Packet rp) {
        super.processPacket(rp);
        try {
            // Command numbers are local to this class: 82 sets orientation here but sets the value
            // in the progress bar.
            switch (rp.getCommand()) {
                case 80: // set minimum
                    if (dataDecoder.available() > 0) {
                        ((Slider) visualObject).setMinimum(dataDecoder.readInt());
                    }
                    break;
                case 81: // set maximum
                    if (dataDecoder.available() > 0) {
                        ((Slider) visualObject).setMaximum(dataDecoder.readInt());
                    }
                    break;
                case 82: // set orientation
                    if (dataDecoder.available() > 0) {
                        ((Slider) visualObject).setOrientation(dataDecoder.readInt());
                    }
                    break;
                case 84: // set caption
                    if (dataDecoder.available() > 0) {
                        ((Slider) visualObject).setCaption(dataDecoder.readLongUTF());
                    }
                    break;
                case 85: // value request, answered with command 86
                    // Reset first so bytes from an earlier reply do not precede the value. The
                    // reply is addressed to Packet.ServerId, carries this component's id and holds
                    // one int, the current value.
                    encoderBytes.reset();
                    Packet cp = new Packet((byte) 86, Packet.ServerId, getId(), false);
                    dataEncoder.writeInt(((Slider) visualObject).getValue());
                    cp.setData(encoderBytes.toByteArray());
                    forwardPacket(cp);
                    break;
                case 87: // set value
                    if (dataDecoder.available() > 0) {
                        ((Slider) visualObject).setValue(dataDecoder.readInt());
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        try {
            // Sends the new value reported by the event as one int in command 88.
            Packet cp = new Packet((byte) 88, Packet.ServerId, getId(), true);
            encoderBytes.reset();
            dataEncoder.writeInt(e.getValue());
            cp.setData(encoderBytes.toByteArray());
            forwardPacket(cp);
        } catch (Exception e2) {
            // A failure to encode or forward is printed and the adjustment is not reported.
            e2.printStackTrace();
        }
    }
}
