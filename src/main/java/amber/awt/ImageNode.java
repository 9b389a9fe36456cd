/*
 * Represents one drawable item as a list of drawing operations, with a bounding rectangle, a
 * selection flag and a tool tip, for use by DrawPanel. Two parallel vectors hold, index by index,
 * an operation array and an object that belong together. Each add, insert, replace and remove
 * method changes both vectors, so the indexes stay aligned. render walks the pairs, hands each to
 * DrawPanel.renderOperation with the node's origin, then outlines the bounds if selected.
 * Position, size, enabled, visible and parent live in its own fields, and the overriding getters
 * read those rather than Component's state.
 */
package amber.awt;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class ImageNode extends Component
{
	/**
	 * Element i is an int[] passed to DrawPanel.renderOperation together with element i of
	 * objects.
	 */
	protected Vector operations;
	protected Vector objects;
	/**
	 * Location and size in the parent's coordinates; getBounds returns this same object, so
	 * changes made through it move or resize the node.
	 */
	protected Rectangle bounds;
	protected boolean selected;
	protected boolean enabled;
	protected boolean visible;
	protected boolean mobile;
	protected Container parentContainer = null;
	private String toolTip = null;


  //CONTAINS
  public boolean contains(Point point) {
    return contains(point.x, point.y);
  }

  public boolean contains(int x, int y) {
    // The hit test includes bounds.x and bounds.y, so points are in the parent's coordinate space,
    // not the node's own.
    return bounds.contains(x, y);
  }

  //RENDER
  public void render(Graphics g, Dimension targetDim, DrawPanel dp, Color selectedColor)
  {
    if(isVisible())
    {
      int size=operations.size();

      // Draw operations
      for(int i = 0; i < size; i++) {
        int[] operation = (int[])operations.elementAt(i);

        Object codeObject = objects.elementAt(i);
        // sourceDim is the far corner: bounds (10, 20, 30, 40) give 40 by 60. It is rebuilt each
        // pass because getSize returns a new Dimension.
        Dimension sourceDim = getSize();
        sourceDim.width += bounds.x;
        sourceDim.height += bounds.y;

        dp.renderOperation(g, sourceDim, operation, codeObject, bounds.x, bounds.y);
      }
      // Draw selection rectangle
      if(isSelected() && selectedColor != null)
      {
        // SAVE GRAPHIC COLOR
        Color colour = g.getColor();

        g.setColor(selectedColor);
        // drawRect covers width+1 by height+1 pixels, so the outline sits on and just past the far
        // edges of the bounds.
        g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);

        // FIX GRAPHIC COLOR
        g.setColor(colour);
      }
    }
  }

  //operations
  public void addOperation(Object pObject, int[] pOperation) {
    // Both vectors must change together; writing to only one of them through getObjects or
    // getOperations would break the pairing by index.
    objects.addElement(pObject);
    operations.addElement(pOperation);
  }

  /**
   * Indexes follow Vector rules: insert accepts 0 to size, replace and remove accept 0 to size-1,
   * and anything else throws ArrayIndexOutOfBoundsException.
   */
  public void insertOperation(Object pObject, int[] pOperation, int pIdx) {
    objects.insertElementAt(pObject, pIdx);
    operations.insertElementAt(pOperation, pIdx);
  }

  public void replaceOperation(Object pObject, int[] pOperation, int pIdx) {
    objects.setElementAt(pObject, pIdx);
    operations.setElementAt(pOperation, pIdx);
  }

  public void removeOperation(int pIdx) {
    objects.removeElementAt(pIdx);
    operations.removeElementAt(pIdx);
  }

  public void removeAllOperations() {
    objects.removeAllElements();
    operations.removeAllElements();
  }

  // GETTER & SETTER
  //GET
  public Vector getOperations() { return operations; }
  public Vector getObjects() { return objects; }
  public Rectangle getBounds() { return bounds; }
  public boolean isSelected() { return selected; }
  public boolean isEnabled() { return enabled; }
  public boolean isVisible() { return visible; }
  public boolean isMobile() { return mobile; }
  /**
   * Returns a new Dimension each call, so changing it does not resize the node; setSize does that.
   */
  public Dimension getSize() { return new Dimension(bounds.width, bounds.height); }
  public Point getLocation() { return new Point(bounds.x, bounds.y); }
  public int getX() { return bounds.x; }
  public int getY() { return bounds.y; }
  public int getWidth() { return bounds.width; }
  public int getHeight() { return bounds.height; }

  //SET
  public void setOperations(Vector pOperations) { operations = pOperations; }
  public void setObjects(Vector pObjects) { objects = pObjects; }
  public void setBounds(Rectangle pBounds) { bounds = pBounds; }
  public void setSelected(boolean pSelected) { selected = pSelected; }
  /**
   * Plain flags in place of Component's enabled and visible handling; setting them does not
   * repaint anything.
   */
  public void setEnabled(boolean pEnabled) { enabled = pEnabled; }
  public void setVisible(boolean pVisible) { visible = pVisible; }
  public void setMobile(boolean pMobile) { mobile = pMobile; }
  //bounds
  public void setSize(Dimension pSize) { bounds.width = pSize.width; bounds.height = pSize.height; }
  public void setLocation(Point pPoint) { bounds.x = pPoint.x; bounds.y = pPoint.y; }
  public void setX(int pX) { bounds.x = pX; }
  public void setY(int pY) { bounds.y = pY; }
  public void setWidth(int pWidth) { bounds.width = pWidth; }
  public void setHeight(int pHeight) { bounds.height = pHeight; }


  //toString
  public String toString() {
    return new String("ImageNode object, values: operations: " + operations + "objects: " +
      objects + ", bounds: " + bounds + ", tool tip: " + toolTip);
  }

  //processEvent
  public void processEvent(AWTEvent e) {
    // Call normal process for other things
    super.processEvent(e);
  }

  //parent
  public Container getParent() {
    // The parent is whatever setParent stored, not the container Component tracks when the node is
    // added to one.
    return parentContainer;
  }

  public void setParent(Container pComponent) {
    parentContainer = pComponent;
  }

  // tool tip
  public String getToolTip() { return toolTip; }

  public void setToolTip(String pToolTip) { toolTip = pToolTip; }

  //Constructor por defecto
  public ImageNode()
  {
    operations = new Vector();
    objects = new Vector();
    // A zero-size rectangle makes contains false for every point until bounds are set.
    bounds = new Rectangle(0,0,0,0);
    selected=false;
    enabled=true;
    visible=true;
    mobile=true;
  }
}
