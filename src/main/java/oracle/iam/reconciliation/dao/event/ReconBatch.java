/*
 * Holds one batch's status, note, timing and per-outcome event counts as a serializable bean,
 * together with the list of the batch's events. Every field but the event list starts null. Only
 * status, note, end time, total time and the five counts have setters, while key, profile name,
 * event count and start time can only be read. The two counter helpers change the open and
 * manual-link counts in place and read a null count as zero.
 */
package oracle.iam.reconciliation.dao.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A batch of reconciliation events of one profile: its status and note, when it ran, and how many of its events are open, linked automatically or by hand, closed or failed.
 */
public class ReconBatch implements Serializable {

    /**
     * Pinned so that serialized batches stay readable after this class is recompiled; changing it
     * makes previously serialized batches fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private Long rbKey;

    private String rbProfileName;

    private String rbBatchStatus;

    private String rbNote;

    private Long rbEventCnt;

    private Date rbStartTime;

    private Date rbEndTime;

    private Long rbTotalTime;

    private Long rbEvtOpenCnt;

    private Long rbEvtAutoLkCnt;

    private Long rbEvtManLkCnt;

    private Long rbEvtClosedCnt;

    private Long rbEvtFailedCnt;

    /**
     * Starts empty and has no setter, so it is never null; the getter hands out this same list,
     * and anything added to it changes the batch itself.
     */
    private List<ReconEvent> reconEventList = new ArrayList<ReconEvent>();

    public Long getRbKey() {
        return rbKey;
    }

    public String getRbProfileName() {
        return rbProfileName;
    }

    public String getRbBatchStatus() {
        return rbBatchStatus;
    }

    public void setRbBatchStatus(String rbBatchStatus) {
        this.rbBatchStatus = rbBatchStatus;
    }

    public String getRbNote() {
        return rbNote;
    }

    public void setRbNote(String rbNote) {
        this.rbNote = rbNote;
    }

    public Long getRbEventCnt() {
        return rbEventCnt;
    }

    public Date getRbStartTime() {
        return rbStartTime;
    }

    public void setRbEndTime(Date rbEndTime) {
        this.rbEndTime = rbEndTime;
    }

    /**
     * Takes a primitive long that is boxed into the field, so this setter cannot clear the total
     * time back to null.
     */
    public void setRbTotalTime(long rbTotalTime) {
        this.rbTotalTime = rbTotalTime;
    }

    /**
     * Primitive parameter like setRbTotalTime, unlike the other count setters, which accept a Long
     * and so also accept null.
     */
    public void setRbEvtOpenCnt(long rbEvtOpenCnt) {
        this.rbEvtOpenCnt = rbEvtOpenCnt;
    }

    public void setRbEvtAutoLkCnt(Long rbEvtAutoLkCnt) {
        this.rbEvtAutoLkCnt = rbEvtAutoLkCnt;
    }

    public void setRbEvtManLkCnt(Long rbEvtManLkCnt) {
        this.rbEvtManLkCnt = rbEvtManLkCnt;
    }

    public void setRbEvtClosedCnt(Long rbEvtClosedCnt) {
        this.rbEvtClosedCnt = rbEvtClosedCnt;
    }

    public void setRbEvtFailedCnt(Long rbEvtFailedCnt) {
        this.rbEvtFailedCnt = rbEvtFailedCnt;
    }

    public List<ReconEvent> getReconEventList() {
        return reconEventList;
    }

    /** One more event of the batch linked by hand. */
    public void incRbEvtManLkCnt() {
        // A null count reads as zero, so the first call yields 1 and a count of 4 becomes 5.
        rbEvtManLkCnt = rbEvtManLkCnt == null ? 1L : rbEvtManLkCnt + 1;
    }

    /** One event of the batch fewer left open. */
    public void decRbEvtOpenCnt() {
        // Null is read as zero before one is subtracted, and no lower bound is checked: a count of
        // 3 becomes 2.
        rbEvtOpenCnt = (rbEvtOpenCnt == null ? 0L : rbEvtOpenCnt) - 1;
    }

}
