package oracle.iam.accesspolicy.vo;

import oracle.iam.platform.entitymgr.vo.AbstractEntity;

/**
 * Value object: one attribute value of a child form record that an access policy element sets by
 * default, a child entity of the element (type "AccessPolicyDefaultChildRecord"); the attributes of
 * one record share its record number and form; flagged for deletion on an update of the policy.
 */
public class ChildAttribute extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    /** The attributes a child attribute is stored with. */
    public enum ATTRIBUTE {
        /**
         * Each id is the key the value is stored under in the entity. ROW_VER uses the same
         * "rowver" key as the other policy value objects.
         */
        POLICY_ID("policyID"), OBJECT_ID("objectID"), PARENT_FORM_ID("parentFormID"), FORM_ID("formID"),
        FORM_NAME("formName"), RECORD_NUMBER("recordNumber"), ATTRIBUTE_NAME("attributeName"),
        ATTRIBUTE_VALUE("attributeValue"), ROW_VER("rowver");

        private final String id;

        ATTRIBUTE(String id) {
            this.id = id;
        }

        public String getID() {
            return id;
        }
    }

    /**
     * Kept as a plain field, not stored as an entity attribute.
     */
    private boolean delete;

    public ChildAttribute() {
    }

    public ChildAttribute(String entityId, boolean childEntity) {
        super(entityId, childEntity);
    }

    public String getEntityType() {
        return "AccessPolicyDefaultChildRecord";
    }

    public long getFormID() {
        // 0 when no form id is set, through the shared parser of AccessPolicyElement.
        return AccessPolicyElement.number(getAttribute(ATTRIBUTE.FORM_ID.getID()));
    }

    public void setFormID(long formID) {
        setAttribute(ATTRIBUTE.FORM_ID.getID(), Long.valueOf(formID));
    }

    public String getFormName() {
        return (String) getAttribute(ATTRIBUTE.FORM_NAME.getID());
    }

    public void setFormName(String formName) {
        setAttribute(ATTRIBUTE.FORM_NAME.getID(), formName);
    }

    public long getRecordNumber() {
        // 0 when unset; the attributes of one record share this number.
        return AccessPolicyElement.number(getAttribute(ATTRIBUTE.RECORD_NUMBER.getID()));
    }

    public void setRecordNumber(long recordNumber) {
        setAttribute(ATTRIBUTE.RECORD_NUMBER.getID(), Long.valueOf(recordNumber));
    }

    public String getAttributeName() {
        return (String) getAttribute(ATTRIBUTE.ATTRIBUTE_NAME.getID());
    }

    public void setAttributeName(String attributeName) {
        setAttribute(ATTRIBUTE.ATTRIBUTE_NAME.getID(), attributeName);
    }

    public String getAttributeValue() {
        return (String) getAttribute(ATTRIBUTE.ATTRIBUTE_VALUE.getID());
    }

    public void setAttributeValue(String attributeValue) {
        setAttribute(ATTRIBUTE.ATTRIBUTE_VALUE.getID(), attributeValue);
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public byte[] getRowVer() {
        // Decodes the stored hexadecimal text; null when no row version is set.
        return RowVersion.bytes(getAttribute(ATTRIBUTE.ROW_VER.getID()));
    }

    public void setRowVer(String rowVer) {
        setAttribute(ATTRIBUTE.ROW_VER.getID(), rowVer);
    }
}
