/*
 * Reports a failed removal of a role relationship; as a RoleManagerException subtype it carries
 * the inherited OIMError list filled by addError, and every constructor hands its arguments
 * straight upward.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: role relationship remove.
 */
public class RoleRelationshipRemoveException extends RoleManagerException {

    private static final long serialVersionUID = 1L;

    public RoleRelationshipRemoveException() {
        super();
    }

    public RoleRelationshipRemoveException(String message) {
        super(message);
    }

    public RoleRelationshipRemoveException(Throwable cause) {
        super(cause);
    }

    public RoleRelationshipRemoveException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error code goes up with the message and is not checked here.
     */
    public RoleRelationshipRemoveException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleRelationshipRemoveException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
