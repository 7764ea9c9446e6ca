package oracle.iam.accesspolicy.vo;

import oracle.iam.platform.entitymgr.vo.AbstractEntity;

/**
 * Value object: an element of an access policy, a child entity of it (type "AccessPolicyElement"):
 * the application instance (and its resource object) that the policy provisions, with the
 * default data of the account; flagged for deletion on an update of the policy.
 */
public class AccessPolicyElement extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    private DefaultData defaultData;

    /**
     * Kept as a plain field, not an entity attribute like the ids.
     */
    private boolean delete;

    public AccessPolicyElement() {
    }

    public AccessPolicyElement(String entityId, boolean childEntity) {
        super(entityId, childEntity);
    }

    public String getEntityType() {
        return "AccessPolicyElement";
    }

    public long getApplicationInstanceID() {
        // 0 when no application instance id is set.
        return number(getAttribute("applicationInstanceID"));
    }

    public void setApplicationInstanceID(long applicationInstanceID) {
        setAttribute("applicationInstanceID", Long.valueOf(applicationInstanceID));
    }

    public long getResourceObjectID() {
        return number(getAttribute("resourceObjectID"));
    }

    public void setResourceObjectID(long resourceObjectID) {
        setAttribute("resourceObjectID", Long.valueOf(resourceObjectID));
    }

    public DefaultData getDefaultData() {
        return defaultData;
    }

    public void setDefaultData(DefaultData defaultData) {
        this.defaultData = defaultData;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public byte[] getRowVer() {
        return RowVersion.bytes(getAttribute("rowver"));
    }

    public void setRowVer(String rowVer) {
        setAttribute("rowver", rowVer);
    }

    /**
     * Shared by Record and ChildAttribute. A missing value reads as 0; any other value is parsed
     * through its text, so a non-numeric one throws NumberFormatException.
     */
    static long number(Object value) {
        return value == null ? 0L : Long.parseLong(String.valueOf(value));
    }
}
