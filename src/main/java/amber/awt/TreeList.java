package amber.awt;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * This class presents data as a nested tree of items, the children of which
 * can be expanded and collapsed by clicking on toggles.
 * <p>
 * Each line has a line type, which is its nesting level. The parent of a line
 * is the first preceding line of a lesser line type:
 * <p>
 * 
 * <pre>
 *  int parent = getParentLine(11);
 * </pre>
 * 
 * <p>
 * On the client side of things, it is important to declare any
 * ItemListener/ActionListeners:
 * <p>
 * 
 * <pre>
 *   itemList.addItemListener(this);
 *   itemList.addActionListener(this);
 * </pre>
 * 
 * and implement the event callback:
 * 
 * <pre>
 *  public void itemStateChanged(ItemEvent ie) {
 *      int clicked = ((Integer)ie.getItem()).intValue();
 *  }
 * </pre>
 * 
 * where clicked is the item involved in the action.
 * <p>
 * When the tree view starts up, it operates in single selection mode. It is
 * possible to set both multiple selection mode and modifier behaviour:
 * <p>
 * 
 * <pre>
 *  itemList.setMultipleMode(true);
 *  itemList.setModifierRequired(true);
 * </pre>
 * 
 * <p>
 * In multiple mode, clicking an item toggles its own selection. When modifier
 * mode is also on, a plain click deselects other items and selects the clicked
 * one, while a click with shift or ctrl pressed toggles its selection.
 */

public class TreeList extends Panel implements AdjustmentListener, ItemSelectable {

	private BorderLayout layout = new BorderLayout();

	private Scrollbar hScrollbar = new Scrollbar();

	private Scrollbar vScrollbar = new Scrollbar();

	private transient Vector actionListeners;

	private transient Vector itemListeners;

	private int lineHeight = 18;

	private int hitRow = -1;

	private int clickedIndex = -1;

	private Vector items = new Vector();

	private Vector itemLevels = new Vector();

	/**
	 * Maps each display row to an item index as an Integer. It is rebuilt by generateVisibleLines
	 * and read by paint and the hit tests.
	 */
	private Vector visibleLines = new Vector();

	/**
	 * Indexes into items of the lines that are open. They must be shifted whenever lines are
	 * inserted or removed, or they end up naming the wrong lines.
	 */
	private int[] openIndexes = new int[0];

	/**
	 * Indexes into items, in the order they were selected. getSelectedIndex returns the first one.
	 */
	private int[] selectedIndexes = new int[0];

	private int hScrollOffset = 0;

	private int vScrollOffset = 0;

	private int lastVisibleLine = 0;

	private boolean multipleMode = false;

	private boolean modifierRequired = false;

	private boolean allowDeselect = true;

	private boolean defaultOpen = true;

	private int contentWidth = 0;

	private int pressedIndex = -1;

	private int pressedToggleIndex = -1;

	private boolean needsInit = true;

	// For painting
	// and what size it was.
	Image buffer = null;

	Dimension oldSize = new Dimension();

	void componentSetUp() throws Exception {
		setLayout(layout);
		hScrollbar.setOrientation(Scrollbar.HORIZONTAL);
		add(hScrollbar, BorderLayout.SOUTH);
		add(vScrollbar, BorderLayout.EAST);
		hScrollbar.setVisible(false);
		hScrollbar.addAdjustmentListener(this);
		vScrollbar.setVisible(false);
		vScrollbar.addAdjustmentListener(this);
	}

	/**
	 * Adds a line to this TreeList. Whether the line is visible depends on the
	 * open state of its parents, unless the line is a level 0 item, which is
	 * always visible.
	 */
	public void add(ListItem item, int lineType) {
		items.addElement(item);
		itemLevels.addElement(new Integer(lineType));
		ensureParentsOpen(itemLevels.size() - 1);
		updateCanvas();
	}

	/**
	 * Insert a line into this TreeList at the given position with the given line
	 * type. The <code>getLineType</code> and <code>getParentLine</code> methods
	 * should help here.
	 */
	public void insert(ListItem item, int where, int lineType) {
		items.insertElementAt(item, where);
		itemLevels.insertElementAt(new Integer(lineType), where);
		// Entries at or after the insertion point move down one, so they keep naming the same
		// items.
		for (int i = 0; i < openIndexes.length; i++)
			if (openIndexes[i] >= where)
				openIndexes[i] += 1;
		for (int i = 0; i < selectedIndexes.length; i++)
			if (selectedIndexes[i] >= where)
				selectedIndexes[i] += 1;
		ensureParentsOpen(where);
		updateCanvas();
	}

	/**
	 * Call to remove a line from the collection. If the line is selected, it will
	 * be deselected before being removed.
	 */
	public void remove(int line) {
		if (isIndexSelected(line))
			deselect(line);
		items.removeElementAt(line);
		itemLevels.removeElementAt(line);
		// deselect has already dropped this line, so only later selected indexes remain to shift.
		for (int i = 0; i < selectedIndexes.length; i++)
			if (selectedIndexes[i] >= line)
				selectedIndexes[i] -= 1;
		int[] newOpen = new int[openIndexes.length];
		int open = 0;
		for (int i = 0; i < openIndexes.length; i++)
			if (openIndexes[i] != line)
				newOpen[open++] = (openIndexes[i] > line) ? openIndexes[i] - 1 : openIndexes[i];
		openIndexes = new int[open];
		System.arraycopy(newOpen, 0, openIndexes, 0, open);
		updateCanvas();
	}

	/**
	 * Call to remove all lines from collection.
	 */
	public void removeAll() {
		selectedIndexes = new int[0];
		openIndexes = new int[0];
		vScrollOffset = 0;
		hScrollOffset = 0;
		items.removeAllElements();
		itemLevels.removeAllElements();
		updateCanvas();
	}

	/**
	 * Replaces an item in the collection at the given index with a new item and
	 * sets its type.
	 */
	public void replaceItem(ListItem newItem, int where, int lineType) {
		items.setElementAt(newItem, where);
		itemLevels.setElementAt(new Integer(lineType), where);
		ensureParentsOpen(where);
		updateCanvas();
	}

	/**
	 * Sets whether the parents of added items are opened.
	 */
	public void setDefaultOpen(boolean open) {
		defaultOpen = open;
	}

	/**
	 * Gets the total number of items in collection
	 */
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Gets the type of the item at the given line in the collection.
	 */
	public int getLineType(int line) {
		return ((Integer) itemLevels.elementAt(line)).intValue();
	}

	/**
	 * Returns the parent line of the specified line, or -1 if no parent. Note that
	 * this method can be misleading, as -1 will also be returned for lines
	 * specified at level 0.
	 */
	public int getParentLine(int line) {
		if (line < 1)
			return -1;
		int parentType = ((Integer) itemLevels.elementAt(line)).intValue();
		for (int i = line - 1; i >= 0; i--) {
			int nextParentType = ((Integer) itemLevels.elementAt(i)).intValue();
			if (nextParentType < parentType)
				return i;
		}
		return -1;
	}

	/**
	 * Sets the type of the item at the given line. This can be useful eg. for
	 * converting an item of level 0, which has no parent specification, to level 1.
	 */
	public void setLineType(int line, int newType) {
		itemLevels.setElementAt(new Integer(newType), line);
	}

	/**
	 * Gets the index of the selected item, or -1 if no items selected.
	 */
	public int getSelectedIndex() {
		if (selectedIndexes.length > 0)
			return selectedIndexes[0];
		else
			return -1;
	}

	/**
	 * Get list of selected item indexes.
	 */
	public int[] getSelectedIndexes() {
		if (selectedIndexes.length >= 0)
			return selectedIndexes;
		else
			return new int[0];
	}

	/**
	 * Method required by ItemSelectable, but not currently implemented.
	 */
	public Object[] getSelectedObjects() {
		return new Object[0];
	}

	/**
	 * Vertical is checked twice because the order matters. Showing the horizontal bar takes
	 * height, which may then need a vertical bar, and the vertical bar's width feeds the
	 * horizontal check.
	 */
	protected void updateCanvas() {
		generateVisibleLines();
		createVScrollIfRequired();
		createHScrollIfRequired();
		createVScrollIfRequired();
		repaint();
	}

	/**
	 * Repositions the vertical scrollbar depending on the number of lines in the
	 * list. Should any of the nodes in the tree be shown/hidden, this method must
	 * be called.
	 */
	protected void createVScrollIfRequired() {
		// Check to see if a new bar is needed.
		int mySize = getSize().height;
		// There is no size before the component is laid out. addNotify, validate and resize events
		// call this again later.
		if (mySize < 1)
			return;
		if (hScrollbar.isVisible())
			mySize -= hScrollbar.getSize().height;
		int listHeight = visibleLines.size() * lineHeight;
		// While scrolled down the bar stays shown, so setValues below can clamp the offset instead
		// of it being reset.
		if (listHeight > mySize || vScrollOffset > 0) {
			int visibleLines = mySize / lineHeight;
			vScrollbar.setVisible(true);
			vScrollbar.setValues(vScrollOffset, visibleLines, 0, this.visibleLines.size());
			// Scrollbar.setValues clamps the value to maximum minus visible. For example, 20
			// lines, 8 visible and offset 15 become offset 12 after lines are hidden.
			vScrollOffset = vScrollbar.getValue();
			vScrollbar.setBlockIncrement(visibleLines);
		} else {
			vScrollbar.setVisible(false);
			vScrollOffset = 0;
		}
		doLayout();
	}

	/**
	 * Walks up the ancestors to the root and opens each one. Every open goes through
	 * toggleOpenState, which rebuilds the canvas.
	 */
	private final void ensureParentsOpen(int line) {
		if (defaultOpen) {
			int index = line;
			do {
				int parent = getParentLine(index);
				if (parent >= 0)
					setOpenState(parent, true);
				index = parent;
			} while (index >= 0);
		}
	}

	protected void createHScrollIfRequired() {
		// Check to see if a new bar is needed.
		int mySize = getSize().width;
		if (mySize < 1)
			return;
		if (vScrollbar.isVisible()) {
			mySize -= vScrollbar.getSize().width;
		}
		if (contentWidth > mySize) {
			hScrollbar.setVisible(true);
			if (mySize > 0) {
				// Maximum is one past contentWidth. The visible amount is the width left beside
				// the vertical bar.
				hScrollbar.setValues(hScrollOffset, mySize, 0, contentWidth + 1);
				hScrollbar.setBlockIncrement(mySize);
				hScrollbar.setUnitIncrement(8);
			} else
				hScrollbar.setValues(0, 1, 0, 1);
		} else {
			hScrollOffset = 0;
			hScrollbar.setVisible(false);
		}
		doLayout();
	}

	protected void processHScroll(AdjustmentEvent e) {
		// Get scroller position
		hScrollOffset = e.getValue();
		// Draw image
		repaint();
	}

	protected void processVScroll(AdjustmentEvent e) {
		// Get scroller position
		vScrollOffset = e.getValue();
		// Draw image
		repaint();
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		if (e.getSource() == hScrollbar)
			processHScroll(e);
		else
			processVScroll(e);
	}

	/**
	 * Sets the selection state of the item at the nominated line.
	 */
	public void select(int index) {
		selectIndex(index, false);
	}

	/**
	 * A negative index clears the selection and, when informing, fires one DESELECTED event per
	 * cleared item. The SELECTED event carries clickedIndex rather than index, and it fires even
	 * if the line was already selected.
	 */
	private final void selectIndex(int index, boolean informListeners) {
		if (index >= items.size())
			throw new IndexOutOfBoundsException("No such item");
		if (index < 0) {
			if (informListeners)
				for (int i = 0; i < selectedIndexes.length; i++) {
					fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, new Integer(selectedIndexes[i]),
							ItemEvent.DESELECTED));
				}
			selectedIndexes = new int[0];
			repaint();
			return;
		} else if (!isIndexSelected(index)) {
			if (isMultipleMode()) {
				int[] newList = new int[selectedIndexes.length + 1];
				System.arraycopy(selectedIndexes, 0, newList, 0, selectedIndexes.length);
				newList[newList.length - 1] = index;
				selectedIndexes = newList;
			} else {
				selectedIndexes = new int[1];
				selectedIndexes[0] = index;
			}
			repaint();
		}
		if (informListeners)
			fireItemStateChanged(
					new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, new Integer(clickedIndex), ItemEvent.SELECTED));
	}

	/**
	 * Toggles the open state of the item at the nominated line. If there are no
	 * children, then this method has no effect
	 */
	public void toggleOpenState(int index) {
		if (index >= items.size() || index < 0)
			throw new IndexOutOfBoundsException("No such item");
		// Only a line whose next line is deeper can change its open state. Lines without children
		// are ignored.
		if (hasChildren(index, ((Integer) itemLevels.elementAt(index)).intValue())) {
			if (isIndexOpen(index)) {
				int[] newList = new int[openIndexes.length - 1];
				for (int i = 0; i < openIndexes.length; i++)
					if (openIndexes[i] == index) {
						System.arraycopy(openIndexes, 0, newList, 0, i);
						System.arraycopy(openIndexes, i + 1, newList, i, openIndexes.length - (i + 1));
						openIndexes = newList;
						break;
					}
			}
			else
			{
				int[] newList = new int[openIndexes.length + 1];
				System.arraycopy(openIndexes, 0, newList, 0, openIndexes.length);
				newList[openIndexes.length] = index;
				openIndexes = newList;
			}
			updateCanvas();
		}
	}

	/**
	 * Sets open state according to a boolean value, rather than the necessity for
	 * the user to check the current state first.
	 */
	public void setOpenState(int index, boolean open) {
		if ((isIndexOpen(index) && open == false) || (!isIndexOpen(index) && open == true))
			toggleOpenState(index);
	}

	/**
	 * Removes an item from the selected list.
	 */
	public void deselect(int index) {
		deselectIndex(index, false);
	}

	private final void deselectIndex(int index, boolean informListeners) {
		if (index >= items.size())
			throw new IndexOutOfBoundsException("No such item");
		if (index < 0) {
			if (informListeners)
				for (int i = 0; i < selectedIndexes.length; i++) {
					fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, new Integer(selectedIndexes[i]),
							ItemEvent.DESELECTED));
				}
			selectedIndexes = new int[0];
			repaint();
			return;
		}
		// In multiple mode only the matching entry is removed. In single mode the whole selection
		// is cleared, but only if this index was selected.
		if (isMultipleMode()) {
			for (int i = 0; i < selectedIndexes.length; i++) {
				if (selectedIndexes[i] == index) {
					int[] newList = new int[selectedIndexes.length - 1];
					System.arraycopy(selectedIndexes, 0, newList, 0, i);
					System.arraycopy(selectedIndexes, i + 1, newList, i, selectedIndexes.length - (i + 1));
					selectedIndexes = newList;
					break;
				}
			}
		} else if (isIndexSelected(index)) {
			selectedIndexes = new int[0];
		}

		if (informListeners)
			fireItemStateChanged(
					new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, new Integer(clickedIndex), ItemEvent.DESELECTED));
		repaint();
	}

	/**
	 * Checks to see if an index is selected.
	 */
	public boolean isIndexSelected(int index) {
		boolean state = false;
		for (int i = 0; i < selectedIndexes.length; i++) {
			if (selectedIndexes[i] == index) {
				state = true;
				break;
			}
		}
		return state;
	}

	/**
	 * Checks to see if an index is open.
	 */
	public boolean isIndexOpen(int index) {
		boolean state = false;
		for (int i = 0; i < openIndexes.length; i++) {
			if (index == openIndexes[i]) {
				state = true;
				break;
			}
		}
		return state;
	}

	/**
	 * Update overridden to avoid flicker
	 */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * The peer now exists, so size and font metrics are available to measure and lay out.
	 */
	public void addNotify()
	{
		super.addNotify();
		this.updateCanvas();
	}
	
	public void paint(Graphics g) {

		// The first paint only builds lines and scrollbars. The repaint inside updateCanvas then
		// does the actual drawing.
		if (needsInit) {
			updateCanvas();
			needsInit = false;
			return;
		}

		Font oldFont = g.getFont();

		FontMetrics metrics = g.getFontMetrics();

		// Row height comes from the font. For example, height 15 and descent 3 give 18. Hit tests
		// use this value, so before the first full paint they use the constructor's 14.
		lineHeight = metrics.getHeight() + metrics.getDescent();

		int yStart = metrics.getHeight();

		Color mainFore = getForeground();

		// Draws the background
		Dimension size = getSize();

		if (hScrollbar.isVisible())
			size.height -= hScrollbar.getSize().height;
		if (vScrollbar.isVisible())
			size.width -= vScrollbar.getSize().width;

		// The off-screen image is only recreated when the drawable area changes size.
		if (oldSize == null || buffer == null || size.height != oldSize.height || size.width != oldSize.width) {
			buffer = createImage(size.width, size.height);
		}

		Graphics bufferGraphics = buffer.getGraphics();
		oldSize.width = size.width;
		oldSize.height = size.height;

		bufferGraphics.setColor(getBackground());
		bufferGraphics.fillRect(0, 0, size.width, size.height);

		bufferGraphics.setColor(mainFore);

		int y = 1;

		ListItem nextItem = null;
		int nextType = 0;
		// Drawing starts at the scroll offset and stops once the next line would pass the bottom
		// edge.
		for (int j = vScrollOffset; j < visibleLines.size(); j++) {
			int i = ((Integer) visibleLines.elementAt(j)).intValue();
			nextItem = (ListItem) items.elementAt(i);
			nextType = ((Integer) itemLevels.elementAt(i)).intValue();
			boolean hasChildren = hasChildren(i, nextType);
			y += drawItem(bufferGraphics, nextItem, lineHeight, size, i, hScrollOffset, y, nextType, hasChildren);

			// drawItem may switch to a styled font, so the base font is restored for the next
			// line.
			bufferGraphics.setFont(oldFont);

			if ((y + yStart) > size.height) {
				lastVisibleLine = j + 1;
				break;
			}
		}

		// Draw the borders.
		bufferGraphics.setColor(SystemColor.controlDkShadow);
		bufferGraphics.drawLine(0, 0, 0, size.height);
		bufferGraphics.drawLine(0, 0, size.width, 0);
		bufferGraphics.setColor(SystemColor.controlHighlight);
		bufferGraphics.drawLine(size.width - 1, 0, size.width - 1, size.height);
		bufferGraphics.drawLine(0, size.height, size.width - 1, size.height);

		// Draw image
		g.drawImage(buffer, 0, 0, size.width, size.height, this);
		bufferGraphics.dispose();
	}

	/**
	 * Method to work out which lines should appear.
	 */
	protected void generateVisibleLines() {
		Font current = getFont();
		FontMetrics metrics = null;
		if (current != null) {
			metrics = getFontMetrics(current);
		}
		int lastWidth = 0;

		contentWidth = 0;
		visibleLines.removeAllElements();
		for (int i = 0; i < items.size(); i++) {
			int nextType = ((Integer) itemLevels.elementAt(i)).intValue();
			if (isLineVisible(i, nextType) != false) {
				visibleLines.addElement(new Integer(i));
				ListItem next = (ListItem) items.elementAt(i);
				int textStart = textStart(nextType, next.image);
				if (metrics != null)
					lastWidth = metrics.stringWidth((String) next.item);
				else
					lastWidth = 0;
				if (lastWidth + textStart > contentWidth)
					contentWidth = lastWidth + textStart;
			}
		}
	}

	/**
	 * Returns true if the item at the given index should show up in the list
	 * display.
	 */
	private final boolean isLineVisible(int line, int level) {
		int levelNo = level;
		boolean result = true;
		for (int i = line - 1; i >= 0; i--) {
			int nextLevel = ((Integer) itemLevels.elementAt(i)).intValue();
			if (nextLevel < levelNo) {
				if (isIndexOpen(i)) {
					levelNo = nextLevel;
					if (level == 0)
						break;
				} else {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/*
	 * Returns true if the item following the given index is at a deeper level.
	 */
	private final boolean hasChildren(int line, int level) {
		boolean state = false;
		int nextTest = line + 1;
		if (nextTest < itemLevels.size()) {
			int nextLevel = ((Integer) itemLevels.elementAt(nextTest)).intValue();
			if (nextLevel > level)
				state = true;
		}
		return state;
	}

	/**
	 * The indent is type*15+1, then a 15-pixel toggle column and 1 pixel of gap, plus the image
	 * width and 2 pixels. For example, level 2 with no image starts text at 31+16=47.
	 */
	private final int textStart(int type, Image img) {
		int result = levelOffset(type) + 15 + 1;
		if (img != null)
			result += img.getWidth(null) + 2;
		return result;
	}

	private final int levelOffset(int type) {
		return type * 15 + 1;
	}

	private final int drawItem(Graphics g, ListItem item, int lineHeight, Dimension bounds, int index, int hScroll, int yPos,
			int level, boolean hasChildren) {

		// Font
		Font current = g.getFont();
		if (item.textAttr >= 0) {
			Font font = new Font(current.getName(), item.textAttr, current.getSize());
			g.setFont(font);
		}
		FontMetrics metrics = g.getFontMetrics();
		int currentX = levelOffset(level) - hScroll;
		if (hasChildren) {
			g.setColor(SystemColor.textText);
			// Centres the 8x8 toggle box in the row; a lineHeight of 18 gives an offset of 5. The
			// minus is always drawn, and the vertical stroke that makes a plus appears only when
			// the line is closed.
			int toggleY = (lineHeight - 8) >> 1;
			g.drawRect(currentX + 3, yPos + toggleY, 8, 8);
			g.drawLine(currentX + 3, yPos + toggleY + 4, currentX + 3 + 8, yPos + toggleY + 4);
			if (isIndexOpen(index) == false) {
				g.drawLine(currentX + 3 + 4, yPos + toggleY, currentX + 3 + 4, yPos + toggleY + 8);
			}
		}
		currentX += 15;
		if (item.image != null) {
			// Images taller than a row are squeezed to the row height.
			int height = (item.image.getHeight(null) <= lineHeight) ? item.image.getHeight(null) : lineHeight;
			g.drawImage(item.image, currentX + 1, yPos, item.image.getWidth(null), height, null);
			currentX += item.image.getWidth(null) + 2;
		}
		int textAvailWidth = bounds.width - currentX;
		String shortString = fitText((String) item.item, textAvailWidth, metrics);
		int fullStringWidth = metrics.stringWidth(shortString);
		if (isIndexSelected(index)) {
			// Selected lines fill with colour[3] and draw text in colour[2]. Unselected lines use
			// colour[1] for the fill and colour[0] for the text.
			g.setColor(item.colour[3]);
			g.fillRect(currentX, yPos, fullStringWidth, lineHeight);
			g.setColor(item.colour[2]);
		} else {
			g.setColor(item.colour[1]);
			g.fillRect(currentX, yPos, fullStringWidth, lineHeight);
			g.setColor(item.colour[0]);
		}
		g.drawString(shortString, currentX, yPos + metrics.getHeight());
		return lineHeight;
	}

	/**
	 * Returns the longest prefix that fits in available. If not even the first character fits, the
	 * result is empty.
	 */
	private final String fitText(String original, int available, FontMetrics metrics) {
		if (original.length() < 1)
			return original;
		char[] chars = original.toCharArray();
		int i;
		for (i = chars.length; i > 0; i--) {
			int width = metrics.charsWidth(chars, 0, i);
			if (width <= available) {
				break;
			}
		}
		return new String(chars, 0, i);
	}

	protected void processMouseEvent(MouseEvent me) {
		switch (me.getID()) {
		case MouseEvent.MOUSE_PRESSED:
			mousePressed(me);
			break;
		case MouseEvent.MOUSE_RELEASED:
			mouseReleased(me);
			break;
		}
		super.processMouseEvent(me);
	}

	private final int toggleHit(Point pos) {
		int mY = pos.y;
		if (mY < visibleLines.size() * lineHeight) {

			if (mY >= 0) {

				// Rows are drawn from y=1. Java integer division truncates toward zero, so y=0
				// still falls in row 0.
				int row = (mY - 1) / lineHeight;

				row += vScrollOffset;
				hitRow = row;
				// Rows past the end of the list hit nothing.
				if (row < visibleLines.size()) {
					int index = ((Integer) visibleLines.elementAt(row)).intValue();
					int type = ((Integer) itemLevels.elementAt(index)).intValue();
					int offset = levelOffset(type);
					// A hit only counts strictly inside the 15-pixel toggle column of that line's
					// level.
					if (pos.x + hScrollOffset > offset && pos.x + hScrollOffset < offset + 15) {
						return index;
					}
				}
			}
		}

		return -1;
	}

	public int locationToIndex(Point p) {
		int mY = p.y;
		if (visibleLines.size() > 0 && mY < visibleLines.size() * lineHeight) {

			if (mY >= 0) {
				int row = (mY - 1) / lineHeight;

				row += vScrollOffset;

				hitRow = row;
				// Rows past the end of the list hit nothing.
				if (row < visibleLines.size()) {
					int index = ((Integer) visibleLines.elementAt(row)).intValue();
					int type = ((Integer) itemLevels.elementAt(index)).intValue();
					// Only clicks right of the toggle column select. Clicks on the indent or the
					// toggle return -1.
					if (p.x + hScrollOffset > levelOffset(type) + 15 + 1) {
						return index;
					}
				}
			}
		}

		return -1;
	}

	public void mousePressed(MouseEvent e) {
		pressedIndex = locationToIndex(e.getPoint());
		pressedToggleIndex = toggleHit(e.getPoint());
	}

	public void mouseReleased(MouseEvent me) {
		int hitIndex = locationToIndex(me.getPoint());
		int toToggle = toggleHit(me.getPoint());
		// Press and release must land on the same item, or on the same toggle, to count.
		if (hitIndex != -1 && pressedIndex == hitIndex) {
			clickedIndex = hitIndex;

			if (isMultipleMode() == true && isModifierRequired() == true) {
				if (me.isControlDown() == true || me.isShiftDown() == true) {
					// A single modifier-click deselects. A double-click leaves the item selected
					// so the action below fires on it.
					if (isIndexSelected(clickedIndex))
						if (me.getClickCount() < 2)
							deselectIndex(clickedIndex, true);
						else
							// Do nothing
							;
					else
						selectIndex(clickedIndex, true);
				} else {
					// A plain click clears everything, firing DESELECTED for each item, then
					// selects the clicked item.
					selectIndex(-1, true);
					selectIndex(clickedIndex, true);
				}
			} else if (isIndexSelected(clickedIndex)) {
				// A double-click never deselects. allowDeselect only matters outside multiple
				// mode.
				if (me.getClickCount() < 2) {
					if (isMultipleMode() || allowDeselect) {
						deselectIndex(clickedIndex, true);
					}
				}
			} else
				selectIndex(clickedIndex, true);

			// A double-click also fires an action whose command is the item index as a string.
			if (me.getClickCount() > 1) {
				fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Integer.toString(clickedIndex)));
			}
		} else if (toToggle != -1 && pressedToggleIndex == toToggle) {
			toggleOpenState(toToggle);
			updateCanvas();
		}
		repaint();
	}

	/**
	 * The listener vectors are copy-on-write, so a fire loop works on a snapshot even if listeners
	 * change during dispatch.
	 */
	public synchronized void removeActionListener(ActionListener l) {

		if (actionListeners == null || !actionListeners.contains(l)) {

			return;
		}

		Vector v = (Vector) actionListeners.clone();

		v.removeElement(l);

		actionListeners = v;

	}

	/**
	 * Add an ActionListener to receive action events from this component
	 */
	public synchronized void addActionListener(ActionListener l) {

		Vector v = actionListeners == null ? new Vector(2) : (Vector) actionListeners.clone();

		if (!v.contains(l)) {

			v.addElement(l);

			actionListeners = v;

		}

	}

	protected void fireActionPerformed(ActionEvent a) {
		if (actionListeners != null) {

			Vector listeners = actionListeners;

			int count = listeners.size();

			for (int i = 0; i < count; i++) {

				((ActionListener) listeners.elementAt(i)).actionPerformed(a);

			}

		}

	}

	/**
	 * Removes an ItemListener.
	 */
	public synchronized void removeItemListener(ItemListener l) {

		if (itemListeners == null || !itemListeners.contains(l)) {

			return;
		}

		Vector v = (Vector) itemListeners.clone();

		v.removeElement(l);

		itemListeners = v;

	}

	/**
	 * Add an ItemListener to receive item events from this component
	 */
	public synchronized void addItemListener(ItemListener l) {

		Vector v = itemListeners == null ? new Vector(2) : (Vector) itemListeners.clone();

		if (!v.contains(l)) {

			v.addElement(l);

			itemListeners = v;

		}

	}

	protected void fireItemStateChanged(ItemEvent i) {
		if (itemListeners != null) {

			Vector listeners = itemListeners;

			int count = listeners.size();

			for (int j = 0; j < count; j++) {

				((ItemListener) listeners.elementAt(j)).itemStateChanged(i);

			}
		}
	}

	/**
	 * A resize changes how much fits, so the scrollbars are recomputed.
	 */
	protected void processComponentEvent(ComponentEvent evt) {
		if (evt.getID() == ComponentEvent.COMPONENT_RESIZED) {
			updateCanvas();
		}
		super.processComponentEvent(evt);
	}

	// Always true.
	public boolean isFocusTraversable() {
		return true;
	}

	public boolean isMultipleMode() {
		return multipleMode;
	}

	public void setMultipleMode(boolean multipleMode) {
		this.multipleMode = multipleMode;
	}

	public boolean isModifierRequired() {
		return modifierRequired;
	}

	public void setModifierRequired(boolean modifierRequired) {
		this.modifierRequired = modifierRequired;
	}

	public void setAllowDeselect(boolean allowDeselect) {
		this.allowDeselect = allowDeselect;
	}

	public void validate() {
		super.validate();
		updateCanvas();
	}

	/**
	 * enableEvents lets processMouseEvent and processComponentEvent run without any registered
	 * listeners. lineHeight stays 14 until paint measures the font.
	 */
	public TreeList() {
		super();
		try {
			componentSetUp();
			lineHeight = 14;
			setBackground(Color.white);
			enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.COMPONENT_EVENT_MASK);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
