// Stand-in for the host platform kernel's exception (oracle.iam.platform.kernel.StaleDataException).
package oracle.iam.platform.kernel;

import java.io.Serializable;

/**
 * The data changed since it was read.
 */
public class StaleDataException extends OrchestrationException {
    private static final long serialVersionUID = 1L;

    public StaleDataException(String message) {
        super(message);
    }

    public StaleDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public StaleDataException(String errorCode, String message, Serializable[] errorData) {
        super(message);
        setErrorCode(errorCode);
        setErrorData(errorData);
    }
}
