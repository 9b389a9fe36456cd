/*
 * Arranges checkboxes that share one CheckboxGroup, so at most one is checked, in a grid that
 * grows by one cell per label, and relays their item events as its own. addLabel creates each
 * checkbox, registers this panel as its listener and grows the grid. itemStateChanged rebuilds
 * each incoming event with the panel as source and the checkbox's position in the checkboxes
 * vector as item, then fireItemStateChanged delivers it to the registered listeners. That vector's
 * insertion order defines every index used by the getters and setters.
 */
package amber.awt;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

public class CheckboxPanel extends Panel 
								implements ItemListener,ItemSelectable {
	private GridLayout layout=new GridLayout();
	private CheckboxGroup group=new CheckboxGroup();
	private Vector checkboxes=new Vector();
	private Vector itemListeners=new Vector();
	private Checkbox tempCheckbox;
	private boolean vertical=false;
	

	public void addLabel(String s,boolean b) {
		Checkbox temp=new Checkbox(s,group,b);
		checkboxes.addElement(temp);
		temp.addItemListener(this);
		if (vertical) 
			layout.setRows(layout.getRows()+1);
		else
			layout.setColumns(layout.getColumns()+1);
		add(temp);
		doLayout();
	}
	public void removeAll() {
		checkboxes.removeAllElements();
		super.removeAll();
		// A fresh group keeps getSelectedCheckbox from returning a checkbox that has just been
		// removed.
		group=new CheckboxGroup();
		layout.setRows(1);
		layout.setColumns(1);
		doLayout();
	}

	public int getLabelCount() {
		return checkboxes.size();
	}

	public String getLabel(int i) {
		// Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
		// getLabelCount()-1.
		tempCheckbox = (Checkbox)checkboxes.elementAt(i);
		return tempCheckbox.getLabel();
	}

	public void setLabel(int i,String s) {
		tempCheckbox = (Checkbox)checkboxes.elementAt(i);
		tempCheckbox.setLabel(s);
	}

	public void setSelectedLabel(String s) {
		for (int i=0;i<checkboxes.size();i++) {
			tempCheckbox= (Checkbox)checkboxes.elementAt(i);
			// Only the first checkbox with an equal label is selected; no match leaves the
			// selection unchanged, and a null s throws NullPointerException.
			if (s.equals(tempCheckbox.getLabel())) {
				group.setSelectedCheckbox(tempCheckbox);
				return;
			}
		}
	}


	public String getSelectedLabel() {
		tempCheckbox=group.getSelectedCheckbox();
		if (tempCheckbox!=null) {
			return tempCheckbox.getLabel();
		} 
		return null;
	}

	public void setSelectedIndex(int i) {
		// Indexes at or above the label count are ignored, while any negative index clears the
		// selection; with three labels, 5 does nothing and -1 unchecks all.
		if (i<checkboxes.size()) {
			if (i>=0) {
				tempCheckbox=(Checkbox)checkboxes.elementAt(i);
				group.setSelectedCheckbox(tempCheckbox);
			} else 
				group.setSelectedCheckbox(null);
		}
	}
	
	public void setVerticalOrientation(boolean b) {
		if(vertical!=b) {
			vertical=b;
			// Swapping the counts keeps the cell total, so 1 row by 3 columns becomes 3 rows by 1
			// column.
			int i=layout.getRows();
			layout.setRows(layout.getColumns());
			layout.setColumns(i);
			doLayout();
		}
	}

	public int getSelectedIndex() {
		tempCheckbox=group.getSelectedCheckbox();
		int index=-1;
		if (tempCheckbox!=null) {
			index=checkboxes.indexOf(tempCheckbox);
		} 
		return index;
	}

    public void itemStateChanged(ItemEvent e) {
        Object trueSource = e.getSource();
        int i=-1;
        // Events from a source that is not a Checkbox are relayed with item -1.
        if(trueSource instanceof Checkbox)
        	i=checkboxes.indexOf(trueSource);
        fireItemStateChanged(new ItemEvent(this,e.getID(),new Integer(i),e.getStateChange()));
    }

    public synchronized void removeItemListener(ItemListener l) {
       	if (itemListeners != null && itemListeners.contains(l)) {
		    itemListeners.removeElement(l);
	    }
   	}
    public synchronized void addItemListener(ItemListener l) {
    	if (itemListeners == null) {
	    	itemListeners = new Vector(2);
    	}

	    if (!itemListeners.contains(l)) {
		    itemListeners.addElement(l);
    	}
    }
	protected void fireItemStateChanged(ItemEvent e) {
		if (itemListeners != null) {
			// Iterating a clone lets a listener add or remove listeners during dispatch without
			// changing this loop.
			Vector listeners = (Vector)itemListeners.clone();
			int i=0;
			int count=listeners.size();
			while (i < count) {
				((ItemListener)listeners.elementAt(i)).itemStateChanged(e);
				i++;
			}
		}
	}
    public Object[] getSelectedObjects() {
		Checkbox[] c=new Checkbox[1];
		c[0]=group.getSelectedCheckbox();
		// Returns null rather than an empty array when nothing is checked.
		if (c[0]==null)
			return null;
		else
			return c;
	}

    public void requestFocus() {
    	if (checkboxes.size() >0)
	    	((Component)checkboxes.firstElement()).requestFocus();
    	else
	    	super.requestFocus();
    }
    public void setEnabled(boolean b) {
        if (checkboxes.size()>0) {
        	// Each checkbox is switched too, so its enabled state follows the panel's.
        	for (int i=checkboxes.size()-1;i>=0;i--) {
	        	((Component)checkboxes.elementAt(i)).setEnabled(b);
	        }
        }
        super.setEnabled(b);
    }
	public CheckboxPanel() {
		super();
		layout.setColumns(1);
		setLayout(layout);
	}
}
