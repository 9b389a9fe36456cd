package amber.client;

/**
	Used by the Connection Module classes to throw an exception
	that can be displayed by an AmberClient. Also thrown by client
	components when something goes wrong in communication with the
	server.
*/

public class AmberException extends Exception {

	/**
		@param error	Error description to display.
	*/

	public AmberException(String error) {
		// The message becomes the exception's detail message unchanged.
		super(error);
	}
}
