/*
 * Canvas that paints one image at its top-left corner, or clears itself when it has no image or is
 * hidden; setImage stores the image and repaints.
 */
package amber.awt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class ImagePanel extends Canvas
{
  // PRIVATE VALUES
  private Image image = null;


	//Set image
	public void setImage(Image img) {
		image = img;
		repaint();
	}

  //Get image
  public Image getImage() { return image; }

	public void paint (Graphics g) {
    Dimension d = getSize();

		// The first else pairs with the image test and the second with the visibility test.
		if(isVisible())
			if(image != null)
				g.drawImage (image, 0, 0, this);
      else g.clearRect(0, 0, d.width, d.height);
    else g.clearRect(0, 0, d.width, d.height);
	}

	//Constructor por defecto
	public ImagePanel(){}

  //Constructor
  public ImagePanel(Image img)
  {
    image = img;
		repaint();
  }
}
