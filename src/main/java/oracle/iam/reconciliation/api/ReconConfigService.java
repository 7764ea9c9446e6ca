package oracle.iam.reconciliation.api;

import oracle.iam.reconciliation.config.vo.Profile;

/**
 * The service of the reconciliation profiles: (re)configures, deletes, imports and exports them as XML.
 */
public interface ReconConfigService {

    /** Configures the profile of the resource object named. */
    void configureProfile(String objName);

    /**
     * Removes the profile of the resource object named.
     */
    void deleteProfile(String objName);

    /** Imports the profile of the XML document given. */
    void importProfile(String profileDocument);

    /** The XML document of the profile named. */
    String exportProfile(String name);

    /**
     * Saves the profile given as an object rather than as an XML document.
     */
    void configure(Profile profile);

    /**
     * The profile of the name given.
     */
    Profile getProfile(String name);
}
