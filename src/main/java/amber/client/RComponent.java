package amber.client;

import amber.awt.TipMgr;
import amber.type.AmberInputStream;
import amber.type.AmberOutputStream;
import amber.type.Mutex;
import amber.type.Packet;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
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
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * An applet on the page that sends its events to the server and applies commands from it. The
 * instance with id 0 is the master: it owns the connection module and tool tip manager, and every
 * other instance routes server-bound packets through it.
 */
public class RComponent extends Applet
    implements BaseComponent, ActionListener, TextListener, KeyListener, 
               MouseListener, ItemListener, WindowListener, 
               MouseMotionListener, FocusListener, ComponentListener
{
    /**
     * Constant defining an invalid sub-id for pages
     */
    public static final int InvalidPageSubId = -1;
    
    /**
     * Returns the given parameter, or a default value if the parameter
     * isn't set
     */
    public String getParameter(String param, String defaultParam)
    {
        if (getParameter(param) != null) return getParameter(param);
        else                             return(defaultParam);
    }
    
    /**
     * Initialises RComponent
     */
    public void init()
    {
        super.init();

        //Retrieve default font
        defaultFont = getFont();

        try
        {
            //Read parameters

            //Get Id
            componentId = (short) Integer.parseInt(getParameter("ID", Integer.toString(0)));

            //Get Page Ids
            pageId = Integer.parseInt(getParameter("PAGEID", "0"));
            // The default is InvalidPageSubId (-1), not the field's initial 0.
            pageSubId = Integer.parseInt(getParameter("PAGESUBID", Integer.toString(InvalidPageSubId)));

            //Read event mask (if required)
            String eventMask;
            // The mask is parsed as hexadecimal, so "21" enables bits 0 and 5.
            if ((eventMask = getParameter("EVENTMASK")) != null)
            {
                //Enable specified events
                enableSpecifiedEvents(Integer.parseInt(eventMask, 16));
            }

            //If required, initialise Connection Module
            if (isMasterApplet())
            {
                //Wait for registration
                waitForRegistration();
                                
                //Initialise connection module
                boolean searching = true;
                // Modules are tried in order CONNECTIONMODULE0, CONNECTIONMODULE1 and so on. The
                // first one that loads and initialises without an exception is kept. The search
                // stops at the first missing index. The default SocketConnection is tried only
                // when CONNECTIONMODULE0 is absent, and only once.
                int count = 0;
                while (searching)
                {
                    String moduleClass = 
                        getParameter("CONNECTIONMODULE" + Integer.toString(count),
                        null);

                    //Use default module if none supplied
                    if ((moduleClass == null) && (count == 0))
                    {
                        moduleClass = "amber.client.SocketConnection";
                        searching = false;
                    }

                    if (moduleClass != null)
                    {
                        try
                        {
                            //Initialise module
                            connectionModule = 
                                (ConnectionModule) Class.forName(moduleClass).newInstance();
                            // Each attempt builds a fresh init packet. buildInitPacket resets the
                            // shared encoder, so a failed attempt leaves nothing behind.
                            connectionModule.init(this, buildInitPacket(), 
                                                  0, null);
                            searching = false;
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            connectionModule = null;
                        }
                    }
                    else
                    {
                        searching = false;
                    }

                    count++;
                }
                
                //See if a connection module was initialised
                if (connectionModule == null)
                {
                    displayMessage("Comms Error", 
                                   "Connection to server could not be established", 
                                   0, 
                                   false);
                    return;
                }

                //Initialise tool tip manager
                toolTipManager = new TipMgr();
                toolTipManager.start();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Gives this component's session ID to other applets that don't have one yet
     */
    private final void propagateSessionId()
    {
        // Applets that already have a session id are left unchanged, and this applet is skipped.
        Enumeration enumApplets = getAppletContext().getApplets();

        Applet applet;
        while (enumApplets.hasMoreElements())
        {
            if ((applet = (Applet) enumApplets.nextElement())
                instanceof BaseComponent)
            {
                //Make sure the applet isn't this one
                if (applet != this)
                {
                    //Make sure the applet's session ID isn't set
                    if (((BaseComponent) applet).getSessionId() == null)
                    {
                        //Ok, set the session ID
                        ((BaseComponent) applet).setSessionId(getSessionId());
                    }
                }
            }
        }
    }

    /**
     * Closes down the RComponent
     */
    public void destroy()
    {
        // Only the master owns the connection module and tool tip manager, so only it closes them.
        if (isMasterApplet())
        {
            System.out.println(Long.toString(System.currentTimeMillis()) +
                               " " +
                               getSessionId() +
                               " Destroyed");

            if (connectionModule != null)
            {
                connectionModule.close(true);
            }

            if (toolTipManager != null)
            {
                toolTipManager.terminate();
            }
        }

        super.destroy();
    }

    /**
     * Gets the session ID 
     */
    public String getSessionId()
    {
        return(sessionId);
    }

    /**
     * Sets the session ID
     */
    public void setSessionId(String id)
    {
        sessionId = id;
    }

    /**
     * Builds a packet to send to the server defining this component
     */
    private final Packet buildInitPacket() 
        throws IOException
    {
        String source;
        Dimension dim;

        //Read screen size
        dim = Toolkit.getDefaultToolkit().getScreenSize();

        //Create packet
        Packet packet = new Packet((byte) 1, Packet.ServerId,
                                   getId(), false);

        encoderBytes.reset();

        // Payload layout: this int, 0, page id, page sub-id, screen width, screen height, then
        // five name/value string pairs of system properties, then the extension pairs.
        dataEncoder.writeInt(12);

        //Write component id
        dataEncoder.writeInt(0);

        //Write page id & sub-id
        dataEncoder.writeInt(pageId);
        dataEncoder.writeInt(pageSubId);

        //Write screen size
        dataEncoder.writeInt(dim.width);
        dataEncoder.writeInt(dim.height);

        //Write system properties
        dataEncoder.writeLongUTF("java.vendor");
        dataEncoder.writeLongUTF(System.getProperty("java.vendor"));
        dataEncoder.writeLongUTF("java.version");
        dataEncoder.writeLongUTF(System.getProperty("java.version"));
        dataEncoder.writeLongUTF("os.version");
        dataEncoder.writeLongUTF(System.getProperty("os.version"));
        dataEncoder.writeLongUTF("os.name");
        dataEncoder.writeLongUTF(System.getProperty("os.name"));
        dataEncoder.writeLongUTF("os.arch");
        dataEncoder.writeLongUTF(System.getProperty("os.arch"));

        //Now write extension parameters (if any)
        try
        {
            // Parameters Extension0 to Extension99 are read, stopping at the first one that is
            // missing.
            for (int i = 0;
                 (i < 100) && ((source = getParameter("Extension" + i)) != null);
                 i++)
            {
                // Each value has the form "name|value". StringTokenizer skips empty tokens, so
                // "|value" yields a single token. A value with no second token throws before any
                // of its pair is written. Pairs already written are kept and later Extension
                // parameters are dropped. Any tokens after the second are ignored.
                StringTokenizer tokens = new StringTokenizer(source, "|");
                String com       = tokens.nextToken();
                String val       = tokens.nextToken();

                dataEncoder.writeLongUTF(com);
                dataEncoder.writeLongUTF(val);
            }
        }
        catch(NoSuchElementException e)
        {
            System.out.println("Extension parameters invalid, continuing");
        }

        //Assign packet data
        packet.setData(encoderBytes.toByteArray());
                   
        return(packet);
    }

    /**
     * Stalls current thread until all required sub-components
     * have been initialised
     */
    protected void waitForRegistration()
    {
        String registerList;
        if ((registerList = getParameter ("RegisteredIds", null)) != null)
        {
            StringTokenizer tokens = new StringTokenizer(registerList, "|");
            int loaded = 0;

            // Each listed id is polled up to 11 times, sleeping 100 between misses, so a missing
            // id costs about 1.1 s and is then skipped without error. A non-numeric token throws
            // out of this method.
            while (tokens.hasMoreTokens())
            {
                int id = Integer.parseInt(tokens.nextToken());
                int count = 10;
                boolean alreadyRegistered = false;

                while (!alreadyRegistered &&
                       (count >= 0))
                {
                    try
                    {
                        if (findApplet(id) != null) alreadyRegistered = true;
                        else Thread.sleep(100);
                    }
                    catch(Exception e){}
                    count--;
                }

                loaded++;
            }
        }
        else
        {
            System.out.println("No registered sub components, continuing");
        }
    }

    /**
     * Enables the specified events
     * @param mask Event mask
     */
    protected void enableSpecifiedEvents(int mask)
    {
        // Only bits 0 to 19 are read, and every flag is overwritten, so a new mask replaces the
        // old one rather than adding to it. Bit to event mapping: 0 action, 1 text, 2/3/4 key
        // typed/pressed/released, 5/6/7 mouse clicked/pressed/released, 8/9 mouse entered/exited,
        // 10 item, 11 window, 12/13 mouse dragged/moved, 14 focus lost, 15 focus gained, 16
        // hidden, 17 moved, 18 resized, 19 shown. For example, mask 0x21 enables action and mouse
        // clicked.
        for (int i = 0; i < 20; i++)
        {
            if ((mask & (1 << i)) == (1 << i))
            {
                eventEnabled[i] = true;
            }
            else
            {
                eventEnabled[i] = false;
            }
        }
    }

    /**
     * Adds listeners to a component if required
     * @param component Component to add listeners to
     */
    public void addBaseListeners(Component component)
    {
        // Listeners are removed before being re-added so that repeated calls (command 13) never
        // register this object twice. AWT would otherwise deliver each event once per
        // registration. Removing a listener that was never added has no effect. Action, text, item
        // and window listeners are not managed here.
        component.removeFocusListener(this);
        component.removeKeyListener(this);
        component.removeMouseListener(this);
        component.removeMouseMotionListener(this);
        component.removeComponentListener(this);
        
        if (eventEnabled[15] ||
            eventEnabled[14]) component.addFocusListener(this);
        if (eventEnabled[2] ||
            eventEnabled[3] ||
            eventEnabled[4]) component.addKeyListener(this);
        if (eventEnabled[5] ||
            eventEnabled[6] ||
            eventEnabled[7] ||
            eventEnabled[8] ||
            eventEnabled[9]) component.addMouseListener(this);
        if (eventEnabled[12] ||
            eventEnabled[13]) component.addMouseMotionListener(this);
        if (eventEnabled[16] ||
            eventEnabled[17] ||
            eventEnabled[18] ||
            eventEnabled[19]) component.addComponentListener(this);
    }

    /**
     * Returns information about the applet
     */
    public String getAppletInfo()
    {
        return  "Amber Component Applet";
    }

    /**
     * Get this component's ID
     */
    public final short getId()
    {
        return(componentId);
    }

    /**
     * Set the component's ID
     * @param id ID to set the component to
     */
    public void setId(short id)
    {
        componentId = id;
    }

    /**
     * Gets a reference to a given component
     * @param id Id to look for
     */
    public BaseComponent findApplet(int id)
    {
        Enumeration applets;
        Applet applet;

        //Look for existing applet with correct page Id and sub-id
        applets = getAppletContext().getApplets();
        while(applets.hasMoreElements())
        {
            // The first pass accepts only an applet with this id that shares this component's
            // non-null session. When several applets match, the applet context's enumeration order
            // decides which one is returned.
            if (((applet = (Applet) applets.nextElement()) instanceof BaseComponent) &&
                (((BaseComponent) applet).isMyId(id)) &&
                (getSessionId() != null) &&
                (getSessionId().equals(((BaseComponent) applet).getSessionId())))
            {
                //Found-ish
                return((BaseComponent) applet);
            }
        }

        //If we get here, either page id or sub-id are wrong, or main
        //applet is looking for itself.  In the latter case, grab
        //any applet with the correct id
        applets = getAppletContext().getApplets();
        while(applets.hasMoreElements())
        {
            // The second pass takes an applet with this id that has no session yet and gives it
            // this component's session, which may itself be null. This is how a sub-component or
            // the master gets joined to a session.
            if (((applet = (Applet) applets.nextElement()) instanceof BaseComponent) &&
                (((BaseComponent) applet).isMyId(id)) &&
                (((BaseComponent) applet).getSessionId() == null))
            {
                //Got main applet - propagate session ID
                ((BaseComponent) applet).setSessionId(getSessionId());

                //Return found applet
                return((BaseComponent) applet);
            }
        }

        return(null);
    }

    /**
     * Tests whether id parameter corresponds to this component's ID
     * @param id Component ID to compare to this component's ID
     */
    public boolean isMyId(int id)
    {
        // The id is compared as an int, so a value outside the short range never matches.
        if (id != componentId) return(false);
        else return(true);
    }

    /**
     * Forwards a packet to the specified destination (or processes it if the
     * packet is addressed to this component)
     * @param packet Packet to forward along to its destination
     */
    public void forwardPacket(Packet packet) throws AmberException
    {
        short to = packet.getDestinationId();

        //See if packet belongs to this component
        if (isMyId(to))
        {
            //Process packet
            createDataInput(packet);
            processPacket(packet);
        }
        else
        {
            //Go on to forward to others
            if (to == Packet.ServerId)
            {
                if (isMasterApplet())
                {
                    //Send to connection module for transmission to server
                    sendToConnectionModule(packet);
                }
                else
                {
                    //Forward to master applet (which will in turn transmit to server)
                    BaseComponent endpoint;
                    // A non-master never talks to the server directly. Server-bound packets are
                    // handed to the applet with id 0, which sends them through its connection
                    // module.
                    if ((endpoint = findApplet(0)) != null)
                    {
                        //Found master applet, forward packet along
                        endpoint.forwardPacket(packet);
                    }
                    else
                    {
                        //Couldn't find master applet, throw exception
                        throw new AmberException("Could not forward packet to master applet - master not found");
                    }
                }
            }
            else
            {
                BaseComponent endpoint = findApplet(to);
                if (endpoint != null)
                {
                    //Found endpoint
                    endpoint.forwardPacket(packet);
                }
                else
                {
                    //Unknown endpoint
                    throw new AmberException("Packet addressed to non-existent component " +
                                             "(ID " + to + "), " + packet.getCommand());
                }
            }
        }
    }

    /**
     * Processes the given packet
     * @param packet Packet to process
     */
    public void processPacket(Packet packet)
    {
        try
        {
            // Every case reads its payload from dataDecoder in the exact order the server wrote
            // it. Commands 0, 2 and any unlisted command are ignored. Any exception is printed and
            // ends handling of this packet.
            switch(packet.getCommand())
            {
            case 0:
            case 2:
                break;
            case 4:
            {
                String url = dataDecoder.readLongUTF();
                String location = null;

                if (dataDecoder.available() > 0)
                {
                    location = dataDecoder.readLongUTF();
                }

                displayUrl(url, location);
                break;
            }
            case 5:
                setEnabled(dataDecoder.readBoolean());
                break;
            case 6:
                setVisible(dataDecoder.readBoolean());
                break;
            case 7:
                displayMessage(dataDecoder.readLongUTF(), dataDecoder.readLongUTF(), 
                               0, false);
                break;
            case 8:
            {
                //Read data
                int type = dataDecoder.readInt();
                int col  = dataDecoder.readInt();

                //Select colour change
                switch(type)
                {
                // Type 0 carries a second int for the background. The ints are packed RGB as taken
                // by Color(int), so 0xFF0000 is red and the top byte is ignored.
                case 0:  /* foreground and background */
                    visualObject.setForeground(new Color(col));
                    visualObject.setBackground(new Color(dataDecoder.readInt()));
                    break;
                case 1:  /* foreground only */
                    visualObject.setForeground(new Color(col));
                    break;
                case 2:  /* background only */
                    visualObject.setBackground(new Color(col));
                    break;
                default:
                    break;
                }

                //Repaint component
                visualObject.repaint();
                this.repaint();
                break;
            }
            case 9:
            {
                int style = dataDecoder.readInt();
                int size;
                String name;

                // Size is read only if bytes remain, and the name only after a size. A packet
                // cannot therefore change the name without also giving a size. Missing parts keep
                // the current defaultFont's values, and the result becomes the new default for
                // later partial updates.
                if (dataDecoder.available() > 0) size = dataDecoder.readInt();
                else                             size = defaultFont.getSize();

                if (dataDecoder.available() > 0) name = dataDecoder.readLongUTF();
                else                             name = defaultFont.getName();

                defaultFont = new Font(name, style, size);
                visualObject.setFont(defaultFont);

                //Repaint component
                visualObject.repaint();
                this.repaint();
                break;
            }
            case 10:
            {
                int cursor = dataDecoder.readInt();
                Cursor cursObj = new Cursor(cursor);
                visualObject.setCursor(cursObj);
                break;
            }
            case 11:
            {
                int style = dataDecoder.readInt();
                // This blocks until setMessageBoxReturn unlocks the mutex or the block call gives
                // up. The result goes back to the server as command 12.
                int ret = displayMessage(dataDecoder.readLongUTF(), 
                                         dataDecoder.readLongUTF(),
                                         style, true);
                
                //Pass dialog result back to server
                encoderBytes.reset();
                dataEncoder.writeInt(ret);

                Packet p = new Packet((byte) 12, 
                                      Packet.ServerId,
                                      getId(), false);
                p.setData(encoderBytes.toByteArray());
                
                try
                {
                    forwardPacket(p);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            case 13:
                enableSpecifiedEvents(dataDecoder.readInt());
                addBaseListeners(visualObject);
                break;
            case 14:
            {
                requestFocus();
                break;
            }
            case 15:
                // Session ids already held by other applets are not overwritten; only applets with
                // none receive this one.
                sessionId = dataDecoder.readLongUTF();
                connectionModule.setSessionId(sessionId);
                System.out.println("Session Started: " + sessionId);

                propagateSessionId();
                break;
            case 17:
                System.out.println(Long.toString(System.currentTimeMillis()) +
                                   " " +
                                   getSessionId() +
                                   " Shut down");
                if (dataDecoder.available() > 0)
                {
                    String message;
                    if ((message = dataDecoder.readLongUTF()) != null)
                    {
                        displayMessage("Shut Down", message,
                                       0, 
                                       false);
                    }
                }

                // The acknowledgement goes out through the connection module, so it has to be
                // forwarded before close(false) is called.
                forwardPacket(new Packet((byte) 17, 
                                         Packet.ServerId, 
                                         getId(),
                                         false));
                
                Thread.yield();

                connectionModule.close(false);

                if (toolTipManager != null)
                {
                    toolTipManager.terminate();
                }

                break;
            case 18:
            {
                // The reply is command 19 carrying the bounds as x, y, width, height.
                encoderBytes.reset();
                
                Rectangle rect = visualObject.getBounds();

                dataEncoder.writeInt(rect.x);
                dataEncoder.writeInt(rect.y);
                dataEncoder.writeInt(rect.width);
                dataEncoder.writeInt(rect.height);

                Packet p = new Packet((byte) 19, Packet.ServerId,
                                      getId(), false);
                p.setData(encoderBytes.toByteArray());
                forwardPacket(p);
                break;
            }
            // The reply is command 21 with max ascent, max descent, leading and max advance. A
            // fifth int, the string width, is added only when the request carried a string. Size
            // and style must come together; the face is optional. If no font is available, the
            // reply has an empty payload.
            case 20:
            {
                encoderBytes.reset();

                Font font  = null;
                String str = null;

                //Try to parse out parameters
                font = getFont();
                if (dataDecoder.available() > 0)
                {
                    str = dataDecoder.readLongUTF();
                }

                if (dataDecoder.available() > 0)
                {
                    int fontSize  = dataDecoder.readInt();
                    int fontStyle = dataDecoder.readInt();
                    String fontFace;

                    if (dataDecoder.available() > 0)
                    {
                        fontFace = dataDecoder.readLongUTF();
                    }
                    else
                    {
                        fontFace = getFont().getName();
                    }

                    font = new Font(fontFace, fontStyle, fontSize);
                }

                //Retrieve metrics if given the correct parameters
                if (font != null)
                {
                    FontMetrics metrics = visualObject.getFontMetrics(font);

                    dataEncoder.writeInt(metrics.getMaxAscent());
                    dataEncoder.writeInt(metrics.getMaxDescent());
                    dataEncoder.writeInt(metrics.getLeading());
                    dataEncoder.writeInt(metrics.getMaxAdvance());

                    if (str != null)
                    {
                        dataEncoder.writeInt(metrics.stringWidth(str));
                    }
                }

                //Send metrics to server
                Packet p = new Packet((byte) 21, Packet.ServerId,
                                      getId(), false);
                p.setData(encoderBytes.toByteArray());
                forwardPacket(p);
                
                break;
            }
            // The reply is command 24 with minimum, maximum and preferred width and height, as six
            // ints. If visualObject is null, the payload is empty.
            case 23:
            {
                encoderBytes.reset();
                
                if (visualObject != null)
                {
                    //Get minimum size
                    Dimension dim = visualObject.getMinimumSize();
                    
                    dataEncoder.writeInt(dim.width);
                    dataEncoder.writeInt(dim.height);
                    
                    //Get maximum size
                    dim = visualObject.getMaximumSize();
                    
                    dataEncoder.writeInt(dim.width);
                    dataEncoder.writeInt(dim.height);
                    
                    //Get preferred size
                    dim = visualObject.getPreferredSize();
                    
                    dataEncoder.writeInt(dim.width);
                    dataEncoder.writeInt(dim.height);
                }

                Packet p = new Packet((byte) 24, Packet.ServerId,
                                      getId(), false);
                p.setData(encoderBytes.toByteArray());

                forwardPacket(p);
                break;
            }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Opens default browser to given URL
     * @param url URL to open
     * @param location location string
     */
    public void displayUrl(String url, String location)
    {
        try
        {
            //Use regular AWT method, to show document
            if (location == null)
            {
                // The URL is resolved against the applet's code base, so relative paths are taken
                // from there. A malformed URL is only logged.
                getAppletContext().showDocument(new URL(getCodeBase(), url));
            }
            else
            {
                getAppletContext().showDocument(new URL(getCodeBase(), url), 
                                                location);
            }
        }
        catch(MalformedURLException e)
        {
            System.out.println("Malformed URL Exception: " + url + ", location: " + location);
        }
    }

    /**
     * Sends a packet to the given connection module
     *
     * @param packet Packet to forward to the connection module
     */
    private final void sendToConnectionModule(Packet packet) throws AmberException
    {
        if (connectionModule != null)
        {
            //Send packet to server
            connectionModule.sendPacket(packet);
        }
        else
        {
            //No connection module
            throw new AmberException("Attempting to transmit packet with no connection module");
        }
    }

    /**
     * Returns true if this component is the master applet
     */
    private final boolean isMasterApplet()
    {
        // Id 0 marks the master applet.
        if (componentId != 0) return(false);
        else                  return(true);
    }

    /**
     * Displays a message box to the user
     * @param windowTitle Title of the message box
     * @param text Text of the message
     * @param dialogStyle Style of dialog to show, if required
     * @param reply Whether to wait for a reply
     */
    public int displayMessage(String windowTitle, String text, int dialogStyle, boolean reply)
    {
        int ret = 0;

        // When the title or text is null, no box is shown and 0 is returned. When reply is false,
        // 0 is returned without waiting.
        if ((windowTitle != null) &&
            (text != null))
        {
            //Display dialog with correct parameters
            RMessageBox msgBox = new RMessageBox(this, windowTitle, text, dialogStyle);
            msgBox.setVisible(true);

            //Wait for and prepare for return value
            messageBoxResult = 0;
            if (reply)
            {
                messageBoxMutex.block(200000);
                ret = messageBoxResult;
            }
        }

        return(ret);
    }

    /**
     * Creates and downloads image, as given by the data in the given stream
     * @param in Stream to read setup from
     */
    public Image getImage(AmberInputStream in)
    {
        Image img = null;

        try
        {
            //Read what kind of image this is
            int imageType = in.readInt();

            //Decide how to go about downloading/creating this image
            if (imageType == 1)
            {
                //External image

                //Read URL
                String url   = in.readLongUTF();
                
                img = getImage(new URL(getCodeBase(), url));
                waitForImage(img);
            }
            else if (imageType == 2)
            {
                //Raw image array

                //Get datalength
                int dataLength = in.readInt();
                // The length must not exceed the bytes left in the stream. This rejects negative
                // or oversized lengths before an array of that size is allocated.
                if ((dataLength < 0) || (dataLength > in.available()))
                {
                    throw new IOException("Invalid image data length: " + dataLength);
                }
                
                byte data[] = new byte[dataLength];
                in.read(data);

                // The bytes must be an image file format that Toolkit.createImage(byte[]) can
                // decode.
                img = Toolkit.getDefaultToolkit().createImage(data);
            }
            else if (imageType == 3)
            {
                int width  = in.readInt();
                int height = in.readInt();
                // The product is taken as long so that large sizes cannot wrap. For example, 65536
                // x 65536 is 0 as an int but 4294967296 as a long, which is rejected. A valid 100
                // x 50 image needs 5000 ints, which is 20000 bytes.
                if ((width < 0) || (height < 0) ||
                    ((long) width * (long) height > (long) (in.available() / 4)))
                {
                    throw new IOException("Invalid image dimensions: " + width + "x" + height);
                }

                int data[] = new int[width * height];
                for (int i = 0; i < (width * height); i++)
                {
                    data[i] = in.readInt();
                }

                // Pixels are ARGB ints in row-major order with a scan size of width. This path
                // returns immediately and does not wait through a MediaTracker.
                return(Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width,
                                                                                     height, 
                                                                                     data,
                                                                                     0,
                                                                                     width)));
            }
            else if (imageType != 0)
            {
                //Unsupported image type
                System.out.println("Unknown image type error: " + imageType);
            }
        
        }
        catch(Exception e)
        {
            System.out.println("Error fetching image");
            e.printStackTrace();
        }

        return(img);
    }

    /**
     * Waits for the given image to finish loading
     * @param img Image to wait for
     */
    public void waitForImage(Image img)
    {
        //Create and feed media tracker
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(img, 0);

        //Wait for image to download
        try
        {
            // An interruption is swallowed, so this can return before the image has finished
            // loading.
            tracker.waitForID(0);
        }
        catch(Exception e)
        {}
     }

    /**
     * Sets whether component is visible or not
     */
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
    }

    /**
     * Sets whether component is enabled
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
    }

    /**
     * Sets return value for interrupted show message box
     */
    public void setMessageBoxReturn(int how)
    {
        messageBoxResult = how;
        // The result is stored before unlocking so that the waiting displayMessage reads the new
        // value.
        messageBoxMutex.unlock();
    }

    /**
     * Creates, based on the given packet, an input stream to be read by any
     * object asking for a reference to it
     * @param packet Packet to build stream from
     */
    public AmberInputStream createDataInput(Packet packet)
    {
        //Build byte array input stream to read from
        ByteArrayInputStream in;
        // A packet without data gets an empty stream, so available() reports 0 and optional fields
        // take their defaults.
        if (packet.getData() == null)
        {
            in = new ByteArrayInputStream(new byte[0]);
        }
        else
        {
            in = new ByteArrayInputStream(packet.getData());
        }
        dataDecoder = new AmberInputStream(in);
        return(dataDecoder);
    }

    /**
     * Returns the data input stream being used by this component
     */
    public AmberInputStream getDataInput()
    {
        return(dataDecoder);
    }

    /**
     * Returns the App's ToolTipManager
     */
    public TipMgr getToolTipManager()
    {
        // The master returns its own manager. Other components borrow the master's, and get null
        // if no master is found.
        TipMgr tipMgr = null;

        if (toolTipManager != null) tipMgr = toolTipManager;
        else
        {
            /*
             * Try to retrieve main applet's tip manager
             */
            BaseComponent endpoint;
            // The endpoint != this guard stops a master that has no tip manager (for example when
            // init returned early) from asking itself again and recursing without end.
            if (((endpoint = findApplet(0)) != null) && (endpoint != this))
            {
                tipMgr = endpoint.getToolTipManager();
            }
            else
            {
                System.out.println("Could not get master applet - master not found");
            }
        }

        return(tipMgr);
    }

    /**
     * Sends an event off to the given component ID
     * @param obj AWT event to get information from
     * @param onId Component on which getting to send event details to
     */
    public void sendEvent(EventObject obj, int onId)
    {
        if (obj instanceof ActionEvent)
        {
            sendActionEvent((ActionEvent) obj, onId);
        }
        else if (obj instanceof FocusEvent)
        {
            if (((FocusEvent) obj).getID() == FocusEvent.FOCUS_GAINED)
            {
                // Focus gained is sent as 55 and lost as 54. The int is 1 for a temporary focus
                // change, otherwise 0.
                sendIntEvent((byte) 55, 
                             ((((FocusEvent) obj).isTemporary()) ? (1) : (0)),
                             onId);
            }
            else
            {
                sendIntEvent((byte) 54, 
                             ((((FocusEvent) obj).isTemporary()) ? (1) : (0)),
                             onId);
            }
        }
        else if (obj instanceof ItemEvent)
        {
            sendItemEvent((ItemEvent) obj, onId);
        }
        else if (obj instanceof KeyEvent)
        {
            sendKeyEvent((KeyEvent) obj, onId);
        }
        else if (obj instanceof MouseEvent)
        {
            sendMouseEvent((MouseEvent) obj, onId);
        }
        else if (obj instanceof TextEvent)
        {
            sendEmptyEvent((byte) 41, onId);
        }
        else if (obj instanceof WindowEvent)
        {
            sendWindowEvent((WindowEvent) obj, onId);
        }
        else if (obj instanceof ComponentEvent)
        {
            // FocusEvent, KeyEvent, MouseEvent and WindowEvent all extend ComponentEvent, so this
            // branch has to stay last; moved earlier, it would swallow those events and send them
            // as the plain component codes 56 to 59.
            switch(((ComponentEvent) obj).getID())
            {
            case ComponentEvent.COMPONENT_RESIZED:
                sendEmptyEvent((byte) 58, onId);
                break;
            case ComponentEvent.COMPONENT_MOVED:
                sendEmptyEvent((byte) 57, onId);
                break;
            case ComponentEvent.COMPONENT_SHOWN:
                sendEmptyEvent((byte) 59, onId);
                break;
            case ComponentEvent.COMPONENT_HIDDEN:
                sendEmptyEvent((byte) 56, onId);
                break;
            }
        }
    }

    /**
     * Called when the associated component is activated
     * 
     * @param e Event containing information
     */
    public void actionPerformed(ActionEvent e)
    {
        //Send action event
        if (eventEnabled[0])
        {
            sendEvent(e, getId());
        }
    }

    /**
     * Called when a text field is modified
     * @param e Event containing information
     */
    public void textValueChanged(TextEvent e)
    {
        //Send text value changed event
        if (eventEnabled[1])
        {
            sendEvent(e, getId());
        }
    }

    /**
     * Called when a key is typed
     * @param e Event containing information
     */
    public void keyTyped(KeyEvent e)
    {
        //Send key typed event
        if (eventEnabled[2])
        {
            sendEvent(e, getId());
        }
    }

    /**
     * Called when a key is pressed
     * @param e Event containing information
     */
    public void keyPressed(KeyEvent e)
    {
        //Send key pressed event
        if (eventEnabled[3])
        {
            sendEvent(e, getId());
        }
    }

    /**
     * Called when a key is released
     * @param e Event containing information
     */
    public void keyReleased(KeyEvent e)
    {
        //Send key released event
        if (eventEnabled[4])
        {
            sendEvent(e, getId());
        }
    }

    /**
     * Called when the mouse is clicked over the component
     * @param e Event containing information
     */
    public void mouseClicked(MouseEvent e)
    {
        //Send mouse clicked event
        if (eventEnabled[5])
        {
            sendEvent(e, getId());
        }
    }

    /**
     * Called when the mouse is pressed over the component
     * @param e Event containing information
     */
    public void mousePressed(MouseEvent e)
    {
        //Send mouse pressed event
        if (eventEnabled[6])
        {
            sendEvent(e, getId());
        }
    }

    /**
     * Called when the mouse is released over the component
     * @param e Event containing information
     */
    public void mouseReleased(MouseEvent e)
    {
        //Send mouse released event
        if (eventEnabled[7])
        {
            sendEvent(e, getId());
        }
    }

    /**
     * Called when the mouse enters the component's area
     * @param e Event containing information
     */
    public void mouseEntered(MouseEvent e)
    {
        //Send mouse entered event
        if (eventEnabled[8])
        {
            sendEvent(e, getId());
        }
    }

    /**
     * Called when the mouse exits the component's area
     * @param e Event containing information
     */
    public void mouseExited(MouseEvent e)
    {
        //Send mouse exited event
        if (eventEnabled[9])
        {
            sendEvent(e, getId());
        }
    }

    /**
     * Called when an item state is modified
     * @param e Event containing information
     */
    public void itemStateChanged(ItemEvent e)
    {
        //Send item state changed event
        if (eventEnabled[10])
        {
            sendEvent(e, getId());
        }
    }

    /**
     * Called when a window is opened
     * @param e Event containing information
     */
    public void windowOpened(WindowEvent e)
    {
        //Send window opened event
        handleWindowEvent(e);
    }

    /**
     * Called when a window is closed
     * @param e Event containing information
     */
    public void windowClosing(WindowEvent e)
    {
        //Send window closing event
        handleWindowEvent(e);
    }

    /**
     * Called when a window is notified it has been closed
     * @param e Event containing information
     */
    public void windowClosed(WindowEvent e)
    {
        //Send window closed event
        handleWindowEvent(e);
    }

    /**
     * Called when a window is iconified
     * @param e Event containing information
     */
    public void windowIconified(WindowEvent e)
    {
        //Send window iconified event
        handleWindowEvent(e);
    }

    /**
     * Called when a window is restored from a minimised state
     * @param e Event containing information
     */
    public void windowDeiconified(WindowEvent e)
    {
        //Send window deiconified event
        handleWindowEvent(e);
    }

    /**
     * Called when a window is activated
     * @param e Event containing information
     */
    public void windowActivated(WindowEvent e)
    {
        //Send window activated event
        handleWindowEvent(e);
    }

    /**
     * Called when a window is deactivated
     * @param e Event containing information
     */
    public void windowDeactivated(WindowEvent e)
    {
        //Send window deactivated event
        handleWindowEvent(e);
    }

    /**
     * Called when the mouse is dragged over the component's area
     * @param e Event containing information
     */
    public void mouseDragged(MouseEvent e)
    {
        //Send mouse dragged event
        if (eventEnabled[12])
        {
            sendEvent(e, getId());
        }
    }

    /**
     * Called when the mouse is moved over the component's area
     * @param e Event containing information
     */
    public void mouseMoved(MouseEvent e)
    {
        //Send mouse moved event
        if (eventEnabled[13])
        {
            sendEvent(e, getId());
        }
    }

    /**
     * Called when the component is given the toolkit focus
     * @param e Event containing information
     */
    public void focusGained(FocusEvent e)
    {
        //Send focus gained event
        if (eventEnabled[15])
        {
            sendEvent(e, getId());
        }
    }

    /**
     * Called when the component loses the toolkit focus
     * @param e Event containing information
     */
    public void focusLost(FocusEvent e)
    {
        //Send focus lost event
        if (eventEnabled[14])
        {
            sendEvent(e, getId());
        }
    }

    /**
     * Called when the component is resized
     *
     * @param e Event containing information
     */
    public void componentResized(ComponentEvent e)
    {
        //Send component resized event
        if (eventEnabled[18])
        {
            sendEvent(e, getId());
        }
    }

    /**
     * Called when the component is moved
     * @param e Event containing information
     */
    public void componentMoved(ComponentEvent e)
    {
        //Send component moved event
        if (eventEnabled[17])
        {
            sendEvent(e, getId());
        }
    }

    /**
     * Called when the component is made visible
     * @param e Event containing information
     */
    public void componentShown(ComponentEvent e)
    {
        //Send component shown event
        if (eventEnabled[19])
        {
            sendEvent(e, getId());
        }
    }

    /**
     * Called when the component is hidden
     * @param e Event containing information
     */
    public void componentHidden(ComponentEvent e)
    {
        //Send component hidden event
        if (eventEnabled[16])
        {
            sendEvent(e, getId());
        }
    }

    /**
     * Handles the sending of a window event
     * @param e Window event to encode and send
     */
    private final void handleWindowEvent(WindowEvent e)
    {
        if (eventEnabled[11])
        {
            sendEvent(e, getId());
        }
    }

    /**
     * Sends an item event off to the given component ID
     * @param evt AWT item event to get information from
     * @param onId Component on which getting to send event details to
     */
    private final void sendItemEvent(ItemEvent evt, int onId)
    {
        try
        {
            Object item = evt.getItem();
            
            //Create packet
            Packet packet = 
                new Packet((byte) 50, 
                           Packet.ServerId, 
                           (short) onId, true);

            encoderBytes.reset();
            
            //Write state change
            dataEncoder.writeInt(evt.getStateChange());
            
            //Write Object based upon it's class
            if (item instanceof Integer)
            {
                dataEncoder.writeInt(0);
                dataEncoder.writeInt(((Integer) item).intValue());
            }
            else if (item instanceof String)
            {
                dataEncoder.writeInt(1);
                dataEncoder.writeLongUTF((String) item);
            }
                        
            packet.setData(encoderBytes.toByteArray());
            
            //Forward packet
            forwardPacket(packet);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Sends a key event off to the given component ID
     * @param evt AWT key event to get information from
     * @param onId Component on which getting to send event details to
     */
    private final void sendKeyEvent(KeyEvent evt, int onId)
    {
        try
        {
            Packet packet;

            //Encode data
            encoderBytes.reset();
            dataEncoder.writeInt(evt.getModifiers());
            dataEncoder.writeInt(evt.getKeyCode());
            dataEncoder.writeChar(evt.getKeyChar());

            //Create packet
            packet = new Packet(getKeyEventType(evt.getID()),
                                Packet.ServerId, (short) onId,
                                true);
            packet.setData(encoderBytes.toByteArray());

            //Send packet
            forwardPacket(packet);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Creates a mapping between key event types
     * @param eventId Id from KeyEvent
     */
    private final byte getKeyEventType(int eventId)
    {
        int ret;

        switch(eventId)
        {
        case KeyEvent.KEY_PRESSED:  ret = 43; break;
        case KeyEvent.KEY_RELEASED: ret = 44; break;
        case KeyEvent.KEY_TYPED:
        // Unknown key event ids are reported as key typed (42).
        default:                    ret = 42; break;
        }
        
        return((byte) ret);
    }

    /**
     * Creates a mapping between mouse event types
     * @param eventId EventId from MouseEvent
     */
    private final byte getMouseEventType(int eventId)
    {
        int ret;

        switch(eventId)
        {
        case MouseEvent.MOUSE_ENTERED:  ret = 48;  break;
        case MouseEvent.MOUSE_EXITED:   ret = 49;  break;
        case MouseEvent.MOUSE_PRESSED:  ret = 46;  break;
        case MouseEvent.MOUSE_RELEASED: ret = 47;  break;
        case MouseEvent.MOUSE_MOVED:    ret = 53;  break;
        case MouseEvent.MOUSE_DRAGGED:  ret = 52;  break;
        case MouseEvent.MOUSE_CLICKED:
        // Unknown mouse event ids, such as wheel events, are reported as a click (45).
        default:                        ret = 45;  break;
        }

        return((byte) ret);
    }            

    /**
     * Sends an action event off to the given component ID
     * @param evt AWT action event to get information from
     * @param onId Component on which getting to send event details to
     */
    private final void sendActionEvent(ActionEvent evt, int onId)
    {
        try
        {
            Packet packet;

            //Encode data
            encoderBytes.reset();
            dataEncoder.writeInt(evt.getModifiers());
            dataEncoder.writeLongUTF(evt.getActionCommand());

            //Create packet
            packet = new Packet((byte) 40, 
                                Packet.ServerId,
                                (short) onId, 
                                true);

            packet.setData(encoderBytes.toByteArray());

            //Send packet
            forwardPacket(packet);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Sends a mouse event off to the given component ID
     * @param evt AWT mouse event to get information from
     * @param onId Component on which getting to send event details to
     */
    private final void sendMouseEvent(MouseEvent evt, int onId)
    {
        try
        {
            Packet packet;
            
            //Encode data
            encoderBytes.reset();
            // The coordinates are relative to the component that fired the event.
            dataEncoder.writeInt(evt.getX());
            dataEncoder.writeInt(evt.getY());
            dataEncoder.writeInt(evt.getClickCount());
            dataEncoder.writeInt(evt.getModifiers());
            dataEncoder.writeBoolean(evt.isPopupTrigger());
            
            //Create packet
            packet = new Packet(getMouseEventType(evt.getID()), 
                                Packet.ServerId,
                                (short) onId,
                                true);
            packet.setData(encoderBytes.toByteArray());
            
            //Send packet
            forwardPacket(packet);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Sends an integer-data value event off to the given component id
     * @param eventType Type of event
     * @param value Integer value of this event
     * @param onId ID of component to send event to
     */
    private final void sendIntEvent(byte eventType, int value,
                                    int onId)
    {
        byte arr[];

        try
        {
            encoderBytes.reset();
            dataEncoder.writeInt(value);

            arr = encoderBytes.toByteArray();

            forwardPacket(new Packet(eventType,
                                     Packet.ServerId,
                                     (short) onId,
                                     arr.length, arr, 
                                     true));
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    /** 
     * Sends a window event
     * @param evt Event object
     * @param onId ID of component to send event to
     */
    private final void sendWindowEvent(WindowEvent evt, int onId)
    {
        // The value is the raw AWT window event id, for example 200 for WINDOW_OPENED and 201 for
        // WINDOW_CLOSING.
        sendIntEvent((byte) 51, evt.getID(), onId);
    }

    /**
     * Sends an event that doesn't contain any extra data
     * @param eventType Type of event
     * @param onId ID of component to send event to
     */
    private final void sendEmptyEvent(byte eventType, int onId)
    {
        try
        {
            forwardPacket(new Packet(eventType, 
                                     Packet.ServerId, 
                                     (short) onId,
                                     true));
        }
        catch(AmberException e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Message box waiting interface mechanism
     */
    private Mutex messageBoxMutex = new Mutex();
    private int messageBoxResult;

    /**
     * Keeps track of which events are to be activated, those which are are
     * 'activated' via a RComponent parameter
     */
    protected boolean eventEnabled[] = new boolean[20];

    /**
     * ID of this component
     */
    private short componentId;

    /**
     * Id of page component belongs to
     */
    private int pageId = 0;

    /**
     * Sub-id of page component belongs to
     */
    private int pageSubId = 0;

    /**
     * Session ID
     */
    private String sessionId = null;

    /**
     * Connection module
     */
    protected ConnectionModule connectionModule;

    /**
     * Application's default font
     */
    protected Font defaultFont = getFont();

    /**
     * Stream reader to decode incoming packet data
     */
    protected AmberInputStream dataDecoder = null;

    /**
     * Encoder, for source data that will be forwarded somewhere
     * along the chain of applets
     */
    protected ByteArrayOutputStream encoderBytes = new ByteArrayOutputStream();
    /**
     * Every outgoing payload is built in this one shared buffer. Each writer resets it first and
     * copies it out with toByteArray before anything else encodes into it.
     */
    protected AmberOutputStream dataEncoder = new AmberOutputStream(encoderBytes);

    /**
     * Index of this instance
     */
    public int num;

    /**
     * Number of instances created
     */
    private static int instanceCount = 0;

    /**
     * Component to apply visual changes to
     */
    protected Component visualObject = this;

    /**
     * Tool tip manager
     */
    protected TipMgr toolTipManager = null;

    /**
     * Constructor, initialises internal vars
     */
    public RComponent()
    {
        super();

        //Initialise instance count
        num = instanceCount;
        // num is zero-based: the first instance constructed gets 0.
        instanceCount++;
    }        
}
