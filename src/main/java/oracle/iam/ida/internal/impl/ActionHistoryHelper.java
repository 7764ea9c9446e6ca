/*
 * Builds the action history of one policy violation from successful audit events. getActionHistory
 * collects the ids of the violation's causes and its remediator and passes them, with the
 * violation id, to getAuditEvents. That method searches for successful events on any of those
 * entities. Each returned event then becomes an ActionHistory item according to its entity type.
 * The manager services are looked up once in the constructor and shared by all calls, while the
 * audit event manager is looked up again on each audit search; search failures in the private
 * helpers are printed rather than thrown.
 */
package oracle.iam.ida.internal.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.auditevent.api.AuditEventManager;
import oracle.iam.auditevent.vo.AuditEvent;
import oracle.iam.ida.internal.api.PolicyViolationCauseManagerInternal;
import oracle.iam.ida.internal.api.PolicyViolationManagerInternal;
import oracle.iam.ida.internal.api.RemediatorManagerInternal;
import oracle.iam.ida.vo.ActionHistory;
import oracle.iam.ida.vo.PolicyViolation;
import oracle.iam.ida.vo.PolicyViolationCause;
import oracle.iam.ida.vo.PolicyViolationCauseDetails;
import oracle.iam.ida.vo.Remediator;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.policyengine.api.RuleManager;
import oracle.iam.policyengine.internal.api.RuleManagerInternal;

public class ActionHistoryHelper {
	
	private PolicyViolationManagerInternal pvManagerInternal;				
	private PolicyViolationCauseManagerInternal pvcManagerInternal;
	private RemediatorManagerInternal remediatorManagerInternal;
	private RuleManager ruleManager;
	/**
	 * Assigned by getAuditEvents on every call rather than in the constructor.
	 */
	private AuditEventManager auditEventManager;	
	private UserManagerInternal userManagerInternal;
	
    /** The EQUAL_OPERATOR attribute */
    private static final String EQUAL_OPERATOR = "=";
    
	/** The usr_key attribute name */
	private static final String USR_KEY = "usr_key";
	
	public ActionHistoryHelper() {
		pvManagerInternal = Platform.getService(PolicyViolationManagerInternal.class);
		pvcManagerInternal = Platform.getService(PolicyViolationCauseManagerInternal.class);
		remediatorManagerInternal = Platform.getService(RemediatorManagerInternal.class);
		ruleManager = (RuleManager) Platform.getService(RuleManagerInternal.class);
		userManagerInternal = Platform.getService(UserManagerInternal.class);
	}

    /**
     * Yields at most one item per audit event. Violation events are kept only if they changed the
     * state, action or comment. Cause events are kept unless their new state is resolved.
     * Remediator events are kept only when the new remediator user can be loaded. configParams
     * goes unchanged to the audit search, so paging and sorting of the events are the caller's.
     */
    public List<ActionHistory> getActionHistory(String pvId, Map<String, Object> configParams)
    		throws AccessDeniedException, EntitySearchException, NoSuchEntityException, ValidationFailedException {
    	
		List<ActionHistory> actionHistory = new ArrayList<ActionHistory>();
		
		/* Prepare array list of policy violation cause ids */
		List<PolicyViolationCause> listOfPvcs = new ArrayList<PolicyViolationCause>();		
		listOfPvcs = getPolicyViolationCauses(pvId);
		List<String> pvcIds = new ArrayList<String>();
		for (PolicyViolationCause pvc : listOfPvcs) {
			pvcIds.add(pvc.getEntityId());
		}
		
		/* Prepare array list of remediator ids */
		List<Remediator> listOfRemediators = new ArrayList<Remediator>();
		listOfRemediators = getRemediators(pvId);
		String remediatorId = null;		
		// Only the first remediator found is used; with none, no remediator term is added to the
		// audit search and no remediator events come back.
		if(listOfRemediators != null && !listOfRemediators.isEmpty())
			remediatorId = listOfRemediators.get(0).getEntityId();
		
		/* Get Policy Violation, Policy Violation Cause and Remediator Audit events */										
		List<AuditEvent> listOfAuditEvents = new ArrayList<AuditEvent>();		
		listOfAuditEvents = getAuditEvents(pvId, pvcIds, remediatorId, configParams);				

		/* Iterate through audit events and construct list of action history events */
		for (AuditEvent auditEvent : listOfAuditEvents) {
			
			/* Prepare ActionHistory */
			ActionHistory item = new ActionHistory();
			
			String auditEventEntityType = auditEvent.getAttribute("entityType").toString();
			String auditEventEntityId = auditEvent.getAttribute("entityId").toString();
			// Violation fields are looked up under their lower-cased attribute names, while cause
			// and remediator fields below use the names as they stand.
			Map<String, String> mapOfEventValueAdded = auditEvent.getEventValuesAddedAsMap();			
			
			String state = mapOfEventValueAdded.get(PolicyViolation.Attribute.STATUS.toString().toLowerCase());
			if (state != null) item.setState(state);
			
			item.setActionDate(auditEvent.getEventDate());
			item.setUserLogin(auditEvent.getEventActorName());
			
			// A failed actor lookup only leaves the display name unset; the item is still built
			// and may still be added.
			try {
				Set<String> retAttrs = new HashSet<String>();
				retAttrs.add(UserManagerConstants.AttributeName.DISPLAYNAME.getId());
				User updateUser = userManagerInternal.getDetails(auditEvent.getEventActorId(), retAttrs, false);
				item.setUserDisplayName(updateUser.getDisplayName());
			} catch(Exception e) {
				//ignore exception
			}
			
			String action = mapOfEventValueAdded.get(PolicyViolation.Attribute.ACTION.toString().toLowerCase());
			if (action != null) item.setLastAction(action);
			
			String comments = mapOfEventValueAdded.get(PolicyViolation.Attribute.COMMENT.toString().toLowerCase());
			if (comments != null) item.setComments(comments);

			if ("PolicyViolation".equals(auditEventEntityType)) {
				
				item.setEntityType("PolicyViolation");
				// An event that changed none of action, state or comment adds nothing to the
				// history.
				if (item.getLastAction() != null || item.getState() != null || item.getComments() != null) {
					actionHistory.add(item);
				}
			}
			else if ("PolicyViolationCause".equals(auditEventEntityType) &&
					!PolicyViolationCause.Status.RESOLVED.resourceBundleKey.equalsIgnoreCase(state)) {
				
				// The condition above drops cause events whose new state equals RESOLVED ignoring
				// case; a null state never matches, so such events are kept.
				item.setEntityType("PolicyViolationCause");
				// The current cause record supplies the rule name and, when the event carries no
				// cause, the cause details.
				PolicyViolationCause pvc = pvcManagerInternal.getDetails(auditEventEntityId, null);
								
				String ruleId = mapOfEventValueAdded.get(PolicyViolationCause.Attribute.RULE_ID.toString());
				if (ruleId != null) {
					item.setRuleName(pvc.getRuleName());
				} else {
					item.setRuleName(pvc.getRuleName());
				}

				String acause = mapOfEventValueAdded.get(PolicyViolationCause.Attribute.CAUSE.toString());
				if (acause != null) {
					// A cause stored in the event is an XML clob that is inflated to details; only
					// its short form is shown.
					PolicyViolationCauseDetails causeDetails = (PolicyViolationCauseDetails)IDAUtil.inflateXMLClob(acause);
					item.setCause(causeDetails.getShortCause());
				} else {
					PolicyViolationCauseDetails causeDetails = pvc.getCause();
					item.setCause(causeDetails.getShortCause());					
				}
				 
				actionHistory.add(item);
			}						
			else if ("Remediator".equals(auditEventEntityType)) {
				
				item.setEntityType("Remediator");
				User remediator = null;				
				// Without a new remediator user key, or when loading that user fails, the event
				// adds no item.
				String newRemediatorId = mapOfEventValueAdded.get(Remediator.Attribute.REMEDIATOR_USER_KEY.toString());
				if(newRemediatorId != null) {					
					try {
						Set<String> retAttrs = new HashSet<String>();
						retAttrs.add(UserManagerConstants.AttributeName.DISPLAYNAME.getId());
						retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
						remediator = userManagerInternal.getDetails(newRemediatorId, retAttrs, false);
					}catch (Exception ex) {
						ex.printStackTrace();
					}
	
					if(remediator != null) {
						String remediatorName = remediator.getLogin();					
						item.setRemediatorLogin(remediatorName);	
						item.setRemediatorDisplayName(remediator.getDisplayName());						
						actionHistory.add(item);
					}
				}				
			}
		}
    	
		return actionHistory;
    }
    
    /**
     * Searches all causes whose violation id equals pvId, with row bounds fixed at -1 rather than
     * taken from the caller; returns null if the search throws.
     */
    private List<PolicyViolationCause> getPolicyViolationCauses(String pvId) {
    	
		List<PolicyViolationCause> listOfPvcs = null;
		
		/* Search to get the list of policy violation causes */
		SearchCriteria pvCriteria = new SearchCriteria(Remediator.Attribute.POLICY_VIOLATION_ID.attributeName, pvId, SearchCriteria.Operator.EQUAL);
		
    	Map<String, Object> configParams = new HashMap<String, Object>();
    	configParams.put("STARTROW", new Long(-1));
    	configParams.put("ENDROW", new Long(-1));			    	
		Set<String> retAttrs = null;
		
    	try {
			listOfPvcs = pvcManagerInternal.search(pvCriteria, retAttrs, configParams);
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
		
		return listOfPvcs;
    }
    
    /**
     * Same search as for causes, on remediators; returns null if the search throws.
     */
    private List<Remediator> getRemediators(String pvId) {
    	
		List<Remediator> listOfRemediators = null;	
		
		/* Search to get the list of remediators */
		SearchCriteria remediatorCriteria = new SearchCriteria(Remediator.Attribute.POLICY_VIOLATION_ID.attributeName, pvId, SearchCriteria.Operator.EQUAL);
		
    	Map<String, Object> configParams = new HashMap<String, Object>();
    	configParams.put("STARTROW", new Long(-1));
    	configParams.put("ENDROW", new Long(-1));
		Set<String> retAttrs = null;
		
    	try {
			listOfRemediators = remediatorManagerInternal.search(remediatorCriteria, retAttrs, configParams);
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
		
		return listOfRemediators;
    }
    
    /**
     * Builds eventStatus = S AND (entityId = pvId OR entityId IN pvcIds [OR entityId =
     * remediatorId]). For example, pvId 10, causes 11 and 12 and no remediator give S AND
     * (entityId = 10 OR entityId IN (11, 12)). Returns an empty list if the search throws.
     */
    private List<AuditEvent> getAuditEvents(String pvId, List<String> pvcIds, String remediatorId, Map<String, Object> configParams) {

		List<AuditEvent> listOfAuditEvents = new ArrayList<AuditEvent>();		

		auditEventManager = Platform.getService(AuditEventManager.class);

		/* Success criteria */		
		// STATUS = S
		SearchCriteria successCriteria = new SearchCriteria("eventStatus", "S", SearchCriteria.Operator.EQUAL);		
		
		/* Create policy violation id criteria */		
		SearchCriteria pvCriteria = new SearchCriteria("entityId", pvId, SearchCriteria.Operator.EQUAL);
		
		/* Create policy violation cause ids criteria */
		SearchCriteria pvcCriteria = new SearchCriteria("entityId", pvcIds, SearchCriteria.Operator.IN);

		/* Create remediator id criteria */
		SearchCriteria remediatorCriteria = null;
		if(remediatorId != null) {		
			remediatorCriteria = new SearchCriteria("entityId", remediatorId, SearchCriteria.Operator.EQUAL);
		}
						
		/* Search criteria */
		// ((ENTITY_ID = PV_ID) OR (ENTITY_ID IN PVC_IDS) OR (ENTITY_ID = REM_ID))		
		SearchCriteria entityIdCriteria = new SearchCriteria(pvCriteria, pvcCriteria, SearchCriteria.Operator.OR);						
		SearchCriteria searchCriteria = null;
        SearchCriteria auditCriteria = null;
		// The remediator term is added only when an id exists, since a criterion on a null id
		// would otherwise be built.
		if(remediatorId != null) {		
			auditCriteria = new SearchCriteria(entityIdCriteria, remediatorCriteria, SearchCriteria.Operator.OR);		
			searchCriteria = new SearchCriteria(successCriteria, auditCriteria, SearchCriteria.Operator.AND);	
		} else {
			searchCriteria = new SearchCriteria(successCriteria, entityIdCriteria, SearchCriteria.Operator.AND);				
		}

		Set<String> retAttrs = null;				
		try {
			listOfAuditEvents = auditEventManager.search(searchCriteria, retAttrs, configParams);
		} catch (Exception ex) {
			ex.printStackTrace();
		}			
		
		return listOfAuditEvents;
    }
    
}
