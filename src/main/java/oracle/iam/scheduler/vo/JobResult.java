/*
 * Holds one result line of a job run as a serializable bean whose setters store values unchecked,
 * with every field starting null; TaskSupport gathers these lines in the order they are added.
 */
package oracle.iam.scheduler.vo;

import java.io.Serializable;

/**
 * A result line written by a run of a job: its level, its message and the exception it failed
 * with.
 */
public class JobResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Double id;
    /**
     * Same Double type as JobHistory's id, which lets a result carry the id of the run it belongs
     * to.
     */
    private Double jobHistoryId;
    private ErrorLevel errorLevel;
    private String exceptionMessage;
    /**
     * Exception is Serializable through Throwable, so the object goes along when a result is
     * serialized; any fields it adds must be serializable too.
     */
    private Exception exceptionObject;

    public Double getId() {
        return id;
    }

    public void setId(Double id) {
        this.id = id;
    }

    public Double getJobHistoryId() {
        return jobHistoryId;
    }

    public void setJobHistoryId(Double jobHistoryId) {
        this.jobHistoryId = jobHistoryId;
    }

    public ErrorLevel getErrorLevel() {
        return errorLevel;
    }

    public void setErrorLevel(ErrorLevel errorLevel) {
        this.errorLevel = errorLevel;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    public Exception getExceptionObject() {
        return exceptionObject;
    }

    public void setExceptionObject(Exception exceptionObject) {
        this.exceptionObject = exceptionObject;
    }
}
