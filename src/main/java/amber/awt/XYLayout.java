/*
 * Keeps an int[4] per component, parsed from its string constraint. layoutContainer offsets those
 * numbers by the parent's insets, and preferredLayoutSize takes the furthest right and bottom edge
 * of all children. getComponentLayout turns a component's numbers, or its current bounds, back
 * into the same comma form that getCoordinates reads.
 */
package amber.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Places each component at the x,y,width,height given by its constraint,
 * a String "x,y,width,height". A negative width or height stands for the
 * component's preferred width or height; a component added without a
 * constraint keeps the bounds it has.
 */
public class XYLayout implements LayoutManager2 {

	private Hashtable constraints = new Hashtable();

	public static int[] getCoordinates(String s) {
		StringTokenizer st = new StringTokenizer(s, ",");
		// An empty string gives an empty array; a part that is not a number throws
		// NumberFormatException.
		int[] values = new int[st.countTokens()];
		for (int i = 0; i < values.length; i++)
			values[i] = Integer.parseInt(st.nextToken().trim());
		return values;
	}

	public static String valuesToString(int[] values) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append(Integer.toString(values[i]));
		}
		return sb.toString();
	}

	public String getComponentLayout(Component comp) {
		int[] c = (int[])constraints.get(comp);
		if (c == null) {
			Rectangle r = comp.getBounds();
			c = new int[] { r.x, r.y, r.width, r.height };
		}
		return valuesToString(c);
	}

	public void addLayoutComponent(Component comp, Object constraint) {
		if (constraint instanceof String) {
			// Missing parts keep these defaults and parts past the fourth are dropped, so "10,20"
			// becomes 10,20,-1,-1 and takes the preferred size. A constraint that is not a String
			// records nothing.
			int[] c = { 0, 0, -1, -1 };
			int[] v = getCoordinates((String)constraint);
			System.arraycopy(v, 0, c, 0, (v.length > 4) ? 4 : v.length);
			constraints.put(comp, c);
		}
	}

	/**
	 * Name-based adds record nothing, so such a component keeps the bounds it has.
	 */
	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	private final Rectangle getBounds(Component comp) {
		int[] c = (int[])constraints.get(comp);
		if (c == null)
			return comp.getBounds();
		// The preferred size is asked for only when a width or height needs it.
		Dimension d = (c[2] < 0 || c[3] < 0) ? comp.getPreferredSize() : null;
		return new Rectangle(c[0], c[1], (c[2] < 0) ? d.width : c[2], (c[3] < 0) ? d.height : c[3]);
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		Component[] comps = parent.getComponents();
		for (int i = 0; i < comps.length; i++) {
			// Components without a constraint are not moved.
			if (constraints.get(comps[i]) != null) {
				Rectangle r = getBounds(comps[i]);
				comps[i].setBounds(insets.left + r.x, insets.top + r.y, r.width, r.height);
			}
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		Component[] comps = parent.getComponents();
		int width = 0, height = 0;
		for (int i = 0; i < comps.length; i++) {
			// Unconstrained components still count here by their current bounds; one at
			// "10,20,30,40" alone makes the size 40 by 60 plus the insets.
			Rectangle r = getBounds(comps[i]);
			width = Math.max(width, r.x + r.width);
			height = Math.max(height, r.y + r.height);
		}
		return new Dimension(insets.left + width + insets.right, insets.top + height + insets.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container parent) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container parent) {
		return 0.5f;
	}

	public void invalidateLayout(Container parent) {
	}
}
