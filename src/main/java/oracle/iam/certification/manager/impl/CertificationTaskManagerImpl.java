/*
 * Creates and maintains certification review tasks. A new task is first registered with the
 * workflow service in createNewCertificationTask, which returns its UID. A CertificationTaskInfo
 * row is then stored, and per-entity CertificationTaskAction rows carrying that UID are inserted
 * through the task DAO. Delegation, un-delegation and reassignment rewrite the current reviewer's
 * action rows and their child rows, and create delegate-owned rows tagged with a delegated phase
 * state. Phase-1 verification tasks copy delegated and still-verifiable actions onto a new task
 * for the original reviewer. The remaining public methods mostly pass straight through to the
 * DAOs, whose collaborators must be injected through the setters before any call.
 */
package oracle.iam.certification.manager.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.certification.dao.CertificationTaskDao;
import oracle.iam.certification.dao.IdentityCertificationDao;
import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.exception.CertificationWorkflowException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.soa.CertificationTaskService;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.base.AbstractEntity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.beans.BeanUtils;

/**
 * Implementation class to manage certification tasks
 */
public class CertificationTaskManagerImpl
        implements CertificationTaskManager, CertificationConstants {

	/**
	 * Passed as the source class name in every log record written here.
	 */
	private static final String CLASSNAME = CertificationTaskManagerImpl.class.getName();
	/**
	 * Workflow side: issues task UIDs in assignCertification and supplies task titles used for
	 * names and error messages.
	 */
	private CertificationTaskService certificationTaskService;
	/**
	 * Persistence for task info rows and task action rows; nearly every method reads or writes
	 * through it.
	 */
	private CertificationTaskDao certificationTaskDao;
	/**
	 * Read only to look up a certification's current state when choosing between the phase-1 and
	 * phase-2 delegated states.
	 */
	private IdentityCertificationDao identityCertificationDao;
	private UserService userService;
	/**
	 * Resolves a reviewer entity from a reviewer id and reviewer type when verification tasks are
	 * built.
	 */
	private CertificationUtil idcUtil;
	
    /* 
     * Delegate entities belonging to all or selected user(s)
     */
    @Override
    public String delegateEntities(IdentityCertification idc,
    		                    Long lastReviewerId,
    							List<Long> userEntityIds,
    							CertificationConstants.EntityType entityType, 
    							User delegatedReviewer, 
    							String actionComments,
    							Date actionDate,
    							String currentTaskUid) { 
    	// The workflow task is created before any rows are built, because its UID must be stamped
    	// on every action row owned by the delegate.
    	String taskName = constructTaskName(STATE_PHASE_1_D, idc.getName(), delegatedReviewer, entityType);
    	String newTaskUid = createNewCertificationTask(idc, delegatedReviewer, taskName, STATE_PHASE_1_D);    	
    	
    	List<CertificationTaskAction> newActions = new ArrayList<CertificationTaskAction>();
    	List<CertificationTaskAction> actionsToUpdate = new ArrayList<CertificationTaskAction>();
    	
    	// Rows for the delegate: reviewer type 2, phase STATE_PHASE_1_D, action LINE_ITEM_CLAIMED,
    	// with the delegating reviewer as recipient and the new task UID.
    	List<CertificationTaskAction> userActions = createTaskActions(STATE_PHASE_1_D,
    						   													userEntityIds,
    						   													entityType,
							   													delegatedReviewer.getId(),
							   													Integer.valueOf(2),
							   													lastReviewerId,
							   													LINE_ITEM_CLAIMED,
							   													null,
							   													null,
							   													newTaskUid);
		newActions.addAll(userActions);
		// addAll copied the element references, so clearing this list leaves newActions intact;
		// the variable is then reused for the second batch.
		userActions.clear();
    	// Rows for the delegating reviewer's own line items on the current task: reviewer type 1,
    	// phase 1, marked LINE_ITEM_DELEGATED with the comments and date, recipient the delegate.
    	userActions = createTaskActions(STATE_PHASE_1,
				   								userEntityIds,
				   								entityType,
												lastReviewerId,
												Integer.valueOf(1),
												delegatedReviewer.getId(),
												LINE_ITEM_DELEGATED,
												actionComments,
												actionDate,
												currentTaskUid);    	    
    	
		actionsToUpdate.addAll(userActions);
		
		// Task info starts with status 1 and no end date, dated at the delegation time rather than
		// the current clock.
		this.createAndPersistTaskInfo(newTaskUid, actionDate, null, 1, idc.getId(),
				STATE_PHASE_1_D, delegatedReviewer.getId(), delegatedReviewer.getDisplayName(), taskName,
				CertificationConstants.ReviewerType.USER.getKey());
				
		// Inserts the delegate's top-level rows before any child rows are copied for the same
		// entities.
		certificationTaskDao.insertTaskActionsJDBC(newActions);
		// Template applied by the DAO to every child row whose parent is one of userEntityIds;
		// parentEntityType tells it which parent type those ids belong to.
		CertificationTaskAction pa = new CertificationTaskAction();
		pa.setTaskUid(currentTaskUid);
		pa.setReviewerId(lastReviewerId);
		pa.setReviewerType(1);
		pa.setRecipientId(delegatedReviewer.getId());
		pa.setAction(LINE_ITEM_DELEGATED);
		pa.setActionComments(actionComments);
		pa.setActionDate(actionDate);
		pa.setParentEntityType(entityType);
		certificationTaskDao.updateChildTaskActions(pa, userEntityIds);
		
		// Second template, for the child rows created on the delegate's new task with reviewer
		// type 2 and phase STATE_PHASE_1_D.
		pa = new CertificationTaskAction();
		pa.setTaskUid(newTaskUid);
		pa.setReviewerId(delegatedReviewer.getId());
		pa.setReviewerType(2);
		pa.setParentEntityType(entityType);
		pa.setPhase(STATE_PHASE_1_D);
		certificationTaskDao.insertChildTaskActions(pa, userEntityIds);

		// The delegating reviewer's top-level rows are rewritten last, one update per entity id.
		for(CertificationTaskAction a : actionsToUpdate) {
			certificationTaskDao.updateTaskActionByReviewerType(a);
		}
		
    	// The caller receives the delegate's task UID; the delegating reviewer's task UID is
    	// unchanged.
    	return newTaskUid;
    }
    
    /* 
     * Returns the number of delegated items of the task.
     */
    @Override
    public Long getDelegatedCount(String taskUid) {
    	Long res = certificationTaskDao.getDelegatedCount(taskUid);
    	return res;
    }
    
    
    /**
     * Builds unsaved action rows, one per id and in list order, all sharing the other arguments. A
     * null list yields an empty list, and a duplicated id yields a duplicated row. Example: ids
     * [5, 7] give two actions that differ only in entityId.
     */
    private List<CertificationTaskAction> createTaskActions(Integer phase,
							    								List<Long> entityIds,
							    								CertificationConstants.EntityType entityType, 
								    							Long origReviewerId,
							    								Integer reviewerType,
							    								Long newReviewerId,
							    								Integer action,
							    								String actionComments,
							    								Date actionDate,
							    								String taskUid) { 
    	List<CertificationTaskAction> actions = new ArrayList<CertificationTaskAction>();
    	if(entityIds != null) {
			for(Long entityId : entityIds) {
				CertificationTaskAction taskAction = new CertificationTaskAction();
				taskAction.setEntityId(entityId);
				taskAction.setEntityType(entityType);
				taskAction.setReviewerId(origReviewerId);
				taskAction.setReviewerType(reviewerType);
				taskAction.setRecipientId(newReviewerId);
				taskAction.setAction(action);
				taskAction.setActionDate(actionDate);
				taskAction.setActionComments(actionComments);
				taskAction.setTaskUid(taskUid);
				taskAction.setPhase(phase);
				actions.add(taskAction);
			}
		}    	
    	return actions;
    }
        	

	private String createNewCertificationTask(IdentityCertification idc, 
			                                  AbstractEntity reviewer, 
			                                  String taskName,
			                                  Integer certState) {
		// The UID stays null only if the workflow call returns null.
		String newTaskUid = null;
		String certType = "User";
		
		// Maps the certification type code to the label sent to the workflow, for example 16 →
		// "Application". Any code not listed keeps the default "User".
		switch(idc.getType()) {
			case 3 :
				certType = "User";
				break;
			case 12 :
				certType = "Role";
				break;
			case 16 :
				certType = "Application";
				break;
			case 32 : 
				certType = "Entitlement";
				break;
		}
		
		Map<String, Object> customAttributesMap = new HashMap<>();
		// Any reviewer that is not a User, such as a role, is labelled "Group".
		String reviewerType = reviewer instanceof User ? "User": "Group";
		// The phase-related attributes are sent as names, for example certState 13 becomes
		// "PHASE1_VERIFICATION" through getCurrentPhase.
		String phaseInfo =idc.getTotalPhases().name();
		customAttributesMap.put("totalPhases", phaseInfo);
		customAttributesMap.put("currentPhase", getCurrentPhase(certState));
		customAttributesMap.put("reviewerType",reviewerType );
		customAttributesMap.put("startDate",idc.getPeriod() );
		customAttributesMap.put("endDate", idc.getEndDate());
		// getState yields null for states other than new and in progress, so this attribute may
		// hold null.
		customAttributesMap.put("state",getState( idc.getState()));
		String incrementalCert ="false";
		if(idc.isIncremental()) {
			incrementalCert ="true";
		}
		customAttributesMap.put("incremental",incrementalCert);
		// The workflow assignee is the certifier user name derived from the reviewer, and the
		// composite named by the certification's configuration determines which workflow is
		// started.
		newTaskUid = certificationTaskService.assignCertification(CertificationUtil.getCertifierUserName(reviewer),
				taskName,
				idc.getId(),
				certType,
				idc.getBusinessUnitName(),
				idc.getConfiguration().getCompositeName(),customAttributesMap,null);
		return newTaskUid;
	}
	
	/**
	 * Builds the same attribute keys as createNewCertificationTask, but takes the phase from the
	 * certification's own state and always reports reviewerType "User". Keep the two key sets in
	 * step when either changes.
	 */
	@Override
	public Map<String, Object> getCustomAttributeMap(IdentityCertification idc) {

		Map<String, Object> customAttributesMap = new HashMap<>();
		String phaseInfo =idc.getTotalPhases().name();
		customAttributesMap.put("totalPhases", phaseInfo);
		customAttributesMap.put("currentPhase", getCurrentPhase(idc.getCertificationState()));
		customAttributesMap.put("reviewerType","User" );
		customAttributesMap.put("startDate",idc.getPeriod() );
		customAttributesMap.put("endDate", idc.getEndDate());
		customAttributesMap.put("state",getState( idc.getState()));
		String incrementalCert ="false";
		if(idc.isIncremental()) {
			incrementalCert ="true";
		}
		customAttributesMap.put("incremental",incrementalCert);

		return customAttributesMap;
	}
	/* 
     * Un-delegate task items for all delegated entities. All items must belong to the same reviewer and the same reviewer type
     */
	@Override
	public void unDelegateItems(Integer baseCertificationPhase,
							   Long lastReviewerId,
							   List<Long> entityIds,
							   EntityType entityType,
							   String actionComments,
							   Date actionDate,
							   boolean updateChildEntities) {
		
		// The original reviewer's rows carry the base phase, while the delegate's rows are
		// identified by the matching delegated state.
		Integer taskState = baseCertificationPhase;
		// STATE_PHASE_1 maps to STATE_PHASE_1_D; any other base phase maps to STATE_PHASE_2_D.
		// Example: STATE_PHASE_2 → STATE_PHASE_2_D.
		Integer delegatedState = STATE_PHASE_1.equals(baseCertificationPhase) ? STATE_PHASE_1_D : STATE_PHASE_2_D;
		// Each row names the original reviewer with type 1 and has a null action, recipient and
		// task UID, together with the un-delegation comments and date. The rows are then passed
		// one by one to the update.
		List<CertificationTaskAction> actionsToUpdate = createTaskActions(taskState,
				   																		entityIds,
				   																		entityType,
																						lastReviewerId,
																						Integer.valueOf(1),
																						null,
																						null,
																						actionComments,
																						actionDate,
																						null);
		for(CertificationTaskAction action : actionsToUpdate) {
			certificationTaskDao.updateTaskActionByReviewerType(action);
		}		
		
		// The delegate's rows for these entities are deleted only after the original reviewer's
		// rows have been restored.
		certificationTaskDao.deleteTaskItemsByEntityIdsAndCertState(entityIds, entityType, delegatedState);
		
		// Child rows are handled only on request. Children of the listed entities get the same
		// reset template, and the delegate's child rows in the delegated state are deleted.
		if(updateChildEntities) {
			CertificationTaskAction pa = new CertificationTaskAction();
			pa.setTaskUid(null);
			pa.setReviewerId(lastReviewerId);
			pa.setReviewerType(1);
			pa.setRecipientId(null);
			pa.setAction(null);
			pa.setActionComments(actionComments);
			pa.setActionDate(actionDate);
			pa.setParentEntityType(entityType);
			certificationTaskDao.updateChildTaskActions(pa, entityIds);
			certificationTaskDao.deleteTaskItemsByParentIdsAndCertState(entityIds, entityType, delegatedState);
		}
	}
	

	/* 
     * Returns the task UID of the last delegation action for this entity.
     */
    @Override
	public String findDelegatedTaskUid(Long entityId,
			                         EntityType entityType, 
			                         Long certificationId) {
    	// The certification is read only to pick the state. Phase 2 or its delegated state selects
    	// STATE_PHASE_2_D, and anything else, including a missing certification, selects
    	// STATE_PHASE_1_D.
    	IdentityCertification idc = identityCertificationDao.read(certificationId);
    	Integer state = STATE_PHASE_1_D;
    	if(idc != null && (idc.getCertificationState().equals(STATE_PHASE_2) || idc.getCertificationState().equals(STATE_PHASE_2_D))) {
    		state = STATE_PHASE_2_D;
    	}
    	// Reviewer type 2 marks the delegate's rows, so the returned UID is the delegate's task
    	// for this entity.
    	return certificationTaskDao.findTaskUid(entityId, entityType, state, 2);
	}   

	/* 
     * Reassign certification to a new reviewer
     */
    @Override
	public String createPhase1ReassignmentTask(IdentityCertification idc, 
										   User recipient) {
		String taskUid = null;
		// The workflow attributes use the certification's current state, while the stored task
		// info below records STATE_PHASE_1.
		taskUid = createNewCertificationTask(idc, recipient, idc.getName(), idc.getCertificationState());
		createAndPersistTaskInfo(taskUid, new Date(), null, 1, idc.getId(),
				STATE_PHASE_1, recipient.getId(), recipient.getDisplayName(), idc.getName(),
				CertificationConstants.ReviewerType.USER.getKey());
		return taskUid;
	}
	
    /* 
     * Reassign certification to a new reviewer
     */
	@Override
	public String createPhase2ReassignmentTask(IdentityCertification idc, User recipient) {
		String taskUid = null;
		// Unlike the phase-1 variant, both the workflow task and the stored task info use the
		// certification's current state.
		taskUid = createNewCertificationTask(idc, recipient, idc.getName(), idc.getCertificationState());
		createAndPersistTaskInfo(taskUid, new Date(), null, 1, idc.getId(),
				idc.getCertificationState(), recipient.getId(), recipient.getDisplayName(), idc.getName(),
				CertificationConstants.ReviewerType.USER.getKey());
		return taskUid;
	}

	/* 
     * Sign-Off Task
     */
	@Override
	public void signOffTask(String taskUid,Date signOffTimestamp) {
    	// Marks the task signed off: status 2 with the given end date. The row is read straight
    	// from the DAO, so no existence check is made here.
    	CertificationTaskInfo taskInfo = certificationTaskDao.getTaskInfo(taskUid);
    	taskInfo.setEndDate(signOffTimestamp);
    	taskInfo.setStatus(2);
    	certificationTaskDao.updateTaskInfo(taskInfo);
	}
    
    /* 
     * Returns true if the task is still open and has no pending items
     */
	@Override
	public boolean canBeCompleted(String taskUid) {
		CertificationTaskInfo certificationTaskInfo=certificationTaskDao.getTaskInfo(taskUid);
		// Completable only when the status is at most 1 and the DAO reports no unfinished items.
		// Example: status 1 with count 0 → true; status 2 → false whatever the count.
		if(certificationTaskInfo.getStatus().intValue()<=1 && certificationTaskDao.getNotCompletedCount(taskUid) <= 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public List<String> createP1VerificationTask(IdentityCertification idc,
														 Date actionDate,
														 Set<CertificationEntity> entitiesToUpdate) {
		// For each phase-1 task holding delegated items, builds one verification task for that
		// task's reviewer. The entities touched are added to the caller's entitiesToUpdate set,
		// and the new task UIDs are returned in creation order.
		final String METHODNAME = "createP1VerificationTasks";
		List<String> p1vTaskUIds = new ArrayList<String>();		
		List<CertificationTaskInfo> p1prTasks = getTasksWithItemStatus(idc.getId(), STATE_PHASE_1, LINE_ITEM_DELEGATED);
		for(CertificationTaskInfo  p1prTask : p1prTasks) {
			// Reviewers that cannot be resolved are logged and skipped, so no verification task is
			// created for them.
			AbstractEntity reviewer = idcUtil.getCertifier(p1prTask.getReviewerId(), p1prTask.getReviewerType());
			if(reviewer == null) {
				__.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "User/Role entity not found,  id:" + p1prTask.getReviewerId() + " for task:" + p1prTask.getUid());
				continue;
			}			
			List<CertificationTaskAction> delegatedTaskActions = getTaskActions(p1prTask.getUid(), LINE_ITEM_DELEGATED);
            // Groups the delegated entity ids by entity type, with sets so that repeated ids are
            // fetched once per type.
            Map<EntityType, Set<Long>> delegatedEntityTypeToIdsMap = new HashMap<>();			
			List<CertificationTaskAction> taskActions = new ArrayList<>();
			//get child task actions
			for(CertificationTaskAction delegatedLineItem : delegatedTaskActions) {
				Set<Long> entityIds= delegatedEntityTypeToIdsMap.get(delegatedLineItem.getEntityType());
				if(entityIds==null) {
					entityIds=new HashSet<>();
					delegatedEntityTypeToIdsMap.put(delegatedLineItem.getEntityType(), entityIds);
				}
				entityIds.add(delegatedLineItem.getEntityId());
			}
			// Fetches the delegates' rows (state STATE_PHASE_1_D, reviewer type 2) for each group,
			// so the delegates' decisions are what the original reviewer verifies.
			for(EntityType entityType: delegatedEntityTypeToIdsMap.keySet())
				taskActions.addAll(getTaskActions(delegatedEntityTypeToIdsMap.get(entityType), entityType, STATE_PHASE_1_D, Integer.valueOf(2)));
			
			//add remaining p1vtaskactions
			taskActions.addAll(getVerifiableTaskActionsByTaskUid(p1prTask.getUid()));

			// A task with nothing to verify is logged and skipped, so the returned list can be
			// shorter than the number of tasks found.
			if(taskActions == null || taskActions.isEmpty()) {
				__.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, " no delegated item found within task :" + p1prTask.getUid()
						+ " certification name:" + idc.getName());
				continue;
			}			
			Set<CertificationEntity> taksEntitiesToUpdate = new HashSet<>();
			List<CertificationTaskAction> p1vTaskItems = new ArrayList<>();			
			for(CertificationTaskAction a : taskActions) {
				CertificationEntity e = createEntityFromAction(a);				
				taksEntitiesToUpdate.add(e);
				CertificationTaskAction p1va = new CertificationTaskAction();
				// Each row is copied so the fetched rows are not changed. The copy is re-owned by
				// the original reviewer as type 1, with no recipient and no task UID yet.
				BeanUtils.copyProperties(a, p1va);
				p1va.setTaskUid(null);				
				p1va.setReviewerId(reviewer.getId());
				p1va.setPhase(STATE_PHASE_1_V);
				p1va.setRecipientId(null);
				p1va.setReviewerType(1);
				p1vTaskItems.add(p1va);
			}			
			// A null base name makes createTask use the certification name. createTask then sets
			// each copy's task UID and overwrites its phase with the certification's current
			// state.
			String p1vTaskUid = createTask(p1vTaskItems, (String)null, (EntityType)null, reviewer, idc);
			// The entity snapshots now point at the new verification task and its reviewer; saving
			// them is left to the caller.
			for(CertificationEntity e : taksEntitiesToUpdate) {
				e.setLastReviewerTaskUid(p1vTaskUid);
				e.setLastReviewerId(reviewer.getId());
			}
			entitiesToUpdate.addAll(taksEntitiesToUpdate);
			p1vTaskUIds.add(p1vTaskUid);			
			__.LOGGER.logp(Level.FINE, CLASSNAME, METHODNAME, " created p2v task with uid:" + p1vTaskUid + " for certification :" + idc.getName());
		}		
		return p1vTaskUIds;
	}
	
	
	/**
	 * Copies each delegated item into a new phase-1 verification item. Reviewer fields stay as
	 * copied, while recipient and task UID are cleared for the task that will receive them.
	 */
	private List<CertificationTaskAction> createP1VTaskItems(List<CertificationTaskAction> delegatedItems) {
		List<CertificationTaskAction> p1VTaskItems = new ArrayList<>();
		for(CertificationTaskAction da : delegatedItems) {
			CertificationTaskAction va = new CertificationTaskAction();
			BeanUtils.copyProperties(da, va);
			va.setRecipientId(null);			
			va.setTaskUid(null);
			va.setPhase(STATE_PHASE_1_V);
			p1VTaskItems.add(va);			
		}		
		return p1VTaskItems;
	}

	
	@Override
	public String getPhase1PrimaryReviewerTaskUid(Long certificationId) {
		// Returns the UID of the first phase-1 task in DAO order, or null when the certification
		// has none.
		List<CertificationTaskInfo> taskInfoList = getTaskInfo(certificationId, STATE_PHASE_1);
		if(taskInfoList == null || taskInfoList.isEmpty()) {
			return null;
		}		
		return taskInfoList.get(0).getUid();
	}

	
	/**
	 * Snapshot of an action's entity, last action, last reviewer and task UID, used to record who
	 * last handled the entity.
	 */
	private CertificationEntity createEntityFromAction(CertificationTaskAction a) {
		CertificationEntity ce = new CertificationEntity();
		ce.setEntityId(a.getEntityId());
		ce.setEntityType(a.getEntityType());
		ce.setLastAction(a.getAction());
		ce.setLastReviewerId(a.getReviewerId());
		ce.setLastReviewerTaskUid(a.getTaskUid());
		return ce;
	}
	
	/* 
     * Returns the task actions of the given task, excluding delegated and reassigned items
     */
	@Override
	public List<CertificationTaskAction> getVerifiableTaskActionsByTaskUid(String taskUid) {
		// Rows marked delegated or reassigned are excluded, because another reviewer's rows hold
		// those decisions.
		List<Integer> taskActionStatusesToExclude = new ArrayList<>();
		taskActionStatusesToExclude.add(LINE_ITEM_DELEGATED);
		taskActionStatusesToExclude.add(LINE_ITEM_REASSIGNED);
		return certificationTaskDao.getTaskActionsByTaskUidExcludingStatus(taskUid, taskActionStatusesToExclude);
	}
	

	/* 
     * Returns a List of task info objects representing certification tasks of the specified certification and state
     */
	@Override
	public List<CertificationTaskInfo> getTaskInfo(Long certId,Integer certificationState){
		 List<CertificationTaskInfo> info=certificationTaskDao.getTaskInfo(certId,certificationState);
		 return info;
	}
	
	/*
	 * Return the incomplete task Count for the given certification. 
	 */
	@Override
	public  Long getInCompleteTaskCount(Long certId,Integer certificationState){
		// Counts tasks with status 1 for the given state. certificationState must be non-null,
		// since equals is called on it.
		final String METHODNAME = "getInCompleteTaskCount";	
		// List of Incomplete Task Status 
		List<Integer> incompleteTaskStatus=new ArrayList<>();
		incompleteTaskStatus.add(Integer.valueOf(1));
		// Delegated states are grouped with their base phase. Example: STATE_PHASE_1_D queries
		// [STATE_PHASE_1, STATE_PHASE_1_D]. Verification and final-review states are queried
		// alone, and any other state leaves the list empty.
		List<Integer> certificationStates=new ArrayList<>();
		// Delegation states are counted together with their base phase
		if(certificationState.equals(STATE_PHASE_1) || certificationState.equals(STATE_PHASE_1_D))
		{
			certificationStates.add(STATE_PHASE_1);
			certificationStates.add(STATE_PHASE_1_D);
		}
		else if(certificationState.equals(STATE_PHASE_2) || certificationState.equals(STATE_PHASE_2_D))
		{
			certificationStates.add(STATE_PHASE_2);
			certificationStates.add(STATE_PHASE_2_D);
		}
		else if(certificationState.equals(STATE_PHASE_1_V))
			certificationStates.add(STATE_PHASE_1_V);
		else if(certificationState.equals(STATE_PHASE_2_V))
			certificationStates.add(STATE_PHASE_2_V);
		else if(certificationState.equals(STATE_FINAL_REVIEW))
			certificationStates.add(STATE_FINAL_REVIEW);

		__.LOGGER.logp(Level.FINE, CLASSNAME, METHODNAME, " getIncomplete Count  for  certification id = "+certId +" certification states :  "+ certificationStates);
		Long incompleteTaskcount= certificationTaskDao.getTaskCountByCertificationIdAndState(certId,certificationStates,incompleteTaskStatus);
		__.LOGGER.log(Level.FINE, "Incomplete Task Count : "+ incompleteTaskcount);
		return incompleteTaskcount;
	
	}
	
	@Override
	public void markItemsReassigned(String currentTaskUid,
							   Set<Long> userEntityIds,
							   EntityType entityType,
							   Long origReviewerId,
							   Long newReviewerId,
							   String actionComments) {
		
		// The set is copied into a list in the set's iteration order; each reassignment shares one
		// timestamp.
		List<Long> entityIdList = new ArrayList<>(userEntityIds);
		Date actionDate = new Date();
		List<CertificationTaskAction> actionsToUpdate = new ArrayList<CertificationTaskAction>();
		// Rows for the original reviewer, type 1, phase 1, marked LINE_ITEM_REASSIGNED with the
		// new reviewer as recipient.
		List<CertificationTaskAction> userActions = createTaskActions(STATE_PHASE_1,
																		entityIdList,
																		entityType,
																		origReviewerId,
																		Integer.valueOf(1),
																		newReviewerId,
																		LINE_ITEM_REASSIGNED,
																		actionComments,
																		actionDate,
																		currentTaskUid);    	    		    	
		actionsToUpdate.addAll(userActions);
				
		for(CertificationTaskAction a : actionsToUpdate) {
			// Top-level rows are updated only when a current task UID is known, while child rows
			// below are updated in every case.
			if(currentTaskUid != null) {
			    certificationTaskDao.updateTaskAction(a);
			}
		}
		
		// The template marks children of the listed parents as reassigned to the new reviewer,
		// with the same comments and date.
		CertificationTaskAction pa = new CertificationTaskAction();
		pa.setTaskUid(currentTaskUid);
		pa.setReviewerId(origReviewerId);
		pa.setReviewerType(1);
		pa.setRecipientId(newReviewerId);
		pa.setAction(LINE_ITEM_REASSIGNED);
		pa.setActionComments(actionComments);
		pa.setActionDate(actionDate);
		pa.setParentEntityType(entityType);
		certificationTaskDao.updateChildTaskActions(pa, entityIdList);
	}

	
	@Override
	public void reassignEntitiesForPhase1(IdentityCertification idc, 
										  User recipientUser, 
			                              String newTaskUid,
			                              Set<Long> userEntityIds) {
		// A null or empty set returns without touching any rows.
		if(userEntityIds == null || userEntityIds.isEmpty()) {
			return;
		}		
		// The same entity ids are applied to four entity types, so user, role, account and
		// account-attribute rows in phase 1 with reviewer type 1 all move to the recipient and the
		// new task.
		certificationTaskDao.updatePhase1TaskActionReviewerInfoByEntities(idc.getId(), STATE_PHASE_1, 1, EntityType.USER, userEntityIds, recipientUser.getId(), newTaskUid);
		certificationTaskDao.updatePhase1TaskActionReviewerInfoByEntities(idc.getId(), STATE_PHASE_1, 1, EntityType.USER_ROLE, userEntityIds, recipientUser.getId(), newTaskUid);
		certificationTaskDao.updatePhase1TaskActionReviewerInfoByEntities(idc.getId(), STATE_PHASE_1, 1, EntityType.ACCOUNT, userEntityIds, recipientUser.getId(), newTaskUid);	
		certificationTaskDao.updatePhase1TaskActionReviewerInfoByEntities(idc.getId(), STATE_PHASE_1, 1, EntityType.ACCOUNT_ATTRIBUTE_VALUE, userEntityIds, recipientUser.getId(), newTaskUid);
	}

	@Override
	public void reassignEntitiesForPhase2(IdentityCertification idc, 
										  User recipientUser, 
			                              String newTaskUid,
			                              Map<EntityType, Set<Long>> entitiesMap) {
		if(entitiesMap == null || entitiesMap.isEmpty()) {
			return;
		}		
		// Unlike phase 1, each entity type here carries its own id set, and types with no ids are
		// skipped.
		for(EntityType entityType : entitiesMap.keySet()) {
			Set<Long> entityIds = entitiesMap.get(entityType);
			if(entityIds == null || entityIds.isEmpty()) {
				continue;
			}
			certificationTaskDao.updatePhase2TaskActionReviewerInfoByEntities(idc.getId(), STATE_PHASE_2, 1, entityType, entityIds, recipientUser.getId(), newTaskUid);
		}
	}

	
    /* 
     * Create task from entity ids
     */
	@Override
	public String createTask(List<Long> entityIds,
				 CertificationConstants.EntityType entityType, 
				 Integer taskState, 
				 AbstractEntity reviewer, 
				 IdentityCertification certification) {

		// Delegated states give reviewer type 2; every other state gives 1.
		Integer reviewerType = 1;
		if(taskState.equals(STATE_PHASE_1_D) || taskState.equals(STATE_PHASE_2_D)) {
			reviewerType = 2;
		}
		String taskName = constructTaskName(taskState, certification.getName(), reviewer, entityType);		
		String taskUid = createNewCertificationTask(certification, reviewer, taskName, taskState);
		// Rows are created with no action, comments, date or recipient, only the reviewer, phase
		// and task UID.
		List<CertificationTaskAction> actions = createTaskActions(taskState, entityIds, entityType, reviewer.getId(), reviewerType, null, null, null, null, taskUid);
		// Display name and reviewer type come from CertificationUtil, so the reviewer may be a
		// user or a role.
		createAndPersistTaskInfo(taskUid, new Date(), null, 1, certification.getId(),
				taskState, reviewer.getId(), CertificationUtil.getCertifierDisplayName(reviewer), taskName,
				CertificationUtil.getCertificationReviewerType(reviewer));
		certificationTaskDao.insertTaskActionsJDBC(actions);
		return taskUid;
	}
	
	/**
	 * Assembles one task info row from the arguments and inserts it; the callers here pass status
	 * 1 and a null end date.
	 */
	private void createAndPersistTaskInfo(String taskUid, Date startDate, Date endDate, Integer taskStatus,
			Long certificationId, Integer certState, Long reviewerId, String reviewerDisplayName, String taskName,
			Integer reviewerType) {
		
		CertificationTaskInfo taskInfo = new CertificationTaskInfo();
		taskInfo.setUid(taskUid);
		taskInfo.setStartDate(startDate);
		taskInfo.setEndDate(endDate);
		taskInfo.setStatus(taskStatus);
		taskInfo.setCertificationId(certificationId);
		taskInfo.setCertificationState(certState);
		taskInfo.setReviewerId(reviewerId);
		taskInfo.setReviewerDisplayName(reviewerDisplayName);
		taskInfo.setTaskName(taskName);
		taskInfo.setReviewerType(reviewerType);		
		certificationTaskDao.insertTaskInfo(taskInfo);
		
	}	

	@Override
	public CertificationTaskInfo getTaskInfo(String taskUid) throws InvalidArgumentException {
		String METHODNAME = "getTaskInfo";
		CertificationTaskInfo taskInfo;
		// Any DAO exception is logged and treated like a missing row, so callers see only
		// InvalidArgumentException.
		try {
			taskInfo = this.certificationTaskDao.getTaskInfo(taskUid);
		} catch (Exception ex) {
			__.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8010039", ex);
			taskInfo = null;
		}
		if (null == taskInfo) {
			throw new InvalidArgumentException("IAM-8010048", new String[] { taskUid });
		}		
		// The entering record is written only after the task is found, and only when FINER is
		// enabled.
		if (__.LOGGER.isLoggable(Level.FINER)) {
			String[] logArgs = new String[] { taskUid, taskInfo.getTaskName(), String.valueOf(taskInfo.getReviewerId()) };
			__.LOGGER.entering(CLASSNAME, METHODNAME, logArgs);
		}	
		return taskInfo;
	}
		
	@Override
	public CertificationTaskInfo getActiveTaskInfo(String taskUid) throws InvalidArgumentException, CertificationIllegalStateException {
		// Only status 1 counts as active. For any other status, the workflow title is fetched to
		// name the task in the exception.
		CertificationTaskInfo taskInfo = this.getTaskInfo(taskUid);		
		if (1 != taskInfo.getStatus().intValue()) {
			String title = this.certificationTaskService.getTaskTitle(taskUid);
			throw new CertificationIllegalStateException("IAM-8010049",
					new String[] { title, taskInfo.getUid() });
		}
		return taskInfo;
	}

	@Override
	public boolean isTaskActive(String taskUid)  {
		// Any exception, including an unknown UID, yields false.
		boolean isActive;
		try {
			this.getActiveTaskInfo(taskUid);
			isActive = true;
		} catch (Exception ex) {
			isActive = false;
		}
		return isActive;
	}
	
	@Override
	public List<CertificationTaskInfo> getTasksWithItemStatus(Long certificationId, Integer taskState,
			Integer itemStatus) {
		return certificationTaskDao.getTasksWithItemStatus(certificationId, taskState, itemStatus);
	}
	
	
	@Override
	public List<CertificationTaskAction> getTaskActions(String taskUid, Integer itemStatus) {
		return certificationTaskDao.getTaskActionsByItemStatus(taskUid, itemStatus);
	}
	
	
	@Override
	public String createTask(List<CertificationTaskAction> taskItems,
				 CertificationConstants.EntityType entityType, 
				 AbstractEntity reviewer, 
				 IdentityCertification certification) {
		// The certification name serves as the base of the task name.
		return createTask(taskItems, certification.getName(), entityType, reviewer, certification);
	}
	
    /* 
     * Create task from task actions
     */
	@Override
	public String createTask(List<CertificationTaskAction> taskItems,
								String baseTaskName,
								 CertificationConstants.EntityType entityType, 
								 AbstractEntity reviewer, 
								 IdentityCertification certification) {
		// The name and phase both come from the certification's current state; a null base name
		// falls back to the certification name.
		String taskName = constructTaskName(certification.getCertificationState(), baseTaskName == null ? certification.getName() : baseTaskName, reviewer, entityType);
		String taskUid = createNewCertificationTask(certification, reviewer, taskName, certification.getCertificationState());
		createAndPersistTaskInfo(taskUid, new Date(), null, 1, certification.getId(),
				certification.getCertificationState(), reviewer.getId(), CertificationUtil.getCertifierDisplayName(reviewer),taskName,
				CertificationUtil.getCertificationReviewerType(reviewer));
		// The items are changed in place: each receives the new UID and the current state as its
		// phase.
		if(taskItems != null && !taskItems.isEmpty()) { //no task items are persisted for an empty task
			for(CertificationTaskAction a : taskItems) {
				a.setTaskUid(taskUid);
				a.setPhase(certification.getCertificationState()); //its a task for items delegated inside/from current phase 
			}
			certificationTaskDao.insertTaskActionsJDBC(taskItems);
		}	
		return taskUid;
	}

	
	
	@Override
	public String delegateEntities(IdentityCertification idc,
								Long lastReviewerId,
								List<CertificationEntity> entitiesToDelegate, 
								User delegatedReviewer, 
								String comments,
								Date actionDate,
								String currentTaskUid) {
		
		// The delegated state follows the certification: phase 2 or its delegated state gives
		// STATE_PHASE_2_D, and anything else gives STATE_PHASE_1_D.
		String baseTaskName = idc.getName();
		Integer certState = STATE_PHASE_1_D;
		if(idc.getCertificationState().equals(STATE_PHASE_2) || idc.getCertificationState().equals(STATE_PHASE_2_D)) {
			certState = STATE_PHASE_2_D;
			// In phase 2 the current task's workflow title becomes the base name; when that lookup
			// fails, the certification name is kept.
			if (null != currentTaskUid) {
				try {
					baseTaskName = this.certificationTaskService.getTaskTitle(currentTaskUid);
				} catch (CertificationWorkflowException e) {
					// the certification name is kept as base task name
				}
			}
		}			
		
    	// No entity type is passed, which the delegated branches of constructTaskName never read.
    	String taskName = constructTaskName(certState, baseTaskName, delegatedReviewer, null);
		String delegatedTaskUid = createNewCertificationTask(idc, delegatedReviewer, taskName, certState);
		this.createAndPersistTaskInfo(delegatedTaskUid, actionDate, null, 1, idc.getId(), 
				certState, delegatedReviewer.getId(), delegatedReviewer.getDisplayName(), taskName, CertificationConstants.ReviewerType.USER.getKey());
		
		// The delegate's rows: type 2, no action or recipient, keeping each entity's parent id and
		// type.
		List<CertificationTaskAction> newActions = createTaskActions(certState, entitiesToDelegate, delegatedReviewer.getId(), Integer.valueOf(2), null, comments, actionDate, delegatedTaskUid, null);  
		// The delegating reviewer's rows: type 1, marked LINE_ITEM_DELEGATED with the delegate as
		// recipient, tagged with phase STATE_PHASE_2.
		List<CertificationTaskAction> updateActions = createTaskActions(STATE_PHASE_2, entitiesToDelegate, lastReviewerId, Integer.valueOf(1), LINE_ITEM_DELEGATED, comments, actionDate, currentTaskUid, delegatedReviewer.getId());
    	
    	certificationTaskDao.insertTaskActionsJDBC(newActions);
		for(CertificationTaskAction a : updateActions) {
			// Without a current task UID the update uses updateTaskActionByReviewerType; otherwise
			// it uses updateTaskAction with the task UID set on the row.
			if(currentTaskUid == null) {
				certificationTaskDao.updateTaskActionByReviewerType(a);
			}
			else
				certificationTaskDao.updateTaskAction(a);
		}
    	
		return delegatedTaskUid;
	}
	
	
	/**
	 * Appends a localized suffix, chosen by task state, to the base name after one space.
	 * Delegated states and the phase-2 user-role, account and account-attribute branches pass the
	 * recipient's display name as argument. Example: STATE_PHASE_1_D with base "Review" gives
	 * "Review " plus the IAM-8010001 text for that recipient.
	 */
	private String constructTaskName(Integer taskState, String baseTaskName, AbstractEntity recipient, EntityType entityType) {
		String taskName;						
	    	String recipientName = CertificationUtil.getCertifierDisplayName(recipient);	    	
	    	CertificationUtil.getCertificationReviewerType(recipient);
	    	if(taskState.equals(STATE_PHASE_1_D)) {
	    		taskName = baseTaskName + " ";
	    		taskName += CertificationUtil.getLocalizedString(recipient, "IAM-8010001", new String[] {recipientName});	    		
	    	}
	    	else if(taskState.equals(STATE_PHASE_1_V)) { 
	    		taskName = baseTaskName + " ";
	    		taskName += CertificationUtil.getLocalizedString(recipient, "IAM-8010006", null);
	    	}    	
	    	else if(CertificationConstants.STATE_PHASE_2.equals(taskState)) { 
	    		// entityType must be non-null when taskState is STATE_PHASE_2, because switching
	    		// on a null enum throws NullPointerException.
	    		switch(entityType) {
		    		case USER_ROLE : 
		    			taskName = baseTaskName + " ";
		    			taskName += CertificationUtil.getLocalizedString(recipient, "IAM-8010002", new String[] {recipientName});		    			
		    			break;
		    		case ACCOUNT :
		    			taskName = baseTaskName + " ";
		    			taskName += CertificationUtil.getLocalizedString(recipient, "IAM-8010003", new String[] {recipientName});
		    			break;
		    		case ACCOUNT_ATTRIBUTE_VALUE :
		    			taskName = baseTaskName + " ";
		    			taskName += CertificationUtil.getLocalizedString(recipient, "IAM-8010004", new String[] {recipientName}); 		    			
		    			break;
		    		// Other phase-2 entity types, such as USER, keep the bare base name.
		    		default :
		    			taskName = baseTaskName;
		    	}
	    	}
	    	else if(CertificationConstants.STATE_PHASE_2_D.equals(taskState)) { 
	    		taskName = baseTaskName + " ";
    			taskName += CertificationUtil.getLocalizedString(recipient, "IAM-8010001", new String[] {recipientName});	    		
	    	}
	    	else if(CertificationConstants.STATE_PHASE_2_V.equals(taskState)) { 
	    		taskName = baseTaskName + " ";
	    		taskName += CertificationUtil.getLocalizedString(recipient, "IAM-8010006", null);
	    	}
	    	else {
	    		taskName = baseTaskName;
	    	}
    	return taskName;
	}
    
    /**
     * Entity-based variant: one row per entity, copying parent id and type as well. entities must
     * be non-null, since it is iterated without a check.
     */
    private List<CertificationTaskAction> createTaskActions(Integer certState,
    														List<CertificationEntity> entities,
    														Long reviewerId,
    														Integer reviewerType,
    														Integer action,
    														String comments,
    														Date actionDate,
    														String taskUid,
    														Long recipientId) {
    	List<CertificationTaskAction> actions = new ArrayList<CertificationTaskAction>();
    	for(CertificationEntity e : entities) {
    		CertificationTaskAction a = new CertificationTaskAction();
    		a.setEntityId(e.getEntityId());
    		a.setEntityType(e.getEntityType());
    		a.setParentEntityId(e.getParentEntityId());
    		a.setParentEntityType(e.getParentEntityType());
    		a.setReviewerId(reviewerId);
    		a.setReviewerType(reviewerType);
    		a.setAction(action);
    		a.setActionComments(comments);
    		a.setActionDate(actionDate);
    		a.setTaskUid(taskUid);
    		a.setRecipientId(recipientId);
    		a.setPhase(certState);
    		actions.add(a);
    	}
    	return actions;	
    }
    
	@Override
	public List<String> getEmptyTaskUids(Long certificationId, Integer certificationState) {
		return this.certificationTaskDao.getEmptyTaskUids(certificationId, certificationState);
	}
	
	/* Fetch the delegated task actions of the given entities for the current phase of the certification
	 */
	@Override
	public List<CertificationTaskAction> getDelegatedTaskActions(List<Long> entityIds, EntityType entityType, Long certificationId) {
		List<CertificationTaskAction> delegatedTaskActions = new ArrayList<>();
		// A null id list returns an empty list without reading the certification.
		if(entityIds != null) {
			IdentityCertification idc = identityCertificationDao.read(certificationId);
	    	// The state is chosen exactly as in findDelegatedTaskUid, so the rows returned are the
	    	// delegate's rows for the certification's current phase.
	    	Integer state = STATE_PHASE_1_D;
	    	if(idc != null && (idc.getCertificationState().equals(STATE_PHASE_2) || idc.getCertificationState().equals(STATE_PHASE_2_D))) {
	    		state = STATE_PHASE_2_D;
	    	}
			delegatedTaskActions = certificationTaskDao.getTaskActionsByReviewerType(entityIds, entityType, state, 2);
		}
		return delegatedTaskActions;
	}


	@Override
	public Map<Long, Integer> getEntityActionMap(List<Long> entityIds, EntityType entityType, Integer currentPhase) {
		return certificationTaskDao.getEntityActionMapJDBC(entityIds, entityType, currentPhase);		
	}	
	
	@Override
	public List<CertificationTaskInfo> getTaskInfosByCertificationIdAndState(Long certId, List<Integer> certificationStates, List<Integer> taskStates) {
		return certificationTaskDao.getTaskInfosByCertificationIdAndState(certId, certificationStates, taskStates);
	}
	
	@Override
    public List<CertificationTaskAction> getTaskActions(Set<String> taskUids, Set<Long> entityIds, Set<EntityType> entityTypes) {
		return certificationTaskDao.getTaskActions(taskUids, entityIds, entityTypes);
	}
	
	@Override
	public List<CertificationTaskAction> getDetailTaskActions(Set<String> taskUids, Set<Long> parentEntityIds) {
		return certificationTaskDao.getDetailTaskActions(taskUids, parentEntityIds);
	}

	@Override
	public List<CertificationTaskAction> getDetailTaskActions(Set<Long> parentEntityIds, EntityType parentEntityType,
			Integer certificationState, Integer reviewerType) {
		return certificationTaskDao.getDetailTaskActions(parentEntityIds, parentEntityType, certificationState, reviewerType);
	}
	
	@Override
	public List<CertificationTaskAction> getTaskActionByTaskUid(String taskUid) {
		List<CertificationTaskAction> listOfTaskActions= certificationTaskDao.getTaskActionByTaskUid(taskUid);
		return listOfTaskActions;	
	}
	
	@Override
	public void fillCertTaskActions(List<CertificationTaskAction> certTaskActList,Integer currentState) {
		certificationTaskDao.fillCertTaskActions(certTaskActList, currentState);
	}

	@Override
	public List<CertificationTaskAction> getTaskActions(String taskUid) {
		return certificationTaskDao.getTaskActionByTaskUid(taskUid);
	}
	
	@Override
	public List<CertificationTaskAction> getTaskActions(Set<Long> entityIds, EntityType entityType,
			Integer certificationState, Integer reviewerType) {
		// The set is copied into a list, and a null set becomes an empty list.
		List<Long> entityIdList = new ArrayList<Long>();
		if(entityIds != null) {
			entityIdList.addAll(entityIds);
		}		
		List<CertificationTaskAction> actions = certificationTaskDao.getTaskActionsByReviewerType(entityIdList, entityType, certificationState, reviewerType);
		// A null DAO result is replaced by an immutable empty list, so callers must not add to it.
		if(null == actions) {
			actions = Collections.emptyList();
		}
		return actions;
	}

	
	@Override
	public void updateTaskReviewer(String taskUid, Long reviewerId, String reviewerDisplayName, Integer reviewerType) {
		certificationTaskDao.updateTaskReviewer(taskUid, reviewerId, reviewerDisplayName, reviewerType);
	}
	
	@Override
	public void updateTaskActionReviewer(String taskUid, Long reviewerId) {
		certificationTaskDao.updateTaskActionReviewer(taskUid, reviewerId);		
	}
	
	
	@Override
	public void updateTaskStatus(String taskUid, Integer status) {	
		certificationTaskDao.updateTaskStatus(taskUid, status);		
	}
	
	@Override
	public void updateTaskInfo(CertificationTaskInfo taskInfo) {	
		certificationTaskDao.updateTaskInfo(taskInfo);		
	}

	
	@Override
	public List<CertificationTaskInfo> getTaskInfoListByCert(Long certificationId) {
		return certificationTaskDao.getTaskInfoListByCert(certificationId);
	}
	
    @Override
    public List<CertificationTaskInfo> getTaskInfoListByCert(Long certificationId, PaginationContext context,
            SearchCriteria searchCriteria) {
        return certificationTaskDao.getTaskInfoListByCert(certificationId, context, searchCriteria);
    }

	@Override
	public List<CertificationTaskInfo> getTaskInfoListByTaskState(Long certificationId, Integer taskState) {
		return certificationTaskDao.getTaskInfoListByTaskState(certificationId, taskState);
	}

	
	@Override
	public String createTask(List<CertificationTaskAction> taskItems, AbstractEntity reviewer,
			IdentityCertification certification, String taskName) {
		String taskUid = createNewCertificationTask(certification, reviewer, taskName, certification.getCertificationState());
		createAndPersistTaskInfo(taskUid, new Date(), null, 1, certification.getId(),
				certification.getCertificationState(), reviewer.getId(), CertificationUtil.getCertifierDisplayName(reviewer),taskName,
				CertificationUtil.getCertificationReviewerType(reviewer));
		if(taskItems != null && !taskItems.isEmpty()) { //no task items are persisted for an empty task
			for(CertificationTaskAction a : taskItems) {
				a.setTaskUid(taskUid);
				a.setPhase(certification.getCertificationState()); //its a task for items delegated inside/from current phase 
			}
			certificationTaskDao.insertTaskActionsJDBC(taskItems);
		}	
		return taskUid;
	}
	
	@Override
	public void restoreLastReviewerInfoForUndelegatedItems(List<CertificationTaskAction> listOfDelegatedTaskActions,int certState) {
		certificationTaskDao.restoreLastReviewerInfoForUndelegatedItems(listOfDelegatedTaskActions,certState);		
	}
	
	@Override
	public Set<String> getTaskUidsByEntities(List<Long> entityIds, EntityType entityType, Integer certificationState,
			int reviewerType) {
		// Collects the distinct task UIDs across the matching rows; no match gives an empty set.
		Set<String> taskUids = new HashSet<>();
		List<CertificationTaskAction> taskActions=certificationTaskDao.getTaskActionsByReviewerTypeJDBC(entityIds, entityType, certificationState,  reviewerType);
		if(taskActions!=null && !taskActions.isEmpty()) {
			for(CertificationTaskAction taskAction: taskActions)
				taskUids.add(taskAction.getTaskUid());
		}
		return taskUids;
	}

	@Override
	public Set<String> findCompletelyDelegatedPRTasks(Set<String> prTasksForDelegatedEntities) {
		return certificationTaskDao.findCompletelyDelegatedPRTasks(prTasksForDelegatedEntities);
	}	

	
	/**
	 * Maps the numeric certification state to the phase name sent to the workflow. Values not
	 * listed fall back to "PHASE1". Example: 15 → "PHASE2_DELEGATE".
	 */
	private String getCurrentPhase(Integer state){
		switch(state){
			case 11:
				return "PHASE1";
			case 12:
				return "PHASE1_DELEGATE";
			case 13:
				return "PHASE1_VERIFICATION";
			case 14:
				return "PHASE2";
			case 15:
				return "PHASE2_DELEGATE";
			case 16:
				return "PHASE2_VERIFICATION";
			case 17:
				return "FINAL_REVIEW";
		} 
		
		return "PHASE1";
		
	}
    /**
     * Only the new and in-progress states have names; any other state returns null.
     */
    private String getState(Integer state){
    	if(STATE_NEW.equals(state)) {
    			return "NEW";
    	}
    	else if(STATE_IN_PROGRESS.equals(state)) {
    		return "IN_PROGRESS";
    	}		 
		return null;		
	}
	
	/**
	 * Setters used for injection; all collaborators except userService are dereferenced by the
	 * methods above.
	 */
	public void setCertificationTaskService(
			CertificationTaskService certificationTaskService) {
		this.certificationTaskService = certificationTaskService;
	}
	
	public void setCertificationTaskDao(CertificationTaskDao certificationTaskDao) {
		this.certificationTaskDao = certificationTaskDao;
	}

	public void setIdentityCertificationDao(IdentityCertificationDao identityCertificationDao) {
		this.identityCertificationDao = identityCertificationDao;
	}

	public void setUserService(UserService userService) {
		this.userService = userService;
	}

	/**
	 * @return the userService
	 */
	public UserService getUserService() {
		return userService;
	}

	public void setIdcUtil(CertificationUtil idcUtil) {
		this.idcUtil = idcUtil;
	}

}
