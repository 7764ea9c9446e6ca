package oracle.iam.oimcommon.api;

/**
 * ConfigurationManager.
 */
public interface ConfigurationManager {
}
