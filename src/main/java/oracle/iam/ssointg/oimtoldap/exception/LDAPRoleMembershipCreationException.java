package oracle.iam.ssointg.oimtoldap.exception;

/**
 * Thrown when a role membership can't be added in LDAP while seeding it from the database.
 */
public class LDAPRoleMembershipCreationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Only wraps a cause; the message is the cause's toString.
	 */
	public LDAPRoleMembershipCreationException(Throwable cause) {
		super(cause);
	}
}
