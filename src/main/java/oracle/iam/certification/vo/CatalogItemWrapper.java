/*
 * Extends BaseCatalog with the progress, type, reviewer, risk and display data of one catalog row,
 * plus a map of further named values. Every field is a boxed type or a reference, so each reads
 * null until its setter runs. The setters store the given object without copying it.
 */
package oracle.iam.certification.vo;

import oracle.iam.certification.vo.base.BaseCatalog;
import oracle.iam.certification.vo.CertificationConstants.EntityType;

import java.util.Map;
import java.io.Serializable;

/**
 * CatalogItemWrapper.
 */
public class CatalogItemWrapper extends BaseCatalog {

    private static final long serialVersionUID = 1L;

    /** The row number its list gives (rownum as ID), which keys the CatalogItemWrapper result mapping. */
    private Long id;

    /**
     * Kept as an Integer, while CertificationStats keeps its percentage as a Double, so a value
     * from CertificationStats.getPercentComplete has to be converted before it can be set here.
     */
    private Integer percentComplete;

    private Long totalCount;

    /**
     * Kept as a String rather than as a CertificationConstants.EntityType, so
     * EntityType.findByKey, which takes a Number, cannot resolve it directly.
     */
    private String entityType;

    private Long appInstanceSnapshotId;

    private Long delegatedReviewerId;

    private String description;

    private Integer itemRisk;

    private String entityDisplayName;

    /**
     * getUdfMap returns the stored map itself, so entries a caller adds or removes change this
     * wrapper's map as well.
     */
    private Map<String, Object> udfMap;

    public Integer getPercentComplete() {
        return percentComplete;
    }

    public void setPercentComplete(Integer percentComplete) {
        this.percentComplete = percentComplete;
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public Long getAppInstanceSnapshotId() {
        return appInstanceSnapshotId;
    }

    public void setAppInstanceSnapshotId(Long appInstanceSnapshotId) {
        this.appInstanceSnapshotId = appInstanceSnapshotId;
    }

    public Long getDelegatedReviewerId() {
        return delegatedReviewerId;
    }

    public void setDelegatedReviewerId(Long delegatedReviewerId) {
        this.delegatedReviewerId = delegatedReviewerId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
    }

    public String getEntityDisplayName() {
        return entityDisplayName;
    }

    public void setEntityDisplayName(String entityDisplayName) {
        this.entityDisplayName = entityDisplayName;
    }

    public Map<String, Object> getUdfMap() {
        return udfMap;
    }

    public void setUdfMap(Map<String, Object> udfMap) {
        this.udfMap = udfMap;
    }
}
