/*
 * Base class for remote-driven AWT controls: it maps a bitmask of enabled events onto AWT
 * listeners, forwards the enabled events to a BaseComponent tagged with the control's id, and
 * carries out command packets sent for the control. Setup runs through init, which stores the
 * parent, id and event mask and then calls the subclass's parseParameters; addListeners then
 * attaches this object to visualObject. For each incoming packet, createDataInput must be called
 * first so that processPacket reads from that packet's payload. Replies reuse one shared byte
 * buffer and leave through forwardPacket, which climbs the parent chain to the BaseComponent.
 */
package amber.client.panel;

import amber.awt.TipMgr;
import amber.awt.ToolTip;
import amber.client.AmberException;
import amber.client.BaseComponent;
import amber.client.MbInterface;
import amber.client.RContainer;
import amber.client.RMessageBox;
import amber.type.AmberInputStream;
import amber.type.AmberOutputStream;
import amber.type.Mutex;
import amber.type.Packet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
* The base class for the Amber components. This class implements the
* AWT listener interfaces and encapsulates event processing for the
* Amber components.
*
* @see amber.client.RContainer
*/
public abstract class BaseControl implements MbInterface,ActionListener,ItemListener,
              KeyListener,MouseListener,TextListener,FocusListener,
              MouseMotionListener,WindowListener,ComponentListener{
    /**
     * Enabled flags for all possible events of the control
     */
    protected boolean eventEnabled[]=new boolean[20];
    /**
     * Stays -1 until init or setId runs, so getIdFromInternalObject reports -1 for an unknown
     * source before setup.
     */
    private short id=-1;
    protected RContainer panelParent=null;
    /**The main visual object for the control.
        */
    protected Component visualObject=null;
    /**
    The main non-visual object for the control.
        */
    protected Object nonVisualObject=null;
    /**
     * Replaced by createDataInput for each packet; processPacket and subclasses read the current
     * packet's payload through it.
     */
    protected AmberInputStream dataDecoder=null;
    /**
     * One buffer shared by every reply; each reply path resets it before writing so that no bytes
     * from an earlier reply leak into the next.
     */
    protected ByteArrayOutputStream encoderBytes=new ByteArrayOutputStream();
    protected AmberOutputStream dataEncoder=new AmberOutputStream(encoderBytes);
    protected BaseComponent mainEventHandler=null;
    /**
     * displayMessage blocks on this lock until setMessageBoxReturn stores the user's choice and
     * unlocks it.
     */
    private Mutex messageBoxLock=new Mutex();
    private int messageBoxReturn;
    public BaseControl(){}
    /**
     * The order matters: parent, id and event mask are set before parseParameters, so subclass
     * parsing can use them. data must hold at least two entries, the id in data[0] and the event
     * bitmask in data[1].
     */
    public void init(RContainer parent,int data[],String parameterInits){
        setParent(parent);
        setId((short)data[0]);
        enableSpecifiedEvents(data[1]);
        parseParameters(parameterInits);
    }
    /**This method is responsible for parsing the attributes of the
component from the given parameter string.
               */
    public abstract void parseParameters(String setup);
    /**
     * Each listener is removed before it is re-added, so calling this again after the mask changes
     * (command 13) never registers this object twice. Only focus, key, mouse, mouse-motion and
     * component listeners are attached here, each only when one of its event indices is enabled.
     */
    public void addListeners(BaseComponent component){
        mainEventHandler=component;
        if(visualObject!=null){
            visualObject.removeFocusListener(this);
            visualObject.removeKeyListener(this);
            visualObject.removeMouseListener(this);
            visualObject.removeMouseMotionListener(this);
            visualObject.removeComponentListener(this);
            if(eventEnabled[15] || eventEnabled[14])
                visualObject.addFocusListener(this);
            if(isEventEnabled(2) || isEventEnabled(3) || isEventEnabled(4))
                visualObject.addKeyListener(this);
            if(isEventEnabled(5) || isEventEnabled(6) || isEventEnabled(7) || isEventEnabled(8) || isEventEnabled(9))
                visualObject.addMouseListener(this);
            if(isEventEnabled(12) || isEventEnabled(13))
                visualObject.addMouseMotionListener(this);
            if(isEventEnabled(16) || isEventEnabled(17) || isEventEnabled(18) || isEventEnabled(19))
                visualObject.addComponentListener(this);
        }
    }
    /**
     * Returns this control's id only when the event source is its visual or non-visual object, and
     * -1 for any other source.
     */
    public short getIdFromInternalObject(Object object){
        short ret=-1;
        if(object==visualObject || object==nonVisualObject)
            ret=getId();
        return ret;
    }
    public Component getVisualObject(){return visualObject;}
    public Object getNonVisualObject(){return nonVisualObject;}
    /**Sets the parent <i>RContainer</i> for the component*/
    public void setParent(RContainer parent){this.panelParent=parent;}
    /**Returns the parent <i>RContainer</i> for the component*/
    public RContainer getParent(){return panelParent;}
    /**Loads an image from a URL relative to the code base and waits until it is loaded.
    *Returns null if the URL is malformed.
    */
    public Image getImage(String urlString){
        // Resolves urlString against the BaseComponent's code base and waits for the image before
        // returning; a malformed URL prints a message and yields null.
        Image image=null;
        URL url=null;
        try{
            BaseComponent base=findBaseComponent();
            url=new URL(base.getCodeBase(),urlString);
            image=base.getImage(url);
            base.waitForImage(image);
        }catch(MalformedURLException me){
            System.out.println("Malformed URL: "+urlString);
            image=null;
        }
        return image;
    }
    /**
     * Decodes an image from stream data through the enclosing BaseComponent.
     */
    public Image getImage(AmberInputStream data){
        BaseComponent base=findBaseComponent();
        return base.getImage(data);
    }
    public boolean isEventEnabled(int eventNumber){return eventEnabled[eventNumber];}
    /**Each bit of the encoded value enables the event with that index*/
    void enableSpecifiedEvents(int encoded){
            for(int i=0;i<20;i++){
                    int current=1<<i;
                    if((encoded & current)==current){
                            eventEnabled[i]=true;
                    }else{
                            eventEnabled[i]=false;
                    }
            }
    }
    public short getId(){return id;}
    public void setId(short id){this.id=id;}
    /**
     * Compares against the id that init or setId stored.
     */
    public boolean isMyId(int id){
        if(id!=this.id){return false;}
        return true;
    }
    /**
     * Reads from dataDecoder, so createDataInput(packet) must have been called first. Unknown
     * commands are ignored, and any exception, such as reading past the end of the payload, is
     * printed and swallowed.
     */
    public void processPacket(Packet packet){
        try{
        switch(packet.getCommand()){
            // set enabled
            case 5:
                setEnabled(dataDecoder.readBoolean());
                return;
            // set visible
            case 6:
                setVisible(dataDecoder.readBoolean());
                return;
            // show message
            case 7:
                // Shows a message box without waiting; the result is discarded.
                displayMessage(dataDecoder.readLongUTF(),dataDecoder.readLongUTF(),0,false);
                return;
            // color change: 0 = both, 1 = foreground, 2 = background
            case 8:
                // Types other than 0, 1 and 2 read one colour, change nothing and still trigger
                // the relayout below. Each int goes to new Color(int), which uses its low 24 bits
                // as RGB, so 0xFF0000 is red.
                int type=dataDecoder.readInt();
                int firstColor=dataDecoder.readInt();
                switch(type){
                    case 1:
                        visualObject.setForeground(new Color(firstColor));
                        break;
                    case 2:
                        visualObject.setBackground(new Color(firstColor));
                        break;
                    case 0:
                        int secondColor=dataDecoder.readInt();
                        visualObject.setForeground(new Color(firstColor));
                        visualObject.setBackground(new Color(secondColor));
                        break;
                }
                // Revalidating the parent lays the container out again after the change; a control
                // with no parent is only repainted.
                visualObject.invalidate();
                if(visualObject.getParent()!=null){
                    visualObject.getParent().invalidate();
                    visualObject.getParent().validate();
                }else{
                    visualObject.repaint();
                }
                return;
            // font change
            case 9:
                // The style is required. Size and name are optional trailing fields that fall back
                // to the current font, or the parent's font, and then to 12 and "Dialog".
                int fontStyle=dataDecoder.readInt();
                int fontSize;
                String fontName;
                Font currentFont=visualObject.getFont();
                if(currentFont==null && visualObject.getParent()!=null){
                    currentFont=visualObject.getParent().getFont();
                }
                if(dataDecoder.available()>0){
                    fontSize=dataDecoder.readInt();
                }else if(currentFont!=null){
                    fontSize=currentFont.getSize();
                }else{
                    fontSize=12;
                }
                if(dataDecoder.available()>0){
                    fontName=dataDecoder.readLongUTF();
                }else if(currentFont!=null){
                    fontName=visualObject.getFont().getName();
                }else{
                    fontName="Dialog";
                }
                visualObject.setFont(new Font(fontName,fontStyle,fontSize));
                visualObject.invalidate();
                if(visualObject.getParent()!=null){
                    visualObject.getParent().invalidate();
                }
                return;
            // cursor change
            case 10:
                // The int is passed straight to java.awt.Cursor as a predefined cursor type.
                int cursorType=dataDecoder.readInt();
                Cursor cursor=new Cursor(cursorType);
                visualObject.setCursor(cursor);
                return;
            // message box whose result is sent back
            case 11:
                    int messageType=dataDecoder.readInt();
                    String title=dataDecoder.readLongUTF();
                    String message=dataDecoder.readLongUTF();
                    // Passing true makes this call block until the user answers, so the reply is
                    // sent only after the box is closed.
                    int response=displayMessage(title,message,messageType,true);
                    encoderBytes.reset();
                    dataEncoder.writeInt(response);
                    // The answer goes back to the server as command 12 from this control's id,
                    // carrying a single int.
                    Packet responsePacket=new Packet((byte)12,Packet.ServerId,getId(),false);
                    responsePacket.setData(encoderBytes.toByteArray());
                    forwardPacket(responsePacket);
                return;
            // change enabled events
            case 13:
                // Replaces the whole event mask and then rebuilds the listeners to match it.
                enableSpecifiedEvents(dataDecoder.readInt());
                addListeners(mainEventHandler);
                return;
            // request focus
            case 14:
                visualObject.requestFocus();
                return;
            // geometry request
            case 18:
                // Replies with command 19 holding x, y, width and height, or four zeros when there
                // is no visual object, so the reply always has the same length.
                encoderBytes.reset();
                Component comp=getVisualObject();
                if(comp!=null){
                    Rectangle bounds=comp.getBounds();
                    dataEncoder.writeInt(bounds.x);
                    dataEncoder.writeInt(bounds.y);
                    dataEncoder.writeInt(bounds.width);
                    dataEncoder.writeInt(bounds.height);
                }else{
                    dataEncoder.writeInt(0);
                    dataEncoder.writeInt(0);
                    dataEncoder.writeInt(0);
                    dataEncoder.writeInt(0);
                }
                Packet geometryPacket=new Packet((byte)19,Packet.ServerId,getId(),false);
                geometryPacket.setData(encoderBytes.toByteArray());
                forwardPacket(geometryPacket);
                return;
            // font metrics and string width request
            case 20:
                // The payload is an optional string, then an optional size and style pair, then an
                // optional font name. With no size given, the control's own font is measured.
                String stringVal=null;
                encoderBytes.reset();
                FontMetrics metrics=null;
                Font newFont=null;
                if(visualObject!=null)newFont=visualObject.getFont();
                if(dataDecoder.available()>0){
                    stringVal=dataDecoder.readLongUTF();
                }
                if(dataDecoder.available()>0){
                    fontSize=dataDecoder.readInt();
                    int fontType=dataDecoder.readInt();
                    if(dataDecoder.available()>0){
                        fontName=dataDecoder.readLongUTF();
                    }else{
                        fontName=(newFont!=null)?newFont.getName():"Dialog";
                    }
                    newFont=new Font(fontName,fontType,fontSize);
                }
                // The reply (command 21) holds max ascent, max descent, leading and max advance,
                // plus the string's pixel width when a string was sent. With no font or no visual
                // object the reply payload is empty.
                if(newFont!=null && visualObject!=null){
                    metrics=visualObject.getFontMetrics(newFont);
                    dataEncoder.writeInt(metrics.getMaxAscent());
                    dataEncoder.writeInt(metrics.getMaxDescent());
                    dataEncoder.writeInt(metrics.getLeading());
                    dataEncoder.writeInt(metrics.getMaxAdvance());
                    if(stringVal!=null)dataEncoder.writeInt(metrics.stringWidth(stringVal));
                }
                Packet fontPacket=new Packet((byte)21,Packet.ServerId,getId(),false);
                fontPacket.setData(encoderBytes.toByteArray());
                forwardPacket(fontPacket);
                return;
            // minimum, maximum and preferred size request
            case 23:
                // The reply (command 24) holds minimum, maximum and preferred width and height,
                // six ints in that order, or an empty payload when there is no visual object.
                encoderBytes.reset();
                if(visualObject!=null){
                    Dimension dim=visualObject.getMinimumSize();
                    dataEncoder.writeInt(dim.width);
                    dataEncoder.writeInt(dim.height);
                    dim=visualObject.getMaximumSize();
                    dataEncoder.writeInt(dim.width);
                    dataEncoder.writeInt(dim.height);
                    dim=visualObject.getPreferredSize();
                    dataEncoder.writeInt(dim.width);
                    dataEncoder.writeInt(dim.height);
                }
                Packet sizePacket=new Packet((byte)24,Packet.ServerId,getId(),false);
                sizePacket.setData(encoderBytes.toByteArray());
                forwardPacket(sizePacket);
                return;
            // display URL
            case 4:
                // The URL is required and the type string is optional; a null type is passed on
                // when it is absent.
                BaseComponent base=findBaseComponent();
                String url=dataDecoder.readLongUTF();
                String urlType=null;
                if(dataDecoder.available()>0){
                    urlType=dataDecoder.readLongUTF();
                }
                base.displayUrl(url,urlType);
                return;
            // add or remove tooltip
            case 25:
                // A leading true is followed by the tooltip text and attaches a tip to the visual
                // object; false removes that object's tip and reads nothing more.
                TipMgr mgr=findBaseComponent().getToolTipManager();
                boolean shouldAdd=dataDecoder.readBoolean();
                if(shouldAdd){
                    ToolTip toolTipSet=new ToolTip(getVisualObject(),dataDecoder.readLongUTF());
                    mgr.addTip(toolTipSet);
                }else{
                    mgr.removeTip(getVisualObject());
                }
                return;
        }
        }catch(Exception e){e.printStackTrace();}
    }
    /**Forwards a packet through the enclosing BaseComponent*/
    public void forwardPacket(Packet packet)throws AmberException{ findBaseComponent().forwardPacket(packet); }
    /**Sets the visibility status of the visualObject component*/
    public void setVisible(boolean change){if(visualObject!=null)visualObject.setVisible(change);}
    /**Sets the enabled status of the visualObject component*/
    public void setEnabled(boolean change){if(visualObject!=null)visualObject.setEnabled(change);}
    /**
     * A packet with no data gets an empty stream, so reads from it fail instead of hitting a null
     * stream. The stream is also stored in dataDecoder for processPacket.
     */
    public AmberInputStream createDataInput(Packet packet){
        ByteArrayInputStream bais;
        if(packet.getData()==null){
            bais=new ByteArrayInputStream(new byte[0]);
        }else{
            bais=new ByteArrayInputStream(packet.getData());
        }

        dataDecoder=new AmberInputStream(bais);
        return dataDecoder;
    }
    /**
     * Returns true for every control.
     */
    public boolean canAdd(){return true;}
    /**Returns the data input stream that the component is decoding*/
    protected AmberInputStream getDataInput(){return dataDecoder;}

    /**Returns the BaseComponent that the control currently resides in*/
    public BaseComponent findBaseComponent(){
        // Walks up the parent chain, one container at a time, until it reaches a BaseComponent,
        // and returns null when the chain ends without one.
        if(panelParent instanceof BaseComponent){
            return (BaseComponent)panelParent;
        }else{
            if(panelParent!=null){
                return panelParent.findBaseComponent();
            }
        }
        return null;
    }

    /**
     * Returns 0 when title or message is null, when the caller does not ask for confirmation, or
     * when no answer was stored. Otherwise the calling thread waits on messageBoxLock, passing
     * 200000L, and then returns whatever setMessageBoxReturn stored.
     */
    public int displayMessage(String title,String message,int messageType,boolean returnConfirmation){
        int val=0;
        if(title!=null && message!=null){
            RMessageBox box=new RMessageBox(this,title,message,messageType);
            box.setVisible(true);
            // Reset before waiting so that a value left from an earlier box is not returned.
            messageBoxReturn=0;
            if(returnConfirmation){
                messageBoxLock.block(200000L);
                val=messageBoxReturn;
            }
        }
        return val;
    }

    /**
     * The value must be stored before the unlock, so that the waiting displayMessage reads the new
     * answer.
     */
    public void setMessageBoxReturn(int value){
        messageBoxReturn=value;
        messageBoxLock.unlock();
    }
    /**
     * Event indices: 0 action, 1 text, 2 to 4 key typed, pressed and released, 5 to 9 mouse
     * clicked, pressed, released, entered and exited, 10 item, 11 any window event, 12 and 13 drag
     * and move, 14 focus lost, 15 focus gained, 16 hidden, 17 moved, 18 resized, 19 shown.
     */
    public void actionPerformed(ActionEvent action){
        if(eventEnabled[0]){ mainEventHandler.sendEvent(action,getIdFromInternalObject(action.getSource()));}
    }

    public void itemStateChanged(ItemEvent item){
    // Index 10 gates item events; this control does not attach the item listener itself.
    if(eventEnabled[10]){ mainEventHandler.sendEvent(item,getIdFromInternalObject(item.getSource()));}
    }
    public void keyTyped(KeyEvent key){
    if(eventEnabled[2]){ mainEventHandler.sendEvent(key,getIdFromInternalObject(key.getSource()));}
    }
    public void keyPressed(KeyEvent key){
    if(eventEnabled[3]){ mainEventHandler.sendEvent(key,getIdFromInternalObject(key.getSource()));}
    }
    public void keyReleased(KeyEvent key){
    if(eventEnabled[4]){ mainEventHandler.sendEvent(key,getIdFromInternalObject(key.getSource()));}
    }
    public void mouseClicked(MouseEvent mouse){
    if(eventEnabled[5]){ mainEventHandler.sendEvent(mouse,getIdFromInternalObject(mouse.getSource()));}
    }
    public void mousePressed(MouseEvent mouse){
    if(eventEnabled[6]){ mainEventHandler.sendEvent(mouse,getIdFromInternalObject(mouse.getSource()));}
    }
    public void mouseReleased(MouseEvent mouse){
    if(eventEnabled[7]){ mainEventHandler.sendEvent(mouse,getIdFromInternalObject(mouse.getSource()));}
    }
    public void mouseEntered(MouseEvent mouse){
    if(eventEnabled[8]){ mainEventHandler.sendEvent(mouse,getIdFromInternalObject(mouse.getSource()));}
    }
    public void mouseExited(MouseEvent mouse){
    if(eventEnabled[9]){ mainEventHandler.sendEvent(mouse,getIdFromInternalObject(mouse.getSource()));}
    }
    public void textValueChanged(TextEvent text){
    // Index 1 gates text events.
    if(eventEnabled[1]){ mainEventHandler.sendEvent(text,getIdFromInternalObject(text.getSource()));}
    }
    public void mouseDragged(MouseEvent mouse){
    if(eventEnabled[12]){ mainEventHandler.sendEvent(mouse,getIdFromInternalObject(mouse.getSource()));}
    }
    public void mouseMoved(MouseEvent mouse){
    if(eventEnabled[13]){ mainEventHandler.sendEvent(mouse,getIdFromInternalObject(mouse.getSource()));}
    }
    public void focusGained(FocusEvent focus){
    // Gained uses index 15 and lost uses 14, matching the focus check in addListeners.
    if(eventEnabled[15]){ mainEventHandler.sendEvent(focus,getIdFromInternalObject(focus.getSource()));}
    }
    public void focusLost(FocusEvent focus){
    if(eventEnabled[14]){ mainEventHandler.sendEvent(focus,getIdFromInternalObject(focus.getSource()));}
    }
    public void windowOpened(WindowEvent window){
    // All seven window callbacks share index 11, so enabling it forwards every kind of window
    // event.
    if(eventEnabled[11]){ mainEventHandler.sendEvent(window,getIdFromInternalObject(window.getSource()));}
    }
    public void windowClosing(WindowEvent window){
    if(eventEnabled[11]){ mainEventHandler.sendEvent(window,getIdFromInternalObject(window.getSource()));}
    }
    public void windowClosed(WindowEvent window){
    if(eventEnabled[11]){ mainEventHandler.sendEvent(window,getIdFromInternalObject(window.getSource()));}
    }
    public void windowIconified(WindowEvent window){
    if(eventEnabled[11]){ mainEventHandler.sendEvent(window,getIdFromInternalObject(window.getSource()));}
    }
    public void windowDeiconified(WindowEvent window){
    if(eventEnabled[11]){ mainEventHandler.sendEvent(window,getIdFromInternalObject(window.getSource()));}
    }
    public void windowActivated(WindowEvent window){
    if(eventEnabled[11]){ mainEventHandler.sendEvent(window,getIdFromInternalObject(window.getSource()));}
    }
    public void windowDeactivated(WindowEvent window){
    if(eventEnabled[11]){ mainEventHandler.sendEvent(window,getIdFromInternalObject(window.getSource()));}
    }
    public void componentResized(ComponentEvent component){
        // The component events use out-of-order indices: 18 resized, 17 moved, 19 shown and 16
        // hidden.
        if(eventEnabled[18]){ mainEventHandler.sendEvent(component,getIdFromInternalObject(component.getSource()));}
    }
    public void componentMoved(ComponentEvent component){
        if(eventEnabled[17]){ mainEventHandler.sendEvent(component,getIdFromInternalObject(component.getSource()));}
    }
    public void componentShown(ComponentEvent component){
        if(eventEnabled[19]){ mainEventHandler.sendEvent(component,getIdFromInternalObject(component.getSource()));}
    }
    public void componentHidden(ComponentEvent component){
        if(eventEnabled[16]){ mainEventHandler.sendEvent(component,getIdFromInternalObject(component.getSource()));}
    }
}
