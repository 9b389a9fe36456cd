/*
 * Mirrors a progress bar on the client. init installs a ProgressBar as the visual object,
 * parseParameters applies an optional "|"-separated parameter string, and processPacket applies
 * later commands. Both paths set the same four properties (minimum, maximum, value, orientation)
 * on the one ProgressBar held in visualObject.
 */
package amber.client.panel;

import amber.awt.ProgressBar;
import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.Packet;

import java.util.StringTokenizer;

/**
 *
 * Handles the PProgressBar object locally.
 *
 *
 */
public class PProgressBar extends BaseControl {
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
        // Assigned before super.init, so visualObject already holds the ProgressBar that
        // parseParameters and processPacket cast to when the base initialisation runs.
        visualObject = new ProgressBar();
        super.init(container, coords, s);
    }

    public void parseParameters(String s) {
        if (s != null) {
            // Tokens are positional: minimum|maximum|value|orientation, and a shorter string sets
            // only the leading ones, so "0|100" leaves value and orientation untouched.
            // StringTokenizer skips empty tokens, so "0||50" makes 50 the maximum, not the value.
            // A non-numeric token throws NumberFormatException, which is not caught here.
            StringTokenizer st = new StringTokenizer(s, "|");
            if (st.hasMoreTokens()) {
                ((ProgressBar) visualObject).setMinimum(Integer.parseInt(st.nextToken()));
            }
            if (st.hasMoreTokens()) {
                ((ProgressBar) visualObject).setMaximum(Integer.parseInt(st.nextToken()));
            }
            if (st.hasMoreTokens()) {
                ((ProgressBar) visualObject).setValue(Integer.parseInt(st.nextToken()));
            }
            if (st.hasMoreTokens()) {
                ((ProgressBar) visualObject).setOrientation(Integer.parseInt(st.nextToken()));
            }
        }
    }

    public void addListeners(BaseComponent c) {
        super.addListeners(c);
    }

    public void processPacket(Packet rp) {
        // The cases below read the payload through dataDecoder without preparing it here, so they
        // depend on the state this base call leaves.
        super.processPacket(rp);
        try {
            switch (rp.getCommand()) {
                case 80: // set minimum
                    // A command with no payload bytes is ignored rather than attempting a read.
                    if (dataDecoder.available() > 0) {
                        ((ProgressBar) visualObject).setMinimum(dataDecoder.readInt());
                    }
                    break;
                case 81: // set maximum
                    if (dataDecoder.available() > 0) {
                        ((ProgressBar) visualObject).setMaximum(dataDecoder.readInt());
                    }
                    break;
                case 82: // set value
                    if (dataDecoder.available() > 0) {
                        ((ProgressBar) visualObject).setValue(dataDecoder.readInt());
                    }
                    break;
                case 83: // set orientation
                    if (dataDecoder.available() > 0) {
                        ((ProgressBar) visualObject).setOrientation(dataDecoder.readInt());
                    }
            }
        } catch (Exception e) {
            // A failed read is only printed, so the bar keeps its previous properties.
            e.printStackTrace();
        }
    }
}
