/*
 * Keeps an ordered list of drawing operations and replays it onto an offscreen image on every
 * paint, then copies that image to the screen and draws a border over it. Each operation is a pair
 * held at the same index of two parallel vectors: an operand object (an Image, String, Color or
 * Font, depending on the kind) and an int array. In that array, element 0 picks the operation
 * kind, element 1 holds style or alignment flags, and the later elements hold coordinates. Every
 * mutator repaints at once when auto-repaint is on. Colour, font, clip and XOR changes made by one
 * operation carry over to every later operation in the same pass.
 */
package amber.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.util.Vector;

/**
 * A Panel that can draw a set of elements (referred to as operations). This
 * component would be ideal for map makers and the like.
 */
public class DrawPanel extends Panel {

    /**
     * Border styles read by drawBorder; any value other than these three non-zero styles is drawn
     * the same way as BorderUp.
     */
    public static final int BorderNone = 0;
    public static final int BorderUp = 1;
    public static final int BorderDown = 2;
    public static final int BorderBevel = 3;

    /**
     * Operation kinds, stored in args[0] and dispatched by renderOperation; a value with no
     * matching case draws nothing.
     */
    public static final int DrawImage = 0;
    public static final int DrawString = 1;
    public static final int SetColour = 2;
    public static final int DrawLine = 3;
    public static final int DrawRect = 4;
    public static final int DrawOval = 5;
    public static final int DrawArc = 6;
    public static final int DrawPolygon = 7;
    public static final int DrawPolyline = 8;
    public static final int SetClip = 9;
    public static final int SetPaintMode = 10;
    public static final int SetXorMode = 11;
    public static final int SetFont = 12;

    /**
     * Styles for args[1] of a DrawRect; DrawOval and DrawArc only test for None and fill on any
     * other value.
     */
    public static final int None = 0;
    public static final int Filled = 1;
    public static final int None3D = 2;
    public static final int Filled3D = 3;
    public static final int Round = 4;
    public static final int RoundFilled = 5;
    /**
     * Bit 7 of a DrawRect style; it is masked off before the style switch and read back as the
     * raised flag of the 3D rectangles.
     */
    public static final int RectUp = 128;
    public static final int RectDown = 0;

// alignment parameters, use ored
    public static final int Default = 0;
    /**
     * The low nibble holds the horizontal choice and the high nibble the vertical one, so Left,
     * BottomAligned and Default are all zero: x is the left edge and y is the baseline.
     */
    public static final int Left = 0;
    public static final int Centre = 1;
    public static final int Right = 2;
    public static final int TopAligned = 16;
    public static final int CentreAligned = 32;
    public static final int BottomAligned = 0;

    /**
     * Index i of this vector and of operationArgs together form one operation; every mutator
     * changes both at the same index so they stay the same length.
     */
    private java.util.Vector operations = new java.util.Vector();
    private java.util.Vector operationArgs = new java.util.Vector();
    /**
     * Package-visible rather than private; it is read by render and passed to drawBorder.
     */
    int borderType = BorderNone;
    /**
     * Shared with subclasses, whose mutators also test it before repainting.
     */
    protected boolean redrawState = true;
    /**
     * Back buffer, reused across paints until the component size changes.
     */
    private Image offscreenImage = null;
    private Dimension offscreenSize = new Dimension();

    public DrawPanel() {
    }

    /**
     * Sets that the component will automatically repaint when an operation is
     * altered.
     */
    public void setAutoRepaint(boolean b) {
        redrawState = b;
    }

    /**
     * Adds an operation. The object and arguments must be compatible
     */
    public void addOperation(Object operand, int[] args) {
        // Appended operations are drawn last, so they land on top of earlier ones.
        operations.addElement(operand);
        operationArgs.addElement(args);
        if (redrawState) repaint();
    }

    /**
     * Inserts an operation. The object and arguments must be compatible
     */
    public void insertOperation(Object operand, int[] args, int index) {
        // Vector shifts the operations at index and above up by one, which also moves them later
        // in the drawing order.
        operations.insertElementAt(operand, index);
        operationArgs.insertElementAt(args, index);
        if (redrawState) repaint();
    }

    /**
     * Replaces an operation previously added. The object and arguments must be
     * compatible
     */
    public void replaceOperation(Object operand, int[] args, int index) {
        operations.setElementAt(operand, index);
        operationArgs.setElementAt(args, index);
        if (redrawState) repaint();
    }

    /**
     * Removes an operation previously added
     */
    public void removeOperation(int index) {
        // Removing shifts the later operations down by one, so indexes held by callers may then
        // point at different operations.
        operations.removeElementAt(index);
        operationArgs.removeElementAt(index);
        if (redrawState) repaint();
    }

    /**
     * Removes all operations
     */
    public void removeAllOperations() {
        operations.removeAllElements();
        operationArgs.removeAllElements();
        if (redrawState) repaint();
    }

    /**
     * Sets the border of the panel
     */
    public void setBorder(int type) {
        borderType = type;
        if (redrawState) repaint();
    }

    /**
     * Skips the default clear-then-paint cycle; paint fills the whole back buffer itself, so
     * clearing first would only cause flicker.
     */
    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        Dimension size = this.getSize();
        // The buffer is rebuilt only when there is none yet or when the width or height has
        // changed since the last paint.
        if (offscreenSize == null || offscreenImage == null ||
                size.height != offscreenSize.height ||
                size.width != offscreenSize.width) {
            offscreenImage = createImage(size.width, size.height);
        }
        Graphics offGra = offscreenImage.getGraphics();
        // The cached size is updated in place, so the next paint compares against this paint's
        // size.
        offscreenSize.width = size.width;
        offscreenSize.height = size.height;
        // Fills with the background so nothing from the previous frame shows through, then sets
        // the foreground as the default colour for the operations.
        offGra.setColor(this.getBackground());
        offGra.fillRect(0, 0, size.width, size.height);
        offGra.setColor(this.getForeground());
        render(offGra, size);
        // The finished frame is copied in one call, so the screen never shows a half-drawn list.
        g.drawImage(offscreenImage, 0, 0, size.width, size.height, this);
        offGra.dispose();
        // Container.paint draws any lightweight child components over the copied image.
        super.paint(g);
    }

    /**
     * Note: The overriding method should call this version as well
     */
    protected void render(Graphics g, Dimension size) {
        // Starts each pass in paint mode; the Graphics comes from the cached buffer, so the mode
        // should not be left to chance.
        g.setPaintMode();
        for (int i = 0; i < operationArgs.size(); i++) {
            renderOperation(g, size, (int[]) operationArgs.elementAt(i),
                    operations.elementAt(i), 0, 0);
        }
        // Resets the mode after the loop, so a trailing SetXorMode operation cannot XOR the
        // border.
        g.setPaintMode();
        drawBorder(borderType, size, g);
    }

    /**
     * Draws one operation, adding xOffset and yOffset to every position; render passes 0 and 0.
     * Width and height arguments, corner arcs and angles are not shifted.
     */
    public void renderOperation(Graphics g, Dimension size, int[] args, Object operand, int xOffset, int yOffset) {
        FontMetrics fm;
        switch (args[0]) {
            case DrawImage:
                drawImage((Image) operand, size, args, g, xOffset, yOffset);
                break;
            case DrawString:
                // Uses the metrics of the current font, so a SetFont operation placed earlier in
                // the list changes the alignment maths.
                fm = g.getFontMetrics();
                int x = args[2];
                int y = args[3];
                // With args[1] = Centre|TopAligned = 17, the low nibble is 1, so a string 40
                // pixels wide has its x moved left by 20.
                if ((args[1] & 0xf) == Centre)
                    x -= fm.stringWidth((String) operand) >> 1;
                else if ((args[1] & 0xf) == Right)
                    x -= fm.stringWidth((String) operand);
                // The high nibble picks the vertical anchor: TopAligned moves the baseline down by
                // ascent plus leading so that y becomes the top of the text, and CentreAligned
                // moves it by about half that, less the descent.
                if ((args[1] & 0xf0) == TopAligned)
                    y += fm.getAscent() + fm.getLeading();
                else if ((args[1] & 0xf0) == CentreAligned)
                    y += (fm.getAscent() + fm.getLeading() - fm.getDescent()) >> 1;
                g.drawString((String) operand, x + xOffset, y + yOffset);
                break;
            case SetColour:
                // Colour, font, clip and mode changes alter the shared Graphics and last until a
                // later operation changes them again.
                g.setColor((Color) operand);
                break;
            case DrawLine:
                g.drawLine(args[2] + xOffset, args[3] + yOffset, args[4] + xOffset, args[5] + yOffset);
                break;
            case DrawRect:
                // Filled3D|RectUp = 131 masks to 3, so fill3DRect is used, and 131 & 0x80 = 128
                // makes it raised. Round styles read the arc width and height from args[6] and
                // args[7].
                switch (args[1] & 0x7f) { // switch off rectUp
                    case None:
                        g.drawRect(args[2] + xOffset, args[3] + yOffset, args[4], args[5]);
                        break;
                    case Filled:
                        g.fillRect(args[2] + xOffset, args[3] + yOffset, args[4], args[5]);
                        break;
                    case None3D:
                        g.draw3DRect(args[2] + xOffset, args[3] + yOffset, args[4], args[5], ((args[1] & 0x80) == RectUp));
                        break;
                    case Filled3D:
                        g.fill3DRect(args[2] + xOffset, args[3] + yOffset, args[4], args[5], ((args[1] & 0x80) == RectUp));
                        break;
                    case Round:
                        g.drawRoundRect(args[2] + xOffset, args[3] + yOffset, args[4], args[5], args[6], args[7]);
                        break;
                    case RoundFilled:
                        g.fillRoundRect(args[2] + xOffset, args[3] + yOffset, args[4], args[5], args[6], args[7]);
                        break;
                }
                break;
            case DrawOval:
                // Only None draws an outline; Filled or any other value fills the shape.
                if (args[1] == None)
                    g.drawOval(args[2] + xOffset, args[3] + yOffset, args[4], args[5]);
                else
                    g.fillOval(args[2] + xOffset, args[3] + yOffset, args[4], args[5]);
                break;
            case DrawArc:
                if (args[1] == None)
                    g.drawArc(args[2] + xOffset, args[3] + yOffset, args[4], args[5], args[6], args[7]);
                else
                    g.fillArc(args[2] + xOffset, args[3] + yOffset, args[4], args[5], args[6], args[7]);
                break;
            case DrawPolygon:
                // The points follow the kind and flags as all x values, then all y values. An args
                // array of length 8 gives (8-2)>>1 = 3 points: xs at args[2..4] and ys at
                // args[5..7].
                int[] xPoly = new int[(args.length - 2) >> 1];
                int[] yPoly = new int[xPoly.length];
                for (int i = 0; i < xPoly.length; i++)
                    xPoly[i] = args[2 + i] + xOffset;
                for (int i = 0; i < yPoly.length; i++)
                    yPoly[i] = args[2 + i + xPoly.length] + yOffset;
                if (args[1] == None)
                    g.drawPolygon(xPoly, yPoly, xPoly.length);
                else
                    g.fillPolygon(xPoly, yPoly, xPoly.length);
                break;
            case DrawPolyline:
                // Same point layout as DrawPolygon, but the shape is left open and args[1] is not
                // read.
                xPoly = new int[(args.length - 2) >> 1];
                yPoly = new int[xPoly.length];
                for (int i = 0; i < xPoly.length; i++)
                    xPoly[i] = args[2 + i] + xOffset;
                for (int i = 0; i < yPoly.length; i++)
                    yPoly[i] = args[2 + i + xPoly.length] + yOffset;
                g.drawPolyline(xPoly, yPoly, xPoly.length);
                break;
            case SetClip:
                // The clip replaces any earlier clip and stays in force for every later operation
                // in this pass.
                g.setClip(args[2] + xOffset, args[3] + yOffset, args[4], args[5]);
                break;
            case SetPaintMode:
                g.setPaintMode();
                break;
            case SetXorMode:
                // The operand is the XOR colour; pixels drawn afterwards swap between the current
                // colour and this one until a SetPaintMode operation.
                g.setXORMode((Color) operand);
                break;
            case SetFont:
                g.setFont((Font) operand);
                break;
        }
    }

    protected void drawImage(Image im, Dimension bounds, int[] args, Graphics g, int xOffset, int yOffset) {
        if (im != null) {
            // A positive args[1] tiles the image from the offset, and the position and size
            // arguments are ignored.
            if (args[1] > 0) { // then tile
                int maxY = im.getHeight(this);
                int maxX = im.getWidth(this);
                // The column count is the width to cover divided by the image width, plus one for
                // the partial tile: 100 pixels with a 30-pixel image gives 100/30+1 = 4 columns,
                // at 0, 30, 60 and 90.
                for (int x = xOffset, i = 0; i < ((bounds.width - xOffset) / maxX) + 1; x += maxX, i++) {
                    for (int y = yOffset, j = 0; j < ((bounds.height - yOffset) / maxY) + 1; y += maxY, j++) {
                        g.drawImage(im, x, y, this);
                    }
                }
            } else {
                // A negative width or height in args[4] or args[5] draws the image at its natural
                // size; otherwise it is scaled to args[4] by args[5].
                if (args[4] < 0 || args[5] < 0) {
                    g.drawImage(im, args[2] + xOffset, args[3] + yOffset, this);
                } else
                    g.drawImage(im, args[2] + xOffset, args[3] + yOffset, args[4], args[5], this);
            }
        }
    }

    /**
     * Note: The overriding method should call this version as well, unless new
     * border types are being used
     */
    protected void drawBorder(int borderType, Dimension size, Graphics g) {
        if (borderType != BorderNone) {
            if (borderType == BorderBevel) {
                // Bevel: a dark outline inset one pixel from the right and bottom, with white
                // lines inside its top-left and outside its bottom-right, giving an etched groove.
                g.setColor(getBackground().darker().darker());
                g.drawRect(0, 0, size.width - 2, size.height - 2);
                g.setColor(Color.white);
                g.drawLine(1, 1, size.width - 3, 1);
                g.drawLine(1, 1, 1, size.height - 3);
                g.drawLine(0, size.height - 1, size.width - 1, size.height - 1);
                g.drawLine(size.width - 1, 0, size.width - 1, size.height - 1);
            } else {
                // BorderDown puts the dark colour on the top and left edges and the light colour
                // on the bottom and right, which looks sunken; any other style swaps them and
                // looks raised.
                if (borderType == BorderDown) {
                    g.setColor(Color.darkGray);
                } else
                    g.setColor(Color.white);
                // Two-pixel-thick lines on each side: an outer line plus a second line one pixel
                // in, with shorter ends so the corners meet.
                g.drawLine(0, 0, size.width, 0);
                g.drawLine(1, 1, size.width - 2, 1);
                g.drawLine(0, 0, 0, size.height - 1);
                g.drawLine(1, 1, 1, size.height - 3);
                if (borderType == BorderDown)
                    g.setColor(Color.white);
                else
                    g.setColor(Color.darkGray);
                g.drawLine(1, size.height - 1, size.width - 1, size.height - 1);
                g.drawLine(2, size.height - 2, size.width - 1, size.height - 2);
                g.drawLine(size.width - 1, 2, size.width - 1, size.height - 2);
            }
        }
    }

    /**
     * Re-creates the peers of the child components once the panel's own peer exists.
     */
    public void addNotify() {
        // Called when the panel becomes displayable.
        super.addNotify();
        Component[] components = getComponents();
        // Each child's peer is dropped and rebuilt in turn, in component order.
        for (int i = 0; i < components.length; i++) {
            components[i].removeNotify();
            components[i].addNotify();
        }
    }

}
