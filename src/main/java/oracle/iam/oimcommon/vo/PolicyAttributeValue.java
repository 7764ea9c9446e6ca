/*
 * Serializable value object for one attribute value attached to a policy: the attribute's id, name
 * and label, the value with its own id, an optional catalog entry, two risk numbers, the last
 * certification decision and a map of extra attributes. The fields are independent; no setter
 * derives or checks one value from another.
 */
package oracle.iam.oimcommon.vo;

import oracle.iam.catalog.vo.Catalog;

import java.util.Map;
import java.io.Serializable;

/**
 * PolicyAttributeValue.
 */
public class PolicyAttributeValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Catalog catalog;

    /**
     * Kept apart from attributeValueId below; nothing here links the two ids, so callers must set
     * both.
     */
    private Long attributeId;

    private String attributeLabel;

    private String attributeName;

    private String attributeValue;

    private Long attributeValueId;

    /**
     * Risk scores use Integer, not int, so an unset score reads as null and unboxing it into an
     * int throws NullPointerException.
     */
    private Integer itemRisk;

    private Integer summaryRisk;

    private Integer lastCertificationDecision;

    /**
     * Values are typed Object, so readers must cast each entry; the map is null until set and is
     * stored by reference, so the caller's later changes show through.
     */
    private Map<String, Object> udfAttributeMap;

    public Catalog getCatalog() {
        return catalog;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }

    public Long getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(Long attributeId) {
        this.attributeId = attributeId;
    }

    public String getAttributeLabel() {
        return attributeLabel;
    }

    public void setAttributeLabel(String attributeLabel) {
        this.attributeLabel = attributeLabel;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public Long getAttributeValueId() {
        return attributeValueId;
    }

    public void setAttributeValueId(Long attributeValueId) {
        this.attributeValueId = attributeValueId;
    }

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
    }

    public Integer getSummaryRisk() {
        return summaryRisk;
    }

    public void setSummaryRisk(Integer summaryRisk) {
        this.summaryRisk = summaryRisk;
    }

    public Integer getLastCertificationDecision() {
        return lastCertificationDecision;
    }

    public void setLastCertificationDecision(Integer lastCertificationDecision) {
        this.lastCertificationDecision = lastCertificationDecision;
    }

    public Map<String, Object> getUdfAttributeMap() {
        return udfAttributeMap;
    }

    public void setUdfAttributeMap(Map<String, Object> udfAttributeMap) {
        this.udfAttributeMap = udfAttributeMap;
    }
}
