package oracle.iam.oimcommon.api;

/**
 * Stores and reads configuration beans by id.
 */
public interface ConfigurationManager {

    /**
     * Failures reach the caller as a checked Exception, which must be caught or declared.
     */
    void saveConfiguration(String configurationId, Object object) throws Exception;

    /**
     * The configuration stored under the id, as an object of the named class.
     */
    Object loadConfiguration(String configurationId, String className) throws Exception;
}
