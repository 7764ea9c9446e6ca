/*
 * Unchecked exception for a user that can't be found, with constructors passing straight to
 * SuperRuntimeException.
 */
package oracle.iam.passwordmgmt.exception;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Thrown when the user whose password is managed cannot be found.
 */
public class UserNotFoundException extends SuperRuntimeException {

    private static final long serialVersionUID = 1L;

    public UserNotFoundException() {
        super();
    }

    public UserNotFoundException(String message) {
        super(message);
    }

    public UserNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * DBUserRepository passes an error code, the user ID as the message, and the ID again as error
     * data.
     */
    public UserNotFoundException(String errorCode, String message, Object[] errorData) {
        super(errorCode, message, errorData);
    }
}
