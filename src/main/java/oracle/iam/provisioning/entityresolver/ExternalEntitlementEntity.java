package oracle.iam.provisioning.entityresolver;

import oracle.iam.platform.utils.entityresolver.IExternalEntity;

/**
 * An entitlement as an external entity: its key, status and name.
 */
public class ExternalEntitlementEntity implements IExternalEntity {

    private final String entityId;

    private final String status;

    private final String entitlementName;

    public ExternalEntitlementEntity(String entityId, String status, String entitlementName) {
        this.entityId = entityId;
        this.status = status;
        this.entitlementName = entitlementName;
    }

    /** The name for ENTITLEMENT_NAME. */
    public String resolve(Attribute attribute) {
        // Compared by reference, so only the ENTITLEMENT_NAME constant matches. Any other
        // attribute, or null, gives null.
        return attribute == Attribute.ENTITLEMENT_NAME ? entitlementName : null;
    }

    /** ACTIVE, or DELETED once the entitlement was deleted. */
    public String getStatus() {
        // The status as given to the constructor. It is not checked against ACTIVE or DELETED.
        return status;
    }

    @Override
    public String toString() {
        // Null fields print as "null".
        return "Entitlement[" + entityId + ", " + entitlementName + ", " + status + "]";
    }
}
