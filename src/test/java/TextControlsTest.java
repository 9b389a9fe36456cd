/*
 * Drives text controls through client commands and checks each result on the AWT component the
 * client built or in the client's answer packet. Most checks send a command and then read the
 * value back through a query packet. text() pairs 81 with its 82 answer and syncs first, so queued
 * edits have landed. The wrap-area tests poll, because the area re-wraps later on the event
 * thread.
 */
import amber.awt.WrapLabel;
import amber.awt.WrapTextArea;
import amber.type.AmberInputStream;

import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextField;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * PLabel, PTextField and PTextArea, PWrapArea, PWrapLabel.
 */
public class TextControlsTest extends PageTest {

	/**
	 * The control's text as 81 answers it, once the text events of earlier edits are handled.
	 */
	String text(int id) throws Exception {
		client.sync();
		client.send(81, id);
		return AmberClient.in(client.expect(82)).readLongUTF();
	}

	@Test
	public void label() throws Exception {
		// The label is created with "First"; 80 then replaces its text and 83 its alignment, both
		// checked after text() has synced.
		client.add(0, 1, 0, 10, 10, 200, 25, "PLabel", "First");
		client.send(80, 1, new Object[] { "Second" });
		client.send(83, 1, new Object[] { Label.RIGHT });
		assertEquals("Second", text(1));
		assertEquals(Label.RIGHT, ((Label) client.component(1)).getAlignment());
	}

	@Test
	public void textFieldAndTextArea() throws Exception {
		client.add(0, 2, 1 << 1, 10, 40, 200, 25, "PTextField", "Hello world");
		client.sync();
		final TextField field = (TextField) client.component(2);
		// In "Hello world" the selection from 6 to 11 is "world", which 85 returns in 86 and 87
		// returns as the two ints 6 and 11 in 88.
		client.send(89, 2, new Object[] { 2, 6, 11 });
		client.send(85, 2);
		assertEquals("world", AmberClient.in(client.expect(86)).readLongUTF());
		client.send(87, 2);
		AmberInputStream in = AmberClient.in(client.expect(88));
		assertEquals(6, in.readInt());
		assertEquals(11, in.readInt());
		// The value set by 90 is read back through 83, answered with 84.
		client.send(90, 2, new Object[] { 3 });
		client.send(83, 2);
		assertEquals(3, AmberClient.in(client.expect(84)).readInt());
		client.send(91, 2, new Object[] { Boolean.FALSE });
		client.send(93, 2, new Object[] { Character.valueOf('*') });
		// The component is read only after a sync, so 91 and 93 have been applied.
		client.sync();
		assertFalse(field.isEditable());
		assertEquals('*', field.getEchoChar());

		// 92 limits the text; typing past the limit is taken back, with no text event
		client.send(92, 2, new Object[] { 5 });
		assertEquals("Hello", text(2));
		// The edit is made on the event thread, as typing would be, so the limit check runs on a
		// real text change; the caret goes after the sixth character.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				field.setText("Hello!");
				field.setCaretPosition(6);
			}
		});
		client.sync();
		assertEquals("Hello", text(2));

		// The Java literal holds a backslash and an n, yet the expected text has a real newline:
		// "one\ntwo" plus " three", then ">" at 0 gives ">one\ntwo three", and replacing 1 to 4
		// ("one") with "1:" gives ">1:\ntwo three".
		client.add(0, 3, 0, 10, 70, 200, 80, "PTextArea", "one\\ntwo");
		client.send(93, 3, new Object[] { " three" });
		client.send(94, 3, new Object[] { 0, ">" });
		client.send(95, 3, new Object[] { 1, 4, "1:" });
		assertEquals(">1:\ntwo three", text(3));
		client.send(80, 3, new Object[] { "reset" });
		assertEquals("reset", text(3));
	}

	/**
	 * The wrap area answers 81 with the text, once its own re-wrapping on the event thread has settled.
	 */
	void assertWrapText(String expected) throws Exception {
		String text = text(4);
		// Polls at most 30 times, 100 ms apart (about 3 seconds), then asserts whatever text came
		// last.
		for (int i = 0; i < 30 && !expected.equals(text); i++) {
			Thread.sleep(100);
			text = text(4);
		}
		assertEquals(expected, text);
	}

	@Test
	public void wrapAreaWrapsAndEditsTheUnwrappedText() throws Exception {
		String words = "one two three four five six seven eight nine ten eleven twelve thirteen fourteen";
		client.add(0, 4, 0, 10, 160, 150, 120, "PWrapArea", words);
		client.sync();
		WrapTextArea area = (WrapTextArea) client.component(4);
		// the creation text is wrapped once the area is painted
		for (int i = 0; i < 50 && area.getText().indexOf('\n') < 0; i++)
			Thread.sleep(100);
		assertTrue(area.getText().indexOf('\n') > 0, "not wrapped: " + area.getText());
		// The answer to 81 must be the unwrapped text, without the newlines the area shows.
		assertWrapText(words);

		client.send(93, 4, new Object[] { " fifteen sixteen" });
		assertWrapText(words + " fifteen sixteen");
		// Positions count in the unwrapped text: index 32 falls between "seve" and "n" of "seven",
		// so the expected text holds "seveQQn".
		client.send(94, 4, new Object[] { 32, "QQ" });
		String inserted = words.substring(0, 32) + "QQ" + words.substring(32) + " fifteen sixteen";
		assertWrapText(inserted);
		client.send(95, 4, new Object[] { 0, 3, "ONE" });
		assertWrapText("ONE" + inserted.substring(3));
		client.send(80, 4);
		assertWrapText("");
	}

	@Test
	public void wrapAreaWrapsAgainForANewFont() throws Exception {
		client.add(0, 6, 0, 380, 10, 200, 150, "PWrapArea", "one two three four five six seven eight nine ten eleven twelve");
		client.sync();
		WrapTextArea area = (WrapTextArea) client.component(6);
		for (int i = 0; i < 50 && area.getText().indexOf('\n') < 0; i++)
			Thread.sleep(100);
		// Asks for a plain 18-point font, then appends text and syncs before the wrapped lines are
		// measured.
		client.send(9, 6, new Object[] { java.awt.Font.PLAIN, 18 });
		client.send(93, 6, new Object[] { " thirteen" });
		client.sync();
		java.awt.FontMetrics metrics = area.getFontMetrics(area.getFont());
		String[] lines = area.getText().split("\n");
		// Each trimmed wrapped line must measure at most 180 px under the new font, inside the 200
		// px wide area.
		for (int i = 0; i < lines.length; i++)
			assertTrue(metrics.stringWidth(lines[i].trim()) <= 200 - 20, "runs past the edge: " + lines[i]);
	}

	@Test
	public void wrapLabel() throws Exception {
		// Created with null text, the label answers 81 with an empty string.
		client.add(0, 5, 0, 220, 10, 150, 60, "PWrapLabel", null);
		client.sync();
		assertEquals("", text(5));
		client.send(80, 5, new Object[] { "A label long enough to take more than one line" });
		client.send(83, 5, new Object[] { WrapLabel.CENTER });
		assertEquals("A label long enough to take more than one line", text(5));
		assertEquals(WrapLabel.CENTER, ((WrapLabel) client.component(5)).getAlignment());
		ScreenTest.snapshot(client.component(5));
	}
}
