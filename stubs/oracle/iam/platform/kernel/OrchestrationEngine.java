// Stand-in for the host platform's orchestration kernel (oracle.iam.platform.kernel.OrchestrationEngine).
package oracle.iam.platform.kernel;

import java.util.List;

import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationStep;

/**
 * Runs orchestrations through the event handlers registered for their entity type and operation,
 * stage by stage, and keeps each process's state, steps and results.
 */
public interface OrchestrationEngine {

    /** The state of a process. */
    enum ProcessStatus {
        ACTIVE, COMPLETED, FAILED, CANCELLED, CANCELLED_WITH_COMPENSATION, COMPENSATED, RESTARTED
    }

    /** The state of one event (handler run) of a process. */
    enum EventStatus {
        PENDING, COMPLETED, FAILED, COMPENSATED, CANCELLED
    }

    OrchestrationResult orchestrate(Orchestration orchestration);

    /** Runs the orchestration as a child of the given process. */
    OrchestrationResult orchestrate(Orchestration orchestration, long parentProcessId);

    /** Runs the orchestration from the given stage on. */
    OrchestrationResult orchestrate(AbstractGenericOrchestration orchestration, Stage startStage);

    /** Runs the orchestration from the given stage on; request tells whether it carries a request. */
    OrchestrationResult orchestrate(Orchestration orchestration, Stage startStage, boolean request);

    /** Runs only the validation stage. */
    void validate(Orchestration orchestration) throws ValidationFailedException;

    AbstractGenericOrchestration getOrchestration(long processId);

    /** Replaces the orchestration of a process that waits. */
    void updateOrchestration(long processId, Orchestration orchestration);

    Object getActionResult(long processId);

    Throwable getFailureReason(long processId);

    List<OrchestrationStep> getStatus(long processId);

    ProcessState getProcessState(long processId);

    boolean isProcessCleanedUp(long processId);

    /** Ends a process that waits: its waiting event gets this result. */
    void setEventResult(long processId, long eventId, EventResult result);

    /** Ends a process that waits: its waiting event failed. */
    void setEventResult(long processId, long eventId, EventFailedException failure);

    void populateOrchTargetUsers(long processId, String[] userIds);

    void cancel(long processId, boolean compensate, boolean force);
}
