/*
 * Carries the record of one run of a job between the scheduler and its callers as a serializable
 * bean. Each getter returns exactly what its setter last stored, with no checks, copies or
 * defaults, so every field is null until set.
 */
package oracle.iam.scheduler.vo;

import java.io.Serializable;
import java.sql.Timestamp;


/**
 * One run of a job: when it started and ended, its status and what it failed with.
 */
public class JobHistory implements Serializable {

    /**
     * Kept fixed so serialized copies still read back while the field list is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A boxed Double, so an unsaved history can have a null id; JobResult keeps its jobHistoryId
     * in the same type.
     */
    private Double id;
    private String jobName;
    private String status;
    private String customStatus;
    private String infotype;
    /**
     * Start and end are not compared, so a null end or an end before the start is stored as given.
     */
    private Timestamp jobStartTime;
    private Timestamp jobEndTime;
    private String errorData;
    private String jobParams;

    public Double getId() {
        return id;
    }

    public void setId(Double id) {
        this.id = id;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCustomStatus() {
        return customStatus;
    }

    public void setCustomStatus(String customStatus) {
        this.customStatus = customStatus;
    }

    public String getInfotype() {
        return infotype;
    }

    public void setInfotype(String infotype) {
        this.infotype = infotype;
    }

    public Timestamp getJobStartTime() {
        return jobStartTime;
    }

    public void setJobStartTime(Timestamp jobStartTime) {
        this.jobStartTime = jobStartTime;
    }

    public Timestamp getJobEndTime() {
        return jobEndTime;
    }

    public void setJobEndTime(Timestamp jobEndTime) {
        this.jobEndTime = jobEndTime;
    }

    public String getErrorData() {
        return errorData;
    }

    public void setErrorData(String errorData) {
        this.errorData = errorData;
    }

    public String getJobParams() {
        return jobParams;
    }

    public void setJobParams(String jobParams) {
        this.jobParams = jobParams;
    }
}
