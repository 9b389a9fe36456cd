/*
 * Shows a centred top-level window with a message and one to three buttons chosen by a type code,
 * reporting the chosen button to an MbInterface callback before disposing itself. The constructor
 * builds the layout at a fixed size and centres it; addNotify then widens the window to fit the
 * message text and centres it again.
 */
package amber.client;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
	A message box that can be displayed by components.
*/

public class RMessageBox extends Frame implements ActionListener {

///////////////////////////////////////////////////////////////////////////////
//
//      INSTANCE VARIABLES
//
///////////////////////////////////////////////////////////////////////////////

	private Panel buttonPanel = new Panel();
	private Button okButton = new Button();
	private Button noButton = new Button();
	private Button cancelButton = new Button();
	private Label messageLabel = new Label();
	/**
	 * Receives 1 for OK or Yes, 2 for No, and 0 for Cancel.
	 */
	private MbInterface callback = null;
	/**
	 * Type code for buildLayout: 1 OK/Cancel, 2 Yes/No, 3 Yes/No/Cancel, anything else a lone OK.
	 */
	private int messageType = 0;


///////////////////////////////////////////////////////////////////////////////
//
//      PUBLIC METHODS
//
///////////////////////////////////////////////////////////////////////////////

	/**
		Called by AWT to finalize the visible state of the component
		before display. This is where position and size are set.

		@see java.awt.Frame#addNotify
	*/	

	public void addNotify() {
		super.addNotify();

		Dimension d = this.getSize();
		Dimension ps;
		FontMetrics fm = getFontMetrics(getFont());
		// Allows 30 pixels beyond the text, so a 300-pixel message needs 330; a narrower frame is
		// widened, never shrunk.
		int minWidth = fm.stringWidth(messageLabel.getText()) + 30;

		if (d.width < minWidth) {
			setSize(minWidth, d.height);
			d.width = minWidth;
			this.invalidate();
			this.validate();
		}

		ps = Toolkit.getDefaultToolkit().getScreenSize();
		// Halving the spare space centres the frame, so a 1024-wide screen and a 330-wide frame
		// give x = 347.
		int x = (ps.width - d.width) >> 1;
		int y = (ps.height - d.height) >> 1;
		this.setLocation(x, y);
	}


	/**
	 * Uses the frame's default BorderLayout: buttons south, message in the centre, buttons in OK,
	 * No, Cancel order.
	 */
	private final void buildLayout(int messageType) throws Exception {

		this.setSize(new Dimension(317, 154));
		this.add(buttonPanel, BorderLayout.SOUTH);

		switch (messageType) {
			case 1:
				okButton.setLabel("OK");
				okButton.addActionListener(this);
				buttonPanel.add(okButton, null);
				cancelButton.setLabel("Cancel");
				cancelButton.addActionListener(this);
				buttonPanel.add(cancelButton, null);
				break;

			case 2:
				// Yes reuses okButton, so it reports 1 like OK.
				okButton.setLabel("Yes");
				okButton.addActionListener(this);
				buttonPanel.add(okButton, null);
				noButton.setLabel("No");
				noButton.addActionListener(this);
				buttonPanel.add(noButton, null);
				break;

			case 3:
				okButton.setLabel("Yes");
				okButton.addActionListener(this);
				buttonPanel.add(okButton, null);
				noButton.setLabel("No");
				noButton.addActionListener(this);
				buttonPanel.add(noButton, null);
				cancelButton.setLabel("Cancel");
				cancelButton.addActionListener(this);
				buttonPanel.add(cancelButton, null);
				break;

			default:
				okButton.setLabel("OK");
				okButton.addActionListener(this);
				buttonPanel.add(okButton, null);
		}

		this.add(messageLabel, BorderLayout.CENTER);
		return;

	}


	public void actionPerformed(ActionEvent evt) {
		// Sources are compared by identity; the cancel button, or any other source, yields 0.
		if (evt.getSource() == okButton)
			callback.setMessageBoxReturn(1);
		else
			if (evt.getSource() == noButton)
				callback.setMessageBoxReturn(2);
			else
				callback.setMessageBoxReturn(0);
		// The frame is disposed after the callback returns, whichever button was pressed.
		dispose();
	}


///////////////////////////////////////////////////////////////////////////////
//
//      CONSTRUCTORS
//
///////////////////////////////////////////////////////////////////////////////

	public RMessageBox(MbInterface callback, String title, String msg) {
		// Type 0 gives a single OK button.
		this(callback, title, msg, 0);
	}


	public RMessageBox(MbInterface callback, String title, String msg, int type) {

        try {
			this.callback = callback;
			messageType = type;
        	// The layout and its fixed size must be set before the size is read for centring
        	// below.
        	buildLayout(messageType);
			this.setTitle(title);
			messageLabel.setText(msg);

			Dimension d = this.getSize();
			Dimension ps = Toolkit.getDefaultToolkit().getScreenSize();
			int x = (ps.width - d.width) >> 1;
			int y = (ps.height - d.height) >> 1;
			this.setLocation(x, y);

        } catch (Exception e) {
        	// A failure while building is only printed, leaving the box as far as it got.
        	e.printStackTrace();
        }
	}

}
