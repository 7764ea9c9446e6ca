/*
 * Runs the disable step of user orchestrations for a single user and for a batch of users, plus a
 * compensation that re-enables a user. Each path resolves a UserId from the entity id, reads the
 * user's UserInfo through the IpfApi bean, changes the status enabled flag, and writes it back
 * with setInfo. After the write, the user's latest identity is put into the orchestration's
 * inter-event data so later handlers see the new state. Single-user and compensation failures
 * become event failures with a message code. The batch path records each user's failure in its
 * BulkResult and carries on.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.disable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserActionHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.vo.FailedResult;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.idm.common.ipf.api.IpfApi;
import oracle.idm.common.ipf.api.exception.PasswordManagementException;
import oracle.idm.common.ipf.api.exception.UserDataException;
import oracle.idm.common.ipf.api.vo.UserId;
import oracle.idm.common.ipf.api.vo.UserInfo;

/**
 * The single-user execute calls UserActionHandler's execute first; compensate and the bulk execute
 * do not call it.
 */
public class DisableUserActionHandler extends UserActionHandler {
    /**
     * Disables the user identified by the orchestration target.
     */
    @Override
    public ContextAware execute(long processId, long eventId,
                                Orchestration orchestration) {
        Log.LOGGER.entering(this.getClass().getName(), "Inside Disable User Action",
                       new Object[] { processId, eventId, orchestration });
        String METHOD_NAME = "execute";
        ContextAware retObj = null;
        OrchestrationTarget target = orchestration.getTarget();
        target.getType();
        // The target's entity id is resolved into the UserId below and is also reported in the
        // not-found error.
        String entityId = target.getEntityId();

        try {
            // The base execute runs inside the try, so anything it throws is logged and wrapped by
            // the Throwable catch below with code IAM-3050041.
            super.execute(processId, eventId, orchestration);

            // The orchestration parameters travel under the key oimcontrols in the application
            // context handed to setInfo.
            Map<String, Object> oimcontrols =
                Utils.getParameters(orchestration);
            Map<String, Object> appContext = new HashMap<String, Object>();
            appContext.put("oimcontrols", oimcontrols);

            IpfApi ipf = Platform.getBean(IpfApi.class);
            UserId userId = UserManagerUtils.getUserId(entityId, false);

            // The full UserInfo is read first, so the write below sends back the data just read
            // with only the enabled flag changed.
            UserInfo userInfo =
                ipf.getInfo(userId, 67108865, null, null,
                            ContextManager.getResolvedLocale(), null);

            userInfo.getStatus().setEnabledFlag(false);

            // Every setInfo call in this class passes the same integer and boolean arguments; only
            // the application context differs, and compensate passes null for it.
            ipf.setInfo(userInfo, 1, true,
                        appContext);

            // Add updated user data to the inter-event data
            Identity id =
                UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
            // If addLatestIdentityToInterEventData returns null, the method returns null instead
            // of a ContextAwareString.
            if (id != null){
                retObj = new ContextAwareString(id.getEntityId());
            }
            Log.LOGGER.exiting(this.getClass().getName(), "Inside Disable User Action");
            return retObj;
        } catch (PasswordManagementException e) {
            // Only a PasswordManagementException whose cause is a UserDataException, whose own
            // cause is a NoSuchEntityException, counts as user not found. That case is logged at
            // WARNING and failed with IAM-3050109, naming the user key attribute and the entity
            // id.
            if (e.getCause() instanceof UserDataException) {
                UserDataException ude = (UserDataException)e.getCause();
                if (ude.getCause() instanceof NoSuchEntityException) {
                    // User not found
                    Log.LOGGER.log(Level.WARNING, "IAM-3050087", e);
                    throw UserManagerUtils.createEventFailedException(ude.getCause(),
                                                                      METHOD_NAME,
                                                                      "IAM-3050109",
                                                                      new Object[] {
                                                                          UserManagerConstants.AttributeName.USER_KEY.getId(),
                                                                          entityId
                                                                      });
                }

                else{
                      Log.LOGGER.log(Level.INFO,
                                      "IAM-3050041", e);
                      // Here the cause is the UserDataException, so a new Exception holding only
                      // its message is wrapped. The original exception object is not passed to
                      // createEventFailedException, though it was logged just above.
                      throw UserManagerUtils.createEventFailedException(e.getCause() ==
                                                                      null
                                                                      ? new Exception(e.getMessage()) : new Exception(e.getCause().getMessage()),
                                                                      METHOD_NAME,
                                                                      "IAM-3050041");
                }
            }
            Log.LOGGER.log(Level.INFO,
                            "IAM-3050041", e);
            // Other PasswordManagementExceptions take the same route. For example, one with no
            // cause and message m becomes new Exception(m) under IAM-3050041.
            throw UserManagerUtils.createEventFailedException(e.getCause() ==
                                                              null ? new Exception(e.getMessage()) : new Exception(e.getCause().getMessage()),
                                                              METHOD_NAME,
                                                              "IAM-3050041");

        } catch (Throwable e) {
            Log.LOGGER.log(Level.INFO, "IAM-3050041", e);
            // Any other Throwable, including one from the base execute, is wrapped through its
            // cause when it has one, and otherwise through itself.
            throw UserManagerUtils.createEventFailedException(e.getCause() ==
                                                              null ? e :
                                                              e.getCause(),
                                                              METHOD_NAME,
                                                              "IAM-3050041");
        }
    }

    /**
     * Reverses the disable by reading the user again and setting the enabled flag back to true.
     * Unlike execute, it passes no application context to setInfo and uses code IAM-3050042 for
     * general failures. Its last catch takes Exception rather than Throwable, so an Error
     * propagates unwrapped.
     */
    public void compensate(long processId, long eventId,
                           AbstractGenericOrchestration orchestration) {
        String METHOD_NAME = "compensate";
        OrchestrationTarget target = orchestration.getTarget();
        String entityId = target.getEntityId();
        try {
            IpfApi ipf = Platform.getBean(IpfApi.class);
            UserId userId = UserManagerUtils.getUserId(entityId, false);

            UserInfo userInfo =
                ipf.getInfo(userId, 67108865, null, null,
                            ContextManager.getResolvedLocale(), null);

            // The flag is set on freshly read data, so what is written back is the current user
            // data with only the enabled flag restored.
            userInfo.getStatus().setEnabledFlag(true);

            ipf.setInfo(userInfo, 1, true, null);

            // Add updated user data to the inter-event data
            UserManagerUtils.addLatestIdentityToInterEventData(orchestration);

        } catch (PasswordManagementException e) {
            // The not-found case is handled just as in execute, with IAM-3050109; all other
            // failures here use IAM-3050042.
            if (e.getCause() instanceof UserDataException) {
                UserDataException ude = (UserDataException)e.getCause();
                if (ude.getCause() instanceof NoSuchEntityException) {
                    // User not found
                    Log.LOGGER.log(Level.WARNING, "IAM-3050087", e);
                    throw UserManagerUtils.createEventFailedException(ude.getCause(),
                                                                      METHOD_NAME,
                                                                      "IAM-3050109",
                                                                      new Object[] {
                                                                          UserManagerConstants.AttributeName.USER_KEY.getId(),
                                                                          entityId
                                                                      });
                }

                else{
                              Log.LOGGER.log(Level.INFO,
                                              "IAM-3050042", e);
                              throw UserManagerUtils.createEventFailedException(e.getCause() ==
                                                                              null
                                                                              ? new Exception(e.getMessage()) : new Exception(e.getCause().getMessage()),
                                                                              METHOD_NAME,
                                                                              "IAM-3050042");
                }
            }

            Log.LOGGER.log(Level.INFO,
                            "IAM-3050042", e);
            throw UserManagerUtils.createEventFailedException(e.getCause() ==
                                                              null ? new Exception(e.getMessage()) : new Exception(e.getCause().getMessage()),
                                                              METHOD_NAME,
                                                              "IAM-3050042");

        } catch (Exception e) {
            Log.LOGGER.log(Level.INFO, "IAM-3050042", e);
            throw UserManagerUtils.createEventFailedException(e.getCause() ==
                                                              null ? e :
                                                              e.getCause(),
                                                              METHOD_NAME,
                                                              "IAM-3050042");
        }

    }

    /**
     * Disables each entity id of a bulk orchestration on its own, so one user's failure does not
     * stop the rest. Successful ids become the returned result list, and failures become
     * FailedRecords. Example: for ids a and b where reading b throws, the result is the list [a]
     * plus one failed record for b.
     */
    public BulkResult execute(long processId, long eventId,
                              BulkOrchestration orchestration) {
        Log.LOGGER.entering(this.getClass().getName(), "Inside Bulk Disable User Action",
                       new Object[] { processId, eventId, orchestration });
        OrchestrationTarget target = orchestration.getTarget();
        target.getType();
        String operation = orchestration.getOperation();
        String[] entityIds = target.getAllEntityId();
        HashMap<String, ? extends Serializable>[] bulkParams =
            orchestration.getBulkParameters();
        BulkResult retObj = null;
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<FailedRecord> failedOrchs =
            new ArrayList<FailedRecord>();

        // This is the entity manager's BulkResult, a different type from the kernel BulkResult
        // that is returned. It only gathers successes and failures during the loop.
        oracle.iam.platform.entitymgr.vo.BulkResult result = null;
        // One params map is reused for every entity: it is cleared and refilled at the top of each
        // pass, and each appContext refers to this same map, not a copy.
        Map<String, Object> params = new HashMap<String, Object>();
        result = new oracle.iam.platform.entitymgr.vo.BulkResult();
        // The IpfApi bean is fetched before the try, so a failure here leaves the method without
        // the wrapping below.
        IpfApi ipf = Platform.getBean(IpfApi.class);
        try {
            for (int i = 0; i < entityIds.length; i++) {
                params.clear();
                // Every entity gets the controls from the first bulk parameter map. With no entity
                // ids the loop never runs, so an empty bulkParams array is never indexed. With ids
                // but no parameter maps, the index fails outside the inner try, and the outer
                // catch fails the whole batch with IAM-3050041.
                params.putAll(bulkParams[0]);
                Map<String, Object> oimcontrols = params;
                Map<String, Object> appContext = new HashMap<String, Object>();
                appContext.put("oimcontrols", oimcontrols);

                // Each user's read, flag change and write sit in their own try, so an exception
                // for one id is recorded and the loop moves on to the next id.
                try {
                    UserId userId =
                        UserManagerUtils.getUserId(entityIds[i], false);

                    UserInfo userInfo =
                        ipf.getInfo(userId, 67108865,
                                    null, null,
                                    ContextManager.getResolvedLocale(), null);

                    userInfo.getStatus().setEnabledFlag(false);

                    ipf.setInfo(userInfo, 1, true,
                                appContext);

                    // An id counts as successful only after setInfo returns without throwing.
                    result.addSuccess(entityIds[i]);
                }

                catch (Exception e) {

                    EventResult eResult = new EventResult();
                    eResult.setFailureReason(new ProviderException(e.getMessage(),
                                                                   e.getCause()));
                    // The failure keeps the exception's message and cause inside a
                    // ProviderException; the null second argument is passed as given.
                    result.addFailed(entityIds[i],
                                     null,
                                     new ProviderException(e.getMessage(),
                                                           e.getCause()));
                }
            }

            // Add updated user data to the inter-event data
            UserManagerUtils.addLatestIdentityToInterEventData(orchestration);

            if (result != null) {
                // The kernel BulkResult is built from the gathered outcomes after the inter-event
                // data has been refreshed once for the whole batch, not per user.
                retObj = new BulkResult();
                FailedResult[] fr = result.getFailed();
                String[] entities = result.getSuccessful();
                for (String id : entities)
                    ids.add(id);
                // UserMgrUtil.getFailedRecords turns the FailedResult array into FailedRecords for
                // this orchestration.
                failedOrchs.addAll(UserMgrUtil.getFailedRecords(orchestration,
                                                                fr));
                // Failed records are set only when at least one entity failed, so a fully
                // successful batch leaves them unset.
                if (!failedOrchs.isEmpty()){
                    retObj.setFailedRecord(failedOrchs.toArray(new FailedRecord[0]));
                }
                if (ids == null)
                    throw new EventFailedException(processId,
                                                   "IAM-3050043",
                                                   LRB.DEFAULT.getString("IAM-3050043",
                                                                         new Object[] {
                                                                             operation
                                                                         }),
                                                   null, "Disable User", null);
                // The result list holds the successful ids and is empty when every entity failed
                // or none were given.
                retObj.setResult(ids);
            }
            Log.LOGGER.exiting(this.getClass().getName(), "Outside Disable User Action");
            return retObj;

        } catch (EventFailedException e) {
            // An EventFailedException raised in the try is logged and rethrown as it is, so it is
            // not wrapped a second time below.
            Log.LOGGER.log(Level.INFO, "IAM-3050041", e);
            throw e;
        } catch (Exception e) {
            Log.LOGGER.log(Level.INFO, "IAM-3050041", e);
            // Any other exception becomes an EventFailedException with code IAM-3050041 and the
            // label Disable User, passing the original exception along.
            throw new EventFailedException(processId,
                                           "IAM-3050041",
                                           LRB.DEFAULT.getString("IAM-3050041"),
                                           null, "Disable User", e);

        }

    }

}
