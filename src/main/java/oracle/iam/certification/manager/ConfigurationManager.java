package oracle.iam.certification.manager;

/**
 * ConfigurationManager.
 */
public interface ConfigurationManager {
}
