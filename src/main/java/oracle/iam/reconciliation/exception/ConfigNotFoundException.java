package oracle.iam.reconciliation.exception;

import oracle.iam.reconciliation.config.vo.Profile;

/**
 * A reconciliation profile is missing, corrupt or inactive; it carries the profile as far as it was read.
 */
public class ConfigNotFoundException extends ConfigException {

    private static final long serialVersionUID = 1L;

    /**
     * Kept apart from the parent's profile, which this class never sets.
     */
    private final Profile readProfile;

    public ConfigNotFoundException(String message, Throwable cause, Profile profile) {
        super(message, cause);
        this.readProfile = profile;
    }

    /** The profile as far as it was read; null when none was. */
    public Profile getInvalidProfile() {
        return readProfile;
    }
}
