/*
 * Records one action on a certification item: the entity and parent entity it concerns, with their
 * EntityType, the action code and comments, the reviewer and recipient, the phase, the task uid
 * and dates. It is a Serializable bean whose setters store values unchecked, so each field is null
 * until set.
 */
package oracle.iam.certification.vo;

import oracle.iam.certification.vo.CertificationConstants.EntityType;

import java.util.Date;
import java.io.Serializable;

/**
 * CertificationTaskAction.
 */
public class CertificationTaskAction implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long entityId;

    private Integer action;

    private String actionComments;

    private Long reviewerId;

    private Date actionDate;

    private Date statusEndDate;

    /**
     * Integer comparisons against constants such as CertificationConstants.STATE_PHASE_1, which is
     * 11, need equals rather than ==.
     */
    private Integer phase;

    private Long recipientId;

    private String taskUid;

    /**
     * CertificationConstants.ReviewerType.getKey() also returns an Integer; compare such values
     * with equals, since == compares references.
     */
    private Integer reviewerType;

    private Long parentEntityId;

    /**
     * Also an EntityType, and it may differ from entityType; NONE (key 0) and ALL (key -1) have no
     * decision table, so decisionTableName() returns null for them.
     */
    private EntityType parentEntityType;

    private Long certificationId;

    /**
     * key() gives the number stored for this EntityType, and EntityType.findByKey turns such a
     * number back: findByKey(5) returns APPLICATION_INSTANCE, while findByKey(99) and
     * findByKey(null) return null.
     */
    private EntityType entityType;

    private String reviewerLoginName;

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public String getActionComments() {
        return actionComments;
    }

    public void setActionComments(String actionComments) {
        this.actionComments = actionComments;
    }

    public Long getReviewerId() {
        return reviewerId;
    }

    public void setReviewerId(Long reviewerId) {
        this.reviewerId = reviewerId;
    }

    public Date getActionDate() {
        return actionDate;
    }

    public void setActionDate(Date actionDate) {
        this.actionDate = actionDate;
    }

    public Date getStatusEndDate() {
        return statusEndDate;
    }

    public void setStatusEndDate(Date statusEndDate) {
        this.statusEndDate = statusEndDate;
    }

    public Integer getPhase() {
        return phase;
    }

    public void setPhase(Integer phase) {
        this.phase = phase;
    }

    public Long getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(Long recipientId) {
        this.recipientId = recipientId;
    }

    public String getTaskUid() {
        return taskUid;
    }

    public void setTaskUid(String taskUid) {
        this.taskUid = taskUid;
    }

    public Integer getReviewerType() {
        return reviewerType;
    }

    public void setReviewerType(Integer reviewerType) {
        this.reviewerType = reviewerType;
    }

    public Long getParentEntityId() {
        return parentEntityId;
    }

    public void setParentEntityId(Long parentEntityId) {
        this.parentEntityId = parentEntityId;
    }

    public EntityType getParentEntityType() {
        return parentEntityType;
    }

    public void setParentEntityType(EntityType parentEntityType) {
        this.parentEntityType = parentEntityType;
    }

    public Long getCertificationId() {
        return certificationId;
    }

    public void setCertificationId(Long certificationId) {
        this.certificationId = certificationId;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public String getReviewerLoginName() {
        return reviewerLoginName;
    }

    public void setReviewerLoginName(String reviewerLoginName) {
        this.reviewerLoginName = reviewerLoginName;
    }
}
