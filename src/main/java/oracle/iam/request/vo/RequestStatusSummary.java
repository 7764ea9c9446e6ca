/*
 * Holds one stage of a request's status summary as a plain serializable bean: a stage label, a
 * status string and two dates, each read and written through its own getter and setter with no
 * checks, so any field may be null.
 */
package oracle.iam.request.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * The status of a request at one stage, as the status summary shows it.
 */
public class RequestStatusSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private String stage;

    private String status;

    /**
     * Kept as a mutable java.util.Date, and the getter returns the stored instance itself rather
     * than a copy.
     */
    private Date submittedOn;

    private Date modifiedOn;

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getSubmittedOn() {
        return submittedOn;
    }

    public void setSubmittedOn(Date submittedOn) {
        this.submittedOn = submittedOn;
    }

    public Date getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        this.modifiedOn = modifiedOn;
    }
}
