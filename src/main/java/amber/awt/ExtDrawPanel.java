/*
 * Adds selectable, draggable ImageNodes on top of DrawPanel's operation list and turns raw mouse
 * input into node behaviour. Nodes are drawn in list order after the operations, and hit tests
 * scan the list from the end, so the node drawn last is the one hit. A press selects, toggles or
 * clears the selection and records where the drag began; drag events move every selected enabled
 * mobile node by the pointer's delta; a release reports the moved nodes as SELECTED item events
 * and reports a double-click as an action event. The selection is a list of indexes into the node
 * list, and it is kept in step with the hover, press and pending indexes as nodes are inserted or
 * removed. Item events carry a Rectangle whose width field holds the node index.
 */
package amber.awt;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

/** A component that acts as a base panel for displaying and permitting the display of
 *  ImageNodes. A selection class is included. The class is subclassed to extend the
 *  paint loop etc.
 *  Events generated are: ActionEvent on double-click, ItemEvent on
 *  SELECTED and DESELECTED (getItem() returns a Rectangle holding the mouse position
 *  and the node index).
 */

public class ExtDrawPanel extends DrawPanel implements ItemSelectable {

    /**
     * Draw order is list order; a later node is drawn over an earlier one and wins a hit test.
     */
    private Vector nodes = new Vector();
    /**
     * Listener chains built by AWTEventMulticaster; each is null when no listener is registered.
     */
    private ActionListener actionListener;
    private ItemListener itemListener;
    /**
     * Node indexes in the order they were selected, empty when nothing is selected. select and
     * deselect replace the array, while insertNode and removeNode adjust its entries in place.
     */
    private int[] selectedIndexes = new int[0];
    /**
     * Index of the node last sent MOUSE_ENTERED, or -1.
     */
    private int hoveredNode = -1;
    protected boolean multipleMode = false;
    protected Color highlightColour = null;
    private TipMgr toolTipManager = null;
    /**
     * Node hit by the last press, or -1 if the press missed or hit a disabled node; drags and
     * releases do nothing while it is -1.
     */
    private int pressedNode = -1;
    /**
     * Press position, used for the 2-pixel drag threshold.
     */
    private int pressX = -1;
    private int pressY = -1;
    /**
     * Pointer position at the previous drag event, so each drag moves nodes by the delta since
     * then.
     */
    private int lastX = -1;
    private int lastY = -1;
    private int dragOffsetX = -1;
    private int dragOffsetY = -1;
    /**
     * Set once the pointer has moved more than 2 pixels from the press, and cleared at the next
     * press on an enabled node.
     */
    private boolean dragging = false;
    private int pendingNode = -1;   // node which gets selected on start-drag
    /**
     * Pointer offset from the pending node's origin at the press, reused to place that node when
     * the drag starts.
     */
    private int pendingOffsetX = -1;
    private int pendingOffsetY = -1;

    /** Adds a new node to the list.
     */
    public void addNode(ImageNode node) {
        // Appended nodes are drawn last and hit first; a tool tip is registered only if a manager
        // is already set.
        nodes.addElement(node);
        node.setParent(this);
        if (toolTipManager != null && node.getToolTip() != null)
            toolTipManager.addTip(new ToolTip(node, node.getToolTip()));
        if (redrawState) repaint();
    }

    /** Inserts a new node to the list.
     */
    public void insertNode(ImageNode node, int index) {
        nodes.insertElementAt(node, index);
        // Stored indexes at or above the insert point move up by one. For example, a selection of
        // [2,5] with an insert at 3 becomes [2,6].
        for (int i = 0; i < selectedIndexes.length; i++) {
            if (selectedIndexes[i] >= index) selectedIndexes[i]++;
        }
        if (hoveredNode >= index) hoveredNode++;
        if (pressedNode >= index) pressedNode++;
        if (pendingNode >= index) pendingNode++;
        node.setParent(this);
        if (toolTipManager != null && node.getToolTip() != null)
            toolTipManager.addTip(new ToolTip(node, node.getToolTip()));
        if (redrawState) repaint();
    }

    /** Replaces a node in the list.
     */
    public void replaceNode(ImageNode node, int index) {
        // The old node is detached and its tip unregistered before the swap, and its selected flag
        // is copied to the new node, so selectedIndexes needs no change.
        ImageNode oldNode = (ImageNode) nodes.elementAt(index);
        oldNode.setParent(null);
        if (toolTipManager != null && oldNode.getToolTip() != null)
            toolTipManager.removeTip(oldNode);
        nodes.setElementAt(node, index);
        node.setSelected(oldNode.isSelected());
        node.setParent(this);
        if (toolTipManager != null && node.getToolTip() != null)
            toolTipManager.addTip(new ToolTip(node, node.getToolTip()));
        if (redrawState) repaint();
    }

    /** Removes a node from the list
     */
    public void removeNode(int index) {
        if (index < 0 || index >= nodes.size())
            throw new IndexOutOfBoundsException("No such node");
        ImageNode node = (ImageNode) nodes.elementAt(index);
        // Deselects while the index still refers to this node. When multiple mode is off, this
        // clears the whole selection.
        if (node.isSelected()) deselect(index);
        node.setParent(null);
        nodes.removeElementAt(index);
        if (toolTipManager != null && node.getToolTip() != null)
            toolTipManager.removeTip(node);
        // Indexes above the removed slot shift down. For example, [1,4] with node 2 removed
        // becomes [1,3].
        for (int i = 0; i < selectedIndexes.length; i++) {
            if (selectedIndexes[i] >= index) selectedIndexes[i]--;
        }
        // A hovered or pressed node that was removed is forgotten; one above the removed slot
        // moves down by one.
        hoveredNode = (hoveredNode == index) ? -1 : (hoveredNode > index) ? hoveredNode - 1 : hoveredNode;
        pressedNode = (pressedNode == index) ? -1 : (pressedNode > index) ? pressedNode - 1 : pressedNode;
        if (redrawState) repaint();
    }

    /** Removes all nodes
     */
    public void removeAllNodes() {
        ImageNode node;
        int size = nodes.size();

        // Detaches every node and unregisters every tip before the vector is emptied.
        for (int i = 0; i < size; i++) {
            node = (ImageNode) nodes.elementAt(i);
            node.setParent(null);
            if (toolTipManager != null && node.getToolTip() != null)
                toolTipManager.removeTip(node);
        }
        nodes.removeAllElements();
        // Resets all index-based state, because no index is valid any more.
        selectedIndexes = new int[0];
        hoveredNode = -1;
        pressedNode = -1;
        if (redrawState) repaint();
    }

    /** Returns a vector containing the nodes
     */
    public Vector getNodes() {
        // Returns the live Vector, not a copy; adding or removing through it skips the parent,
        // tool tip and selection bookkeeping done by the node methods.
        return nodes;
    }

    /** Returns the node
     */
    public ImageNode getNode(int index) {
        return (ImageNode) nodes.elementAt(index);
    }

    /**
     * Returns the colour used to highlight selected nodes, or null
     */
    public Color getHighlightColour() {
        return highlightColour;
    }

    /**
     *	Changes the colour used to highlight selected nodes
     */
    public void setHighlightColour(Color newHighlightColour) {
        highlightColour = newHighlightColour;
    }

    protected void render(Graphics g, Dimension bounds) {
        // The operations and border are drawn first, so nodes appear over both. Each node gets the
        // highlight colour, which may be null.
        super.render(g, bounds);
        int nodesSize = nodes.size();

        for (int i = 0; i < nodesSize; i++) {
            ((ImageNode) nodes.elementAt(i)).render(g, bounds, this, highlightColour);
        }
    }

    /**
     * Sends the hovered node a MOUSE_EXITED event with the node as source, copying time,
     * modifiers, position and click count from the triggering event. It always ends with no node
     * hovered.
     */
    private final void dispatchHoverExit(MouseEvent e) {
        if (hoveredNode >= 0) {
            ImageNode node = (ImageNode) nodes.elementAt(hoveredNode);
            node.processEvent(new MouseEvent(node, MouseEvent.MOUSE_EXITED,
                    e.getWhen(), e.getModifiers(), e.getX(), e.getY(),
                    e.getClickCount(), e.isPopupTrigger()));
        }
        hoveredNode = -1;
    }

    protected void processMouseEvent(MouseEvent e) {
        // Runs the inherited handling first, so registered MouseListeners see the event before any
        // selection change.
        super.processMouseEvent(e);
        int hitNode;

        switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED: {
                // A press ends any hover, so the hit node is not left marked as hovered while it
                // is pressed.
                dispatchHoverExit(e);
                if ((hitNode = getSelectedNode(e.getX(), e.getY())) < 0) {
                    // A press on empty space clears the selection with DESELECTED events; hitNode
                    // is -1 here, so no node counts as pressed.
                    deselect(-1, true, e);
                    pressedNode = hitNode;
                } else {
                    ImageNode node = ((ImageNode) nodes.elementAt(hitNode));
                    if (node.isEnabled()) {
                        // Resets the drag state from any earlier gesture before this press is
                        // recorded.
                        dragging = false;
                        pendingNode = -1;

                        pressX = e.getX();
                        pressY = e.getY();
                        // Initial offset from the node's origin to the pointer; the drag handler
                        // recomputes it for each node.
                        dragOffsetX = e.getX() - node.getX();
                        dragOffsetY = e.getY() - node.getY();
                        lastX = e.getX();
                        lastY = e.getY();

                        // Shift or Ctrl toggles. An unselected node is added to the selection,
                        // which replaces the selection when multiple mode is off. A selected node
                        // is removed now, and it is re-selected only if the press becomes a drag.
                        if (e.isShiftDown() || e.isControlDown()) {
                            // have to examine nodes in case any are already
                            // selected
                            if (!node.isSelected()) {
                                // ok no touch, just add to selected group
                                select(hitNode, true, true, e);
                            } else {
                                // deselected now; selected again if this
                                // turns into a drag
                                deselect(hitNode, true, e);
                                pendingNode = hitNode;
                                pendingOffsetX = e.getX() - node.getX();
                                pendingOffsetY = e.getY() - node.getY();
                            }
                        } else {
                            // A plain press leaves only this node selected, even when it was part
                            // of a larger selection, so only it will be dragged.
                            select(hitNode, false, true, e);
                        }
                        pressedNode = hitNode;
                        repaint();
                    } else {
                        // A press on a disabled node leaves the selection unchanged and blocks any
                        // drag or action event until the next press.
                        pressedNode = -1;
                    }
                }
            } // case mouse pressed
            break;
            case MouseEvent.MOUSE_EXITED:
                dispatchHoverExit(e);
                break; // case mouse exited
            case MouseEvent.MOUSE_RELEASED:
                if (pressedNode >= 0) {
                    // After a real drag, each enabled mobile selected node is reported as
                    // SELECTED, with its new position in x and y, its index as the width and 1 as
                    // the height; selection events use height 0.
                    if (dragging) {
                        for (int i = 0; i < selectedIndexes.length; i++) {
                            ImageNode node = (ImageNode) nodes.elementAt(selectedIndexes[i]);
                            if (node.isEnabled()) {
                                if (node.isMobile()) {
                                    fireItemStateChanged(new ItemEvent(this,
                                            ItemEvent.ITEM_STATE_CHANGED, new
                                            Rectangle(node.getX(), node.getY(), selectedIndexes[i], 1),
                                            ItemEvent.SELECTED));
                                }
                            }
                        }
                    }
                    // A double-click fires an action whose command is the pressed node's index:
                    // pressing node 3 gives "3".
                    if (e.getClickCount() > 1)
                        fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Integer.toString(pressedNode), e.getModifiers()));
                }
                // Clears any pending node, so a Ctrl-click on a selected node that never became a
                // drag leaves it deselected.
                pendingNode = -1;
                repaint();
                break;
            default: {
            }
        } // switch e.getID()
    }

    /**
     * Scans from the last node to the first so that the topmost visible node wins; disabled nodes
     * can still be hit. Returns -1 on a miss.
     */
    public int getSelectedNode(int x, int y) {
        ImageNode node;
        for (int i = nodes.size() - 1; i >= 0; i--) {
            node = ((ImageNode) nodes.elementAt(i));
            if (node.isVisible() && node.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        super.processMouseMotionEvent(e);
        switch (e.getID()) {
            case MouseEvent.MOUSE_MOVED: {
                int hit = getSelectedNode(e.getX(), e.getY());
                if (hit >= 0) {
                    // Moving onto a different node first exits the previous one, then enters the
                    // new one; moving within the same node sends nothing.
                    if (hit != hoveredNode) {
                        dispatchHoverExit(e);
                        hoveredNode = hit;
                        {
                            ImageNode node = ((ImageNode) nodes.elementAt(hoveredNode));
                            node.processEvent(new MouseEvent(node, MouseEvent.MOUSE_ENTERED,
                                    e.getWhen(), e.getModifiers(), e.getX(), e.getY(),
                                    e.getClickCount(), e.isPopupTrigger()));
                        }
                    }
                } else
                    dispatchHoverExit(e);
            } // switch mouse move
            break;
            case MouseEvent.MOUSE_DRAGGED:
                if (pressedNode >= 0)
                {
                    // Each node keeps its offset from the previous pointer position. For example,
                    // with the last position at (50,50), a node at (40,45) and the pointer now at
                    // (60,52), the offset is (10,5) and the node moves to (50,47), a shift of
                    // (10,2).
                    for (int i = 0; i < selectedIndexes.length; i++) {
                        ImageNode node = (ImageNode) nodes.elementAt(selectedIndexes[i]);
                        if (node.isEnabled()) {
                            if (node.isMobile()) {
                                dragOffsetX = lastX - node.getX();
                                dragOffsetY = lastY - node.getY();
                                node.setLocation(new Point(e.getX() - dragOffsetX, e.getY() - dragOffsetY));
                            }
                        }
                    }
                    // Nodes move on every drag event, even below the threshold; the threshold only
                    // decides whether the release reports the move and whether a pending node is
                    // re-selected.
                    lastX = e.getX();
                    lastY = e.getY();

                    // Crosses the threshold when either axis moves more than 2 pixels: a press at
                    // x=10 and a drag to x=13 starts dragging.
                    if (!dragging && (Math.abs(lastX - pressX) > 2 ||
                            Math.abs(lastY - pressY) > 2)) {
                        dragging = true;
                        if (pendingNode >= 0) {
                            ImageNode node = (ImageNode) nodes.elementAt(pendingNode);
                            if (node.isEnabled()) {
                                if (node.isMobile()) {
                                    // The pending node is re-selected and placed under the pointer
                                    // at its press offset; a disabled or immobile node stays
                                    // deselected.
                                    select(pendingNode, true, true, e);
                                    node.setLocation(new Point(e.getX() - pendingOffsetX, e.getY() - pendingOffsetY));
                                }
                            }
                            pendingNode = -1;
                        }
                    }
                    repaint();
                }
                break; // mouse dragged
            default: {
            }
        } // switch e.getID()
    }

    /**
     * Removes ActionListener l
     */
    public synchronized void removeActionListener(ActionListener l) {
        // Synchronized so that concurrent add and remove calls cannot lose a chain update.
        actionListener =
                AWTEventMulticaster.remove(actionListener, l);
    }

    /**
     * Adds ActionListener l
     */
    public synchronized void addActionListener(ActionListener l) {
        actionListener =
                AWTEventMulticaster.add(actionListener, l);
    }

    /**
     * Calls actionPerformed on the ActionListener
     */
    protected void fireActionPerformed(ActionEvent e) {
        // Listeners run on the calling thread, in the order the multicaster holds them.
        if (actionListener != null) {
            actionListener.actionPerformed(e);
        }
    }

    /**
     * Removes ItemListener l
     */
    public synchronized void removeItemListener(ItemListener l) {
        itemListener =
                AWTEventMulticaster.remove(itemListener, l);
    }

    /**
     * Adds ItemListener l
     */
    public synchronized void addItemListener(ItemListener l) {
        itemListener =
                AWTEventMulticaster.add(itemListener, l);
    }

    /**
     * Calls itemStateChanged on the ItemListener
     */
    protected void fireItemStateChanged(ItemEvent e) {
        if (itemListener != null) {
            itemListener.itemStateChanged(e);
        }
    }

    /**
     * Returns the selected node
     */
    public ImageNode getSelected() {
        // The first entry is the earliest node still selected, because additions are appended.
        if (selectedIndexes.length < 1) {
            return null;
        }
        return (ImageNode) nodes.elementAt(selectedIndexes[0]);
    }

    /**
     * Returns the index of the first selected node, or -1
     */
    public int getSelectedIndex() {
        if (selectedIndexes.length < 1) {
            return -1;
        }
        return selectedIndexes[0];
    }

    /**
     * Returns the indexes of the selected nodes
     */
    public int[] getSelectedIndexes() {
        // Returns the internal array itself.
        return selectedIndexes;
    }

    /**
     * Selects the indexed node.
     */
    public void select(int index) {
        // Replaces the selection and fires no events.
        select(index, false);
    }

    /**
     * Selects the indexed node, adding only if add is true. When adding, an already
     * selected ImageNode is left as it is.
     */
    public void select(int index, boolean add) {
        select(index, add, false, null);
    }

    /**
     * Selects the indexed node, adding only if the isMultipleMode() returns true and add is true.
     * When adding, an already selected ImageNode is left as it is.
     */
    public void select(int index, boolean add, boolean fireItemEvent, MouseEvent e) {
        // An index of -1 or less clears the whole selection. When fireItemEvent is true, e must be
        // non-null, because its coordinates fill the event's Rectangle.
        if (index > nodes.size())
            throw new IndexOutOfBoundsException("No such node");
        if (index < 0) {
            deselect(-1, fireItemEvent, e);
        } else {
            ImageNode node = (ImageNode) nodes.elementAt(index);
            // Adding in multiple mode appends, so [2] plus 5 gives [2,5]; an already selected node
            // is left as it is, and no event is sent.
            if (isMultipleMode() && add) {
                if (!node.isSelected()) {
                    int[] copySelected = new int[selectedIndexes.length + 1];
                    System.arraycopy(selectedIndexes, 0, copySelected, 0, selectedIndexes.length);
                    node.setSelected(true);
                    copySelected[copySelected.length - 1] = index;
                    selectedIndexes = copySelected;
                    if (fireItemEvent)
                        fireItemStateChanged(new ItemEvent(this,
                                ItemEvent.ITEM_STATE_CHANGED, new Rectangle(e.getX(), e.getY(), index,
                                0), ItemEvent.SELECTED));
                }
            } else {
                // Otherwise every current node is deselected, with DESELECTED events when
                // requested, before the single SELECTED event for the new node.
                deselect(-1, fireItemEvent, e);
                selectedIndexes = new int[1];
                node.setSelected(true);
                selectedIndexes[0] = index;
                if (fireItemEvent)
                    fireItemStateChanged(new ItemEvent(this,
                            ItemEvent.ITEM_STATE_CHANGED, new Rectangle(e.getX(), e.getY(), index,
                            0), ItemEvent.SELECTED));
            }
            repaint();
        }
    }

    /**
     * Deselects the indexed node, or all nodes if the index is negative or multiple
     * mode is off.
     */
    public void deselect(int index) {
        deselect(index, false, null);
    }

    /**
     * Deselects the indexed node, or all nodes if the index is negative or multiple
     * mode is off.
     */
    public void deselect(int index, boolean fireItemEvent, MouseEvent e) {
        if (index > nodes.size())
            throw new IndexOutOfBoundsException("No such node");
        // A negative index clears everything, firing one DESELECTED event for each node in
        // selection order.
        if (index < 0) {
            for (int i = 0; i < selectedIndexes.length; i++) {
                ImageNode node = (ImageNode) nodes.elementAt(selectedIndexes[i]);
                node.setSelected(false);
                if (fireItemEvent)
                    fireItemStateChanged(new ItemEvent(this,
                            ItemEvent.ITEM_STATE_CHANGED, new Rectangle(e.getX(), e.getY(), selectedIndexes[i],
                            0), ItemEvent.DESELECTED));
            }
            selectedIndexes = new int[0];
            repaint();
            return;
        }

        // In multiple mode, only the given entry is cut out: [2,5,7] minus 5 finds i=1 and copies
        // [2] and then [7], giving [2,7]. If the index was not selected, the node flag is still
        // cleared, the array is unchanged and no event is sent.
        if (isMultipleMode()) {
            ImageNode node = (ImageNode) nodes.elementAt(index);
            node.setSelected(false);

            for (int i = 0; i < selectedIndexes.length; i++) {
                if (selectedIndexes[i] == index) {
                    int[] copySelected = new int[selectedIndexes.length - 1];
                    System.arraycopy(selectedIndexes, 0, copySelected, 0, i);
                    System.arraycopy(selectedIndexes, i + 1, copySelected, i, selectedIndexes.length - (i + 1));
                    selectedIndexes = copySelected;
                    if (fireItemEvent)
                        fireItemStateChanged(new ItemEvent(this,
                                ItemEvent.ITEM_STATE_CHANGED, new Rectangle(e.getX(), e.getY(), index,
                                0), ItemEvent.DESELECTED));
                    break;
                }
            }
        } else { // deselects all
            // With multiple mode off, the whole selection is cleared whatever index is passed.
            for (int i = 0; i < selectedIndexes.length; i++) {
                ImageNode node = (ImageNode) nodes.elementAt(selectedIndexes[i]);
                node.setSelected(false);
                if (fireItemEvent)
                    fireItemStateChanged(new ItemEvent(this,
                            ItemEvent.ITEM_STATE_CHANGED, new Rectangle(e.getX(), e.getY(), selectedIndexes[i],
                            0), ItemEvent.DESELECTED));
            }
            selectedIndexes = new int[0];
        }
        repaint();
    }

    /** Returns all the selected elements
     */
    public Object[] getSelectedObjects() {
        // Builds a new array of nodes in selection order, as ItemSelectable requires; it is empty
        // when nothing is selected.
        Object[] selectObjects = new Object[selectedIndexes.length];
        for (int i = 0; i < selectedIndexes.length; i++)
            selectObjects[i] = nodes.elementAt(selectedIndexes[i]);
        return selectObjects;
    }

    /**
     *	Returns whether more than one node may be selected at once.
     */
    public boolean isMultipleMode() {
        return multipleMode;
    }

    /**
     *	Permits more than one node to be selected at once.
     */
    public void setMultipleMode(boolean mode) {
        // Turning multiple mode off keeps any current multiple selection until the next select or
        // deselect, which then clears it.
        multipleMode = mode;
    }

    /**
     * Returns the ToolTip Manager
     */
    public TipMgr getToolTipManager() {
        return toolTipManager;
    }

    /**
     * Sets the tool tip manager
     */
    public void setToolTipManager(TipMgr tipMgr) {
        // Only nodes added or replaced after this call get their tips registered.
        toolTipManager = tipMgr;
    }


    /**
     * Set up its events
     */
    public ExtDrawPanel() {
        // Enabling these masks makes AWT call processMouseEvent and processMouseMotionEvent even
        // when no mouse listeners are registered.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

}
