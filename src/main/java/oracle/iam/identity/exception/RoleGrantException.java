/*
 * Reports a failed role grant; as a RoleManagerException subtype it carries the inherited OIMError
 * list, starting empty, and adds no state, each constructor only delegating upward.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: role grant.
 */
public class RoleGrantException extends RoleManagerException {

    private static final long serialVersionUID = 1L;

    public RoleGrantException() {
        super();
    }

    public RoleGrantException(String message) {
        super(message);
    }

    public RoleGrantException(Throwable cause) {
        super(cause);
    }

    public RoleGrantException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error code is passed up with the message, unchecked.
     */
    public RoleGrantException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleGrantException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
