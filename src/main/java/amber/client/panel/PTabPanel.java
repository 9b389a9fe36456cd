/*
 * Hosts a TabPanel in which every tab page is a plain BasePanel child created through
 * createAndAddComponent. internalProcessPacket handles tab commands (add, remove, clear, rename,
 * show, lock, query, placement) and passes any other command to the base class. Each page lives
 * both in the inherited components list and in the TabPanel. Removal keeps the two in step by
 * comparing a child's visual object with TabPanel.getPanel. Tab labels arrive as ListItem records
 * decoded by readListItem.
 */
package amber.client.panel;

import amber.awt.ListItem;
import amber.awt.TabPanel;
import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.AmberInputStream;
import amber.type.Packet;

import java.awt.Color;
import java.awt.Container;
import java.io.IOException;

/**
 * This class enhances the BasePanel class to provide tabbed panel function.
 * The tabs can be named and coloured, and can have images associated with
 * their labels.
 *
 */
public class PTabPanel extends BasePanel {

    public void init(RContainer c, int coords[], String s) {
        visualObject = new TabPanel();
        super.init(c, coords, s);
    }

    /**
     * The parameter string is ignored; tabs are added only by command 98.
     */
    public void parseParameters(String s) {
    }

    public void addListeners(BaseComponent c) {
        super.addListeners(c);
        ((TabPanel) visualObject).removeItemListener(this);
        // The item listener is removed first so it is never registered twice, and is re-added only
        // while event slot 10 is enabled.
        if (eventEnabled[10]) {
            ((TabPanel) visualObject).addItemListener(this);
        }
    }

    public void internalProcessPacket(Packet rp) {
        try {
            switch (rp.getCommand()) {
                case 98: // add tab
                    addTabComponent(rp);
                    break;
                case 99: // remove tab
                    removeTabComponent(rp);
                    break;
                case 100: // remove all tabs
                    removeAllTabs();
                    break;
                case 101: { // rename tab
                    // Payload: tab index, then a ListItem label in readListItem's layout.
                    int index = dataDecoder.readInt();
                    ListItem tabName = readListItem(dataDecoder);
                    ((TabPanel) visualObject).renameTab(tabName, index);
                    break;
                }
                case 102: { // show tab
                    int index = dataDecoder.readInt();
                    ((TabPanel) visualObject).show(index);
                    break;
                }
                case 103: // enable or disable tab changes
                    ((TabPanel) visualObject).setTabChangeEnabled(dataDecoder.readBoolean());
                    break;
                case 104: // selected index request, answered with command 105
                    encoderBytes.reset();
                    // The reply (command 105) holds one int, the currently selected tab index.
                    Packet cp = new Packet((byte) 105, Packet.ServerId, getId(), false);
                    dataEncoder.writeInt(((TabPanel) visualObject).getSelectedIndex());
                    cp.setData(encoderBytes.toByteArray());
                    forwardPacket(cp);
                    break;
                case 106: // set tab location
                    ((TabPanel) visualObject).setTabLocation(dataDecoder.readInt());
                    break;
                default:
                    super.internalProcessPacket(rp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept empty. The page's container is attached to the TabPanel by addTabComponent through
     * addTab.
     */
    protected void addComponentToPanel(BaseControl c, int coords[], boolean p) {
        // not needed for this
    }

    /**
     * Code to handle the adding of a tabbed panel
     */
    private final void addTabComponent(Packet cp) {
        try {
            // -1 means append at the end. Only an index of 0 or more is passed to the indexed
            // addTab.
            int index = -1;
            ListItem tabName = readListItem(dataDecoder);
            if (dataDecoder.available() > 0) {
                // Payload after the label is optional x, y and index, each read only if bytes
                // remain. The inherited coordinates array is reused, so a packet that sends x but
                // not y keeps the y of an earlier call.
                coordinates[0] = dataDecoder.readInt();
            }
            if (dataDecoder.available() > 0) {
                coordinates[1] = dataDecoder.readInt();
            }
            if (dataDecoder.available() > 0) {
                index = dataDecoder.readInt();
            }
            // Every page is created as a BasePanel with an empty parameter string. Its visual
            // object is cast to Container for the TabPanel.
            BaseControl c = createAndAddComponent("amber.client.panel.BasePanel", coordinates, "", false);
            if (index > -1) {
                ((TabPanel) visualObject).addTab(tabName, (Container) c.getVisualObject(), index);
            } else {
                ((TabPanel) visualObject).addTab(tabName, (Container) c.getVisualObject());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code to remove a tabbed panel
     */
    private final void removeTabComponent(Packet cp) {
        try {
            // Finds the child whose visual object is the page at this index. Its own children are
            // cleared, it is dropped from components, and then the tab is removed. If no child
            // matches, nothing is removed, including the tab.
            int index = dataDecoder.readInt();
            BaseControl c1;
            Container p = ((TabPanel) visualObject).getPanel(index);
            for (int i = 0; i < components.size(); i++) {
                c1 = (BaseControl) components.elementAt(i);
                if (c1.getVisualObject() == p) {
                    ((RContainer) c1).removeAllComponents();
                    components.removeElementAt(i);
                    ((TabPanel) visualObject).removeTab(index);
                    // Stops after the first match, because removeElementAt has shifted the later
                    // elements.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code to handle the removal of all tabs
     */
    private final void removeAllTabs() {
        // Children are cleared before the tabs, so the list and the TabPanel both end empty.
        removeAllComponents();
        ((TabPanel) visualObject).removeAllTabs();
    }

    protected void removeControl(BaseControl obj) {
        super.removeControl(obj);
        // After the base removal, also drops the tab whose page is obj's visual object.
        removePanel(obj);
    }

    protected void removePanel(BaseControl obj) {
        try {
            BaseControl c1;
            for (int i = 0; i < components.size(); i++) {
                c1 = (BaseControl) components.elementAt(i);
                if (c1 == obj) {
                    // Scans every tab for the page matching obj's visual object and removes only
                    // the first match.
                    for (int j = 0; j < ((TabPanel) visualObject).getPanelCount(); j++) {
                        if (((TabPanel) visualObject).getPanel(j) == c1.getVisualObject()) {
                            ((TabPanel) visualObject).removeTab(j);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final ListItem readListItem(AmberInputStream in) throws IOException {
        ListItem obj = new ListItem();
        // Layout: long UTF text, int text attributes, one flag byte, an int RGB colour for each
        // set flag bit, then an optional boolean and image.
        obj.item = dataDecoder.readLongUTF();
        obj.textAttr = dataDecoder.readInt();
        // Only the low four bits are tested. For example, flags 5 (binary 0101) read colours 0 and
        // 2 and leave 1 and 3 unset.
        int colourFlags = dataDecoder.readByte();
        // each set bit announces one of the four colours
        for (int i = 0; i < 4; i++) {
            int j = 1 << i;
            if ((colourFlags & j) == j) {
                obj.colour[i] = new Color(dataDecoder.readInt());
            }
        }
        // The image flag is optional only because it is tested by remaining bytes. When
        // coordinates follow the label in command 98, the boolean must be sent, or its read would
        // consume the first byte of x.
        if (dataDecoder.available() > 0) {
            boolean hasImage = dataDecoder.readBoolean();
            if (hasImage) {
                obj.image = getImage(dataDecoder);
            }
        }
        return obj;
    }
}
