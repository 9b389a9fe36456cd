package amber.awt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

/**
 * This component is a label that attempts to break long strings across a number
 * of lines as necessary.
 */

public class WrapLabel extends Canvas {

	/* Item Alignment */

	/* Align label left. */
	public static final int LEFT = 0;

	/* Align label center. */
	public static final int CENTER = 1;

	/* Align label right. */
	public static final int RIGHT = 2;

	private String text = "";

	private int alignment = LEFT;

	private Image buffer = null;

	private Dimension bufferSize = null;

	/**
	 * Get text for this label.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Set text of this label.
	 */
	public void setText(String newLabel) {
		text = newLabel;
		buffer = null;
		repaint();
	}

	/**
	 * Getter for alignment.
	 */
	public int getAlignment() {
		return alignment;
	}

	/**
	 * Sets the alignment of this label.
	 */
	public void setAlignment(int newAlignment) {
		alignment = newAlignment;
		buffer = null;
		repaint();
	}

	/**
	 * Paints the buffer to the specified graphics context.
	 */
	public void paint(Graphics g) {
		if (g == null)
			return;
		if (!isVisible())
			return;
		Dimension size = getSize();
		FontMetrics metrics = g.getFontMetrics();

        // The image is rebuilt when the size changes, or after setText or setAlignment clear it.
        if(buffer==null || bufferSize==null || !bufferSize.equals(size))
		{
			buffer = createImage(size.width,size.height);
			bufferSize = size;
		}
		        
        Graphics bufferGraphics = buffer.getGraphics();
		
		int startPoint = 0;
		int strLen = text.length();

		int y = metrics.getHeight();
		int skipY = y;
		int previousEnd = -1;

		// Candidate breaks are at whitespace and the last character. The loop stops once y passes
		// the bottom edge.
		for (int chars = 0; chars < strLen && y <= size.height; chars++) {
			char nextChar = text.charAt(chars);
			if (nextChar == '\n' || Character.isWhitespace(nextChar) || chars == (strLen - 1)) {
				String thisStr = null;
				if (chars == (strLen - 1))
					thisStr = text.substring(startPoint, strLen);
				else
					thisStr = text.substring(startPoint, chars);
				int lineWidth = metrics.stringWidth(thisStr);
				if (lineWidth > size.width) {
					// Break at the previous whitespace if it lies within the current line.
					if (previousEnd > startPoint) {
						thisStr = text.substring(startPoint, previousEnd);
						drawAligned(bufferGraphics, size.width, metrics.stringWidth(thisStr), y, thisStr);
						startPoint = previousEnd + 1;
						chars = previousEnd;
					} else {
						// A single word wider than the label is still drawn whole.
						drawAligned(bufferGraphics, size.width, lineWidth, y, thisStr);
						startPoint = chars + 1;
					}
					y += skipY;
				} else if (nextChar == '\n') {
					drawAligned(bufferGraphics, size.width, lineWidth, y, thisStr);
					startPoint = chars + 1;
					y += skipY;
				}
				previousEnd = chars;
			}
		}

		// Draws whatever text follows the last break.
		if (startPoint < strLen) {
			String thisStr = text.substring(startPoint, strLen);
			int lineWidth = metrics.stringWidth(thisStr);
			drawAligned(bufferGraphics, size.width, lineWidth, y, thisStr);
		}

		g.drawImage(buffer, 0, 0, this);
		bufferGraphics.dispose();
	}

	private final void drawAligned(Graphics g, int containerWidth, int stringWidth, int y, String str) {
		switch (alignment) {
		case CENTER:
			// Centring example: width 100 with text width 40 starts the text at 30.
			g.drawString(str, (containerWidth - stringWidth) >> 1, y);
			return;
		case RIGHT:
			g.drawString(str, (containerWidth - stringWidth), y);
			return;
		default:
			g.drawString(str, 0, y);
		}
	}

	/**
	 * Update overridden to avoid flicker.
	 */
	public void update(Graphics g) {
		paint(g);
	}
}
