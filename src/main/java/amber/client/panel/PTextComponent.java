/*
 * Shared base for the text controls. It keeps the widget's text in step with the server, answers
 * text, caret and selection queries, and enforces an optional length limit. The limit applies both
 * to text the server sets through setLimitedText and to user edits caught in textValueChanged.
 * oldValue holds the last text accepted under the limit, so an edit that overflows a full field
 * can be rolled back.
 */
package amber.client.panel;

import amber.client.BaseComponent;
import amber.type.Packet;

import java.awt.TextComponent;
import java.awt.Toolkit;
import java.awt.event.TextEvent;

/**
 * Handles the PTextComponent object locally.
 * 
 */
public class PTextComponent extends BaseControl {
    /**
     * Last text accepted under the limit; textValueChanged restores it when a full field
     * overflows.
     */
    protected String oldValue;
    /**
     * Every check is limit > 0, so -1 or 0 both mean no limit.
     */
    protected int limit = -1;

    public void parseParameters(String s) {
        if (s != null) {
            // Escapes are decoded, but the text bypasses setLimitedText, so no limit is applied
            // and oldValue stays unset.
            s = parseString(s);
            ((TextComponent) visualObject).setText(s);
        }
    }

    public void addListeners(BaseComponent c) {
        super.addListeners(c);
        ((TextComponent) visualObject).removeTextListener(this);
        ((TextComponent) visualObject).addTextListener(this);
    }

    public void processPacket(Packet cp) {
        super.processPacket(cp);
        try {
            switch (cp.getCommand()) {
                case 80: // set text
                    if (dataDecoder.available() > 0) {
                        // An empty payload clears the text.
                        setLimitedText(dataDecoder.readLongUTF());
                    } else {
                        setLimitedText("");
                    }
                    break;
                case 81: // text request, answered with command 82
                    encoderBytes.reset();
                    Packet rp = new Packet((byte) 82, Packet.ServerId, getId(), false);
                    // Reply payloads: 82 text, 84 caret int, 86 selected text, 88 selection start
                    // and end ints.
                    dataEncoder.writeLongUTF(((TextComponent) visualObject).getText());
                    rp.setData(encoderBytes.toByteArray());
                    forwardPacket(rp);
                    break;
                case 83: // caret request, answered with command 84
                    encoderBytes.reset();
                    rp = new Packet((byte) 84, Packet.ServerId, getId(), false);
                    dataEncoder.writeInt(((TextComponent) visualObject).getCaretPosition());
                    rp.setData(encoderBytes.toByteArray());
                    forwardPacket(rp);
                    break;
                case 85: // selected text request, answered with command 86
                    encoderBytes.reset();
                    rp = new Packet((byte) 86, Packet.ServerId, getId(), false);
                    dataEncoder.writeLongUTF(((TextComponent) visualObject).getSelectedText());
                    rp.setData(encoderBytes.toByteArray());
                    forwardPacket(rp);
                    break;
                case 87: // selection range request, answered with command 88
                    encoderBytes.reset();
                    rp = new Packet((byte) 88, Packet.ServerId, getId(), false);
                    dataEncoder.writeInt(((TextComponent) visualObject).getSelectionStart());
                    dataEncoder.writeInt(((TextComponent) visualObject).getSelectionEnd());
                    rp.setData(encoderBytes.toByteArray());
                    forwardPacket(rp);
                    break;
                case 89:  { // selection change
                        // Sub-command word: 0 and 1 take one int, 2 takes start then end, and 3
                        // reads nothing further.
                        int selMessageDetail= dataDecoder.readInt();
                        switch (selMessageDetail) {
                            case 0: // set selection start
                                ((TextComponent) visualObject).setSelectionStart(dataDecoder.readInt());
                                break;
                            case 1: // set selection end
                                ((TextComponent) visualObject).setSelectionEnd(dataDecoder.readInt());
                                break;
                            case 2: // set selection start and end
                                ((TextComponent) visualObject).setSelectionStart(dataDecoder.readInt());
                                ((TextComponent) visualObject).setSelectionEnd(dataDecoder.readInt());
                                break;
                            case 3: // select all
                                ((TextComponent) visualObject).selectAll();
                        }
                        break;
                    }
                case 90: // set caret
                    ((TextComponent) visualObject).setCaretPosition(dataDecoder.readInt());
                    break;
                case 91: // set editable
                    ((TextComponent) visualObject).setEditable(dataDecoder.readBoolean());
                    break;
                case 92: // set text length limit
                    limit = dataDecoder.readInt();
                    // The new limit applies to the current text at once; with limit 4, "abcdef"
                    // becomes "abcd".
                    setLimitedText(((TextComponent) visualObject).getText());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A null string goes to setText uncut. Recording oldValue means later user edits are judged
     * against the text the server set.
     */
    private final void setLimitedText(String s) {
        if (s != null) {
            if (limit > 0 && s.length() > limit) {
                s = s.substring(0, limit);
            }
        }
        ((TextComponent) visualObject).setText(s);
        oldValue = s;
    }

    /**
     * Decodes backslash-n, backslash-r and a doubled backslash. Any other escaped character is
     * dropped together with its backslash, because the switch has no default and lastPos still
     * moves two places, so "x", backslash, "t", "y" becomes "xy".
     */
    protected String parseString(String s) {
        StringBuffer sb = new StringBuffer("");
        int lastPos = 0, i;
        do {
            i = s.indexOf('\\', lastPos);
            if (i == s.length() - 1)
                i = -1;   // a closing backslash escapes nothing and stays
            if (i != -1) {
                sb.append(s.substring(lastPos, i));
                switch (s.charAt(i + 1)) {
                    case 'n':
                        sb.append('\n');
                        break;
                    case 'r':
                        sb.append('\r');
                        break;
                    case '\\':
                        sb.append('\\');
                        break;
                }
                // Skips the backslash and the character after it.
                lastPos = i + 2;
            } else {
                // With no backslash left, the rest of the string is copied and the loop ends.
                sb.append(s.substring(lastPos, s.length()));
            }
        } while (i != -1);
        return sb.toString();
    }

    public void textValueChanged(TextEvent ie) {
        boolean eventFired = true;
        // Without a positive limit, every change is passed on subject only to eventEnabled[1].
        if (limit > 0) {
            String newValue = ((TextComponent) visualObject).getText();
            int caretPos = ((TextComponent) visualObject).getCaretPosition();
            if (newValue != null && newValue.length() > limit) {
                Toolkit.getDefaultToolkit().beep();
                // If the previous text was still short of the limit (say limit 5, "abcd", then
                // "xyz" pasted at the end), the overflow is cut to "abcdx" and the event fires. If
                // it was already full, it is restored unchanged and the event is suppressed.
                if (oldValue == null || oldValue.length() < limit) {
                    ((TextComponent) visualObject).setText(newValue.substring(0, limit));
                } else {
                    ((TextComponent) visualObject).setText(oldValue);
                    eventFired = false;
                }
                ((TextComponent) visualObject).setCaretPosition(caretPos - 1);
            } else {
                oldValue = newValue;
            }
        }
        // The event reaches the base handler only if this edit was accepted and event slot 1 is
        // enabled.
        if (eventFired && eventEnabled[1]) {
            super.textValueChanged(ie);
        }
    }
}
