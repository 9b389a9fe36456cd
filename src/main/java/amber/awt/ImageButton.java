/*
 * Shows one of three images depending on whether the button is enabled and pressed, and fires an
 * action event when a press is released inside it. Mouse events are enabled in the constructor and
 * handled in processMouseEvent, which flips upState and paints at once through getGraphics. paint
 * draws the chosen image in a fresh off-screen buffer before copying it. processEvent routes
 * ActionEvents to the multicaster chain built by addActionListener.
 */
package amber.awt;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

public class ImageButton extends Canvas
{
	// PRIVATE VALUES
	private Image upImage = null;
	private Image downImage = null;
	private Image disabledImage = null;
	private String actionCommand = null;
	/**
	 * True shows the up image and false the down image; only mouse press and release change it.
	 */
	private boolean upState = true;

	//Evento
	private ActionListener actionListener;


  //Set Up Image
	public void setUpImage(Image i) {
		upImage = i;
		repaint();
	}

  //Set Down Image
	public void setDownImage(Image i) {
		downImage = i;
	}

  //Set Disabled Image
	public void setDisabledImage(Image i) {
		disabledImage = i;
		repaint();
	}

  //Get UP Image
	public Image getUpImage() { return upImage; }

	//Get Down Image
	public Image getDownImage() { return downImage; }

	//Get DISABLE Image
	public Image getDisabledImage() { return disabledImage; }


	//Paint
	public void paint(Graphics g)
	{
		// getGraphics can return null when the button is not displayable, and the direct paint
		// calls pass that value through to this check.
		if(g != null && isVisible())
		{
			Dimension d = getSize();
			// A new buffer is made on every paint, and each image is drawn at its origin without
			// scaling.
			Image buffer = createImage (d.width, d.height);
			Graphics b = buffer.getGraphics ();

			if(isEnabled())
			{
				if(upState) {
					if(upImage != null) {
						b.drawImage (upImage, 0, 0, this);
					}
				} else {
					if(downImage != null) {
						b.drawImage (downImage, 0, 0, this);
					}
				}
			} else {
				if(disabledImage != null) {
					b.drawImage (disabledImage, 0, 0, this);
				}
			}

			g.drawImage(buffer, 0, 0, this);
			b.dispose();
		}
	}

  //Gestor de eventos del Mouse
	protected void processMouseEvent (MouseEvent evt)
	{
	  // The superclass call still delivers the event to any registered MouseListeners before the
	  // state changes.
	  super.processMouseEvent (evt);

    int e = evt.getID ();

    if (isEnabled () == true)
    {
      if(e == MouseEvent.MOUSE_PRESSED)
      {
        // Painting directly instead of through repaint shows the down image at once, before the
        // release arrives.
        upState = false;
        Graphics g = getGraphics ();
        paint (g);
        if (g != null) g.dispose ();
      }
      else if(e == MouseEvent.MOUSE_RELEASED)
      {
        upState = true;
        Graphics g = getGraphics ();
        paint (g);
        if (g != null) g.dispose ();
        // Only a release inside the bounds fires, using actionCommand, which may be null.
        if (isInside (evt.getX (), evt.getY ())) processEvent (new ActionEvent (this, ActionEvent.ACTION_PERFORMED, actionCommand));
      }
    }
  }

	//isInside
  private final boolean isInside (int x, int y){
		Dimension d = getSize ();
		// Coordinates are the component's own, from 0 to width-1 and from 0 to height-1.
		if ((x >= 0) && (x < d.width) && (y >= 0) && (y < d.height)) return true;
    else return false;
  }

  //Get Action Command
	public String getActionCommand () { return actionCommand; }

  //Set Action Command
	public void setActionCommand (String s) { actionCommand=s; }

	//Paint
	public void update(Graphics g) {	paint(g); }

	//removeActionListener
	public synchronized void removeActionListener(ActionListener l) {
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}

	//addActionListener
	public synchronized void addActionListener(ActionListener l) {
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

  //processEvent
  protected void processEvent(AWTEvent event) {
		if (event instanceof ActionEvent) {
			processActionEvent((ActionEvent)event);
			return;
		}
		super.processEvent(event);
	}

  //processActionEvent
  protected void processActionEvent(ActionEvent e) {
		if(actionListener != null) {
			actionListener.actionPerformed(e);
		}
	}

	//SetEnabled
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		repaint();
	}

	//Constructor por defecto
	public ImageButton() { enableEvents(AWTEvent.MOUSE_EVENT_MASK); }
}
