/*
 * Handles a failed user modify request without taking any action: cancel always refuses, and a
 * single event gets a NULL response.
 */
package oracle.iam.identity.usermgmt.impl.handlers.modify;

import java.util.HashMap;

import oracle.iam.identity.usermgmt.impl.handlers.base.UserRequestFailedHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.FailedEventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Default implementation of User Modify Request Failed Handler
 */
public class ModifyUserRequestFailedHandler extends UserRequestFailedHandler {

    @Override
    public boolean cancel(long processId, long eventId) {
        // Returning false reports that the event cannot be cancelled.
        return false;
    }

    @Override
    public FailedEventResult execute(long processId, long eventId, Orchestration orchestration) {
        FailedEventResult result = new FailedEventResult(FailedEventResult.Response.NULL);
        return result;
    }

    @Override
    public FailedEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        // Bulk events get no result object at all, not even a NULL response.
        return null;
    }

    @Override
    public void initialize(HashMap<String, String> parameters) {
    }
}
