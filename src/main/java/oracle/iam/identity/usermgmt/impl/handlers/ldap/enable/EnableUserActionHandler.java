/*
 * Enables users in the identity store through IpfApi, either for the single orchestration target
 * or for every id in a bulk orchestration, and disables them again in compensate. Each path reads
 * the user's UserInfo, changes only the status enabled flag, and writes the same object back with
 * setInfo. The enabling paths send the orchestration parameters, with the automatically-deleted-on
 * key set to null, under "oimcontrols" in the application context. The single-entity paths turn
 * failures into EventFailedException and give the user-not-found case its own message key. The
 * bulk path records each id as succeeded or failed and keeps going, then converts the tally into
 * the kernel BulkResult.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.enable;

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
 * Runs UserActionHandler's execute before its own work on the single-entity path; the bulk path
 * and compensate do not call it.
 */
public class EnableUserActionHandler extends UserActionHandler {

    /**
     * Returns a ContextAwareString holding the entity id of the identity that
     * addLatestIdentityToInterEventData reports, or null when that call returns null.
     */
    @Override
    public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
        Log.LOGGER.entering("EnableUserActionHandler", "execute",
                new Object[]{  processId, eventId });
                // Passed to every createEventFailedException call so the raised exception names
                // the method that failed.
                final String METHOD_NAME="execute";
        ContextAware retObj = null;
        OrchestrationTarget target = orchestration.getTarget();
        String operation = orchestration.getOperation();
        String entityType = target.getType();
        String entityId = target.getEntityId();

        try {
            // Any exception from here onward, including a NullPointerException from toLowerCase on
            // a null operation or type, is handled by the catch blocks below.
            Log.LOGGER.log(Level.FINE, "IAM-3051100", new Object[]{ operation.toLowerCase(), entityType.toLowerCase(), entityId });

            // Base handler logic runs before anything is read or written, so if it fails the user
            // is left untouched.
            super.execute(processId, eventId, orchestration);
            HashMap<String, Object> params = Utils.getParameters(orchestration);
            // The key is present with a null value rather than absent, so the enable request
            // carries an explicit null for the automatically-deleted-on attribute.
            params.put(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId(), null);

            // oimcontrols is the same map object as params, not a copy, so the context carries the
            // null entry put on the line above.
            Map<String, Object> oimcontrols = params;
            Map<String, Object> appContext = new HashMap<String, Object>();
            appContext.put("oimcontrols", oimcontrols);

            IpfApi ipf = Platform.getBean(IpfApi.class);
            // Turns the orchestration's entity id into the UserId that the IpfApi read needs.
            UserId userId = UserManagerUtils.getUserId(entityId,false);

            // The write below starts from this freshly read state, so every attribute other than
            // the enabled flag goes back unchanged.
            UserInfo userInfo = ipf.getInfo(userId, 
                                            67108865, null, null,                                            
                                            ContextManager.getResolvedLocale(), 
                                            null);

            // This is the only change made to the user before the write.
            userInfo.getStatus().setEnabledFlag(true);
            // The application context with oimcontrols goes along with the write; compensate
            // passes null here instead.
            ipf.setInfo(userInfo, 1, true, appContext);
            // Inter-event data is updated only after the write succeeds, so later handlers see the
            // enabled user.
            Identity id = UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
              if (id != null) {
                  retObj = new ContextAwareString(id.getEntityId());
               }
            Log.LOGGER.exiting("EnableUserActionHandler", "execute", retObj);
            return(retObj);
        } catch (PasswordManagementException e) {
            if (e.getCause() instanceof UserDataException) {
              UserDataException ude = (UserDataException)e.getCause();
              if (ude.getCause() instanceof NoSuchEntityException) {
                Log.LOGGER.log(Level.SEVERE, "IAM-3050109", e);
                throw UserManagerUtils.createEventFailedException(ude.getCause(), 
                                                     METHOD_NAME, 
                                                       "IAM-3050109", 
                                                       new Object[] {UserManagerConstants.AttributeName.USER_KEY.getId(),
                                                                     entityId
                                                                     });
              }
            }    
            // For any other password-management failure only a message is kept: the cause's
            // message when there is a cause, otherwise the exception's own message, wrapped in a
            // new Exception. The full stack trace appears only in this SEVERE log entry.
            Log.LOGGER.log(Level.SEVERE, "IAM-3050042", e);
            throw UserManagerUtils.createEventFailedException(e.getCause()==null?new Exception(e.getMessage()):
                                                              new Exception(e.getCause().getMessage()), 
                                                              METHOD_NAME, 
                                                              "IAM-3050042");
        } catch (Throwable e) {
            // Catches Throwable, so errors and any EventFailedException raised inside the try are
            // also rewrapped under IAM-3050042, using the cause when one exists and otherwise the
            // throwable itself.
            Log.LOGGER.log(Level.INFO, "IAM-3050042", e);
            throw UserManagerUtils.createEventFailedException(
                                                              e.getCause()==null?e:e.getCause(), 
                                                              METHOD_NAME, 
                                                              "IAM-3050042");
            
        }
    }


    /**
     * Undoes execute by setting the enabled flag to false. It writes with a null application
     * context, so no oimcontrols and no automatically-deleted-on change go with it, and it records
     * the latest identity afterward.
     */
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        final String METHOD_NAME="compensate";
        OrchestrationTarget target = orchestration.getTarget();        
        String entityId = target.getEntityId();

        try {
            IpfApi ipf = Platform.getBean(IpfApi.class);
            UserId userId = UserManagerUtils.getUserId(entityId,false);

           // Reads the current state first, as execute does, so only the enabled flag differs in
           // what gets written back.
           UserInfo userInfo = ipf.getInfo(userId,
                                        67108865, null, null,
                                        ContextManager.getResolvedLocale(),
                                        null);

            userInfo.getStatus().setEnabledFlag(false);
            // A null context here means the disable carries no orchestration parameters.
            ipf.setInfo(userInfo, 1, true, null);
            UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
        } catch (PasswordManagementException e) {
            if (e.getCause() instanceof UserDataException) {
              UserDataException ude = (UserDataException)e.getCause();
              if (ude.getCause() instanceof NoSuchEntityException) {
                // The missing-user case is logged as IAM-3050087 at WARNING, while the exception
                // raised carries IAM-3050109 with the same arguments as in execute.
                Log.LOGGER.log(Level.WARNING, "IAM-3050087", e);
                throw UserManagerUtils.createEventFailedException(ude.getCause(), 
                                                     METHOD_NAME, 
                                                       "IAM-3050109", 
                                                       new Object[] {UserManagerConstants.AttributeName.USER_KEY.getId(),
                                                                     entityId
                                                                     });
              }          
            }    
            // Non-missing-user failures keep only a message, as in execute, but are logged at INFO
            // rather than SEVERE.
            Log.LOGGER.log(Level.INFO, "IAM-3050042", e);
            throw UserManagerUtils.createEventFailedException(e.getCause()==null?new Exception(e.getMessage()):
                                                              new Exception(e.getCause().getMessage()), 
                                                              METHOD_NAME, 
                                                              "IAM-3050042");
        } catch (Exception e) {
            // Catches Exception rather than Throwable, so errors propagate from compensate
            // unwrapped.
            Log.LOGGER.log(Level.INFO, "IAM-3050042", e);
            throw UserManagerUtils.createEventFailedException(
                                                              e.getCause()==null?e:e.getCause(), 
                                                              METHOD_NAME, 
                                                              "IAM-3050042");
        }
    }


    /**
     * Enables each id in the bulk target independently and returns the successful ids as the
     * result and the failures as FailedRecords. One bad id does not stop the others.
     */
    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        OrchestrationTarget target = orchestration.getTarget();
        String operation = orchestration.getOperation();
        String entityType = target.getType();
        String[] entityIds = target.getAllEntityId();
        // Only the first map of this array is ever read; every entity receives the same
        // parameters.
        HashMap<String,? extends Serializable>[] bulkParams = orchestration.getBulkParameters();
        BulkResult retObj = null;
        ArrayList<String> ids =  new ArrayList<String>();
        ArrayList<FailedRecord> failedOrchs =  new ArrayList<FailedRecord>();
        oracle.iam.platform.entitymgr.vo.BulkResult result = null;
        result =  new oracle.iam.platform.entitymgr.vo.BulkResult();
        // One map is reused for every entity. It is cleared and refilled at the top of each
        // iteration, and because appContext holds this same object, each reset happens only after
        // the previous setInfo has returned.
        HashMap<String,Object> params = new HashMap<String,Object>();
        // Looked up before the try, so a failure here is not converted into an
        // EventFailedException.
        IpfApi ipf = Platform.getBean(IpfApi.class);
        try {  
            for (int i=0;i<entityIds.length;i++) {
                params.clear();
                // With three ids, all three iterations copy bulkParams[0]; an empty bulkParams
                // array fails here and is wrapped by the outer catch as IAM-3050042.
                params.putAll(bulkParams[0]);                
                params.put(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId(), null);        
                                                
                Map<String, Object> oimcontrols = params;
                Map<String, Object> appContext = new HashMap<String, Object>();
                appContext.put("oimcontrols", oimcontrols);    
                                         
                // This per-entity try isolates failures. For ids a, b, c where b throws, a and c
                // are added as successes, b as failed, and the loop finishes.
                try{       
                        UserId userId = UserManagerUtils.getUserId(entityIds[i],false);
                        
                        UserInfo userInfo = ipf.getInfo(userId,
                                                   67108865, null, null,
                                                   ContextManager.getResolvedLocale(), 
                                                   null);
                        
                        userInfo.getStatus().setEnabledFlag(true);
                        // Same read-modify-write as the single-entity execute, but without running
                        // the base handler first.
                        ipf.setInfo(userInfo, 1, true, appContext);
                        result.addSuccess(entityIds[i]);               
                        }
                catch(Exception e){ 
                            
                            // The failure is stored as a new ProviderException built from the
                            // caught exception's message and cause, not from the exception itself,
                            // and is passed to addFailed together with the entity id and a null
                            // second argument.
                            EventResult eResult = new EventResult();
                            eResult.setFailureReason(new ProviderException(e.getMessage(), e.getCause()));
                            
                            /* Adding failed ids to the Bulk Result */
                            result.addFailed(entityIds[i],null,new ProviderException(e.getMessage(), e.getCause()));
                    }
                }
            // Called once after the whole loop, not once per entity.
            UserManagerUtils.addLatestIdentityToInterEventData(orchestration);            
            /* Result obtained as part of execution is iterated and bulk result is set accordingly.*/               
               if(result != null)
               {             
                    retObj = new BulkResult();
                    // Failed entries still have to be mapped to kernel FailedRecords, which
                    // getFailedRecords does using the orchestration.
                    FailedResult fr[]= result.getFailed();
                    String entities[] = result.getSuccessful();
             
                    for (String id: entities)
                        ids.add(id);
                        
                    failedOrchs.addAll(UserMgrUtil.getFailedRecords(orchestration,fr));
                                                            
                    // The failed-record array is set only when at least one id failed.
                    if(!failedOrchs.isEmpty())
                        retObj.setFailedRecord(failedOrchs.toArray(new FailedRecord [0]));

                        if (ids == null)
                          {         
                              throw new EventFailedException(processId, "IAM-3050043", 
                                                             LRB.DEFAULT.getString("IAM-3050043", new Object[] { operation }), null, 
                                                             "Enable User", null);
                    }
                    // The successful ids are always set as the result, even when the list is empty
                    // because every id failed.
                    retObj.setResult(ids);
            }
            Log.LOGGER.exiting(getClass().getName(), "Outside Enable User Action");
            return(retObj);
        }        
        /* Catch block to catch and throw the Event Failed Exception */
        catch (EventFailedException e) {
              // An EventFailedException is logged and rethrown as it is, without being wrapped a
              // second time.
              Log.LOGGER.log(Level.INFO, "IAM-3050042", (Throwable)e);
              throw e;
        }catch (Exception e) {            
            // Any other exception from the loop setup or the result conversion becomes an
            // EventFailedException keyed IAM-3050042 for this process, with the original exception
            // as its cause.
            Log.LOGGER.log(Level.INFO, "IAM-3050042", (Throwable)e);
            throw new EventFailedException(processId, "IAM-3050042", 
                                               LRB.DEFAULT.getString("IAM-3050042"), null, 
                                               "Enable User", e);            
        }                    
    }  
}
