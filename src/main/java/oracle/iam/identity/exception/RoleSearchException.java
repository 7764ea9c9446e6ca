/*
 * Signals a failed role search as a RoleManagerException subtype with the inherited OIMError list;
 * its constructors carry no logic beyond passing arguments to super.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: role search.
 */
public class RoleSearchException extends RoleManagerException {

    private static final long serialVersionUID = 1L;

    public RoleSearchException() {
        super();
    }

    public RoleSearchException(String message) {
        super(message);
    }

    public RoleSearchException(Throwable cause) {
        super(cause);
    }

    public RoleSearchException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error code is passed up beside the message.
     */
    public RoleSearchException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleSearchException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
