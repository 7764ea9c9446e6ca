// Stand-in for the host platform's DataProviderResult: the result of a data provider operation: its status, and the error and its cause on failure.
package oracle.iam.platform.entitymgr.spi.entity;

import java.io.Serializable;

/**
 * The result of a data provider operation: its status, the key of the entity it was about, and on
 * failure the error message and the exception that caused it.
 */
public class DataProviderResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Whether the operation succeeded.
     */
    public enum Status {
        SUCCESS, FAILURE
    }

    private Status status;
    private String id;
    private String error;
    private Exception cause;

    public DataProviderResult(Status status) {
        this.status = status;
    }

    public DataProviderResult(Status status, Exception cause) {
        this.status = status;
        this.cause = cause;
        if (cause != null) {
            this.error = cause.getMessage();
        }
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Exception getCause() {
        return cause;
    }

    public void setReason(Exception cause) {
        this.cause = cause;
    }
}
