/*
 * Post-process handler that has the admin role service auto-assign admin roles to the user or
 * users targeted by an orchestration. Both execute methods read the target ids and the
 * orchestration parameters, get AdminRoleServiceInternal from Platform, and call
 * autoAssignAdminRoles once per user. The bulk variant pairs the i-th id with the i-th parameter
 * map. Any failure other than an EventFailedException is logged under errCode and rethrown as an
 * event failure that carries the failing user id. Cancel returns false, and initialize and
 * compensate do nothing, so the handler keeps no state between calls.
 */
package oracle.iam.identity.usermgmt.impl.handlers;

import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AdminRoleServiceInternal;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class UserAdminRoleAutoGrantHandler implements PostProcessHandler {

    /**
     * Error code used by both execute methods, for the severe log entry and for the event failure
     * they raise.
     */
    private static final String errCode = "IAM-3058111";

    /**
     * Auto-assigns admin roles to the user targeted by the orchestration.
     */
    public EventResult execute(long processId, long eventId, Orchestration orchestration) {
        final String METHOD_NAME = "execute";
        RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] {processId, eventId });

        // Nothing is set on this result, so it reports no consequences; failures surface only as
        // thrown exceptions.
        EventResult result = new EventResult();
        // Declared outside the try so the catch block can put the user id in the error data; it
        // stays null if reading the target fails.
        String entityId = null;
        try {
            OrchestrationTarget target = orchestration.getTarget();
            String entityType = target.getType();
            String operation = orchestration.getOperation();
            entityId = target.getEntityId();
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entity type = " + entityType);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "operation = " + operation);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entityId = " + entityId);

            
            HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
            AdminRoleServiceInternal arsi = Platform.getService(AdminRoleServiceInternal.class);
            arsi.autoAssignAdminRoles(entityId, params);
           
        } catch (EventFailedException e) {
            // Rethrown unchanged so it is not wrapped a second time by the generic catch below.
            throw e;
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, e);
            Object[] errData = { entityId };
            // The cause of the caught exception is passed on, and errData holds the single user
            // id.
            throw Utils.createEventFailedException(e.getCause(), METHOD_NAME, errCode, errData);
        }
        RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, result);
        return result;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        final String METHOD_NAME = "execute(Bulk)";
        RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] {processId, eventId });
        
        BulkEventResult result = new BulkEventResult();
        OrchestrationTarget target = orchestration.getTarget();
        String entityType = target.getType();
        String operation = orchestration.getOperation();
        // The ids and the parameter array are indexed together, so paramsList[i] is expected to
        // hold the parameters of entityIds[i]; for ids {"5","9"} the calls are (5, paramsList[0])
        // and then (9, paramsList[1]).
        String[] entityIds = target.getAllEntityId();
        HashMap<String, Object>[] paramsList = RoleManagerUtils.getParameters(orchestration);
        
        // Fetched once and reused for every user in the batch.
        AdminRoleServiceInternal arsi = Platform.getService(AdminRoleServiceInternal.class);
        for (int i = 0; i<entityIds.length; i++) {
            try {
                RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entity type = " + entityType);
                RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "operation = " + operation);
                HashMap<String, Object> params = paramsList[i];
                
                arsi.autoAssignAdminRoles(entityIds[i], params);
                
            } catch (EventFailedException e) {
                // The first failing user ends the loop: users before it have already been
                // processed, users after it are skipped, and the event fails as a whole.
                throw e;
            } catch (Exception e) {
                RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, e);
                Object[] errData = { entityIds[i] };
                // errData names only the user whose call failed.
                throw Utils.createEventFailedException(e.getCause(), METHOD_NAME, errCode, errData);
            }
        }
        RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, result);
        return result;
    }

    /**
     * Returns false, so cancelling is not supported.
     */
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }

    public void initialize(HashMap<String, String> parameters) {
    }

    /**
     * No undo is done here for roles already granted.
     */
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }
}
