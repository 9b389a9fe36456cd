package amber.client.panel;

import amber.client.RContainer;
import amber.type.Packet;

import java.awt.TextArea;

/**
 * Handles the PTextArea object locally.
 *
 *
 */
public class PTextArea extends PTextComponent {
    /**
     * Component initialiser. Overriden to set up the visual object for this
     * component type.
     * 
     * @param c
     * This object's container
     * @param coords
     * This object's coordinates
     * @param s
     * This object's parameter string.
     */
    public void init(RContainer c, int coords[], String s) {
        // Assigned before super.init so the base initialiser works on a TextArea.
        visualObject = new TextArea();
        super.init(c, coords, s);
    }

    /**
     * Runs after PTextComponent has handled its commands 80 to 92. Here 93 appends, 94 inserts and
     * 95 replaces. These changes do not pass through setLimitedText.
     */
    public void processPacket(Packet rp) {
        super.processPacket(rp);
        try {
            switch (rp.getCommand()) {
                case 93: // append text
                    if (dataDecoder.available() > 0) {
                        ((TextArea) visualObject).append(dataDecoder.readLongUTF());
                    }
                    break;
                case 94: // insert text
                    if (dataDecoder.available() > 0) {
                        // The wire order is position, then text. For replace it is start, end,
                        // then text, while replaceRange takes the text first.
                        int pos = dataDecoder.readInt();
                        String txt = dataDecoder.readLongUTF();
                        ((TextArea) visualObject).insert(txt, pos);
                    }
                    break;
                case 95: // replace text
                    if (dataDecoder.available() > 0) {
                        int start = dataDecoder.readInt();
                        int end = dataDecoder.readInt();
                        String txt = dataDecoder.readLongUTF();
                        ((TextArea) visualObject).replaceRange(txt, start, end);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
