package oracle.iam.identity.entityresolver.org;

import oracle.iam.platform.utils.entityresolver.IExternalEntity;

/**
 * An organization as an external entity: its key, its name and its status.
 */
public class ExternalOrgEntity implements IExternalEntity {

    private final String entityId;

    private final String orgName;

    private final String status;

    public ExternalOrgEntity(String entityId, String orgName, String status) {
        this.entityId = entityId;
        this.orgName = orgName;
        this.status = status;
    }

    /** The key for ORG_KEY and the name for ORG_NAME. */
    public String resolve(Attribute attribute) {
        // A null attribute throws NullPointerException at the switch.
        switch (attribute) {
        case ORG_KEY:
            return entityId;
        case ORG_NAME:
            return orgName;
        default:
            // Any other attribute resolves to null.
            return null;
        }
    }

    /** DELETED for a deleted organization, ACTIVE otherwise. */
    public String getStatus() {
        // Exact, case-sensitive match on "Deleted": "deleted", null or any other status counts as
        // ACTIVE.
        return "Deleted".equals(status) ? Status.DELETED.name() : Status.ACTIVE.name();
    }

    @Override
    public String toString() {
        // Prints the status as given, not the mapped one.
        return "Organization[" + entityId + ", " + orgName + ", " + status + "]";
    }
}
