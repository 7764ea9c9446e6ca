/*
 * For a single-user modify, calls unreserveAttributeInLDAP and then the shared user finalization;
 * the bulk finalize and initialize do nothing.
 */
package oracle.iam.identity.usermgmt.impl.handlers.modify;

import java.util.HashMap;

import oracle.iam.identity.usermgmt.impl.handlers.base.UserFinalizationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Default implementation of User Modify Finalization Handler
 */
public class ModifyUserFinalizationHandler extends UserFinalizationHandler {
    @Override
    public void finalize(long processId, long eventId, Orchestration orchestration) {
        // The unreserve step runs before the base class finalization.
        unreserveAttributeInLDAP();
        super.finalize(processId, eventId, orchestration);
    }

    @Override
    public void finalize(long processId, long eventId, BulkOrchestration orchestration) {}

    @Override
    public void initialize(HashMap<String, String> parameters) {}
}
