/*
 * Names one attribute and holds its list of values along with an id and a label, and reports
 * whether any of those values carries the revoked status.
 */
package oracle.iam.certification.vo;

import java.util.List;
import java.io.Serializable;

/**
 * IDCAttribute.
 */
public class IDCAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    public IDCAttribute() {
    }

    public IDCAttribute(String name) {
        this.name = name;
    }

    private List<IDCAttributeValue> iDCAttributeValues;

    private String name;

    private Long attributeId;

    private String label;

    public List<IDCAttributeValue> getIDCAttributeValues() {
        return iDCAttributeValues;
    }

    /**
     * Stores the caller's list itself. IDCAttributes.add appends a same-named attribute's values
     * into this list, so it must accept additions.
     */
    public void setIDCAttributeValues(List<IDCAttributeValue> iDCAttributeValues) {
        this.iDCAttributeValues = iDCAttributeValues;
    }

    public String getName() {
        return name;
    }

    /**
     * IDCAttributes keys attributes by this name, so renaming an attribute after it is in such a
     * map leaves it under its old key.
     */
    public void setName(String name) {
        this.name = name;
    }

    public Long getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(Long attributeId) {
        this.attributeId = attributeId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Whether any value of the attribute is revoked.
     */
    public boolean hasAnyRevokedValue() {
        if (iDCAttributeValues == null) {
            return false;
        }
        for (IDCAttributeValue value : iDCAttributeValues) {
            // Elements must not be null, since getCertified is called on each one; a null
            // certified never equals the constant, so it never counts as revoked.
            if (CertificationConstants.STATUS_REVOKED.equals(value.getCertified())) {
                return true;
            }
        }
        return false;
    }
}
