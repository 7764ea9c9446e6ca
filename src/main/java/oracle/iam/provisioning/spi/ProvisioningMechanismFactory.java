package oracle.iam.provisioning.spi;

/**
 * Provisioning mechanism factory.
 */
public class ProvisioningMechanismFactory {
}
