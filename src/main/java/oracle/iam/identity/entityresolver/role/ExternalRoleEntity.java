package oracle.iam.identity.entityresolver.role;

import oracle.iam.platform.utils.entityresolver.IExternalEntity;

/**
 * A role as an external entity: its key and name, with its category.
 */
public class ExternalRoleEntity implements IExternalEntity {

    private final String entityId;

    private final String roleName;

    private final String roleCategory;

    private final String roleCategoryKey;

    public ExternalRoleEntity(String entityId, String roleName, String roleCategory, String roleCategoryKey) {
        this.entityId = entityId;
        this.roleName = roleName;
        this.roleCategory = roleCategory;
        this.roleCategoryKey = roleCategoryKey;
    }

    /** The key for ROLE_KEY and the name for ROLE_NAME. */
    public String resolve(Attribute attribute) {
        // A null attribute throws NullPointerException at the switch.
        switch (attribute) {
        case ROLE_KEY:
            return entityId;
        case ROLE_NAME:
            return roleName;
        default:
            // The category is not exposed through resolve; any other attribute gives null.
            return null;
        }
    }

    /** A role that is found is active. */
    public String getStatus() {
        // Always ACTIVE, whatever the fields hold.
        return Status.ACTIVE.name();
    }

    @Override
    public String toString() {
        // Category name and key are joined by "/", so role 5 named Admin in category Default with
        // key 1 prints "Role[5, Admin, Default/1]".
        return "Role[" + entityId + ", " + roleName + ", " + roleCategory + "/" + roleCategoryKey + "]";
    }
}
