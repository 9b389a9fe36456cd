/*
 * Tests the client's container controls: the tab panel, the scroll panel, a separate frame with a
 * menu bar, and popup menus. Each test adds controls, sends their commands and checks the AWT
 * objects built, the packets sent back, or, for popups, that nothing reaches the error stream.
 * Panel 0 takes 81 with an id to remove that control, even a nested menu item.
 */
import amber.awt.TabPanel;
import amber.type.AmberInputStream;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * PTabPanel, PScrollPanel, PFrame and PMenu.
 */
public class ContainersTest extends PageTest {

	/**
	 * Adds a tab panel with tabs Two (id+2), One (id+1) and a red bold Three (id+3), in that order.
	 */
	TabPanel tabs(int id) throws Exception {
		client.add(0, id, 1 << 10, 10, 10, 400, 200, "PTabPanel", null);
		// Only Three carries a color after its byte, which is 1 there and 0 in the other two; Two
		// has one field more than One.
		client.send(98, id, new Object[] { "One", -1, Byte.valueOf((byte) 0), Boolean.FALSE, id + 1, 0 });
		client.send(98, id, new Object[] { "Two", -1, Byte.valueOf((byte) 0), Boolean.FALSE, id + 2, 0, 0 });
		client.send(98, id, new Object[] { "Three", java.awt.Font.BOLD, Byte.valueOf((byte) 1), 0xff0000, Boolean.FALSE, id + 3, 0 });
		client.sync();
		return (TabPanel) client.component(id);
	}

	int selectedTab(int id) throws Exception {
		client.send(104, id);
		return AmberClient.in(client.expect(105)).readInt();
	}

	@Test
	public void tabPanel() throws Exception {
		TabPanel tabs = tabs(10);
		assertEquals(3, tabs.getPanelCount());
		assertEquals(1, selectedTab(10));
		// Panel 11 belongs to tab One, so its label shows only while One is the selected tab.
		client.add(11, 14, 0, 5, 5, 100, 20, "PLabel", "On tab One");
		client.sync();
		Component label = client.component(14);
		assertTrue(label.isShowing());
		client.send(102, 10, new Object[] { 2 });
		client.sync();
		assertEquals(2, selectedTab(10));
		assertFalse(label.isShowing());
		client.send(101, 10, new Object[] { 0, "Second", -1, Byte.valueOf((byte) 0) });
		// 99 removes the tab at index 1, as the next test confirms, so the selected tab 2 becomes
		// index 1; a panel at y 0 shows the strip no longer sits above it.
		client.send(106, 10, new Object[] { 1 });
		client.send(99, 10, new Object[] { 1 });
		client.sync();
		assertEquals(2, tabs.getPanelCount());
		assertEquals(1, selectedTab(10));
		assertEquals(0, tabs.getPanel(1).getY());

		// a click on the first tab of the strip, now at the bottom, selects it
		client.clear();
		client.dispatch(new MouseEvent(tabs, MouseEvent.MOUSE_PRESSED, 0, 0, 5, tabs.getHeight() - 5, 1, false));
		AmberInputStream in = AmberClient.in(client.expect(50));
		in.readInt();
		in.readInt();
		// The third int of 50 is the index of the tab clicked, 0 for the one at x 5.
		assertEquals(0, in.readInt());
		assertEquals(0, selectedTab(10));
		// After 103 with false, clicks on the strip must neither send 50 nor change the selected
		// tab.
		client.send(103, 10, new Object[] { Boolean.FALSE });
		client.sync();
		client.dispatch(new MouseEvent(tabs, MouseEvent.MOUSE_PRESSED, 0, 0, tabs.getWidth() - 5, tabs.getHeight() - 5, 1, false));
		client.dispatch(new MouseEvent(tabs, MouseEvent.MOUSE_PRESSED, 0, 0, 60, tabs.getHeight() - 5, 1, false));
		client.none(50);
		assertEquals(0, selectedTab(10));
		client.send(100, 10);
		client.sync();
		assertEquals(0, tabs.getPanelCount());
	}

	@Test
	public void removingATabsPanelThroughItsContainerRemovesTheTab() throws Exception {
		TabPanel tabs = tabs(20);
		// 81 on the tab panel removes the panel of id 21, tab One's, and its tab along with it.
		client.send(81, 20, new Object[] { 21 });
		client.sync();
		assertEquals(2, tabs.getPanelCount());
		client.send(99, 20, new Object[] { 0 });
		client.sync();
		assertEquals(1, tabs.getPanelCount());
		client.send(82, 20);
		client.sync();
		assertEquals(0, tabs.getPanelCount());
	}

	@Test
	public void scrollPanel() throws Exception {
		client.add(0, 30, 0, 10, 220, 200, 150, "PScrollPanel", null);
		client.add(30, 31, 0, 5, 5, 100, 20, "PLabel", "Scrolled");
		client.sync();
		ScrollPane scroller = (ScrollPane) client.component(30);
		Container inner = (Container) scroller.getComponent(0);
		assertSame(inner, client.component(31).getParent());
		// bounds of a control in the scroll panel, sent to its parent
		client.send(83, 0, new Object[] { 31, 0, 15, 16, 70, 20 });
		client.sync();
		assertEquals(new Rectangle(15, 16, 70, 20), client.component(31).getBounds());
	}

	@Test
	public void scrollPanelKeepsTheSizeSentForItsPanel() throws Exception {
		client.add(0, 32, 0, 10, 220, 200, 150, "PScrollPanel", null);
		client.send(83, 32, new Object[] { 32, 2, 900, 700 });
		client.sync();
		Component inner = ((ScrollPane) client.component(32)).getComponent(0);
		assertEquals(900, inner.getWidth());
		assertEquals(700, inner.getHeight());
	}

	@Test
	public void scrollPanelScrollsToThePositionSent() throws Exception {
		client.add(0, 33, 0, 10, 220, 200, 150, "PScrollPanel", null);
		client.add(33, 34, 0, 800, 600, 100, 20, "PLabel", "Far away");
		client.send(83, 33, new Object[] { 33, 1, 100, 50 });
		client.sync();
		ScrollPane scroller = (ScrollPane) client.component(33);
		assertEquals(new Point(100, 50), scroller.getScrollPosition());
		// Scrolling to 100, 50 moves only the view; the pane itself stays where it was added.
		assertEquals(new Point(10, 220), scroller.getLocation());
	}

	@Test
	public void frameWithAMenuBar() throws Exception {
		client.add(0, 40, 1 << 11, 50, 50, 300, 200, "PFrame", "Tools|1");
		client.add(40, 41, 0, 10, 10, 100, 20, "PLabel", "In the frame");
		// The 1 in the PMenu parameter makes a menu bar for the frame, where the popup tests pass
		// 0.
		client.add(40, 42, 0, 0, 0, 0, 0, "PMenu", "1|Bar");
		// The first field of 88 gives the kind: 0 a submenu (here File, id 43), 2 a plain item, 3
		// a check box item.
		client.send(88, 42, new Object[] { 0, 43, "File" });
		client.send(88, 43, new Object[] { 2, 44, "Quit" });
		client.send(100, 40, new Object[] { "Renamed" });
		client.sync();
		Frame frame = (Frame) client.component(40);
		assertTrue(frame.isVisible());
		assertEquals("Renamed", frame.getTitle());
		// bounds sent once the window is on screen, so that its own placement comes first
		for (int i = 0; i < 50 && !frame.isShowing(); i++)
			Thread.sleep(20);
		Thread.sleep(200);
		// Bounds go as a 0, then x 60, y 70, width 320, height 240; the loop below waits for the
		// window system to apply them.
		client.send(99, 40, new Object[] { 0, 60, 70, 320, 240 });
		client.sync();
		for (int i = 0; i < 50 && !frame.getBounds().equals(new Rectangle(60, 70, 320, 240)); i++)
			Thread.sleep(20);
		assertEquals(new Rectangle(60, 70, 320, 240), frame.getBounds());
		assertTrue(client.component(41).isShowing());
		assertEquals("Quit", frame.getMenuBar().getMenu(0).getItem(0).getLabel());
		client.dispatch(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		// the frame's own opening and activation come as 51 too
		while (AmberClient.in(client.expect(51)).readInt() != WindowEvent.WINDOW_CLOSING)
			;
		// 98 with false hides the frame, and 81 from panel 0 then removes it.
		client.send(98, 40, new Object[] { Boolean.FALSE });
		client.sync();
		assertFalse(frame.isVisible());
		client.send(81, 0, new Object[] { 40 });
	}

	/**
	 * Runs the command and returns what the client printed on its error stream meanwhile.
	 */
	String errors(int command, int destination, Object[] fields) throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			client.send(command, destination, fields);
			client.sync();
		} finally {
			// Restored in finally, so a failed sync does not leave the error stream captured for
			// the tests that follow.
			System.setErr(err);
		}
		return printed.toString();
	}

	@Test
	public void popupMenu() throws Exception {
		client.add(0, 50, 0, 0, 0, 0, 0, "PMenu", "0|Pop");
		client.send(88, 50, new Object[] { 2, 51, "Open" });
		client.send(88, 50, new Object[] { 3, 52, "Wrap" });
		// 89 also gives an index, 0, so First goes ahead of Open and Wrap, which then sit at 1 and
		// 2.
		client.send(89, 50, new Object[] { 2, 53, 0, "First" });
		client.send(93, 51, new Object[] { "Open..." });
		client.send(94, 51);
		assertEquals("Open...", AmberClient.in(client.expect(95)).readLongUTF());
		client.send(96, 52, new Object[] { Boolean.TRUE });
		client.send(97, 52);
		assertTrue(AmberClient.in(client.expect(98)).readBoolean());
		client.sync();
		PopupMenu popup = (PopupMenu) client.control(50).getNonVisualObject();
		assertEquals("First", popup.getItem(0).getLabel());
		assertTrue(((CheckboxMenuItem) popup.getItem(2)).getState());
		// Showing the popup at 10, 10 through 99 must print nothing on the error stream.
		assertEquals("", errors(99, 50, new Object[] { 10, 10 }));
		client.dispatch(new ActionEvent(popup.getItem(1), ActionEvent.ACTION_PERFORMED, "Open..."));
		// The action on Open... comes back as 40 from the item's own id, 51.
		assertEquals(51, client.expect(40).getSourceId());
		client.send(90, 50, new Object[] { 53 });
		client.sync();
		assertEquals(2, popup.getItemCount());
	}

	@Test
	public void popupMenuShowsInAFrame() throws Exception {
		client.add(0, 60, 0, 50, 50, 300, 200, "PFrame", "Popup|1");
		client.add(60, 61, 0, 0, 0, 0, 0, "PMenu", "0|Pop");
		client.send(88, 61, new Object[] { 2, 62, "Cut" });
		assertEquals("", errors(99, 61, new Object[] { 10, 10 }));
		client.send(81, 0, new Object[] { 60 });
	}

	@Test
	public void panelRemovesAMenuItemByItsId() throws Exception {
		client.add(0, 70, 0, 0, 0, 0, 0, "PMenu", "0|Pop");
		client.send(88, 70, new Object[] { 0, 71, "Sub" });
		client.send(88, 71, new Object[] { 2, 72, "Inner" });
		client.send(88, 70, new Object[] { 2, 73, "Other" });
		// Item 72 sits inside submenu 71, yet its removal goes through panel 0 by id alone.
		client.send(81, 0, new Object[] { 72 });
		client.sync();
		PopupMenu popup = (PopupMenu) client.control(70).getNonVisualObject();
		assertEquals(0, ((Menu) popup.getItem(0)).getItemCount());
		// The popup no longer answers for id 72; removing 73 next leaves only Sub.
		assertFalse(client.control(70).isMyId(72));
		client.send(81, 0, new Object[] { 73 });
		client.sync();
		assertEquals(1, popup.getItemCount());
	}
}
