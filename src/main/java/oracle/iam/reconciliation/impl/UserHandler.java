/*
 * Reconciles user entities: it matches recon events to users, picks an action from the profile's
 * rules based on the match status, and runs create, modify and delete through the orchestration
 * engine. For a single event, executeSingleEvent calls orchestrate. That method strips the status,
 * disabled and locked attributes from the parameters, runs the main operation, and then chains
 * DISABLE, ENABLE, LOCK or UNLOCK orchestrations on the resulting user key. For a batch,
 * executeBulkCUD runs first and bulkPostProcess follows. bulkPostProcess rebuilds old and new user
 * state from RECON_USER_OLDSTATE and sorts events into create, modify and delete structures built
 * by initStruct. It then fires post-process-only bulk orchestrations, with the status ones run as
 * children of the main process. The matching and missing-data queries read the USR table and skip
 * users whose status is Deleted.
 */
package oracle.iam.reconciliation.impl;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.kernel.vo.PostProcessOnlyBulkOrchestration;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.reconciliation.config.api.ProfileManager;
import oracle.iam.reconciliation.config.vo.Action;
import oracle.iam.reconciliation.config.vo.ActionRule;
import oracle.iam.reconciliation.config.vo.Condition;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.dao.ReconActionDao;
import oracle.iam.reconciliation.dao.event.ReconBatch;
import oracle.iam.reconciliation.dao.event.ReconEvent;
import oracle.iam.reconciliation.dao.event.ReconUserMatch;
import oracle.iam.reconciliation.exception.CreateUserException;
import oracle.iam.reconciliation.exception.DeleteUserException;
import oracle.iam.reconciliation.exception.InvalidChangeTypeException;
import oracle.iam.reconciliation.exception.InvalidEventException;
import oracle.iam.reconciliation.exception.InvalidEventStatusException;
import oracle.iam.reconciliation.exception.ModifyException;
import oracle.iam.reconciliation.exception.NoSuchEventException;
import oracle.iam.reconciliation.impl.config.ExtendedActionRule;
import oracle.iam.reconciliation.resources.LRB;
import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * <code>UserHandler</code> implements <code>EntityTypeHandler</code>. This is
 * the complete implementation of OIM User specific recon handling Interface for
 * entity type "User".
 */
public class UserHandler extends EntityTypeHandler {

	/**
	 * Fixes entityType, which later names orchestration targets, the entity metadata and
	 * definition lookups, and the log arguments.
	 */
	public UserHandler() {
		entityType = ResourceType.User;
	}

	/**
	 * Hands single-event matching to the DAO in "EVENT" mode, keyed by the event's modifier and
	 * key; the boolean is whatever the DAO reports.
	 */
	@Override
	protected boolean executeSingleEventMatch(ReconEvent event, Profile profile) {
		ReconActionDao reconDao = new ReconActionDao();

		return reconDao.executeUserMatch(event.getReModifier(),
				event.getReKey(), "EVENT", profile);

	}

	@Override
	protected Action getCreateAction() {
		return Action.createUser;
	}

	@Override
	protected Action getAction(ReconEvent event, ActionRule[] actionlist) {

		Condition condition = null;

		String eventStatus = event.getReStatus();

		// Maps each event status string to a rule condition; any other status returns Action.none
		// without scanning the rules.
		if ("Single User Match Found".equals(eventStatus)) {
			condition = Condition.singleMatch;
		} else if ("Multiple Users Match Found".equals(eventStatus)) {
			condition = Condition.multipleMatch;
		} else if ("No User Match Found".equals(eventStatus)) {
			condition = Condition.noMatch;
		}
		
		if (condition == null) {
			return Action.none;
		}
		
		// Iterate over all rules looking for a relevant action
		ReconActionDao reconDao = new ReconActionDao(); 
		// The first rule whose condition equals the event's wins, so later rules with the same
		// condition are never consulted.
		for (ActionRule actionRule : actionlist) {
			if (actionRule.getCondition() == condition) {
				Action action = actionRule.getAction();

				// For assignment actions the rule is cast to ExtendedActionRule, so an ActionRule
				// of any other class fails here; the assignment is recorded on the event and null,
				// not an Action, is returned.
				if (action.toString().startsWith("Assign To")) {
					long userKey = ((ExtendedActionRule) actionRule).getUserKey();
					long groupKey = ((ExtendedActionRule) actionRule).getGroupKey();
					reconDao.addEventAssignment(event, userKey, groupKey);
					return null;
				}
				return actionRule.getAction();
			}
		}

		// We'll only get here if no action was found...
		return Action.none;
	}

	@Override
	protected void updateReconEvents(OrchestrationResult result, ReconEvent event,
			 String linkSource, String actionLog, String status) {
		
		// The orchestration result is read as the user's key, so it must be a numeric string; for
		// example "1042" parses to 1042, and anything else throws NumberFormatException.
		String userKey = result.getResult().toString();
			
		// Find the process that belongs to the user
		Long createdUserKey = Long.parseLong(userKey);
					
		// The process key found for the user may be null; it is written to the event unchanged.
		AccountAction accountAction = new AccountAction();
		Long orcKey = accountAction.findUserProcessKey(createdUserKey);	
		
		// Update orc's Process Key and the Recon event 
		updateEventDetails(event, null, orcKey, null, null, createdUserKey, linkSource, status, null, actionLog);
				
	}

	@Override
	protected String getTargetEntityId(ReconEvent event) {

		// Uses only the first match and returns null when the list is null, empty or starts with a
		// null entry.
		List<ReconUserMatch> matches = event.getReconUserMatchList();
		if (null != matches && !matches.isEmpty()  && null != matches.get(0)) { 
			return matches.get(0).getUsrKey().toString();
		}
		return null;
	}

	@Override
	protected boolean exactMatchExists(ReconEvent event) {
		List<ReconUserMatch> matches = event.getReconUserMatchList();

		// Assumes the match list is non-null; only exactly one match counts, and zero or several
		// log IAM-5010010 and return false.
		if (matches.size() != 1) {
			ReconLogger.LOGGER.log(Level.INFO, "IAM-5010010", new Object[] {entityType,
					event.getReKey()});
			return false;
		}
		return true;
	}

	/**
	 * Create a user from an existing recon event. If the user cannot be created
	 * a CreateUserException is thrown. If there's no event to be found with the
	 * passed 'eventId', the NoSuchEventException is thrown. If the status of
	 * the event is not one of 'No User Match Found', 'Single User Match Found'
	 * or 'Multiple Users Match Found' an InvalidEventStatusException is thrown.
	 * If the change type for the event is MODIFY or DELETE an
	 * InvalidChangeTypeException is thrown.
	 * 
	 * @param eventId
	 *            Recon event identifier
	 * @param linkSource
	 *            Link source recorded on the event
	 * @param actionLog
	 *            Log message, can be null
	 * @throws NoSuchEventException
	 * @throws InvalidEventStatusException
	 * @throws InvalidChangeTypeException
	 * @throws CreateUserException
	 */
	public void createUser(long eventId, String linkSource, String actionLog)
			throws NoSuchEventException, InvalidEventStatusException,
			InvalidChangeTypeException, CreateUserException {

		ReconActionDao reconDao = new ReconActionDao();

		// Checks run in a fixed order: event exists, not already linked, change type, then status,
		// so each failure maps to its own exception.
		ReconEvent event = reconDao.getEvent(eventId);
		if (event == null) {
			throw new NoSuchEventException();
		}
		// The checkEvent override in this class either returns true or throws
		// InvalidEventException when the event already carries a user, account or process key.
		if (!checkEvent(event)) {
			throw new InvalidEventStatusException();
		}

		// Only creation-type events may create a user; MODIFY and delete changes are rejected
		// before the status is examined.
		if (("MODIFY".equals(event.getReChangeType())) || (Constants.DELETE.equals(event.getReChangeType()))) {
			throw new InvalidChangeTypeException();
		}

		if (!("No User Match Found".equals(event.getReStatus()) ||"Single User Match Found".equals(event.getReStatus()) || "Multiple Users Match Found".equals(event.getReStatus()))) {
			throw new InvalidEventStatusException();
		}
		
		
		// The profile is resolved by the name stored on the event's batch.
		ProfileManager profileMgr = Platform
				.getBean(ProfileManager.class);
		Profile profile = profileMgr.getProfile(event.getReconBatch()
				.getRbProfileName());

		boolean status = false;
		try {
			ProcessResult procResult = new ProcessResult();
			// procResult gathers the orchestration process ids so updateEventNote can write them
			// to the event note.
			status = create(event, profile, linkSource, actionLog, procResult);
			reconDao.updateEventNote(event, null, procResult);
		} catch (CreateUserException e) {
			// Mark the event as failed
			setEventStatusToFailed(event, "Creation Failed", actionLog);
			throw e;
		} catch (Exception e) {
			throw new CreateUserException(e);
		}

		// A false return from create also ends in CreateUserException, and the event status is
		// left as create set it.
		if (!status) {
			throw new CreateUserException();
		}
	}

	
	@Override
	protected boolean executeSingleEvent(ReconEvent event, Profile profdata, Long matchedKey, 
			String linkSource, String actionLog, String operation, 
			String status, ProcessResult procResult) throws Throwable {
		
		// Emit orchestration request
		Orchestration orch = (Orchestration)getOrchestration(operation, event, profdata, matchedKey); 
		OrchestrationResult result = orchestrate(orch, orch.getParameters(), procResult);

		// Update Event provisioning status and note
		updateReconEvents(result, event, linkSource, actionLog, status);

		return true;
	}
	
	/**
	 * Runs one user orchestration plus any status follow-ups and returns the main result. It
	 * throws whatever failure the engine reports, whether as a Throwable result, as a failure
	 * reason, or as a null result.
	 */
	private OrchestrationResult orchestrate(Orchestration orchestration, HashMap<String, Serializable> params, ProcessResult procResult) throws Throwable{
		
		ArrayList<String> operations = new ArrayList<String>();
		// Iterates over a copy of the keys because params.remove inside the loop would otherwise
		// break iteration over the live HashMap key set.
		for (String attr : new ArrayList<String>(params.keySet())) {
			Serializable value = params.get(attr);
			
			// For Status, "Disabled" queues DISABLE; outside CREATE, a null or "Active" value
			// queues ENABLE; any other value queues nothing. The key is removed in every case so
			// the main orchestration never carries it.
			if ("Status".equalsIgnoreCase(attr)) {
				
				if (operations.contains("DISABLE") == false && "Disabled".equalsIgnoreCase((String)value)) {
					operations.add("DISABLE");
				} else if (!orchestration.getOperation().equals("CREATE")) {
					if (operations.contains("ENABLE") == false && (null == value || "Active".equalsIgnoreCase((String)value))) {
						operations.add("ENABLE");
					}
				}
				params.remove(attr);
			}
			
			// For usr_disabled, "1" queues DISABLE; outside CREATE, any other value, null
			// included, queues ENABLE. The contains checks stop Status and usr_disabled from
			// adding the same operation twice.
			if ("usr_disabled".equalsIgnoreCase(attr)) {
				if (operations.contains("DISABLE") == false && "1".equals((String)value)) {
					operations.add("DISABLE");
				} else if (!orchestration.getOperation().equals("CREATE")) {
					if (operations.contains("ENABLE") == false && !"1".equals((String)value)) {
						operations.add("ENABLE");
					}
				}
				params.remove(attr);
			} 
			
			// For usr_locked, "1" queues LOCK; otherwise UNLOCK is queued only outside CREATE. For
			// example, CREATE with "0" queues nothing.
			if ("usr_locked".equalsIgnoreCase(attr)) {	
				if ("1".equals((String)value)) {
					operations.add("LOCK");
				} else if (!orchestration.getOperation().equals("CREATE")) {
					operations.add("UNLOCK");
				}
				params.remove(attr);
			}
		}
		ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", "Single Orchestration Params :: " + params.keySet());
		
		OrchestrationEngine orchEngine = Platform
				.getService(OrchestrationEngine.class);
		// The stripped map becomes the orchestration's parameters, so the main operation carries
		// no status, disabled or locked attribute.
		orchestration.setParameter(params);
		OrchestrationResult result = orchEngine.orchestrate(orchestration);
		// The process id is added to procResult before the failure checks, so even a failed
		// attempt is listed.
		long orchProcessId = result.getProcessId();
		
		if (null != procResult) {
			procResult.add(new OrchDetail(orchProcessId, orchestration.getOperation()));
		}

		if (result.getResult() instanceof Throwable) {
			throw (Throwable)result.getResult();
		}

		Throwable failure = orchEngine.getFailureReason(orchProcessId);
		if (null != failure) {
			throw failure;
		}
		if (null == result.getResult()) {
			throw new SuperRuntimeException("Orchestration Result is Null");
		}
		// The main result's string is the key that every status follow-up targets; for CREATE it
		// is the new user's key.
		String userKey = result.getResult().toString();
				
		// Special Case : Handling of status change to enabled/disabled and locked/unlocked
		for (String statusOperation : operations) {
			OrchestrationTarget orchTarget = new EntityOrchestration(entityType.toString(), userKey);
			orchestration = new Orchestration(statusOperation, true, orchTarget);
			OrchestrationResult r = orchEngine.orchestrate(orchestration, orchProcessId);
			orchProcessId = r.getProcessId();
			if (null != procResult) {
				procResult.add(new OrchDetail(orchProcessId, statusOperation));
			}
			if (r.getResult() instanceof Throwable) {
				throw (Throwable)r.getResult();
			}
			failure = orchEngine.getFailureReason(orchProcessId);
            if (null != failure) {
                throw failure;
            }
		}
		
		// Returns the main orchestration's result, not that of any status follow-up.
		return result;
	}	

	@Override
	protected boolean modify(ReconEvent event, Profile profdata, Long matchedKey, String linksrcEngine, String actionLog, ProcessResult procResult) {

		Long usrKey = null;
		if(matchedKey != null){
			usrKey = matchedKey;
		}else{
		
			List<ReconUserMatch> userMatch = event.getReconUserMatchList();
			if (userMatch.size() != 1) {
				ReconLogger.LOGGER.log(Level.INFO, "IAM-5010010", new Object[]{entityType.toString(), event.getReKey()});
				return false;
			}
			usrKey = userMatch.get(0).getUsrKey();
		}
		AccountAction accountAction = new AccountAction();
		// If no process key is found, this throws ModifyException with IAM-5010065 instead of
		// returning false.
		Long orcKey = accountAction.findUserProcessKey(usrKey);
		if (orcKey == null) {
			throw new ModifyException(LRB.DEFAULT.getString("IAM-5010065", new Object[]{usrKey}));
		}	
		
		// Any Throwable from the orchestration, errors included, reaches the caller as a
		// ModifyException.
		try {
			return executeSingleEvent(event, profdata, usrKey, linksrcEngine, actionLog, "MODIFY", "Update Succeeded", procResult);
		} catch (Throwable e) {
			throw new ModifyException(e);
		}
	}
		
	@Override
	protected boolean delete(ReconEvent event, Profile profile, Long matchedUsrKey, String linkSource, String actionLog, ProcessResult procResult) {

		Long usrKey = null;
		if (matchedUsrKey != null) {
			usrKey = matchedUsrKey;
		} else {

			List<ReconUserMatch> userMatch = event.getReconUserMatchList();
			if (userMatch.size() != 1) {
				ReconLogger.LOGGER.log(Level.INFO, "IAM-5010010",
						new Object[] { entityType.toString(),
								event.getReKey() });
				return false;
			}
			usrKey = userMatch.get(0).getUsrKey();
		}

		AccountAction accountAction = new AccountAction();
		Long orcKey = accountAction.findUserProcessKey(usrKey);

		if (orcKey == null) {
			ReconLogger.LOGGER.log(Level.INFO, "IAM-5010065", usrKey);
			return false;
		}

		ReconLogger.LOGGER.log(Level.INFO, "IAM-5010019", event.getReKey());

		EntityOrchestration target = new EntityOrchestration(
				entityType.toString(), usrKey.toString());
		// The DELETE orchestration targets the user key directly; no parameters are attached.
		Orchestration orchChange = new Orchestration(Constants.DELETE, true, target);
		OrchestrationEngine orchEngine = Platform
				.getService(OrchestrationEngine.class);

		OrchestrationResult result = orchEngine.orchestrate(orchChange);
		if (null != procResult) {
			procResult.add(new OrchDetail(result.getProcessId(), orchChange.getOperation()));
		}
		// A Throwable result and an engine failure reason are both wrapped in DeleteUserException;
		// a null result becomes SuperRuntimeException.
		if (result.getResult() instanceof Throwable) {
			throw new DeleteUserException((Throwable)result.getResult());
		} 

		Throwable failure = orchEngine.getFailureReason(result.getProcessId());
		if (null != failure) {
			throw new DeleteUserException(failure);
		}
		
		if (null == result.getResult()) {
			throw new SuperRuntimeException("Orchestration Result is Null");
		}
		
		// Handle successful user deletion
		if (result.getResult() != null) {	
			// Only after the checks pass is the event marked "Delete Succeeded" with the user and
			// process keys, and the beneficiaries task is started with the result.
			updateEventDetails(event, null, orcKey, null, null, usrKey, linkSource, "Delete Succeeded", null, actionLog);	
			callAyncPopulateOrchBeneficiariesTableTask(result);
			return true;
		}

		throw new DeleteUserException();
	}		
	
	@Override
	protected boolean checkEvent(ReconEvent event) {
		super.checkEvent(event);

		if (event.getUsrKey() == null && event.getActKey() == null
				&& event.getOrcKey() == null) {
			return true;
		}

		throw new InvalidEventException(LRB.DEFAULT.getString("IAM-5010020",
				new Object[] { event.getReKey() }));
	}
	
	/**
	 * Builds, for each event, an [old, new] pair of user identities for bulk inter-event data. The
	 * old state is read from RECON_USER_OLDSTATE rows of the batch, and the new state overlays the
	 * event's changed attributes; null is returned if the user metadata is missing.
	 */
	private HashMap<ReconEvent, Identity[]> getAuditInterEventData (final HashMap<ReconEvent, HashMap<String, Serializable>> params, final List <String> attribs, ReconBatch batch) {
		
		EntityManager entityManager = Platform.getService(EntityManager.class);
		EntityMetadata metadata = null;
		try {
			metadata = entityManager.getEntityMetadata(entityType
					.toString());
		} catch (NoSuchEntityException e) {
			ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e.getMessage());
			ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", e);
		}
		if (null == metadata) {
			return null;
		}
		
		// The metadata map links attribute names to column names; re_key is added, mapped to
		// itself, so the query selects it and each row can be matched back to its event.
		final Map<String, String> map = metadata.getAttributeMap();
		map.put("re_key", "re_key");
		
		final HashMap<Long, HashMap<String, Serializable>> eventEntityMap = new HashMap<Long, HashMap<String, Serializable>>();
		
		String sql = getTargetTableQuery("RECON_USER_OLDSTATE", map.values(), batch.getRbKey(), null);
			
		DBAccessTemplate accTemp = new DBAccessTemplate();
		accTemp.executeQuery(sql, new QueryProcessor<Object>() {
					@Override
					public Object process(ResultSet rs) throws Exception {
						while (rs.next()) {
							// Getting entity
							HashMap<String, Serializable> entity = new HashMap<String, Serializable>();
							
							// Each name in attribs is read through its mapped column, so attribs
							// must contain re_key, as bulkPostProcess ensures, or the entity
							// cannot be keyed by event below.
							for (String attrName : attribs) {
								Object value = rs.getObject(map.get(attrName));
								entity.put(attrName, getJavaSupportedData(value));	
							}
							eventEntityMap.put((Long)entity.get("re_key"), entity);
						}
						ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000","getTargetTableEntity =" + params);
						return null;
					}
				});
		
		// re_key is only a join key, so it is dropped from the attributes copied onto the old
		// user.
		ArrayList<String> userAttribs = new ArrayList<String>(attribs);
		userAttribs.remove("re_key");
		
		HashMap<ReconEvent, Identity[]> result = new HashMap<ReconEvent, Identity[]>();
		
		for (ReconEvent event : params.keySet()) {
			String userKey = event.getUsrKey().toString();
			
			Identity oldUser = null;
			HashMap<String, Serializable> e = eventEntityMap.get(event.getReKey());
			if (null != e) {
				oldUser = new User(userKey);
				for (String attrName : userAttribs) {
					oldUser.setAttribute(attrName, e.get(attrName));
				}
			}

			Identity newUser = new User(userKey);
			HashMap<String, Serializable> changedData = params.get(event);
			
			// With old state present, the new user starts as a copy of it. Without old state and
			// without Status, Status is derived from usr_disabled ("1" gives "Disabled", anything
			// else "Active"), and this is written into the event's params map itself.
			if (null != oldUser) {
				newUser.getAttributes().putAll(oldUser.getAttributes());
			} else if (null == changedData.get("Status")) {
				if ("1".equals(changedData.get("usr_disabled"))) {
					changedData.put("Status", "Disabled");
				} else {
					changedData.put("Status", "Active");
				}
			}
			newUser.getAttributes().putAll(changedData);
			
			// The old identity may be null; index 0 is always the old state and index 1 the new
			// state.
			result.put(event, new Identity[]{oldUser, newUser});
		}
		return result;
	}

	@Override
	protected void executeBulkCUD(ReconBatch batch, Long userId, Profile profile) {
		ReconActionDao reconDao = new ReconActionDao();
		reconDao.executeBulkUserMatchCRUD(userId, batch.getRbKey(), profile);
	}
	
	@Override
	protected void bulkPostProcess(ReconBatch batch, Profile profile, ProcessResult procResult) {
		// Reloads the batch so the statuses written by the bulk CUD step are seen here.
		batch = (ReconBatch)Platform.getToplinkSession().refreshObject(batch);
		
		// Initialize data-structures
		HashMap<String, ArrayList> createdUsers = initStruct(true);
		HashMap<String, ArrayList> modifiedUsers = initStruct(true);
		HashMap<String, ArrayList> deletedUsers = initStruct(true);
		
		EntityManager mgr = Platform.getService(EntityManager.class);
		ArrayList<String> attribs = null;
		try {
			// The attribute list comes from the user entity definition plus re_key; if the
			// definition is missing, post-processing stops with SuperRuntimeException.
			EntityDefinition eDef = mgr.getEntityDefinition(entityType.toString());
			attribs = new ArrayList<String>(eDef.getAttributeNames());
			attribs.add("re_key");
		} catch (NoSuchEntityException e) {
			ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", e);
			throw new SuperRuntimeException("Failed to start User postprocessing", e);
		}
		
		HashMap<ReconEvent, HashMap<String, Serializable>> params = getOrchestrationParams(batch, profile);
		HashMap<ReconEvent, Identity[]> allIEData = getAuditInterEventData(params, attribs, batch);
		
		ArrayList<Long> eventsList = new ArrayList<Long>();
		for (ReconEvent event : params.keySet()) {
			
			Long userKey = event.getUsrKey();
			
			HashMap<String, Serializable> orchParam = null;
			
			orchParam = params.get(event);
			
			Long eventId = event.getReKey();
			// The event key is added to every parameter map, which setOrchInput then shares by
			// reference with the status sub-structures.
			orchParam.put("re_key", eventId);
			Identity[] ieData = (allIEData != null) ? allIEData.get(event) : null;
			
			// Prepare Orchestration data
			if ("Creation Succeeded".equals(event.getReStatus())) {
				setOrchInput(createdUsers, orchParam, ieData, userKey.toString());
				populateStatus(createdUsers, event, userKey, orchParam, ieData);
			} else if ("Update Succeeded".equals(event.getReStatus())) {
				setOrchInput(modifiedUsers, orchParam, ieData, userKey.toString());
				populateStatus(modifiedUsers, event, userKey, orchParam, ieData);
				eventsList.add(eventId);
			} else if ("Delete Succeeded".equals(event.getReStatus())) {
				// Status, disabled and locked are removed for deletes, so populateStatus finds
				// nothing to route and deleted users never get status follow-ups.
				orchParam.remove("Status");
				orchParam.remove("usr_disabled");
				orchParam.remove("usr_locked");
				setOrchInput(deletedUsers, orchParam, ieData, userKey.toString());
				populateStatus(deletedUsers, event, userKey, orchParam, ieData);
				eventsList.add(eventId);
			}
		}
		
		// Runs CREATE, then MODIFY, then DELETE. Status follow-ups run only when the main process
		// reports COMPLETED, and they run as its children.
		OrchestrationResult orchResult = null;
		if (!createdUsers.get("keys").isEmpty()) {
			orchResult = handlePostProcessing(createdUsers, "CREATE", procResult, null);
			if (isOrchestrationCompleted(orchResult)) {
				handleStatusPostProcessing(createdUsers, procResult, orchResult.getProcessId());
			}
		}
		if (!modifiedUsers.get("keys").isEmpty()) {
			// Strips Status and usr_locked from the identities in the modified lists only; the
			// status sub-lists still refer to the original identities.
			updateInterEventData(modifiedUsers.get("oldState"));
			updateInterEventData(modifiedUsers.get("newState"));
			orchResult = handlePostProcessing(modifiedUsers, "MODIFY", procResult, null);
			if (isOrchestrationCompleted(orchResult)) {
				handleStatusPostProcessing(modifiedUsers, procResult, orchResult.getProcessId());
			}
		}
		if (!deletedUsers.get("keys").isEmpty()) {
			orchResult = handlePostProcessing(deletedUsers, Constants.DELETE, procResult, null);
		}
		
		// A cleanup failure is logged at SEVERE and not rethrown, so post-processing still
		// finishes normally.
		try {
			cleanOldStateTable(eventsList, "RECON_USER_OLDSTATE");
		} catch (Exception e) {
			ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", "Failed to cleanup oldstate for keys " + eventsList);
			ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
		}
	}
	
	/**
	 * Only the COMPLETED process status counts; any other status, including an unfinished one,
	 * skips the status follow-ups.
	 */
	private boolean isOrchestrationCompleted(OrchestrationResult orchResult) {
		return (OrchestrationEngine.ProcessStatus.COMPLETED.equals(orchResult.getProcessStatus()));
	}
	
	/**
	 * statusList slots are fixed by initStruct: 0 disabled, 1 enabled, 2 locked, 3 unlocked. They
	 * run in that order, each under the same parent process, and empty slots are skipped.
	 */
	private void handleStatusPostProcessing (HashMap<String, ArrayList> users, ProcessResult procResult, Long parentProcessId) {
		HashMap<String, ArrayList> disabledUsers = (HashMap<String, ArrayList>)users.get("statusList").get(0);
		if (!disabledUsers.get("keys").isEmpty()) {
			handlePostProcessing(disabledUsers, "DISABLE", procResult, parentProcessId);
		}
		
		HashMap<String, ArrayList> enabledUsers = (HashMap<String, ArrayList>)users.get("statusList").get(1);
		if (!enabledUsers.get("keys").isEmpty()) {
			handlePostProcessing(enabledUsers, "ENABLE", procResult, parentProcessId);
		}
		
		HashMap<String, ArrayList> lockedUsers = (HashMap<String, ArrayList>)users.get("statusList").get(2);
		if (!lockedUsers.get("keys").isEmpty()) {
			handlePostProcessing(lockedUsers, "LOCK", procResult, parentProcessId);
		}
		
		HashMap<String, ArrayList> unLockedUsers = (HashMap<String, ArrayList>)users.get("statusList").get(3);
		if (!unLockedUsers.get("keys").isEmpty()) {
			handlePostProcessing(unLockedUsers, "UNLOCK", procResult, parentProcessId);
		}
	}
	
	/**
	 * Fires one post-process-only bulk orchestration for every key in usrStates. The old and new
	 * identity arrays go in as CURRENT_USER and NEW_USER_STATE, and index i of each array refers
	 * to the same user because setOrchInput fills the lists together.
	 */
	private OrchestrationResult handlePostProcessing (HashMap<String, ArrayList> usrStates, String operation, ProcessResult procResult, Long parentProcessId) {
		
		OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
		
		// Form Inter Event Data
		HashMap<String, Serializable> ieData = new HashMap<String, Serializable>();
		ieData.put("CURRENT_USER", (Identity[]) usrStates.get("oldState").toArray(new Identity[0]));
		ieData.put("NEW_USER_STATE", (Identity[]) usrStates.get("newState").toArray(new Identity[0]));
		
		// Create Target
		OrchestrationTarget target = new EntityOrchestration(
				ResourceType.User.toString(), (String[]) usrStates.get("keys")
						.toArray(new String[0]));
		PostProcessOnlyBulkOrchestration orchestration = new PostProcessOnlyBulkOrchestration(operation, true, target);
		orchestration.setInterEventData(ieData);
		
		ArrayList<HashMap<String, Serializable>> paramsArr = usrStates.get("orchParams");
		if (null != paramsArr && !paramsArr.isEmpty()) {
			HashMap[] orchParams = paramsArr.toArray(new HashMap[0]);
			ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000","Bulk Orchestration params count ::" + orchParams.length);
			orchestration.setBulkParameters(orchParams);
		}
	
		// The keys are also set as the action result, because a post-process-only orchestration
		// runs no operation step of its own.
		orchestration.setActionResult((String[]) usrStates.get("keys").toArray(new String[0]));
		OrchestrationResult result = null;
		
		// A null parent means a top-level orchestration; otherwise it runs as a child of the given
		// process.
		if (null == parentProcessId) {
			result = engine.orchestrate(orchestration);
		} else {
			result = engine.orchestrate(orchestration, parentProcessId);
		}
		
		// A null result records nothing in procResult; a Throwable result becomes
		// SuperRuntimeException before the beneficiaries task is called.
		if (null != result) {
			procResult.add(new OrchDetail(result.getProcessId(), operation));
	
			if (result.getResult() instanceof Throwable) {
				throw new SuperRuntimeException((Throwable)result.getResult());
			}
		}
		callAyncPopulateOrchBeneficiariesTableTask(result);
		return result;
	}
	
	/**
	 * Replaces each identity in place with a new User holding a copy of its attributes minus
	 * Status and usr_locked; removing and inserting at the same index keeps the size and order, so
	 * the index loop stays valid.
	 */
	private void updateInterEventData (ArrayList<Identity> identities) {
		for (int i = 0; i < identities.size(); i++) {
			Identity identity = identities.remove(i);
			HashMap<String, Object> data = new HashMap<String, Object>(identity.getAttributes());
			data.remove("Status");
			data.remove("usr_locked");
			identities.add(i, new User(identity.getEntityId(), data));
		}
	}
	
	/**
	 * Routes one user into the status sub-lists, passing the same orchParam map the main structure
	 * already holds. Removing Status and usr_disabled here therefore also removes them from the
	 * main orchestration's parameters, while usr_locked is only read and stays in them.
	 */
	private void populateStatus (HashMap<String, ArrayList> users, ReconEvent event, Long userKey, HashMap<String, Serializable> orchParam, Identity[] ieData) {
		Identity oldUserState = ieData[0];
		Identity newUserState = ieData[1];
		if (isChangeResourceStatusOnUserStatusChange(oldUserState, newUserState) && (orchParam.containsKey("Status") || orchParam.containsKey("usr_disabled"))) {
			
			String usrStatus = (String)orchParam.remove("Status");
			String usrDisabled = (String)orchParam.remove("usr_disabled");
			
			// For example, old Status "Active" and orchParam Status "Disabled" put the user in
			// slot 0. A non-disabled value goes to slot 1 (enable), except for newly created
			// users.
			if ("Disabled".equalsIgnoreCase(usrStatus) || "1".equals(usrDisabled)) {
				setOrchInput((HashMap<String, ArrayList>)users.get("statusList").get(0), orchParam, ieData, userKey.toString());
			} else if (!"Creation Succeeded".equals(event.getReStatus())) {
				setOrchInput((HashMap<String, ArrayList>)users.get("statusList").get(1), orchParam, ieData, userKey.toString());
			}
		}
		
		// A lock change with usr_locked "1" goes to slot 2; any other value goes to slot 3,
		// unlock, except for newly created users.
		if (isLockUnlockUser(oldUserState, newUserState) && orchParam.containsKey("usr_locked")) {
			String usrLocked = (String)orchParam.get("usr_locked");
			if ("1".equals(usrLocked)) {
				setOrchInput((HashMap<String, ArrayList>)users.get("statusList").get(2), orchParam, ieData, userKey.toString());
			} else if (!"Creation Succeeded".equals(event.getReStatus())) {
				setOrchInput((HashMap<String, ArrayList>)users.get("statusList").get(3), orchParam, ieData, userKey.toString());
			}
		}
	}
	
	/**
	 * Adds the parameter map itself, not a copy, so later edits to it show up in every structure
	 * that holds it. The key is always added, but the states are added only when ieData is
	 * non-null.
	 */
	private void setOrchInput (HashMap<String, ArrayList> params, HashMap<String, Serializable> orchParam, Identity[] ieData, String userKey) {
		if (null != orchParam) {
			params.get("orchParams").add(orchParam);
		}
		params.get("keys").add(userKey.toString());
		if (null != ieData) {
			params.get("oldState").add(ieData[0]);
			params.get("newState").add(ieData[1]);
		}
	}
	
	/**
	 * Builds the map of parallel lists keys, oldState, newState and orchParams. With hasStatus,
	 * four nested maps in the fixed order disabled, enabled, locked, unlocked are added, and those
	 * have no statusList of their own.
	 */
	private HashMap<String, ArrayList> initStruct (boolean hasStatus) {
		HashMap<String, ArrayList> map = new HashMap<String, ArrayList>();		
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<Identity> oldState = new ArrayList<Identity>();
		ArrayList<Identity> newState = new ArrayList<Identity>();
		ArrayList<HashMap<String, Serializable>> orchParams = new ArrayList<HashMap<String,Serializable>>();
		
		map.put("keys", keys);
		map.put("oldState", oldState);
		map.put("newState", newState);
		map.put("orchParams", orchParams);
		
		if (hasStatus) {
			ArrayList<HashMap<String, ArrayList>> statusList = new ArrayList<HashMap<String,ArrayList>>();
			statusList.add(initStruct(false));	//disabled user
			statusList.add(initStruct(false));	//enabled user
			statusList.add(initStruct(false));	//locked user
			statusList.add(initStruct(false));	//unlocked users;
			map.put("statusList", statusList);
		}
		return map;
	}
	
	@Override
	protected HashMap<String, Serializable> getOrchestrationParams(ReconEvent event, Profile profile, HashMap<String, Serializable> entity, HashMap<String, HashMap<String, Serializable>> mlsData) {
		HashMap<String, Serializable> params = super.getOrchestrationParams(event, profile, entity, mlsData);
		// Remove User Password so we don't try to modify the parameter:
		params.remove("usr_password");
		
		return params;
	}

	@Override
	protected List getMatchingData(Profile profile, Form form, Map<String, Serializable> inputData, Map<String, Serializable> scope) {
		StringBuilder matchingRule = new StringBuilder(form.getMatchingRule());
		List<Object> values = null;

		if (null != scope) {
			values = updateMatchingRule(matchingRule, form, scope);
		}
		
		List<Object> list = new ArrayList<Object>(0);
		List<Map<String, Object>> result = getMatchingKeys(profile,form, inputData, matchingRule.toString(), false/* fullmatch */, values);
		for (Map<String, Object> map : result) {
			list.add(map.get("USR_KEY"));
		}
		return list;
	}

	@Override
	protected List<ReconEvent> getPartialEventData(ReconBatch batch) {
				
		// Loads only reKey, reStatus, usrKey and reChangeType for the batch's events that have a
		// user key, and skips the session cache so the partial objects are not kept.
		ExpressionBuilder event = new ExpressionBuilder();
		Expression exp = event.get("reconBatch")
				.equal(batch).and(
						event.get("usrKey").notNull());	
		ReadAllQuery query = new ReadAllQuery(ReconEvent.class, exp);
		String[] fields = {"reKey", "reStatus", "usrKey", "reChangeType"};
		for (String field : fields) {
			query.addPartialAttribute(field);
		}
		query.dontMaintainCache();
		
		@SuppressWarnings("unchecked")
		Vector<ReconEvent> events = (Vector<ReconEvent>)Platform.getToplinkSession().executeQuery(query);
		
		return new ArrayList<ReconEvent>(events);
	}

	@Override
	protected List<Map<String, Object>> getMatchingKeys(Profile profile, Form form,
			Map<String, Serializable> reconData, boolean fullMatch) {
		return getMatchingKeys(profile, form,reconData, form.getMatchingRule(), fullMatch, null);
	}

	/**
	 * Builds "select USR_KEY from USR," followed by the matching SQL and excludes Deleted users.
	 * The scope values are appended after the rule's own values, so their placeholders must come
	 * later in the SQL.
	 */
	private List<Map<String, Object>> getMatchingKeys(Profile profile, Form form,
			Map<String, Serializable> reconData, String matchingRule, boolean fullMatch, List<Object> matchingValues) {
		
		if (null == matchingValues) {
			matchingValues = new ArrayList<Object>();
		}
		List<Object> values = new ArrayList<Object>();

		StringBuilder sql = new StringBuilder("select USR_KEY from USR,");
		getMatchingSql(form, matchingRule, "USR", reconData, fullMatch, values, sql);

		sql.append(" and USR.USR_STATUS != 'Deleted'");
		values.addAll(matchingValues);
		return executeSql(sql.toString(), values.toArray(new Object[0]),
				new String[]{"USR_KEY"});
	}

	@Override
	protected String getMissingDataQuery(Profile profile, Collection<Serializable> inputData, Map<String, Serializable> scope) {

		// Selects users that are not Deleted, whose data level is null or other than 1 and 2, and
		// whose key is absent from the collection bound to TABLE(?). The scope clause is appended
		// at the end, and obj_name is returned as an empty literal.
		String query = "select '' as obj_name, usr.usr_key,usr.usr_login from usr usr "+
					"where usr.usr_status!='Deleted' and ((usr.usr_data_level!=1 and usr.usr_data_level!=2) or usr.usr_data_level is null)" +
					" and " +
					 " NOT exists (SELECT 1 FROM TABLE(?) tab " +
					 " WHERE tab.COLUMN_VALUE=usr.usr_key)" +
					getScopeQuery(profile, scope);
		return query;
	}
	
	/*
	 * Check if there is any change in user status between original user state and
	 * modified user state. "Enabled" as new status is treated as "Active".
	 * 
	 * If either user state is missing, a change is assumed.
	 * If either status value is null, it is treated as "no change".
	 * 
	 * @param oldUserState
	 * @param newUserState
	 * @return boolean
	 */
	private boolean isChangeResourceStatusOnUserStatusChange(Identity oldUserState,Identity newUserState){
		// Only the new status is normalised: old "Active" with new "enabled" is no change, while
		// old "Enabled" with new "Active" counts as a change.
		if(oldUserState!=null && newUserState!=null){
			String oldStatus = (String) oldUserState.getAttribute("Status");
			String newStatus = (String) newUserState.getAttribute("Status");
			// Active and Enabled are both stored as Active
			 if("Active".equalsIgnoreCase(newStatus) || "Enabled".equalsIgnoreCase(newStatus))
				 newStatus = "Active";
			if(null != oldStatus && null != newStatus && !oldStatus.equalsIgnoreCase(newStatus)) {
				return true;
			}
			return false;
		}
		
		return true;
	}
	
	/*
	 * Check if there is any change in locked status between original user state and
	 * modified user state. If either user state is missing, a change is assumed.
	 * 
	 * @param oldUserState
	 * @param newUserState
	 * @return boolean
	 */
	private boolean isLockUnlockUser (Identity oldUserState, Identity newUserState) {
		// The comparison is exact and case-sensitive, so "0" against "1" is a change, and a null
		// on either side means no change.
		if (oldUserState != null && newUserState != null) {
			String oldLocked = (String)oldUserState.getAttribute("usr_locked");
			String newLocked = (String)newUserState.getAttribute("usr_locked");

			if(null != oldLocked && null != newLocked && !oldLocked.equals(newLocked)) {
				return true;
			}
			return false;
		}
		return true;
	}
	
}
