package oracle.iam.oimtoldap.exception;

/**
 * Thrown when a parent-child role link can't be added in LDAP while seeding it from the database.
 */
public class LDAPRoleHierarchyCreationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the cause is kept; the message is the cause's toString.
	 */
	public LDAPRoleHierarchyCreationException(Throwable cause) {
		super(cause);
	}
}
