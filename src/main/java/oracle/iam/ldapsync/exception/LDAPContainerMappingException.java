package oracle.iam.ldapsync.exception;

/**
 * Thrown when the LDAP container of a user or role can't be worked out by the container mapper.
 */
public class LDAPContainerMappingException extends Exception {

	private static final long serialVersionUID = 1L;

	public LDAPContainerMappingException(String message) {
		super(message);
	}

	public LDAPContainerMappingException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Set by neither constructor; null until setErrorCode is called.
	 */
	private String errorCode;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
