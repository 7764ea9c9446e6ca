// Stand-in for the host platform's direct database settings (oracle.iam.platform.utils.DirectDBConfig).
package oracle.iam.platform.utils;

/**
 * The settings of the platform's direct (non-pooled) database access.
 */
public interface DirectDBConfig {
}
