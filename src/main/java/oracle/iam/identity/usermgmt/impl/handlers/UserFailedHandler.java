/*
 * Failed-event handler for user orchestrations that answers both single and bulk failures with the
 * response held in the public static field response, which is COMPENSATE unless other code
 * reassigns it.
 */
package oracle.iam.identity.usermgmt.impl.handlers;

import java.util.HashMap;

import oracle.iam.platform.kernel.spi.FailedHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.FailedEventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Failed handler for user operations. Answers every failure with the
 * configured response, which is COMPENSATE by default.
 */
public class UserFailedHandler implements FailedHandler {
    /**
     * Shared by all instances and read on every execute call, so assigning it changes the answer
     * for all later failures handled by this class.
     */
    public static  FailedEventResult.Response response = FailedEventResult.Response.COMPENSATE;
    
    public void initialize(HashMap<String, String> parameters) {
    }

    public FailedEventResult execute(long processId, long eventId, Orchestration orchestration) {
        FailedEventResult feResult = new FailedEventResult();
        feResult.setResponse(UserFailedHandler.response);
        return feResult;
    }

    /**
     * Returns false, so cancellation is not supported.
     */
    public boolean cancel(long processId, long eventId) {
        return false;
    }

    public FailedEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        FailedEventResult feResult = new FailedEventResult();
        feResult.setResponse(UserFailedHandler.response);
        return feResult;
    }
}
