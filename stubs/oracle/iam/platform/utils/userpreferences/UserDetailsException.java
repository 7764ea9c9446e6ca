// Stand-in for the host platform's exception (oracle.iam.platform.utils.userpreferences.UserDetailsException).
package oracle.iam.platform.utils.userpreferences;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Host platform exception: a message and a cause.
 */
public class UserDetailsException extends SuperRuntimeException {
    private static final long serialVersionUID = 1L;

    public UserDetailsException() {
    }

    public UserDetailsException(String message) {
        super(message);
    }

    public UserDetailsException(Throwable cause) {
        super(cause);
    }

    public UserDetailsException(String message, Throwable cause) {
        super(message, cause);
    }
}
