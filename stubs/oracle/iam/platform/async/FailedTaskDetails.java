// Stand-in for the host platform's failed task details (oracle.iam.platform.async.FailedTaskDetails).
package oracle.iam.platform.async;

/**
 * What is shown of one failed task: its summary, the error trace, its cause and what to do.
 */
public class FailedTaskDetails extends FailedTaskSummary {
    private String errorTrace;
    private String cause;
    private String action;

    public String getErrorTrace() {
        return errorTrace;
    }

    public void setErrorTrace(String errorTrace) {
        this.errorTrace = errorTrace;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
