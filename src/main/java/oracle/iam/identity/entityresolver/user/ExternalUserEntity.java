package oracle.iam.identity.entityresolver.user;

import oracle.iam.platform.utils.entityresolver.IExternalEntity;

/**
 * A user as an external entity: its key, its status and the display name shown for it.
 */
public class ExternalUserEntity implements IExternalEntity {

    private final String entityId;

    private final String status;

    private final String displayName;

    public ExternalUserEntity(String entityId, String status, String displayName) {
        this.entityId = entityId;
        this.status = status;
        this.displayName = displayName;
    }

    /** The key for USER_KEY and the display name for USER_NAME; a user has none of the other attributes. */
    public String resolve(Attribute attribute) {
        if (attribute == Attribute.USER_KEY) {
            return entityId;
        }
        return attribute == Attribute.USER_NAME ? displayName : null;
    }

    /** DELETED for a deleted user, ACTIVE otherwise. */
    public String getStatus() {
        return "Deleted".equals(status) ? Status.DELETED.name() : Status.ACTIVE.name();
    }

    @Override
    public String toString() {
        return "User[" + entityId + ", " + displayName + ", " + status + "]";
    }
}
