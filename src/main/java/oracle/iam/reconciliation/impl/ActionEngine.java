/*
 * Runs reconciliation for a batch or for single events, and starts that work either inline or
 * through the platform async service. triggerProcessing checks a batch, chooses sync or async, and
 * wraps the ids in an ActionTask; ActionTask.executeTask then calls back into execute, which
 * routes by task type. The batch path and the event path both load their record through
 * ReconActionDao, get the profile from the batch's profile name and put that name in the context.
 * They then run matching and then action rules on a handler chosen by the profile's resource type.
 * One ProcessResult gathers progress and is written into the record's note whether the run
 * succeeds or fails.
 */
package oracle.iam.reconciliation.impl;

import java.util.Arrays;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.async.AsyncService;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.reconciliation.config.api.ProfileManager;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.dao.ReconActionDao;
import oracle.iam.reconciliation.dao.event.EventMgmtDao;
import oracle.iam.reconciliation.dao.event.ReconBatch;
import oracle.iam.reconciliation.dao.event.ReconEvent;
import oracle.iam.reconciliation.exception.CreateException;
import oracle.iam.reconciliation.exception.DeleteException;
import oracle.iam.reconciliation.exception.InvalidEventException;
import oracle.iam.reconciliation.exception.ModifyException;
import oracle.iam.reconciliation.utils.Utility;

public class ActionEngine {

	/**
	 * Created in the constructor, so each engine has its own DAO for every read and write below.
	 */
	private ReconActionDao reconDao;
	private ProfileManager profileManager;

	public ActionEngine(ProfileManager profileManager) {
		reconDao = new ReconActionDao();
		this.profileManager = profileManager;
	}

	/**
	 * processBatch either returns true or throws, and the event path swallows per-event failures,
	 * so a normal return is always true; a task type other than BATCH or EVENT does nothing.
	 */
	public boolean execute(ActionTask msg) {
		boolean retval = true;
		if (TaskType.BATCH == msg.getTaskType()) {
			retval = processBatch(msg);
		} else if (TaskType.EVENT == msg.getTaskType()) {
			processEvent(msg);
		}
		return retval;
	}

	@SuppressWarnings("unused")
	private boolean processBatch(ActionTask msg) {
		// Only the first id names the batch, and any further ids are ignored; an empty array
		// throws ArrayIndexOutOfBoundsException here.
		long batchId = msg.getTaskId()[0];
		Long modifier = msg.getUserId();
		ReconBatch batch = reconDao.getBatch(batchId);
		if (batch == null) {
			throw new SuperRuntimeException("Null Batch with Id ::" + batchId);
		}
		String profileName = batch.getRbProfileName();
		Profile profile = profileManager.getProfile(profileName);
		// The profile name stays in the context after this method returns, because nothing here
		// clears it.
		ContextManager.setValue(Constants.RECON_PROFILE_NAME_KEY,new ContextAwareString(profileName));
		// Matching and action rules both add to this one result, so a note written after a failure
		// still shows how far the run got.
		ProcessResult result = new ProcessResult();
		try {
			//0.match
			MatchingRuleProcessor mrp = getMatchingRuleProcessor(profile);
			
			// Matching runs first and records its findings in result; the action processor then
			// works on the same batch and result.
			mrp.match(batch,profile,result);
			ActionRuleProcessor arp = getActionRuleProcessor(profile);
			arp.process(batch,modifier,profile,result);
			reconDao.updateBatchNote(batch,null,result);
		} catch (Throwable e) {
			// Catching Throwable also covers Errors; each one is logged, noted on the batch and
			// rethrown wrapped in SuperRuntimeException.
			ReconLogger.LOGGER.log(Level.SEVERE,"IAM-5010000",e);
			//update note on batch
			Throwable t = (null != e.getCause())?e.getCause():e;
			reconDao.updateBatchNote(batch,t,result);
			throw new SuperRuntimeException(e);
		}
		return true;
	}

	@SuppressWarnings("unused")
	public void processEvent(ActionTask msg) {
		Long[] eventIds = msg.getTaskId();
		for (Long eventId : eventIds) {
			ContextManager.pushContext((eventId.toString()), ContextManager.ContextTypes.RECON,
					msg.getTaskType().toString());
			try {
				processEvent(eventId);
			} catch (Exception e) {
				ReconLogger.LOGGER.log(Level.SEVERE,"IAM-5010006",e);
			} finally {
				ContextManager.popContext();;
			}
		}
	}

	/**
	 * Returns false only for a deferred event whose action date is still ahead; otherwise it
	 * returns true or throws.
	 */
	public boolean processEvent(long eventId) {		
		ReconEvent event = reconDao.getEvent(eventId);
		if (event == null) {
			throw new SuperRuntimeException("Unable to load Event with Id ::" + eventId);
		}
		//system create event ,verfiy run at time to be less then current time
		if (Constants.STATUS_EVENT_DEFERRED.equals(event.getReStatus()) && event.getReActionDate()!=null) {
			// Example: action date 10:05, now 10:00, so the difference is positive, nothing
			// changes and false is returned; at 10:05 or later the event is moved to Data Received
			// and refreshed before processing.
			if (event.getReActionDate().getTime() - System.currentTimeMillis()>0) {
				ReconLogger.LOGGER.log(Level.INFO,"IAM-5010078",eventId);
				return false;
				//can not process event if status is deferred and date not reached.
			}else{
				//system create event and status is deferrred and date reached to process
				EventMgmtDao eventDao = new EventMgmtDao();
				eventDao.updateStatus(event, Constants.STATUS_DATA_RECEIVED);
				//get the updated event back,after update so going to use later in this method.
				reconDao.refreshEvent(event);
			}
		}
		// The profile comes from the event's parent batch, not from the event.
		String profileName = event.getReconBatch().getRbProfileName();
		ContextManager.setValue(Constants.RECON_PROFILE_NAME_KEY,new ContextAwareString(profileName));
		Profile profile = profileManager.getProfile(profileName);
		try{
			// Failure to write history is only logged and does not stop processing.
			reconDao.updateHistory(event, "processing via ActionEngine.processEvent()");
		}catch(Exception e){
			ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", "Failed to update history for eventid " + event.getReKey());
		}
		ProcessResult result = new ProcessResult();
		try {
			//0.match
			MatchingRuleProcessor mrp = getMatchingRuleProcessor(profile);			
			mrp.match(event,profile,result);
			ActionRuleProcessor arp = getActionRuleProcessor(profile);
			arp.process(event,profile,result);
			reconDao.updateEventNote(event,null,result);
		} catch (InvalidEventException e) {
			ReconLogger.LOGGER.log(Level.INFO,"IAM-5010006", e);
			Throwable t = (null != e.getCause())?e.getCause():e;
			setEventStatusAndNote(event,"Data Validation Failed", t, result);
			throw e;
		} catch (CreateException e) {
			ReconLogger.LOGGER.log(Level.INFO,"IAM-5010006", e);
			Throwable t = (null != e.getCause())?e.getCause():e;
			setEventStatusAndNote(event,"Creation Failed", t, result);
			throw e;
		} catch (ModifyException e) {
			ReconLogger.LOGGER.log(Level.INFO,"IAM-5010006", e);
			Throwable t = (null != e.getCause())?e.getCause():e;
			setEventStatusAndNote(event,"Update Failed", t, result);
			throw e;
		} catch (DeleteException e) {
			ReconLogger.LOGGER.log(Level.INFO, "IAM-5010006",e);
			Throwable t = (null != e.getCause())?e.getCause():e;
			setEventStatusAndNote(event,"Delete Failed", t, result);
			throw e;
		} catch (Exception e) {
			ReconLogger.LOGGER.log(Level.INFO,"IAM-5010006", e);
			Throwable t = (null != e.getCause())?e.getCause():e;
			setEventStatusAndNote(event,null,t, result);
			throw new SuperRuntimeException(e);
		}
		return true;
	}

	/**
	 * Both getters go through getDefaultProcessor, so every handler there serves as both
	 * processors, and each call makes a new instance, so match and process use separate objects.
	 */
	private ActionRuleProcessor getActionRuleProcessor(Profile profile) {
		ActionRuleProcessor processor = this.getDefaultProcessor(profile);
		return processor;
	}

	private MatchingRuleProcessor getMatchingRuleProcessor(Profile profile) {
		MatchingRuleProcessor processor = this.getDefaultProcessor(profile);
		return processor;
	}

	/**
	 * Any resource type not listed, null included, falls through to OrganizationHandler.
	 */
	public EntityTypeHandler getDefaultProcessor(Profile profile) {
		ResourceType entityType = profile.getResourceType();
		if (ResourceType.User == entityType) {
			return new UserHandler();
		} else if (ResourceType.Account == entityType) {
			return new AccountHandler();
		} else if (ResourceType.Role == entityType) {
			return new RoleHandler();
		} else if (ResourceType.RoleUser == entityType) {
			return new RoleMemberHandler();
		} else if(ResourceType.RoleRole == entityType){
            return new RoleHierarchyHandler();
        } else { 
			return new OrganizationHandler();
		}
	}

	/**
	 * Passing null for the sync flag lets the next overload decide.
	 */
	public boolean triggerProcessing(TaskType taskType, Long... taskId){
		return triggerProcessing(null, taskType, taskId);
	}
	
	public boolean triggerProcessing(Boolean processInSync, TaskType taskType, Long... taskId) {

		// Only batches are checked for existence and for the "Ready for Processing" status; a
		// batch that fails either check is logged and false is returned, with nothing run.
		if(taskType == TaskType.BATCH){
			ReconBatch batch = reconDao.getBatch(taskId[0]);
			if (batch == null) {
				ReconLogger.LOGGER.log(Level.INFO,"IAM-5010007", new Object[]{"BATCH", Arrays.asList(taskId)});
				return false;
			}
			String batchStatus = batch.getRbBatchStatus();
			if (!"Ready for Processing".equals(batchStatus)) {
				ReconLogger.LOGGER.log(Level.INFO,"IAM-5010050", new Object[]{Arrays.asList(taskId), batchStatus});
				return false;
			}
			//use the profile's setting when none is given
			if(null == processInSync){
				String profileName = batch.getRbProfileName();
				Profile profile = profileManager.getProfile(profileName);
				processInSync = profile.shouldProcessInSync();
			}
		}

		ReconLogger.LOGGER.log(Level.INFO,"IAM-5010052", taskType + " " + Arrays.asList(taskId));
		
		// Events with no explicit flag, and batches whose setting resolved to null, run
		// asynchronously.
		if(null == processInSync){
        	processInSync = false;
        }

        // The user id is parsed from the context's user-details preference; a non-numeric value
        // throws NumberFormatException.
        Long userId = new Long(ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()).toString());

        ActionTask msg = new ActionTask(taskType, userId, taskId);
        triggerProcessing(msg, processInSync);
		// True means the task was started or submitted; the sync result of executeTask is ignored
		// here, and a failed async submit is only logged.
		return true;
	}

	private void triggerProcessing(ActionTask msg, boolean processInSync) {
		if(processInSync){
			msg.executeTask();
		} else {
			AsyncService asyncService = Platform.getService(AsyncService.class);
			try {
				asyncService.submit(msg);
			} catch (Exception e) {
				ReconLogger.LOGGER.log(Level.SEVERE,"IAM-5010006",e);
			}
		}
	}

	private void setEventStatusAndNote(ReconEvent event,String status,Throwable t,ProcessResult procResult){
		try{
			// The note is the result's text followed by the exception trace; an error while saving
			// it is logged, not thrown, so the caller still rethrows the original failure.
			String note = procResult.toString() + Utility.getExceptionTrace(t);
			reconDao.setEventStatus(event,null,status,note,Constants.EVENT);
		}catch(Exception e){
			ReconLogger.LOGGER.log(Level.INFO,"IAM-5010000", e);
		}
	}
}
