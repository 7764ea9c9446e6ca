/*
 * Adapts the kernel's action-handler calls to one per-user method that subclasses override. The
 * single call passes the target's entity id, operation, type and plain parameter values to that
 * method and turns the key it gives back into the result. The bulk call runs the same method once
 * per entity id, pairing each id with the parameter map at the same index. Compensation and cancel
 * do nothing, so an action is never undone or stopped by this base.
 */
package oracle.iam.identity.usermgmt.impl.handlers.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Base of the user action handlers. An orchestration is handed, user by user, to
 * {@link #execute(String, String, String, HashMap, Orchestration)} with its target and plain
 * parameter values; the key that it gives back is the result of the action.
 */
public class UserActionHandler implements ActionHandler {

    protected static final Logger LOGGER = SuperLogger.getLogger();

    public void initialize(HashMap<String, String> parameters) {
    }

    public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
        OrchestrationTarget target = orchestration.getTarget();
        try {
            String result = execute(target.getEntityId(), orchestration.getOperation(), target.getType(),
                                    Utils.getParameters(orchestration), orchestration);
            // A null key gives a null result, so a subclass that returns null reports no result
            // rather than an empty string.
            return result == null ? null : new ContextAwareString(result);
        } catch (EventFailedException e) {
            // An EventFailedException is rethrown as it is, so it is not wrapped a second time
            // under the generic code below.
            throw e;
        } catch (Exception e) {
            // Any other exception, checked or not, becomes an event failure with code IAM-3050042
            // and the operation name "execute".
            throw UserManagerUtils.createEventFailedException(e, "execute", "IAM-3050042");
        }
    }

    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        OrchestrationTarget target = orchestration.getTarget();
        String[] entityIds = target.getAllEntityId();
        // Index i of this array must belong to entityIds[i]. If the array is shorter, the index
        // error is raised inside the try below and that user is recorded as failed.
        HashMap<String, Object>[] params = Utils.getParameters(orchestration);
        ArrayList<String> done = new ArrayList<String>();
        ArrayList<FailedRecord> failed = new ArrayList<FailedRecord>();
        for (int i = 0; i < entityIds.length; i++) {
            try {
                String result = execute(entityIds[i], orchestration.getOperation(), target.getType(), params[i],
                                        orchestration);
                // A user whose method returns null is left out, so the result list can hold fewer
                // keys than there are entity ids.
                if (result != null) {
                    done.add(result);
                }
            } catch (Exception e) {
                // One user's failure does not stop the loop. For ids A, B, C where B throws, the
                // result holds the keys of A and C and one failed record.
                failed.add(new FailedRecord(orchestration, e));
            }
        }
        BulkResult result = new BulkResult();
        result.setResult(done);
        result.setFailedRecord(failed.toArray(new FailedRecord[failed.size()]));
        return result;
    }

    /**
     * The action on one user; gives back the key of the user it acted on. The base runs no
     * action of its own.
     */
    protected String execute(String entityId, String operation, String entityType, HashMap<String, Object> params,
                             Orchestration orchestration) throws Exception {
        // With no override this is an identity step: the single call returns the target's id, and
        // the bulk call returns every id.
        return entityId;
    }

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }
}
