/*
 * Raised when a role already exists, as a RoleManagerException subtype, so it inherits the
 * per-instance error list that addError fills and getErrors returns, which starts empty whichever
 * constructor is used.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: role already exists.
 */
public class RoleAlreadyExistsException extends RoleManagerException {

    private static final long serialVersionUID = 1L;

    public RoleAlreadyExistsException() {
        super();
    }

    public RoleAlreadyExistsException(String message) {
        super(message);
    }

    public RoleAlreadyExistsException(Throwable cause) {
        super(cause);
    }

    public RoleAlreadyExistsException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error code is passed up untouched beside the message.
     */
    public RoleAlreadyExistsException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleAlreadyExistsException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
