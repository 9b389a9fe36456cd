/*
 * Builds tree lists through client commands and checks which line sits at a row, what is selected,
 * which nodes are open and how the scrollbars behave. tree() adds lines from compact "level name"
 * strings. lineAtRow() turns a row into a pixel point and asks the client which line is there,
 * while selected() reads back the single selected index. Rows are taken as 18 px tall in a 100 px
 * high list, so five rows show.
 */
import amber.awt.TreeList;
import amber.type.AmberInputStream;

import java.awt.Component;
import java.awt.Container;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * PTreeList.
 */
public class TreeListTest extends PageTest {

	/**
	 * Adds a tree of the given lines, each "level name"; parents open by default.
	 */
	TreeList tree(int id, String[] lines) throws Exception {
		client.add(0, id, 1 << 10, 10, 10, 300, 100, "PTreeList", null);
		// Each line's first character is its level and the text after the space is its name, so "1
		// Apple" adds "Apple" at level 1.
		for (int i = 0; i < lines.length; i++)
			client.send(85, id, new Object[] { Integer.parseInt(lines[i].substring(0, 1)), lines[i].substring(2), -1, Byte.valueOf((byte) 0) });
		client.sync();
		return (TreeList) client.component(id);
	}

	/**
	 * The line shown at a row, as the client answers 90 with 91.
	 */
	int lineAtRow(int id, int row) throws Exception {
		// Row r is probed at y = r * 18 + 5, inside the row; row 3 gives y = 59.
		client.send(90, id, new Object[] { 40, row * 18 + 5 });
		return AmberClient.in(client.expect(91)).readInt();
	}

	int selected(int id) throws Exception {
		client.send(81, id);
		return AmberClient.in(client.expect(82)).readInt();
	}

	/**
	 * Returns the first vertical scrollbar among the list's children, or null when there is none.
	 */
	static Scrollbar vertical(Container list) {
		Component[] parts = list.getComponents();
		for (int i = 0; i < parts.length; i++)
			if (parts[i] instanceof Scrollbar && ((Scrollbar) parts[i]).getOrientation() == Scrollbar.VERTICAL)
				return (Scrollbar) parts[i];
		return null;
	}

	@Test
	public void treeList() throws Exception {
		TreeList tree = tree(1, new String[] { "0 Fruit", "1 Apple", "1 Pear", "0 Vegetables" });
		assertEquals(3, lineAtRow(1, 3));
		client.send(86, 1, new Object[] { 3, 1, "Plum", -1, Byte.valueOf((byte) 0) });
		client.send(89, 1, new Object[] { 1, 1, "Green apple", -1, Byte.valueOf((byte) 0) });
		client.send(94, 1, new Object[] { Boolean.TRUE });
		client.send(88, 1, new Object[] { 1, Boolean.TRUE });
		client.send(88, 1, new Object[] { 3, Boolean.TRUE });
		client.send(83, 1);
		AmberInputStream in = AmberClient.in(client.expect(84));
		assertEquals(1, in.readInt());
		assertEquals(3, in.readInt());
		// Removing Pear at 2 leaves four lines and moves the selected Plum from 3 to 2.
		client.send(87, 1, new Object[] { 2 });
		client.sync();
		assertEquals(4, tree.getItemCount());
		assertEquals(2, tree.getSelectedIndexes()[1]);
		client.send(80, 1);
		client.sync();
		assertEquals(0, tree.getItemCount());
	}

	@Test
	public void openAndCloseFromTheServerShowAndHideChildren() throws Exception {
		tree(2, new String[] { "0 A", "1 a1", "1 a2", "0 B" });
		client.send(92, 2, new Object[] { 0 });
		assertEquals(3, lineAtRow(2, 1));
		client.send(93, 2, new Object[] { 0, Boolean.TRUE });
		assertEquals(1, lineAtRow(2, 1));
	}

	@Test
	public void scrollbarCountsOnlyVisibleLines() throws Exception {
		client.add(0, 3, 0, 10, 10, 300, 100, "PTreeList", null);
		// Parents start closed after 95, and the 25 children sit under "top 0" only (the inner
		// loop runs just when i is 0). That makes 37 lines but only 12 showing, and the bar's
		// maximum must be 12.
		client.send(95, 3, new Object[] { Boolean.FALSE });
		for (int i = 0; i < 12; i++) {
			client.send(85, 3, new Object[] { 0, "top " + i, -1, Byte.valueOf((byte) 0) });
			for (int j = 0; i == 0 && j < 25; j++)
				client.send(85, 3, new Object[] { 1, "child " + j, -1, Byte.valueOf((byte) 0) });
		}
		client.sync();
		final TreeList tree = (TreeList) client.component(3);
		// lay the list out once more on the event thread, after the lines have all come
		java.awt.EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				tree.validate();
			}
		});
		assertEquals(12, vertical(tree).getMaximum());
	}

	@Test
	public void closingANodeAboveTheEndKeepsItsLinesInView() throws Exception {
		String[] lines = new String[18];
		lines[0] = "0 Root";
		for (int i = 1; i < lines.length; i++)
			lines[i] = "1 child " + i;
		TreeList tree = tree(8, lines);
		// the user drags the bar to the end: 5 lines of 18 px show, from line 13
		final Scrollbar bar = vertical(tree);
		java.awt.EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				bar.setValue(13);
			}
		});
		// The bar is moved on the event thread and its event is then dispatched through the
		// client, as a drag would arrive; 13 is the 18 lines less the 5 that show.
		client.dispatch(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 13));
		assertEquals(13, lineAtRow(8, 0));
		client.send(92, 8, new Object[] { 0 });
		assertEquals(0, lineAtRow(8, 0));
	}

	@Test
	public void aLongNameThatBringsTheHorizontalBarBringsTheVerticalOne() throws Exception {
		TreeList tree = tree(9, new String[] { "0 A", "0 B", "0 C", "0 D", "0 E" });
		// Five lines of 18 px fit in 100 px, so at first no vertical bar shows.
		assertFalse(vertical(tree).isVisible());
		// Renaming C to a name wider than the tree must bring the vertical bar as well.
		client.send(89, 9, new Object[] { 2, 0, "C, with a name far too long to fit in the width of this tree", -1, Byte.valueOf((byte) 0) });
		client.sync();
		assertTrue(vertical(tree).isVisible());
	}

	@Test
	public void openNodesAndSelectionFollowTheirLines() throws Exception {
		TreeList tree = tree(4, new String[] { "0 A", "1 a1", "0 B", "1 b1" });
		// B is closed and selected, then X is inserted at 0. A moves to 1 and stays open, B moves
		// to 3 and stays closed, and the selection follows B to 3.
		client.send(93, 4, new Object[] { 2, Boolean.FALSE });
		client.send(88, 4, new Object[] { 2, Boolean.TRUE });
		client.send(86, 4, new Object[] { 0, 0, "X", -1, Byte.valueOf((byte) 0) });
		client.sync();
		assertTrue(tree.isIndexOpen(1));
		assertFalse(tree.isIndexOpen(3));
		assertEquals(3, selected(4));
		// removing A's child leaves B closed; after 80 a new tree starts closed
		client.send(87, 4, new Object[] { 2 });
		client.sync();
		assertFalse(tree.isIndexOpen(2));
		client.send(80, 4);
		client.send(95, 4, new Object[] { Boolean.FALSE });
		client.send(85, 4, new Object[] { 0, "C", -1, Byte.valueOf((byte) 0) });
		client.send(85, 4, new Object[] { 1, "c1", -1, Byte.valueOf((byte) 0) });
		client.sync();
		assertFalse(tree.isIndexOpen(0));
	}

	@Test
	public void plainClickWithModifierModeSelectsOnce() throws Exception {
		TreeList tree = tree(5, new String[] { "0 A", "0 B", "0 C" });
		client.send(94, 5, new Object[] { Boolean.TRUE });
		client.send(97, 5, new Object[] { Boolean.TRUE });
		// Drops the packets already received, so only the click's events are counted.
		client.clear();
		// The press and release at y = 23 fall in row 1, line B.
		client.dispatch(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, 40, 18 + 5, 1, false));
		client.dispatch(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0, 40, 18 + 5, 1, false));
		AmberInputStream in = AmberClient.in(client.expect(50));
		assertEquals(ItemEvent.SELECTED, in.readInt());
		// The event's second int is skipped; the third is the line index.
		in.readInt();
		assertEquals(1, in.readInt());
		// Exactly one selection event must come from the one click.
		client.none(50);
	}

	@Test
	public void deselectingAnotherLineKeepsTheSelection() throws Exception {
		tree(6, new String[] { "0 A", "0 B", "0 C", "0 D", "0 E" });
		client.send(88, 6, new Object[] { 2, Boolean.TRUE });
		client.send(88, 6, new Object[] { 4, Boolean.FALSE });
		assertEquals(2, selected(6));
	}

	@Test
	public void indexPastTheEndIsRefused() throws Exception {
		tree(7, new String[] { "0 A", "1 a1", "0 B", "0 C" });
		client.send(88, 7, new Object[] { 4, Boolean.TRUE });
		client.send(92, 7, new Object[] { 4 });
		assertEquals(-1, selected(7));
	}
}
