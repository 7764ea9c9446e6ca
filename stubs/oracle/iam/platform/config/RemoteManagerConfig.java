// Stand-in for the host platform's configuration section (oracle.iam.platform.config.RemoteManagerConfig).
package oracle.iam.platform.config;

/**
 * A section of the platform's configuration that the project only hands on.
 */
public class RemoteManagerConfig {
}
