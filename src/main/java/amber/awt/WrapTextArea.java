/*
 * Keeps the text of an AWT text area soft-wrapped to its width by inserting its own newline
 * characters at word breaks and stripping them again before each re-wrap. A re-wrap runs
 * removeWrapNewlines, which drops newlines at offsets recorded in lineLengths, then
 * insertWrapNewlines, which measures words with the last recorded FontMetrics against the last
 * recorded size and records fresh offsets. Both passes shift the shared caretPos so the caret
 * stays beside the same character. Re-wraps start from setText, text events, paint and setFont
 * once a size and metrics exist, and the updating flag keeps the nested text changes from starting
 * another.
 */
package amber.awt;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.TextArea;
import java.awt.event.TextEvent;
import java.util.Properties;
import java.util.Vector;

public class WrapTextArea extends TextArea {

	/**
	 * Set by the first paint; until then setFont does not re-wrap, and paint treats its first call
	 * as a change.
	 */
	private boolean ready = false;

	/**
	 * Caret offset carried between the two passes of a re-wrap; each pass reads it and writes the
	 * adjusted value back.
	 */
	private int caretPos = 0;
	private int lineCount = 0;
	private int wordCount = 0;

	/**
	 * Size and metrics from the latest paint or font change; setText and text events skip
	 * re-wrapping while either is null.
	 */
	private Dimension lastSize;
	private FontMetrics fontMetrics;
	/**
	 * Offsets, in caret units, of the wrap newlines written by the last insert pass, filled by
	 * recordLineLength and searched by isLineStart.
	 */
	private Vector lineLengths = new Vector();

	/**
	 * Length of the text last set through setTextInternal; removeWrapNewlines compares it with the
	 * current text to detect an edit.
	 */
	private int textLength = 0;
	/**
	 * Caret positions one newline occupies, taken from the line.separator length, so with a
	 * two-character separator each newline advances offsets by 2.
	 */
	private int newlineLength = 1;
	private char newline = '\n';

	/**
	 * True while rewrap replaces the text, so the setText and text event that replacement causes
	 * do not re-wrap again.
	 */
	private boolean updating = false;


	public synchronized void setText(String t) {

		// Cleared first so no newline in the new text is mistaken for an inserted wrap break.
		lineLengths.removeAllElements();

		setTextInternal(t);
		if (	(lastSize != null) &&
				(fontMetrics != null) && 
				(!updating) ) {
			rewrap(lastSize, fontMetrics);
		}
	}


	/**
	 * Replaces the text and records its length, the baseline removeWrapNewlines uses to measure a
	 * user edit.
	 */
	private final void setTextInternal(String t) {

		textLength = t.length();
		super.setText(t);
	}


	/**
	 * Re-wraps after every text change the area reports, including typing.
	 */
	public void processTextEvent(TextEvent e) {
		super.processTextEvent(e);
		if (	(lastSize != null) &&
				(fontMetrics != null) && 
				(!updating) ) {
			rewrap(lastSize, fontMetrics);
		}
	}


	public void paint(Graphics g) {

		// re-wrap once when the metrics are first recorded, or the size or font changed
		boolean changed = !ready || !getSize().equals(lastSize) || !g.getFont().equals(fontMetrics.getFont());
		lastSize = getSize();
		fontMetrics = g.getFontMetrics();
		ready = true;
		// Only a first paint or a changed size or font re-wraps, so ordinary repaints leave the
		// text alone.
		if (changed && !updating)
			rewrap(lastSize, fontMetrics);
		super.paint(g);
	}


	public void setFont(Font f) {

		// a TextArea is not painted through paint() after a font change: re-wrap here
		super.setFont(f);
		if (ready) {
			// No Graphics is at hand here, so the metrics come from the component.
			fontMetrics = getFontMetrics(getFont());
			if (!updating)
				rewrap(lastSize, fontMetrics);
		}
	}


	private final synchronized void rewrap(Dimension size, FontMetrics metrics) {

		updating = true;

		// The caret is read before stripping; removeWrapNewlines stores its shifted value in
		// caretPos, which insertWrapNewlines then starts from.
		setTextInternal(insertWrapNewlines(removeWrapNewlines(getText(), getCaretPosition()), caretPos));

		// Replacing the text moves the caret, so it is set back to the offset adjusted by both
		// passes.
		setCaretPosition(caretPos);

		updating = false;
	}


	/**
	 * Rebuilds the text without the newlines at recorded wrap offsets, keeping those the user
	 * typed. pos walks the text in caret units; once pos reaches the caret, offset takes delta,
	 * the length lost by an edit since the last setTextInternal, so later positions are looked up
	 * where they were. For example, text 20 long cut to 18 gives delta 2, and a newline now at 10,
	 * past the caret, is checked as 12.
	 */
	private final String removeWrapNewlines(String currentText, int currentPos) {

		StringBuffer newText = new StringBuffer();
		char c;
		int pos = 0;
		int newPos = currentPos;
		int delta = 0;
		int offset = 0;

		if (currentText.length() != textLength)
			delta = textLength - currentText.length();

		for (int i = 0; i < currentText.length(); i++) {
			c = currentText.charAt(i);

			// offset is set once, at the first position at or past the caret; a delta of zero
			// leaves it zero.
			if (offset == 0)
				if (currentPos <= pos)
					offset = delta;

			if (c == newline) {
				if (!isLineStart(pos + offset)) {
					newText.append(c);
				} else {
					// Each dropped newline before the caret pulls the caret back one newline
					// length.
					if (currentPos > pos)
						newPos -= newlineLength;
				}
				pos += newlineLength;
			} else {
				newText.append(c);
				pos++;
			}
		}

		caretPos = newPos;
		return newText.toString();
	}


	/**
	 * Breaks the text into lines no wider than the width less 20 pixels. Characters gather in
	 * buffer until whitespace moves the word into line; when line plus the pending word is already
	 * too wide, line gets a newline and is emitted and the word starts the next line. A newline in
	 * the text ends the line without recording a wrap offset.
	 */
	private final String insertWrapNewlines(String currentText, int currentPos) {

		char c;
		int pos = 0;
		int newPos = currentPos;

		// Wrap offsets are rebuilt from nothing on every pass.
		lineLengths.removeAllElements();

		StringBuffer newText = new StringBuffer();
		StringBuffer line = new StringBuffer();
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < currentText.length(); i++) {
			c = currentText.charAt(i);

			if (c == newline) {
				flushLine(newText, line, buffer, c, true);
				pos += newlineLength;
			} else {
				if (fontMetrics.stringWidth(buffer.toString()) + fontMetrics.stringWidth(line.toString()) > (lastSize.width - 20)) {

					// The pending word, with c, carries to the next line, and the emitted line
					// ends with the wrap newline.
					buffer.append(c);
					line.append(newline);

					newText.append(line.toString());
					// Records that newline's offset so the next removeWrapNewlines drops it.
					recordLineLength(newText);

					// A caret beyond pos less the carried word's length moves forward one newline
					// length to stay beside its character.
					if (currentPos > pos - buffer.length())
						newPos += newlineLength;
					pos += newlineLength;

					line.setLength(0);
					line.append(buffer);
					buffer.setLength(0);

				} else {
					buffer.append(c);
					// Whitespace closes a word, so breaks fall after spaces.
					if (Character.isWhitespace(c))
						flushBuffer(line, buffer);
					pos++;
				}
			}
		}

		// Emits the last partial line without adding a newline.
		flushLine(newText, line, buffer, newline, false);
		caretPos = newPos;

		return newText.toString();
	}


	/**
	 * Adds c to the pending word when newChar is set, moves the word onto line and line onto sb,
	 * leaving both empty.
	 */
	private final void flushLine(StringBuffer sb, StringBuffer line, StringBuffer buffer, char c, boolean newChar) {

		if (newChar)
			buffer.append(c);

		flushBuffer(line, buffer);
		sb.append(line.toString());
		line.setLength(0);

		return;
	}



	private final void flushBuffer(StringBuffer to, StringBuffer from) {

		to.append(from.toString());
		from.setLength(0);
		return;
	}


	/**
	 * Counts caret positions in sb up to but not including its last character, a newline counting
	 * newlineLength, giving the offset of the wrap newline just appended. With a two-character
	 * separator and sb "ab\ncd\n", the earlier newline counts 2, so 6 is recorded.
	 */
	private final void recordLineLength(StringBuffer sb) {

		String s = sb.toString();
		int b = 0;
		int len = s.length();

		for (int i = 0; i < len; i++) {
			if (i < (len - 1)) {
				if (s.charAt(i) == newline)
					b += newlineLength;
				else
					b++;
			}
		}

		lineLengths.addElement(new Integer(b));
		return;
	}


	/**
	 * Linear search for an exact match among the recorded wrap offsets.
	 */
	private final boolean isLineStart(int pos) {

		for (int i = 0; i < lineLengths.size(); i++) {
			if (((Integer)lineLengths.elementAt(i)).intValue() == pos)
				return true;
		}

		return false;
	}


	/**
	 * Returns the text with inserted wrap newlines removed; a caret of -1 applies the edit offset
	 * from the start of the text.
	 */
	public String getGenericText() {
		return removeWrapNewlines(getText(), -1);
	}


	/**
	 * Enables text events so processTextEvent runs, and records a starting size and, when a font
	 * is set, its metrics.
	 */
	public WrapTextArea() {

		enableEvents(AWTEvent.TEXT_EVENT_MASK);
		lastSize = getSize();

		Font f = getFont();
		if (f != null)
			fontMetrics = getFontMetrics(f);
		else
			fontMetrics = null;

		try {
			// A carriage return plus line feed separator gives newlineLength 2.
			newlineLength = System.getProperty("line.separator", "\n").length();
		} catch (Exception e) {
			// If the property cannot be read, an os.name of Mac switches the newline character to
			// carriage return.
			if (System.getProperty("os.name", "").equalsIgnoreCase("Mac")) {
				newline = '\r';
				newlineLength = 1;
			}
		}
	}

	public Properties prop;
}
