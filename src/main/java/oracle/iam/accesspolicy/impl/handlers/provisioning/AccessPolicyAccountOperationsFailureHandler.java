/*
 * Answers every failed orchestration event with the response held in a static field, which starts
 * as CANCEL; the single-entity execute builds a fresh FailedEventResult carrying that response.
 * Initialize does nothing, and cancel always reports false.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import java.util.HashMap;

import oracle.iam.platform.kernel.spi.FailedHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.FailedEventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class AccessPolicyAccountOperationsFailureHandler implements FailedHandler {

    // Response returned for every failed orchestration event handled here.
    public static FailedEventResult.Response response = FailedEventResult.Response.CANCEL;
    
    public AccessPolicyAccountOperationsFailureHandler() {
        super();
    }

    public void initialize(HashMap<String,String> params) {
    }

    public boolean cancel(long processId, long eventId) {
        return false;
    }

    public FailedEventResult execute(long processID, long eventID, Orchestration orchestration) {
        FailedEventResult failedEventResult = new FailedEventResult();
        // The static field is read on each call rather than copied at construction, so assigning
        // it elsewhere changes the response for all later failures handled by any instance.
        failedEventResult.setResponse(AccessPolicyAccountOperationsFailureHandler.response);
        return failedEventResult;
    }

    public FailedEventResult execute(long processID, long eventID, BulkOrchestration bulkOrchestration) {
        throw new RuntimeException("Method not implemented");
    }
}
