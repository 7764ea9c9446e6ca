// Stand-in for the host platform's exception (oracle.iam.platform.authz.exception.AccessDeniedException).
package oracle.iam.platform.authz.exception;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * The caller is not allowed to do what it asked.
 */
public class AccessDeniedException extends SuperRuntimeException {
    private static final long serialVersionUID = 1L;

    public AccessDeniedException() {
    }

    public AccessDeniedException(String message) {
        super(message);
    }

    public AccessDeniedException(Throwable cause) {
        super(cause);
    }

    public AccessDeniedException(String message, Throwable cause) {
        super(message, cause);
    }

    public AccessDeniedException(String errorCode, String message, Object[] errorData) {
        super(errorCode, message, errorData);
    }

    /** The arguments of the message. */
    public void setParameters(Object[] parameters) {
        setErrorData(parameters);
    }
}
