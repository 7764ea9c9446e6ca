// Stand-in for the host platform kernel's result (oracle.iam.platform.kernel.vo.OrchestrationResult).
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.kernel.OrchestrationEngine.ProcessStatus;

/**
 * What running an orchestration gave: its process, how the process ended, what the action
 * gave back (or the failure), and the child processes that failed.
 */
public class OrchestrationResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long processId;
    private final ProcessStatus processStatus;
    private final Object result;
    private final List<Long> failedProcesses = new ArrayList<Long>();

    public OrchestrationResult(long processId, ProcessStatus processStatus, Object result) {
        this.processId = processId;
        this.processStatus = processStatus;
        this.result = result;
    }

    public long getProcessId() {
        return processId;
    }

    public ProcessStatus getProcessStatus() {
        return processStatus;
    }

    /** The action's result, or the Throwable that failed the process. */
    public Object getResult() {
        return result;
    }

    public List<Long> getFailedProcesses() {
        return failedProcesses;
    }
}
