package oracle.iam.ldapsync.exception;

/**
 * Thrown when a role imported by deployment manager can't be created or updated in LDAP.
 */
public class DMLDAPRoleCreateUpdateException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so it can be thrown from methods that declare no exceptions.
	 */
	public DMLDAPRoleCreateUpdateException(String message) {
		super(message);
	}

	public DMLDAPRoleCreateUpdateException(String message, Throwable cause) {
		super(message, cause);
	}
}
