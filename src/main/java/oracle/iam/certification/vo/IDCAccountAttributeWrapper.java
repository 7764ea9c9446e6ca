/*
 * Holds one row that links a user, an account and an attribute value, with the user's details, how
 * the access was provisioned, a catalog type, a request id and a map of extra values. It is plain
 * state: each field has its own getter and setter with no checks or derived values, so callers may
 * set and read fields in any order.
 */
package oracle.iam.certification.vo;

import oracle.iam.certification.vo.base.BaseCatalog;
import oracle.iam.platform.utils.vo.OIMType;

import oracle.iam.certification.vo.CertificationConstants.EntityType;

import java.util.Map;
import java.io.Serializable;

/**
 * IDCAccountAttributeWrapper.
 */
public class IDCAccountAttributeWrapper extends BaseCatalog {

    /**
     * If instances are serialized, changing this value makes streams written with the old one fail
     * to read back.
     */
    private static final long serialVersionUID = 1L;

    /** The row number its list gives (ROWNUM as ID), which keys the IDCAccountAttributeWrapper result mapping. */
    private Long id;

    private Long userId;

    private Long accountId;

    private Long attributeValueId;

    /**
     * Held apart from userId and from the user object; no setter updates the others, so a caller
     * that sets one must set the rest to match.
     */
    private Long userKey;

    private EntityType entityType;

    private Long endPointId;

    /**
     * The whole IDCUser object is kept by reference, and the getter returns that same object, so
     * edits made through it show up here.
     */
    private IDCUser user;

    private Integer provisioningMethod;

    private Long provisionedBy;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getAttributeValueId() {
        return attributeValueId;
    }

    public void setAttributeValueId(Long attributeValueId) {
        this.attributeValueId = attributeValueId;
    }

    public Long getUserKey() {
        return userKey;
    }

    public void setUserKey(Long userKey) {
        this.userKey = userKey;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public Long getEndPointId() {
        return endPointId;
    }

    public void setEndPointId(Long endPointId) {
        this.endPointId = endPointId;
    }

    public IDCUser getUser() {
        return user;
    }

    public void setUser(IDCUser user) {
        this.user = user;
    }

    public Integer getProvisioningMethod() {
        return provisioningMethod;
    }

    public void setProvisioningMethod(Integer provisioningMethod) {
        this.provisioningMethod = provisioningMethod;
    }

    public Long getProvisionedBy() {
        return provisionedBy;
    }

    public void setProvisionedBy(Long provisionedBy) {
        this.provisionedBy = provisionedBy;
    }

    /**
     * Extra values keyed by name and read back as Object; the stored map is returned as it is, not
     * copied.
     */
    private Map<String, Object> uDFData;

    public Map<String, Object> getUDFData() {
        return uDFData;
    }

    public void setUDFData(Map<String, Object> uDFData) {
        this.uDFData = uDFData;
    }

    private OIMType catalogEntityType;

    private String requestId;

    public OIMType getCatalogEntityType() {
        return catalogEntityType;
    }

    public void setCatalogEntityType(OIMType catalogEntityType) {
        this.catalogEntityType = catalogEntityType;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
