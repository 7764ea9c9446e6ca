/*
 * Serves reconciliation events to callers. It can search and count them, read their matched and
 * linked users, organizations, accounts and roles, and load their staged attribute data. It also
 * acts on them: bulk close, re-evaluate, retry, run deferred batches, create a user or account, or
 * link an event to an existing entity. Most public methods first ask AccessUtils whether the
 * caller may perform the matching reconciliation action, and when denied they return zero, null or
 * an empty collection instead of throwing. Data comes from a new EventMgmtDao or ReconActionDao
 * created per call, and DAO rows are copied into value objects before return. Create and link
 * operations push a RECON context keyed by the event id, put the event's profile name on it,
 * delegate to a handler, and pop the context in a finally block.
 */
package oracle.iam.reconciliation.impl;

import static oracle.iam.reconciliation.impl.ReconLogger.LOGGER;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.reconciliation.api.ChangeType;
import oracle.iam.reconciliation.api.EventMgmtService;
import oracle.iam.reconciliation.config.api.ProfileManager;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.dao.ReconActionDao;
import oracle.iam.reconciliation.dao.event.EventMgmtDao;
import oracle.iam.reconciliation.exception.EventManagementException;
import oracle.iam.reconciliation.exception.InvalidEventException;
import oracle.iam.reconciliation.exception.InvalidEventStatusException;
import oracle.iam.reconciliation.impl.config.ProfileUtil;
import oracle.iam.reconciliation.mls.ReconMlsMgr;
import oracle.iam.reconciliation.resources.LRB;
import oracle.iam.reconciliation.utils.AccessUtils;
import oracle.iam.reconciliation.utils.EventUtils;
import oracle.iam.reconciliation.utils.MultiLangUtils;
import oracle.iam.reconciliation.vo.Account;
import oracle.iam.reconciliation.vo.Organization;
import oracle.iam.reconciliation.vo.ReconEvent;
import oracle.iam.reconciliation.vo.ReconEventData;
import oracle.iam.reconciliation.vo.ReconHistory;
import oracle.iam.reconciliation.vo.ReconSearchCriteria;
import oracle.iam.reconciliation.vo.ReconTargetAttribute;
import oracle.iam.reconciliation.vo.Role;
import oracle.iam.reconciliation.vo.RoleHierarchy;
import oracle.iam.reconciliation.vo.RoleMember;
import oracle.iam.reconciliation.vo.User;

/**
 * The eventDao and Mls fields are overwritten by each call that uses them, so they hold whatever
 * the latest call assigned rather than state carried from one operation to the next.
 */
public class EventMgmtServiceImpl implements EventMgmtService {
    /**
     * Shared by all instances and looked up when the class is initialised; getReconEventData reads
     * staging rows through it.
     */
    private static EntityManager entityManager = null;
    /**
     * Replaced with a new manager built from the event's profile on every getReconEventData call
     * made while multi-language support is enabled.
     */
    private ReconMlsMgr Mls = null;
    private OrchestrationEngine orchEngine =
		Platform.getService(OrchestrationEngine.class);
    /**
     * Reassigned to a new DAO at the start of most operations; performReEvalRetry reads it without
     * assigning it, so it relies on performBulkAction having set it first.
     */
    EventMgmtDao eventDao = null;

    static {
        // Runs once when the class is initialised, so the platform's EntityManager service must
        // already be obtainable at that moment.
        if (entityManager==null)
            entityManager =
                Platform.getService(EntityManager.class);

    }


    @Override
    public long getSearchCount(ReconSearchCriteria srchCrit) {
        // A caller without search permission gets a count of 0 rather than an error, which looks
        // the same as a search with no hits.
        if(AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.SEARCH_EVENT)){
			this.eventDao = new EventMgmtDao();
            long count = this.eventDao.getSearchResultCount(srchCrit);
            return count;
        }else{
            return 0;
        }
    }

    @Override
    public List<ReconEvent> search(ReconSearchCriteria searchParams,
                                   Vector order, boolean ascOrderFlag,
                                   int minIndex, int size) {
        List<ReconEvent> voEvents = null;
        // Without search permission an empty mutable list is returned; otherwise the criteria,
        // ordering columns, ascending flag, minIndex and size go to the DAO unchanged and its rows
        // are converted.
        if(AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.SEARCH_EVENT)){
            List<oracle.iam.reconciliation.dao.event.ReconEvent> resList = null;
			this.eventDao = new EventMgmtDao();
            resList =
					this.eventDao.search(searchParams, order, ascOrderFlag, minIndex, size);
            voEvents = convertFromDaoToVOReconEvents(resList);
        }else{
            voEvents = new ArrayList<ReconEvent>();
        }
        return voEvents;
    }

    /**
     * Copies each DAO event into a new ReconEvent in list order, one to one, so the result has the
     * same size as the input. The batch, when present, supplies the profile name, batch status and
     * batch key, and the profile looked up by that name decides the account owner type.
     */
    private List<ReconEvent> convertFromDaoToVOReconEvents(List<oracle.iam.reconciliation.dao.event.ReconEvent> daoEventList) {
        ArrayList<ReconEvent> voEvtList = new ArrayList(daoEventList.size());
        for (int i=0; i<daoEventList.size(); i++) {
            ReconEvent evt = new ReconEvent();
            oracle.iam.reconciliation.dao.event.ReconEvent daoEvent = daoEventList.get(i);
            LOGGER.log(Level.FINER, "IAM-5012003", new Object[] { daoEvent.getReKey() });
            evt.setActKey(daoEvent.getActKey());
            LOGGER.log(Level.FINER, "IAM-5012007", new Object[] { "actkey",
                                                                evt.getActKey() });
            evt.setObjKey(daoEvent.getObjKey());
            LOGGER.log(Level.FINER, "IAM-5012007", new Object[] { "objkey",
                                                                evt.getObjKey() });
            evt.setReStatus(daoEvent.getReStatus());
            LOGGER.log(Level.FINER, "IAM-5012007", new Object[] { "reStatus",
                                                                evt.getReStatus() });
            evt.setOrcKey(daoEvent.getOrcKey());
            LOGGER.log(Level.FINER, "IAM-5012007", new Object[] { "reChangeType",
                                                                evt.getOrcKey() });
						evt.setReChangeType(daoEvent.getReChangeType());
            LOGGER.log(Level.FINER, "IAM-5012007", new Object[] { "reChangeType",
                                                                evt.getReChangeType() });
            evt.setReKey(daoEvent.getReKey());
            LOGGER.log(Level.FINER, "IAM-5012007", new Object[] { "reKey",
                                                                evt.getReKey() });            
            evt.setUgpKey(daoEvent.getUgpKey());
            LOGGER.log(Level.FINER, "IAM-5012007", new Object[] { "ugpKey",
                                                                evt.getUgpKey() });
						evt.setRetryCount(daoEvent.getReRetryCount());
						evt.setReCreate(daoEvent.getReCreate());
						evt.setReModify(daoEvent.getReModify());						
			evt.setReModifier(daoEvent.getReModifier());
			evt.setReCreator(daoEvent.getReCreator());
			// The batch's profile name doubles as the resource name; with no batch the resource
			// name is null and the profile name, batch status, batch key and owner type are left
			// unset.
			String profileName = daoEvent.getReconBatch() != null
					? daoEvent.getReconBatch().getRbProfileName() : null;
			evt.setResourceName(profileName);
			evt.setReEntityType(daoEvent.getReEntityType());

            if (daoEvent.getReconBatch() != null) {
            	evt.setProfileName(profileName);
                evt.setBatchStatus(daoEvent.getReconBatch().getRbBatchStatus());
                evt.setRbKey(daoEvent.getReconBatch().getRbKey());
                // ProfileManager is fetched per event inside the loop, so a list of n batched
                // events makes n bean lookups and n profile reads.
                ProfileManager pmgr =
                    Platform.getBean(ProfileManager.class);
                Profile prof = null;
                // Only SuperRuntimeException is caught here; any other exception from the lookup
                // propagates out of the conversion and out of search.
                try {
                	prof = pmgr.getProfile(profileName);
                }
                catch (SuperRuntimeException e) {
                	// a missing profile does not fail the conversion
                	LOGGER.log(Level.SEVERE, "IAM-5010000", e.getMessage());
                	LOGGER.log(Level.FINE, "IAM-5010000", e);
                }
                
                // Owner type is encoded as one letter: a profile whose owner type is
                // ResourceType.User yields "U", and every other owner type yields "O". Without a
                // profile the field stays unset and the event key is logged at INFO.
                if (prof != null)
                	evt.setAccountOwnerType((prof.getOwnerType() == ResourceType.User)? "U":"O");
                else
					LOGGER.log(Level.INFO, "IAM-5012000", new Object[] { daoEvent.getReKey()});                	
            }
            evt.setRjKey(daoEvent.getRjKey());

            evt.setReNote(daoEvent.getReNote());
            evt.setReason(daoEvent.getReReason());
            evt.setLinkSource(daoEvent.getReLinkSource());
						evt.setReKeyField(daoEvent.getReKeyField());
						evt.setReActionDate(daoEvent.getReActionDate());

            if (daoEvent.getReEntityType() != null){
               evt.setReEntityType(daoEvent.getReEntityType());
            }
            voEvtList.add(evt);
        }
        return voEvtList;
    }

	@Override
	@Deprecated
    public boolean assignEvent(long eventid, String usrLogin, long usrKey,
                                      long grpKey) {
		// Wraps the single event id in a one-element list so the DAO's multi-event assignment can
		// be reused, and reports false when the caller lacks assignment permission.
		boolean success = false;
		if (AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.ASSIGN_EVENT)) {
        LOGGER.entering(this.getClass().getName(), "assignEvent",
                        new Object[] { eventid });
        ArrayList<Long> arrayList = new ArrayList<Long>();
        arrayList.add(eventid);
		this.eventDao = new EventMgmtDao();
		success =
				this.eventDao.performEventAssignment(arrayList, usrLogin, usrKey,
                                                      grpKey);
        LOGGER.exiting(this.getClass().getName(), "assignEvent", success);
		}
		return success;
    }

    @Override
    public void performBulkAction(String actionName,
                                   HashMap actionParams, List reconEvents)
        throws EventManagementException {
		// The permission check lives in this overload; with permission it delegates with an empty
		// actionPerformed string, and without it returns without doing anything.
		if (AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.BULK_ACTION_ON_EVENTS)) {
            performBulkAction(actionName,  actionParams, reconEvents ,"");
		}
    }
    
    /**
     * actionPerformed is forwarded to the close, re-evaluate and retry DAO calls, which receive it
     * alongside the status text each branch supplies.
     */
    @Override
    public void performBulkAction(String actionName, 
                                  HashMap actionParams, 
                                  List reconEvents, 
                                  String actionPerformed) throws EventManagementException {
        LOGGER.entering(this.getClass().getName(), "performBulkAction",
                        new Object[] { actionName, actionParams });
        // The acting login is upper-cased before being passed on for the re-evaluate and retry
        // actions.
        String usrLogin = ContextManager.getOIMUser().toUpperCase();
        boolean success = false;
        ArrayList<Long> arrayList = new ArrayList<Long>();
        // Each element is turned into its string form and parsed, so Long values and numeric
        // strings both work. A non-numeric element throws NumberFormatException here, before the
        // try block, so it is not wrapped. A null list yields no ids.
        if (reconEvents != null) {
            for (int i = 0; i < reconEvents.size(); i++) {
                String eventId = reconEvents.get(i).toString();
                arrayList.add(new Long(Long.valueOf(eventId).longValue()));
            }
        }
        // Any exception raised while dispatching, checked or runtime, is rethrown as an
        // EventManagementException carrying the original's toString text.
        try {
			this.eventDao = new EventMgmtDao();
			// The action name selects the branch by exact, case-sensitive match; an unrecognised
			// name falls through every branch and does nothing.
			if (actionName.equals("CloseEvent")) {
				
				// Closing writes the status through the DAO with the reason taken from
				// actionParams under "reason"; a missing key passes null.
				success =
						(this.eventDao.performStatusUpdate(arrayList, actionPerformed,
                                                        "Event Closed",
                                                        (String)actionParams.get("reason")));
			} else if (actionName.equals("ReEvaluateEvent")) {
				
				// Re-evaluation acts on the caller's ids: it marks them first, then hands them to
				// the action engine.
				success = performReEvalRetry(arrayList, usrLogin, actionPerformed, "Being Re-evaluated");
			} else if (actionName.equals("RetryEvent")) {
				
				// Retry ignores the supplied event list and asks the DAO which events qualify for
				// retry; when none do, it only logs an INFO message.
				ArrayList<Long> eventIds =
						this.eventDao.getEventsForRetry();
				if (eventIds.size() > 0){
					success = performReEvalRetry(eventIds, usrLogin, actionPerformed, "Being Re-tried");
                    }
				else{
                    LOGGER.log(Level.INFO, "IAM-5012042");                        
                }    
                } else if (actionName.equals("RunDeferredEvent")) {
                    // The job history id, job name and original user are read from whatever the
                    // calling job placed on the current context and passed to the DAO to choose
                    // runnable deferred batches.
                    Long jobId = (Long)ContextManager.getValue("JOBHISTORYID");
                    String jobName = (String)ContextManager.getValue("JOBNAME");
                    String userName = ContextManager.getOrigUser();                               
                    List<Long> batchIds = null;
                    batchIds =  this.eventDao.getRunnableDeferredBatches(jobId,jobName,userName);
                    if ((batchIds!=null) && (batchIds.size()>0)) {                        
                    // Each runnable batch is triggered separately as a BATCH task; an exception
                    // from any trigger stops the loop and is wrapped by the outer catch, leaving
                    // earlier batches already triggered.
                    for (Long batchID : batchIds){
                        getActionEngine().triggerProcessing(TaskType.BATCH, batchID);																									
                    } 
					success = true;
                    }
                    else {
                        LOGGER.log(Level.INFO, "IAM-5012046");
                    }
                }                
        } catch (Exception e) {
            throw new EventManagementException(e.toString(), e);
        }
        LOGGER.exiting(this.getClass().getName(), "performBulkAction");
    }


    /** Updates the events' status and, on success, hands them to the action engine for processing.
     */
    private boolean performReEvalRetry(ArrayList<Long> evtList,
                                        String usrName, String actionPerformed, String status) throws EventManagementException {
        // With ids [5, 9], both are updated in one DAO call with the given status; if that returns
        // true, they go together as a two-element Long array in one EVENT trigger. A false update
        // skips the trigger and returns false.
        boolean success =
            eventDao.performReEvalRetry(evtList, usrName, actionPerformed, status);
        if (success) {
            ActionEngine ae =
                Platform.getBean(ActionEngine.class);
            success = 
              ae.triggerProcessing(TaskType.EVENT, evtList.toArray(new Long[0]));
        }
        return success;
    }

    @Override
    public List<User> getMatchedUsersForEvent(long eventid) {
		ArrayList<User> userList = null;
		if (AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.VIEW_EVENT_DETAILS)) {
        LOGGER.entering(this.getClass().getName(), "getMatchedUsersForEvent",
                        new Object[] { eventid });
		this.eventDao = new EventMgmtDao();
        List<Long> usrIDList =
			this.eventDao.searchMatchedUsersByEventId(eventid);
        // Each matched user key is resolved to a full User through EventUtils, one key at a time,
        // in the DAO's order.
        userList = new ArrayList<User>(usrIDList.size());
        for (int i = 0; i < usrIDList.size(); i++) {
            User user = getUserByKey(usrIDList.get(i).longValue());
            if (user != null) {
                LOGGER.log(Level.FINER, "IAM-5012005",
                           new Object[] { user.getUsrKey(), user.getUsrLogin() });
                userList.add(user);
            } else {
                        userList = new ArrayList<User>();
            }
        }
        LOGGER.exiting(this.getClass().getName(), "getMatchedUsersForEvent");
		} else {
			userList = new ArrayList<User>();		   
		}
        return userList;
    }


    @Override
    public User getLinkedUserForEvent(long eventid) {
		User usr = null;
		if (AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.VIEW_EVENT_DETAILS)) {
        LOGGER.entering(this.getClass().getName(), "getLinkedUserForEvent",
                        new Object[] { eventid });
        usr = null;
        try {
			this.eventDao = new EventMgmtDao();
            oracle.iam.reconciliation.dao.event.ReconEvent evt =
				this.eventDao.searchEventById(eventid);
            // An event with no user key, or no event at all, logs INFO and returns null; a
            // NullPointerException raised during the lookup is logged and also yields null.
            if (evt != null && evt.getUsrKey() != null) {
                usr = getUserByKey(evt.getUsrKey().longValue());
            } else {
                LOGGER.log(Level.INFO, "IAM-5012004", new Object[] { eventid });
            }
        } catch (NullPointerException nup) {
			LOGGER.log(Level.INFO, "IAM-5012029",
                       new Object[] { eventid, nup.getMessage() });
            nup.getMessage();
        }
        LOGGER.exiting(this.getClass().getName(), "getLinkedUserForEvent");
		}
        return usr;
    }


    @Override
    public Organization getLinkedOrgForEvent(long eventid) {
		Organization org = null;
		if (AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.VIEW_EVENT_DETAILS)) {
        LOGGER.entering(this.getClass().getName(), "getLinkedOrgForEvent",
                        new Object[] { eventid });
        try {
			this.eventDao = new EventMgmtDao();
            oracle.iam.reconciliation.dao.event.ReconEvent evt =
				this.eventDao.searchEventById(eventid);
            // The organization link is read from the event's act_key; getOrgByKey may itself
            // return null when the organization is not found exactly once.
            if (evt != null && evt.getActKey() != null) {
                org = getOrgByKey(evt.getActKey().longValue());
            } else {
                LOGGER.log(Level.INFO, "IAM-5012004", new Object[] { eventid });
            }
        } catch (NullPointerException nup) {
			LOGGER.log(Level.INFO, "IAM-5012030",
                       new Object[] { eventid, nup.getMessage() });
        }
        LOGGER.exiting(this.getClass().getName(), "getLinkedOrgForEvent");
		}
        return org;
    }


    @Override
    public Account getLinkedAccountForEvent(long eventid) {
		Account acct = null;
		if (AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.VIEW_EVENT_DETAILS)) {
        LOGGER.entering(this.getClass().getName(),
                        "getLinkedAccountForEvent", new Object[] { eventid });
        try {
			this.eventDao = new EventMgmtDao();
            oracle.iam.reconciliation.dao.event.ReconEvent evt =
				this.eventDao.searchEventById(eventid);
            // An account is returned only when the event has an orc key and its entity type names
            // ResourceType.Account; any other entity type logs and returns null early. A null
            // entity type makes Enum.valueOf throw NullPointerException, which the catch below
            // turns into a null result.
            if (evt != null && evt.getOrcKey() != null) {
                if(ResourceType.valueOf(evt.getReEntityType()) != ResourceType.Account){
                    LOGGER.log(Level.INFO, "IAM-5012032", new Object[] { evt.getReEntityType() });
                    return null;
                }
				acct = this.eventDao.searchAccountByKey(evt.getOrcKey());
            } else {
                LOGGER.log(Level.INFO, "IAM-5012004", new Object[] { eventid });
            }
        } catch (NullPointerException nup) {
			LOGGER.log(Level.INFO, "IAM-5012031",
                       new Object[] { eventid, nup.getMessage() });
            nup.getMessage();
        }
        LOGGER.exiting(this.getClass().getName(), "getLinkedAccountForEvent");
		}
        return acct;
    }


    @Override
    public List<Organization> getMatchedOrgsForEvent(long eventid) {
		Vector<Organization> orgList = null;
		if (AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.VIEW_EVENT_DETAILS)) {
        LOGGER.entering(this.getClass().getName(), "getMatchedOrgsForEvent",
                        new Object[] { eventid });
		this.eventDao = new EventMgmtDao();
        List<Long> actList =
			this.eventDao.searchMatchedOrgsByEventId(eventid);
        // One entry per matched key, in the DAO's order; a key whose organization is not found
        // exactly once contributes a null element rather than being dropped.
        orgList = new Vector(actList.size());
        for (int actIndex = 0; actIndex < actList.size(); actIndex++) {
            orgList.add(getOrgByKey(actList.get(actIndex).longValue()));
        }
		} else {
			orgList = new Vector<Organization>();		   
		}

        return orgList;
    }

    /**
     * Looks up one organization by act_key through OrganizationManager, asking only for the key,
     * name, status and customer type attributes. It then copies every attribute the result carries
     * onto a reconciliation Organization built from the entity id.
     */
    private Organization getOrgByKey(long orgKey) {
        OrganizationManager orgSvc =
            Platform.getService(OrganizationManager.class);
        SearchCriteria crit =
            new SearchCriteria("act_key", orgKey, SearchCriteria.Operator.EQUAL);
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add("act_key");
        retAttrs.add("Organization Name");
        retAttrs.add("Organization Status");
        retAttrs.add("Organization Customer Type");
        try {
            List<oracle.iam.identity.orgmgmt.vo.Organization> orgList =
                orgSvc.search(crit, retAttrs, null);
            // Exactly one hit is required: a null list, zero hits or two or more hits all log at
            // FINER and return null.
            if (orgList == null || orgList.size() != 1) {
                LOGGER.log(Level.FINER, "IAM-5012041",
                           new Object[] { Long.valueOf(orgKey) });
                return null;
            }
            oracle.iam.identity.orgmgmt.vo.Organization entity =
                orgList.get(0);
            Organization org =
                new Organization(entity.getEntityId());
            HashMap<String, Object> attrs = entity.getAttributes();
            Set<String> attrNames = entity.getAttributeNames();
            Iterator<String> iter = attrNames.iterator();
            while (iter.hasNext()) {
                String attrName = iter.next();
                org.setAttribute(attrName, attrs.get(attrName));
            }
            return org;
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "IAM-5010000", e);
            return null;
        }
    }

    private User getUserByKey(long usrKey) {
        return EventUtils.getUserByKey(usrKey);
    }

    private Role getRoleByKey(long RoleKey) {
        return EventUtils.getRoleByKey(RoleKey);
    }

    @Override
    public List<Account> getMatchedAccountsForEvent(long eventid) {
		List<Account> acctList = null;
		if (AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.VIEW_EVENT_DETAILS)) {
        LOGGER.entering(this.getClass().getName(),
                        "getMatchedAccountsForEvent", new Object[] { eventid });
		this.eventDao = new EventMgmtDao();
        // The DAO already returns Account value objects, so no conversion step is needed here.
        acctList = this.eventDao.searchMatchedAccountsByEventId(eventid);
        LOGGER.exiting(this.getClass().getName(),
                       "getMatchedAccountsForEvent");
		} else {
			acctList = new ArrayList<Account>();		   
		}

        return acctList;
    }

    @Override
    public List<ReconHistory> getReconHistoryForEvent(long eventid) {
		ArrayList<ReconHistory> voHistList = null;
		if (AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.VIEW_EVENT_DETAILS)) {
        LOGGER.entering(this.getClass().getName(),
                        "getReconHistoryForEvent", new Object[] { eventid });
		this.eventDao = new EventMgmtDao();
        List<oracle.iam.reconciliation.dao.event.ReconHistory> histList =
			this.eventDao.searchHistoryByEventId(eventid);
        // Starts empty, so a null history list from the DAO gives an empty result rather than
        // null.
        voHistList = new ArrayList<ReconHistory>();
        // convert from ReconHistory DAO to ReconHistory VO type
        if (histList != null) {
            Iterator<oracle.iam.reconciliation.dao.event.ReconHistory> histIter =
                histList.iterator();
            while (histIter.hasNext()) {
				oracle.iam.reconciliation.dao.event.ReconHistory hist =
                    histIter.next();
                // Each history row is keyed by the event key of its parent event and carries the
                // action performed, note, status and modification time.
                ReconHistory voHist = new ReconHistory(hist.getReconEvent().getReKey(),
                                                       hist.getRhActionPerformed());
                voHist.setRhKey(hist.getRhKey());
                Long UsrId = hist.getRhModifier();
                voHist.setRhModifier(UsrId);
                voHist.setRhNote(hist.getRhNote());
                voHist.setRhStatus(hist.getRhStatus());
                // The modifier key is a Long unboxed into getUserByKey's long parameter. A null
                // modifier throws NullPointerException at the call, and the catch substitutes an
                // empty User so the row is still returned.
                try{
                    voHist.setRhModifierUser(getUserByKey(UsrId));
                }catch(NullPointerException npe){
                    voHist.setRhModifierUser(new User());
                }
                voHist.setRhModify(hist.getRhModify());
                voHistList.add(voHist);
            }
        }
        LOGGER.exiting(this.getClass().getName(), "getReconHistoryForEvent");
		} else {
			voHistList = new ArrayList<ReconHistory>();		   
		}
        return voHistList;
    }

    @Override
    public ReconEventData getReconEventData(ReconEvent evt) throws EventManagementException {
		ReconEventData reconData = null;
		if (AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.VIEW_EVENT_DETAILS)) {
        LOGGER.entering(this.getClass().getName(), "getReconEventData",
                        new Object[] { evt.getReKey() });
        // The profile named on the event describes the staging tables: its form's staging table
        // holds the single-valued data, and each child form's staging table holds one set of
        // multi-valued data.
        String profName = evt.getProfileName();
        // get the profile details 
        ProfileManager pMgr =
            Platform.getBean(ProfileManager.class);
        Profile prof = pMgr.getProfile(profName);
            reconData = new ReconEventData();
        // parent staging table and the event filter
        String parentId = null;
        String parentTable = prof.getForm().getStagingTableName();
        // Both the parent row and the child rows are filtered by the event's re_key.
        SearchCriteria filter =
            new SearchCriteria("re_key", evt.getReKey(), SearchCriteria.Operator.EQUAL);
        try {
            List<Entity> targetEntity =
                entityManager.findEntities(parentTable, filter, null, 1, 2, null,
                                           null);
            ArrayList<ReconTargetAttribute> tattrs = new ArrayList<ReconTargetAttribute>();
            // Each mapped attribute becomes a ReconTargetAttribute with no value yet, and the
            // descriptive names and attributes are passed in matching order with the first staging
            // row. A non-null but empty result makes get(0) throw, which is wrapped as
            // EventManagementException.
            if (targetEntity != null) {
                ArrayList<String> newoimFormDescriptiveNames =
                    new ArrayList<String>();
                List<TargetAttribute> mappedAttribs =
                    prof.getForm().getMappedAttributes();
                TargetAttribute [] allAttributes = prof.getForm().getTargetAttributes();
                // for each reconfield create a recontattr and set the value from the entity
                for (TargetAttribute ta : mappedAttribs) {
                    String refAttributeName = ta.getRef();
                    // A mapped attribute that refers to another by name is replaced by the
                    // referenced target attribute, so the name, descriptive name, staging type and
                    // encryption flag come from the referenced one.
                    if (null != refAttributeName ) {
                              ta =
                                     ProfileUtil.getTargetAttribute(allAttributes,
                                                               refAttributeName);
                    }
                    String descName = ta.getOIMDescName();
                    String attribName = ta.getName();
                    newoimFormDescriptiveNames.add(descName);
                    ReconTargetAttribute tattr =
                        new ReconTargetAttribute(attribName, null,
                                                 ta.getStagingField().getType().toString());
                    tattr.setEncrypted(ta.isEncrypted());
                    tattr.setEmDataType(ta.getStagingField().getType().getEMType());
                        tattrs.add(tattr);
                }
                reconData.setSingleValuedAttrData(newoimFormDescriptiveNames,
                                                  tattrs, targetEntity.get(0));
                // The parent row's id is kept for the child lookups; if the entity list was null
                // it stays null.
                parentId = targetEntity.get(0).getID();
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "IAM-5012008", new Object[] { e.toString() });
            LOGGER.log(Level.INFO, "IAM-5010000", e);
            throw(new EventManagementException(e.toString(), e));
        }
        // multivalued attr data: get the child forms from the recon profile
        Form[] childForms = prof.getForm().getForm();
        if (null != childForms && childForms.length > 0) {
            for (Form cf : childForms) {
            try {
                List<Entity> childEntities =
                    entityManager.findChildEntities(parentTable, parentId,
                                                cf.getStagingTableName(), filter,
                                                    null, 1, Long.MAX_VALUE,
                                                    null, null);
                ArrayList<ReconTargetAttribute> tattrs =
                        new ArrayList<ReconTargetAttribute>();
                ArrayList<String> newoimFormDescriptiveNames =
                    new ArrayList<String>();
                    List<TargetAttribute> mappedAttribs =
                        cf.getMappedAttributes();
                    for (TargetAttribute ta : mappedAttribs) {
                    newoimFormDescriptiveNames.add(ta.getOIMDescName());
                    // Child attributes take their type from the mapped OIM field rather than from
                    // the staging field used for the parent form.
                    ReconTargetAttribute tattr =
                        new ReconTargetAttribute(ta.getName(), null,
                                                    ta.getOIMAttribute().getFieldType().toString());
                        tattr.setEncrypted(ta.isEncrypted());
                        tattr.setEmDataType(ta.getOIMAttribute().getFieldType().getEMType());
                        tattrs.add(tattr);
                }
                    reconData.addChildTableData(cf.getStagingTableName(),cf.getOimTableName(), cf.getName(),
                                                newoimFormDescriptiveNames,
                                            tattrs, childEntities);
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "IAM-5012008", new Object[] { e.toString() });
                LOGGER.log(Level.INFO, "IAM-5010000", e);
                throw(new EventManagementException(e.toString(), e));
            }
        }
        }
            // Multi-language attributes are optional: a failure fetching them is logged at WARNING
            // and the rest of the event data is still returned.
            if (MultiLangUtils.isMLSEnabled()){
                Mls = new ReconMlsMgr(prof);            
                // The MLS manager is queried with a key map holding only re_key, the same event
                // key used for the staging filters.
                HashMap<String,Long> MlsKeys = new HashMap<String,Long>();
                MlsKeys.put("re_key",evt.getReKey());
                try{
                    reconData.setMlsAttributes((ArrayList)Mls.getMLSAttributes(MlsKeys));
                }catch(Exception e) {
                    LOGGER.log(Level.WARNING, "IAM-5012008", new Object[] { e.toString() });                    
                }    
            }            

        LOGGER.exiting(this.getClass().getName(), "getReconEventData");
		} else {
			reconData = new ReconEventData();		   
		}
        return reconData;
    }

    @Override
    public List<ReconTargetAttribute> getTargetAttrDetailsCollection(ReconEvent evt) {
		Vector<ReconTargetAttribute> reconTattrs = null;
		if (AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.VIEW_EVENT_DETAILS)) {
        LOGGER.entering(this.getClass().getName(),
                        "getTargetAttrDetailsCollection",
                        new Object[] { evt.getReKey() });
        // A null profile name returns null rather than an empty list, unlike the permission-denied
        // path.
        String profName = evt.getProfileName();
        if(profName==null) return null;
        // get the profile details 
        ProfileManager pMgr =
            Platform.getBean(ProfileManager.class);
        Profile prof = pMgr.getProfile(profName);
	    // Allocated before the try so that a failure inside it returns this empty vector instead
	    // of null.
	    reconTattrs = new Vector<ReconTargetAttribute>();
        // staging table column names in same order as the rec fields to be returned
        try {
            List<TargetAttribute> mappedAttribs =
                prof.getForm().getMappedAttributes();
        // Staging column names are derived from the mapped attributes, so the values fetched for
        // them line up index by index with mappedAttribs.
        List<String> reconFields =
            ProfileUtil.getStagingColumnNames(mappedAttribs);
        // get the target attr column values in same order as the staging columns
		this.eventDao = new EventMgmtDao();
        Vector reconFieldVals =
			this.eventDao.getDataFromTargetTable(evt.getReKey().longValue(),
                                                  prof.getForm().getStagingTableName(),
                                                  reconFields);
            // create the recon target attrs - map each recon attr with the ones in mapped attributes
        if (reconFieldVals != null) {
                // A count mismatch throws, is caught below and logged, and the empty vector is
                // returned. For example, three mapped attributes with only two fetched values give
                // an empty result instead of a partly filled one.
                if (reconFieldVals.size() != reconFields.size()) {
                    LOGGER.log(Level.INFO, "IAM-5012001");
                    throw(new Exception(LRB.DEFAULT.getString("IAM-5012001")));
                }
        reconTattrs =
			new Vector<ReconTargetAttribute>(reconFields.size());
        // for each reconfield create a recontattr and set the value 
        int reconValIndex = 0;
        // reconValIndex walks the fetched values in step with the mapped attributes: the attribute
        // at position i receives value i and its OIM field type.
        for (TargetAttribute rattr : mappedAttribs) {
            ReconTargetAttribute reconAttr =
                new ReconTargetAttribute(rattr.getName(),
                                         reconFieldVals.get(reconValIndex++),
                                         rattr.getOIMAttribute().getFieldType().toString());
            reconAttr.setOimMappedFieldDescription(rattr.getOIMDescName());
            reconTattrs.add(reconAttr);
                }
        }
        } catch (Exception e) {
            // Errors here are logged, not thrown, so callers receive the vector as it stood when
            // the failure happened.
            LOGGER.log(Level.INFO, "IAM-5012008", new Object[] { e.toString() });
            LOGGER.log(Level.INFO, "IAM-5010000", e);

            }
        LOGGER.exiting(this.getClass().getName(),
                       "getTargetAttrDetailsCollection");
		} else {
			reconTattrs = new Vector<ReconTargetAttribute>();		   
		}
        return reconTattrs;
    }

	/**
	 * Convenience overload that passes null for the modifier name, link source and action
	 * performed.
	 */
	public void createUser(long eventId) throws EventManagementException {
		createUser (eventId, null, null, null);
	}
	
    @Override
    public void createUser(long eventId, String modifiersName, String linkSrc, String actionPerformed) throws EventManagementException 
	{
        // Pushed before the permission check and popped in the finally block, so the context stack
        // stays balanced whether access is denied, the handler fails or the user is created.
        ContextManager.pushContext(Long.toString(eventId), ContextManager.ContextTypes.RECON, TaskType.EVENT.toString());            

        try 
       	{
            if (AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.CREATE_USER)) {
                // set the profile name on context
                ContextManager.setValue("profileName",
                                        new ContextAwareString(getProfileNameFromEventId(eventId)));
                try {
                    UserHandler ae = new UserHandler();	
		    this.eventDao = new EventMgmtDao(); 
			ae.createUser(eventId, linkSrc, actionPerformed);
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, "IAM-5010000", e);
                    LOGGER.log(Level.INFO, "IAM-5012009",
                               new Object[] { e.toString() });
                    throw(new EventManagementException(e.toString(), e));
                }
                LOGGER.exiting(this.getClass().getName(), "createUser");
            }
        } finally {
            ContextManager.popContext();
        }
    }

	/**
	 * Convenience overload that treats the account as a non-service account and passes null for
	 * the modifier name, link source and action performed.
	 */
	public void createAccount(long eventId, long ownerKey, String ownerType) throws EventManagementException {
		createAccount (eventId, ownerKey, ownerType, null, null, null, false);
	}

    @Override
    public void createAccount(long eventId, long ownerKey, String ownerType, String modifiersName, String linkSrc, String actionPerformed, boolean ServiceAccount) throws EventManagementException {
		 ContextManager.pushContext(Long.toString(eventId), ContextManager.ContextTypes.RECON, TaskType.EVENT.toString());   
		 
		try 
		{
		 
		if (AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.CREATE_ACCOUNT)) {

			 
			LOGGER.entering(this.getClass().getName(), "createAccount",
							new Object[] { eventId });

			 // As in createUser, this lookup sits outside the inner try, so its failure is not
			 // logged or wrapped here.
			 ContextManager.setValue("profileName",
							new ContextAwareString(getProfileNameFromEventId(eventId)));

			try {

				AccountHandler ae = new AccountHandler();
				// Passes the owner key, link source, action performed and ServiceAccount flag to
				// AccountHandler.
				ae.createAccount(eventId, ownerKey, linkSrc, actionPerformed, ServiceAccount);
				
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "IAM-5012011",
						   new Object[] { e.toString() });
				throw(new EventManagementException(e.toString(), e));
			}
			LOGGER.exiting(this.getClass().getName(), "createAccount",
						   new Object[] { eventId });
		}
		
		}	
		 finally {
            ContextManager.popContext();
        }
    }

	/**
	 * Convenience overload with null modifier name, link source and action performed.
	 */
	public void establishUserLink(long eventId, long usrKey) throws EventManagementException {		
		establishUserLink (eventId, usrKey, null, null, null);
	}
	
    @Override
    public void establishUserLink(long eventId, long usrKey, String modifiersName, String linkSrc, String actionPerformed) throws EventManagementException 
    {
		 
		// Delegates to establishLink, which serves both user and organization events and applies
		// the LINK_USER permission check.
		establishLink (eventId, usrKey, linkSrc, actionPerformed);
    }
    
	/**
	 * Convenience overload with null modifier name, link source and action performed.
	 */
	public void establishAccountLink(long eventId, long orcKey) throws EventManagementException {		
		establishAccountLink (eventId, orcKey, null, null, null);
	}
	
  @Override
    public void establishAccountLink(long eventId, long orcKey, String modifiersName, String linkSrc, String actionPerformed) throws EventManagementException  
    {
		ContextManager.pushContext(Long.toString(eventId), ContextManager.ContextTypes.RECON, TaskType.EVENT.toString());            

		 try {

			// Unlike createAccount, the profile-name lookup here sits inside the try, so its
			// failure is also logged at SEVERE and wrapped.
			if (AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.LINK_ACCOUNT)) {

			try {
				ContextManager.setValue("profileName",
										new ContextAwareString(getProfileNameFromEventId(eventId)));
				AccountHandler ae = new AccountHandler();
				ae.establishAccountLink(eventId, orcKey, linkSrc, actionPerformed);
			} catch (Exception e) {		 			
			    LOGGER.log(Level.SEVERE, "IAM-5010000", e);
				LOGGER.log(Level.SEVERE, "IAM-5012014",
						   new Object[] { orcKey,
										  e.toString() });
				throw(new EventManagementException(e.toString(), e));
			}
			}
		 } finally {
            ContextManager.popContext();
        }
    }
    
  /**
   * Reads the event through ReconActionDao and returns its batch's profile name; a null event or
   * batch raises NullPointerException to the caller.
   */
  private String getProfileNameFromEventId (long eventId)
  {
    ReconActionDao reconDao = new ReconActionDao();		
		// get the event from db
    oracle.iam.reconciliation.dao.event.ReconEvent event =
        reconDao.getEvent(eventId);
	String profileName = event.getReconBatch().getRbProfileName();
	return profileName;
  }

    @Override
    public List<Role> getMatchedRolesForEvent(long EventID) {
		ArrayList<Role> roleList = null;
		if (AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.VIEW_EVENT_DETAILS)) {
			LOGGER.entering(this.getClass().getName(), "getMatchedRolesForEvent",
							new Object[] { EventID });
			this.eventDao = new EventMgmtDao();
			List<Long> RoleIDList =
				this.eventDao.searchMatchedRolesByEventId(EventID);
			roleList = new ArrayList<Role>(RoleIDList.size());
			for (int i = 0; i < RoleIDList.size(); i++) {
				// Each matched role key is resolved to a full Role through EventUtils, in the
				// DAO's order.
				Role role = getRoleByKey(RoleIDList.get(i).longValue());
					LOGGER.log(Level.FINER, "IAM-5012005",
							   new Object[] { role.getUgpKey() });
					roleList.add(role);
			}
			LOGGER.exiting(this.getClass().getName(), "getMatchedRolesForEvent");
		} else {
			roleList = new ArrayList<Role>();		   
		}
        return roleList;
    }
    
    @Override
    public List<RoleMember> getMatchedRoleMembersForEvent(long EventID) {
		List<RoleMember> RoleMembList;
		if (AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.VIEW_EVENT_DETAILS)) {
			LOGGER.entering(this.getClass().getName(), "getMatchedRoleMembersForEvent",
							new Object[] { EventID });
			this.eventDao = new EventMgmtDao();
			// Role members, and in the next method role hierarchies, come back from the DAO as
			// value objects with no per-key lookup.
			RoleMembList = this.eventDao.searchMatchedRoleMembersByEventId(EventID);
			LOGGER.exiting(this.getClass().getName(), "getMatchedRoleMembersForEvent");
		} else {
			RoleMembList = new ArrayList<RoleMember>();		   
		}
        return RoleMembList;
    }
    
    @Override
    public List<RoleHierarchy> getMatchedRoleHierarchiesForEvent(long EventID) {
		List<RoleHierarchy> RoleHierList;
		 if (AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.VIEW_EVENT_DETAILS)) {
			LOGGER.entering(this.getClass().getName(), "getMatchedRoleHierarchiesForEvent",
							new Object[] { EventID });
			this.eventDao = new EventMgmtDao();
			RoleHierList =
				this.eventDao.searchMatchedRoleHierarchiesByEventId(EventID);
			LOGGER.exiting(this.getClass().getName(), "getMatchedRoleHierarchiesForEvent");
		} else {
			RoleHierList = new ArrayList<RoleHierarchy>();		   
		}
        return RoleHierList;
    }
    
    @Override
    public Role getLinkedRoleForEvent(long eventId) {
		Role role = null ;
		 if (AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.VIEW_EVENT_DETAILS)) {
			 LOGGER.entering(this.getClass().getName(), "getLinkedRoleForEvent",
							 new Object[] { eventId });
			 try {
				this.eventDao = new EventMgmtDao();
				 oracle.iam.reconciliation.dao.event.ReconEvent evt =
					 this.eventDao.searchEventById(eventId);
				 // The role link is the event's ugp key, resolved to a full Role; without it the
				 // method logs and returns null.
				 if (evt != null && evt.getUgpKey() != null) {
					 role = getRoleByKey(evt.getUgpKey().longValue());
				 } else {
					 LOGGER.log(Level.INFO, "IAM-5012004", new Object[] { eventId });
				 }
			 } catch (NullPointerException nup) {
				 LOGGER.log(Level.INFO, "IAM-5012029",
							new Object[] { eventId, nup.getMessage() });
				 nup.getMessage();
			 }
			 LOGGER.exiting(this.getClass().getName(), "getLinkedRoleForEvent");
		 }
		 return role;
    }
    
    @Override
    public RoleMember getLinkedRoleMemberForEvent(long eventId) {
		RoleMember member = null;
		if (AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.VIEW_EVENT_DETAILS)) {
			LOGGER.entering(this.getClass().getName(), "getLinkedRoleMemberForEvent",
							new Object[] { eventId });
			try {
				this.eventDao = new EventMgmtDao();
				oracle.iam.reconciliation.dao.event.ReconEvent evt =
					this.eventDao.searchEventById(eventId);
				// Built straight from the event's re key, ugp key and user key, without loading
				// the role or user.
				if (evt != null && evt.getUgpKey() != null) {
					member =
							new RoleMember(evt.getReKey(), evt.getUgpKey(), evt.getUsrKey());
				} else {
					LOGGER.log(Level.INFO, "IAM-5012004", new Object[] { eventId });
				}
			} catch (NullPointerException nup) {
				LOGGER.log(Level.INFO, "IAM-5012029",
						   new Object[] { eventId, nup.getMessage() });
				nup.getMessage();
			}
			LOGGER.exiting(this.getClass().getName(), "getLinkedRoleMemberForEvent");
		}
		return member;
    }
    
    @Override
    public RoleHierarchy getLinkedRoleHierarchyForEvent(long eventId) {
		RoleHierarchy hierarchy = null;
		if (AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.VIEW_EVENT_DETAILS)) {
			LOGGER.entering(this.getClass().getName(), "getLinkedRoleHierarchyForEvent",
							new Object[] { eventId });
			try {
				this.eventDao = new EventMgmtDao();
				oracle.iam.reconciliation.dao.event.ReconEvent evt =
					this.eventDao.searchEventById(eventId);
				// Built from the event's re key, ugp key and parent ugp key; only the ugp key is
				// checked for null before construction.
				if (evt != null && evt.getUgpKey() != null) {
					hierarchy =
							new RoleHierarchy(evt.getReKey(), evt.getUgpKey(), evt.getParentUgpKey());
				} else {
					LOGGER.log(Level.INFO, "IAM-5012004", new Object[] { eventId });
				}
			} catch (NullPointerException nup) {
				LOGGER.log(Level.INFO, "IAM-5012029",
						   new Object[] { eventId, nup.getMessage() });
				nup.getMessage();
			}
			LOGGER.exiting(this.getClass().getName(), "getLinkedRoleHierarchyForEvent");
		}
		return hierarchy;
    }

    /**
     * Looks up the ActionEngine bean on each call rather than caching it.
     */
    private ActionEngine getActionEngine() {
		return Platform.getBean(ActionEngine.class);
   }

	@Override
	public void establishLink(long eventId, long key, String linkSrc, String actionPerformed) 	
	{
	// Context is pushed before the permission check and popped in the finally block, so a denied
	// caller returning early still leaves the stack balanced.
	ContextManager.pushContext(Long.toString(eventId), ContextManager.ContextTypes.RECON, TaskType.EVENT.toString());            
			
		try {       
		
		 // Denial is logged at WARNING with the caller's login and returns without error; a
		 // permitted call is logged at INFO before any work.
		 if (!AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.LINK_USER)) {
			 LOGGER.log(Level.WARNING, "IAM-5011033", new Object [] {ContextManager.getOIMUser(), "Link"});
					return;
				}
			
			 LOGGER.log(Level.INFO, "IAM-5011034", new Object [] {ContextManager.getOIMUser(), "Link"});
		
		LOGGER.entering(this.getClass().getName(), "establishLink",
						new Object[] { eventId });
		try {	
			this.eventDao = new EventMgmtDao();			
			ReconActionDao reconDao = new ReconActionDao();
	
			// get the event from db
			oracle.iam.reconciliation.dao.event.ReconEvent event =
				reconDao.getEvent(eventId);
			// The profile name is stored on the context before the handler runs, and the profile
			// itself is passed to the handler.
			String profileName = event.getReconBatch().getRbProfileName();
	
			// set the profile name on context
			ContextManager.setValue("profileName",
									new ContextAwareString(profileName));
	
			// get the profile details 
			ProfileManager profileMgr =
				Platform.getBean(ProfileManager.class);
			Profile profile = profileMgr.getProfile(profileName);
	
			ProcessResult procResult = new ProcessResult();
			// The change type is parsed before the entity type is checked, so an unknown
			// change-type string fails first, as an IllegalArgumentException that the
			// RuntimeException catch rethrows unwrapped.
			ChangeType changeType = ChangeType.valueOf(event.getReChangeType());
			
			EntityTypeHandler handler = null;
			
			// The event's entity type picks the handler, and each handler path accepts only the
			// three match statuses for its type. For a User event with status "Single User Match
			// Found" a UserHandler is used, and any other status throws
			// InvalidEventStatusException. Entity types other than Organization and User throw
			// InvalidEventException.
			if (ResourceType.Organization.toString().equals(event.getReEntityType()))
			{
				handler = new OrganizationHandler();
				// check valid status
				if (!"No Org Match Found".equals(event.getReStatus()) &&
					!"Single Org Match Found".equals(event.getReStatus()) &&	
					!"Multiple Org Match Found".equals(event.getReStatus()))
					throw new InvalidEventStatusException();
			}
			else if (ResourceType.User.toString().equals(event.getReEntityType()))
			{
				handler = new UserHandler();
				// check valid status
				if (!"No User Match Found".equals(event.getReStatus()) &&
					!"Single User Match Found".equals(event.getReStatus()) &&	
					!"Multiple Users Match Found".equals(event.getReStatus()))
					throw new InvalidEventStatusException();
			}
			else
				throw new InvalidEventException(LRB.DEFAULT.getString("IAM-5010004", new Object [] {event.getReEntityType(), event.getReKey()} ));
			
			// A DELETE change sends the chosen key to the handler's delete path, and every other
			// change type goes to modify; procResult is passed to the handler and afterwards to
			// updateEventNote.
			if (ChangeType.DELETE == changeType)
				handler.delete(event, profile, key, linkSrc, actionPerformed, procResult);							
			else
				handler.modify(event, profile, key, linkSrc, actionPerformed, procResult);
			
			// update recon event
			reconDao.updateEventNote(event, null, procResult);
		} catch (RuntimeException e) {
			// Runtime exceptions pass through with their own type; only checked exceptions are
			// wrapped in EventManagementException.
			throw e;
		} catch (Exception e) {
			throw(new EventManagementException(e.toString(), e));
		}
		LOGGER.exiting(this.getClass().getName(), "establishLink",
						   new Object[] { eventId });
        }
		
	finally {
		ContextManager.popContext();
	}
    }  
   
}
