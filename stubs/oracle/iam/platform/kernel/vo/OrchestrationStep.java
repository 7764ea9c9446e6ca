// Stand-in for the host platform kernel's process step (oracle.iam.platform.kernel.vo.OrchestrationStep).
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;

import oracle.iam.platform.kernel.OrchestrationEngine.EventStatus;
import oracle.iam.platform.kernel.Stage;

/**
 * One event of a process: the handler that ran, at which stage, how it ended and what it gave.
 */
public class OrchestrationStep implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long eventId;
    private final String eventName;
    private final Stage stage;
    private final boolean synchronous;
    private EventStatus status;
    private Object result;

    public OrchestrationStep(long eventId, String eventName, Stage stage, boolean synchronous) {
        this.eventId = eventId;
        this.eventName = eventName;
        this.stage = stage;
        this.synchronous = synchronous;
        this.status = EventStatus.PENDING;
    }

    public long getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public Stage getStage() {
        return stage;
    }

    public boolean isSynchronous() {
        return synchronous;
    }

    public EventStatus getStatus() {
        return status;
    }

    public Object getResult() {
        return result;
    }

    public void complete(EventStatus status, Object result) {
        this.status = status;
        this.result = result;
    }
}
