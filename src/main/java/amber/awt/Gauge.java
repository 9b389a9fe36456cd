/*
 * Draws a semicircular dial gauge with numbered ticks, an optional red danger slice, a needle for
 * the current value and a caption, all into an off-screen image that is then copied to the screen.
 * Each setter stores its value and calls repaint. update goes straight to paint, so the background
 * is not cleared first. The dial sweeps arcAngle degrees, starting arcStart degrees above the
 * horizontal on the left. One mapping places the ticks, the red slice and the needle, with values
 * growing from left to right.
 */
package amber.awt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

public class Gauge extends Canvas
{
	// CONSTANTS VALUES
	private static int arcAngle = 136;
	private static int arcStart = 22;
	private static double aspectRatio = 1.4;

	// JAVABEANS PARAMETERS
	private int minimumValue;
	private int maximumValue;
	private int redLine;
	private boolean redLineOn;
	private int tickStep;
	private int position;
	private String caption;

	private Image buffer = null;
	private Dimension bufferSize = null;

	//GET
	public int getMinimumValue () { return minimumValue; }
	public int getMaximumValue () { return maximumValue; }
	public int getRedLine () { return redLine; }
	public boolean isRedLineOn () { return redLineOn; }
	public int getTickStep () { return tickStep; }
	public int getPosition () { return position; }
	public String getCaption () { return caption; }

	//SET
	public void setMinimumValue (int m)	{
		minimumValue = m;
		repaint ();
	}

	public void setMaximumValue (int m)	{
		maximumValue = m;
		repaint ();
	}

	public void setRedLine (int r)	{
		redLine = r;
		repaint ();
	}

	public void setRedLineOn (boolean rL) {
		redLineOn = rL;
		repaint ();
	}

	public void setPosition (int p)	{
		position = p;
		repaint ();
	}

	public void setTickStep (int t) {
		tickStep = t;
		repaint ();
	}

	public void setCaption (String c) {
		caption = c;
		repaint ();
	}

  //toString
  public String toString() {
    return new String("Gauge object, values: minimumValue: " + minimumValue + ", " +
      "maximumValue: " + maximumValue + ", redLine: " + redLine + ", redLineOn: " + redLineOn + ", " +
      "position: "+ position + ", caption: " + caption);
  }

  public void update(Graphics g) {
    paint(g);
  }

	//Paint
	public void paint (Graphics g)	{

		// (re)create the off-screen buffer when the size changes
		Dimension d = getSize();
		// getSize returns a new Dimension, so comparing it with the stored one detects any resize;
		// otherwise the buffer is reused.
		if (buffer == null || !d.equals(bufferSize)) {
			buffer = createImage(d.width, d.height);
			bufferSize = d;
		}
		Graphics b = buffer.getGraphics();
		int range = maximumValue - minimumValue;

		// When maximum is below minimum the range is negative, and step is negated so the tick
		// labels count downward.
		boolean up = ((maximumValue)>minimumValue); // We must know if the ratio is normal or inverted

		// Calculate position for center, center of circle, and radius (aspectRatio = 1.4)
		int diameter;
		int margin;
		double yFactor = 0.1;
		double xFactor = 0.1;
		// Fits the dial into the tighter dimension: width 280 and height 100 give margin 10,
		// diameter 80, r 64, R 68 and centre (140, 90).
		if (d.width > (int)(d.height * aspectRatio)) // wider than the aspect ratio
		{
			margin = (int)(d.height * yFactor);
			diameter = d.height - 2 * margin;
		}
		else
		{
			margin = (int)(d.width * xFactor);
			diameter = (int)(d.width / aspectRatio) - 2 * margin;
		}

		Point C = new Point(d.width >> 1, d.height - margin);
		// r bounds the inner area that is cleared later, and R sets the tick and needle length, so
		// the ticks show as a ring between the two.
		int r = (int)(diameter * 0.80);
		int R = (int)(diameter * 0.85);
		int step = up ? Math.abs(tickStep) : -Math.abs(tickStep);

		if (isVisible())
		{
			// Angle between ticks is the sweep divided by the number of tick intervals; it is
			// fractional when tickStep does not divide the range.
			double arcStep = toRadians(arcAngle) / Math.abs((double)range/tickStep);
			double angle = toRadians(arcStart + 180);
			// Defaults 0..99 with step 10 give 99/10 = 9, plus 1, plus 1 for the remainder, making
			// 11 ticks labelled 0 to 100, the last just past the sweep end. tickStep must not be
			// zero.
			int steps = Math.abs(range/tickStep)+1+(range%tickStep!=0?1:0);

			// First fill the arc with the background color
			b.setColor(getBackground());
			b.fillRect(0, 0, d.width, d.height);

			// Fill a slice in red meaning danger
			if (redLineOn)
			{
				b.setColor(Color.red);
				// AWT arc angles run counterclockwise from 3 o'clock, so starting at arcStart
				// covers the high end. With defaults the extent is (|99-90|+1)*136/99 = 13
				// degrees. The ellipse is centred 2 pixels below C.
				b.fillArc(C.x - R, d.height - margin - R + 2, R + R, R + R, arcStart, (Math.abs(maximumValue - redLine) + 1) * arcAngle / Math.abs(range));
			}

			// write ticks and numbers
			FontMetrics fm = b.getFontMetrics();

			int x, y;
			int i = 0;

			b.setColor(getForeground());
			// Ticks start at 180+22 = 202 degrees, which lies at the upper left because screen y
			// points down, and they advance clockwise on screen.
			while (i < steps) {
				x = C.x + (int)(R * Math.cos(angle));
				y = C.y + (int)(R * Math.sin(angle));
				b.drawLine(C.x, C.y, x, y);
				// Determine number size
				String tickLabel = Integer.toString(i*step+minimumValue);
				// Each label is centred horizontally on its tick end, 10 pixels above it.
				b.drawString(tickLabel, x - (fm.stringWidth(tickLabel) >> 1), y - 10);
				i++;
				angle += arcStep;
			}

			// Clear inner area
			b.setColor(getBackground());
			// Filling the upper half disc of radius r over the tick lines leaves only their outer
			// parts visible.
			b.fillArc(C.x - r, d.height - margin - r + 2, r + r, r + r, 0, 180);

			// Draw the needle
			b.setColor(getForeground());
			// Maps position linearly onto the sweep; the sign flip and the subtraction for x make
			// minimum land on the first, leftmost tick. With min 0, max 100 and position 50 the
			// angle is -22-68 = -90 degrees, so the needle points straight up.
			double needleAngle = toRadians(-arcStart - arcAngle * ((double)position - minimumValue) / range);
			x = C.x - (int)(R * Math.cos(needleAngle));
			y = C.y + (int)(R * Math.sin(needleAngle));
			// The needle is a triangle from a 6-pixel base at the centre to the tip.
			int[] x2 = new int[4];
			x2[0] = C.x;
			x2[1] = C.x - 3;
			x2[2] = x;
			x2[3] = C.x + 3;
			int[] y2 = new int[4];
			y2[0] = C.y;
			y2[1] = C.y;
			y2[2] = y;
			y2[3] = C.y;
			b.fillPolygon(x2, y2, 4);

			// Paint caption
			b.setFont(new Font(b.getFont().getName(), Font.BOLD, 12));
			// The caption baseline uses the height of the font measured earlier, before the bold
			// font was set.
			b.drawString(caption,2,fm.getHeight());

			// Draw Value
			b.setFont(new Font(b.getFont().getName(), Font.PLAIN, 10));
			String textPosition = new Integer(position).toString();
			b.setColor(Color.lightGray);
			// The value box spans the last quarter of the width along the bottom; the number is
			// right-aligned 3 pixels in from the edge.
			b.fill3DRect((d.width >> 2)*3,d.height - fm.getHeight() -2, d.width >> 2, fm.getHeight() +2, true);
			b.setColor(Color.black);
			b.drawString(textPosition, d.width - fm.stringWidth(textPosition) - 3, d.height - 3);

			g.drawImage(buffer, 0, 0, null);

		} // If Visible
		// The buffer's Graphics is released even when the gauge is hidden and nothing was drawn.
		b.dispose();
	}

	/**
	 * Same conversion as Math.toRadians: degrees times 2π over 360.
	 */
	private final double toRadians(double deg)	{ return (Math.PI*2) * deg/360.0; }

	//Constructor
	public Gauge() {
		minimumValue = 0;
		maximumValue = 99;
		redLine = 90;
		redLineOn = false;
		tickStep = 10;
		position = 0;
	    caption = "";
	}
}
