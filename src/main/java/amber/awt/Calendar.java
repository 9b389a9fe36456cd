package amber.awt;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Shows a 6 by 7 grid of day cells, filled with prior-month days, then this month's days, then
 * next-month days. Selection and currentDay are cell indexes 0 to 41, not days of the month.
 */
public class Calendar extends Canvas implements ItemSelectable {

	/**
	 * 6 rows of 7 columns.
	 */
	public static final int NoDaysDisplayed=42;

	private int startingDay=0;
	private int monthLength=30;
	private int priorMonthLength=30;
	private int currentDay=-1;

	private String[] dayNames={"Sun","Mon","Tue","Wed","Thur","Fri","Sat"};
	/**
	 * Indexed by cell position, so a selection stays on the same cell when the month configuration
	 * changes.
	 */
	private boolean[] selected=new boolean[NoDaysDisplayed];

	/**
	 * These three are recomputed by paint and read by getCellFromEvent, so hit testing uses the
	 * geometry of the last paint.
	 */
	private int headerHeight=0;
	private int rowHeight=0;
	private int columnWidth=0;

	protected boolean validEvent =false;

	protected boolean multipleMode=false;
	/**
	 * -1 means no cell. A release only acts when it lands on the cell recorded here.
	 */
	private int pressedCell=-1;

	/**
	 * Replaced with a new copy on every add or remove and never modified in place, so the fire
	 * methods can iterate the reference they read.
	 */
	private transient Vector actionListeners;
    private transient Vector itemListeners;

	private String startingDayError="Starting Day outside bounds";
	private String currentDayError="Current Day outside bounds";
	private String monthLengthError="Month Length outside bounds";
	private String priorMonthLengthError="Prior Month Length outside bounds";

	/**
	 * Sets the day number which the current month begins on.
	 * @param startingDay Ranges from 0 to 6 (Sunday to Saturday)
	 * @exception IllegalArgumentException if startingDay is outside 0 to 6.
	 */
	public void setStartingDay(int startingDay) {
		if(startingDay<0 || startingDay>6)
			throw new IllegalArgumentException(startingDayError);
		this.startingDay=startingDay;
		repaint();
	}
	public int getStartingDay() {
		return startingDay;
	}

	/**
	 * Sets the day which is the current day.
	 * @param currentDay Ranges from -1 for not highlighted ot 0 to 41 illustrating a day
	 * @exception IllegalArgumentException if currentDay is outside -1 to 41.
	 */
	public void setCurrentDay(int currentDay) {
		if(currentDay < -1 || currentDay>=NoDaysDisplayed)
			throw new IllegalArgumentException(currentDayError);
		this.currentDay=currentDay;
		repaint();
	}
	public int getCurrentDay() {
		return currentDay;
	}

	/**
	 * Sets the length of the current month
	 * @param monthLength Ranges from 0 to 31
	 * @exception IllegalArgumentException if monthLength is outside 0 to 31.
	 */
	public void setMonthLength(int monthLength) {
		if(monthLength<0 || monthLength>31)
			throw new IllegalArgumentException(monthLengthError);
		this.monthLength=monthLength;
		repaint();
	}
	public int getMonthLength() {
		return monthLength;
	}

	/**
	 * Sets the length of the last month
	 * @param priorMonthLength Ranges from 0 to 31
	 * @exception IllegalArgumentException if priorMonthLength is outside 0 to 31.
	 */
	public void setPriorMonthLength(int priorMonthLength) {
		if(priorMonthLength<0 || priorMonthLength>31)
			throw new IllegalArgumentException(priorMonthLengthError);
		this.priorMonthLength=priorMonthLength;
		repaint();
	}
	public int getPriorMonthLength() {
		return priorMonthLength;
	}

	/**
	 * Set the configuration of the calendar
	 * @param startingDay is the weekday the month starts on
	 * @param monthLength is the length of the current month
	 * @param priorMonthLength is the length of the prior month
	 * @exception IllegalArgumentException if the monthLength is outside 0 to 31
	 * OR if the priorMonthLength is outside 0 to 31
	 * OR if startingDay is greater than monthLength.
	 */
	public void setMonthConfiguration(int startingDay, int monthLength, int priorMonthLength) {
		// Every argument is checked before any field is assigned, so a rejected call leaves the
		// calendar unchanged.
		if(monthLength < 0 || monthLength >31)
			throw new IllegalArgumentException(monthLengthError);
		if(priorMonthLength < 0 || priorMonthLength >31)
			throw new IllegalArgumentException(priorMonthLengthError);
		// Since startingDay is at most 6 and monthLength at most 31, at most 37 cells are used,
		// leaving at least 5 next-month cells.
		if(startingDay < 0 || startingDay > 6)
			throw new IllegalArgumentException(startingDayError);

		this.startingDay=startingDay;
		this.monthLength=monthLength;
		this.priorMonthLength=priorMonthLength;

		repaint();
	}

	/**
	 * Order matters: drawHeader sets columnWidth and headerHeight, and drawGridLines sets
	 * rowHeight. drawDays needs all three.
	 */
	public void paint(Graphics g) {
		Dimension d = getSize();
		FontMetrics fm = g.getFontMetrics();
		drawHeader(g,d,fm);
		drawGridLines(g,d,fm);
		drawDays(g,d,fm);
	}

	/**
	 * Draws the header, consisting of the Day Names (Sun to Sat)
	 * @param g a Graphics object with which the header is drawn
	 * @param d a Dimension which represents the size of the calendar
	 * @param fm the FontMetrics object with which the text is rendered and aligned.
	 */
	private final void drawHeader(Graphics g, Dimension d, FontMetrics fm) {
		// Integer division leaves up to 6 pixels spare at the right. For example, a width of 200
		// gives columns of 28 with 4 pixels unused.
		columnWidth = d.width / 7;

		int height = fm.getHeight();
		headerHeight = height + fm.getMaxDescent();

		// Shade the header
		g.setColor(SystemColor.control);
		g.fillRect(1, 1, columnWidth * 7, headerHeight);

		// Draw the surround box around the header
		g.setColor(SystemColor.controlLtHighlight);
		g.drawLine(1, 1, columnWidth * 7, 1);
		g.drawLine (1, 1, 1, headerHeight + 1);

		g.setColor(SystemColor.controlDkShadow);
		g.drawLine(1, headerHeight, columnWidth * 7 - 1, headerHeight);
		g.drawLine(columnWidth * 7 - 1, 1, columnWidth * 7 - 1, headerHeight);

		// Draw the columns of the header
		for (int x = 0; x < 7; ++x) {
			g.setColor(SystemColor.controlText);

			// Half the spare width centres the name. It goes negative when the name is wider than
			// the column, so the text starts left of the cell.
			int sw = columnWidth - fm.stringWidth(dayNames[x]);
			g.drawString(dayNames[x], columnWidth * x + (sw >> 1), height);

			g.setColor(SystemColor.controlDkShadow);
			// A dark line with a light line one pixel to its right forms the groove between
			// columns. The light line is skipped after the last column.
			g.drawLine(columnWidth * (x + 1) - 2, 0, columnWidth * (x + 1) - 2, headerHeight - 1);

			if (x < 6) {
				g.setColor(SystemColor.controlLtHighlight);
				g.drawLine(columnWidth * (x + 1) - 1, 0, columnWidth * (x + 1) - 1, headerHeight - 1);
			}
		}
	}

	/**
	 * Draws the raised grid of six rows by seven columns of day cells
	 * below the header, and computes the row height.
	 * @param g a Graphics object with which the grid is drawn
	 * @param d a Dimension which represents the size of the calendar
	 * @param fm the FontMetrics object with which the text is rendered and aligned.
	 */
	private final void drawGridLines(Graphics g, Dimension d, FontMetrics fm) {
		// Same formula as headerHeight in drawHeader, so the grid starts directly under the
		// header.
		int height = fm.getHeight() + fm.getMaxDescent();
		// The minimum row is 1.3 times the text height. For example, 20 gives 26.
		rowHeight = (int)(height * 1.3);

		// When the component is taller than the minimum grid, rows stretch to fill it. For
		// example, a height of 200 with a text height of 20 gives (200-20)/6 = 30.
		rowHeight = (d.height > (height + (rowHeight * 6)))
				? (d.height - height) / 6 : rowHeight;

		int y2 = height + (rowHeight * 6) + 1;

		for (int x = 0; x < 7; ++x) {
			// Draw the vertical lines
			g.setColor(SystemColor.controlLtHighlight);
			g.drawLine(columnWidth * x, height + 1, columnWidth * x, y2 - 1);

			g.setColor(SystemColor.controlDkShadow);
			g.drawLine(columnWidth * (x + 1) - 2, height + 1, columnWidth * (x + 1) - 2, y2 - 1);
		}

		for (int y = 0; y < 6; ++y) {
			// Draw the horizontal lines at the top and bottom of each row
			g.setColor(SystemColor.controlLtHighlight);
			g.drawLine(0, height + (y * rowHeight) + 1, columnWidth * 7 - 2, height + (y * rowHeight) + 1);

			g.setColor(SystemColor.controlDkShadow);
			g.drawLine(0, height + ((y + 1) * rowHeight), columnWidth * 7 - 2, height + ((y + 1) * rowHeight));
		}
	}

	private final void drawDays(Graphics g, Dimension d, FontMetrics fm) {
		// index advances through all three loops, so it always equals the cell number being drawn.
		// That is what currentDay is compared with.
		int index=0;
		int fontHeight = fm.getHeight() + fm.getMaxDescent();

		// Every cell is repainted, so a deselected cell loses its old highlight. The rectangle is
		// inset to stay inside the bevel lines.
		for (int y = 0; y < NoDaysDisplayed; ++y) {
			if (selected[y]) {
				// Draw the background for the selected days
				g.setColor(Color.yellow);
			} else {
				g.setColor(getBackground());
			}
			g.fillRect(((y % 7) * columnWidth) + 1, headerHeight + (rowHeight * (y / 7)) + 2, columnWidth - 3, rowHeight - 2);
		}

		for (int x = 0; x < startingDay; ++x,index++) {
			// Numbers the tail of the prior month. For example, priorMonthLength 31 and
			// startingDay 3 give 29, 30, 31.
			String nrpm = Integer.toString(priorMonthLength - startingDay + x + 1);
			// Draw the previous month's days

			if (index == this.currentDay)
				drawDayNumber(g, fm, nrpm, Color.red, x, fontHeight);
			else
				drawDayNumber(g, fm, nrpm, SystemColor.inactiveCaption, x, fontHeight);
		}

		for (int x = 0; x < monthLength; ++x,index++) {
			int sd = x + startingDay;

			String nr = Integer.toString(x+1);

			if (index == this.currentDay)
				drawDayNumber(g,fm,nr,Color.red,sd,fontHeight);
			else
				drawDayNumber(g,fm,nr,getForeground(),sd,fontHeight);
		}

		// Draw the next month's days
		for (int x=0; x < NoDaysDisplayed - monthLength - startingDay; ++x,index++) {
			// Fills the cells from startingDay+monthLength through 41, numbering from 1 again.
			int sp = x + startingDay + monthLength;

			String nrnm = Integer.toString(x + 1);

			if (index == currentDay)
				drawDayNumber(g, fm, nrnm, Color.red, sp, fontHeight);
			else
				drawDayNumber(g,fm,nrnm, SystemColor.inactiveCaption,sp,fontHeight);
		}
	}

	private final void drawDayNumber(Graphics g, FontMetrics fm, String day, Color c, int idx, int fontHeight) {
		g.setColor(c);
		int sw = columnWidth - fm.stringWidth(day);
		// The baseline sits fontHeight below the top of the cell's row.
		g.drawString(day,(sw >> 1) + (idx % 7) * columnWidth,headerHeight + (rowHeight * (idx / 7)) + fontHeight);
	}

	/**
     * Processes mouse events occurring on this component by
     * dispatching them to any registered MouseListener objects,
     * then handling presses and releases for cell selection.
     * <p>
     * This method is not called unless mouse events are
     * enabled for this component. Mouse events
     * are enabled when a MouseListener object is registered
     * via addMouseListener() or if mouse events are enabled
     * via enableEvents().
     * @param e the mouse event
     * @see java.awt.event.MouseEvent
     * @see java.awt.event.MouseListener
     * @see #addMouseListener
     * @see #enableEvents
     */
	protected void processMouseEvent(MouseEvent e) {
		// Registered MouseListeners see the event before the selection changes. MOUSE_CLICKED is
		// ignored because selection is handled on release.
		super.processMouseEvent(e);
		switch (e.getID()) {
		case MouseEvent.MOUSE_CLICKED:
			break;
		case MouseEvent.MOUSE_PRESSED:
			mousePressed(e);
			break;
		case MouseEvent.MOUSE_RELEASED:
			mouseReleased(e);
			break;
		}
	}
	/**
	* Remembers the cell under the mouse when the button is pressed.
	* @param e the mouse event
	* @see #processMouseEvent
	*/
	public void mousePressed(MouseEvent e) {
		pressedCell = getCellFromEvent(e);
	}

	public void mouseReleased(MouseEvent e) {
		int index;
		// Press and release must be on the same cell, so dragging off a cell cancels the click.
		// validEvent records whether the last release acted.
		if ((index = getCellFromEvent(e)) != -1 && index == pressedCell) {
			validEvent = true;
			// On a double click, the second release keeps the day selected and fires an action
			// event instead of an item event.
			if (isIndexSelected(index)) {
				// dont deselect if a doubleclick
				if (e.getClickCount() < 2)
					deselect(index);
			} else
				select(index);

			if (e.getClickCount() > 1) {
				fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Integer.toString(index)));
			} else {
				// Reports the state after the toggle above.
				fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, new Integer(index), (isIndexSelected(index)?ItemEvent.SELECTED:ItemEvent.DESELECTED)));
			}
		} else
			validEvent = false;
		repaint();
	}

	protected int getCellFromEvent(MouseEvent me) {
		int y;
		// The bottom edge itself is accepted. It maps to row 6, giving a cell of 42 or more, which
		// is rejected below.
		if ((y = me.getY()) < headerHeight || y > headerHeight + (rowHeight * 6))
			return -1;
		// Math.min puts clicks in the spare right margin into column 6.
		int cell =  (((y - headerHeight) / rowHeight) * 7) + Math.min(me.getX() / columnWidth, 6);
		if (cell >= NoDaysDisplayed)
			cell = -1;
		return cell;
	}
	// Methods which mimic the java.awt.List methods for the Calendar

    public void setSelectedItems(int[] items) {
		// Clears first. Out-of-range entries are dropped and duplicates are harmless. multipleMode
		// is not applied here, so several items can end up selected.
		deselectAll();
		for (int i=0; i<items.length; i++) {
			if (items[i]>=0 && items[i] <NoDaysDisplayed)
				selected[items[i]]=true;
		}
	}
    public void select(int index) {
		if (index >= selected.length || index < 0)
			throw new IndexOutOfBoundsException("No such item");
		else if (!selected[index]) {
			// In single mode every other cell is cleared first. Selecting an already selected cell
			// changes nothing and does not repaint.
			if (!multipleMode) {
				for (int i=0; i < NoDaysDisplayed; i++)
					selected[i]=false;
				selected[index]=true;
			} else {
				selected[index]=true;
			}
			repaint();
		}
	}

    public void deselectAll() {
		for (int i=0; i < selected.length; i++)
			selected[i]=false;
		repaint();
	}

    public void deselect(int index) {
		if (index >= selected.length || index < 0)
			throw new IndexOutOfBoundsException("No such item");
		else {
			if (selected[index]) {
				selected[index]=false;
				repaint();
			}
		}
	}

    /**
     * Returns the lowest selected cell, or -1 when none is selected.
     */
    public int getSelectedIndex() {
		int index=-1;
		for (int i=0; i< selected.length; i++) {
			if (selected[i]) {
				index=i;
				break;
			}
		}
		return index;
	}

    public boolean isIndexSelected(int index) {
		if (index >= selected.length || index < 0)
			throw new IndexOutOfBoundsException("No such item");
		else
			return selected[index];
	}

    public void setMultipleMode(boolean multipleMode) {
		this.multipleMode=multipleMode;
	}

    public boolean isMultipleMode() {
		return multipleMode;
	}

	// Listener registration and event dispatch

	/**
	 * Removes the specified action listener so that it no longer
	 * receives action events from this Calendar.  Action events
	 * are sent when a day is double-clicked.
	 *
	 * @param        listener    the action listener.
	 * @see          java.awt.event.ActionEvent
	 * @see          java.awt.event.ActionListener
	 * @see          #addActionListener
	 */
    public synchronized void removeActionListener(ActionListener listener) {
    	if (actionListeners != null && actionListeners.contains(listener)) {
	    	Vector v = (Vector) actionListeners.clone();
		    v.removeElement(listener);
		    actionListeners = v;
	    }
   	}
    /**
     * Adds the specified action listener to receive action events
     * from this Calendar.  Action events
	 * are sent when a day is double-clicked.
     * @param        listener    the action listener.
     * @see          java.awt.event.ActionEvent
     * @see          java.awt.event.ActionListener
     * @see          #removeActionListener
     */
    public synchronized void addActionListener(ActionListener listener) {
    	Vector v = (actionListeners == null) ? new Vector(2) : (Vector) actionListeners.clone();
    	if (!v.contains(listener)) {
	    	v.addElement(listener);
		    actionListeners = v;
	    }
	}
    /**
     * Dispatches the action event to every action listener
     * registered with addActionListener.
     * @param            e   the action event
     * @see              java.awt.event.ActionEvent
     * @see              java.awt.event.ActionListener
     * @see              #addActionListener
     */
	protected void fireActionPerformed(ActionEvent e) {
		if (actionListeners != null) {
			// The reference is read once. An add or remove during dispatch installs a new vector
			// and does not change this loop.
			Vector listeners = actionListeners;
			int i=0;
			int count=listeners.size();
			while (i < count) {
				((ActionListener)listeners.elementAt(i)).actionPerformed(e);
				i++;
			}
		}
	}
    /**
	 * Removes the specified item listener so that it no longer
	 * receives item events from this Calendar.  Item events
	 * are sent when days are selected or deselected in the calendar.
	 * @param        listener    the item listener.
     * @see          java.awt.event.ItemEvent
     * @see          java.awt.event.ItemListener
     * @see          #addItemListener
     */
    public synchronized void removeItemListener(ItemListener listener) {
       	if (itemListeners != null && itemListeners.contains(listener)) {
	    	Vector v = (Vector) itemListeners.clone();
		    v.removeElement(listener);
		    itemListeners = v;
	    }
   	}
    /**
     * Adds the specified item listener to receive item events
     * from this Calendar.  Item events
	 * are sent when days are selected or deselected in the calendar.
     * @param        listener    the item listener.
     * @see          java.awt.event.ItemEvent
     * @see          java.awt.event.ItemListener
     * @see          #removeItemListener
     */
    public synchronized void addItemListener(ItemListener listener) {
    	Vector v = (itemListeners == null) ? new Vector(2) : (Vector) itemListeners.clone();
    	if (!v.contains(listener)) {
	    	v.addElement(listener);
		    itemListeners = v;
	    }
    }
    /**
     * Dispatches the item event to every item listener
     * registered with addItemListener.
     * @param e the item event
     * @see java.awt.event.ItemEvent
     * @see java.awt.event.ItemListener
     * @see #addItemListener
     */
	protected void fireItemStateChanged(ItemEvent e) {
		if (itemListeners != null) {
			Vector listeners = itemListeners;
			int i=0;
			int count=listeners.size();
			while (i < count) {
				((ItemListener)listeners.elementAt(i)).itemStateChanged(e);
				i++;
			}
		}
	}
    /**
     * Returns the selected cell indexes as Integers in ascending order, or an empty array when
     * none are selected.
     */
    public Object[] getSelectedObjects() {
		int count = countSelected();
		Integer[] result = new Integer[count];

		int j=0;

		for (int i=0; i<NoDaysDisplayed && j<count; i++) {
			if (selected[i]) {
				result[j]=new Integer(i);
				j++;
			}
		}
		return result;
	}

	private final int countSelected() {
		int j=0;

		for (int i=0; i<NoDaysDisplayed; i++) {
			if (selected[i])
				j++;
		}
		return j;
	}

	public int[] getSelectedIndexes() {
		int count = countSelected();
		int[] result = new int[count];

		int j=0;

		for (int i=0; i<NoDaysDisplayed && j<count; i++) {
			if (selected[i]) {
				result[j]=i;
				j++;
			}
		}

		return result;
	}

	public Calendar() {
		// Enables mouse events without a listener so that processMouseEvent still runs.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}
}
