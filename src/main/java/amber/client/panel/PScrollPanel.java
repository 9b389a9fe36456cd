/*
 * Puts a BasePanel's panel inside an AWT ScrollPane so content larger than the viewport can be
 * scrolled. setComponentBounds claims bounds packets whose leading id is this component's own id
 * and reads a mode word to pick between setting bounds, scrolling and resizing. Packets for any
 * other id go to the base handling.
 */
package amber.client.panel;

import amber.client.RContainer;
import amber.type.Packet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ScrollPane;

/**
 * A panel held inside a scroll pane. setComponentBounds is overridden so
 * that the panel's own bounds, scroll position and size can be set.
 */
public class PScrollPanel extends BasePanel {
    protected BorderLayout bL = new BorderLayout();
    /**
     * SCROLLBARS_AS_NEEDED shows scrollbars only while the panel is larger than the viewport.
     */
    protected ScrollPane scroller = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);

    public void init(RContainer c, int coords[], String s) {
        // The ScrollPane, not the inner panel, becomes the visual object, and it must be set
        // before super.init runs.
        visualObject = scroller;
        scroller.add(panel);
        panel.setLayout(xyLayout);
        super.init(c, coords, s);
    }

    public void setComponentBounds(Packet cp) {
        try {
            createDataInput(cp);
            Component c1 = getContainer();
            // Payload layout is id, mode, x, y, plus width and height for mode 0 only. For example
            // id, 0, 10, 20, 300, 200 gives setBounds(10, 20, 300, 200).
            int id = dataDecoder.readInt();
            if (getId() == id) {
                int mode = dataDecoder.readInt();
                int x = dataDecoder.readInt();
                int y = dataDecoder.readInt();
                switch (mode) {
                case 0: // bounds change
                    c1.setBounds(x, y, dataDecoder.readInt(), dataDecoder.readInt());
                    // Preferred size is made to follow the new size, so a layout that honours
                    // preferred sizes keeps it.
                    c1.setPreferredSize(c1.getSize());
                    break;
                case 1: // scroll change
                    scroller.setScrollPosition(x, y);
                    break;
                case 2: // re-size
                    // In mode 2, x and y are read as width and height.
                    c1.setSize(x, y);
                    c1.setPreferredSize(c1.getSize());
                }
            } else { // original method
                super.setComponentBounds(cp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a failed read, so the scroller is laid out again in every case.
        if (visualObject != null) {
            visualObject.doLayout();
        }
    }
}
