/*
 * Veto handler for user modification whose execute overloads and initialize are all empty, so it
 * adds no checks beyond what it inherits from UserVetoHandler.
 */
package oracle.iam.identity.usermgmt.impl.handlers.modify;

import java.util.HashMap;

import oracle.iam.identity.usermgmt.impl.handlers.base.UserVetoHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public class ModifyUserVetoHandler extends UserVetoHandler {

    @Override
    public void execute(long processId, long eventId, Orchestration orchestration) {
    }

    @Override
    public void execute(long processId, long eventId, BulkOrchestration orchestration) {
    }

    @Override
    public void initialize(HashMap<String, String> parameters) {
    }

}
