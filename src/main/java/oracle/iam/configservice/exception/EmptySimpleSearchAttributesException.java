package oracle.iam.configservice.exception;

import oracle.iam.configservice.resources.LRB;
import oracle.iam.platform.kernel.ValidationFailedException;

/**
 * Thrown when the simple search attributes of an entity are configured empty.
 */
public class EmptySimpleSearchAttributesException extends ValidationFailedException {

    private static final long serialVersionUID = 1L;

    public EmptySimpleSearchAttributesException(String errorCode, Object[] errorData) {
        // The message is the bundle text of errorCode with errorData filled in; no cause is kept.
        super(LRB.DEFAULT.getString(errorCode, errorData), errorCode, errorData, null);
    }
}
