// Stand-in for the host platform's crypto settings (oracle.iam.platform.utils.CryptoConfig).
package oracle.iam.platform.utils;

/**
 * The platform's encryption settings.
 */
public interface CryptoConfig {
}
