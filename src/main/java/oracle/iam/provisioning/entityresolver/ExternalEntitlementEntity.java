package oracle.iam.provisioning.entityresolver;

/**
 * External entitlement entity.
 */
public class ExternalEntitlementEntity {
}
