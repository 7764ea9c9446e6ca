package oracle.iam.certification.manager;

/**
 * Stores and reads configuration beans, such as the certification and risk configuration, by id.
 */
public interface ConfigurationManager {

    /**
     * Stores the bean under the id; loadConfiguration reads it back given the bean's class name.
     */
    void saveConfiguration(String configurationId, Object configBean) throws Exception;

    /**
     * The configuration stored under the id, as a bean of the named class.
     */
    Object loadConfiguration(String configurationId, String configBeanClassName) throws Exception;
}
