package oracle.iam.provisioning.util;

/**
 * Provisioning plugin util.
 */
public class ProvisioningPluginUtil {
}
