/*
 * Shows a scrollable, multi-column AWT list whose rows are Vectors of ListItem cells, painted
 * through an offscreen image with an optional header row, selection highlighting, a keyboard
 * cursor and in-place editing of String and Boolean cells. Rows live in items, with lineTypes kept
 * parallel to them, while columnSizes, columnAlignments and columnHeaders describe each column.
 * Most mutators end in updateCanvas, which sizes and shows the scrollbars and then repaints. paint
 * recomputes row and header heights, draws rows from firstLine onward and records visibleLines and
 * lastColumn, which scrolling, paging, hit-testing and editor placement then read. Mouse and key
 * handlers change the selection and fire ItemEvents, while header clicks, double clicks and
 * committed edits fire ActionEvents whose command strings begin with "C,", "L," or "U,".
 */
package amber.awt;

import java.awt.AWTEvent;
import java.awt.Checkbox;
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
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Registers itself as the listener for its own scrollbars (adjustments), its two editors (keys)
 * and the text editor (Enter actions). It satisfies ItemSelectable by returning the selected row
 * Vectors.
 */
public class ComplexList extends Panel implements AdjustmentListener, ItemSelectable,
                                                  KeyListener, ActionListener {

  /**
   * Alignment codes read from columnAlignments by drawCell; any other value makes drawCell skip
   * drawing the text or image.
   */
  public final static int LEFT = 0;
  public final static int CENTER = 1;
  public final static int RIGHT = 2;

  /**
   * Values for selectedColumnState; each header click on the same column advances 1 to 2 to 0 and
   * back to 1.
   */
  public final static int ArrowNone = 0;
  public final static int ArrowDown = 1;
  public final static int ArrowUp = 2;

  /**
   * Values for editMode; only EditDoubleClick lets a double click open an editor.
   */
  public final static int EditNone = 0;
  public final static int EditDoubleClick = 1;

/**
 *
 * Fields
 *
 */
  private Scrollbar hScroll = new Scrollbar();
  /**
   * Both scrollbars start hidden and are shown and sized by the create*ScrollIfRequired methods;
   * the vertical value is the top row and the horizontal value is the first column.
   */
  private Scrollbar vScroll = new Scrollbar();

  /**
   * One element per row, each a Vector of cells; every cell is cast to ListItem when it is drawn,
   * edited or scanned.
   */
  private Vector items = new Vector();

  /**
   * Recomputed on every paint from the font or itemHeightSetting; the constructor seeds 14 so
   * hit-testing and scrollbar sizing work before the first paint.
   */
  private int itemHeight = 0;

  /**
   * Derived in paint from headerHeightSetting and read by hit-testing and editor placement even
   * when headers are hidden.
   */
  private int headerHeight = 0;

  /**
   * Row offset from firstLine last computed by locationToIndex.
   */
  private int hoverIndex = -1;

  /**
   * Parallel per-column vectors indexed by column number; the size of columnSizes sets how many
   * columns exist.
   */
  private Vector columnHeaders = new Vector();
  private Vector columnSizes = new Vector();
  private Vector columnAlignments = new Vector();

  /**
   * One Integer per row, parallel to items; a value above zero shrinks that row's font and indents
   * its text, and paint uses it to group rows under a selected row.
   */
  private Vector lineTypes = new Vector();

  /**
   * Selected row indexes in selection order; it is replaced with a new array when it grows or
   * shrinks, and in single mode it holds at most one entry.
   */
  private int[] selectedIndexes = new int[0];

  /**
   * firstColumn is the leftmost column drawn; lastColumn is the rightmost column drawn by the
   * latest drawItem call, and positionEditor reads it.
   */
  private int firstColumn = 0;
  private int lastColumn = 0;

  /**
   * Index of the top visible row, kept in step with the vertical scrollbar value.
   */
  private int firstLine = 0;

  /**
   * Set by paint to the loop count of drawn rows plus one; showLine, paging and the vertical
   * scroll clamp use it.
   */
  private int visibleLines = 0;

  /**
   * When both are true, a plain click replaces the selection and only Ctrl or Shift clicks add or
   * toggle rows.
   */
  private boolean multipleMode = false;
  private boolean modifierRequired = false;

  /**
   * Press targets saved by mousePressed; a release only acts when it lands on the same row or
   * header column. pressColumn is reset to -1 after each release, and until then paintHeaders
   * draws that header sunken.
   */
  private int pressIndex = -1;
  private int pressColumn = -1;
  private int clickedIndex = -1;

  /**
   * Sort indicator state; the two height settings default to -1, meaning derive from the font (see
   * paint).
   */
  private int selectedColumn = -1;
  private int selectedColumnState = 0;
  private int itemHeightSetting = -1;
  private int headerHeightSetting = -1;

  private boolean drawHeaders = true;

  /**
   * Copy-on-write listener lists: add and remove swap in a modified clone, so a fire loop keeps
   * iterating the snapshot it started with.
   */
  transient private Vector actionListeners;
  transient private Vector itemListeners;

  /**
   * The first paint only sizes scrollbars via updateCanvas and returns, so the first real drawing
   * uses the final scrollbar layout.
   */
  private boolean firstPaint = true;

  /**
   * Controls whether clicking or pressing Space on the selected row deselects it in
   * single-selection mode; multiple mode ignores it.
   */
  private boolean allowDeselect = true;

  /**
   * Row outlined as the keyboard cursor, moved by arrow keys and clicks; -1 when there is none.
   */
  private int cursorIndex = -1;

  /**
   * Overlay editors positioned over the edited cell; the cell's item type decides which one is
   * shown.
   */
  private TextField textEditor = new TextField();
  private Checkbox checkEditor = new Checkbox();

  /**
   * Cell under edit; it stays recorded while the editor is hidden because the cell has scrolled
   * out of view.
   */
  private int editRow = -1;
  private int editColumn = -1;

  private boolean editing = false;

  private int editMode = EditNone;

  /**
   * Tracked from focus events so mousePressed requests focus only when the list lacks it.
   */
  private boolean hasFocus = false;

  /**
   * Double buffer, recreated only when the drawable area (panel minus visible scrollbars) changes
   * size.
   */
  private Image offscreenImage = null;
  private Dimension offscreenSize = null;

/**
 *
 * Interface methods
 *
 */
  public void setColumnAlignments(Vector columnAlignments) {
    // Empties the old vector when a different one is supplied, then keeps the caller's vector by
    // reference, so later changes the caller makes to it show on the next paint.
    if(this.columnAlignments != columnAlignments) this.columnAlignments.removeAllElements();
    this.columnAlignments = columnAlignments;
    doLayout();
    updateCanvas();
  }
  public void setColumnSizes(Vector columnSizes) {
    // Column widths change the total width, so the horizontal scrollbar is re-evaluated before
    // layout and repaint.
    if(this.columnSizes != columnSizes) this.columnSizes.removeAllElements();
    this.columnSizes = columnSizes;
    createHScrollIfRequired();
    doLayout();
    updateCanvas();
  }
  public void setColumnHeaders(Vector columnHeaders) {
    if(this.columnHeaders != columnHeaders) this.columnHeaders.removeAllElements();
    this.columnHeaders = columnHeaders;
    doLayout();
    updateCanvas();
  }
  /**
   * Rows added without a type get lineType 0, drawn at full font size with no grouping.
   */
  public void add(Vector item) {
    add(item,0);
  }
  public void add(Vector item, int lineType) {
    this.items.addElement(item);
    // lineTypes must stay the same length as items, because paint reads both at the same index.
    this.lineTypes.addElement(new Integer(lineType));
    updateCanvas();
  }
  public void insert(Vector item, int index) {
    insert(item,index,0);
  }
  public void insert(Vector item, int index, int lineType) {
    // Selected indexes at or after the insertion point shift up so the selection stays on the same
    // rows; e.g. selection {2,5} with an insert at 3 becomes {2,6}.
    this.items.insertElementAt(item,index);
    this.lineTypes.insertElementAt(new Integer(lineType),index);
    for(int j = 0;j < this.selectedIndexes.length;j++)
      if(this.selectedIndexes[j] >= index)
        this.selectedIndexes[j]++;
    updateCanvas();
  }
  /**
   * Deselects the row first so its index is not left behind, then shifts later indexes down; e.g.
   * {1,4} after removing row 2 becomes {1,3}. The cursor steps back when it would point past the
   * end.
   */
  public void remove(int index) {
    if(isIndexSelected(index))
      deselect(index);
    this.items.removeElementAt(index);
    this.lineTypes.removeElementAt(index);
    for(int j = 0;j < this.selectedIndexes.length;j++)
      if(this.selectedIndexes[j] >= index)
        this.selectedIndexes[j]--;
    if(this.cursorIndex >= this.items.size())
        this.cursorIndex--;
    updateCanvas();
  }
  public void removeAll() {
    // Resets scroll position and cursor as well as the data, so the next paint starts at the top.
    this.selectedIndexes = new int[0];
    this.firstLine = 0;
    this.firstColumn = 0;
    this.cursorIndex = -1;
    this.items.removeAllElements();
    this.lineTypes.removeAllElements();
    updateCanvas();
  }
  /**
   * Keeps the row's existing line type.
   */
  public void replaceItem(Vector item, int index) {
    this.items.setElementAt(item, index);
    updateCanvas();
  }
  public void replaceItem(Vector item, int index, int lineType) {
    this.items.setElementAt(item, index);
    this.lineTypes.setElementAt(new Integer(lineType), index);
    updateCanvas();
  }
  public void addSubItem(Object subItem, int index) {
    ((Vector) this.items.elementAt(index)).addElement(subItem);
    updateCanvas();
  }
  public void insertSubItem(Object subItem, int index, int subIndex) {
    ((Vector) this.items.elementAt(index)).insertElementAt(subItem, subIndex);
    updateCanvas();
  }
  public void setSubItem(Object subItem, int index, int subIndex) {
    ((Vector) this.items.elementAt(index)).setElementAt(subItem, subIndex);
    updateCanvas();
  }
  public void removeSubItem(int index, int subIndex) {
    ((Vector) this.items.elementAt(index)).removeElementAt(subIndex);
    updateCanvas();
  }

  public void setDrawHeaders(boolean drawHeaders) {
    this.drawHeaders = drawHeaders;
    doLayout();
    updateCanvas();
  }

  /**
   * A positive height is fixed; zero or a negative value is stored so paint falls back to the
   * font-derived height.
   */
  public void setItemHeight(int height) {
    this.itemHeightSetting = height;
    if(height > 0) this.itemHeight = height;
    doLayout();
    updateCanvas();
  }
  /**
   * Positive gives a fixed header, 0 gives font height plus descent plus 2, and a negative value
   * gives itemHeight plus 2 (see paint).
   */
  public void setHeaderHeight(int height) {
    this.headerHeightSetting = height;
    doLayout();
    updateCanvas();
  }

  public int getItemCount() {
    return this.items.size();
  }
  public int getLineType(int index) {
    return ((Integer) this.lineTypes.elementAt(index)).intValue();
  }
  /**
   * Does not repaint; the new type appears on the next paint.
   */
  public void setLineType(int index, int lineType) {
    this.lineTypes.setElementAt(new Integer(lineType),index);
  }
  /**
   * The column must already have an alignment entry, because setElementAt does not grow the
   * vector.
   */
  public void setColumnAlignment(int column, int type) {
    columnAlignments.setElementAt(new Integer(type), column);
    doLayout();
    updateCanvas();
  }

  /**
   * Returns the first entry, which in multiple mode is the earliest-selected row still selected.
   */
  public int getSelectedIndex() {
    if(this.selectedIndexes.length > 0) return this.selectedIndexes[0];
	return -1;
  }
  public int getSelectedColumn() {
    return this.selectedColumn;
  }
  public int getSelectedColumnState() {
    return this.selectedColumnState;
  }
  public Vector getSelectedItem() {
    if(this.selectedIndexes.length > 0)
      return (Vector) this.items.elementAt(this.selectedIndexes[0]);
	return null;
  }

  /**
   * Returns the internal array itself, not a copy.
   */
  public int[] getSelectedIndexes() {
    return this.selectedIndexes;
  }
  /**
   * Row Vectors are returned in the same order as selectedIndexes.
   */
  public Vector[] getSelectedItems() {
    Vector[] cells = new Vector[this.selectedIndexes.length];
    for(int i = 0;i < this.selectedIndexes.length;i++)
      cells[i] = (Vector) this.items.elementAt(this.selectedIndexes[i]);
    return cells;
  }

  public boolean isMultipleMode() {
    return this.multipleMode;
  }
  public void setMultipleMode(boolean b) {
    multipleMode = b;
  }

  public boolean isModifierRequired() {
    return this.modifierRequired;
  }
  public void setModifierRequired(boolean b) {
    this.modifierRequired = b;
  }

  public Object[] getSelectedObjects() {
    return getSelectedItems();
  }

  public boolean isFocusTraversable() {
    return true;
  }

  /**
   * Sets the sort arrow programmatically; unlike a header click it fires no ActionEvent.
   */
  public void setSelectedColumn(int col,int state) {
    this.selectedColumn = col;
    this.selectedColumnState = state;
    updateCanvas();
  }

  /**
   * Programmatic selection fires no ItemEvent; only mouse and keyboard paths pass fromMouse as
   * true.
   */
  public void select(int index) {
    doSelect(index,false);
  }
  /**
   * An index past the end throws. A negative index clears the whole selection. In single mode only
   * the first entry is checked as a duplicate and then overwritten; in multiple mode the index is
   * appended. Afterwards the row is scrolled into view, and a SELECTED event is fired when
   * fromMouse is true.
   */
  private final void doSelect(int index, boolean fromMouse) {
    if(index >= this.items.size())
      throw new IndexOutOfBoundsException("No such item");
	else if(index < 0) {
	  if(fromMouse) {
	    // DESELECTED events are sent only for user-driven clears, one per previously selected row.
	    for(int j = 0;j < this.selectedIndexes.length;j++)
          fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
                                             new Integer(this.selectedIndexes[j]),ItemEvent.DESELECTED));
	  }
      this.selectedIndexes = new int[0];
	  repaint();
	  return;
	}

	// Limits the duplicate scan to the entries that can hold a selection in the current mode.
	int count = 0;
	if(multipleMode) count = this.selectedIndexes.length;
	else count = (this.selectedIndexes.length == 0) ? 0 : 1;

	for(int i = 0;i < count;i++) {
	  if(this.selectedIndexes[i] == index) return;
    }

	if(multipleMode) {
	  int[] temp = new int[this.selectedIndexes.length + 1];
      System.arraycopy(this.selectedIndexes, 0, temp, 0, this.selectedIndexes.length);
	  temp[this.selectedIndexes.length] = index;
      this.selectedIndexes = temp;
    } else {
	  if(this.selectedIndexes.length < 1) this.selectedIndexes = new int[1];
	  this.selectedIndexes[0] = index;
	}

	// Rows already on screen only repaint; e.g. with firstLine 10 and visibleLines 5, rows 10 to
	// 14 repaint and row 15 scrolls through showLine.
	if((index < this.firstLine) || (index >= (this.firstLine + this.visibleLines)))
	  showLine(index);
	else
 	  repaint();

    if(fromMouse) {
      fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
                                         new Integer(index),ItemEvent.SELECTED));
    }
  }

  public void deselect(int index) {
    doDeselect(index,false);
  }
  /**
   * Removes the first matching entry by copying around it; e.g. [3,7,9] losing 7 at i=1 copies
   * [3], then [9], giving [3,9]. The row is then scrolled into view, and a DESELECTED event
   * follows when fromMouse is true.
   */
  private final void doDeselect(int index, boolean fromMouse) {
    if(index >= this.items.size() || index < 0)
      throw new IndexOutOfBoundsException("No such item");

	int count = 0;
	if(multipleMode) count = this.selectedIndexes.length;
	else count = (this.selectedIndexes.length == 0) ? 0 : 1;
    int i = 0;
    while(i < count) {
	  if(this.selectedIndexes[i] == index) {
	    int[] temp = new int[this.selectedIndexes.length - 1];
		System.arraycopy(this.selectedIndexes, 0, temp, 0, i);
		System.arraycopy( this.selectedIndexes, i + 1, temp, i, this.selectedIndexes.length - (i + 1));
		this.selectedIndexes = temp;
		break;
	  }
	  i++;
	}
	if((index < this.firstLine) || (index >= (this.firstLine + this.visibleLines)))
	  showLine(index);
	else
 	  repaint();

    if(fromMouse) {
      fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
                                         new Integer(index),ItemEvent.DESELECTED));
    }
  }

  /**
   * With the vertical scrollbar showing, puts the row at the bottom of the view: value = index -
   * visibleLines + 1, clamped to 0..index. E.g. index 20 with visibleLines 8 gives firstLine 13,
   * so rows 13 to 20 are visible. Without the scrollbar the top stays at row 0.
   */
  public void showLine(int index) {
    if(index > this.items.size() || index < 0)
      throw new IndexOutOfBoundsException("No such item");

	int value = 0;
	if(this.vScroll.isVisible())
      value = (index - this.visibleLines) + 1;
	if(value > index) value = index;
	if(value < 0) value = 0;
	this.vScroll.setValue(value);
    this.firstLine = value;
	repaint();
  }
  /**
   * Sets the first drawn column directly; the scrollbar value mirrors it so the two stay in step.
   */
  public void showColumn(int index) {
    if(index > this.columnSizes.size() || index < 0)
      throw new IndexOutOfBoundsException("No such item");
	this.hScroll.setValue(index);
	this.firstColumn = index;
    repaint();
  }

  public boolean isIndexSelected(int index) {
	boolean b = false;
	for(int i = 0;i < this.selectedIndexes.length;i++)
	  if(index == this.selectedIndexes[i]) {
	    b = true;
		break;
	  }
	return b;
  }

  /**
   * Collects every cell whose modified flag is set, as a Vector of [row Integer, column Integer,
   * ListItem]; commitEditor sets that flag when an edit changes a cell.
   */
  public Vector getModifiedItems() {
    Vector modifiedItems = new Vector();
	Vector row;
	int count = this.items.size();
	for(int i = 0;i < count;i++) {
	  int cc = (row = (Vector) this.items.elementAt(i)).size();
      for(int j = 0;j < cc;j++) {
        ListItem li;
	    if((li = (ListItem) row.elementAt(j)).modified) {
	      Vector v = new Vector();
          v.addElement(new Integer(i));
  	      v.addElement(new Integer(j));
	      v.addElement(li);
	      modifiedItems.addElement(v);
	    }
	  }
    }
	return modifiedItems;
  }
  /**
   * Clears the flags that getModifiedItems reports, so only later edits are reported next time.
   */
  public void resetModifiedState() {
	Vector row;
	int count = this.items.size();
	for(int i = 0;i < count;i++) {
	  int cc = (row = (Vector) this.items.elementAt(i)).size();
      for(int j = 0;j < cc;j++) {
	    ListItem li;
		if((li = (ListItem) row.elementAt(j)).modified) li.modified = false;
	  }
    }
  }
/**
 *
 * Overridden methods
 *
 */
  public void update(Graphics g) {
    // Skips the default background clear because paint covers the whole area from the offscreen
    // image, which avoids flicker.
    paint(g);
  }
  public void paint(Graphics gX) {
    FontMetrics fm = gX.getFontMetrics();
    // Row height defaults to font height plus descent, leaving room below the baseline that
    // drawCell places at offsetY + font height.
    if(this.itemHeightSetting > 0) this.itemHeight = this.itemHeightSetting;
    else this.itemHeight = fm.getHeight() + fm.getDescent();

	// The drawable area excludes visible scrollbars; getSize returns a fresh Dimension, so
	// shrinking it does not resize the panel.
	Dimension size = getSize();

	if(this.hScroll.isVisible()) size.height -= this.hScroll.getSize().height;

	if(this.vScroll.isVisible()) size.width -= this.vScroll.getSize().width;

	Font font = getFont();

	// The first paint only lays out scrollbars, because their visibility changes the drawable size
	// computed above.
	if(this.firstPaint) {
      updateCanvas();
      this.firstPaint = false;
      return;
    }

	if(this.offscreenSize == null || this.offscreenImage == null || size.height != this.offscreenSize.height || size.width != this.offscreenSize.width) {
      this.offscreenImage = createImage(size.width,size.height);
	  this.offscreenSize = size;
	}

    Graphics g = this.offscreenImage.getGraphics();

	g.setClip(0,0,size.width,size.height);

	// Clears the buffer and draws a sunken outer frame, which leaves the 1-pixel margin the rows
	// start at.
	g.clearRect(0,0,size.width,size.height);

	drawCellBorder(g,0,0,size.width,size.height,false);

    int y = 1;

	// See setHeaderHeight for the meaning of positive, zero and negative settings.
	if(this.headerHeightSetting > 0) this.headerHeight = this.headerHeightSetting;
	else if(this.headerHeightSetting == 0) this.headerHeight = fm.getHeight() + fm.getDescent() + 2;
    else this.headerHeight = this.itemHeight + 2;

	if(this.drawHeaders) {
      paintHeaders(g,size,this.headerHeight,fm);
	  y = this.headerHeight + 1;
	}

    int i, h, lt;
    Vector item;
	// Drawing stops once the next row's text height would pass the bottom edge.
	int leading = fm.getHeight();
	int aboveLineType = -1;
	boolean isAreaOfSelection = false;
	// A selected row highlights itself and the rows after it whose lineType is greater than its
	// own, as a group. E.g. a selected type-0 row followed by types 1, 2, 0 highlights the first
	// three, and the type-0 row starts a fresh check.
	for(i = 0;i < items.size() - this.firstLine;i++) {
      item = (Vector) this.items.elementAt(i + this.firstLine);
      if(((lt = ((Integer) this.lineTypes.elementAt(i + this.firstLine)).intValue()) > aboveLineType)
	     && isAreaOfSelection)
		;
	  else {
	    isAreaOfSelection = isIndexSelected(i + this.firstLine);
	    aboveLineType = (isAreaOfSelection) ? lt : -1;
	  }
      h = drawItem(g,item,this.itemHeight,size,i + this.firstLine,y,font,fm,lt,isAreaOfSelection);
	  y += h;
	  if(y + leading > size.height) break;
    }
    // Counts drawn rows including the one that triggered the break; if every remaining row fits, i
    // equals their count, so 3 rows give visibleLines 4.
    this.visibleLines = i + 1;

    // The editor is placed after the blit, because its position depends on firstLine, lastColumn
    // and heights just recomputed.
    gX.drawImage(this.offscreenImage,0,0,size.width,size.height,this);
    g.dispose();

    displayEditor();
  }

  /**
   * Handles press and release itself, then defers to super so registered MouseListeners still
   * receive the event.
   */
  protected void processMouseEvent(MouseEvent mX) {
    switch(mX.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        mousePressed(mX);
        break;
      case MouseEvent.MOUSE_RELEASED:
        mouseReleased(mX);
        break;
    }
    super.processMouseEvent(mX);
  }

  /**
   * Arrow and paging keys move cursorIndex through moveCursor, which clamps and scrolls; Left and
   * Right scroll whole columns only while the horizontal scrollbar shows; Space toggles selection
   * of the cursor row.
   */
  protected void processKeyEvent(KeyEvent eX) {
    if(eX.getID() == KeyEvent.KEY_PRESSED) {
      switch(eX.getKeyCode()) {
        case KeyEvent.VK_UP:
          if(this.cursorIndex > 0) {
            this.cursorIndex--;
            moveCursor(this.cursorIndex,true);
          }
          break;
        case KeyEvent.VK_DOWN:
          if(this.cursorIndex < this.items.size() - 1) {
            this.cursorIndex++;
            moveCursor(this.cursorIndex,false);
          }
          break;
        case KeyEvent.VK_HOME:
          if(this.cursorIndex > 0) {
            moveCursor(0,true);
          }
          break;
        case KeyEvent.VK_END:
          if(this.cursorIndex < this.items.size() - 1) {
            moveCursor(this.items.size() - 1,false);
          }
          break;
        case KeyEvent.VK_PAGE_UP:
          if(this.cursorIndex > 0) {
            // Pages by one row less than the view, keeping one row of context; e.g. cursor 20 with
            // visibleLines 8 moves to 13, and moveCursor clamps any negative result to 0.
            this.cursorIndex = this.cursorIndex - (this.visibleLines - 1);
            moveCursor(this.cursorIndex,true);
          }
          break;
        case KeyEvent.VK_PAGE_DOWN:
          if(this.cursorIndex < this.items.size() - 1) {
            this.cursorIndex = this.cursorIndex + (this.visibleLines - 1);
            moveCursor(this.cursorIndex,false);
          }
          break;
        case KeyEvent.VK_LEFT:
          if(this.hScroll.isVisible() && this.firstColumn > 0) {
            this.showColumn(this.firstColumn - 1);
          }
          break;
        case KeyEvent.VK_RIGHT:
          if(this.hScroll.isVisible() && this.firstColumn < this.columnSizes.size() - 1) {
            this.showColumn(this.firstColumn + 1);
          }
          break;
        case KeyEvent.VK_SPACE:
          if(this.cursorIndex < this.items.size() && this.cursorIndex >= 0) {
			// A selected cursor row is deselected only when deselection is allowed; otherwise
			// Space selects it, firing the matching ItemEvent.
			if(isIndexSelected(this.cursorIndex) && (isMultipleMode() || this.allowDeselect))
              doDeselect(this.cursorIndex,true);
			else
			  doSelect(this.cursorIndex,true);
			}
          break;
      }
    }
    super.processKeyEvent(eX);
  }
  protected void processComponentEvent(ComponentEvent cX) {
        // A resize changes how many rows and columns fit, so scrollbars are re-evaluated.
        if(cX.getID() == ComponentEvent.COMPONENT_RESIZED) updateCanvas();
    super.processComponentEvent(cX);
  }
  public void mouseEntered(MouseEvent eX) {}
  public void mouseExited(MouseEvent eX) {}
  public void adjustmentValueChanged(AdjustmentEvent aX) {
    // Only two scrollbars report to this listener, so any source other than hScroll is the
    // vertical one.
    if(aX.getSource() == this.hScroll) {
      processHScroll(aX);
    } else {
      processVScroll(aX);
    }
  }
  public synchronized void removeActionListener(ActionListener l) {
      if (this.actionListeners == null || !actionListeners.contains(l)) {
          return;
      }

      Vector v = (Vector) this.actionListeners.clone();
      v.removeElement(l);
      actionListeners = v;
  }
  public synchronized void addActionListener(ActionListener l) {

      Vector v = this.actionListeners == null ? new Vector(2) : (Vector)this.actionListeners.clone();
      if (!v.contains(l)) {
          v.addElement(l);
          this.actionListeners = v;
      }
  }
  /**
   * Iterates the listener snapshot taken at entry; a listener added during firing is not called
   * for this event.
   */
  protected void fireActionPerformed(ActionEvent e) {
      if (this.actionListeners != null) {
          Vector listeners = this.actionListeners;
          int count = listeners.size();
          for (int i = 0; i < count; i++) {
              ((ActionListener) listeners.elementAt(i)).actionPerformed(e);
          }
      }
  }
  public synchronized void removeItemListener(ItemListener l) {
      if (this.itemListeners == null || !itemListeners.contains(l)) {
          return;
      }

      Vector v = (Vector)this.itemListeners.clone();
      v.removeElement(l);
      itemListeners = v;
  }
  public synchronized void addItemListener(ItemListener l) {

      Vector v = this.itemListeners == null ? new Vector(2) : (Vector)this.itemListeners.clone();
      if (!v.contains(l)) {
          v.addElement(l);
          this.itemListeners = v;
      }
  }
  protected void fireItemStateChanged(ItemEvent e) {
      if (this.itemListeners != null) {
          Vector listeners = this.itemListeners;
          int count = listeners.size();
          for (int i = 0; i < count; i++) {
              ((ItemListener) listeners.elementAt(i)).itemStateChanged(e);
          }
      }
  }
  public void focusGained(FocusEvent fX) {}
  /**
   * Scans backward from the cell left of the one being edited, then through earlier rows from
   * their last cell, for an editable cell with a non-null item, and opens an editor there,
   * scrolling when the row changes. It does nothing when not editing or when no earlier field
   * exists.
   */
  protected void previousActiveField() {
    int i;
    Vector item;
    ListItem li;
    int sX = 0;
	if(this.editing) {
	  sX = this.editColumn - 1;
      for(i = this.editRow;i >= 0;i--) {
	    item = (Vector) this.items.elementAt(i);
		for(int j = sX;j >= 0;j--) {
		  if((li = (ListItem) item.elementAt(j)).editable && (li.item != null)) {
            if(i != this.editRow) showLine(i);
			createEditor(i,j);
		    return;
		  }
		}
		// The previous row is scanned from its own last cell, because rows may hold different cell
		// counts.
		sX = (i > 0) ? (((Vector) this.items.elementAt(i - 1)).size() - 1) : 0;
      }
	}
  }
  /**
   * Forward counterpart of previousActiveField: starts at the cell right of the edited one, then
   * scans each later row from its first cell.
   */
  protected void nextActiveField() {
    int i;
    Vector item;
    ListItem li;
    int sX = 0;
	if(this.editing) {
	  sX = this.editColumn + 1;
      for(i = this.editRow;i < items.size();i++) {
	    item = (Vector) this.items.elementAt(i);
        for(int j = sX;j < item.size();j++) {
		  if((li = (ListItem) item.elementAt(j)).editable && (li.item != null)) {
            if(i != this.editRow) showLine(i);
			createEditor(i,j);
		    return;
		  }
		}
		sX = 0;
      }
	}
  }
  /**
   * Receives keys from both editors. Tab and Shift+Tab move between editable fields, Up and Down
   * reopen the editor in the same column of the adjacent row, and Enter commits. Consuming Tab
   * keeps the editor from handling it. When Enter also produces the text field's action event, the
   * second close finds editing already false and does nothing.
   */
  public void keyPressed(KeyEvent kX) {
    if(kX.getKeyCode() == KeyEvent.VK_TAB) {
		if((kX.getModifiers() & KeyEvent.SHIFT_MASK) != 0) {
	      previousActiveField();
	      kX.consume();
	      return;
        } else {
	      nextActiveField();
	      kX.consume();
	      return;
		}
    } else if(kX.getKeyCode() == KeyEvent.VK_UP) {
	  if(editRow > 0) {
        createEditor(editRow - 1,editColumn);
        kX.consume();
	    return;
 	  }
	} else if(kX.getKeyCode() == KeyEvent.VK_DOWN) {
      if(editRow < this.items.size() - 1) {
   	    createEditor(this.editRow + 1,this.editColumn);
        kX.consume();
	    return;
	  }
    } else if(kX.getKeyCode() == KeyEvent.VK_ENTER) {
      if(editRow >= 0) closeAndUpdateEditor();
	}
  }
  public void keyReleased(KeyEvent kX) {}
  public void keyTyped(KeyEvent kX) {}
  public int getEditMode() {
    return this.editMode;
  }
  /**
   * Switching modes commits and closes any open editor, so an editor opened under the old mode
   * does not stay visible.
   */
  public void setEditMode(int i) {
    this.editMode = i;
	if(this.textEditor.isVisible() || this.checkEditor.isVisible())
	  closeAndUpdateEditor();
  }
  public void actionPerformed(ActionEvent aX) {
	// Enter in the text editor commits its value; the checkbox has no action event and commits
	// through keyPressed instead.
	if(aX.getSource() == this.textEditor) closeAndUpdateEditor();
  }
  protected void processFocusEvent(FocusEvent fX) {
    super.processFocusEvent(fX);
    if(fX.getID() == FocusEvent.FOCUS_GAINED) this.hasFocus = true;
    else this.hasFocus = false;
  }
  /**
   * Revalidating may change size, so scrollbar layout is recomputed after the normal validation.
   */
  public void validate() {
    super.validate();
	updateCanvas();
  }

/**
 *
 * Private utility methods
 *
 */
  private final int drawItem(Graphics g, Vector columns,
                             int height,Dimension dSize,
                             int index, int offset, Font font,
                             FontMetrics fm, int lineType,
							 boolean isAreaSelection) {
    // Draws one row at y offset and returns the height it used; with no font set nothing is drawn.
    int xPos = 1;
	Font f = font;
    if(font == null) return height;
	// Each lineType level takes 2 points off the font; e.g. a 12-point font at lineType 2 draws at
	// 8 points.
	if(lineType > 0) {
      f = new Font(font.getName(),font.getStyle(),
                   font.getSize() - (lineType + lineType));
	  g.setFont(f);
	  fm = g.getFontMetrics();
    }


    g.setFont(f);

	// Only as many columns as both the row and the column list provide are drawn.
	int cc = (columns.size() < this.columnSizes.size()) ? columns.size() : this.columnSizes.size();
    if(isIndexSelected(index) || isAreaSelection) {
      g.setColor(SystemColor.textHighlight);
      g.fillRect(1,offset,dSize.width - 1,height);
      g.setColor(java.awt.Color.white);
    } else {
      g.setColor(java.awt.Color.white);
      g.fillRect(1,offset,dSize.width - 1,height);
      g.setColor(SystemColor.textText);
    }

    for(int i = this.firstColumn;i < cc;i++) {
      Object o;
      int cSize = ((Integer) this.columnSizes.elementAt(i)).intValue();
      int cAlign = LEFT;

      if((this.columnAlignments != null) && (i < this.columnAlignments.size()))
        cAlign = ((Integer) this.columnAlignments.elementAt(i)).intValue();

      // Narrows the last visible column to end at the right edge; e.g. panel width 300, xPos 250
      // and width 100 give 49.
      if(xPos + cSize > dSize.width - 1)
        cSize = dSize.width - xPos - 1;


      // Each cell's colour array is read in pairs: entries 0 and 1 hold normal foreground and
      // background, and entries 2 and 3 hold selected ones.
      int tColour = (isIndexSelected(index) || isAreaSelection) ? 2 : 0;

	  if(xPos + cSize > dSize.width - 1) {
	    break;
      } else if(i >= columns.size()) {
	    o = columns.elementAt(columns.size() - 1);
	  } else {
        o = columns.elementAt(i);
	  }
	  drawCell(g,o,lineType,xPos + 1,offset,cSize,height,fm,
               cAlign,false,((ListItem) o).colour[tColour],((ListItem) o).colour[tColour + 1]);
	  // Records the rightmost column actually drawn, which positionEditor uses to decide whether
	  // the edited cell is visible.
	  this.lastColumn = i;
      // Restores the row font, because drawCell may switch to a styled font for the cell.
      g.setFont(f);
	  xPos += cSize;
	  if(i >= columns.size()) break;
    }

    // The keyboard cursor is outlined on top of the row after all cells are drawn.
    if(index == this.cursorIndex) {
        g.setColor(SystemColor.activeCaptionBorder);
        g.drawRoundRect(1,offset,dSize.width - 1,height - 1,4,4);
    }

    return height;
  }
  /**
   * Fills the cell background, then draws by item type: a String aligned with its baseline at font
   * height, an Image aligned by its width, or a check mark when a Boolean is true. Headers pass
   * inhibitEdit so they never get the edit frame.
   */
  private final void drawCell(Graphics g, Object o, int lineType, int offsetX, int offsetY, int itemWidth, int itemHeight, FontMetrics fm, int textAlign, boolean inhibitEdit, Color fColor, Color bColor) {

    ListItem li = (ListItem) o;

    g.setColor(bColor);
    g.fillRect(offsetX - 1,offsetY,itemWidth - 1,itemHeight);

    if(li.item instanceof String) {
	  g.setColor(fColor);
      // Left-aligned text is indented by 2 pixels per lineType level, matching the smaller font.
      int hOffset = offsetX + (lineType + lineType);
	  // A non-negative textAttr is used as the Font style for this cell's text.
	  if(li.textAttr >= 0) {
        Font f = g.getFont();
		g.setFont(new Font(f.getName(),li.textAttr,f.getSize()));
        fm = g.getFontMetrics();
      }
      int textWidth = fm.stringWidth((String) li.item);

      switch(textAlign) {
        case LEFT:
          g.drawString(((String) li.item), hOffset, offsetY +
                             fm.getHeight());
          break;
        case CENTER:
          // Centred text starts half the spare width in; e.g. width 100 and text 40 start at
          // offsetX + 30.
          g.drawString(((String) li.item),
                             offsetX + ((itemWidth - textWidth) >> 1),
                             offsetY + fm.getHeight());
          break;
        case RIGHT:
          g.drawString(((String) li.item),
                             offsetX + (itemWidth - textWidth) - 2,
                             offsetY + fm.getHeight());
          break;
      }
      if(li.editable && !inhibitEdit) {
        Color origColour = g.getColor();
        g.setColor(java.awt.Color.lightGray);
        g.drawRect(offsetX - 1,offsetY,itemWidth - 2,itemHeight);
        g.setColor(origColour);
	  }
    } else if(li.item instanceof Image) {
      switch(textAlign) {
        case LEFT:
          g.drawImage((Image) li.item,offsetX,offsetY,null);
  		    break;
  	    case CENTER:
  		    g.drawImage((Image) li.item,offsetX - 2 + ((itemWidth - ((Image) li.item).getWidth(null)) >> 1),offsetY,null);
  		    break;
        case RIGHT:
          g.drawImage((Image) li.item,offsetX - 2 + (itemWidth - ((Image) li.item).getWidth(null)),offsetY,null);
          break;
      }
    } else if(li.item instanceof Boolean) {
	  if(((Boolean) li.item).booleanValue()) {
        g.setColor(fColor);
        // The tick fills a square 8 pixels smaller than the shorter cell side, centred in the
        // cell; each of the three line pairs is drawn one pixel higher, giving a 3-pixel-thick
        // mark. E.g. a 16x80 cell gives an 8-pixel tick.
        int tick = itemWidth > itemHeight ? itemHeight : itemWidth;
   	    tick = tick - 8;
        int xTickPos = (itemWidth >> 1) + offsetX - (tick >> 1);
        int yTickPos = (itemHeight >> 1) + offsetY - (tick >> 1);
        g.drawLine(xTickPos                 ,yTickPos + (2 * tick / 3),xTickPos + (tick / 3),yTickPos + tick);
        g.drawLine(xTickPos + (tick / 3)    ,yTickPos + tick          ,xTickPos + tick          ,yTickPos);
        g.drawLine(xTickPos                 ,yTickPos + (2 * tick / 3),xTickPos + (tick / 3),yTickPos + tick - 1);
        g.drawLine(xTickPos + (tick / 3)    ,yTickPos + tick - 1,xTickPos + tick ,    yTickPos);
        g.drawLine(xTickPos                 ,yTickPos + (2 * tick / 3),xTickPos + (tick / 3),yTickPos + tick - 2);
        g.drawLine(xTickPos + (tick / 3)    ,yTickPos + tick - 2      ,xTickPos + tick    ,yTickPos);
      }
    }
  }
  /**
   * Draws headers only when there are at least as many alignments and headers as sizes. Each
   * header is clipped to its column and drawn raised, except the pressed column, which is sunken.
   * A sort arrow is drawn at the right of the selected column. Header entries are passed to
   * drawCell, which casts them to ListItem.
   */
  private final void paintHeaders(Graphics g, Dimension dim, int headerHeight, FontMetrics fm) {
    int xPos = 0;
	Font f = g.getFont();
	if((this.columnSizes != null)
	   && (this.columnAlignments != null)
	   && (this.columnHeaders != null)
	   && (this.columnAlignments.size() >= this.columnSizes.size())
	   && (this.columnHeaders.size() >= this.columnSizes.size())) {
      for(int i = this.firstColumn;i < this.columnSizes.size();i++) {
        g.setFont(f);
        int width = ((Integer) this.columnSizes.elementAt(i)).intValue();
        int align = ((Integer) this.columnAlignments.elementAt(i)).intValue();
        g.setClip(xPos,0,width,headerHeight);
        Object o;
  	    if(i < this.columnHeaders.size()) {
          o = this.columnHeaders.elementAt(i);
	    } else {
	      o = "";
	    }
	    drawCell(g,o,0,xPos + 1,1,width,headerHeight,fm,align,true,SystemColor.controlText,SystemColor.control);
        drawCellBorder(g,xPos,0,width,headerHeight,(i != this.pressColumn));
        if(this.selectedColumn == i && this.selectedColumnState > 0) {
		  switch(this.selectedColumnState) {
            case ArrowDown:
              g.setColor(java.awt.Color.black);
              g.drawLine(xPos + width - 8,2,xPos + width - 2,2 );
              g.drawLine(xPos + width - 8,2,xPos + width - 5,8);
              g.setColor(java.awt.Color.white);
              g.drawLine(xPos + width - 5,8,xPos + width - 2,2);
              break;
            case ArrowUp:
              g.setColor(java.awt.Color.white);
              g.drawLine(xPos + width - 5,2,xPos + width - 2,8);
              g.drawLine(xPos + width - 8,8,xPos + width - 2,8);
              g.setColor(java.awt.Color.black);
              g.drawLine(xPos + width - 8,8,xPos + width - 5,2);
              break;
          }
	    }
        xPos += width;
        // Stops once the running x passes the panel width, since further headers would be clipped
        // away.
        if(xPos > dim.width) break;
      }
    }
	// Restores the full clip so rows drawn afterwards are not limited to the last header column.
	g.setClip(0,0,dim.width,dim.height);
  }
  /**
   * Draws a 1-pixel bevel: light top and left with dark bottom and right when raised, reversed
   * when sunken; the caller's colour is restored.
   */
  private final void drawCellBorder(Graphics g, int offsetX, int offsetY, int itemWidth, int itemHeight, boolean raised) {
    Color co = g.getColor();
    if(raised) {
       g.setColor(SystemColor.controlLtHighlight);
    } else {
       g.setColor(SystemColor.controlDkShadow);
    }
    g.drawLine(offsetX,offsetY,offsetX+itemWidth-1,offsetY);
    g.drawLine(offsetX,offsetY,offsetX,offsetY+itemHeight-1);
    if(raised) {
       g.setColor(SystemColor.controlDkShadow);
    } else {
       g.setColor(SystemColor.controlLtHighlight);
    }
    g.drawLine(offsetX+1,offsetY + itemHeight-1,offsetX + itemWidth-1,offsetY + itemHeight-1);
    g.drawLine(offsetX+itemWidth-1,offsetY+1,offsetX+itemWidth-1,offsetY + itemHeight-1);
    g.setColor(co);
  }

  /**
   * Maps y to a row by removing the header (when drawn) and the 1-pixel border, dividing by
   * itemHeight and adding firstLine. E.g. header 16, itemHeight 16 and y 50 give (49-16)/16 = 2,
   * so row firstLine+2. Returns -1 for an empty list, a header hit or y below all rows;
   * mouseReleased still checks the result against the row count.
   */
  public int locationToIndex(Point pX) {
    int row = -1;
    int y = (int) pX.getY();

	if(this.items.size() > 0) {
      int pos = (this.drawHeaders) ? this.headerHeight : 0;
	  if(y < this.items.size() * this.itemHeight + pos) {
	    if(y > this.headerHeight || !this.drawHeaders) {
		  this.hoverIndex = ((y - 1) - pos) / this.itemHeight;
	      row = this.firstLine + this.hoverIndex;
		}
	  }
	}
    return row;
  }
  /**
   * Walks column widths from firstColumn starting at x=0; returns -1 when x lies past the last
   * column.
   */
  public int locationToColumn(Point pX) {
    int column = -1;
    int x = (int) pX.getX();
    int xPos = 0;
    for(int i = this.firstColumn; i < this.columnSizes.size(); i++) {
      int width = ((Integer) this.columnSizes.elementAt(i)).intValue();
      if(x >= xPos && x < xPos +width) {
        column = i;
        break;
      } else {
        xPos += width;
      }
    }
    return column;
  }
  /**
   * Keeps firstLine from going past the point where the last rows fill the view; e.g. 50 rows with
   * visibleLines 10 cap it at 41.
   */
  protected void processVScroll(AdjustmentEvent aX) {
    this.firstLine = aX.getValue();
    int max = this.items.size() - this.visibleLines + 1;
    if (this.firstLine > max)
      this.firstLine = max;
    repaint();
  }

  public void setAllowDeselect(boolean b) {
    this.allowDeselect = b;
  }

  /**
   * A header press only records the column and repaints it sunken; a row press records pressIndex
   * for comparison on release.
   */
  public void mousePressed(MouseEvent mX){
    if(!this.hasFocus) requestFocus();

    this.pressColumn = locationToColumn(mX.getPoint());

	if(mX.getY() < this.headerHeight && this.drawHeaders) {
      repaint();
	  return;
	}

    this.pressIndex = locationToIndex(mX.getPoint());
  }
  /**
   * A header release on the pressed column cycles its sort state and fires "C,column,state"; e.g.
   * clicking column 2 three times fires states 1, 2, then 0. A row release on the pressed row
   * updates cursor and selection; a double click fires "L,row" or, in double-click edit mode on an
   * editable cell, opens the editor.
   */
  public void mouseReleased(MouseEvent mX){
	if(mX.getY() < this.headerHeight && this.drawHeaders) {
	  int col = locationToColumn(mX.getPoint());
	  if(this.pressColumn == col){
	    if(this.selectedColumn == col) {
          this.selectedColumnState++;
		  this.selectedColumnState = (this.selectedColumnState > 2) ? 0 : this.selectedColumnState;
	    } else {
	      this.selectedColumnState = 1;
	    }
	    this.selectedColumn = col;
		fireActionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,
                                            new StringBuffer("C,").append(this.selectedColumn).append(",").
	    	                                append(this.selectedColumnState).toString()));
	  }
	} else {
      int index;
      // Press and release must hit the same existing row, so a drag between rows selects nothing.
      if((index = locationToIndex(mX.getPoint())) != -1 && this.pressIndex == index && index < this.items.size()) {
        this.clickedIndex = index;
        this.cursorIndex = this.clickedIndex;
        if(isMultipleMode() && isModifierRequired()) {
          if(mX.isControlDown() || mX.isShiftDown()) {
    		    if(isIndexSelected(this.clickedIndex)) {
    		        // The second click of a double click does not deselect, so the row stays
    		        // selected for the double-click action.
    		        if(mX.getClickCount() < 2) doDeselect(this.clickedIndex,true);
                } else {
                    doSelect(this.clickedIndex,true);
      	        }
              } else {
                // A plain click in modifier mode clears the selection, firing DESELECTED events,
                // before selecting the clicked row.
                doSelect(-1,true);
                doSelect(this.clickedIndex,true);
    		  }
          } else if(isIndexSelected(this.clickedIndex)) {
    	    if(mX.getClickCount() < 2) {
    	        if(isMultipleMode() || this.allowDeselect) doDeselect(this.clickedIndex,true);
    		}
		  } else {
            doSelect(this.clickedIndex,true);
          }
   	      if(mX.getClickCount() > 1) {
            // Fires the list action unless double-click editing applies to a pressed column that
            // holds an editable cell in that row.
            if(this.editMode != EditDoubleClick
               || this.pressColumn < 0 || this.pressColumn >= ((Vector)this.items.elementAt(this.pressIndex)).size()
               || !((ListItem) ((Vector)this.items.elementAt(this.pressIndex)).elementAt(this.pressColumn)).editable) {
              fireActionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,
                                                  new StringBuffer("L,").append(Integer.toString(this.clickedIndex)).toString()));
			} else {
              this.createEditor(this.pressIndex,this.pressColumn);
			}
    	  } else if(this.editing && this.editMode == EditDoubleClick) {
            closeAndUpdateEditor();
          }
        }
     }
     // Cleared so the pressed header is drawn raised again on the repaint.
     this.pressColumn = -1;
     repaint();
  }

  /**
   * Uses no layout manager, so the scrollbars and editors keep the bounds set by setBounds. Focus
   * traversal keys are disabled on the editors so Tab reaches keyPressed instead of moving focus.
   */
  protected void componentSetUp() throws Exception {
    setLayout(null);
    this.hScroll.setOrientation(java.awt.Scrollbar.HORIZONTAL);
    add(hScroll);
    add(vScroll);

    this.hScroll.setVisible(false);
    this.hScroll.addAdjustmentListener(this);

    this.vScroll.setVisible(false);
    this.vScroll.addAdjustmentListener(this);

    this.textEditor.setVisible(false);
    this.checkEditor.setVisible(false);

    add(this.textEditor);
    add(this.checkEditor);

    this.textEditor.addKeyListener(this);
    this.textEditor.setFocusTraversalKeysEnabled(false);
    this.checkEditor.addKeyListener(this);
    this.checkEditor.setFocusTraversalKeysEnabled(false);

    this.textEditor.addActionListener(this);
  }
  /**
   * Clamps the target to 0..size-1 and scrolls only when the row leaves the view in the travel
   * direction. E.g. firstLine 10 and visibleLines 8 moving down to 18 gives 18-10-8+1 = 1, so
   * showLine(18) makes firstLine 11.
   */
  private void moveCursor(int index, boolean scrollUp) {
    if(index < 0) index = 0;
    if(index >= this.items.size() - 1) index = items.size() - 1;
	if(scrollUp) {
      if(this.firstLine > index)
        showLine(index);
	} else {
      if(index - this.firstLine - this.visibleLines + 1 > 0) {
        showLine(index);
      }
	}
	this.cursorIndex = index;
	repaint();
  }
  /**
   * Vertical is evaluated first, and the horizontal pass evaluates vertical again, because each
   * bar's presence changes the space left for the other.
   */
  protected void updateCanvas() {
    createVScrollIfRequired();
    createHScrollIfRequired();
    repaint();
  }

  /**
   * Does nothing before the panel has a height. Shows the vertical scrollbar when all rows plus
   * the header exceed the height left by the horizontal bar; otherwise it scrolls to the top and
   * hides it. E.g. height 200, header 16 and itemHeight 16 give a visible amount of (200-16-2)/16
   * = 11 rows.
   */
  protected void createVScrollIfRequired() {
    int height = getSize().height;
    int width = getSize().width;
    int vHeight;

    if(height < 1) return;

    if(this.hScroll.isVisible()) height -= this.hScroll.getSize().height;

    if(this.items.size() * this.itemHeight + this.headerHeight > height) {
      vHeight = (height - this.headerHeight - 2) / this.itemHeight;
      this.vScroll.setBounds(width - this.vScroll.getPreferredSize().width - 1,
                             0,this.vScroll.getPreferredSize().width, height);
      this.vScroll.setVisible(true);
      // Scrollbar.setValues clamps the value into its range, and reading it back keeps firstLine
      // within valid rows.
      this.vScroll.setValues(this.firstLine,vHeight,0,this.items.size());
      this.firstLine = this.vScroll.getValue();
      this.vScroll.setBlockIncrement(vHeight);
    } else {
      showLine(0);
      this.vScroll.setVisible(false);
    }
    doLayout();
  }
  /**
   * Sums all column widths and shows the horizontal scrollbar when the total exceeds the panel
   * width. Its range is in whole columns, with one column visible and a block step of two. It then
   * re-evaluates the vertical bar and resets firstColumn to 0, matching the scrollbar value just
   * set.
   */
  protected void createHScrollIfRequired() {
    int height;
    int width;
    int tWidth=0;

    if(getSize().width < 1) return;

    height = getSize().height;
    width = getSize().width;
    if(this.vScroll.isVisible()) width -= this.vScroll.getSize().width;

    for(int i = 0;i < this.columnSizes.size();i++)
      tWidth += ((Integer) this.columnSizes.elementAt(i)).intValue();
    if(tWidth > getSize().width) {
      this.hScroll.setBounds(0, height - this.hScroll.getPreferredSize().height - 1,
                             width,this.hScroll.getPreferredSize().height);
      this.hScroll.setVisible(true);
      this.hScroll.setValues(0,1,0,this.columnSizes.size());
      this.hScroll.setBlockIncrement(2);
    } else {
      this.hScroll.setVisible(false);
    }
    createVScrollIfRequired();
    this.firstColumn = 0;
    doLayout();
  }
  /**
   * Copies the visible editor's value into the cell only when it differs from the current item,
   * marks the cell modified, repaints and fires "U,row,column,value", e.g. "U,3,1,true"; an
   * unchanged value fires nothing.
   */
  private final void commitEditor(int row, int column) {
    if(this.textEditor.isVisible() || this.checkEditor.isVisible()) {
      boolean b = false;
      ListItem li = (ListItem) ((Vector) this.items.elementAt(row)).elementAt(column);
      String value = "";
        if(this.textEditor.isVisible()){
          value = this.textEditor.getText();
          if(li.item == null || !li.item.equals(value)) {
            li.item = value;
            b = true;
          }
        } else {
          Boolean state = new Boolean(this.checkEditor.getState());
          if(li.item == null || !li.item.equals(state)) {
            li.item = state;
            b = true;
            value = state.toString();
          }
        }
        if(b) {
          li.modified = true;
          repaint();
          fireActionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,
                                              new StringBuffer("U,").append(Integer.toString(row)).append(",").
                                              append(Integer.toString(column)).append(",").
											  append(value).toString()));
        }
    }
  }
  /**
   * Records the edited cell, then hides both editors when the cell lies outside the drawn rows or
   * columns. Otherwise it places the editor for the item type, with x from the widths before the
   * column and y from the row offset. E.g. row 5, firstLine 2, itemHeight 16 and header 16 give y
   * = 3*16+16+2 = 66, or 50 without headers. Cells of any other type get no editor.
   */
  private final void positionEditor(int row, int column) {
	this.editRow = row;
	this.editColumn = column;
    if(row < this.firstLine || row > this.firstLine + this.visibleLines
	   || column < this.firstColumn || column > this.lastColumn) {
      this.textEditor.setVisible(false);
      this.checkEditor.setVisible(false);
	  return;
	}
    Vector v = (Vector) this.items.elementAt(row);
    ListItem li = (ListItem) v.elementAt(column);
    int x = 0;
    for(int i = this.firstColumn;i < column;i++)
      x += ((Integer) this.columnSizes.elementAt(i)).intValue();

	// A cell starting beyond the panel's right edge gets no visible editor.
	if(x > getSize().width) {
	  this.textEditor.setVisible(false);
	  this.checkEditor.setVisible(false);
	  return;
	}

    int y = (row - this.firstLine) * this.itemHeight + this.headerHeight + 2;
	if(!this.drawHeaders) y = y - this.headerHeight;
    int width = ((Integer) this.columnSizes.elementAt(column)).intValue();
    int height = this.itemHeight;

    if(li.item instanceof String) {
      this.textEditor.setBounds(x,y,width,height);
      this.textEditor.setVisible(true);
    } else if(li.item instanceof Boolean) {
      this.checkEditor.setBounds(x,y,width,height);
      this.checkEditor.setVisible(true);
    }
    return;
  }
  /**
   * Commits any open edit first, so moving between cells keeps earlier changes; a non-editable
   * target leaves no editor open. The editor is loaded with the cell value and focused.
   */
  public void createEditor(int row, int column) {
    Vector v = (Vector) this.items.elementAt(row);
    ListItem li = (ListItem) v.elementAt(column);

    closeAndUpdateEditor();

    if(!li.editable) return;

    this.editing = true;

    positionEditor(row,column);

	if(li.item instanceof String) {
      this.textEditor.setText(li.item.toString());
      this.textEditor.requestFocus();
	} else if(li.item instanceof Boolean) {
	  this.checkEditor.setState(((Boolean) li.item).booleanValue());
	  this.checkEditor.requestFocus();
    }
  }
  /**
   * Commits the value and then hides the editor; cancelEditor alone hides it and discards whatever
   * was typed.
   */
  public void closeAndUpdateEditor() {
    if(this.editing) {
	  commitEditor(this.editRow,this.editColumn);
      cancelEditor();
	}
  }
  public void cancelEditor() {
    if(this.editing) {
      this.editing = false;
      this.textEditor.setVisible(false);
      this.checkEditor.setVisible(false);
	}
  }
  /**
   * Called after each paint so the editor follows scrolling and reappears when its cell scrolls
   * back into view.
   */
  protected void displayEditor() {
    if(!this.editing) return;
    positionEditor(this.editRow,this.editColumn);
  }
  /**
   * The horizontal scrollbar value is a column index, not a pixel offset.
   */
  protected void processHScroll(AdjustmentEvent aX) {
    this.firstColumn = aX.getValue();
    repaint();
  }
  /* * CONSTRUCTORS * */
  public ComplexList() {
    // componentSetUp must run before anything else, because it adds the scrollbars and editors
    // that later layout and painting read. The seeded heights give hit-testing usable values
    // before the first paint. enableEvents routes events to the process* overrides even when no
    // listeners are registered, and a setup failure is only printed.
    try {
       componentSetUp();
       this.firstColumn = 0;
       this.itemHeight = 14;
       this.headerHeight = 14;
       setBackground(java.awt.Color.white);
       enableEvents(AWTEvent.COMPONENT_EVENT_MASK |
                    AWTEvent.MOUSE_EVENT_MASK |
                    AWTEvent.MOUSE_MOTION_EVENT_MASK |
                    AWTEvent.KEY_EVENT_MASK |
                    AWTEvent.FOCUS_EVENT_MASK);
    }
    catch(Exception e) {
       e.printStackTrace();
    }
  }
}
