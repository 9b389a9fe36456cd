package amber.client;

/**
	Defines interface used to handle response from a RMessageBox
*/

public interface MbInterface {
	/**
	 * button is 1 for OK or Yes, 2 for No, and 0 for any other button.
	 */
	public void setMessageBoxReturn(int button);
}
