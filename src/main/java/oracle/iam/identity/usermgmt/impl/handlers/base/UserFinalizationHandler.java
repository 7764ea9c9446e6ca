package oracle.iam.identity.usermgmt.impl.handlers.base;

import java.util.HashMap;

import oracle.iam.platform.kernel.spi.FinalizationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Base of the user finalization handlers, run once a user operation is complete; the base
 * step has nothing left to do.
 */
public class UserFinalizationHandler implements FinalizationHandler {

    public void initialize(HashMap<String, String> parameters) {
    }

    public void finalize(long processId, long eventId, Orchestration orchestration) {
    }

    public void finalize(long processId, long eventId, BulkOrchestration orchestration) {
    }
}
