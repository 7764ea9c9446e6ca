/*
 * Carries one attribute value together with the endpoint, resource object, policy and data owner
 * it belongs to, extending BaseCatalog. Each method only reads or writes its own field, with
 * nothing validated or derived.
 */
package oracle.iam.certification.vo;

import oracle.iam.certification.vo.base.BaseCatalog;
import java.util.Map;
import oracle.iam.certification.vo.CertificationConstants.EntityType;

import java.io.Serializable;

/**
 * IDCPolicyAttributeWrapper.
 */
public class IDCPolicyAttributeWrapper extends BaseCatalog {

    private static final long serialVersionUID = 1L;

    private String attributeName;

    /**
     * The boxed Long ids here stay null until set; unboxing an unset one into a primitive long
     * throws NullPointerException.
     */
    private Long endPointId;

    private Long dataOwner;

    /**
     * Plain String, with no check against a fixed list of entity types.
     */
    private String entityType;

    /**
     * attributeValueId and attributeValue are set independently; nothing here checks that the id
     * matches the text.
     */
    private Long attributeValueId;

    private String attributeValue;

    private Long resourceObjectId;

    private Long policyId;

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public Long getEndPointId() {
        return endPointId;
    }

    public void setEndPointId(Long endPointId) {
        this.endPointId = endPointId;
    }

    public Long getDataOwner() {
        return dataOwner;
    }

    public void setDataOwner(Long dataOwner) {
        this.dataOwner = dataOwner;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public Long getAttributeValueId() {
        return attributeValueId;
    }

    public void setAttributeValueId(Long attributeValueId) {
        this.attributeValueId = attributeValueId;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public Long getResourceObjectId() {
        return resourceObjectId;
    }

    public void setResourceObjectId(Long resourceObjectId) {
        this.resourceObjectId = resourceObjectId;
    }

    public Long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    /**
     * The map reference passed to setUdfMap is stored as is, so the caller and this object share
     * the same map afterwards.
     */
    private Map<String, Object> udfMap;

    public Map<String, Object> getUdfMap() {
        return udfMap;
    }

    public void setUdfMap(Map<String, Object> udfMap) {
        this.udfMap = udfMap;
    }
}
