package oracle.iam.ssointg.oimtoldap.exception;

/**
 * Thrown when a role can't be created in LDAP while seeding it from the database.
 */
public class LDAPRoleCreationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Only wraps a cause; the message is the cause's toString.
	 */
	public LDAPRoleCreationException(Throwable cause) {
		super(cause);
	}
}
