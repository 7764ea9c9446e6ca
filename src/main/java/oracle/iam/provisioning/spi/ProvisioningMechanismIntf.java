package oracle.iam.provisioning.spi;

/**
 * The provisioning mechanism intf contract.
 */
public interface ProvisioningMechanismIntf {
}
