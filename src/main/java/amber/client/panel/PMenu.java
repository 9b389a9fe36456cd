/*
 * Builds a popup menu or menu bar, together with its nested menus and items, and manages them as
 * one control. Each item the server creates is given its own id, kept in the parallel vectors
 * itemId and itemHandle. isMyId claims all of these ids. So a packet aimed at any item arrives at
 * processPacket, which looks the item up by destination id and passes it to performOperation. The
 * root is registered under coords[0] at init. Removal walks submenus depth first, so the registry
 * and the AWT tree drop their entries together.
 */
package amber.client.panel;

import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.Packet;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuComponent;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.PopupMenu;
import java.util.StringTokenizer;
import java.util.Vector;

public class PMenu extends BaseControl implements RContainer {
  /**
   * These command codes are handled by performOperation, several of them in shared cases with
   * codes 80, 81 and 82.
   */
  public static final byte Add = 88;
  public static final byte Insert = 89;
  public static final byte Remove = 90;
  public static final byte AddShortCut = 91;
  public static final byte RemoveShortCut = 92;
  public static final byte SetLabel = 93;
  public static final byte GetLabel = 94;
  public static final byte GetLabelResponse = 95;
  public static final byte SetCheckState = 96;
  public static final byte GetCheckState = 97;
  public static final byte GetCheckStateResponse = 98;
  public static final byte ShowMenu = 99;
  public static final byte RemoveAll = 100;
  public static final byte SetEnabled = 101;
  public static final byte RemoveBarShortCut = 102;
  
  /**
   * These are the item types read from Add and Insert packets and passed to createItem.
   */
  public static final int Menu = 0;
  public static final int MenuTear = 1;
  public static final int MenuItem = 2;
  public static final int MenuCheckOff = 3;
  public static final int MenuCheckOn = 4;

  /**
   * These are the root types taken from the first parameter token; they reuse the values 0 and 1
   * separately from the item types.
   */
  public static final int PopupMenu = 0;
  public static final int MenuBar = 1;

  /**
   * Entry i of itemId is the id of entry i of itemHandle, so both vectors must always be changed
   * together.
   */
  protected Vector itemId=new Vector();
  protected Vector itemHandle=new Vector();
  /**
   * This is the component a popup is shown over; when it is null, ShowMenu uses the parent's
   * container instead.
   */
  private Component display=null;

  public void init(RContainer container,int coords[],String parameterString) {
    visualObject=null;
    nonVisualObject=null;
    super.init(container,coords,parameterString);
    // Registers the root under coords[0] so that findItemById can resolve packets aimed at it; the
    // handle stored is whatever nonVisualObject holds once super.init returns.
    itemId.addElement(new Integer(coords[0]));
    itemHandle.addElement(nonVisualObject);
    enableSpecifiedEvents(1025);
  }
  
  public void parseParameters(String params) {
    if(params!=null) {
      StringTokenizer st = new StringTokenizer(params,"|");
      // The format is "type|name". Type 1 makes a MenuBar, and any other value makes a PopupMenu
      // with that name, for example "0|File". With no parameters an unnamed popup is used.
      int type=PMenu.PopupMenu;
      String name="";
      if(st.hasMoreTokens())type=Integer.parseInt(st.nextToken());
      if(st.hasMoreTokens())name=st.nextToken();
      if(type==PMenu.MenuBar)
        nonVisualObject=new MenuBar();
      else nonVisualObject=new PopupMenu(name);
    }
    else nonVisualObject=new PopupMenu();
  }
  
  public void addListeners(BaseComponent mainEventHandler) {
    this.mainEventHandler=mainEventHandler;
    // A MenuBar is not a MenuItem, so only a popup root gets the action listener. Items created
    // later listen to this control directly instead.
    if(nonVisualObject instanceof MenuItem) {
      ((MenuItem)nonVisualObject).removeActionListener(mainEventHandler);
      if(eventEnabled[0]) ((MenuItem)nonVisualObject).addActionListener(mainEventHandler);
    }
  }

  /**
   * Returns null for an unknown id. Any operation that needs an item then throws, and the
   * exception is printed in performOperation.
   */
  protected MenuComponent findItemById(int id) {
    MenuComponent mc=null;
    int i;
    if((i=itemId.indexOf(new Integer(id)))>=0)
      mc=(MenuComponent)itemHandle.elementAt(i);
    return mc;
  }
  
  public void processPacket(Packet p) {
    // Base packet handling runs only for commands that performOperation does not recognise.
    performOperation(p,findItemById(p.getDestinationId()));
  }

  public void internalProcessPacket(Packet p) {
  }

  public void setDisplay(Component display) {
    this.display=display;
  }
  
  /**
   * Types 0 and 1 make a Menu, with 1 being a tear-off. Types 3 and 4 make a checkbox item that
   * starts off or on. Type 2, or any other value, makes a plain item.
   */
  protected MenuItem createItem(int type,String name) {
    MenuItem mi;
    switch(type) {
      case PMenu.Menu:
        mi = new Menu(name,false);
        break;
      case PMenu.MenuTear:
        mi = new Menu(name,true);
        break;
      case PMenu.MenuCheckOff:
        mi = new CheckboxMenuItem(name,false);
        ((CheckboxMenuItem)mi).addItemListener(this);
        break;
      case PMenu.MenuCheckOn:
        mi = new CheckboxMenuItem(name,true);
        ((CheckboxMenuItem)mi).addItemListener(this);
        break;
      default:
        mi = new MenuItem(name);
        mi.addActionListener(this);
    }
    return mi;
  }
  
  private final void removeItem(MenuComponent parent,MenuComponent mc) {
    // With mc null, every child of parent is removed: a bar's menus or a menu's items. Each
    // submenu is emptied before it is detached so that its descendants' ids are dropped as well.
    // Each pass takes child 0, which removeChild has just detached.
    if(mc==null) {
      if(parent instanceof MenuBar) {
        while(((MenuBar)parent).getMenuCount()>0) {
          Menu m = ((MenuBar)parent).getMenu(0);
          removeItem(m,null);
          removeChild(parent,m);
        }
      }
      else {
        while(((Menu)parent).getItemCount()>0) {
          MenuItem mi = ((Menu)parent).getItem(0);
          if(mi instanceof Menu) removeItem(mi,null);
          removeChild(parent,mi);
        }
      }
    }
    else {
      if(mc instanceof Menu) removeItem(mc,null);
      removeChild(parent,mc);
    }
  }
  
  private final void removeChild(MenuComponent parent,MenuComponent mc) {
    int i;
    // Only registered components are detached, and the id and handle at the same index are removed
    // together to keep the vectors aligned.
    if((i=itemHandle.indexOf(mc))>=0) {
      itemId.removeElementAt(i);
      itemHandle.removeElementAt(i);
      if(parent instanceof MenuBar)
        ((MenuBar)parent).remove(mc);
      else ((Menu)parent).remove(mc);
    }
  }
  
  public void addComponent(Packet p) {
    // Adding goes through the normal packet path, so the add command must be addressed to the
    // intended parent item.
    processPacket(p);
  }
  public void removeComponent(Packet p) {
    try {
      // The payload is the id of the item to remove, and that item's own AWT parent is used as the
      // parent for removeItem.
      createDataInput(p);
      MenuComponent mc=findItemById(dataDecoder.readInt());
      if(mc!=null) removeItem((MenuComponent)mc.getParent(),mc);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  public void setComponentBounds(Packet p){}
  
  public void removeAllComponents() {
    // Empties the root but keeps the root itself registered.
    removeItem((MenuComponent)getNonVisualObject(),null);
  }
  
  protected void performOperation(Packet p,MenuComponent mc) {
    try {
      switch(p.getCommand()) {
        case 13:
          break;
        case 80:
        case PMenu.Add:
          // The Add payload is type, id and label. A MenuBar accepts only Menu instances, so
          // adding type 2, 3 or 4 to a bar fails on the cast, and the exception is printed.
          int type=dataDecoder.readInt();
          int id=dataDecoder.readInt();
          MenuItem mi=createItem(type,dataDecoder.readLongUTF());
          if(mc instanceof MenuBar)
            ((MenuBar)mc).add((Menu)mi);
          else ((Menu)mc).add(mi);
          // The item is registered only after the AWT add succeeds, so a failed add leaves no id
          // behind.
          itemId.addElement(new Integer(id));
          itemHandle.addElement(mi);
          break;
        case 81:
        case PMenu.Remove:
          MenuComponent mc2;
          if((mc2=findItemById(dataDecoder.readInt()))!=null)
            removeItem(mc,mc2);
          break;
        case PMenu.Insert:
          // The Insert payload is type, id, index and label, and the target must be a Menu.
          type=dataDecoder.readInt();
          id=dataDecoder.readInt();
          int index=dataDecoder.readInt();
          mi=createItem(type,dataDecoder.readLongUTF());
          ((Menu)mc).insert(mi,index);
          itemId.addElement(new Integer(id));
          itemHandle.addElement(mi);
          break;
        case 82:
        case PMenu.RemoveAll:
          removeItem(mc,null);
          break;
        case PMenu.AddShortCut:
          int keycode=dataDecoder.readInt();
          boolean useShift=dataDecoder.readBoolean();
          ((MenuItem)mc).setShortcut(new MenuShortcut(keycode,useShift));
          break;
        case PMenu.RemoveShortCut:
          ((MenuItem)mc).deleteShortcut();
          break;
        case PMenu.SetLabel:
          String label=dataDecoder.readLongUTF();
          ((MenuItem)mc).setLabel(label);
          break;
        case PMenu.GetLabel:
          // The reply is sent to the server from the control's id, not from the item's id.
          label=((MenuItem)mc).getLabel();
          encoderBytes.reset();
          Packet p1=new Packet(PMenu.GetLabelResponse,Packet.ServerId,getId(),false);
          dataEncoder.writeLongUTF(label);
          p1.setData(encoderBytes.toByteArray());
          forwardPacket(p1);
          break;
        case PMenu.SetCheckState:
          boolean state=dataDecoder.readBoolean();
          ((CheckboxMenuItem)mc).setState(state);
          break;
        case PMenu.GetCheckState:
          state=((CheckboxMenuItem)mc).getState();
          encoderBytes.reset();
          p1=new Packet(PMenu.GetCheckStateResponse,Packet.ServerId,getId(),false);
          dataEncoder.writeBoolean(state);
          p1.setData(encoderBytes.toByteArray());
          forwardPacket(p1);
          break;
        case PMenu.ShowMenu:
          // This shows the root popup whatever item the packet targets, at the given x and y
          // relative to display or the parent container. A MenuBar root fails on the cast.
          int location[]=new int[2];
          location[0]=dataDecoder.readInt();
          location[1]=dataDecoder.readInt();
          if(display!=null)
            ((PopupMenu)nonVisualObject).show(display,location[0],location[1]);
          else ((PopupMenu)nonVisualObject).show(getParent().getContainer(),
                                         location[0],location[1]);
          break;
        case PMenu.SetEnabled:
          state=dataDecoder.readBoolean();
          ((MenuItem)mc).setEnabled(state);
          break;
        case PMenu.RemoveBarShortCut:
          // Deletes the bar-wide shortcut that matches the keycode and shift flag.
          keycode=dataDecoder.readInt();
          useShift=dataDecoder.readBoolean();
          ((MenuBar)mc).deleteShortcut(new MenuShortcut(keycode,useShift));
          break;
        default:
          super.processPacket(p);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  public boolean isMyId(int id) {
    // Any registered item id counts as this control's own id, as does the control's own id.
    if(itemId.indexOf(new Integer(id))>=0) return true;
    return super.isMyId(id);
  }
  public short getIdFromInternalObject(Object obj) {
    // Maps an AWT object back to its id by identity, checking the root first, and returns -1 when
    // the object is unknown.
    if(obj==nonVisualObject) return getId();
    for(int i=0;i<itemHandle.size();i++)
      if(itemHandle.elementAt(i)==obj)
        return (short)((Integer)itemId.elementAt(i)).intValue();
    return -1;
  }
  public Container getContainer() {
    // Returns null, because the children here are menu items rather than components placed in a
    // Container.
    return null;
  }
}
