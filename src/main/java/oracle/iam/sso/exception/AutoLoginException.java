package oracle.iam.sso.exception;

/**
 * Thrown when an automatic login through the access manager fails.
 */
public class AutoLoginException extends Exception {

	/**
	 * Fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public AutoLoginException(String message) {
		super(message);
	}

	public AutoLoginException(String message, Throwable cause) {
		super(message, cause);
	}
}
