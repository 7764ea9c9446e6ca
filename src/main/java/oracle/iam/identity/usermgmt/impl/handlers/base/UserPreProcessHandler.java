package oracle.iam.identity.usermgmt.impl.handlers.base;

import java.util.HashMap;

import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Base of the user pre-process handlers: a pre-process step that changes nothing by itself and
 * lets the orchestration go on.
 */
public class UserPreProcessHandler implements PreProcessHandler {

    public void initialize(HashMap<String, String> parameters) {
    }

    public EventResult execute(long processId, long eventId, Orchestration orchestration) {
        return new EventResult();
    }

    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        return new BulkEventResult();
    }

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }
}
