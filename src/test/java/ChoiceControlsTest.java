/*
 * Drives the client's check box, choice and list controls through server commands, checking the
 * AWT widgets they build and the replies they send. Each test adds its control to panel 0, sends
 * commands to the control's id and reads back the answer packet wherever a value is asked for.
 */
import amber.type.AmberInputStream;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * PCheckbox, PChoice and PList.
 */
public class ChoiceControlsTest extends PageTest {

	@Test
	public void checkbox() throws Exception {
		// The parameter Remember me|1 is expected to give a box that starts checked, as the
		// assertion below shows.
		client.add(0, 1, 1 << 10, 10, 10, 150, 25, "PCheckbox", "Remember me|1");
		client.sync();
		Checkbox box = (Checkbox) client.component(1);
		assertTrue(box.getState());
		// On a check box, 80 sets the label and 81 the state; 82 and 84 ask for them and are
		// answered by 83 and 85.
		client.send(80, 1, new Object[] { "Keep me" });
		client.send(81, 1, new Object[] { Boolean.FALSE });
		client.send(82, 1);
		assertEquals("Keep me", AmberClient.in(client.expect(83)).readLongUTF());
		client.send(84, 1);
		assertEquals(false, AmberClient.in(client.expect(85)).readBoolean());
		client.dispatch(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, "Keep me", ItemEvent.SELECTED));
		assertEquals(ItemEvent.SELECTED, AmberClient.in(client.expect(50)).readInt());
	}

	@Test
	public void choice() throws Exception {
		client.add(0, 2, 1 << 10, 10, 40, 150, 25, "PChoice", "red|green");
		client.send(81, 2, new Object[] { "blue", "black" });
		// Items trace as red, green, blue, black; white is inserted at 0; index 4 (black) is
		// removed, leaving white, red, green, blue, hence index 2 and a count of 4 below.
		client.send(87, 2, new Object[] { 0, "white" });
		client.send(88, 2, new Object[] { 4 });
		client.send(89, 2, new Object[] { 2 });
		client.send(83, 2);
		assertEquals(2, AmberClient.in(client.expect(84)).readInt());
		client.send(90, 2, new Object[] { "blue" });
		client.send(85, 2);
		assertEquals("blue", AmberClient.in(client.expect(86)).readLongUTF());
		Choice choice = (Choice) client.component(2);
		assertEquals(4, choice.getItemCount());
		assertEquals("white", choice.getItem(0));
		// 82 replaces every item, while 80 on a choice empties it, unlike 80 on the check box
		// above.
		client.send(82, 2, new Object[] { "one", "two" });
		client.sync();
		assertEquals(2, choice.getItemCount());
		client.send(80, 2);
		client.sync();
		assertEquals(0, choice.getItemCount());
	}

	@Test
	public void list() throws Exception {
		client.add(0, 3, 1 | (1 << 10), 10, 70, 150, 100, "PList", "alpha|beta");
		client.send(81, 3, new Object[] { "gamma", "delta" });
		// Traced: alpha, beta, gamma, delta; inserted goes in at 1; alpha is removed; BETA
		// replaces index 1, giving inserted, BETA, gamma, delta.
		client.send(87, 3, new Object[] { 1, "inserted" });
		client.send(88, 3, new Object[] { 0 });
		client.send(93, 3, new Object[] { 1, "BETA" });
		client.send(90, 3, new Object[] { Boolean.TRUE });
		client.send(89, 3, new Object[] { 1, Boolean.TRUE });
		client.send(89, 3, new Object[] { 3, Boolean.TRUE });
		client.send(91, 3);
		AmberInputStream in = AmberClient.in(client.expect(92));
		assertEquals(1, in.readInt());
		assertEquals(3, in.readInt());
		// With index 3 deselected only index 1 is left, so the selected item and index both point
		// at BETA.
		client.send(89, 3, new Object[] { 3, Boolean.FALSE });
		client.send(85, 3);
		assertEquals("BETA", AmberClient.in(client.expect(86)).readLongUTF());
		client.send(83, 3);
		assertEquals(1, AmberClient.in(client.expect(84)).readInt());
		List list = (List) client.component(3);
		assertEquals("inserted", list.getItem(0));
		assertEquals(4, list.getItemCount());
		client.dispatch(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, "BETA"));
		in = AmberClient.in(client.expect(40));
		in.readInt();
		assertEquals("BETA", in.readLongUTF());
		client.send(82, 3, new Object[] { "x" });
		client.sync();
		assertEquals(1, list.getItemCount());
	}
}
