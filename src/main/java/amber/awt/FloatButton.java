/*
 * Draws a flat toolbar-style button from an optional image and a text label, and turns mouse
 * clicks into action events. The button registers itself as its own mouse listener. Press,
 * release, enter and exit update the pressed and mouseInside flags and call repaint. paint reads
 * those flags, together with the type, orientation and alignment settings, to place the image, the
 * label and a raised or sunken frame. A release inside the button sends an ActionEvent carrying
 * the label through processEvent to the listeners added with addActionListener.
 */
package amber.awt;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class FloatButton extends Canvas implements MouseListener
{
	// ORIENTATIONS
	public static final int Vertical = 0;
	public static final int Horizontal = 1;

	// BUTTON TYPES
	public static final int Normal = 0;
	public static final int Toggle = 1;
	public static final int Float = 2;

	// BUTTON IMAGE ALIGNMENTS
	public static final int Center = 0;
	public static final int Left = 1;
	public static final int Right = 2;

	private Image enabledImage = null;
	private Image disabledImage = null;
	private boolean mouseInside = false;
	private boolean pressed = false;
	private String label = new String();
	private int unused = 0;
	private int unusedTwo = 0;
	private int leftMargin = 0;
	private int bType = FloatButton.Float;
	private int bOrientation = FloatButton.Vertical;
	private int bAlignment = FloatButton.Center;


	/**
	 * Head of an AWTEventMulticaster chain; null until a listener is added, and null again once
	 * every added listener is removed.
	 */
	private ActionListener actionListener;


	public String getLabel () {
		return label;
	}

	public void setLabel (String l) {
		label = l;
		repaint ();
	}

	public void setEnabledImage (Image i) {
		enabledImage = i;
		repaint ();
	}

	public void setDisabledImage (Image i) {
		disabledImage = i;
		repaint ();
	}

	public Image getEnabledImage () {	return enabledImage; }
	public Image getDisabledImage () { return disabledImage; }


	public void paint (Graphics g)
	{
		super.paint (g);

		g.setColor (getBackground ());
		Dimension dim = getSize ();
		g.fillRect (0, 0, dim.width, dim.height);

		FontMetrics fontMetrics = g.getFontMetrics ();

		if (isVisible () == true)
		{
			// get image to draw
			Image image = isEnabled () ? enabledImage : disabledImage;

			int offsetXPressed = 0;
			int offsetYPressed = 0;
			int image_width = (image != null ? image.getWidth (null) : 0);
			int image_height = (image != null ? image.getHeight (null) : 0);

			// Replaces a null label with an empty string and trims it in place, so later getLabel
			// calls also return the trimmed text.
			if (label == null)  { label = ""; }
			else								{	label = label.trim (); }

			int label_width = fontMetrics.stringWidth (label);
			int label_height = fontMetrics.getHeight ();

			int xImage;
			int yImage;
			if (bOrientation == FloatButton.Vertical)
			{
				// Vertical layout stacks the image over the label with a 1-pixel gap and centres
				// the pair: height 40, image 16 and label 15 give yImage (40-16-15-1)>>1 = 4.
				yImage = (dim.height - image_height - label_height - 1) >> 1;
				if (bAlignment == FloatButton.Right) xImage = dim.width - image_width - 4 - leftMargin;
				else if (bAlignment == FloatButton.Left) xImage = 4 + leftMargin;
				else xImage = (dim.width - image_width) >> 1;
			}
			else
			{
				// Horizontal layout puts the label 3 pixels right of the image and centres the
				// taller of the two vertically; centre alignment also centres the combined width,
				// e.g. width 100, image 16 and label 40 give xImage (100-16-3-40)>>1 = 20.
				int max_height = ((image_height > label_height) ? image_height : label_height);
				yImage = (dim.height - max_height) >> 1;
				if (bAlignment == FloatButton.Right) xImage = dim.width - image_width - 4 - label_width - leftMargin;
				else if (bAlignment == FloatButton.Left) xImage = 4 + leftMargin;
				else xImage = (dim.width - image_width - 3 - label_width) >> 1;
			}
			// A block larger than the component would give a negative origin; it is clamped to 1
			// so the top-left part stays visible.
			if (yImage < 0) yImage = 1;
			if (xImage < 0) xImage = 1;

			// Shifting image and label 2 pixels down and right gives the pushed look; a disabled
			// button is drawn unshifted even while pressed is set.
			if (isEnabled () == true && pressed == true)
			{
				offsetXPressed = 2;
				offsetYPressed = 2;
			}

			if (image != null)
			{
				g.drawImage (image, xImage + offsetXPressed, yImage + offsetYPressed, this);
			}

			// paint label
			if (bOrientation == FloatButton.Vertical)
			{
				int xPos;
				if (bAlignment == FloatButton.Right) xPos = dim.width - label_width - 4 - leftMargin;
				else if (bAlignment == FloatButton.Left) xPos = 4 + leftMargin;
				else xPos = (dim.width - label_width) >> 1;

				if (isEnabled ()) {
					g.setColor (getForeground ());
					// The baseline lies one label height below the image plus the 1-pixel gap,
					// minus the descent, so the text bottom meets the bottom of the centred block.
					g.drawString (label,
						xPos + offsetXPressed,
						yImage + image_height + 1 + label_height + offsetYPressed - fontMetrics.getDescent ());
				}
				else {
					// Disabled text is embossed: a white copy one pixel down and right, then a
					// brighter foreground copy drawn over it.
					g.setColor (Color.white);
					g.drawString (label,
						xPos + offsetXPressed + 1,
						yImage + image_height + 1 + label_height + offsetYPressed + 1 - fontMetrics.getDescent ());
					g.setColor (getForeground ().brighter ());
					g.drawString (label,
						xPos + offsetXPressed,
						yImage + image_height + 1 + label_height + offsetYPressed - fontMetrics.getDescent ());
				}
			}
			else
			{
				int offsetY = 0;
				if (image != null) {
					// Centres the label against the image height; this is negative when the font
					// is taller than the image, which lifts the text above yImage.
					offsetY = (image_height - fontMetrics.getHeight ()) >> 1;
				}

				if (isEnabled ())
				{
					g.setColor (getForeground ());
					g.drawString (label,
						xImage + image_width + 3 + offsetXPressed,
						yImage + offsetY + label_height + offsetYPressed - fontMetrics.getDescent ());
				}
				else
				{
					g.setColor (Color.white);
					g.drawString (label,
						xImage + image_width + 3 + offsetXPressed + 1,
						yImage + offsetY + label_height + offsetYPressed + 1 - fontMetrics.getDescent ());
					g.setColor (getForeground ().brighter ());
					g.drawString (label,
						xImage + image_width + 3 + offsetXPressed,
						yImage + offsetY + label_height + offsetYPressed - fontMetrics.getDescent ());
				}
			}
			// Float buttons get a frame only while hovered, Toggle buttons also while pressed, and
			// Normal buttons always.
			if ((mouseInside == true) || (bType == FloatButton.Toggle && pressed == true) || (bType == FloatButton.Normal))
			{
				drawBorderFrame (g, dim.width, dim.height, pressed);
			}
		}
		else
		{
			g.clearRect (0, 0, dim.width, dim.height);
		}
	}

	protected void drawBorderFrame (Graphics g, int width, int height, boolean pressed)
	{
		// Pressed puts dark edges top-left and light edges bottom-right for a sunken look;
		// unpressed swaps them for a raised one. Each side is two pixels thick.
		if (pressed)
			g.setColor (getBackground().darker ().darker ());
		else
			g.setColor (getBackground().brighter ().brighter ());
		g.drawLine (0, 0, width, 0);
		g.drawLine (1, 1, width - 2, 1);
		g.drawLine (0, 0, 0, height - 1);
		g.drawLine (1, 1, 1, height - 3);

		if (pressed)
			g.setColor (getBackground ().brighter ().brighter ());
		else
			g.setColor (getBackground ().darker ().darker ());
		g.drawLine (1, height - 1, width - 1, height - 1);
		g.drawLine (2, height - 2, width - 1, height - 2);
		g.drawLine (width - 1, 2, width - 1, height - 2);
	}


	public void mouseClicked (MouseEvent e) { }

	public void mousePressed (MouseEvent e) {
		pressed = true;
		repaint ();
	}

	public void mouseReleased (MouseEvent e)
	{
		if (pressed == true)
		{
			Dimension dim = getSize ();

			int x = e.getX ();
			int y = e.getY ();

			// A release outside the bounds cancels the click: pressed drops and no event fires.
			if ((x < 0) || (x >= dim.width) || (y < 0) || (y >= dim.height))
			{
				pressed = false;
				repaint ();
			}
			else
			{
				// Fires synchronously before pressed is updated, so listeners run while pressed is
				// still true; the label serves as the action command.
				processEvent (new ActionEvent (this, ActionEvent.ACTION_PERFORMED, getLabel ()));

				// A Toggle button keeps pressed set after the release, while the other types
				// spring back up.
				if (bType == FloatButton.Toggle)
				{
					pressed = true;
					repaint ();
				}
				else
				{
					pressed = false;
					repaint ();
				}
			}
		}
	}

	public void mouseEntered (MouseEvent e) {
		mouseInside = true;
		repaint ();
	}

	public void mouseExited (MouseEvent e) {
		mouseInside = false;
		repaint ();
	}


	protected void processEvent (AWTEvent event) {
		// ActionEvents go straight to the listener chain because Component.processEvent has no
		// case for them; every other event takes the superclass path.
		if (event instanceof ActionEvent)  {
			processActionEvent ((ActionEvent)event);
			return;
		}
		super.processEvent (event);
  }

  protected void processActionEvent (ActionEvent e) {
		if(actionListener != null) {
			actionListener.actionPerformed (e);
		}
	}

	public synchronized void removeActionListener (ActionListener l) {
		actionListener = AWTEventMulticaster.remove (actionListener, l);
	}

	public synchronized void addActionListener (ActionListener l) {
		actionListener = AWTEventMulticaster.add (actionListener, l);
	}


	/**
	 * The state is the inverse of pressed: true means up and false means held down, matching
	 * getButtonState.
	 */
	public void setButtonState (boolean b) {
		pressed = !b;
		repaint ();
	}

	public boolean getButtonState () {
		if (pressed == true) return false;
		else return true;
	}

	//SetEnabled
	public void setEnabled (boolean b) {
		super.setEnabled (b);
		repaint ();
	}

	//Orientation
	public int getOrientation () {	return bOrientation; }

	public void setOrientation (int o) {
		bOrientation = o;
		repaint ();
	}

	//Button type
	public int getButtonType () { return bType; }

	public void setButtonType (int t) {
		// Clears pressed so the button starts unpressed under its new type.
		bType = t;
		pressed = false;
		repaint ();
	}

	public int getAlignment () { return bAlignment; }
	public void setAlignment (int a) {
		bAlignment = a;
		repaint ();
	}

	//Margin
	public int getMargin () { return leftMargin; }

	public void setMargin (int l) {
		leftMargin = l;
		repaint ();
	}

	public boolean isFocusTraversable () { return true; }

	//Constructor por defecto
	public FloatButton ()
	{
		// Registering itself as the mouse listener is what routes press, release, enter and exit
		// into the handlers above.
		addMouseListener (this);
	}

  //Constructor
  public FloatButton(String label, Image enabled, Image disabled)
  {
		addMouseListener (this);
		this.label = label;
		enabledImage = enabled;
		disabledImage = disabled;
		repaint ();
  }


}
