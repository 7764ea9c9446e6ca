package oracle.iam.configservice.exception;

import oracle.iam.configservice.resources.LRB;
import oracle.iam.platform.kernel.ValidationFailedException;

/**
 * Thrown when the search result attributes are not all searchable attributes.
 */
public class SearchResultsNotSubsetException extends ValidationFailedException {

    private static final long serialVersionUID = 1L;

    public SearchResultsNotSubsetException(String errorCode, Object[] errorData) {
        // The message is the bundle text of errorCode with errorData filled in; no cause is kept.
        super(LRB.DEFAULT.getString(errorCode, errorData), errorCode, errorData, null);
    }
}
