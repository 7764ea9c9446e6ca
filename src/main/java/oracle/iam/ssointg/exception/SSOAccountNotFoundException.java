package oracle.iam.ssointg.exception;

/**
 * Thrown when a user has no account in the single sign-on directory application instance.
 */
public class SSOAccountNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message, with no cause and no error code.
	 */
	public SSOAccountNotFoundException(String message) {
		super(message);
	}
}
