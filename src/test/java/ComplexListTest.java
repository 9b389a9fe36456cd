/*
 * Exercises the client's complex list, a table of a header row, rows and cells, through server
 * commands: selection, insertion and removal of rows, scrolling, column alignment as seen on
 * screen, and cell editing by keyboard and mouse. Helpers build the fields a row command carries,
 * ask the client for the selected row or for the row at a point, and find the editor component the
 * list shows over a cell. Most tests start from list(), which sets up three columns and four rows
 * and then syncs so the client has built them.
 */
import amber.awt.ComplexList;
import amber.awt.ListItem;
import amber.type.AmberInputStream;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * PComplexList, with cell editing.
 */
public class ComplexListTest extends PageTest {

	/**
	 * List items: each cell a text (String) or a check box (Boolean), the editable ones marked.
	 */
	static Vector cells(Object[] cells, boolean editable) {
		Vector fields = new Vector();
		for (int i = 0; i < cells.length; i++) {
			// Each cell takes five fields: 2 for a Boolean (check box) cell or 0 for a text cell,
			// then -1, the editable flag, a zero byte and the value itself.
			fields.addElement((cells[i] instanceof Boolean) ? 2 : 0);
			fields.addElement(-1);
			fields.addElement(Boolean.valueOf(editable));
			fields.addElement(Byte.valueOf((byte) 0));
			fields.addElement(cells[i]);
		}
		return fields;
	}

	/**
	 * A row: its line type, then its cells.
	 */
	static Object[] row(int lineType, Object[] cells, boolean editable) {
		Vector fields = cells(cells, editable);
		// The line type goes in ahead of the cells, so a row is its line type followed by five
		// fields per cell.
		fields.insertElementAt(lineType, 0);
		return fields.toArray();
	}

	int selected(int id) throws Exception {
		client.send(83, id);
		return AmberClient.in(client.expect(84)).readInt();
	}

	int rowAt(int id, int y) throws Exception {
		client.send(94, id, new Object[] { 10, y });
		return AmberClient.in(client.expect(95)).readInt();
	}

	static Component editor(ComplexList list, Class kind) {
		Component[] c = list.getComponents();
		for (int i = 0; i < c.length; i++)
			if (kind.isInstance(c[i]))
				return c[i];
		return null;
	}

	/**
	 * Adds a list of three columns and four rows; the cells of row 0 are editable.
	 */
	ComplexList list(int id) throws Exception {
		client.add(0, id, 1 << 10, 10, 10, 400, 200, "PComplexList", null);
		client.send(81, id, cells(new Object[] { "Name", "Note", "Done" }, false).toArray());
		// Widths 100, 150 and 60 start the columns at x 0, 100 and 250.
		client.send(82, id, new Object[] { 100, 150, 60 });
		for (int i = 0; i < 4; i++)
			client.send(85, id, row(0, new Object[] { "row" + i, "note" + i, Boolean.FALSE }, i == 0));
		client.sync();
		return (ComplexList) client.component(id);
	}

	@Test
	public void complexList() throws Exception {
		ComplexList list = list(1);
		assertEquals(4, list.getItemCount());
		client.send(89, 1, new Object[] { Boolean.TRUE });
		client.send(88, 1, new Object[] { 1, Boolean.TRUE });
		client.send(88, 1, new Object[] { 3, Boolean.TRUE });
		client.send(90, 1);
		AmberInputStream in = AmberClient.in(client.expect(91));
		assertEquals(1, in.readInt());
		assertEquals(3, in.readInt());
		// Removing row 0 moves the selected rows 1 and 3 to 0 and 2, so index 0 stays selected,
		// and its cell 1 is the one then set to changed.
		client.send(87, 1, new Object[] { 0 });
		client.send(93, 1, new Object[] { 0, 1, 0, -1, Boolean.FALSE, Byte.valueOf((byte) 0), "changed" });
		client.sync();
		assertEquals(3, list.getItemCount());
		assertEquals(0, list.getSelectedIndexes()[0]);
		assertEquals("changed", ((amber.awt.ListItem) list.getSelectedItem().elementAt(1)).item);
		client.send(80, 1);
		client.sync();
		assertEquals(0, list.getItemCount());
	}

	@Test
	public void insertKeepsTheSelectionOnItsRow() throws Exception {
		list(2);
		client.send(88, 2, new Object[] { 3, Boolean.TRUE });
		Vector insert = cells(new Object[] { "new", "", Boolean.FALSE }, false);
		insert.insertElementAt(0, 0);
		insert.insertElementAt(0, 0);
		// Both leading fields are 0, so the new row goes in ahead of the selected row 3, which is
		// then expected at index 4.
		client.send(86, 2, insert.toArray());
		assertEquals(4, selected(2));
	}

	@Test
	public void indexPastTheEndIsRefused() throws Exception {
		list(3);
		// Rows run from 0 to 3, so selecting 4 must leave no selection, reported as -1.
		client.send(88, 3, new Object[] { 4, Boolean.TRUE });
		assertEquals(-1, selected(3));
	}

	@Test
	public void tabCommitsTheCellAndMovesToTheNextEditableOne() throws Exception {
		ComplexList list = list(4);
		// 110 opens the editor on row 0, column 1, a text cell, so a TextField is expected.
		client.send(110, 4, new Object[] { Boolean.TRUE, 0, 1 });
		client.sync();
		final TextField text = (TextField) editor(list, TextField.class);
		assertTrue(text.isVisible());
		// The text is set on the event thread, before the Tab key press is dispatched there.
		java.awt.EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				text.setText("edited");
			}
		});
		client.dispatch(new KeyEvent(text, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_TAB, '\t'));
		AmberInputStream in = AmberClient.in(client.expect(108));
		assertEquals(0, in.readInt());
		assertEquals(1, in.readInt());
		assertEquals("edited", in.readLongUTF());
		// Column 2 of row 0 is the next editable cell and holds a Boolean, so its check box editor
		// takes over.
		assertTrue(editor(list, Checkbox.class).isVisible());
	}

	@Test
	public void enterInTheCheckBoxCommitsRowZero() throws Exception {
		ComplexList list = list(5);
		client.send(110, 5, new Object[] { Boolean.TRUE, 0, 2 });
		client.sync();
		final Checkbox check = (Checkbox) editor(list, Checkbox.class);
		assertTrue(check.isVisible());
		java.awt.EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				check.setState(true);
			}
		});
		client.dispatch(new KeyEvent(check, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		AmberInputStream in = AmberClient.in(client.expect(108));
		assertEquals(0, in.readInt());
		assertEquals(2, in.readInt());
		// The check box cell's value comes back as the text true.
		assertEquals("true", in.readLongUTF());
	}

	@Test
	public void removingRowsAtTheEndScrollsBackToTheRowsLeft() throws Exception {
		list(6);
		client.send(101, 6, new Object[] { 20 });
		client.send(103, 6, new Object[] { 20 });
		for (int i = 4; i < 15; i++)
			client.send(85, 6, row(0, new Object[] { "row" + i, "note" + i, Boolean.FALSE }, false));
		client.send(104, 6, new Object[] { 14, Boolean.TRUE });
		client.sync();
		for (int i = 0; i < 4; i++)
			client.send(87, 6, new Object[] { 0 });
		// 11 rows of 20 px under the header, 8 of them in view: the last 8, from row 3
		assertEquals(3, rowAt(6, 30));
	}

	@Test
	public void aColumnAlignmentShowsAtOnce() throws Exception {
		client.add(0, 7, 0, 420, 220, 210, 100, "PComplexList", null);
		client.send(81, 7, cells(new Object[] { "Name", "Note" }, false).toArray());
		client.send(82, 7, new Object[] { 60, 140 });
		client.send(99, 7, new Object[] { ComplexList.LEFT, ComplexList.LEFT });
		client.send(85, 7, row(0, new Object[] { "row", "note" }, false));
		client.sync();
		// The sleeps give the list time to be painted on screen before and after the alignment
		// change.
		Thread.sleep(300);
		client.send(98, 7, new Object[] { ComplexList.RIGHT, 1 });
		client.sync();
		Thread.sleep(300);
		// the screen, not a fresh painting: the note now ends at the right of its column
		Rectangle r = new Rectangle(client.component(7).getLocationOnScreen(), client.component(7).getSize());
		BufferedImage screen = new Robot().createScreenCapture(r);
		boolean right = false;
		// Column 1 spans x 60 to 200, so x 160 to 199 is its right end; a pixel whose low byte,
		// the blue part, is under 0x80 counts as dark text there.
		for (int x = 160; x < 200; x++)
			for (int y = 20; y < 60; y++)
				right |= (screen.getRGB(x, y) & 0xff) < 0x80;
		assertTrue(right);
	}

	@Test
	public void doubleClickRightOfTheCellsIsAPlainDoubleClick() throws Exception {
		ComplexList list = list(8);
		client.send(13, 8, new Object[] { 1 });
		client.send(109, 8, new Object[] { ComplexList.EditDoubleClick });
		client.sync();
		// the columns take 310 px of the list's 400; the cells of row 0 are editable
		int row = rowAt(8, 30);
		client.dispatch(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, 350, 30, 2, false, MouseEvent.BUTTON1));
		client.dispatch(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0, 0, 350, 30, 2, false, MouseEvent.BUTTON1));
		AmberInputStream in = AmberClient.in(client.expect(40));
		in.readInt();
		assertEquals("L," + row, in.readLongUTF());
	}

	@Test
	public void columnVectorsGivenAgainAreKept() throws Exception {
		final ComplexList list = list(9);
		final Vector sizes = new Vector(), alignments = new Vector(), headers = new Vector();
		for (int i = 0; i < 3; i++) {
			sizes.addElement(100);
			alignments.addElement(ComplexList.LEFT);
			ListItem header = new ListItem();
			header.item = "H" + i;
			headers.addElement(header);
		}
		java.awt.EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				// Each vector is handed to the list twice in a row; afterwards all three must
				// still hold their three entries.
				for (int i = 0; i < 2; i++) {
					list.setColumnSizes(sizes);
					list.setColumnAlignments(alignments);
					list.setColumnHeaders(headers);
				}
			}
		});
		assertEquals(3, sizes.size());
		assertEquals(3, alignments.size());
		assertEquals(3, headers.size());
		// With three columns of 100 px, x 250 falls in the third, index 2.
		assertEquals(2, list.locationToColumn(new Point(250, 20)));
	}
}
