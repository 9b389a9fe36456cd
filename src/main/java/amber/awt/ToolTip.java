/*
 * Draws a bordered text label as a separate component in its target's parent, placed just below
 * that component. TipMgr calls setTipVisible to show or hide it.
 */
package amber.awt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class ToolTip extends Canvas {

	private String tip								= null;
	private Component tipComponent					= null;


	/**
	 * Sizes the box to the text width plus 6 and the font height plus 4, offset 2 pixels right of
	 * and below the target's bounds.
	 */
	public void setTipVisible(boolean visible) {
		Font f;

		if ((f = getFont()) != null) {
			FontMetrics fontMetrics			= getFontMetrics(f);
			int width 						= fontMetrics.stringWidth(getTip());
			int height 						= fontMetrics.getHeight();
			Rectangle bounds 				= tipComponent.getBounds();

			setBounds(bounds.x + 2, bounds.y + bounds.height + 2, width + 6, height + 4);
		}

		// Adding at index 0 puts the tip in front of its siblings; without a parent only the
		// visibility flag changes.
		if (tipComponent.getParent() != null)
			if (visible)
				tipComponent.getParent().add(this, 0);
			else
				tipComponent.getParent().remove(this);

		setVisible(visible);
		repaint();
	}


	public String getTip()							{ return tip; }


	public void setTip(String tip)					{ this.tip = tip; }


	public void paint(Graphics graphics) {
		Dimension size 								= getSize();
		graphics.drawRect(0, 0, size.width - 1, size.height - 1);
		graphics.drawString(tip, 4, graphics.getFontMetrics().getAscent() + 2);
	}


	public Component getTipComponent()				{ return tipComponent; }


	public ToolTip(Component tipComponent, String tip) {
		this.tipComponent 			= tipComponent;
		setTip(tip);
		// Fixed small font and a pale yellow background.
		setFont(new Font("Dialog", Font.PLAIN, 10));
		setBackground(new Color(255, 255, 224));
	}

}
