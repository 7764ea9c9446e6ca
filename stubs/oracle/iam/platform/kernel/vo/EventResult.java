// Stand-in for the host platform kernel's handler result (oracle.iam.platform.kernel.vo.EventResult).
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a handler gives back to the kernel: the failure that stops the orchestration, the
 * orchestrations to run now or later, whether the process waits, a veto, and warnings.
 */
public class EventResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private Throwable failureReason;
    private List<Orchestration> immediateChanges = new ArrayList<Orchestration>();
    private List<Orchestration> deferredChanges = new ArrayList<Orchestration>();
    private boolean processingWait;
    private boolean veto;
    private final List<String> warnings = new ArrayList<String>();

    public Throwable getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(Throwable failureReason) {
        this.failureReason = failureReason;
    }

    /** The orchestrations that the kernel runs right after this handler. */
    public List<Orchestration> getImmediateChanges() {
        return immediateChanges;
    }

    public void setImmediateChanges(List<Orchestration> immediateChanges) {
        this.immediateChanges = immediateChanges;
    }

    /**
     * The orchestrations to run now; when asked, this process goes on only once they are done,
     * which the kernel's running them at once already gives.
     */
    public void setImmediateChanges(List<Orchestration> immediateChanges, boolean waitForCompletion) {
        this.immediateChanges = immediateChanges;
    }

    /** The orchestrations that the kernel runs once this one is done. */
    public List<Orchestration> getDeferredChanges() {
        return deferredChanges;
    }

    public void setDeferredChanges(List<Orchestration> deferredChanges) {
        this.deferredChanges = deferredChanges;
    }

    public boolean isProcessingWait() {
        return processingWait;
    }

    public void setProcessingWait(boolean processingWait) {
        this.processingWait = processingWait;
    }

    public boolean isVeto() {
        return veto;
    }

    public void setVeto(boolean veto) {
        this.veto = veto;
    }

    public void addWarning(String warning) {
        warnings.add(warning);
    }

    public List<String> getWarnings() {
        return warnings;
    }
}
