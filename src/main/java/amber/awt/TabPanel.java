/*
 * Keeps the names and panels vectors in the same order, and keeps the selected index pointing at
 * the same tab as tabs are inserted and removed. doLayout sizes every panel to the space beside
 * the strip and shows only the selected one. paint draws the labels left to right, and
 * processMouseEvent walks the same widths to find which label was pressed, so both must measure a
 * tab the same way.
 */
package amber.awt;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * A panel of tabs: a strip of labels, each a ListItem, and beside it the
 * panel of the selected tab. A click on a label selects its tab and tells
 * the item listeners the tab's index.
 */
public class TabPanel extends Panel implements ItemSelectable {
	private Vector names = new Vector();
	private Vector panels = new Vector();
	private Vector itemListeners = new Vector();
	/**
	 * -1 only while there are no tabs.
	 */
	private int selected = -1;
	/**
	 * 0 puts the strip at the top with the panels below it; any other value puts the strip at the
	 * bottom.
	 */
	private int tabLocation = 0;
	private boolean tabChangeEnabled = true;

	public void addTab(ListItem name, Container panel) {
		addTab(name, panel, panels.size());
	}

	public void addTab(ListItem name, Container panel, int index) {
		names.insertElementAt(name, index);
		panels.insertElementAt(panel, index);
		add(panel);
		// Keeps the same tab selected when the new one goes at or before it, and selects the first
		// tab added to an empty panel; with tab 2 selected, an insert at 1 makes it 3.
		if (selected < 0 || index <= selected)
			selected++;
		layoutTabs();
	}

	public void renameTab(ListItem name, int index) {
		names.setElementAt(name, index);
		repaint();
	}

	public void removeTab(int index) {
		remove((Container)panels.elementAt(index));
		names.removeElementAt(index);
		panels.removeElementAt(index);
		// The index moves back when an earlier tab goes, or when the selected last tab goes; with
		// three tabs and tab 2 selected, removing tab 2 selects 1, while removing a middle
		// selected tab selects the one after it.
		if (selected > index || selected >= panels.size())
			selected--;
		layoutTabs();
	}

	public void removeAllTabs() {
		// The panels are taken out of the container while the vector still holds them.
		for (int i = panels.size() - 1; i >= 0; i--)
			remove((Container)panels.elementAt(i));
		names.removeAllElements();
		panels.removeAllElements();
		selected = -1;
		layoutTabs();
	}

	public Container getPanel(int index) {
		return (Container)panels.elementAt(index);
	}

	public int getPanelCount() {
		return panels.size();
	}

	/**
	 * An index out of range is ignored, and unlike a click no item event is fired.
	 */
	public void show(int index) {
		if (index >= 0 && index < panels.size()) {
			selected = index;
			layoutTabs();
		}
	}

	public int getSelectedIndex() {
		return selected;
	}

	/**
	 * When false, mouse presses no longer change the tab, though show() still does.
	 */
	public void setTabChangeEnabled(boolean b) {
		tabChangeEnabled = b;
	}

	public void setTabLocation(int location) {
		tabLocation = location;
		layoutTabs();
	}

	private final void layoutTabs() {
		// Revalidating runs doLayout, which changes which panel is visible; the repaint redraws
		// the strip.
		invalidate();
		validate();
		repaint();
	}

	private final Font currentFont() {
		Font font = getFont();
		return (font != null) ? font : new Font("Dialog", Font.PLAIN, 12);
	}

	private final int stripHeight() {
		// The strip is the font height plus 6, or the tallest tab image plus 4 if that is more.
		int height = getFontMetrics(currentFont()).getHeight() + 6;
		for (int i = 0; i < names.size(); i++) {
			ListItem name = (ListItem)names.elementAt(i);
			if (name.image != null)
				height = Math.max(height, name.image.getHeight(this) + 4);
		}
		return height;
	}

	// a tab's label is drawn in its text style, when it has one
	private final Font tabFont(ListItem name) {
		Font font = currentFont();
		// A negative textAttr keeps the panel font's own style.
		return (name.textAttr >= 0) ? new Font(font.getName(), name.textAttr, font.getSize()) : font;
	}

	private final int tabWidth(ListItem name) {
		// The 12 leaves 6 pixels on each side of the text, matching the x + 6 used in paint.
		int width = getFontMetrics(tabFont(name)).stringWidth(String.valueOf(name.item)) + 12;
		if (name.image != null)
			width += name.image.getWidth(this) + 2;
		return width;
	}

	public void doLayout() {
		Dimension d = getSize();
		int strip = stripHeight();
		for (int i = 0; i < panels.size(); i++) {
			Container panel = (Container)panels.elementAt(i);
			panel.setBounds(0, (tabLocation == 0) ? strip : 0, d.width, d.height - strip);
			// Only the selected panel is shown; with no tabs there is nothing to show.
			panel.setVisible(i == selected);
		}
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		int strip = stripHeight();
		int y = (tabLocation == 0) ? 0 : d.height - strip;
		int x = 0;
		Font current = currentFont();
		g.setColor(getBackground());
		g.fillRect(0, y, d.width, strip);
		for (int i = 0; i < names.size(); i++) {
			ListItem name = (ListItem)names.elementAt(i);
			int width = tabWidth(name);
			// Entries 3 and 1 are the background of the selected and other tabs, and entries 2 and
			// 0 below are their text colours.
			g.setColor(name.colour[(i == selected) ? 3 : 1]);
			g.fillRect(x, y, width, strip);
			g.setColor(getForeground());
			g.drawRect(x, y, width - 1, strip - 1);
			int textX = x + 6;
			if (name.image != null) {
				g.drawImage(name.image, textX, y + 2, this);
				textX += name.image.getWidth(this) + 2;
			}
			g.setFont(tabFont(name));
			FontMetrics metrics = g.getFontMetrics();
			g.setColor(name.colour[(i == selected) ? 2 : 0]);
			// Centres the text in the strip: with strip 22, ascent 12 and descent 3, the baseline
			// is y + 15.
			g.drawString(String.valueOf(name.item), textX, y + (strip + metrics.getAscent() - metrics.getDescent()) / 2);
			x += width;
		}
		g.setFont(current);
		// Lets the container paint its lightweight children after the strip.
		super.paint(g);
	}

	protected void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED && tabChangeEnabled) {
			int strip = stripHeight();
			int y = (tabLocation == 0) ? 0 : getSize().height - strip;
			int x = 0;
			// A press outside the strip's rows selects nothing. Otherwise widths are summed in
			// paint order until one passes the press; with widths 40 and 60, x = 50 picks tab 1,
			// and a press right of all tabs picks none.
			for (int i = 0; i < names.size() && e.getY() >= y && e.getY() < y + strip; i++) {
				x += tabWidth((ListItem)names.elementAt(i));
				if (e.getX() < x) {
					selected = i;
					layoutTabs();
					// The event's item is the Integer index of the tab, not its ListItem.
					fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, new Integer(i), ItemEvent.SELECTED));
					break;
				}
			}
		}
		// Passing the event on lets any mouse listeners still receive it.
		super.processMouseEvent(e);
	}

	public synchronized void addItemListener(ItemListener l) {
		// A listener added twice is kept once, so it is called once per change.
		if (!itemListeners.contains(l))
			itemListeners.addElement(l);
	}

	public synchronized void removeItemListener(ItemListener l) {
		itemListeners.removeElement(l);
	}

	protected void fireItemStateChanged(ItemEvent e) {
		for (int i = 0; i < itemListeners.size(); i++)
			((ItemListener)itemListeners.elementAt(i)).itemStateChanged(e);
	}

	public Object[] getSelectedObjects() {
		if (selected < 0)
			return null;
		return new Object[] { new Integer(selected) };
	}

	public TabPanel() {
		super();
		setLayout(null);
		// Without this mask, processMouseEvent would get presses only when a mouse listener is
		// registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}
}
