/*
 * Mirrors a time plot on the client. Server commands set the event count on the x axis, the y
 * range and increment, caption and axis labels, series count, autosizing and mouse-overs, and push
 * batches of sample values. It reads no parameters and adds no listeners of its own.
 */
package amber.client.panel;

import amber.awt.TimePlot;
import amber.client.BaseComponent;
import amber.client.RContainer;
import amber.type.Packet;

import java.io.EOFException;

/**
 * Handles the PTimePlot object locally.
 * 
 */
public class PTimePlot extends BaseControl {
    private String copyright = "Copyright (C) 1998-2000 Sample Widget Works";

    /**
     * Component initialiser. Overriden to set up the visual object for this
     * component type.
     * 
     * @param c
     * This object's container
     * @param coords
     * This object's coordinates
     * @param s
     * This object's parameter string.
     */
    public void init(RContainer c, int coords[], String s) {
        visualObject = new TimePlot();
        super.init(c, coords, s);
    }

    /**
     * The parameter string is ignored; all configuration arrives as commands.
     */
    public void parseParameters(String s) {

    }

    public void addListeners(BaseComponent c) {
        super.addListeners(c);
    }

    public void processPacket(Packet rp) {
        super.processPacket(rp);
        try {
            // No case checks available() first, so a packet that is too short raises a read error
            // that is printed below, and the setting is skipped.
            switch (rp.getCommand()) {
                case 81: { // set x event count
                        int x = dataDecoder.readInt();
                        ((TimePlot) visualObject).setXEventCount(x);
                        break;
                    }
                case 82: { // set y maximum
                        // Each float is read as four bytes, as writeFloat would produce.
                        float y = dataDecoder.readFloat();
                        ((TimePlot) visualObject).setYMax(y);
                        break;
                    }
                case 83: { // set y minimum
                        float y = dataDecoder.readFloat();
                        ((TimePlot) visualObject).setYMin(y);
                        break;
                    }
                case 84: { // set y increment
                        float y = dataDecoder.readFloat();
                        ((TimePlot) visualObject).setYIncrement(y);
                        break;
                    }
                case 85: { // set caption
                        String s = dataDecoder.readLongUTF();
                        ((TimePlot) visualObject).setCaption(s);
                        break;
                    }
                case 86: { // set x label
                        String s = dataDecoder.readLongUTF();
                        ((TimePlot) visualObject).setXLabel(s);
                        break;
                    }
                case 87: { // set y label
                        String s = dataDecoder.readLongUTF();
                        ((TimePlot) visualObject).setYLabel(s);
                        break;
                    }
                case 88: { // set series count
                        int x = dataDecoder.readInt();
                        ((TimePlot) visualObject).setSeriesCount(x);
                        break;
                    }
                case 89: { // add sample values
                        // The count must fit the remaining bytes at four per float; 20 bytes allow
                        // at most 5 samples. A negative or larger count is rejected before the
                        // array is allocated, and no samples are added.
                        int size = dataDecoder.readInt();
                        if (size < 0 || size > dataDecoder.available() / 4) {
                            throw new EOFException("Sample count " + size + " exceeds packet data");
                        }
                        float dData[] = new float[size];
                        for (int i = 0; i < size; i++) {
                            dData[i] = dataDecoder.readFloat();
                        }
                        ((TimePlot) visualObject).addSampleValues(dData);
                        break;
                    }
                case 90: { // set autosize
                        boolean s = dataDecoder.readBoolean();
                        ((TimePlot) visualObject).setAutosize(s);
                        break;
                    }
                case 91: { // set mouse-overs
                        boolean s = dataDecoder.readBoolean();
                        ((TimePlot) visualObject).setMouseOvers(s);
                    }
            }
        } catch (Exception e) {
            // Any read or plot error is printed, and the plot keeps its earlier state for that
            // command.
            e.printStackTrace();
        }
    }
}
