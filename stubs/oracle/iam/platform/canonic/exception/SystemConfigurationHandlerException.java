// Stand-in for the host platform's exception (oracle.iam.platform.canonic.exception.SystemConfigurationHandlerException).
package oracle.iam.platform.canonic.exception;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Host platform exception: a message and a cause.
 */
public class SystemConfigurationHandlerException extends SuperRuntimeException {
    private static final long serialVersionUID = 1L;

    public SystemConfigurationHandlerException() {
    }

    public SystemConfigurationHandlerException(String message) {
        super(message);
    }

    public SystemConfigurationHandlerException(Throwable cause) {
        super(cause);
    }

    public SystemConfigurationHandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}
