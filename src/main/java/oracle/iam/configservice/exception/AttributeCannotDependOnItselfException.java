/*
 * A validation failure whose message is looked up in the shared LRB bundle by its error code, with
 * the error data filled into that message.
 */
package oracle.iam.configservice.exception;

import oracle.iam.configservice.resources.LRB;
import oracle.iam.platform.kernel.ValidationFailedException;

/**
 * Thrown when a derived attribute lists itself among its sources.
 */
public class AttributeCannotDependOnItselfException extends ValidationFailedException {

    private static final long serialVersionUID = 1L;

    public AttributeCannotDependOnItselfException(String errorCode, Object[] errorData) {
        // The raw code and data also go to the superclass, with a null cause.
        super(LRB.DEFAULT.getString(errorCode, errorData), errorCode, errorData, null);
    }
}
