/*
 * Entry for a list component holding the item object, its colours, an image, a text attribute and
 * edit flags; equals compares by the wrapped item.
 */
package amber.awt;

import java.awt.Color;
import java.awt.Image;
import java.awt.SystemColor;

public class ListItem {
	public Object item = null;      // Item object
	public Color [] colour = { SystemColor.textText,Color.white,SystemColor.textHighlightText,SystemColor.textHighlight};
	public int textAttr = -1;       // Text attributes
  public Image image = null;      // Item Image
	public boolean editable = false;
	public boolean modified = false;

	//equals
	public boolean equals (Object obj) {
		// A null argument matches only a null item, a String matches when it equals the item, and
		// another ListItem matches when both items are null or equal; anything else falls back to
		// identity.
		if(obj == null && item == null) return true;
		else if(obj == null) return false;
		if(obj instanceof String) return obj.equals(item);
		else if(obj instanceof ListItem) return (((ListItem)obj).item == null) ? (item == null) : ((ListItem)obj).item.equals(item);
		return super.equals(obj);
	};
}
