// Stand-in for the host platform's exception (oracle.iam.platform.context.DuplicateContextValueException).
package oracle.iam.platform.context;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * The value is already set in the newest context.
 */
public class DuplicateContextValueException extends SuperRuntimeException {
    private static final long serialVersionUID = 1L;

    public DuplicateContextValueException(String message) {
        super(message);
    }
}
