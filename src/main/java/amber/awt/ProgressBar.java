/*
 * Draws a bar whose filled length is the value's share of the range from the minimum to the
 * maximum. The bar fills from the left, or from the bottom up when the orientation is 1, and each
 * setter repaints so the next paint uses the new number.
 */
package amber.awt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;

public class ProgressBar extends Canvas
{
	// JAVABEANS PARAMETERS
	private int minimumValue = 0;
	private int maximumValue = 100;
	private int value = 0;
	private int orientation = 0;	// 0 horizontal, 1 vertical

	//SET
	public void setMinimum (int m)	{
		minimumValue = m;
		repaint ();
	}

	public void setMaximum (int m)	{
		maximumValue = m;
		repaint ();
	}

	public void setValue (int v)	{
		value = v;
		repaint ();
	}

	public void setOrientation (int o)	{
		orientation = o;
		repaint ();
	}

	//Paint
	public void paint (Graphics g)	{
		Dimension d = getSize();
		int range = maximumValue - minimumValue;

		// a value outside the range is drawn as the nearest end
		int done = Math.max(0, Math.min(value - minimumValue, range));
		// An empty or inverted range gives 0, so no bar is drawn and nothing divides by zero; with
		// minimum 0, maximum 100 and value 40, the bar covers 0.4 of the canvas.
		double fraction = (range > 0) ? (double)done / range : 0.0;

		g.setColor(getBackground());
		g.fillRect(0, 0, d.width, d.height);
		g.setColor(getForeground());
		if (orientation == 1) {
			int length = (int)(d.height * fraction);
			g.fillRect(0, d.height - length, d.width, length);
		} else
			g.fillRect(0, 0, (int)(d.width * fraction), d.height);
	}
}
