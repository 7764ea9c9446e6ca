/*
 * Used for a failed role relationship update; the class adds nothing to RoleManagerException
 * beyond its name, so its OIMError list starts empty and all six constructors forward their
 * arguments unchanged.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: role relationship update.
 */
public class RoleRelationshipUpdateException extends RoleManagerException {

    /**
     * Set explicitly so Java serialization does not compute a version.
     */
    private static final long serialVersionUID = 1L;

    public RoleRelationshipUpdateException() {
        super();
    }

    public RoleRelationshipUpdateException(String message) {
        super(message);
    }

    public RoleRelationshipUpdateException(Throwable cause) {
        super(cause);
    }

    public RoleRelationshipUpdateException(String message, Throwable cause) {
        super(message, cause);
    }

    public RoleRelationshipUpdateException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleRelationshipUpdateException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
