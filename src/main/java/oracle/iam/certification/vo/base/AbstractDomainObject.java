/*
 * Base of the certification items, holding what each one has in common: its own id, the id of the
 * entity it sits under, and the last action taken on it together with the reviewer and task that
 * took it. All fields are nullable and are set only through setters. The last action is a bare
 * Integer code.
 */
package oracle.iam.certification.vo.base;

import java.io.Serializable;

/**
 * AbstractDomainObject.
 */
public abstract class AbstractDomainObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long entityId;

    private Integer lastAction;

    private Long lastReviewerId;

    private String lastReviewerTaskUid;

    /**
     * Links an item to its parent entity. It stays null unless a caller sets it.
     */
    private Long parentEntityId;

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Integer getLastAction() {
        return lastAction;
    }

    public void setLastAction(Integer lastAction) {
        this.lastAction = lastAction;
    }

    public Long getLastReviewerId() {
        return lastReviewerId;
    }

    public void setLastReviewerId(Long lastReviewerId) {
        this.lastReviewerId = lastReviewerId;
    }

    public String getLastReviewerTaskUid() {
        return lastReviewerTaskUid;
    }

    public void setLastReviewerTaskUid(String lastReviewerTaskUid) {
        this.lastReviewerTaskUid = lastReviewerTaskUid;
    }

    public Long getParentEntityId() {
        return parentEntityId;
    }

    public void setParentEntityId(Long parentEntityId) {
        this.parentEntityId = parentEntityId;
    }
}
