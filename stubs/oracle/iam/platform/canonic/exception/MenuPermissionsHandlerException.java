// Stand-in for the host platform's exception (oracle.iam.platform.canonic.exception.MenuPermissionsHandlerException).
package oracle.iam.platform.canonic.exception;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Host platform exception: a message and a cause.
 */
public class MenuPermissionsHandlerException extends SuperRuntimeException {
    private static final long serialVersionUID = 1L;

    public MenuPermissionsHandlerException() {
    }

    public MenuPermissionsHandlerException(String message) {
        super(message);
    }

    public MenuPermissionsHandlerException(Throwable cause) {
        super(cause);
    }

    public MenuPermissionsHandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}
