/*
 * Records certification action history: each insert method builds IDCActionHistory event rows plus
 * IDCActionHistoryScope rows that tie an event to line items or line item details, then passes
 * both lists to ActionHistoryManager.insertActionHistory in a single call. Event rows go through
 * the addEventData overloads into addEventDataInternal, which fills in the certification state,
 * resolves actor and recipient display names through UserService and RoleService, and draws an
 * event id from the CERT_ACTION_HISTORY_SEQ sequence. Scope rows draw their ids from the same
 * sequence and carry the event id, so an event has to be built before its scopes. Scopes come
 * either from explicit entity id lists or from CertificationTaskAction rows, where an action
 * without a parent entity id is a line item and one with a parent is a line item detail. The
 * createCompleteEventFor... methods only append to caller-owned lists and leave persisting to the
 * caller, and every collaborator is injected through a setter.
 */
package oracle.iam.certification.impl;

import static oracle.iam.certification.vo.CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL;
import static oracle.iam.certification.vo.CertificationConstants.ACTION_HISTORY_ID_TYPE_NONE;
import static oracle.iam.certification.vo.CertificationConstants.CERTIFIER_TYPE_REVIEWERS_IN_ROLE;
import static oracle.iam.certification.vo.CertificationConstants.LINE_ITEM_DELEGATED;
import static oracle.iam.certification.vo.CertificationConstants.STATE_PHASE_1;
import static oracle.iam.certification.vo.CertificationConstants.STATE_PHASE_1_D;
import static oracle.iam.certification.vo.CertificationConstants.STATE_PHASE_1_V;
import static oracle.iam.certification.vo.CertificationConstants.STATE_PHASE_2;
import static oracle.iam.certification.vo.CertificationConstants.STATE_PHASE_2_D;
import static oracle.iam.certification.vo.CertificationConstants.STATE_PHASE_2_V;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.dao.CertificationTaskDao;
import oracle.iam.certification.dao.SequenceDao;
import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.manager.ActionHistoryManager;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.CertificationConstants.ReviewerType;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.api.RoleService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.User;

public class ActionHistoryHelper {

	private static String CLASSNAME = ActionHistoryHelper.class.getName();
	
	/**
	 * Collaborators used by the methods below; no constructor sets them, so each has to be
	 * injected through its setter before any method that reaches it runs (roleService is only
	 * touched for role recipients, userCertificationManager only on the phase 2 undelegate path).
	 */
	private IDCManager idcManager;
	private ActionHistoryManager actionHistoryManager;
	private CertificationTaskManager certificationTaskManager;
	private UserCertificationManager userCertificationManager;
	private UserService userService;
	private RoleService roleService;
	private SequenceDao sequenceDao;
	private CertificationTaskDao certificationTaskDao;
	
	/**
	 * Same as the full overload with a null recipient type, which makes addEventDataInternal
	 * resolve a non-null recipientId as a user and record the USER reviewer type.
	 */
	public void insertEventWithSingleEventScope(Long certificationId, Integer action, Date eventTimestamp, Long actorId,
			String actorTaskUId, Long recipientId, String recipientTaskUId,Long relatedCertId, String comments, Long lineItemEId,
			Long lineItemDetailEId, EntityType lineItemDetailType) {
		insertEventWithSingleEventScope(certificationId, action, eventTimestamp, actorId, actorTaskUId, recipientId, recipientTaskUId,null, relatedCertId, comments, lineItemEId, lineItemDetailEId, lineItemDetailType);
	}
	
	/**
	 * Writes exactly one event with at most one scope row: the scope is skipped by addEventScope
	 * when lineItemEId is null, in which case only the event row is inserted.
	 */
	public void insertEventWithSingleEventScope(Long certificationId, Integer action, Date eventTimestamp, Long actorId,
			String actorTaskUId, Long recipientId, String recipientTaskUId, Long recipientType, Long relatedCertId, String comments, Long lineItemEId,
			Long lineItemDetailEId, EntityType lineItemDetailType) {
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope> ();
		addEventData(action, certificationId, actorId, actorTaskUId, recipientId, recipientTaskUId, recipientType, comments, eventTimestamp, relatedCertId, actionHistoryList);
		// The list was created empty just above and addEventDataInternal appends exactly one
		// event, so index 0 is the event whose id the scope must reference.
		Long eventId = actionHistoryList.get(0).getEventId();
		// The certification type is stored on every scope row, so it is read once here before the
		// scope is built.
		IdentityCertification idc = idcManager.getCertification(certificationId);
		Integer certType = idc.getType();
		addEventScope(certificationId, eventId, lineItemEId, lineItemDetailEId, lineItemDetailType, actionHistoryScopeList,certType);
		actionHistoryManager.insertActionHistory (actionHistoryList, actionHistoryScopeList);
	}

	/**
	 * A null id list means nothing is written at all, not even the event row; an empty list writes
	 * the event with no scopes.
	 */
	public void insertEventWithLineItemScope(Long certificationId, Integer action,
			Date eventTimestamp, Long actorId, String actorTaskUId,
			Long recipientId, String recipientTaskUId,Long relatedCertId, String comments,
			List<Long> listOfLineItemEIds, Long lineItemDetailEId,
			EntityType lineItemDetailType) {
		if(listOfLineItemEIds != null) {
			List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory> ();
			List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope> ();
			// This overload passes no recipient type, so a non-null recipient is always resolved
			// as a user.
			addEventData(action, certificationId, actorId, actorTaskUId, recipientId, recipientTaskUId, comments, eventTimestamp,relatedCertId, actionHistoryList);
			Long eventId = actionHistoryList.get(0).getEventId();
			// One scope row per non-null line item id, all sharing the given detail id and detail
			// type.
			addEventScopeForLineItems(certificationId, listOfLineItemEIds, eventId,
					lineItemDetailEId, lineItemDetailType, actionHistoryScopeList);
			actionHistoryManager.insertActionHistory (actionHistoryList, actionHistoryScopeList);
		}
	}

	/**
	 * Returns the task action list it scoped, so a caller that passed null gets back the actions
	 * fetched for the recipient task. Only actions with no parent entity id (line items) produce
	 * scopes, each with the ALL detail id and EntityType.ALL.
	 */
	public List<CertificationTaskAction> insertEventWithLineItemScopeByCertTaskActions(Long certificationId, Integer action,
			Date eventTimestamp, Long actorId, String actorTaskUId,
			Long recipientId, String recipientTaskUId,Long relatedCertId, String comments, Integer certState,Integer certType,
			List<CertificationTaskAction> listOfCertTaskActions,Long recipientType) {
		// With no actions supplied, the line items are taken from the recipient's task; the list
		// built on the next line is replaced by the lookup result.
		if(listOfCertTaskActions == null) {
			listOfCertTaskActions = new ArrayList<CertificationTaskAction> ();
			listOfCertTaskActions = certificationTaskManager.getTaskActionByTaskUid(recipientTaskUId);
		}
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope> ();
		// A null state selects the overload that makes addEventDataInternal read the state from
		// the certification; otherwise the given state is recorded without a lookup.
		if(certState==null)
			addEventData(action, certificationId, actorId, actorTaskUId, recipientId, recipientTaskUId,comments, eventTimestamp,relatedCertId, actionHistoryList,recipientType);
		else
			addEventData(action, certificationId, actorId, actorTaskUId, recipientId, recipientTaskUId,recipientType,comments, eventTimestamp,relatedCertId, actionHistoryList,certState);

		Long eventId = actionHistoryList.get(0).getEventId();
		// A null type takes the overload that always reads the type from the certification; a
		// given type is used as is.
		if(certType == null){
			addEventScopeForLineItemByCertTaskActions(certificationId, eventId, listOfCertTaskActions, ACTION_HISTORY_ID_TYPE_ALL,
					EntityType.ALL, actionHistoryScopeList);
		}
		else {
			addEventScopeForLineItemByCertTaskActions(certificationId, eventId, listOfCertTaskActions, ACTION_HISTORY_ID_TYPE_ALL,
					EntityType.ALL, actionHistoryScopeList, certType);
		}
		actionHistoryManager.insertActionHistory (actionHistoryList, actionHistoryScopeList);
		return listOfCertTaskActions;
	}
	/**
	 * Action code 1 with ALL for both the line item and the detail, so one scope row covers the
	 * whole certification.
	 */
	public void insertGenerateScheduledEvent(Long certificationId, Date eventTimestamp, Long actorId,
			String actorTaskUId, Long recipientId, String recipientTaskUId, Long recipientType) {					
		insertEventWithSingleEventScope(certificationId, 1, eventTimestamp, actorId, actorTaskUId, 
				recipientId, recipientTaskUId, recipientType, null, null, ACTION_HISTORY_ID_TYPE_ALL,
				ACTION_HISTORY_ID_TYPE_ALL, EntityType.ALL);
	}

	/**
	 * Passes null actions, so the line items are those of the recipient task, and returns that
	 * fetched list to the caller.
	 */
	public List<CertificationTaskAction> insertGenerateScheduledEventWithLineItemScope(Long certificationId, Date eventTimestamp, Long actorId,
			String actorTaskUId, Long recipientId, String recipientTaskUId, Integer certState,Integer certType, Long reviewerType) {					
		return insertEventWithLineItemScopeByCertTaskActions(certificationId, 1, eventTimestamp, actorId, actorTaskUId, 
				recipientId, recipientTaskUId,null, null, certState, certType, null, reviewerType);
	}

	/**
	 * No recipient is given, so the recipient display name stays empty and no reviewer type is
	 * recorded; the detail id is NONE rather than ALL.
	 */
	public void insertClaimAutomaticallyEvent(Long certificationId, Date eventTimestamp, Long actorId) {					
		insertEventWithSingleEventScope(certificationId, 3, eventTimestamp, actorId, null, 
				null, null, null, null, ACTION_HISTORY_ID_TYPE_ALL,
				ACTION_HISTORY_ID_TYPE_NONE, EntityType.ALL);
	}

	/**
	 * Unlike the other single-scope wrappers, this one records the related certification id on the
	 * event.
	 */
	public void insertGenerateReassignedEvent(Long certificationId,
			Date eventTimestamp, Long actorId, String actorTaskUId, 
			Long recipientId, String recipientTaskUId, Long relatedCertId) {					
		insertEventWithSingleEventScope(certificationId, 2, eventTimestamp, actorId, actorTaskUId, 
				recipientId, recipientTaskUId, relatedCertId, null, ACTION_HISTORY_ID_TYPE_ALL,
				ACTION_HISTORY_ID_TYPE_ALL, EntityType.ALL);
	}

	/**
	 * Action code 5, scoped to the listed line items; a null list writes nothing (see
	 * insertEventWithLineItemScope).
	 */
	public void insertReassignEvent(Long certificationId, Date eventTimestamp, Long actorId,
			String actorTaskUId, Long recipientId, String recipientTaskUId, String comments, Long relatedCertId,
			List<Long> listOfLineItemEIds) {					
		insertEventWithLineItemScope(certificationId, 5, eventTimestamp, actorId, actorTaskUId, recipientId,
				recipientTaskUId,relatedCertId, comments, listOfLineItemEIds, ACTION_HISTORY_ID_TYPE_ALL, EntityType.ALL);
	}

	/**
	 * Action code 6. In phase 1 states the listed line items are scoped with ALL details; in phase
	 * 2 states the delegated task actions supply detail scopes. In any other state the event row
	 * is still inserted but without scope rows.
	 */
	public void insertDelegateEvent(Long certificationId, Date eventTimestamp, Long actorId, String actorTaskUId, 
			Long recipientId, String delegatedTaskUId, String comments, List<Long> listOfLineItemEIds,
			List<CertificationTaskAction> listOfDelegatedTaskActions) {
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope> ();
		addEventData(6, certificationId, actorId, actorTaskUId, recipientId, delegatedTaskUId, comments, eventTimestamp,null, actionHistoryList);
		Long eventId = actionHistoryList.get(0).getEventId();
		Integer certState = getCertificationState(certificationId);
		// The three phase 1 constants and the three phase 2 constants are each treated as one
		// phase when choosing how to scope.
		if(certState.equals(STATE_PHASE_1) || certState.equals(STATE_PHASE_1_V) || certState.equals(STATE_PHASE_1_D)) {
			addEventScopeForLineItems(certificationId, listOfLineItemEIds, eventId,
					ACTION_HISTORY_ID_TYPE_ALL, EntityType.ALL, actionHistoryScopeList);
		} 
		else if(certState.equals(STATE_PHASE_2) || certState.equals(STATE_PHASE_2_V) || certState.equals(STATE_PHASE_2_D)) {
			// Only delegated actions that have a parent entity id become scopes, with the parent
			// as line item and the action's entity as detail.
			addEventScopeForLineItemDetailByCertTaskActions(certificationId, eventId, listOfDelegatedTaskActions,
					actionHistoryScopeList);
		}
		actionHistoryManager.insertActionHistory (actionHistoryList, actionHistoryScopeList);
	}

	/**
	 * Writes one event with action code 7 per distinct task uid among the actions, each addressed
	 * to that task's reviewer, then attaches each action to the event of its own task.
	 */
	public void insertUnDelegateEvent(Long certificationId, Date eventTimestamp, Long actorId, String actorTaskUId, 
			List<CertificationTaskAction> listOfUndelegatedTaskActions, String comments) {					
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope> ();
		IdentityCertification idc = idcManager.getCertification(certificationId);
		Integer certType = idc.getType();
		List<CertificationTaskAction> ListOfUniqueUndelegatedTaskActions = new ArrayList<CertificationTaskAction> ();
		Set<String> uniqueTaskUIds = new HashSet<String> ();
		// one event per distinct task uid
		for(CertificationTaskAction taskAction : listOfUndelegatedTaskActions) {
			// Null actions are dropped here; the first action seen for a task uid decides the
			// event's recipient reviewer id.
			if((taskAction!=null)&&(!uniqueTaskUIds.contains(taskAction.getTaskUid()))) {
				uniqueTaskUIds.add(taskAction.getTaskUid());
				ListOfUniqueUndelegatedTaskActions.add(taskAction);
			}
		}
		for(CertificationTaskAction undelegatedTaskAction : ListOfUniqueUndelegatedTaskActions) {
			addEventData(7, certificationId, actorId, actorTaskUId, undelegatedTaskAction.getReviewerId(),
					undelegatedTaskAction.getTaskUid(), comments, eventTimestamp,null, actionHistoryList);
		}
		// The state is read after the events are built; states outside both phases leave the
		// events without scope rows.
		Integer certState = getCertificationState(certificationId);
		if(certState.equals(STATE_PHASE_1) || certState.equals(STATE_PHASE_1_V) || certState.equals(STATE_PHASE_1_D)) {
			for(CertificationTaskAction undelegatedTaskAction : listOfUndelegatedTaskActions) {
				// Finds the event created above for this action's task; a null result means no
				// event matched and the action is skipped.
				Long eventId = getEventIdByRecipientTaskUId(actionHistoryList, undelegatedTaskAction.getTaskUid());
				if(eventId != null) {
					addEventScope(certificationId, eventId, undelegatedTaskAction.getEntityId(),
						ACTION_HISTORY_ID_TYPE_ALL, EntityType.ALL, actionHistoryScopeList,certType);
				}
			}
		} 
		else if(certState.equals(STATE_PHASE_2) || certState.equals(STATE_PHASE_2_V) || certState.equals(STATE_PHASE_2_D)) {
			for(CertificationTaskAction undelegatedTaskAction : listOfUndelegatedTaskActions) {
				Long eventId = getEventIdByRecipientTaskUId(actionHistoryList, undelegatedTaskAction.getTaskUid());
				// In phase 2 only detail actions are scoped, using the parent entity as line item;
				// actions without a parent are ignored.
				if(undelegatedTaskAction.getParentEntityId() != null) {
					addEventScope(certificationId, eventId, undelegatedTaskAction.getParentEntityId(),
							undelegatedTaskAction.getEntityId(), undelegatedTaskAction.getEntityType(), actionHistoryScopeList,certType);
				}
			}
		}
		actionHistoryManager.insertActionHistory (actionHistoryList, actionHistoryScopeList);		
	}

	/**
	 * Maps the line item decision through getLineItemAction; a decision with no mapping writes
	 * nothing. Example: LINE_ITEM_REVOKED gives code 9, a single event scoped to each listed line
	 * item with ALL details.
	 */
	public void insertLineItemDecisionEvent(Long certificationId, Date eventTimestamp, 
			Integer certified, String actorTaskUId, List<Long> listOfLineItemEIds,
			EntityType lineItemEntityType, String comments) {					
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope> ();
		Integer actionHistoryEvent = getLineItemAction(certified);
		if (actionHistoryEvent != null) {	
			addEventData(actionHistoryEvent, certificationId, null, actorTaskUId, null, null, comments, eventTimestamp,null, actionHistoryList);
			Long eventId = actionHistoryList.get(0).getEventId();
			if(actionHistoryEvent.equals(4)){ //claim
				// The claim event is scoped to the line items alone (NONE detail), and a second
				// event carries the detail scopes below.
				addEventScopeForLineItems(certificationId, listOfLineItemEIds, eventId,
						ACTION_HISTORY_ID_TYPE_NONE, EntityType.NONE, actionHistoryScopeList);
				// Code 26 is appended as the second event; since the list held only the claim
				// event, it sits at index 1.
				addEventData(26, certificationId, null, actorTaskUId, null, null, comments, eventTimestamp,null, actionHistoryList);
				// now process all line item details
				eventId = actionHistoryList.get(1).getEventId();
				Set<String> setOfTaskUIds = new HashSet<String>();
				setOfTaskUIds.add(actorTaskUId);
				// A null id list becomes an empty set so the lookups below always receive a set.
				Set<Long> setOfLineItemEIds = (listOfLineItemEIds == null ? new HashSet<Long>() : new HashSet<Long>(listOfLineItemEIds));
				// task actions of the detail line items below the claimed line items
				List<CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction> ();
				if(actorTaskUId != null) { // claim made from a task
					listOfCertTaskActions = certificationTaskManager.getDetailTaskActions(setOfTaskUIds, setOfLineItemEIds);
				} else { // claim issued automatically
					// Looks up detail actions by line item ids, entity type and the
					// certification's current state, passing 1 as the final argument.
					listOfCertTaskActions = certificationTaskManager.getDetailTaskActions(setOfLineItemEIds,lineItemEntityType,getCertificationState(certificationId),1);
				}
				// A null or empty result leaves the second event with no scope rows, though it is
				// still inserted.
				if ( (listOfCertTaskActions!=null) && (!listOfCertTaskActions.isEmpty()) )
					addEventScopeForLineItemDetailByCertTaskActions(certificationId, eventId, listOfCertTaskActions, actionHistoryScopeList);
			} else {
				addEventScopeForLineItems(certificationId, listOfLineItemEIds, eventId,
						ACTION_HISTORY_ID_TYPE_ALL, EntityType.ALL, actionHistoryScopeList);
			}
			actionHistoryManager.insertActionHistory (actionHistoryList, actionHistoryScopeList);
		}
	}

	/**
	 * Called only after its caller found matching task actions; a null event code writes nothing.
	 * The list must be non-null, and only actions with a parent entity id become scopes.
	 */
	private void insertPhase2LineItemDecisionEvent(Long certificationId, Date eventTimestamp, 
			Integer actionHistoryEvent, String actorTaskUId, List<CertificationTaskAction> listOfCertTaskActions,
			String comments) {					
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope> ();
		IdentityCertification idc = idcManager.getCertification(certificationId);
		Integer certType = idc.getType();
		
		if (actionHistoryEvent != null) {	
			addEventData(actionHistoryEvent, certificationId, null, actorTaskUId, null, null, comments, eventTimestamp,null, actionHistoryList);
			Long eventId = actionHistoryList.get(0).getEventId();
			for(CertificationTaskAction certTaskAction : listOfCertTaskActions) {
				if(certTaskAction.getParentEntityId() != null) {
						addEventScope(certificationId, eventId, certTaskAction.getParentEntityId(), certTaskAction.getEntityId(),
								certTaskAction.getEntityType(), actionHistoryScopeList,certType);
				}
			}
			actionHistoryManager.insertActionHistory (actionHistoryList, actionHistoryScopeList);
		}
	}
	
	/**
	 * Action code 14 with no actor, so addEventDataInternal takes the actor from the current
	 * caller or falls back to the scheduler identity.
	 */
	public void insertCloseEvent(Long certificationId, Date eventTimestamp) {					
		insertEventWithSingleEventScope(certificationId, 14, eventTimestamp, null, null, 
				null, null, null, null, ACTION_HISTORY_ID_TYPE_ALL,
				ACTION_HISTORY_ID_TYPE_ALL, EntityType.ALL);
	}
	
	public void insertEnterP1Event(IdentityCertification certification, Date eventTimestamp, String recipientTaskUId) {
		insertEnterP1Event(certification, eventTimestamp, recipientTaskUId, null);
	}

	/**
	 * The recipient is the reviewer of the given task, and the actor is the cert server id, which
	 * addEventDataInternal displays as System without a user lookup. getTaskInfo must return a
	 * task for this uid.
	 */
	public void insertEnterP1Event(IdentityCertification certification, Date eventTimestamp, String recipientTaskUId,Long recipientType) {
		CertificationTaskInfo p1TaskInfo = certificationTaskManager.getTaskInfo(recipientTaskUId);
		Long recipientId = p1TaskInfo.getReviewerId();
		insertEventWithSingleEventScope(certification.getId(), 15, eventTimestamp, 
				CertificationConstants.ACTION_HISTORY_CERT_SERVER_ID, null, recipientId, recipientTaskUId,recipientType, null, null,
				ACTION_HISTORY_ID_TYPE_ALL, ACTION_HISTORY_ID_TYPE_ALL, EntityType.ALL);			
	}
	
	// Inserted by the cert server on entering phase 1, scoped to the line items of the task.
	public void insertEnterP1EventWithLineItemScope(IdentityCertification certification, Date eventTimestamp,String recipientTaskUId,
			Long recipientId,List<CertificationTaskAction> actions) {
		Long recipientType = null;
		// Here the role recipient type follows the certification's certifier being a Role, not the
		// task's reviewer type as in insertEnterPhase1VerificationEvent.
		if(certification.getCertifier() instanceof Role){
			recipientType = CERTIFIER_TYPE_REVIEWERS_IN_ROLE;	
		}
		// Passes the given actions, which may be null, in which case the recipient task's actions
		// are fetched; the state and type come from the certification object, so neither is looked
		// up again.
		insertEventWithLineItemScopeByCertTaskActions(certification.getId(), 15, eventTimestamp, 
				CertificationConstants.ACTION_HISTORY_CERT_SERVER_ID, null, recipientId, recipientTaskUId,null, null, 
				certification.getCertificationState(),certification.getType(), actions,recipientType);		
	}

	/**
	 * Action code 17 with one scope row covering the whole certification; the recipient is the
	 * task's reviewer.
	 */
	public void insertEnterPhase1VerificationEvent(IdentityCertification certification, Date eventTimestamp, String recipientTaskUId) {
		CertificationTaskInfo p1TaskInfo = certificationTaskManager.getTaskInfo(recipientTaskUId);
		Long recipientId = p1TaskInfo.getReviewerId();
		Long recipientType = null;
		Integer taskReviewerType = p1TaskInfo.getReviewerType();
		// A role recipient type is set only when the task's reviewer type equals the ROLE key; a
		// null reviewer type leaves the recipient treated as a user.
		if((taskReviewerType!=null) && (taskReviewerType.equals(ReviewerType.ROLE.getKey()))) {
			recipientType = CERTIFIER_TYPE_REVIEWERS_IN_ROLE;	
		}
		insertEventWithSingleEventScope(certification.getId(), 17, eventTimestamp, 
				CertificationConstants.ACTION_HISTORY_CERT_SERVER_ID, null, recipientId, recipientTaskUId, recipientType, null, null,
				ACTION_HISTORY_ID_TYPE_ALL, ACTION_HISTORY_ID_TYPE_ALL, EntityType.ALL);					
	}
	
	
	// Inserted by the cert server on entering phase 1 verification, scoped to the line items of the task.
	public void insertEnterPhase1VerificationEventWithLineItemScope(IdentityCertification certification,
			Date eventTimestamp, String recipientTaskUId) {
		CertificationTaskInfo p1TaskInfo = certificationTaskManager.getTaskInfo(recipientTaskUId);
		Long recipientId = p1TaskInfo.getReviewerId();
		// Role recipient type is chosen from the certifier object, and null actions make the line
		// items come from the recipient task.
		Long recipientType = (certification.getCertifier() instanceof Role ? CERTIFIER_TYPE_REVIEWERS_IN_ROLE: null);
		insertEventWithLineItemScopeByCertTaskActions(certification.getId(), 17, eventTimestamp, 
				CertificationConstants.ACTION_HISTORY_CERT_SERVER_ID, null, recipientId, recipientTaskUId,null, null,certification.getCertificationState(),
				certification.getType(), null,recipientType);		
	}

	/**
	 * Delegates to insertPhase2TransitionEvents with code 18, writing one event per phase 2 task
	 * that has actions.
	 */
	public void insertEnterPhase2Event(IdentityCertification certification, Date eventTimestamp) {
		insertPhase2TransitionEvents(certification.getId(), eventTimestamp, 18, STATE_PHASE_2);
	}
	
	/**
	 * The event timestamp is the current time, not a caller value.
	 */
	public void insertSkipPhase2Event(IdentityCertification certification,
			List<CertificationEntity> skipPhase2HistoryUpdateEntities) {
		insertSkipPhase2TransitionEvents(certification.getId(), new Date(), STATE_PHASE_2, skipPhase2HistoryUpdateEntities);
	}

	/**
	 * Same per-task flow as insertEnterPhase2Event but with code 20; tasks are still looked up
	 * with STATE_PHASE_2.
	 */
	public void insertEnterPhase2VerificationEvent(
			IdentityCertification certification, Date eventTimestamp) {
		insertPhase2TransitionEvents(certification.getId(), eventTimestamp, 20, STATE_PHASE_2);
	}

	/**
	 * Action code 21 with one certification-wide scope; the recipient type is chosen from the
	 * task's reviewer type as in the phase 1 verification event.
	 */
	public void insertEnterFinalReviewEvent(
			IdentityCertification certification, Date eventTimestamp,
			String recipientTaskUId) {
		CertificationTaskInfo finalReviewTaskInfo = certificationTaskManager.getTaskInfo(recipientTaskUId);
		Long recipientId = finalReviewTaskInfo.getReviewerId();
		Long recipientType = null;
		Integer taskReviewerType= finalReviewTaskInfo.getReviewerType();
		if((taskReviewerType!=null) && (taskReviewerType.equals(ReviewerType.ROLE.getKey()))) {
			recipientType = CERTIFIER_TYPE_REVIEWERS_IN_ROLE;
		}
		insertEventWithSingleEventScope(certification.getId(), 21, eventTimestamp, 
				CertificationConstants.ACTION_HISTORY_CERT_SERVER_ID, null, recipientId, recipientTaskUId, recipientType, null,null, 
				ACTION_HISTORY_ID_TYPE_ALL, ACTION_HISTORY_ID_TYPE_ALL, EntityType.ALL);					
		
	}
	
	/**
	 * Writes one event for all entities whose decision was carried over, with one detail scope per
	 * entity; addEventScope drops entities with no parent entity id.
	 */
	private void insertSkipPhase2TransitionEvents(Long certificationId,
			Date eventTimestamp, Integer certificationState, List<CertificationEntity> entitiesWithCopiedDecision) {
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope> ();
		IdentityCertification idc = idcManager.getCertification(certificationId);
		Integer certType = idc.getType();
		
		if (entitiesWithCopiedDecision != null && !entitiesWithCopiedDecision.isEmpty()) {
			int transitionEvent = 28; //Copied Event
			addEventData(transitionEvent, certificationId,
					CertificationConstants.ACTION_HISTORY_CERT_SERVER_ID,
					null, null, null,
					null, eventTimestamp, null,
					actionHistoryList);
			Long eventId = actionHistoryList.get(0).getEventId();
			
			for (CertificationEntity certEntity : entitiesWithCopiedDecision) {
				addEventScope(certificationId, eventId,
						certEntity.getParentEntityId(),
						certEntity.getEntityId(),
						certEntity.getEntityType(),	actionHistoryScopeList, certType);
			}
		}

		// Runs even when no entities were given, in which case both lists passed are empty.
		actionHistoryManager.insertActionHistory (actionHistoryList, actionHistoryScopeList);		
	}
	
	/**
	 * Line item scoped form of insertEnterFinalReviewEvent; the role recipient type follows the
	 * certifier being a Role.
	 */
	public void insertEnterFinalReviewEventWithLineItemScope(
			IdentityCertification certification, Date eventTimestamp,
			String recipientTaskUId) {
		CertificationTaskInfo p1TaskInfo = certificationTaskManager.getTaskInfo(recipientTaskUId);
		Long recipientId = p1TaskInfo.getReviewerId();
		Long recipientType = null;
		if(certification.getCertifier() instanceof Role){
			recipientType = CERTIFIER_TYPE_REVIEWERS_IN_ROLE;	
		}
		insertEventWithLineItemScopeByCertTaskActions(certification.getId(), 21, eventTimestamp, 
				CertificationConstants.ACTION_HISTORY_CERT_SERVER_ID, null, recipientId, recipientTaskUId,null, null, certification.getCertificationState(),certification.getType(), null,recipientType);
	}

	/**
	 * For each task in the given state, writes one event addressed to the task's reviewer and
	 * scoped to that reviewer's detail actions; tasks with no actions get no event.
	 */
	private void insertPhase2TransitionEvents(Long certificationId,
			Date eventTimestamp, Integer transitionEvent, Integer certificationState) {
		// Declared outside the loop and reset at the top of each pass, so a role type from one
		// task never carries over to the next.
		Long reviewerType = null;
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope> ();
		IdentityCertification idc = idcManager.getCertification(certificationId);
		Integer certType = idc.getType();
		
		List<CertificationTaskInfo> listOfTasks = certificationTaskManager.getTaskInfo(certificationId,certificationState);
		if (listOfTasks != null && !listOfTasks.isEmpty()) {
			for (CertificationTaskInfo taskInfo : listOfTasks) {
				// Get all line item content assigned to this task (irrespective of parent) so we have the details of all line item details as well to generate a history event scope
				reviewerType = null;
				Long recipientId = taskInfo.getReviewerId();
				// Only the ROLE reviewer type key switches the recipient to a role; any other or
				// null type resolves the recipient as a user.
				if(taskInfo.getReviewerType()!= null && taskInfo.getReviewerType().equals(ReviewerType.ROLE.getKey())){				
					reviewerType = CERTIFIER_TYPE_REVIEWERS_IN_ROLE;
				}
				List<CertificationTaskAction> listOfP2TaskActions = new ArrayList<CertificationTaskAction>();
				listOfP2TaskActions = certificationTaskManager.getTaskActionByTaskUid(taskInfo.getUid());
				if(listOfP2TaskActions!=null && !listOfP2TaskActions.isEmpty()){
					addEventData(transitionEvent, certificationId,
							CertificationConstants.ACTION_HISTORY_CERT_SERVER_ID,
							null, recipientId, taskInfo.getUid(),
							null, eventTimestamp, null,
							actionHistoryList, reviewerType);
					// Each task gets exactly one event, so looking up by the task uid returns the
					// event just appended for it.
					Long eventId = getEventIdByRecipientTaskUId(actionHistoryList, taskInfo.getUid());
					if (listOfP2TaskActions != null && !listOfP2TaskActions.isEmpty()) {
						for (CertificationTaskAction certTaskAction : listOfP2TaskActions) {
							if (certTaskAction.getParentEntityId() != null) {
								// Detail actions owned by another reviewer within the same task
								// are left out of this task's event scope.
								if ((certTaskAction.getReviewerId() != null) && (certTaskAction.getReviewerId().equals(recipientId))) {
									addEventScope(certificationId, eventId,
											certTaskAction.getParentEntityId(),
											certTaskAction.getEntityId(),
											certTaskAction.getEntityType(),
											actionHistoryScopeList, certType);
								}
							}
						}
					}
				}
			}
			// All tasks' events and scopes are inserted together; nothing is inserted when no
			// tasks are found.
			actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		}
	}
	
	/**
	 * Writes one event for a review task and scopes it according to the phase. The certState
	 * argument is dereferenced, so callers must pass a non-null state. A null or empty action list
	 * writes nothing.
	 */
	public void insertReviewTaskEvent(Long certificationId,
			Date eventTimestamp, Integer reviewTaskEvent, Long actorId,
			String actorTaskUId, Long recipientId, String recipientTaskUId,
			List<CertificationTaskAction> listOfReviewTaskActions, Integer certState) {
		if(listOfReviewTaskActions != null && !listOfReviewTaskActions.isEmpty()) {
			IdentityCertification idc = idcManager.getCertification(certificationId);
			Integer certType = idc.getType();
			
			List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory> ();
			List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope> ();
			
			// Code 30 is the only one recorded with a role recipient; every other code resolves
			// the recipient as a user.
			if (reviewTaskEvent != null && reviewTaskEvent.equals(30)) {
				addEventData(reviewTaskEvent, certificationId, actorId,actorTaskUId, recipientId, 
						recipientTaskUId, null, eventTimestamp, null,
						actionHistoryList, CERTIFIER_TYPE_REVIEWERS_IN_ROLE);
			}
			else{
				addEventData(reviewTaskEvent, certificationId, actorId,
						actorTaskUId, recipientId, recipientTaskUId, null,
						eventTimestamp, null, actionHistoryList);
			}
	
			Long eventId = actionHistoryList.get(0).getEventId();
	
			// Outside the phase 2 states, only line item actions with no parent and no recipient
			// are scoped, each with ALL details.
			if (!certState.equals(STATE_PHASE_2) && !certState.equals(STATE_PHASE_2_V) && !certState.equals(STATE_PHASE_2_D)) {
				for (CertificationTaskAction certTaskAction : listOfReviewTaskActions) {
					if (certTaskAction.getParentEntityId() == null && certTaskAction.getRecipientId() == null) {
						addEventScope(certificationId, eventId,
								certTaskAction.getEntityId(),
								ACTION_HISTORY_ID_TYPE_ALL, EntityType.ALL,
								actionHistoryScopeList,certType);
					}
				}
			} else {
				// In phase 2 states, each detail action is scoped under its parent line item with
				// its own entity type.
				for (CertificationTaskAction certTaskAction : listOfReviewTaskActions) {
					EntityType entityType = certTaskAction.getEntityType();
					if (certTaskAction.getParentEntityId() != null) {
						addEventScope(certificationId, eventId,
							certTaskAction.getParentEntityId(),
							certTaskAction.getEntityId(), entityType,
							actionHistoryScopeList,certType);
					}
				}
			}
			actionHistoryManager.insertActionHistory (actionHistoryList, actionHistoryScopeList);
		}
	}

	/**
	 * Writes one decision event scoped to a user line item's roles, accounts and account attribute
	 * values. All three lists must be non-null since size() is called on them; an empty list adds
	 * no scopes of that type.
	 */
	public void insertUserEntitlementsDecisionEvent(Long certificationId,
			Date eventTimestamp, Integer certified, String actorTaskUId, Long lineItemEId,
			List<Long> roleEntityIds, List<Long> accountEntityIds, List<Long> accountAttributeEntityIds, String comments) {					
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope> ();
		// getAction turns a null decision into code 12 and an unmapped status into a null action
		// code.
		Integer action = getAction(certified);
		addEventData(action, certificationId, null, actorTaskUId, null, null, comments, eventTimestamp,null, actionHistoryList);
		Long eventId = actionHistoryList.get(0).getEventId();
		if (roleEntityIds.size() != 0) {
			addEventScopeForLineItemDetails(certificationId, lineItemEId, eventId,
								roleEntityIds, EntityType.USER_ROLE, actionHistoryScopeList);
		}
		if (accountEntityIds.size() != 0) {
			addEventScopeForLineItemDetails(certificationId, lineItemEId, eventId,
								accountEntityIds, EntityType.ACCOUNT, actionHistoryScopeList);
		}
		if (accountAttributeEntityIds.size() != 0) {
			addEventScopeForLineItemDetails(certificationId, lineItemEId, eventId,
								accountAttributeEntityIds, EntityType.ACCOUNT_ATTRIBUTE_VALUE, actionHistoryScopeList);
		}	
		actionHistoryManager.insertActionHistory (actionHistoryList, actionHistoryScopeList);
	}

	/**
	 * Finds the actor task's actions for the given role, account and attribute entity ids and,
	 * when any exist, writes a phase 2 decision event scoped to those detail actions.
	 */
	public void insertUserCertificationPhase2LineItemDecisionEvent(
			Long certificationId, Date eventTimestamp, Integer certified,
			String actorTaskUId, Set<Long> roleEntityIds,
			Set<Long> accountEntityIds, Set<Long> accountAttributeEntityIds,
			String comments) {
		Integer actionHistoryEvent = getLineItemAction(certified);
		
		Set<String> taskUids = new HashSet<String>();
		taskUids.add(actorTaskUId);
		List<CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction> ();
		listOfCertTaskActions = getListOfUserCertTaskActionsByEntityIds(taskUids, roleEntityIds,accountEntityIds,accountAttributeEntityIds);
		
		// With no matching actions no event is written, even for a mapped decision.
		if(listOfCertTaskActions != null && !listOfCertTaskActions.isEmpty()){
			insertPhase2LineItemDecisionEvent(certificationId, eventTimestamp, actionHistoryEvent, 
					actorTaskUId, listOfCertTaskActions, comments);
		}
	}
	
	/**
	 * Returns the task actions that an undelegate should act on. Phase 1 states return delegated
	 * actions for the user line items; phase 2 states map the given item ids to entity ids and
	 * keep only those whose current action is LINE_ITEM_DELEGATED. Any other state returns an
	 * empty list.
	 */
	public List<CertificationTaskAction> getUserCertificationUndelegatedTaskActions(Long certificationId, 
			String actorTaskUId, List<Long> userEntityIds, List<Long> roleEntityIds,
			List<Long> appInstanceEntityIds, List<Long> entitlementDefinitionEntityIds){
		
		Integer certState = getCertificationState(certificationId);
		List<CertificationTaskAction> listOfUndelegatedTaskActions = new ArrayList<CertificationTaskAction>();
		
		if(certState.equals(STATE_PHASE_1) || certState.equals(STATE_PHASE_1_V) || certState.equals(STATE_PHASE_1_D)) {
			listOfUndelegatedTaskActions = certificationTaskManager.getDelegatedTaskActions(userEntityIds, EntityType.USER, certificationId);
		} else if(certState.equals(STATE_PHASE_2) || certState.equals(STATE_PHASE_2_V) || certState.equals(STATE_PHASE_2_D)) {
			List<CertificationTaskAction> currentActions = new ArrayList<CertificationTaskAction> ();
			// Null id lists become empty sets before the conversion to certification entity ids.
			Set<Long> roleIds = (roleEntityIds == null ? new HashSet<Long>() : new HashSet<Long>(roleEntityIds));
			Set<Long> appInstanceIds = (appInstanceEntityIds == null ? new HashSet<Long>() : new HashSet<Long>(appInstanceEntityIds));
			Set<Long> entitlementDefinitionIds = (entitlementDefinitionEntityIds == null ? new HashSet<Long>() : new HashSet<Long>(entitlementDefinitionEntityIds));
			
			// Translates the given item ids into this certification's entity ids for each detail
			// type, scoped to the actor task.
			Set<Long> roleEIds = userCertificationManager.getUserCertEntityIdsByRotatedItemIds(certificationId, actorTaskUId, 
											roleIds, EntityType.USER_ROLE, false);
			Set<Long> accountEIds = userCertificationManager.getUserCertEntityIdsByRotatedItemIds(certificationId, actorTaskUId, appInstanceIds, EntityType.ACCOUNT, false);
			Set<Long> accountAttributeEIds = userCertificationManager.getUserCertEntityIdsByRotatedItemIds(certificationId, actorTaskUId,
											entitlementDefinitionIds, EntityType.ACCOUNT_ATTRIBUTE_VALUE, false);
			if (actorTaskUId != null) {
				// task actions of the actor's task
				currentActions = certificationTaskManager.getTaskActions(actorTaskUId);
			}
			else {
				// phase 2 task actions of these entities
				currentActions = getCurrentActionsByEntities(roleEIds, accountEIds, accountAttributeEIds, STATE_PHASE_2, 1);
			}
			// keep only the delegated entities
			if(roleEIds != null && !roleEIds.isEmpty()){
				// Each set is replaced by the subset whose current action is delegated; empty or
				// null sets are left as they are.
				roleEIds = getFilteredEntityIds(roleEIds, EntityType.USER_ROLE,
						LINE_ITEM_DELEGATED, currentActions);
			}
			if(accountEIds != null && !accountEIds.isEmpty()){
				accountEIds = getFilteredEntityIds(accountEIds, EntityType.ACCOUNT,
						LINE_ITEM_DELEGATED, currentActions);
			}
			if(accountAttributeEIds != null && !accountAttributeEIds.isEmpty()){
				accountAttributeEIds = getFilteredEntityIds(accountAttributeEIds, EntityType.ACCOUNT_ATTRIBUTE_VALUE,
						LINE_ITEM_DELEGATED, currentActions);
			}
			
			if(actorTaskUId != null){
				Set<String> taskUids = new HashSet<String>();
				taskUids.add(actorTaskUId);
				// With an actor task, the result is that task's actions for the filtered entity
				// ids.
				listOfUndelegatedTaskActions = getListOfUserCertTaskActionsByEntityIds(taskUids, roleEIds,accountEIds,accountAttributeEIds);
			} else {
				List<CertificationTaskAction> roleTaskActions = 
						certificationTaskManager.getDelegatedTaskActions(new ArrayList<Long>(roleEIds), EntityType.USER_ROLE, certificationId);
				if(roleTaskActions != null)
					listOfUndelegatedTaskActions.addAll(roleTaskActions);
				List<CertificationTaskAction> accountTaskActions = 
						certificationTaskManager.getDelegatedTaskActions(new ArrayList<Long>(accountEIds), EntityType.ACCOUNT, certificationId);
				if(accountTaskActions != null)
					listOfUndelegatedTaskActions.addAll(accountTaskActions);
				List<CertificationTaskAction> accountAttributeTaskActions = 
						certificationTaskManager.getDelegatedTaskActions(new ArrayList<Long>(accountAttributeEIds), EntityType.ACCOUNT_ATTRIBUTE_VALUE, certificationId);
				if(accountAttributeTaskActions != null)
					listOfUndelegatedTaskActions.addAll(accountAttributeTaskActions);
			}
		}
		
		return listOfUndelegatedTaskActions;
	}
	
	/**
	 * Concatenates task actions for the three detail types in role, account, attribute order; null
	 * or empty id sets and null results are skipped, so the list is never null.
	 */
	private List<CertificationTaskAction> getCurrentActionsByEntities(Set<Long> roleEntityIds, Set<Long> accountEntityIds, 
			Set<Long> accountAttributeEntityIds, Integer certState, Integer reviewerType) {
		List<CertificationTaskAction> actions = new ArrayList<CertificationTaskAction>();
		List<CertificationTaskAction> roleActions = null;
		if(roleEntityIds != null && !roleEntityIds.isEmpty()) {
			roleActions = certificationTaskManager.getTaskActions(roleEntityIds, EntityType.USER_ROLE,
					certState, reviewerType);
			if(roleActions != null)
				actions.addAll(roleActions);
		}
		if(accountEntityIds != null && !accountEntityIds.isEmpty()) {
			roleActions = certificationTaskManager.getTaskActions(accountEntityIds, EntityType.ACCOUNT,
					certState, reviewerType);
			if(roleActions != null)
				actions.addAll(roleActions);
		}
		if(accountAttributeEntityIds != null && !accountAttributeEntityIds.isEmpty()) {
			roleActions = certificationTaskManager.getTaskActions(accountAttributeEntityIds, EntityType.ACCOUNT_ATTRIBUTE_VALUE,
					certState, reviewerType);
			if(roleActions != null)
				actions.addAll(roleActions);
		}
		return actions;
	}

	/**
	 * Keeps each id that has at least one action with the same entity type and id and, when
	 * lineItemAction is non-null, the same action code. Example: ids {5, 7} with one ACCOUNT
	 * action on 5 marked delegated and type ACCOUNT gives {5}. A null action list yields an empty
	 * set.
	 */
	private Set<Long> getFilteredEntityIds(Set<Long> entityIds, EntityType entityType,
			Integer lineItemAction, List<CertificationTaskAction> actions) {
		Set<Long> filteredIds = new HashSet<Long>();
		if(actions == null)
			actions = new ArrayList<CertificationTaskAction>();
		for(Long eId : entityIds) {
			for (CertificationTaskAction taskAction : actions ) {
				if((taskAction.getEntityType().equals(entityType)) && taskAction.getEntityId().equals(eId) && 
					(null == lineItemAction || lineItemAction.equals(taskAction.getAction()))) {
					filteredIds.add(eId);
					// One match is enough to keep the id, so the inner loop stops at the first.
					break;
				}
			}
		}
		return filteredIds;
	}

	/**
	 * Adds a complete event (action 8) for the given user line items and scopes it
	 * to their remaining role, account and account attribute content.
	 */
	public void createCompleteEventForRemainingUserContent(Long certificationId, Date eventTimestamp, String taskUid, List<Long> userEntityIds, String certificationComments, List<IDCActionHistory> actionHistoryList, List<IDCActionHistoryScope> actionHistoryScopeList) {
		// Code 8 event appended to the caller's list; nothing is persisted here, so the caller
		// must later pass both lists to insertActionHistory.
		addEventData (8, certificationId, null, taskUid, null, null, certificationComments, eventTimestamp, null, actionHistoryList);
		// The caller's list may already hold events, so the event just added is the last element,
		// not the first.
		Long eventId = actionHistoryList.get(actionHistoryList.size() -1).getEventId();
		addEventScopeForRemainingUserContent (certificationId, userEntityIds, eventId, actionHistoryScopeList, taskUid);
	}
	
	private void addEventScopeForRemainingUserContent(Long certificationId, List<Long> userEntityIds, Long eventId, List<IDCActionHistoryScope> actionHistoryScopeList, String taskUid) {
		// Without a task uid, remaining content is read against the phase 1 primary reviewer's
		// task.
		if (taskUid == null) {
			taskUid = certificationTaskManager.getPhase1PrimaryReviewerTaskUid (certificationId);
		}

		for (Long userEntityId : userEntityIds) {
			// For each user line item, remaining role, account and attribute ids are read per
			// type; the DAO results must be non-null since their size is checked.
			List<Long> roleEIds = getRemainingContentIds (userEntityId, EntityType.USER, EntityType.USER_ROLE, taskUid);
			List<Long> accountEIds = getRemainingContentIds (userEntityId, EntityType.USER, EntityType.ACCOUNT, taskUid);
			List<Long> accountAttributeEIds = getRemainingContentIds (userEntityId, EntityType.USER, EntityType.ACCOUNT_ATTRIBUTE_VALUE, taskUid);

			if (roleEIds.size() != 0) {
				addEventScopeForLineItemDetails(certificationId, userEntityId, eventId, roleEIds,
						EntityType.USER_ROLE, actionHistoryScopeList);
			}
			if (accountEIds.size() != 0) {
				addEventScopeForLineItemDetails(certificationId, userEntityId, eventId, accountEIds,
						EntityType.ACCOUNT, actionHistoryScopeList);
			}
			if (accountAttributeEIds.size() != 0) {
				addEventScopeForLineItemDetails(certificationId, userEntityId, eventId, accountAttributeEIds,
						EntityType.ACCOUNT_ATTRIBUTE_VALUE, actionHistoryScopeList);
			}
		}
	}

	public void insertUserCertificationPhase2ReassignEvent(
			Long certificationId, Date eventTimestamp, String actorTaskUId,
			Long recipientId, String recipientTaskUId, Map<EntityType, Set<Long>> entityMap,
			String comments) {
		// A type missing from the map yields a null set, which is handed to the validity check in
		// getListOfUserCertTaskActionsByEntityIds.
		Set<Long> roleEntityIds = entityMap.get(EntityType.USER_ROLE);
		Set<Long> accountEntityIds = entityMap.get(EntityType.ACCOUNT);
		Set<Long> accountAttributeEntityIds = entityMap.get(EntityType.ACCOUNT_ATTRIBUTE_VALUE);
		
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope> ();
		Set<String> taskUids = new HashSet<String>();
		// Actions are looked up in the recipient task, so only items already present there are
		// scoped.
		taskUids.add(recipientTaskUId);
		List<CertificationTaskAction> listOfReassignedTaskActions = new ArrayList<CertificationTaskAction>();
		listOfReassignedTaskActions = getListOfUserCertTaskActionsByEntityIds(taskUids, roleEntityIds,accountEntityIds,accountAttributeEntityIds);
		// Code 5 event is written only when the recipient task holds at least one matching action.
		if(listOfReassignedTaskActions != null && !listOfReassignedTaskActions.isEmpty()){
			addEventData(5, certificationId, null, actorTaskUId, recipientId, recipientTaskUId, comments, eventTimestamp,null, actionHistoryList);
			Long eventId = actionHistoryList.get(0).getEventId();
			addEventScopeForLineItemDetailByCertTaskActions(certificationId, eventId, listOfReassignedTaskActions, actionHistoryScopeList); 
			actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		}
	}

	public void insertUserCertificationPhase2CompleteEvent(
			Long certificationId, Date eventTimestamp, Integer certified,
			String actorTaskUId, Set<Long> roleEntityIds,
			Set<Long> accountEntityIds, Set<Long> accountAttributeEntityIds,
			String comments) {
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope> ();
		// getAction gives 12 for a null decision and null for an unmapped status.
		Integer action = getAction(certified);
		Set<String> taskUids = new HashSet<String>();
		taskUids.add(actorTaskUId);
		List<CertificationTaskAction> listOfCompletedTaskActions = new ArrayList<CertificationTaskAction> ();
		listOfCompletedTaskActions = getListOfUserCertTaskActionsByEntityIds(taskUids, roleEntityIds, accountEntityIds, accountAttributeEntityIds);
		if(listOfCompletedTaskActions != null && !listOfCompletedTaskActions.isEmpty()){
			addEventData(action, certificationId, null, actorTaskUId, null, null, comments, eventTimestamp,null, actionHistoryList);
			Long eventId = actionHistoryList.get(0).getEventId();
			addEventScopeForLineItemDetailByCertTaskActions(certificationId, eventId, listOfCompletedTaskActions, actionHistoryScopeList);
			actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		}
	}
	/**
	 * Runs one task action query per valid entity set and appends the results in role, account,
	 * attribute order. The type set is cleared before each later query, so each query carries
	 * exactly one entity type.
	 */
	private List<CertificationTaskAction> getListOfUserCertTaskActionsByEntityIds(
			Set<String> taskUids, Set<Long> roleEntityIds,
			Set<Long> accountEntityIds, Set<Long> accountAttributeEntityIds) {
		Set<EntityType> entityTypes = new HashSet<EntityType>();
		List<CertificationTaskAction> listOfUserCertificationTaskActions = new ArrayList<CertificationTaskAction>();
		if(CertificationUtil.isValidEntitySet(roleEntityIds)) {
			entityTypes.add(EntityType.USER_ROLE);
			listOfUserCertificationTaskActions.addAll(certificationTaskManager.getTaskActions(taskUids, roleEntityIds, entityTypes));
		}
		if(CertificationUtil.isValidEntitySet(accountEntityIds)) {
			entityTypes.clear();
			entityTypes.add(EntityType.ACCOUNT);
			listOfUserCertificationTaskActions.addAll(certificationTaskManager.getTaskActions(taskUids, accountEntityIds, entityTypes));
		}
		if(CertificationUtil.isValidEntitySet(accountAttributeEntityIds)) {
			entityTypes.clear();
			entityTypes.add(EntityType.ACCOUNT_ATTRIBUTE_VALUE);
			listOfUserCertificationTaskActions.addAll(certificationTaskManager.getTaskActions(taskUids, accountAttributeEntityIds, entityTypes));
		}

		return listOfUserCertificationTaskActions;
	}

	/**
	 * Adds a complete event (action 8) for the given application instance line items and scopes it
	 * to their remaining account and account attribute content.
	 */
	public void createCompleteEventForRemainingApplicationInstanceContent(Long certificationId, Date eventTimestamp, String taskUid, Set<Long> applicationInstanceEntityIds, String certificationComments, List<IDCActionHistory> actionHistoryList, List<IDCActionHistoryScope> actionHistoryScopeList) {
		// Same pattern as the user variant: appends a code 8 event to the caller's lists and
		// scopes the last event; unlike the user variant, a null task uid is passed to the DAO
		// unchanged.
		addEventData (8, certificationId, null, taskUid, null, null, certificationComments, eventTimestamp, null, actionHistoryList);
		Long eventId = actionHistoryList.get(actionHistoryList.size() -1).getEventId();
		addEventScopeForRemainingApplicationInstanceContent (certificationId, applicationInstanceEntityIds, eventId, actionHistoryScopeList, taskUid);
	}
	
	private void addEventScopeForRemainingApplicationInstanceContent(Long certificationId, Set<Long> applicationInstanceEntityIds, Long eventId, List<IDCActionHistoryScope> actionHistoryScopeList, String taskUid) {
		// For each application instance, scopes its remaining accounts and account attribute
		// values; the DAO results must be non-null.
		for (Long applicationInstanceEntityId : applicationInstanceEntityIds) {
			List<Long> accountEIds = getRemainingContentIds (applicationInstanceEntityId, EntityType.APPLICATION_INSTANCE, EntityType.ACCOUNT, taskUid);
			List<Long> accountAttributeEIds = getRemainingContentIds (applicationInstanceEntityId, EntityType.APPLICATION_INSTANCE, EntityType.ACCOUNT_ATTRIBUTE_VALUE, taskUid);
			if (accountEIds.size() != 0) {
				addEventScopeForLineItemDetails(certificationId, applicationInstanceEntityId, eventId, accountEIds,
						EntityType.ACCOUNT, actionHistoryScopeList);
			}
			if (accountAttributeEIds.size() != 0) {
				addEventScopeForLineItemDetails(certificationId, applicationInstanceEntityId, eventId, accountAttributeEIds,
						EntityType.ACCOUNT_ATTRIBUTE_VALUE, actionHistoryScopeList);
			}
		}
	}

	/**
	 * Writes one decision event scoped to an application instance's accounts and entitlement
	 * assignments; null or empty sets add no scopes of that type.
	 */
	public void insertApplicationInstanceDecisionEvent(Long certificationId, Date eventTimestamp, Integer decision, String actorTaskUId, Long lineItemEId, Set<Long> acctEntityIds, Set<Long> entAsgnEntityIds, String comments) {
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope> ();
		Integer action = getAction(decision);
		addEventData(action, certificationId, null, actorTaskUId, null, null, comments, eventTimestamp,null, actionHistoryList);
		Long eventId = actionHistoryList.get(0).getEventId();
		if(acctEntityIds != null && !acctEntityIds.isEmpty()) {
			// The set is copied into a list because addEventScopeForLineItemDetails takes a list.
			addEventScopeForLineItemDetails(certificationId, lineItemEId, eventId, new ArrayList<Long>(acctEntityIds), EntityType.ACCOUNT, actionHistoryScopeList);
		}
		if(entAsgnEntityIds != null && !entAsgnEntityIds.isEmpty()) {
			addEventScopeForLineItemDetails(certificationId, lineItemEId, eventId, new ArrayList<Long>(entAsgnEntityIds), EntityType.ACCOUNT_ATTRIBUTE_VALUE, actionHistoryScopeList);
		}
		actionHistoryManager.insertActionHistory (actionHistoryList, actionHistoryScopeList);
	}

	/**
	 * Writes one decision event scoped to a role line item's members, policies and policy
	 * attribute values; null or empty lists are skipped per type.
	 */
	public void insertRoleCertificationCertifyEvent(Long certificationId, Date eventTimestamp, 
			Integer certified, String actorTaskUId, Long lineItemEId,
			List<Long> memberEntityIds, List<Long> policyEntityIds, List<Long> policyAttributeEntityIds, String comments) {					
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope> ();
		Integer action = getAction(certified);
		addEventData(action, certificationId, null, actorTaskUId, null, null, comments, eventTimestamp,null, actionHistoryList);
		Long eventId = actionHistoryList.get(0).getEventId();
		if (memberEntityIds != null && memberEntityIds.size() != 0) {
			addEventScopeForLineItemDetails(certificationId, lineItemEId, eventId,
								memberEntityIds, EntityType.ROLE_USER, actionHistoryScopeList);
		}
		if(policyEntityIds != null && policyEntityIds.size() != 0){
			addEventScopeForLineItemDetails(certificationId, lineItemEId, eventId,
					policyEntityIds, EntityType.POLICY, actionHistoryScopeList);			
		}
		if(policyAttributeEntityIds != null && policyAttributeEntityIds.size() != 0){
			addEventScopeForLineItemDetails(certificationId, lineItemEId, eventId,
					policyAttributeEntityIds, EntityType.POLICY_ATTRIBUTE_VALUE, actionHistoryScopeList);
		}
		actionHistoryManager.insertActionHistory (actionHistoryList, actionHistoryScopeList);
	}
	
	/**
	 * Appends a code 8 event for role line items and scopes it to each role's remaining members,
	 * policies and policy attributes; persisting is left to the caller.
	 */
	public void createCompleteEventForRemainingRoleContent(Long certificationId, Date eventTimestamp, String taskUid, List<Long> roleEntityIds, String certificationComments, List<IDCActionHistory> actionHistoryList, List<IDCActionHistoryScope> actionHistoryScopeList) {
		addEventData (8, certificationId, null, taskUid, null, null, certificationComments, eventTimestamp, null, actionHistoryList);
		Long eventId = actionHistoryList.get(actionHistoryList.size() -1).getEventId();
		addEventScopeForRemainingRoleContent(certificationId, roleEntityIds, eventId, actionHistoryScopeList, taskUid);
	}
	
	private void addEventScopeForRemainingRoleContent(Long certificationId, List<Long> roleEntityIds, Long eventId, List<IDCActionHistoryScope> actionHistoryScopeList, String taskUid) {
		for (Long roleEntityId : roleEntityIds) {
			List<Long> memberEIds = getRemainingContentIds (roleEntityId, EntityType.ROLE, EntityType.ROLE_USER, taskUid);
			List<Long> policyEIds = getRemainingContentIds (roleEntityId, EntityType.ROLE, EntityType.POLICY, taskUid);
			List<Long> policyAttributeEIds = getRemainingContentIds (roleEntityId, EntityType.ROLE, EntityType.POLICY_ATTRIBUTE_VALUE, taskUid);

			if (memberEIds.size() != 0) {
				addEventScopeForLineItemDetails(certificationId, roleEntityId, eventId, memberEIds,
						EntityType.ROLE_USER, actionHistoryScopeList);
			}
			if (policyEIds.size() != 0) {
				addEventScopeForLineItemDetails(certificationId, roleEntityId, eventId, policyEIds,
						EntityType.POLICY, actionHistoryScopeList);
			}
			if (policyAttributeEIds.size() != 0) {
				addEventScopeForLineItemDetails(certificationId, roleEntityId, eventId, policyAttributeEIds,
						EntityType.POLICY_ATTRIBUTE_VALUE, actionHistoryScopeList);
			}
		}
	}

	/**
	 * Writes one decision event scoped to an entitlement line item's user accounts; a null or
	 * empty list leaves the event without scopes.
	 */
	public void insertEntitlementCertificationCertifyEvent(Long certificationId, Date eventTimestamp, Integer certified, String actorTaskUId, Long lineItemEId, List<Long> userAccountEntityIds, String comments) {					
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope> ();
		Integer action = getAction(certified);
		addEventData(action, certificationId, null, actorTaskUId, null, null, comments, eventTimestamp,null, actionHistoryList);
		Long eventId = actionHistoryList.get(0).getEventId();
		if(userAccountEntityIds != null && userAccountEntityIds.size() != 0){
			addEventScopeForLineItemDetails(certificationId, lineItemEId, eventId, userAccountEntityIds, EntityType.ENTITLEMENT_DEFINITION_USER, actionHistoryScopeList);
		}
		actionHistoryManager.insertActionHistory (actionHistoryList, actionHistoryScopeList);
	}

	/**
	 * Appends a code 8 event for entitlement line items and scopes it to each one's remaining user
	 * accounts; persisting is left to the caller.
	 */
	public void createCompleteEventForRemainingEntitlementContent(Long certificationId, Date eventTimestamp, String taskUid, List<Long> entitlementEntityIds, String certificationComments, List<IDCActionHistory> actionHistoryList, List<IDCActionHistoryScope> actionHistoryScopeList) {
		addEventData (8, certificationId, null, taskUid, null, null, certificationComments, eventTimestamp, null, actionHistoryList);
		Long eventId = actionHistoryList.get(actionHistoryList.size() -1).getEventId();
		addEventScopeForRemainingEntitlementContent(certificationId, entitlementEntityIds, eventId, actionHistoryScopeList, taskUid);
	}
	
	private void addEventScopeForRemainingEntitlementContent(Long certificationId, List<Long> entitlementEntityIds, Long eventId, List<IDCActionHistoryScope> actionHistoryScopeList, String taskUid) {
		for (Long entitlementEntityId : entitlementEntityIds) {
			List<Long> userAccountEIds = getRemainingContentIds (entitlementEntityId, EntityType.ENTITLEMENT_DEFINITION, EntityType.ENTITLEMENT_DEFINITION_USER, taskUid);
			if (userAccountEIds.size() != 0) {
				addEventScopeForLineItemDetails(certificationId, entitlementEntityId, eventId, userAccountEIds,
						EntityType.ENTITLEMENT_DEFINITION_USER, actionHistoryScopeList);
			}
		}
	}

	/**
	 * The addEventData overloads are wrappers around addEventDataInternal.
	 */
	public void addEventData(Integer action, Long certificationId, Long actorId, String actorTaskUId, Long recipientId, String recipientTaskUId, String comments, Date eventTimestamp, Long relatedCertId,List<IDCActionHistory> actionHistoryList) {
		addEventDataInternal (action, certificationId, actorId, actorTaskUId, recipientId, recipientTaskUId, null,comments, eventTimestamp, relatedCertId, actionHistoryList, null);
	}
	/**
	 * Recipient type given last; the state is still read from the certification.
	 */
	public void addEventData(Integer action, Long certificationId, Long actorId, String actorTaskUId, Long recipientId, String recipientTaskUId, String comments, Date eventTimestamp, Long relatedCertId,List<IDCActionHistory> actionHistoryList,Long recipientType) {
		addEventDataInternal (action, certificationId, actorId, actorTaskUId, recipientId, recipientTaskUId, recipientType,comments, eventTimestamp, relatedCertId, actionHistoryList, null);
	}
	/**
	 * Same values as the next overload with a null state, so the state is looked up.
	 */
	public void addEventData(Integer action, Long certificationId, Long actorId, String actorTaskUId, Long recipientId, String recipientTaskUId,Long recipientType, String comments, Date eventTimestamp,Long relatedCertId, List<IDCActionHistory> actionHistoryList) {
		addEventData (action, certificationId, actorId, actorTaskUId, recipientId, recipientTaskUId, recipientType,comments, eventTimestamp, relatedCertId, actionHistoryList, null);
	}
	/**
	 * A non-null certState is recorded as given and avoids the certification lookup.
	 */
	public void addEventData(Integer action, Long certificationId, Long actorId, String actorTaskUId, Long recipientId, String recipientTaskUId,Long recipientType, String comments, Date eventTimestamp, Long relatedCertId,List<IDCActionHistory> actionHistoryList, Integer certState) {
		addEventDataInternal (action, certificationId, actorId, actorTaskUId, recipientId, recipientTaskUId, recipientType, comments, eventTimestamp, relatedCertId, actionHistoryList, certState);
	}

	/**
	 * Appends exactly one event to the list. It fills in the state when missing, resolves the
	 * actor id and display name, resolves the recipient display name and reviewer type, then
	 * builds the row with a fresh sequence id.
	 */
	private void addEventDataInternal(Integer action, Long certificationId, Long actorId, String actorTaskUId, Long recipientId, String recipientTaskUId, Long recipientType, String comments, Date eventTimestamp,Long relatedCertId, List<IDCActionHistory> actionHistoryList, Integer certState) {
		String SYSTEM = "System";
		String actorDisplayName = "";
		String recipientDisplayName = "";
		// Only a null state triggers the certification lookup, so callers that already know the
		// state skip it.
		if(certState == null){
			IdentityCertification idc = idcManager.getCertification(certificationId);
			certState = idc.getCertificationState();
		}

		// Reason
		// - automated actions dont need actor
		// - manual actions with actor should be provided actorId
		// - manual actions without actor are taken to be actions by the API caller (like when user decisions are set)
		if (actorId == null) {
			// A null actor means the action is attributed to the current caller, found by the user
			// name returned from whoami.
			User actor = userService.getUserByUsername(idcManager.whoami());
			if (actor != null) {
				actorId = actor.getId();
				actorDisplayName = actor.getDisplayName();
			}
			else {
				// 'scheduler' action
				actorId = CertificationConstants.ACTION_HISTORY_SCHEDULER_ID;
				// The scheduler id is looked up as a user; if found, its id and display name are
				// used, otherwise the scheduler id stays with a System display name.
				actor = userService.getUser(actorId);
				if (actor != null) {
					actorId = actor.getId();
					actorDisplayName = actor.getDisplayName();
				}
				else {
					actorDisplayName = SYSTEM; // Not an ideal scenario, just to be safe
				}
			}
		}
		else {
			// The scheduler, cert server and calc ids get the System display name without any user
			// lookup.
			if (actorId.equals(CertificationConstants.ACTION_HISTORY_SCHEDULER_ID) ||
				actorId.equals(CertificationConstants.ACTION_HISTORY_CERT_SERVER_ID)	) {
				actorDisplayName = SYSTEM; // used in System generated events
			}
			else if (actorId.equals(CertificationConstants.ACTION_HISTORY_CALC_FRD_ID)) {
				actorDisplayName = SYSTEM;
			}
			else {
				User actor = userService.getUser(actorId);
				if (actor != null) {
					// An empty or null display name falls back to the user name; an unknown user
					// leaves the display name empty.
					if ((actor.getDisplayName() == null) || (actor.getDisplayName().equals(""))) {
						actorDisplayName = actor.getUserName();
					}
					else {
						actorDisplayName = actor.getDisplayName();
					}
				}
			}
		}

		Integer reviewerType = null;
		// Without a recipient id nothing is resolved: the display name stays empty and the
		// reviewer type null.
		if (recipientId != null) {
			if(recipientType == null) {
				// A null recipient type means a user recipient; the user lookup result is
				// dereferenced, so the recipient id must exist.
				User recipient = userService.getUser(recipientId);
				recipientDisplayName = recipient.getDisplayName();
				reviewerType = ReviewerType.USER.getKey();
			}
			else if(CertificationConstants.CERTIFIER_TYPE_REVIEWERS_IN_ROLE.equals(recipientType)){
				Role recipientRole = roleService.getRole(recipientId);
				// The role's catalog display name is preferred, with the role name used when the
				// role has no catalog entry.
				recipientDisplayName = (recipientRole.getCatalog() != null ? recipientRole.getCatalog().getEntityDisplayName() : recipientRole.getName());
				reviewerType = ReviewerType.ROLE.getKey();
			}
		}

		// A recipient type other than null or the role constant leaves the display name empty and
		// the reviewer type null.
		IDCActionHistory actionHistoryEventData = createActionHistoryEventData(eventTimestamp, actorId, actorTaskUId, recipientId, recipientTaskUId, action, comments, certState, relatedCertId, actorDisplayName, recipientDisplayName, reviewerType);
		actionHistoryList.add(actionHistoryEventData);		
	}
	
	public void addEventScope(Long certificationId, Long eventId, Long lineItemEId,
			Long lineItemDetailEId, EntityType lineItemDetailType,
			List<IDCActionHistoryScope> actionHistoryScopeList, Integer certType) {
		// A null line item id adds no scope row, which lets callers pass actions or entities
		// without a parent.
		if (lineItemEId != null) {
			IDCActionHistoryScope actionHistoryEventScope = createActionHistoryEventScope(eventId, certificationId, lineItemEId, lineItemDetailEId, lineItemDetailType, certType);
			actionHistoryScopeList.add(actionHistoryEventScope);
		}
	}

	/**
	 * Adds list of given lineItemEIds to the ScopeList
	 */
	public void addEventScopeForLineItems(Long certificationId, List<Long> lineItemEIds, Long eventId, Long lineItemDetailEId, EntityType lineItemDetailType, List<IDCActionHistoryScope> actionHistoryScopeList) {
		// The certification type is read once and stored on every scope row built in the loop; the
		// id list must be non-null.
		IdentityCertification idc = idcManager.getCertification(certificationId);
		Integer certType = idc.getType();
		for (Long lineItemEId : lineItemEIds) {
			if (lineItemEId != null) {
				IDCActionHistoryScope actionHistoryEventScope = createActionHistoryEventScope(eventId, certificationId, lineItemEId, lineItemDetailEId, lineItemDetailType, certType);
				actionHistoryScopeList.add(actionHistoryEventScope);
			}
		}
	}
	
	/**
	 * Adds the line items of the given CertificationTaskActions (those with a null parent_entity_id)
	 * to the ScopeList, using the given line item detail id and type.
	 */
	public void addEventScopeForLineItemByCertTaskActions(Long certificationId, Long eventId,
			List<CertificationTaskAction> listOfCertTaskActions,
			Long lineItemDetailEId, EntityType lineItemDetailEntityType,
			List<IDCActionHistoryScope> actionHistoryScopeList) {
		// This overload always reads the certification type, unlike the overload below which takes
		// a known type.
		IdentityCertification idc = idcManager.getCertification(certificationId);
		Integer certType = idc.getType();
		for(CertificationTaskAction certTaskAction : listOfCertTaskActions) {
			if(certTaskAction.getParentEntityId() == null) {
				addEventScope(certificationId, eventId,certTaskAction.getEntityId(),
						lineItemDetailEId, lineItemDetailEntityType,actionHistoryScopeList, certType);
			}
		}
	}
	
	/**
	 * Adds the line items of the given CertificationTaskActions (those with a null parent_entity_id)
	 * to the ScopeList; the certification type is looked up when not given.
	 */
	public void addEventScopeForLineItemByCertTaskActions(Long certificationId, Long eventId,
			List<CertificationTaskAction> listOfCertTaskActions,
			Long lineItemDetailEId, EntityType lineItemDetailEntityType,
			List<IDCActionHistoryScope> actionHistoryScopeList, Integer certType) {
		addEventScopeForLineItemByCertTaskActionsInternal(certificationId, eventId, listOfCertTaskActions, lineItemDetailEId, lineItemDetailEntityType, actionHistoryScopeList, certType);
	}

	private void addEventScopeForLineItemByCertTaskActionsInternal(Long certificationId, Long eventId,
			List<CertificationTaskAction> listOfCertTaskActions,
			Long lineItemDetailEId, EntityType lineItemDetailEntityType,
			List<IDCActionHistoryScope> actionHistoryScopeList, Integer certType) {
		// A null type falls back to the certification's stored type.
		if (certType == null) {
			IdentityCertification idc = idcManager.getCertification(certificationId);
			certType = idc.getType();
		}
		for(CertificationTaskAction certTaskAction : listOfCertTaskActions) {
			if(certTaskAction.getParentEntityId() == null) {
				addEventScope(certificationId, eventId,certTaskAction.getEntityId(),
						lineItemDetailEId, lineItemDetailEntityType,actionHistoryScopeList, certType);
			}
		}
	}

	/**
	 * Adds list of given lineItemDetailEIds to the ScopeList
	 */
	public void addEventScopeForLineItemDetails(Long certificationId, Long lineItemEId,
			Long eventId, List<Long> lineItemDetailEIds,
			EntityType lineItemDetailType, List<IDCActionHistoryScope> actionHistoryScopeList) {
		// Every detail id is placed under the same line item id; only null detail ids are skipped,
		// and the line item id is not checked here.
		IdentityCertification idc = idcManager.getCertification(certificationId);
		Integer certType = idc.getType();
		for (Long lineItemDetailEId : lineItemDetailEIds) {
			if(lineItemDetailEId != null) {
				IDCActionHistoryScope actionHistoryEventScope = createActionHistoryEventScope(eventId, certificationId, lineItemEId, lineItemDetailEId, lineItemDetailType, certType);
				actionHistoryScopeList.add(actionHistoryEventScope);
			}
		}
	}

	/**
	 * Adds lineItemDetail items from the CertificationTaskActions into the Event Scope
	 */
	private void addEventScopeForLineItemDetailByCertTaskActions(
			Long certificationId, Long eventId,
			List<CertificationTaskAction> listOfCertTaskActions,
			List<IDCActionHistoryScope> actionHistoryScopeList) {
		// The certification is read for its type before the list check, so the lookup happens even
		// for an empty list.
		IdentityCertification idc = idcManager.getCertification(certificationId);
		Integer certType = idc.getType();
		if(listOfCertTaskActions!=null && !listOfCertTaskActions.isEmpty()){
			for(CertificationTaskAction certTaskAction : listOfCertTaskActions){
				if(certTaskAction.getParentEntityId() != null) { // Take only those which have a parent line item (i.e. detail line items)
					addEventScope(certificationId, eventId, certTaskAction.getParentEntityId(),certTaskAction.getEntityId(),
									certTaskAction.getEntityType(),actionHistoryScopeList, certType);
				}
			}
		}
	}

	public IDCActionHistory createActionHistoryEventData(Date eventTimestamp, Long actorId, String actorTaskUId, Long recipientId, String recipientTaskUId, Integer action, String comments, Integer certState, Long relatedCertId, String actorDisplayName, String recipientDisplayName, Integer recipientType) {
		IDCActionHistory actionHistoryEventData = new IDCActionHistory();
		// Event ids and scope ids come from the same sequence, so they never collide within the
		// history tables.
		actionHistoryEventData.setEventId(sequenceDao.getNextSequenceId("CERT_ACTION_HISTORY_SEQ"));
		actionHistoryEventData.setEventTimestamp(eventTimestamp);
		actionHistoryEventData.setActorId(actorId);
		// A task uid that is null or the literal text null in any case is left unset on the event.
		if ((actorTaskUId != null)&&(!actorTaskUId.equalsIgnoreCase("null"))) {
			actionHistoryEventData.setActorTaskUID(actorTaskUId);
		}
		actionHistoryEventData.setRecipientId(recipientId);
		if ((recipientTaskUId != null)&&(!recipientTaskUId.equalsIgnoreCase("null"))) {
			actionHistoryEventData.setRecipientTaskUID(recipientTaskUId);
		}
		actionHistoryEventData.setAction(action);
		actionHistoryEventData.setComments(comments);
		actionHistoryEventData.setCertState(certState);
		// A null related certification id is not passed to the setter.
		if(relatedCertId != null)
			actionHistoryEventData.setRelatedCertId(relatedCertId);
		actionHistoryEventData.setActorDisplayName(actorDisplayName);
		actionHistoryEventData.setRecipientDisplayName(recipientDisplayName);
		actionHistoryEventData.setRecipientType(recipientType);
		return actionHistoryEventData;
	}

	public IDCActionHistoryScope createActionHistoryEventScope(Long eventId,
			Long certificationId, Long lineItemEId, Long lineItemDetailEId,
			EntityType lineItemDetailType, Integer certType) {
		IDCActionHistoryScope actionHistoryEventScope = new IDCActionHistoryScope();
		// Each scope row gets its own sequence id, separate from the event id it references.
		actionHistoryEventScope.setId(sequenceDao.getNextSequenceId("CERT_ACTION_HISTORY_SEQ"));
		actionHistoryEventScope.setEventId(eventId);
		actionHistoryEventScope.setCertId(certificationId);
		actionHistoryEventScope.setLineItemEId(lineItemEId);
		actionHistoryEventScope.setLineItemDetailEId(lineItemDetailEId);
		actionHistoryEventScope.setLineItemDetailType(lineItemDetailType);
		actionHistoryEventScope.setCertType(certType);
		return actionHistoryEventScope;
	}

	/**
	 * Maps a decision status to an action code. Example: STATUS_REVOKED gives 9, a null status
	 * gives 12, and a status with no mapping gives null.
	 */
	public Integer getAction(Integer certified) {
		Integer action = null;
		if(certified == null)
			return 12;
		if (CertificationConstants.STATUS_CERTIFIED.equals(certified))
			action = 8;
		else if (CertificationConstants.STATUS_REVOKED.equals(certified))
			action = 9;
		else if (CertificationConstants.STATUS_EXCEPTION_ALLOWED.equals(certified))
			action = 10;
		else if (CertificationConstants.STATUS_ABSTAIN.equals(certified))
			action = 11;
		return action;
	}

	/**
	 * Inverse of getAction for codes 8 to 11; code 12, any other code and null return null.
	 */
	public static Integer getCertificationStatus(Integer actionEventStatus) {
		if(actionEventStatus == null)
			return null;
		Integer certificationStatus = null;

		switch (actionEventStatus) {
			case 8:
				certificationStatus = CertificationConstants.STATUS_CERTIFIED;
				break;
			case 9:
				certificationStatus = CertificationConstants.STATUS_REVOKED;
				break;
			case 10:
				certificationStatus = CertificationConstants.STATUS_EXCEPTION_ALLOWED;
				break;
			case 11:
				certificationStatus = CertificationConstants.STATUS_ABSTAIN;
				break;
			default:
				break;
		}

		return certificationStatus;
	}

	/**
	 * Maps a line item decision to an action code; unlike getAction, claimed gives 4, and
	 * certified or exception-allowed values have no mapping and return null.
	 */
	private Integer getLineItemAction(Integer certified) {
		Integer actionHistoryEvent = null;
		if(certified == null)
			actionHistoryEvent = 12;
		else if (CertificationConstants.LINE_ITEM_CLAIMED.equals(certified))
			actionHistoryEvent = 4;
		else if (CertificationConstants.LINE_ITEM_REVOKED.equals(certified))
			actionHistoryEvent = 9;
		else if (CertificationConstants.LINE_ITEM_ABSTAINED.equals(certified))
			actionHistoryEvent = 11;
		return actionHistoryEvent;
	}

	/**
	 * Reads through the DAO the ids of content of the given type under one parent that remain for
	 * the task.
	 */
	public List<Long> getRemainingContentIds (Long parent_entity_id, EntityType parent_entity_type, EntityType entity_type, String taskUid) {
		List<Long> remainingContentIds = certificationTaskDao.getRemainingContentIdsJDBC(parent_entity_id, parent_entity_type, entity_type, taskUid);
		return remainingContentIds;
	}
	
	public void setIdcManager (IDCManager mgr) {
		this.idcManager = mgr;
	}
	
	public void setActionHistoryManager (ActionHistoryManager mgr) {
		this.actionHistoryManager = mgr;
	}
	
	public ActionHistoryManager getActionHistoryManager() {
		return actionHistoryManager;
	}

	public void setUserService(UserService userService) {
		this.userService = userService;
	}
	
	public void setSequenceDao(SequenceDao sequenceDao) {
		this.sequenceDao = sequenceDao;
	}
	
	public void setCertificationTaskDao(CertificationTaskDao certificationTaskDao) {
		this.certificationTaskDao = certificationTaskDao;
	}

	public void setCertificationTaskManager(CertificationTaskManager certificationTaskManager) {
		this.certificationTaskManager = certificationTaskManager;
	}

	public CertificationTaskManager getCertificationTaskManager() {
		return certificationTaskManager;
	}

	public void setUserCertificationManager(UserCertificationManager mgr) {
		this.userCertificationManager = mgr;
	}
	
	private Long getEventIdByRecipientTaskUId(
			List<IDCActionHistory> actionHistoryList, String taskUId) {
		// Returns the id of the first event whose recipient task uid matches, or null when none
		// does; null entries are skipped.
		for(IDCActionHistory eventData : actionHistoryList) {
			if((eventData != null) && eventData.getRecipientTaskUID().equals(taskUId)) {
				return eventData.getEventId();
			}
		}
		return null;
	}
	
	/**
	 * Reads the certification's current state; every phase check in this class goes through this
	 * or a state passed in by the caller.
	 */
	private Integer getCertificationState(Long certificationId){
		IdentityCertification idc = idcManager.getCertification(certificationId);
		Integer certState =  idc.getCertificationState();		
		return certState;
	}

	public void setRoleService(RoleService roleService) {
		this.roleService = roleService;
	}
}
