/*
 * Unlocks user accounts through the IpfApi bean, either for the single target of an orchestration
 * or for every entity of a bulk orchestration. Both paths read each user's UserInfo, call unlock
 * on its status and write it back with setInfo, passing the orchestration parameters as
 * "oimcontrols" in the application context. The single path then stores the latest identity in
 * inter-event data and returns its entity id. The bulk path collects per-entity successes and
 * failures and converts them into a kernel BulkResult.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.unlock;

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
import oracle.idm.common.ipf.api.vo.UserId;
import oracle.idm.common.ipf.api.vo.UserInfo;

public class UnlockUserActionHandler extends UserActionHandler {
	@Override
	public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
		Log.LOGGER.entering(this.getClass().getName(), "Inside Unlock User execute", new Object[]{processId, eventId});
		final String METHOD_NAME = "execute";
		Identity id = null;
		ContextAware retObj = null;
		OrchestrationTarget target = orchestration.getTarget();
		String operation = orchestration.getOperation();
		String entityType = target.getType();
		String entityId = target.getEntityId();
		Log.LOGGER.logp(Level.FINE, this.getClass().getName(), "validate", "entityType = " + entityType + "; operation = " + operation + "; entityid = " + entityId);
		 try{
			 // Runs the base handler's execute before the unlock; anything it throws reaches the
			 // Throwable catch and is reported as IAM-3050167.
			 super.execute(processId, eventId, orchestration);
			 HashMap<String, Object> params = Utils.getParameters(orchestration);
			 // The parameter map itself, not a copy, becomes the "oimcontrols" entry that setInfo
			 // receives in its application context.
			 Map<String, Object> oimcontrols = params;
			 Map<String, Map> appContext = new HashMap<String, Map>();
			 appContext.put("oimcontrols", oimcontrols);
			 IpfApi ipf = Platform.getBean(IpfApi.class);
			 UserId userId = UserManagerUtils.getUserId(entityId, false);
		     // The status object of the fetched UserInfo is unlocked in place, so the change only
		     // takes effect when that same object is written back on the next lines.
		     UserInfo userInfo = ipf.getInfo(userId, 0x4000001, null, null, ContextManager.getResolvedLocale(), null);
		     userInfo.getStatus().unlock();
		     ipf.setInfo(userInfo, 1, true, appContext);
			 // The returned value is a ContextAwareString of the latest identity's entity id, or
			 // null when no identity comes back.
			 id = UserManagerUtils.addLatestIdentityToInterEventData(orchestration);			 
			 if (id != null) {
				retObj = new ContextAwareString(id.getEntityId());
			 }
			 Log.LOGGER.exiting(this.getClass().getName(), "Outside Unlock User Action");
			 return retObj;			
		 }catch (PasswordManagementException e) {
			 // A NoSuchEntityException nested two levels down (PasswordManagementException, then
			 // UserDataException, then NoSuchEntityException) is logged at WARNING as IAM-3050109,
			 // with the user key attribute id and entityId as message arguments; every other cause
			 // becomes IAM-3050167.
			 if(e.getCause() instanceof UserDataException){
				 UserDataException ude = (UserDataException)e.getCause();
				 if(ude.getCause() instanceof oracle.iam.platform.entitymgr.NoSuchEntityException) {
					 Log.LOGGER.log(Level.WARNING, "IAM-3050109", e);
					 throw UserManagerUtils.createEventFailedException(ude.getCause(), METHOD_NAME, "IAM-3050109", new Object[] {UserManagerConstants.AttributeName.USER_KEY.getId(), entityId});
				 }else{
				 	 Log.LOGGER.log(Level.INFO, "IAM-3050167", e);
				 	 // Only the message text of the cause, or of e when there is no cause, is
				 	 // wrapped in a new Exception, so the event exception does not carry the
				 	 // original exception object.
				 	 throw UserManagerUtils.createEventFailedException(e.getCause() == null ? new Exception(e.getMessage()) : new Exception(e.getCause().getMessage()), METHOD_NAME, "IAM-3050167");
				 }
			}else{
		    	Log.LOGGER.log(Level.INFO, "IAM-3050167", e);
		    	throw UserManagerUtils.createEventFailedException(e.getCause() == null ? new Exception(e.getMessage()) : new Exception(e.getCause().getMessage()), METHOD_NAME, "IAM-3050167");
		    }						
		}catch(Throwable e){
			Log.LOGGER.log(Level.INFO, "IAM-3050167", e);
			throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050167");
		}       	
	}

	@Override
	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) 
	{
		OrchestrationTarget target = orchestration.getTarget();
		String operation = orchestration.getOperation();
		String entityType = target.getType();
		String[] entityIds = target.getAllEntityId();
		HashMap<String, ? extends Serializable>[] bulkParams = orchestration.getBulkParameters();
		BulkResult retObj = new BulkResult();
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<FailedRecord> failedOrchs = new ArrayList<FailedRecord>();
		oracle.iam.platform.entitymgr.vo.BulkResult result = null;
 	    HashMap<String, Object> params = new HashMap<String, Object>();
 	    result = new oracle.iam.platform.entitymgr.vo.BulkResult();
	    Log.LOGGER.logp(Level.FINE, this.getClass().getName(), "validate", "entityType = " + entityType + "; operation = " + operation + "; entityid = " + entityIds);
	    IpfApi ipf = Platform.getBean(IpfApi.class);
    	try{
			for (int i=0; i<entityIds.length; i++)
			{ 
	     		// The same params map is reused on each pass: it is cleared and refilled from the
	     		// first bulk parameter map, so every entity gets the same controls.
	     		params.clear();
			    params.putAll(bulkParams[0]);
			    Map<String, Object> oimcontrols = params;
	            Map<String, Map> appContext = new HashMap<String, Map>();
	            appContext.put("oimcontrols", oimcontrols);
				// Failures are caught per entity, so the loop continues; with ids a, b, c where b
				// throws, result holds a and c as successes and b as failed with a
				// ProviderException carrying b's error message and cause.
				try{
					UserId userId = UserManagerUtils.getUserId(entityIds[i], false);
					UserInfo userInfo = ipf.getInfo(userId, 0x4000001, null, null, ContextManager.getResolvedLocale(), null);
					userInfo.getStatus().unlock();
				    ipf.setInfo(userInfo, 1, true, appContext);
	    		    result.addSuccess(entityIds[i]);
				}catch (Exception e) {
					EventResult eResult = new EventResult();
					eResult.setFailureReason(new ProviderException(e.getMessage(), e.getCause()));
	    	    	result.addFailed(entityIds[i], null, new ProviderException(e.getMessage(), e.getCause()));
				}
			}	
			// Inter-event data is updated once, after all entities are processed.
			UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
			if (result == null) {
				throw new EventFailedException(processId, "IAM-3050043", LRB.DEFAULT.getString("IAM-3050043", new Object[] {operation}), null, "Unlock User", null);
			}
	
			retObj = new BulkResult();
			FailedResult[] fr = result.getFailed();
	
			String[] entities = result.getSuccessful();
			for (String id : entities) {
				ids.add(id);
			}
	
			// Failed entries are mapped to FailedRecord objects against the orchestration, and the
			// failed record array is set only when at least one exists.
			failedOrchs.addAll(UserMgrUtil.getFailedRecords(orchestration, fr));
			if (!failedOrchs.isEmpty()) {
				retObj.setFailedRecord(failedOrchs.toArray(new FailedRecord[0]));
			}
	
	        if (ids != null) {
	            retObj.setResult(ids);
	        }
	        Log.LOGGER.exiting(this.getClass().getName(), "Outside Unlock User Action");
	        return retObj;
        }catch(EventFailedException e){
        	Log.LOGGER.log(Level.INFO, "IAM-3050167", e);
        	throw e;	
        }catch(Exception e){
        	Log.LOGGER.log(Level.INFO, "IAM-3050167", e);
        	throw new EventFailedException(processId, "IAM-3050167", LRB.DEFAULT.getString("IAM-3050167"), null, "Unlock User", e);
        }
	}
}
