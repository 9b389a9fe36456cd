package amber.client.panel;

import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.Packet;

import java.awt.TextField;

/**
 * Handles the PTextField object locally.
 */
public class PTextField extends PTextComponent {
    /**
     * Component initialiser. Overriden to set up the visual object for this
     * component type.
     */
    public void init(RContainer c, int coords[], String s) {
        // Assigned before super.init so the base initialiser works on a TextField.
        visualObject = new TextField();
        super.init(c, coords, s);
    }

    /**
     * Removing first avoids a duplicate listener. Action events are sent only when event slot 0 is
     * enabled.
     */
    public void addListeners(BaseComponent c) {
        super.addListeners(c);
        ((TextField) visualObject).removeActionListener(this);
        if (eventEnabled[0]) {
            ((TextField) visualObject).addActionListener(this);
        }
    }

    /**
     * Here 93 sets the echo character, while on a TextArea 93 appends text. An echo character of 0
     * shows the text as typed.
     */
    public void processPacket(Packet cp) {
        super.processPacket(cp);
        try {
            switch (cp.getCommand()) {
                case 93: // set echo character
                    ((TextField) visualObject).setEchoChar(dataDecoder.readChar());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
