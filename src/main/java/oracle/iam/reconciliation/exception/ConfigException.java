package oracle.iam.reconciliation.exception;

import oracle.iam.reconciliation.config.vo.Profile;

/**
 * A reconciliation profile or its configuration cannot be read, saved or used.
 */
public class ConfigException extends ReconciliationException {

    /**
     * Unchecked; ConfigNotFoundException extends this type and keeps a profile of its own.
     */
    private static final long serialVersionUID = 1L;

    public ConfigException() {
        super();
    }

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(Throwable cause) {
        super(cause);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    /** A fault of the profile given. */
    public ConfigException(Profile profile, String message) {
        super(message);
        // Only this constructor sets the profile; the other four leave it null.
        this.profile = profile;
    }

    private Profile profile;

    /** The profile at fault; null when the fault is not a profile's. */
    public Profile getInvalidProfile() {
        return profile;
    }
}
