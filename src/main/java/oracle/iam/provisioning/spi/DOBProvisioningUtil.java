package oracle.iam.provisioning.spi;

/**
 * Dob provisioning util.
 */
public class DOBProvisioningUtil {
}
