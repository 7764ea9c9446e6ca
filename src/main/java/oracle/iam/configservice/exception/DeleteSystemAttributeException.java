/*
 * A validation failure for deleting a system attribute; its message comes from the LRB bundle
 * under errorCode, with errorData filled in.
 */
package oracle.iam.configservice.exception;

import oracle.iam.configservice.resources.LRB;
import oracle.iam.platform.kernel.ValidationFailedException;

/**
 * Thrown when a system attribute is to be deleted.
 */
public class DeleteSystemAttributeException extends ValidationFailedException {

    private static final long serialVersionUID = 1L;

    public DeleteSystemAttributeException(String errorCode, Object[] errorData) {
        // The code and data are handed to the superclass unchanged, with no cause.
        super(LRB.DEFAULT.getString(errorCode, errorData), errorCode, errorData, null);
    }
}
