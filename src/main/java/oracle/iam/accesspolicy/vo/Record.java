/*
 * Each value is stored as an entity attribute under the keys of ATTRIBUTE, so every getter reads
 * back exactly what its setter wrote. The delete flag is the exception: it is a plain field, not
 * an attribute. A missing form ID reads as 0 through AccessPolicyElement.number. The row version
 * is set as hexadecimal text and returned as bytes through RowVersion.bytes.
 */
package oracle.iam.accesspolicy.vo;

import oracle.iam.platform.entitymgr.vo.AbstractEntity;

/**
 * Value object: one attribute value of the account form that an access policy element sets by
 * default, a child entity of the element (type "AccessPolicyDefaultRecord"); flagged for deletion
 * on an update of the policy.
 */
public class Record extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    /** The attributes a record is stored with. */
    public enum ATTRIBUTE {
        POLICY_ID("policyID"), OBJECT_ID("objectID"), FORM_ID("formID"), ATTRIBUTE_NAME("attributeName"),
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
     * Held as a field rather than through setAttribute, so it is not among the values stored under
     * the ATTRIBUTE keys.
     */
    private boolean delete;

    public Record() {
    }

    public Record(String entityId, boolean childEntity) {
        super(entityId, childEntity);
    }

    /**
     * Builds a record with no entity ID yet, routing the three values through the setters so they
     * land under the same keys the getters read.
     */
    public Record(long formID, String attributeName, String attributeValue) {
        setFormID(formID);
        setAttributeName(attributeName);
        setAttributeValue(attributeValue);
    }

    public String getEntityType() {
        return "AccessPolicyDefaultRecord";
    }

    /**
     * A stored Long 12 or the text "12" both give 12, and an unset form ID gives 0 instead of
     * failing.
     */
    public long getFormID() {
        return AccessPolicyElement.number(getAttribute(ATTRIBUTE.FORM_ID.getID()));
    }

    public void setFormID(long formID) {
        setAttribute(ATTRIBUTE.FORM_ID.getID(), Long.valueOf(formID));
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

    /**
     * Hex text "0A1F" gives the two bytes 10 and 31, a stored byte array comes back as is, and
     * null stays null.
     */
    public byte[] getRowVer() {
        return RowVersion.bytes(getAttribute(ATTRIBUTE.ROW_VER.getID()));
    }

    public void setRowVer(String rowVer) {
        setAttribute(ATTRIBUTE.ROW_VER.getID(), rowVer);
    }
}
