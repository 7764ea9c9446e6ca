package oracle.iam.reconciliation.config.api;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import oracle.mds.core.MDSSession;
import oracle.iam.reconciliation.config.vo.Profile;

/**
 * Keeps the reconciliation profiles in the metadata store: reads them, saves them and configures
 * their staging tables and entity definitions, removes them, and imports and exports them as XML.
 */
public interface ProfileManager {

    /** Saves the profile and, when it asks for it, configures its tables and entity definitions. */
    void configure(Profile profile);

    /** As configure(Profile), in the metadata session given. */
    void configure(MDSSession session, Profile profile);

    /**
     * Removes the profile from the metadata store.
     */
    void remove(Profile profile);

    /** The profile of the name given. */
    Profile getProfile(String profileName);

    /**
     * Reads a profile from the XML source and keeps it.
     */
    void importProfile(Source source);

    /**
     * Writes the profile named as XML to the result given.
     */
    void exportProfile(String profileName, Result result);
}
