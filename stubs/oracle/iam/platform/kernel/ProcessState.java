// Stand-in for the host platform kernel's process state (oracle.iam.platform.kernel.ProcessState).
package oracle.iam.platform.kernel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.kernel.OrchestrationEngine.ProcessStatus;

/**
 * Where a process of the kernel stands: its status and stage, its parent and children, and
 * the children that failed.
 */
public class ProcessState implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long processId;
    private final long parentProcessId;
    private final String changeType;
    private ProcessStatus processStatus = ProcessStatus.ACTIVE;
    private Stage stage;
    private int retryCount;
    private long dependentProcessId;
    private final List<Long> children = new ArrayList<Long>();
    private final List<Long> failedProcesses = new ArrayList<Long>();

    public ProcessState(long processId, long parentProcessId, String changeType) {
        this.processId = processId;
        this.parentProcessId = parentProcessId;
        this.changeType = changeType;
    }

    public long getProcessId() {
        return processId;
    }

    public long getParentProcessId() {
        return parentProcessId;
    }

    /** The operation of the process. */
    public String getChangeType() {
        return changeType;
    }

    public ProcessStatus getProcessStatus() {
        return processStatus;
    }

    public void setProcessStatus(ProcessStatus processStatus) {
        this.processStatus = processStatus;
    }

    public Stage getStage() {
        return stage;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getDependentProcessId() {
        return dependentProcessId;
    }

    public long[] getChildren() {
        long[] ids = new long[children.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = children.get(i);
        }
        return ids;
    }

    public void addChild(long childProcessId) {
        children.add(childProcessId);
    }

    public List<Long> getFailedProcesses() {
        return failedProcesses;
    }
}
