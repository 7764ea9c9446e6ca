package oracle.iam.oimtoldap.exception;

/**
 * Thrown when a user can't be created in LDAP while seeding it from the database.
 */
public class LDAPUserCreationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the cause is kept; the message is the cause's toString.
	 */
	public LDAPUserCreationException(Throwable cause) {
		super(cause);
	}
}
