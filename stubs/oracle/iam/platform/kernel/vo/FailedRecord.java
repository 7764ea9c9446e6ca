// Stand-in for the host platform kernel's failed record (oracle.iam.platform.kernel.vo.FailedRecord).
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;

/**
 * An orchestration of a bulk action that failed, with the reason.
 */
public class FailedRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Orchestration orchestration;
    private final Throwable reason;

    public FailedRecord(Orchestration orchestration, Throwable reason) {
        this.orchestration = orchestration;
        this.reason = reason;
    }

    public Orchestration getOrchestration() {
        return orchestration;
    }

    public Throwable getReason() {
        return reason;
    }
}
