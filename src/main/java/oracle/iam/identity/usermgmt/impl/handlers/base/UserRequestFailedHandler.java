package oracle.iam.identity.usermgmt.impl.handlers.base;

import java.util.HashMap;

import oracle.iam.platform.kernel.spi.FailedHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.FailedEventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Base of the handlers that answer a failed user request: by itself it asks the kernel for no
 * recovery (the NULL response) and cancels nothing.
 */
public class UserRequestFailedHandler implements FailedHandler {

    public void initialize(HashMap<String, String> parameters) {
    }

    public FailedEventResult execute(long processId, long eventId, Orchestration orchestration) {
        // The single and bulk forms give the same NULL response; a subclass that wants recovery
        // overrides them.
        return new FailedEventResult(FailedEventResult.Response.NULL);
    }

    public FailedEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        return new FailedEventResult(FailedEventResult.Response.NULL);
    }

    public boolean cancel(long processId, long eventId) {
        // Always false: nothing was cancelled.
        return false;
    }
}
