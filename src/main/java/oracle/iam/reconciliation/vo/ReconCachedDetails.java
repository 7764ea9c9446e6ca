/*
 * Holds one cached snapshot of an event's reconciliation state, built in a single constructor
 * call. Every field but parentTableKey is final, so after construction only that key can change,
 * through setParentTableKey. No method checks or derives a value: each getter returns exactly what
 * was stored.
 */
package oracle.iam.reconciliation.vo;

import java.io.Serializable;
import java.util.Date;

import oracle.iam.reconciliation.api.ChangeType;

/**
 * What the reconciliation API keeps in the cache about an event that is still being given data:
 * its entity type, status, job, profile, staging row, change type, action date and batch.
 */
public class ReconCachedDetails implements Serializable {

    /**
     * Fixed so that a serialized copy stays readable after a recompile; change it only when older
     * copies should stop being readable.
     */
    private static final long serialVersionUID = 1L;

    private final String entityType;
    private final String eventStatus;
    private final Long jobID;
    private final String profileID;
    /**
     * The only field that is not final: setParentTableKey replaces it after construction, while
     * every other value stays as the constructor set it.
     */
    private Long parentTableKey;
    private final ChangeType changeType;
    private final Date actionDate;
    private final Long batchId;
    private final boolean batchComplete;

    /**
     * Stores each argument as given, with no checks, so any object argument may be null; the Date
     * is kept as the same object, not copied.
     */
    public ReconCachedDetails(String entityType, String eventStatus, Long jobID, String profileID, Long parentTableKey,
                              ChangeType changeType, Date actionDate, Long batchId, boolean batchComplete) {
        this.entityType = entityType;
        this.eventStatus = eventStatus;
        this.jobID = jobID;
        this.profileID = profileID;
        this.parentTableKey = parentTableKey;
        this.changeType = changeType;
        this.actionDate = actionDate;
        this.batchId = batchId;
        this.batchComplete = batchComplete;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getEventStatus() {
        return eventStatus;
    }

    public Long getJobID() {
        return jobID;
    }

    public String getProfileID() {
        return profileID;
    }

    public Long getParentTableKey() {
        return parentTableKey;
    }

    public void setParentTableKey(Long parentTableKey) {
        this.parentTableKey = parentTableKey;
    }

    public ChangeType getChangeType() {
        return changeType;
    }

    public Date getActionDate() {
        return actionDate;
    }

    public Long getBatchId() {
        return batchId;
    }

    public boolean isBatchComplete() {
        return batchComplete;
    }
}
