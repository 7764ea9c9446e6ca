// Stand-in for the host platform's exception (oracle.iam.platform.utils.ldapconfig.exception.ValidationFailedException).
package oracle.iam.platform.utils.ldapconfig.exception;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Host platform exception: a message and a cause.
 */
public class ValidationFailedException extends SuperRuntimeException {
    private static final long serialVersionUID = 1L;

    public ValidationFailedException() {
    }

    public ValidationFailedException(String message) {
        super(message);
    }

    public ValidationFailedException(Throwable cause) {
        super(cause);
    }

    public ValidationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
