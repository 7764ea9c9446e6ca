package oracle.iam.configservice.exception;

import oracle.iam.configservice.resources.LRB;
import oracle.iam.platform.kernel.ValidationFailedException;

/**
 * Thrown when an encrypted attribute is configured as a search result attribute.
 */
public class SearchResultsCanNotHaveEncryptedAttributeException extends ValidationFailedException {

    private static final long serialVersionUID = 1L;

    public SearchResultsCanNotHaveEncryptedAttributeException(String errorCode, Object[] errorData) {
        // The message is the bundle text of errorCode with errorData filled in, and no cause is
        // kept.
        super(LRB.DEFAULT.getString(errorCode, errorData), errorCode, errorData, null);
    }
}
