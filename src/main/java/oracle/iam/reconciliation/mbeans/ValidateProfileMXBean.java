package oracle.iam.reconciliation.mbeans;

/**
 * The management bean that checks a reconciliation profile and configures it again.
 */
public interface ValidateProfileMXBean {

    /** The profile as XML with the indexes of its tables, or why it is not valid. */
    String validate(String profileName);

    /** Configures the profile again; says whether that succeeded. */
    String regenerateProfile(String profileName);
}
