package oracle.iam.reconciliation.dao.event;

import java.io.Serializable;

/**
 * A reconciliation job: the run of a scheduled job (its job history id) that sent events, with its name, status and event count.
 */
public class ReconJob implements Serializable {

    /**
     * Changing this value makes jobs serialized under the old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    private Long rjKey;

    private String rjName;

    private String rjJobStatus;

    private Long rjEventCnt;

    /**
     * Leaves every field null.
     */
    public ReconJob() {
    }

    /** A job to read by its key. */
    public ReconJob(Long rjKey) {
        this.rjKey = rjKey;
    }

    /** The job of the scheduled job run (job history id) and job name given. */
    public ReconJob(Long rjKey, String rjName) {
        // Status and event count stay null with this constructor.
        this.rjKey = rjKey;
        this.rjName = rjName;
    }

    public Long getRjKey() {
        return rjKey;
    }

    public String getRjName() {
        return rjName;
    }

    public String getRjJobStatus() {
        return rjJobStatus;
    }

    public Long getRjEventCnt() {
        return rjEventCnt;
    }
}
