// Stand-in for the host platform's exception (oracle.iam.platform.workflowservice.exception.IAMWorkflowException).
package oracle.iam.platform.workflowservice.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * A workflow operation failed.
 */
public class IAMWorkflowException extends SuperException {
    private static final long serialVersionUID = 1L;

    public IAMWorkflowException(String message) {
        super(message);
    }

    public IAMWorkflowException(String message, Throwable cause) {
        super(message, cause);
    }
}
