package oracle.iam.identity.exception;

import java.util.List;
import java.util.Map;

import oracle.iam.platform.kernel.ValidationFailedException;

/**
 * Identity management exception: the validation of a bulk organization operation failed for some
 * organizations. It carries the keys that passed and the failure of each key that did not, so
 * the operation can go on with those that passed.
 */
public class OrganizationBulkValidationFailedException extends ValidationFailedException {

    private static final long serialVersionUID = 1L;

    private final List<String> successes;

    private final Map<String, ValidationFailedException> failures;

    public OrganizationBulkValidationFailedException(List<String> successes,
                                                     Map<String, ValidationFailedException> failures) {
        // failures must not be null, since its keys form the message: a map holding keys a and b
        // gives "Validation failed for the organizations [a, b]", in the map's own key order.
        super("Validation failed for the organizations " + failures.keySet());
        // Both collections are kept as passed, not copied, so later changes by the caller show
        // through the getters.
        this.successes = successes;
        this.failures = failures;
    }

    /** The keys of the organizations that passed the validation. */
    public List<String> getSuccesses() {
        return successes;
    }

    /** The validation failure of each organization that did not pass, by key. */
    public Map<String, ValidationFailedException> getFailures() {
        return failures;
    }
}
