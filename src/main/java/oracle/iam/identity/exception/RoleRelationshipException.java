/*
 * Signals a role relationship failure as a RoleManagerException subtype, so it shares that class's
 * addError and getErrors over its own OIMError list; the constructors forward everything to super.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: role relationship.
 */
public class RoleRelationshipException extends RoleManagerException {

    /**
     * Declared so serialization uses this value rather than a computed one.
     */
    private static final long serialVersionUID = 1L;

    public RoleRelationshipException() {
        super();
    }

    public RoleRelationshipException(String message) {
        super(message);
    }

    public RoleRelationshipException(Throwable cause) {
        super(cause);
    }

    public RoleRelationshipException(String message, Throwable cause) {
        super(message, cause);
    }

    public RoleRelationshipException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleRelationshipException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
