package oracle.iam.ldapsync.exception;

/**
 * Thrown when the data read from LDAP for a reconciliation run can't be processed.
 */
public class ProcessLDAPReconDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProcessLDAPReconDataException(String message) {
		super(message);
	}

	/**
	 * With only a cause, the message becomes the cause's toString, or null.
	 */
	public ProcessLDAPReconDataException(Throwable cause) {
		super(cause);
	}
}
