/*
 * Wraps a scrollbar and a caption label in a BorderLayout panel, with the bar in the centre. The
 * value lives only in the scrollbar; the minimum and maximum are kept here and pushed into it
 * together. Adjustment listeners are handed straight to the scrollbar, so they see its own events.
 */
package amber.awt;

import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentListener;

public class Slider extends Panel
{
	// JAVABEANS PARAMETERS
	private int minimumValue = 0;
	private int maximumValue = 100;
	private Scrollbar bar = new Scrollbar(Scrollbar.HORIZONTAL);
	private Label caption = new Label();

	//GET
	public int getValue () { return bar.getValue(); }

	//SET
	public void setMinimum (int m)	{
		minimumValue = m;
		bar.setValues(bar.getValue(), 1, minimumValue, maximumValue + 1);
	}

	// the bar's maximum leaves room for its one-unit thumb, so the value can reach maximumValue
	public void setMaximum (int m)	{
		maximumValue = m;
		bar.setValues(bar.getValue(), 1, minimumValue, maximumValue + 1);
	}

	public void setValue (int v)	{
		// The scrollbar moves an out-of-range value to the nearest end it allows, so 150 on a 0 to
		// 100 slider gives 100.
		bar.setValue(v);
	}

	public void setOrientation (int o)	{
		bar.setOrientation(o);
		// Adding the caption again takes it out of its old place first, so it moves north of a
		// vertical bar and west of any other.
		add(caption, (o == Scrollbar.VERTICAL) ? BorderLayout.NORTH : BorderLayout.WEST);
		validate();
	}

	public void setCaption (String c) {
		caption.setText(c);
		// The new text can change the label's preferred width, so the layout is marked stale
		// before it is redone.
		invalidate();
		validate();
	}

	public void addAdjustmentListener (AdjustmentListener l) {
		bar.addAdjustmentListener(l);
	}

	public void removeAdjustmentListener (AdjustmentListener l) {
		bar.removeAdjustmentListener(l);
	}

	//Constructor
	public Slider() {
		setLayout(new BorderLayout());
		bar.setValues(0, 1, minimumValue, maximumValue + 1);
		add(bar, BorderLayout.CENTER);
		add(caption, BorderLayout.WEST);
	}
}
