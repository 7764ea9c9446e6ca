package oracle.iam.ssointg.exception;

/**
 * Thrown when a single sign-on integration step fails.
 */
public class SSOGenericException extends Exception {

	private static final long serialVersionUID = 1L;

	public SSOGenericException(String message) {
		super(message);
	}

	/**
	 * With only a cause, the message becomes the cause's toString, or null when the cause is null.
	 */
	public SSOGenericException(Throwable cause) {
		super(cause);
	}

	public SSOGenericException(String message, Throwable cause) {
		super(message, cause);
	}
}
