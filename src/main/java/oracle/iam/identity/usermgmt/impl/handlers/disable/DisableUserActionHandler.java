/*
 * Carries out the DISABLE operation on users, one at a time or as a bulk batch. The single execute
 * checks the operation and runs the base UserActionHandler. It then records the disabled status in
 * the orchestration and disables the user synchronously through the entity manager's
 * StatusChangeable capability. Next it refreshes the latest identity in the inter-event data and
 * returns the user's entity id. compensate undoes a single disable by enabling the same entity.
 * The bulk execute stamps the disabled status into every entity's parameter map, disables all ids
 * in one provider call, and sorts the per-id outcomes into successes and FailedRecords. Failures
 * surface as EventFailedException with message codes chosen by exception type.
 */
package oracle.iam.identity.usermgmt.impl.handlers.disable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserActionHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.spi.entity.BulkStatusChangeable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderBulkResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderStatusChangeResult;
import oracle.iam.platform.entitymgr.spi.entity.StatusChangeable;
import oracle.iam.platform.entitymgr.vo.FailedResult;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.resources.LRB;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class DisableUserActionHandler extends UserActionHandler {

    /**
     * Returns a ContextAwareString holding the disabled user's entity id, or null when no latest
     * identity was added to the inter-event data.
     */
    @Override
    public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
        Log.LOGGER.entering(getClass().getName(), "Inside Disable User Action", new Object[] { Long.valueOf(processId),
                                                                                               Long.valueOf(eventId),
                                                                                               orchestration });
        final String METHOD_NAME = "execute";
        ContextAware retObj = null;
        OrchestrationTarget target = orchestration.getTarget();
        String operation = orchestration.getOperation();
        target.getType();
        String entityId = target.getEntityId();

        try {
            Identity id = null;

            EntityManager entityMgr = Platform.getService(EntityManager.class);
            // Only DISABLE is accepted; any other operation fails with IAM-3050043 before the base
            // handler or the data provider is reached.
            if (!operation.equals("DISABLE")) {
                throw UserManagerUtils.createEventFailedException(METHOD_NAME, "IAM-3050043",
                                                                  new Serializable[] { operation });
            }
            super.execute(processId, eventId, orchestration);

            // The disabled status value is put under the STATUS attribute key in the orchestration
            // parameters, before the provider call is made.
            orchestration.addParameter(UserManagerConstants.AttributeName.STATUS.getId(),
                                       UserManagerConstants.AttributeValues.USER_STATUS_DISABLED.getId());

            StatusChangeable statusChange = (StatusChangeable) entityMgr.getEntityCapability("User",
                                                                                             StatusChangeable.class);
            DataProviderStatusChangeResult result = statusChange.disable(entityId,
                                                                         DataProvider.OperationMode.SYNCHRONUS, null);

            // This refresh happens before the result is inspected, so the inter-event data is
            // updated even when the provider reports FAILURE.
            id = UserManagerUtils.addLatestIdentityToInterEventData(orchestration);

            // A null result counts as success and only an explicit FAILURE status raises. That
            // exception is caught just below and re-raised under IAM-3050041.
            if ((result != null) && (result.getStatus().equals(DataProviderResult.Status.FAILURE))) {
                throw new EventFailedException(result.getError());
            }

            if (id != null)    // return the entity id of the disabled user
            {
                retObj = new ContextAwareString(id.getEntityId());
            }

            Log.LOGGER.exiting(getClass().getName(), "Inside Disable User Action");

            return retObj;
        } catch (EventFailedException e) {
            Log.LOGGER.log(Level.INFO, "IAM-3050041", e);
            throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME,
                                                              "IAM-3050041");
        } catch (Exception e) {
            // Provider errors become IAM-3050109, with the user key attribute name and the entity
            // id as arguments. A USER_NOT_FOUND message is only additionally logged as a warning;
            // the thrown code stays the same.
            if (e instanceof ProviderException) {
                if ((e.getMessage() != null) && (((ProviderException) e).getMessage().equals("USER_NOT_FOUND"))) {
                    Log.LOGGER.log(Level.WARNING, "IAM-3050087", e);
                }
                throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME,
                                                                  "IAM-3050109",
                                                                  new Serializable[] { UserManagerConstants.AttributeName.USER_KEY.getId(),
                                                                                       entityId });
            }

            // Every other exception is logged and re-raised as IAM-3050042, passing the cause when
            // there is one.
            Log.LOGGER.log(Level.INFO, "IAM-3050042", e);
            throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME,
                                                              "IAM-3050042");
        }
    }

    /**
     * Reverses a disable by enabling the same entity synchronously and refreshing the inter-event
     * identity. The error mapping matches execute, except that an EventFailedException here is
     * reported as IAM-3050042 rather than IAM-3050041.
     */
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        final String METHOD_NAME = "compensate";
        OrchestrationTarget target = orchestration.getTarget();
        String entityId = target.getEntityId();
        try {
            EntityManager entityMgr = Platform.getService(EntityManager.class);

            StatusChangeable statusChange = (StatusChangeable) entityMgr.getEntityCapability("User",
                                                                                             StatusChangeable.class);
            statusChange.enable(entityId, DataProvider.OperationMode.SYNCHRONUS, null);

            UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
        } catch (EventFailedException e) {
            Log.LOGGER.log(Level.INFO, "IAM-3050042", e);
            throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME,
                                                              "IAM-3050042");
        } catch (Exception e) {
            if (e instanceof ProviderException) {
                if ((e.getMessage() != null) && (((ProviderException) e).getMessage().equals("USER_NOT_FOUND"))) {
                    Log.LOGGER.log(Level.WARNING, "IAM-3050087", e);
                }
                throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME,
                                                                  "IAM-3050109",
                                                                  new Serializable[] { UserManagerConstants.AttributeName.USER_KEY.getId(),
                                                                                       entityId });
            }

            Log.LOGGER.log(Level.INFO, "IAM-3050042", e);
            throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME,
                                                              "IAM-3050042");
        }
    }

    /**
     * Returns a BulkResult whose result list holds the ids the provider disabled. Failed records
     * are attached only when there are some, and they are built by UserMgrUtil.getFailedRecords.
     */
    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        Log.LOGGER.entering(getClass().getName(), "Inside Bulk Disable User Action", new Object[] { Long.valueOf(processId),
                                                                                                   Long.valueOf(eventId),
                                                                                                   orchestration });
        try {
            OrchestrationTarget target = orchestration.getTarget();
            String operation = orchestration.getOperation();
            String entityType = target.getType();
            String[] entityIds = target.getAllEntityId();

            BulkResult retObj = null;
            ArrayList<String> ids = new ArrayList<String>();
            ArrayList<FailedRecord> failedOrchs = new ArrayList<FailedRecord>();

            oracle.iam.platform.entitymgr.vo.BulkResult result = null;

            EntityManager entityMgr = Platform.getService(EntityManager.class);
            // Unlike the single path, this throws EventFailedException directly with the process
            // id, and the final catch re-throws it unchanged.
            if (!operation.equals("DISABLE")) {
                throw new EventFailedException(processId, "IAM-3050043", null, null,
                                               LRB.DEFAULT.getString("IAM-3050043"), null);
            }
            HashMap<String, Serializable>[] bulkParams = orchestration.getBulkParameters();
            // One map is built per entity id. Existing maps are reused and modified in place,
            // absent or null entries get a fresh map, and maps beyond the id count are dropped.
            // For example, 3 ids with 2 maps gives the 2 given maps plus one new map, each with
            // STATUS set to disabled.
            HashMap<String, Serializable>[] newBulkParams = new HashMap[entityIds.length];
            for (int i = 0; i < entityIds.length; i++) {
                HashMap<String, Serializable> params = null;
                if (i < bulkParams.length) {
                    params = bulkParams[i];
                }
                if (params == null) {
                    params = new HashMap<String, Serializable>();
                }
                params.put(UserManagerConstants.AttributeName.STATUS.getId(),
                           UserManagerConstants.AttributeValues.USER_STATUS_DISABLED.getId());

                newBulkParams[i] = params;
            }
            orchestration.setBulkParameters(newBulkParams);

            result = new oracle.iam.platform.entitymgr.vo.BulkResult();
            // The capability found for the target type must also implement BulkStatusChangeable
            // for the array-based disable. Otherwise the cast throws, and the final catch reports
            // IAM-3050042.
            BulkStatusChangeable statusChange = (BulkStatusChangeable) entityMgr.getEntityCapability(entityType,
                                                                                                     StatusChangeable.class);
            DataProviderBulkResult bulkResult = statusChange.disable(entityIds, DataProvider.OperationMode.SYNCHRONUS);
            DataProviderResult[] dpr = bulkResult.getResult();

            // The identity refresh is done once for the whole batch, after the provider call and
            // before the per-id results are sorted.
            UserManagerUtils.addLatestIdentityToInterEventData(orchestration);

            // Each provider result is sorted by its status. SUCCESS ids are added as successful.
            // FAILURE ids are added as failed, with a ProviderException built from the error and
            // cause. Any other status appears in neither list.
            for (int i = 0; i < dpr.length; i++) {
                DataProviderStatusChangeResult dpmResult = (DataProviderStatusChangeResult) dpr[i];
                String id1 = dpmResult.getId();
                if (dpmResult.getStatus() == DataProviderResult.Status.SUCCESS) {
                    try {
                        result.addSuccess(id1);
                    } catch (Exception e) {
                        result.addSuccess(id1);
                    }
                } else if (dpmResult.getStatus() == DataProviderResult.Status.FAILURE) {
                    result.addFailed(id1, null, new ProviderException(dpmResult.getError(), dpmResult.getCause()));
                }

            }

            if (result != null) {
                retObj = new BulkResult();
                FailedResult[] fr = result.getFailed();
                String[] entities = result.getSuccessful();

                for (String id2 : entities) {
                    ids.add(id2);
                }
                // Failed entity results are mapped to FailedRecords against the orchestration. The
                // failed-record array is set only when it is non-empty, while the success list is
                // set even when it is empty.
                failedOrchs.addAll(UserMgrUtil.getFailedRecords(orchestration, fr));

                if (!(failedOrchs.isEmpty())) {
                    retObj.setFailedRecord((FailedRecord[]) failedOrchs.toArray(new FailedRecord[0]));
                }
                if (ids != null) {
                    retObj.setResult(ids);
                }
            }

            Log.LOGGER.exiting(getClass().getName(), "Outside Disable User Action");
            return retObj;
        } catch (EventFailedException e) {
            Log.LOGGER.log(Level.INFO, "IAM-3050041", e);
            throw e;
        } catch (Exception e) {
            Log.LOGGER.log(Level.INFO, "IAM-3050041", e);
            throw new EventFailedException(processId, "IAM-3050042", null, null,
                                           LRB.DEFAULT.getString("IAM-3050042"), e);
        }
    }
}
