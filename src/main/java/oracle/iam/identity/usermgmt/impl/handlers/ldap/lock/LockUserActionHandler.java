/*
 * Locks users through IpfApi, either for the single orchestration target or for every id in a bulk
 * orchestration. The lock reason comes from the optional manually-locked parameter, which
 * getLockedReason parses as an integer reason code. It falls back to MANUAL when the value is
 * missing, not numeric, or not matched by valueOf. That parameter is taken out before the
 * remaining parameters go to setInfo under "oimcontrols". Each lock reads UserInfo, calls lock on
 * its status with the reason and a fixed duration, and writes it back. Single-entity failures
 * become EventFailedException; bulk failures are collected per id into the kernel BulkResult.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.lock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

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
import oracle.iam.platform.kernel.resources.LRB;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.idm.common.ipf.api.IpfApi;
import oracle.idm.common.ipf.api.exception.PasswordManagementException;
import oracle.idm.common.ipf.api.exception.UserDataException;
import oracle.idm.common.ipf.api.schema.AttributeSchema;
import oracle.idm.common.ipf.api.vo.UserId;
import oracle.idm.common.ipf.api.vo.UserInfo;

/**
 * Extends UserActionHandler, whose execute runs before the lock on the single-entity path only.
 */
public class LockUserActionHandler extends UserActionHandler {

    /**
     * Returns a ContextAwareString with the entity id of the latest identity added to inter-event
     * data, or null when none was returned.
     */
    @Override
    public ContextAware execute(long processId, long eventId, Orchestration orchestration) {

        Log.LOGGER.entering(this.getClass().getName(), "Inside Lock User execute",
                            new Object[]{ processId, eventId, orchestration });

        final String METHOD_NAME = "execute";
        ContextAware retObj = null;
        OrchestrationTarget target = orchestration.getTarget();
        String operation = orchestration.getOperation();
        String entityType = target.getType();
        String entityId = target.getEntityId();
        
        // The log entry carries "validate" as its source method name even though it is written
        // from execute.
        Log.LOGGER.logp(Level.FINE,
                        this.getClass().getName(), "validate",
                        "entityType = " + entityType + "; operation = " +
                        operation + "; entityid = " + entityId);

        try {
            // Base handler logic runs first; an EventFailedException it raises is passed through
            // unchanged by the catch below.
            super.execute(processId, eventId, orchestration);
            HashMap<String, Object> params = Utils.getParameters(orchestration);    
            // The key is checked with containsKey rather than by testing for a null value. A key
            // present with a null value therefore yields a null string, which getLockedReason maps
            // to MANUAL.
            boolean isManuallyLockedParamSet = 
            params.containsKey(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId());
            // When the parameter is absent, the string form of MANUAL is what reaches
            // getLockedReason.
            String isManualLock = AttributeSchema.LockedReason.MANUAL.toString();
            if(isManuallyLockedParamSet){
                // remove both reads the value and drops the key, so the manually-locked setting is
                // not sent inside oimcontrols.
                isManualLock = (String)params.remove(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId());
            }
            IpfApi ipf = Platform.getBean(IpfApi.class);
            
            // oimcontrols is the same map object as params, after the manually-locked key has been
            // removed.
            Map<String, Object> oimcontrols = params;
            Map<String, Object> appContext = new HashMap<String, Object>();
            appContext.put("oimcontrols", oimcontrols);
            long lockoutDuration = -1;
            // Example: a parameter value "2" is parsed to 2 and looked up with valueOf(2), while
            // "abc" falls back to MANUAL.
            AttributeSchema.LockedReason reason = getLockedReason(isManualLock);
            UserId userId = UserManagerUtils.getUserId(entityId,false);

            // The state is read fresh, so the write below changes only what lock changes.
            UserInfo userInfo = ipf.getInfo(userId,
                                            67108865, null, null,
                                            ContextManager.getResolvedLocale(), 
                                            null);

            
            // Applies the chosen reason together with the duration set above; nothing else on the
            // user is altered before the write.
            userInfo.getStatus().lock(reason, lockoutDuration);
            ipf.setInfo(userInfo, 1, true, appContext);
            Identity id = UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
           if (id != null) {
               retObj = new ContextAwareString(id.getEntityId());
            }
            Log.LOGGER.exiting(this.getClass().getName(), "Outside Lock User Action");
            return(retObj);
        } catch (PasswordManagementException e) {
            if (e.getCause() instanceof UserDataException) {
              UserDataException ude = (UserDataException)e.getCause();
              if (ude.getCause() instanceof NoSuchEntityException) {
                Log.LOGGER.log(Level.WARNING, "IAM-3050087", e);
                throw UserManagerUtils.createEventFailedException(ude.getCause(), 
                                                     METHOD_NAME, 
                                                       "IAM-3050109", 
                                                       new Object[] {UserManagerConstants.AttributeName.USER_KEY.getId(),
                                                                     entityId
                                                                     });
              }     
             
            }           
            Log.LOGGER.log(Level.INFO, "IAM-3050166", e);
            throw UserManagerUtils.createEventFailedException(e.getCause()==null?new Exception(e.getMessage()):
                                                              new Exception(e.getCause().getMessage()),
                                                              METHOD_NAME,
                                                              "IAM-3050166");
        } catch (EventFailedException e) {
            Log.LOGGER.log(Level.INFO, "IAM-3050166", (Throwable)e);
            throw e;            
        } catch (Throwable e) {
            Log.LOGGER.log(Level.INFO, "IAM-3050166", e);
            throw new EventFailedException(processId, "IAM-3050166",
                                           LRB.DEFAULT.getString("IAM-3050166"), null,
                                           "Lock User", e);
        }
    }

    /**
     * Locks every id in the bulk target using the parameters and lock reason taken from the first
     * bulk parameter map. It records per-id success or failure, then returns the successful ids as
     * the result and the failures as FailedRecords.
     */
    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        OrchestrationTarget target = orchestration.getTarget();
        String operation = orchestration.getOperation();
        String entityType = target.getType();
        String[] entityIds = target.getAllEntityId();
        HashMap<String,? extends Serializable>[] bulkParams = orchestration.getBulkParameters();
        BulkResult retObj = new BulkResult();
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<FailedRecord> failedOrchs = new ArrayList<FailedRecord>();
        oracle.iam.platform.entitymgr.vo.BulkResult result = null;
        HashMap<String, Object> params = new HashMap<String, Object>();
        result = new oracle.iam.platform.entitymgr.vo.BulkResult();
        
        Log.LOGGER.logp(Level.FINE,
                        this.getClass().getName(), "validate",
                        "entityType = " + entityType + "; operation = " +
                        operation + "; entityid = " + entityIds);
        // IpfApi and the manually-locked value are fetched before the try, so a failure here, such
        // as an empty bulkParams array, propagates without being wrapped in EventFailedException.
        IpfApi ipf = Platform.getBean(IpfApi.class);
        boolean isManuallyLockedParamSet = 
        bulkParams[0].containsKey(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId());
        String isManualLock = AttributeSchema.LockedReason.MANUAL.toString();
        if(isManuallyLockedParamSet){
            // Uses get rather than remove, so the shared first parameter map keeps its key; the
            // key is removed only from the per-iteration copy below.
            isManualLock = (String)bulkParams[0].get(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId());
        }
        try {
            for (int i = 0; i < entityIds.length; i++) {
                // The reused params map is cleared and refilled for each id. The manually-locked
                // key is then removed so it does not reach oimcontrols.
                params.clear();
                params.putAll(bulkParams[0]);                
                params.remove(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId());
                                                
                Map<String, Object> oimcontrols = params;
                Map<String, Map> appContext = new HashMap<String, Map>();
                appContext.put("oimcontrols", oimcontrols);                                
                // Per-id isolation: an exception for one id marks only that id as failed and the
                // loop moves on to the next.
                try {                                              
                        UserId userId = UserManagerUtils.getUserId(entityIds[i],false);
                        
                        UserInfo userInfo = ipf.getInfo(userId,
                                                        67108865, null, null,
                                                        ContextManager.getResolvedLocale(), 
                                                        null);
                        long lockoutDuration = -1;
                        // The reason is recomputed for each id from the same string, so every id
                        // in the batch gets the same reason.
                        AttributeSchema.LockedReason reason =  getLockedReason(isManualLock);                                                                                                                        
                        userInfo.getStatus().lock(reason, lockoutDuration);
                        ipf.setInfo(userInfo, 1, true, appContext);

                        /* Adding successful ids to the Bulk Result */
                        result.addSuccess(entityIds[i]);
                }
                catch(Exception e) {
                                
                    // The failure is recorded as a new ProviderException built from the caught
                    // exception's message and cause, with a null second argument to addFailed.
                    EventResult eResult = new EventResult();
                    eResult.setFailureReason(new ProviderException(e.getMessage(), e.getCause()));
                    
                    /* Adding failed ids to the Bulk Result */
                    result.addFailed(entityIds[i],null,new ProviderException(e.getMessage(), e.getCause()));
                }
            }
            // Inter-event data is updated once for the whole batch, after all ids have been
            // processed.
            UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
            if (result == null) {
                throw new EventFailedException(processId, "IAM-3050166", 
                                               LRB.DEFAULT.getString("IAM-3050166", new Object[] { operation }), null,
                                               "Lock User", null);
            }
              retObj = new BulkResult();
              FailedResult fr[] = result.getFailed();
              String entities[] = result.getSuccessful();
            
              for (String id : entities)
                  ids.add(id);
            
              // getFailedRecords turns the entity-manager failures into kernel FailedRecords; they
              // are attached only when at least one id failed.
              failedOrchs.addAll(UserMgrUtil.getFailedRecords(orchestration, fr));
              if (!(failedOrchs.isEmpty()))
                  retObj.setFailedRecord(failedOrchs.toArray(new FailedRecord [ 0 ]));
            
              if (ids != null) {
                  retObj.setResult(ids);
              }
            Log.LOGGER.exiting(getClass().getName(), "Outside Lock User Action");
            return(retObj);
        }   
        /* Catch block to catch and throw the Event Failed Exception */ 
        catch(EventFailedException e) {            
            // An EventFailedException is logged and rethrown unchanged.
            Log.LOGGER.log(Level.INFO, "IAM-3050166", e);
            throw e;           
         
        }
        catch (Exception e) {
            // Any other exception in the loop or the conversion becomes an EventFailedException
            // keyed IAM-3050166, with the original exception as its cause.
            Log.LOGGER.log(Level.INFO, "IAM-3050166", e);
                throw new EventFailedException(processId, "IAM-3050166", LRB.DEFAULT.getString("IAM-3050166"),null, 
                                               "Lock User", e);
            }
       
    }

    /**
     * Parses the string as an int and maps it with LockedReason.valueOf. A null result gives
     * MANUAL, and so does a NumberFormatException, which covers null input and non-numeric text
     * such as "abc". Other exceptions from valueOf are not caught here.
     */
    private AttributeSchema.LockedReason getLockedReason(String isManualLock) {
        try {
            int lockreason = Integer.parseInt(isManualLock);
            AttributeSchema.LockedReason reasonEnum = AttributeSchema.LockedReason.valueOf(lockreason);
            if(reasonEnum != null){
                return reasonEnum;
            }
            else{
              return  AttributeSchema.LockedReason.MANUAL;
            }
           
        } catch (NumberFormatException e) {
            return  AttributeSchema.LockedReason.MANUAL;
        }
    }

}
