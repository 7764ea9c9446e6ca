package oracle.iam.ldapsync.exception;

/**
 * Thrown when a reconciliation event can't be created from an LDAP change.
 */
public class ReconEventCreationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReconEventCreationException(String message) {
		super(message);
	}

	/**
	 * Given only a cause, the message is the cause's toString, or null.
	 */
	public ReconEventCreationException(Throwable cause) {
		super(cause);
	}
}
