package oracle.iam.ssointg.exception;

/**
 * Thrown when a role grant can't be carried to the directory as an entitlement grant; the type
 * tells which step failed.
 */
public class RoleGrantFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The step of the grant that failed.
	 */
	public enum Type {
		ROLE_LOOKUP_FAILED, ENTITLEMENT_LOOKUP_FAILED, NO_ENTITLEMENT_FOUND_FOR_ROLE,
		MANY_ENTITLEMENTS_FOUND_FOR_ROLE, ACCOUNT_LOOKUP_FAILED, ENTITLEMENT_GRANT_FAILED
	}

	private final Type type;

	/**
	 * The message is the type's constant name, for example NO_ENTITLEMENT_FOUND_FOR_ROLE; a null
	 * type throws NullPointerException here.
	 */
	public RoleGrantFailedException(Type type) {
		super(type.name());
		this.type = type;
	}

	public RoleGrantFailedException(Throwable cause, Type type) {
		super(type.name(), cause);
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
