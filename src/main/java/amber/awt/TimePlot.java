package amber.awt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * A component that can be used to graphically represent values changing
 * over time.
 */
public class TimePlot extends Canvas implements MouseMotionListener, MouseListener {

	/**
	 * a default value for number of series plotted.
	 */
	public static final int SeriesCountDefault		= 1;

	/**
	 * a default value for number of horizontal events to plot.
	 */
	public static final int XSampleCountDefault		= 10;

	/**
	 * a default value for the maximum y axis value.
	 */
	public static float yMaxDefault					= 1.0f;

	/**
	 * a default value for the minimum y axis value.
	 */
	public static float yMinDefault					= 0.0f;

	/**
	 * a default value for the y axis increments.
	 */
	public static float yIncrementDefault			= 0.2f;

	/**
	 * a flag indicating whether sample values should be displayed when the
	 * mouse is moved near a data point.
	 */
	public static boolean mouseOversDefault			= true;

	/**
	 * a flag indicating whether the nominated axis max and min should be
	 * automatically modified based on incoming values. if the flag is false,
	 * values outside of the boundaries can be displayed but not represented
	 * visually on the component.
	 */
	public static boolean autosizeDefault			= true;

	private String caption							= null;
	private String xLabel							= null;
	private String yLabel							= null;
	private float yMax								= yMaxDefault;
	private float yMin								= yMinDefault;
	private float yIncrement						= yIncrementDefault;

	private boolean autosize						= autosizeDefault;
	private boolean mouseOvers						= mouseOversDefault;
	private int margin								= 2;

	private int xEventCount							= XSampleCountDefault;
	private int seriesCount							= SeriesCountDefault;
	private float[][] seriesPoints					= null;
	private int sampleCount							= 0;
	private Color[] seriesColors					= new Color[] {
		Color.red,
		Color.blue,
		Color.green,
		Color.magenta,
		Color.orange,
		Color.pink,
		Color.darkGray,
		Color.cyan,
		Color.white,
		Color.gray
	};
	private boolean mouseInside						= false;
	private int mouseX								= -1;
	private int mouseY								= -1;


	/**
	 * set the caption for the plot.
	 */
	public void setCaption(String value)			{ caption = value; repaint(); }

	/**
	 * return the caption for the plot.
	 */
	public String getCaption()						{ return caption; }


	/**
	 * set the label for the X axis.
	 */
	public void setXLabel(String value)				{ xLabel = value; repaint(); }

	/**
	 * return the label for the X axis.
	 */
	public String getXLabel()						{ return xLabel; }


	/**
	 * set the label for the Y axis.
	 */
	public void setYLabel(String value)				{ yLabel = value; repaint(); }

	/**
	 * return the label for the Y axis.
	 */
	public String getYLabel()						{ return yLabel; }


	/**
	 * set the maximum value for the vertical axis.
	 */
	public void setYMax(float value)				{ yMax = value; repaint(); }

	/**
	 * return the maximum value for the vertical axis.
	 */
	public float getYMax()							{ return yMax; }


	/**
	 * set the minimum value for the vertical axis.
	 */
	public void setYMin(float value)				{ yMin = value; repaint(); }

	/**
	 * return the minimum value for the vertical axis.
	 */
	public float getYMin()							{ return yMin; }


	/**
	 * set the increment marked out on the vertical axis.
	 */
	public void setYIncrement(float value)			{ yIncrement = value; repaint(); }

	/**
	 * return the increment marked out on the vertical axis.
	 */
	public float getYIncrement()					{ return yIncrement; }


	/**
	 * set the number of samples to represent on the horizontal axis.
	 * setting this value clears the existing buffer of samples.
	 */
	public void setXEventCount(int value)			{
		// The field is assigned before the buffer is rebuilt because the rebuild reads it back
		// through the getter; resetting the sample count stops the plot from joining rows that
		// hold no received data.
		xEventCount = value;
		seriesPoints = constructSeriesPointsArray(getXEventCount(), getSeriesCount());
		sampleCount = 0;
		repaint();
	}

	/**
	 * return the number of samples represented on the horizontal axis.
	 */
	public int getXEventCount()						{ return xEventCount; }


	/**
	 * set the number of series to represent.
	 * setting this value clears the existing buffer of samples.
	 */
	public void setSeriesCount(int value)			{
		// The field is assigned before the buffer is rebuilt because the rebuild reads it back
		// through the getter; all buffered samples are discarded.
		seriesCount = value;
		seriesPoints = constructSeriesPointsArray(getXEventCount(), getSeriesCount());
		sampleCount = 0;
		repaint();
	}

	/**
	 * return the number of series represented.
	 */
	public int getSeriesCount()						{ return seriesCount; }


	/**
	 * set the flag indicating whether the nominated axis max and min should
	 * be automatically modified based on incoming values.
	 */
	public void setAutosize(boolean value)			{ autosize = value; repaint(); }

	/**
	 * return the flag indicating whether the nominated axis max and min
	 * should be automatically modified based on incoming values.
	 */
	public boolean getAutosize()					{ return autosize; }


	/**
	 * set the active state of mouse overs.
	 * when active, the values of the nearest sample to the mouse
	 * are rendered when the mouse is nearby.
	 */
	public void setMouseOvers(boolean value)		{ mouseOvers = value; repaint(); }

	/**
	 * return the active state of mouse overs.
	 */
	public boolean getMouseOvers()					{ return mouseOvers; }


	/**
	 * add a new sample point to the displayable buffer.
	 * the newest value is located at the end of the array.
	 */
	public void addSampleValues(float[] values) {

		/**
		 * shift the existing samples along the buffer and append the new ones.
		 */
		shiftSampleValues(seriesPoints, values, getXEventCount(), getSeriesCount());

		/**
		 * update the Y max and min according to the present values if autosizing is active.
		 */
		if (getAutosize()) {
			// Autosizing only widens the range: the newest row is at index getXEventCount(), and
			// the range never shrinks when large values scroll out.
			for (int i = 0; i < seriesCount; i ++) {
				if (seriesPoints[getXEventCount()][i] > getYMax())		setYMax(seriesPoints[getXEventCount()][i]);
				if (seriesPoints[getXEventCount()][i] < getYMin())		setYMin(seriesPoints[getXEventCount()][i]);
			}
		}

		/**
		 * increment the overall sample count.
		 */
		sampleCount = sampleCount + 1;

		/**
		 * redraw the plot.
		 */
		repaint();
	}


	/**
	 * shift a number of sampling points into the buffer.
	 */
	public static void shiftSampleValues(float[][] series, float[] values, int count, int seriesCount) {

		// Count must equal series.length - 1. Row 0 is overwritten and dropped, every row moves
		// one slot toward the start, and the last row is left free for the incoming values.
		for (int index = 1; index <= count; index ++) {
			for (int s = 0; s < seriesCount; s ++)		series[index - 1][s] = series[index][s];
		}

		/**
		 * place the incoming values into the buffer.
		 */
		for (int index = 0; index < seriesCount; index ++)		series[series.length - 1][index] = values[index];
	}


	/**
	 * overridden to paint without clearing the background first,
	 * which reduces flicker.
	 */
	public void update(Graphics graphics) { paint(graphics); }


	/**
	 * repaint method used to draw the component.
	 */
	public void paint(Graphics graphics) {

		/**
		 * construct an off-screen area for rendering.
		 */
		Dimension size = getSize();
		Image offImage = createImage(size.width, size.height);
		Graphics offGraphics = offImage.getGraphics();

		/**
		 * initialise rectangle for the plotting area.
		 */
		Rectangle plotArea = new Rectangle(0, 0, getSize().width, getSize().height);
		// The margin is removed from every side, so the default margin of 2 shrinks each dimension
		// by 8 pixels; the text ascent is then reserved below for the x-axis label.
		plotArea.grow(-(margin + margin), -(margin + margin));
		plotArea.height = plotArea.height - offGraphics.getFontMetrics().getAscent();

		/**
		 * draw the plot caption.
		 */
		if (getCaption() != null) {
			Font font = offGraphics.getFont();
			offGraphics.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));

			int width = offGraphics.getFontMetrics().stringWidth(getCaption());
			int height = offGraphics.getFontMetrics().getAscent();

			// Centres the caption: with a 200 pixel plot area and 60 pixel text, it starts 70
			// pixels from the area's left edge.
			offGraphics.drawString(getCaption(), (plotArea.width >> 1) - (width >> 1) + plotArea.x, plotArea.y + height);
			offGraphics.setFont(font);
		}

		/**
		 * modify the vertical boundary according to the y-axis label and min/max values.
		 */
		int yLabelWidth = (getYLabel() == null) ? 0 : offGraphics.getFontMetrics().stringWidth(getYLabel());
		int yMinWidth = offGraphics.getFontMetrics().stringWidth(new StringBuffer("").append(getYMin()).toString());
		int yMaxWidth = offGraphics.getFontMetrics().stringWidth(new StringBuffer("").append(getYMax()).toString());

		// Keeps the widest of the label, the min text and the max text; ties keep the earlier
		// candidate. The axis is moved in from the right edge by that width so the text fits to
		// its right.
		String widestText = getYLabel();
		if (yMinWidth > yLabelWidth)		widestText = new StringBuffer("").append(getYMin()).toString();
		if (yMaxWidth > Math.max(yLabelWidth, yMinWidth))		widestText = new StringBuffer("").append(getYMax()).toString();

		int widestWidth = offGraphics.getFontMetrics().stringWidth(widestText);
		int descent = offGraphics.getFontMetrics().getDescent();

		/**
		 * draw the y-axis.
		 */
		int yAxis = plotArea.x + plotArea.width - widestWidth;
		offGraphics.drawLine(yAxis, plotArea.y, yAxis, plotArea.y + plotArea.height);

		/**
		 * draw the x-axis and demarcate y-axis min, max, increment points.
		 */
		float increments = ((getYMax() - getYMin()) / getYIncrement());
		// Number of tick intervals on the vertical axis; the defaults give (1.0 - 0.0) / 0.2 = 5
		// intervals, each a fifth of the plot height.
		float stepHeight = (float) plotArea.height / increments;
		// The zero line lies yMax / yIncrement intervals below the top, so with the default min of
		// 0 it sits at the bottom of the plot.
		int xAxis = (int) (plotArea.x + (stepHeight * (getYMax() / getYIncrement())));
		offGraphics.drawLine(plotArea.x, xAxis, yAxis, xAxis);

		// The bound is inclusive, so both the top and bottom ends of the axis get a mark.
		for (int index = 0; index <= (int) increments; index ++) {
			int markAt = (int) (plotArea.y + (stepHeight * index));
			offGraphics.drawLine(yAxis - 2, markAt, yAxis + 2, markAt);
		}

		/**
		 * draw the y-axis max and min values.
		 */
		Font font = offGraphics.getFont();
		offGraphics.setFont(new Font(font.getName(), Font.PLAIN, 9));
		int valueHeight = offGraphics.getFontMetrics().getHeight();

		// The max baseline sits one 9 point line below the top, and the min baseline sits on the
		// bottom edge.
		offGraphics.drawString(new StringBuffer("").append(getYMax()).toString(), yAxis + 4, plotArea.y + valueHeight);
		offGraphics.drawString(new StringBuffer("").append(getYMin()).toString(), yAxis + 4, plotArea.y + plotArea.height);

		offGraphics.setFont(font);

		/**
		 * draw the y-label string.
		 */
		if (getYLabel() != null) {
			offGraphics.drawString(getYLabel(), yAxis + margin + margin, plotArea.x + descent + valueHeight + valueHeight);
		}

		/*
		 * demarcate x-axis min, max, increment points.
		 */
		stepHeight = (float) (yAxis - plotArea.x) / (float) getXEventCount();

		for (int index = 0; index < getXEventCount(); index ++) {
			int markAt = (int) (plotArea.x + (stepHeight * index));
			offGraphics.drawLine(markAt, xAxis - 2, markAt, xAxis + 2);
		}

		/**
		 * draw the x-label string, if available.
		 */
		if (getXLabel() != null) {
			int ascent = offGraphics.getFontMetrics().getAscent();
			offGraphics.drawString(getXLabel(), plotArea.x + (plotArea.width >> 1) - (offGraphics.getFontMetrics().stringWidth(getXLabel()) >> 1), xAxis + ascent + margin);
		}

		/**
		 * draw lines connecting the data points of each series.
		 */
		float lineHeight = (float) plotArea.height / (getYMax() - getYMin());
		if (seriesPoints != null) {
			for (int s = 0; s < seriesCount; s ++) {
				// Colours repeat once there are more series than colours.
				offGraphics.setColor(seriesColors[s % seriesColors.length]);

				int oldX = -1, oldY = -1;
				boolean first = true;
				int adjustedEventCount = -1;

				// Received samples fill the buffer from its last row backward. With 10 events and
				// 3 samples this is 7, so segments end only at rows 9 and 10 and join rows 8 to
				// 10. Once the buffer is full it becomes 0 or -1 and every written row is joined.
				if ((adjustedEventCount = (getXEventCount() - sampleCount)) < 0)					adjustedEventCount = -1;

				for (int sample = 0; sample <= xEventCount; sample++) {

					int x = plotArea.x + (int) (stepHeight * sample);
					int y = xAxis - (int) (seriesPoints[sample][s] * lineHeight);

					if ((!first) && sample > adjustedEventCount + 1) {
						offGraphics.drawLine(oldX, oldY, x, y);
					}

					first = false;

					oldX = x; oldY = y;
				}
			}
		}

		/**
		 * if a mouse cursor is currently located within the component's area and
		 * run-time boolean rendering of mouse overs is active, draw a vertical
		 * line indicating which sample is closest, and draw the values of that sample.
		 */
		if (mouseInside && mouseOvers) {
			// Index is clamped to 0 through xEventCount, so it always addresses a row of the
			// buffer.
			int pointIndex = nearestSampleIndex(plotArea.x, yAxis, getXEventCount(), stepHeight);
			int pointX = plotArea.x + (int) (pointIndex * stepHeight);

			offGraphics.setColor(Color.gray);
			// The marker line spans the full component height, and drawSampleValues draws its text
			// in this gray.
			offGraphics.drawLine(pointX, 0, pointX, size.height);
			drawSampleValues(offGraphics, mouseX, mouseY, pointIndex);
		}

		/**
		 * render the buffered, off screen image now.
		 */
		graphics.drawImage(offImage, 0, 0, null);
		// A new off-screen image is created on every paint; only its graphics context is released
		// here.
		offGraphics.dispose();
	}

	/**
	 * a method for constructing a 2D floating point array to provide buffering
	 * for plotted values.
	 */
	public static float[][] constructSeriesPointsArray(int sampleCount, int seriesCount) {
		// One more row than events, so the plotted points span exactly count intervals: the
		// default 10 gives 11 rows.
		return new float[sampleCount + 1][seriesCount];
	}

	/**
	 * default implementation does nothing.
	 */
	public void mouseDragged(MouseEvent event) {}


	/**
	 * stores the current mouse cursor position.
	 */
	public void mouseMoved(MouseEvent event) {
		mouseInside = true;
		mouseX = event.getX();
		mouseY = event.getY();

		// Repainting is skipped when mouse overs are off because the painted output then ignores
		// the mouse position.
		if (mouseOvers)
			repaint();
	}


	/**
	 * default implementation does nothing.
	 */
	public void mouseClicked(MouseEvent event) {}


	/**
	 * default implementation does nothing.
	 */
	public void mousePressed(MouseEvent event) {}


	/**
	 * default implementation does nothing.
	 */
	public void mouseReleased(MouseEvent event) {}


	/**
	 * default implementation does nothing.
	 */
	public void mouseEntered(MouseEvent event) {}


	/**
	 * clear the stored mouse x and y coordinates.
	 */
	public void mouseExited(MouseEvent event) {
		mouseInside = false;
		mouseX = -1;
		// -1 marks that there is no position; mouseInside stops paint from using it.
		mouseY = -1;

		if (mouseOvers)
			repaint();
	}


	/**
	 * constructor for a new TimePlot component.
	 */
	public TimePlot() {

		/**
		 * allocate the sample buffer.
		 */
		this.seriesPoints = constructSeriesPointsArray(this.getXEventCount(), this.getSeriesCount());

		/**
		 * set up listeners for mouse events.
		 */
		addMouseListener(this);
		// The component listens to its own mouse events to follow the cursor for mouse overs.
		addMouseMotionListener(this);
	}


	/**
	 * returns the nearest data point index based on the current
	 * mouse x position.
	 */
	private final int nearestSampleIndex(int xAxisMin, int xAxisMax, int xEventCount, float stepHeight) {
		int nearestIndex;
		int relativeMouseX;

		// Positions left of the plot map to the first sample.
		if((relativeMouseX = (mouseX - xAxisMin)) <= 0)			return 0;
		// Rounds to the nearest sample: with 20 pixels per sample, a mouse 35 pixels right of the
		// plot edge gives round(1.75) = 2.
		nearestIndex = Math.round((float) relativeMouseX / stepHeight);
		if (nearestIndex > xEventCount)		nearestIndex = xEventCount;

		return nearestIndex;
	}


	/**
	 * draw numeric representations of values.
	 */
	private final void drawSampleValues(Graphics graphics, int mouseX, int mouseY, int sampleIndex) {
		float[] values = new float[seriesCount];
		int maxWidth = 0;
		int height = graphics.getFontMetrics().getHeight();
		int pixelSep = graphics.getFontMetrics().stringWidth("xx");
		int ascent = graphics.getFontMetrics().getAscent();

		for (int i = 0; i < seriesCount; i ++) {
			values[i] = seriesPoints[sampleIndex][i];
			int testWidth = pixelSep + graphics.getFontMetrics().stringWidth(new StringBuffer(" ").append(values[i]).toString());

			if (testWidth > maxWidth)		maxWidth = testWidth;
		}

		// Stacks one line per series so the block ends just below the mouse position, with the
		// first line's top seriesCount lines above it.
		int baseY = mouseY - (seriesCount * height) + ascent;
		Color storeColor = graphics.getColor();

		for (int i = 0; i < seriesCount; i ++) {
			// Text uses the colour in effect on entry, restored here because the swatch below
			// changes it on each pass.
			graphics.setColor(storeColor);
			graphics.drawString(new StringBuffer("").append(values[i]).toString(), mouseX + pixelSep, baseY + (i * height));
			graphics.setColor(seriesColors[i % seriesColors.length]);
			// The square swatch is half a line high and sits left of the text, which is offset by
			// the width of "xx" to clear it.
			graphics.fillRect(mouseX + 2, baseY + (i * height) - (height >> 1), (height >> 1) - 1, (height >> 1) - 1);
		}
	}
}
