// Stand-in for the host platform's ProviderResult: the result of a relationship provider operation: its status, and the reason of a failure.
package oracle.iam.platform.entitymgr.spi.relation;

import java.io.Serializable;

/**
 * The result of a relationship provider operation: its status, and on failure the error message
 * and the exception that caused it.
 */
public class ProviderResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Whether the operation succeeded.
     */
    public enum Status {
        SUCCESS, FAILURE
    }

    private Status status;
    private String error;
    private Throwable reason;

    public ProviderResult(Status status) {
        this.status = status;
    }

    public ProviderResult(Status status, Throwable reason) {
        this.status = status;
        this.reason = reason;
        if (reason != null) {
            this.error = reason.getMessage();
        }
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Throwable getReason() {
        return reason;
    }
}
