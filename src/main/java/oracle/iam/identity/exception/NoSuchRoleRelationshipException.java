/*
 * RoleManagerException subtype whose constructors each delegate unchanged to the parent
 * constructor of matching signature; it declares no fields and overrides nothing.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: no such role relationship.
 */
public class NoSuchRoleRelationshipException extends RoleManagerException {

    private static final long serialVersionUID = 1L;

    public NoSuchRoleRelationshipException() {
        super();
    }

    public NoSuchRoleRelationshipException(String message) {
        super(message);
    }

    public NoSuchRoleRelationshipException(Throwable cause) {
        super(cause);
    }

    public NoSuchRoleRelationshipException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoSuchRoleRelationshipException(String message, String errorCode) {
        super(message, errorCode);
    }

    /**
     * Hands the message, cause and error code together to the parent constructor in one call.
     */
    public NoSuchRoleRelationshipException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
