/*
 * Marks a failed lookup of a role relationship; it inherits RoleManagerException's OIMError list,
 * empty for each new instance, and keeps no state of its own, each constructor only delegating to
 * the parent.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: role relationship lookup.
 */
public class RoleRelationshipLookupException extends RoleManagerException {

    /**
     * Explicit serial version for serialization.
     */
    private static final long serialVersionUID = 1L;

    public RoleRelationshipLookupException() {
        super();
    }

    public RoleRelationshipLookupException(String message) {
        super(message);
    }

    public RoleRelationshipLookupException(Throwable cause) {
        super(cause);
    }

    public RoleRelationshipLookupException(String message, Throwable cause) {
        super(message, cause);
    }

    public RoleRelationshipLookupException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleRelationshipLookupException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
