package oracle.iam.provisioning.spi;

/**
 * Dob provisioning mechanism.
 */
public class DOBProvisioningMechanism {
}
