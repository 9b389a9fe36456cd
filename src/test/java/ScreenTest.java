/*
 * Checks how the client builds and changes the control tree and which packets it sends back, using
 * one shared connection for every test in the class. Controls are added under a parent id, changed
 * with numbered commands, and read back either from the AWT components or from reply packets.
 * snapshot paints a component off screen so that drawing results can be measured, and columns
 * finds where a colour appears in such an image. The event tests dispatch synthetic AWT events and
 * check that only the controls whose event mask allows it send packets.
 */
import amber.awt.DrawPanel;
import amber.awt.TipMgr;
import amber.client.RMessageBox;
import amber.type.AmberInputStream;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Building the screen, the common commands and the user's events.
 */
public class ScreenTest extends PageTest {

	/**
	 * Paints a component into an image, as the screen shows it.
	 */
	static BufferedImage snapshot(final Component c) throws Exception {
		// A component with zero width or height cannot be snapshotted, since BufferedImage rejects
		// non-positive sizes.
		final BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Painting runs on the AWT event thread and invokeAndWait blocks until it finishes, so the
		// image is complete when returned and painting does not race with events being handled
		// there.
		java.awt.EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				c.paint(image.getGraphics());
			}
		});
		return image;
	}

	/**
	 * The leftmost and rightmost columns holding a pixel of that colour, or -1.
	 */
	static int[] columns(BufferedImage image, Color colour) {
		// Both entries stay -1 when the colour is absent; the first match sets the left column
		// once, and every later match moves the right column, since x only grows.
		int[] found = { -1, -1 };
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if ((image.getRGB(x, y) & 0xffffff) == (colour.getRGB() & 0xffffff)) {
					if (found[0] < 0)
						found[0] = x;
					found[1] = x;
				}
		return found;
	}

	@Test
	public void buildingTheScreen() throws Exception {
		client.add(0, 101, 0, 10, 10, 200, 25, "PLabel", "Fixed");
		// A width of -1 asks for the preferred width, which the assertion below compares with the
		// actual width.
		client.add(0, 102, 0, 10, 50, -1, 25, "PLabel", "Preferred width");
		client.add(0, 103, 0, 300, 10, 300, 200, "BasePanel", null);
		client.add(103, 104, 0, 5, 5, 100, 20, "PLabel", "Inside");
		client.sync();
		Component fixed = client.component(101), preferred = client.component(102), inner = client.component(104);
		assertEquals(new Rectangle(10, 10, 200, 25), fixed.getBounds());
		assertEquals(preferred.getPreferredSize().width, preferred.getWidth());
		assertSame(client.control(103).getVisualObject(), inner.getParent());
		assertEquals(new Rectangle(5, 5, 100, 20), inner.getBounds());

		// 83: bounds, location and size; a nested panel's child through its parent
		client.send(83, 0, new Object[] { 101, 0, 20, 30, 150, 40 });
		client.send(83, 0, new Object[] { 102, 1, 15, 80 });
		client.send(83, 0, new Object[] { 104, 2, 60, 30 });
		client.sync();
		assertEquals(new Rectangle(20, 30, 150, 40), fixed.getBounds());
		assertEquals(15, preferred.getX());
		assertEquals(80, preferred.getY());
		assertEquals(new Rectangle(5, 5, 60, 30), inner.getBounds());

		// 84 and 85: layout held back, then done
		client.send(84, 103, new Object[] { Boolean.FALSE });
		client.add(103, 105, 0, 5, 40, 100, 20, "PLabel", "Later");
		client.sync();
		assertEquals(0, client.component(105).getWidth());
		client.send(85, 103);
		client.sync();
		assertEquals(100, client.component(105).getWidth());

		// 86 answered by 87 with the insets; 88 border
		client.send(86, 103);
		AmberInputStream in = AmberClient.in(client.expect(87));
		// The 87 reply carries four ints, and their sum of 0 means the panel has no insets on any
		// side.
		assertEquals(0, in.readInt() + in.readInt() + in.readInt() + in.readInt());

		// 81 removes one control, 82 all of a panel's
		client.send(81, 0, new Object[] { 102 });
		client.send(82, 103);
		client.sync();
		assertNull(preferred.getParent());
		assertNull(inner.getParent());
		assertEquals(0, ((Container) client.component(103)).getComponentCount());
		// Child 104 was removed with its parent's contents, so the root no longer knows its id.
		assertFalse(client.control(0).isMyId(104));
	}

	@Test
	public void unknownIdsAndClassesChangeNothing() throws Exception {
		// Neither an unknown target id, an unknown class name nor a class that is not a control
		// may register a new id.
		client.send(81, 999);
		client.add(0, 110, 0, 0, 0, 10, 10, "NoSuchControl", null);
		client.send(80, 0, new Object[] { Boolean.TRUE, 111, 0, 0, 0, 10, 10, "java.lang.String" });
		client.sync();
		assertFalse(client.control(0).isMyId(110));
		assertFalse(client.control(0).isMyId(111));
	}

	@Test
	public void drawingOperationsAndTextAlignment() throws Exception {
		client.add(0, 120, 0, 10, 250, 300, 60, "BasePanel", null);
		client.sync();
		Component panel = client.component(120);
		// 89 a colour, then "WWW" aligned Right | TopAligned at x 200
		client.send(89, 120, new Object[] { 3, DrawPanel.SetColour, 0, 0xff0000, "red" });
		client.send(89, 120, new Object[] { 4, DrawPanel.DrawString, DrawPanel.Right | DrawPanel.TopAligned, 200, 5, "WWW" });
		client.sync();
		int[] text = columns(snapshot(panel), Color.red);
		// Right alignment at x 200 means the red text must end at or before column 200; starting
		// after 150 shows it extends leftward from 200 rather than rightward.
		assertTrue(text[0] > 150 && text[1] <= 200, "text drawn at " + Arrays.toString(text));

		// 91 replaces it with a rectangle, 90 inserts a colour before it, 92 and 93 remove
		client.send(91, 120, new Object[] { 1, 6, DrawPanel.DrawRect, DrawPanel.Filled, 10, 10, 20, 20, "" });
		client.send(90, 120, new Object[] { 1, 3, DrawPanel.SetColour, 0, 0x0000ff, "blue" });
		client.sync();
		assertEquals(10, columns(snapshot(panel), Color.blue)[0]);
		client.send(92, 120, new Object[] { 1 });
		client.sync();
		assertEquals(10, columns(snapshot(panel), Color.red)[0]);
		client.send(93, 120);
		client.sync();
		assertEquals(-1, columns(snapshot(panel), Color.red)[0]);
	}

	@Test
	public void keyFilterAnswersWith97() throws Exception {
		client.add(0, 130, 0, 10, 320, 100, 25, "PTextField", "");
		client.sync();
		// F5 is registered with the key filter and the filter switched on; only the F5 release is
		// answered with 97, the plain a release is not.
		client.send(96, 0, new Object[] { Boolean.FALSE, 0, KeyEvent.VK_F5 });
		client.send(96, 0, new Object[] { Boolean.TRUE, Boolean.TRUE });
		client.sync();
		Component field = client.component(130);
		client.dispatch(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
		client.dispatch(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED));
		AmberInputStream in = AmberClient.in(client.expect(97));
		in.readInt();
		assertEquals(KeyEvent.VK_F5, in.readInt());
		client.none(97);
		// The filter is switched off again because the connection and page are shared with the
		// other tests in the class.
		client.send(96, 0, new Object[] { Boolean.TRUE, Boolean.FALSE });
	}

	@Test
	public void commonCommands() throws Exception {
		client.add(0, 140, 0, 400, 300, 150, 25, "PLabel", "Common");
		client.sync();
		Label label = (Label) client.component(140);
		client.send(5, 140, new Object[] { Boolean.FALSE });
		client.send(8, 140, new Object[] { 0, 0x112233, 0x445566 });
		client.send(9, 140, new Object[] { Font.BOLD, 17, "Serif" });
		client.send(10, 140, new Object[] { Cursor.HAND_CURSOR });
		client.sync();
		assertFalse(label.isEnabled());
		assertEquals(new Color(0x112233), label.getForeground());
		assertEquals(new Color(0x445566), label.getBackground());
		assertEquals(new Font("Serif", Font.BOLD, 17), label.getFont());
		assertEquals(Cursor.HAND_CURSOR, label.getCursor().getType());
		client.send(6, 140, new Object[] { Boolean.FALSE });
		client.sync();
		assertFalse(label.isVisible());

		client.send(18, 140);
		AmberInputStream in = AmberClient.in(client.expect(19));
		assertEquals(400, in.readInt());
		assertEquals(300, in.readInt());
		client.send(20, 140, new Object[] { "Width" });
		in = AmberClient.in(client.expect(21));
		// The first 16 bytes of the reply (four ints) are skipped; the int after them is the
		// measured string width.
		in.skipBytes(16);
		assertEquals(label.getFontMetrics(label.getFont()).stringWidth("Width"), in.readInt());
		client.send(23, 140);
		in = AmberClient.in(client.expect(24));
		in.skipBytes(16);
		assertEquals(label.getPreferredSize().width, in.readInt());

		client.send(25, 140, new Object[] { Boolean.TRUE, "A tip" });
		client.sync();
		// Turning the tip on adds the applet's tool tip manager as a mouse listener of the label,
		// and turning it off removes it.
		assertTrue(Arrays.asList(label.getMouseListeners()).contains(client.applet(0).getToolTipManager()));
		client.send(25, 140, new Object[] { Boolean.FALSE });
		client.sync();
		assertFalse(Arrays.asList(label.getMouseListeners()).contains(client.applet(0).getToolTipManager()));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Command 4 is expected to print its page and target to standard output; the stream is
		// swapped only for the send and restored in finally so later output is not lost.
		System.setOut(new PrintStream(printed, true));
		try {
			client.send(4, 140, new Object[] { "help.html", "_blank" });
			client.sync();
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("help.html _blank"));

		client.send(7, 140, new Object[] { "Note", "Saved" });
		AmberClient.messageBox("Note").dispose();
		client.send(11, 140, new Object[] { 2, "Question", "Sure?" });
		// Pressing Yes in the question box is expected to be answered with a 12 packet whose first
		// int is 1.
		client.press(AmberClient.messageBox("Question"), "Yes");
		assertEquals(1, AmberClient.in(client.expect(12)).readInt());
	}

	@Test
	public void eventsFollowTheEventMask() throws Exception {
		// Field 150 gets this mask and field 151 none, so the same events on 151 must stay silent
		// while those on 150 each produce one packet.
		int mask = (1 << 0) | (1 << 1) | (1 << 3) | (1 << 6) | (1 << 15) | (1 << 18);
		client.add(0, 150, mask, 400, 340, 100, 25, "PTextField", "");
		client.add(0, 151, 0, 400, 370, 100, 25, "PTextField", "");
		client.add(0, 152, 1 << 10, 510, 340, 100, 25, "PCheckbox", "Tick|0");
		client.sync();
		client.clear();
		Component field = client.component(150), quiet = client.component(151);
		client.dispatch(new ActionEvent(quiet, ActionEvent.ACTION_PERFORMED, ""));
		client.dispatch(new MouseEvent(quiet, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
		client.none(40);
		client.none(46);

		client.dispatch(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, "go"));
		AmberInputStream in = AmberClient.in(client.expect(40));
		in.readInt();
		assertEquals("go", in.readLongUTF());
		client.dispatch(new TextEvent(field, TextEvent.TEXT_VALUE_CHANGED));
		client.expect(41);
		client.dispatch(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_B, 'b'));
		in = AmberClient.in(client.expect(43));
		in.readInt();
		assertEquals(KeyEvent.VK_B, in.readInt());
		client.dispatch(new MouseEvent(field, MouseEvent.MOUSE_PRESSED, 0, 0, 7, 9, 1, false));
		in = AmberClient.in(client.expect(46));
		assertEquals(7, in.readInt());
		assertEquals(9, in.readInt());
		client.dispatch(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
		client.expect(55);
		client.dispatch(new ComponentEvent(field, ComponentEvent.COMPONENT_RESIZED));
		client.expect(58);
		// No 44 packet is expected, since no key release or similar event was dispatched to the
		// field.
		client.none(44);

		Checkbox box = (Checkbox) client.component(152);
		client.dispatch(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, "Tick", ItemEvent.SELECTED));
		in = AmberClient.in(client.expect(50));
		assertEquals(ItemEvent.SELECTED, in.readInt());
		assertEquals(1, in.readInt());
		assertEquals("Tick", in.readLongUTF());
	}

	@Test
	public void theListsPassOnTheirComponentEvents() throws Exception {
		client.add(0, 153, 1 << 18, 120, 320, 100, 60, "PTreeList", null);
		client.add(0, 154, 1 << 18, 230, 320, 100, 60, "PComplexList", null);
		client.sync();
		client.clear();
		client.send(83, 0, new Object[] { 153, 2, 110, 60 });
		client.send(83, 0, new Object[] { 154, 2, 110, 60 });
		// Resize events for the two lists may arrive in either order, so bit 1 marks list 153 and
		// bit 2 list 154 until both are seen; 58 packets from other sources set no bit.
		for (int seen = 0; seen != 3;) {
			int id = client.expect(58).getSourceId();
			seen |= (id == 153) ? 1 : (id == 154) ? 2 : 0;
		}
	}
}
