// Stand-in for the host platform's exception (oracle.iam.platform.context.NoContextException).
package oracle.iam.platform.context;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * The thread has no context.
 */
public class NoContextException extends SuperRuntimeException {
    private static final long serialVersionUID = 1L;

    public NoContextException(String message) {
        super(message);
    }
}
