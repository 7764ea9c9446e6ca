/*
 * Carries one certification task as a mutable bean: a string uid, the owning certification's id,
 * the reviewer's id, type and display name, a task name, two separate Integer status codes and a
 * start and end date. Every method only reads or writes one field with no checks. Any field may
 * therefore be null, and nothing ties status to certificationState or startDate to endDate.
 */
package oracle.iam.certification.vo;

import java.util.Date;
import java.io.Serializable;

/**
 * CertificationTaskInfo.
 */
public class CertificationTaskInfo implements Serializable {

    /**
     * Fixed at 1L, so Java serialization still reads instances written before a field was added or
     * dropped; an added field comes back as null and a dropped one is skipped.
     */
    private static final long serialVersionUID = 1L;

    private String uid;

    private Integer status;

    /**
     * The getters hand back the stored Date objects themselves and the setters keep the caller's
     * object, so changing a returned or passed Date changes this task's dates too.
     */
    private Date startDate;

    private Date endDate;

    private Long certificationId;

    private Long reviewerId;

    private Integer reviewerType;

    private String reviewerDisplayName;

    private Integer certificationState;

    private String taskName;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getCertificationId() {
        return certificationId;
    }

    public void setCertificationId(Long certificationId) {
        this.certificationId = certificationId;
    }

    public Long getReviewerId() {
        return reviewerId;
    }

    public void setReviewerId(Long reviewerId) {
        this.reviewerId = reviewerId;
    }

    public Integer getReviewerType() {
        return reviewerType;
    }

    public void setReviewerType(Integer reviewerType) {
        this.reviewerType = reviewerType;
    }

    public String getReviewerDisplayName() {
        return reviewerDisplayName;
    }

    public void setReviewerDisplayName(String reviewerDisplayName) {
        this.reviewerDisplayName = reviewerDisplayName;
    }

    public Integer getCertificationState() {
        return certificationState;
    }

    public void setCertificationState(Integer certificationState) {
        this.certificationState = certificationState;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
}
