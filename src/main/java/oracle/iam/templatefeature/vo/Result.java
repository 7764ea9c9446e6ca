/*
 * Holds the outcome of a reverse call: a process id and the reversed value, plus a success flag
 * and a failure cause. The constructor always sets success to true and leaves cause null, so a
 * failed result needs setSuccess(false) and setCause after construction.
 */
package oracle.iam.templatefeature.vo;

import java.io.Serializable;

/**
 * The outcome of a reverse orchestration: its process id, the reversed name, and the cause when it failed.
 */
public class Result implements Serializable {

    private static final long serialVersionUID = 1L;

    private long processId;
    private String value;
    /**
     * Starts true from the constructor; only setSuccess changes it, and nothing ties it to whether
     * cause is set.
     */
    private boolean success;
    private Throwable cause;

    public Result(long processId, String value) {
        this.processId = processId;
        this.value = value;
        this.success = true;
    }

    public long getProcessId() {
        return processId;
    }

    public void setProcessId(long processId) {
        this.processId = processId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Throwable getCause() {
        return cause;
    }

    public void setCause(Throwable cause) {
        this.cause = cause;
    }
}
