// Stand-in for the host platform kernel's exception (oracle.iam.platform.kernel.BulkValidationFailedException).
package oracle.iam.platform.kernel;

import java.util.HashMap;

/**
 * The validation of a bulk orchestration failed for some of its entities: their ids with the reasons.
 */
public class BulkValidationFailedException extends ValidationFailedException {
    private static final long serialVersionUID = 1L;

    private final HashMap<String, String> failures;

    public BulkValidationFailedException(String message, HashMap<String, String> failures, String errorCode) {
        super(message, null, errorCode);
        this.failures = failures;
    }

    public HashMap<String, String> getFailures() {
        return failures;
    }
}
