/*
 * Reconciles role entities on top of EntityTypeHandler by supplying role-specific matching, action
 * choice, event checks, deletion and post-processing. process runs the inherited flow, then
 * re-reads the batch. If the batch is still "Ready for Processing", the roles matched by delete
 * events are removed in one bulk orchestration, and each event and the batch are updated with the
 * outcome. bulkPostProcess splits succeeded events into create and modify sets and pairs each with
 * the role's earlier attributes, read from RECON_UGP_OLDSTATE. It then hands both sets on and
 * clears the old-state rows of updated events. Matching queries the ugp table after turning a
 * "Role Category Key" name into its category id, and it does so in place in the caller's map.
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

import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.Stage;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.reconciliation.config.vo.Action;
import oracle.iam.reconciliation.config.vo.ActionRule;
import oracle.iam.reconciliation.config.vo.Condition;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.dao.ReconActionDao;
import oracle.iam.reconciliation.dao.event.ReconBatch;
import oracle.iam.reconciliation.dao.event.ReconEvent;
import oracle.iam.reconciliation.dao.event.ReconRoleMatch;
import oracle.iam.reconciliation.exception.InvalidEventException;
import oracle.iam.reconciliation.resources.LRB;
import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;
import oracle.iam.reconciliation.utils.Utility;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * 
 *         This class handles operations pertaining to roles. In addition to the
 *         generic operations in the superclass, this class also provides
 *         overriding functions to support specific operations on roles.
 * 
 */
public class RoleHandler extends EntityTypeHandler {

	/**
	 * Sets entityType to ResourceType.Role, which the methods below use to look up entity
	 * definitions and metadata and to name orchestration targets.
	 */
	public RoleHandler() {
		super();
		entityType = ResourceType.Role;
	}

	/**
	 * @see oracle.iam.reconciliation.impl.EntityTypeHandler#executeBulkCUD(oracle.iam.reconciliation.dao.event.ReconBatch,
	 *      java.lang.Long,
	 *      oracle.iam.reconciliation.config.vo.Profile)
	 */
	@Override
	protected void executeBulkCUD(final ReconBatch batch, Long userId, Profile profileData) {
		ReconActionDao reconDao = new ReconActionDao();
		// Matching for the whole batch is delegated to the DAO, keyed by the batch's rb key and
		// run for the given user id.
		reconDao.executeBulkRoleMatchCRUD(userId, batch.getRbKey(), profileData);
	}

	
	/**
	 * @see oracle.iam.reconciliation.impl.EntityTypeHandler#process(oracle.iam.reconciliation.dao.event.ReconBatch,
	 *      java.lang.Long,
	 *      oracle.iam.reconciliation.config.vo.Profile, oracle.iam.reconciliation.impl.ProcessResult)
	 */
	@Override
	public void process(ReconBatch batch, Long userId, Profile profileData, ProcessResult result) {
		super.process(batch, userId, profileData, result);
		// The batch is re-read from the TopLink session because the superclass run may have
		// changed its status; the check below relies on the fresh value.
		batch = (ReconBatch) Platform.getToplinkSession().refreshObject(batch);

		// Deletion runs only when the status is exactly "Ready for Processing"; any other status
		// skips it.
		if ("Ready for Processing".equals(batch.getRbBatchStatus())) {
			doDeletion(batch, profileData, result);
		}
	}	

	/**
	 * @see oracle.iam.reconciliation.impl.EntityTypeHandler#bulkPostProcess(oracle.iam.reconciliation.dao.event.ReconBatch,
	 *      oracle.iam.reconciliation.config.vo.Profile, oracle.iam.reconciliation.impl.ProcessResult)
	 */
	@Override
	protected void bulkPostProcess(ReconBatch batch, Profile profileData, ProcessResult procResult) {
		// Re-read so the event statuses used to sort the events below are current.
		batch = (ReconBatch) Platform.getToplinkSession().refreshObject(batch);
		ArrayList<HashMap<String, Serializable>> createdParams =
				new ArrayList<HashMap<String, Serializable>>();
		ArrayList<HashMap<String, Serializable>> modifiedParams =
				new ArrayList<HashMap<String, Serializable>>();
		ArrayList<HashMap<String, Serializable>> staticModifiedParams =
				new ArrayList<HashMap<String, Serializable>>();
		ArrayList<String> createdEntities = new ArrayList<String>();
		ArrayList<String> modifiedEntities = new ArrayList<String>();
		HashMap<String, Serializable> createIEData = new HashMap<String, Serializable>();
		HashMap<String, Serializable> modifyIEData = new HashMap<String, Serializable>();

		EntityManager mgr = Platform.getService(EntityManager.class);
		ArrayList<String> attribs = null;

		try {
			// Attribute names come from the role entity definition, plus "re_key" so old-state
			// rows can be tied back to their events; without a definition, post-processing cannot
			// continue, so it logs and throws.
			EntityDefinition eDef = mgr.getEntityDefinition(this.entityType.toString());
			attribs = new ArrayList<String>(eDef.getAttributeNames());
			attribs.add("re_key");

		} catch (NoSuchEntityException e) {
			ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", e);
			throw new SuperRuntimeException("Failed to start Role postprocessing", e);
		}

		HashMap<ReconEvent, HashMap<String, Serializable>> params =
				getOrchestrationParams(batch, profileData);

		// Maps each event to the role as it stood before reconciliation, or to null when no
		// old-state row was found.
		HashMap<ReconEvent, Role> allIEData = getAuditInterEventData(params, attribs, batch);

		ArrayList<Long> eventsList = new ArrayList<Long>();
		// Only "Creation Succeeded" and "Update Succeeded" events are kept; the params list and
		// the entity-id list of each set stay aligned by index, and the inter-event data is keyed
		// by role id string.
		for (ReconEvent event : params.keySet()) {
			Long roleId = event.getUgpKey();
			if ("Creation Succeeded".equals(event.getReStatus())) {
				createdParams.add(params.get(event));
				createdEntities.add(roleId.toString());
				createIEData.put(roleId.toString(), allIEData.get(event));
			} else if ("Update Succeeded".equals(event.getReStatus())) {
				modifiedParams.add(params.get(event));
				modifiedEntities.add(roleId.toString());
				modifyIEData.put(roleId.toString(), allIEData.get(event));
				eventsList.add(event.getReKey());
			}
		}

		if (!createdEntities.isEmpty()) {
			handleBulkPostProcessing(createdEntities, "CREATE", entityType, createdParams,
					createdEntities.toArray(new String[0]), null, procResult, createIEData);
		}

		if (!modifiedEntities.isEmpty()) {
			handleBulkPostProcessing(modifiedEntities, "MODIFY", entityType,
					modifiedParams, modifiedEntities.toArray(new String[0]), null, procResult,
					modifyIEData);
		}

		// Only updated events' old-state rows are cleaned; a failure here is logged and swallowed
		// so the post-processing already done stands.
		try {
			cleanOldStateTable(eventsList, "RECON_UGP_OLDSTATE");
		} catch (Exception e) {
			ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000",
					"Failed to cleanup oldstate for keys " + eventsList);
			ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
		}
	}	
	
	/**
	 * Reads all old-state rows of the batch and rebuilds an old Role per event from them; returns
	 * null when the role metadata cannot be loaded.
	 */
	private HashMap<ReconEvent, Role> getAuditInterEventData(
			HashMap<ReconEvent, HashMap<String, Serializable>> params, final List<String> attribs,
			ReconBatch batch) {

		EntityManager entityManager = Platform.getService(EntityManager.class);
		EntityMetadata metadata = null;
		try {
			metadata = entityManager.getEntityMetadata(entityType.toString());
		} catch (NoSuchEntityException e) {
			ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e.getMessage());
			ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", e);
		}
		if (null == metadata) {
			return null;
		}

		// The attribute map goes from attribute name to column name; adding "re_key" to itself
		// lets that column be selected and read like any other attribute.
		final Map<String, String> map = metadata.getAttributeMap();

		map.put("re_key", "re_key");

		final HashMap<Long, HashMap<String, Serializable>> eventEntityMap =
				new HashMap<Long, HashMap<String, Serializable>>();
		String sql =
				getTargetTableQuery("RECON_UGP_OLDSTATE", map.values(),
						batch.getRbKey(), null);

		// Each row becomes a map of attribute name to Java value, stored under its re_key; a later
		// row with the same re_key replaces the earlier one.
		new DBAccessTemplate().executeQuery(sql, new QueryProcessor<Object>() {
			@Override
			public Object process(ResultSet rs) throws Exception {
				while (rs.next()) {
					HashMap<String, Serializable> entity = new HashMap<String, Serializable>();
					for (String attrName : attribs) {
						Object value = rs.getObject(map.get(attrName));
						entity.put(attrName, getJavaSupportedData(value));
					}
					eventEntityMap.put((Long) entity.get("re_key"), entity);
				}
				ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", "getTargetTableEntity =" + params);
				return null;
			}
		});

		ArrayList<String> userAttribs = new ArrayList<String>(attribs);
		// "re_key" is dropped here so it is not set as an attribute on the rebuilt role.
		userAttribs.remove("re_key");

		HashMap<ReconEvent, Role> result = new HashMap<ReconEvent, Role>();
		for (ReconEvent event : params.keySet()) {
			String roleKey = event.getUgpKey().toString();
			Role oldRole = null;
			HashMap<String, Serializable> e = eventEntityMap.get(event.getReKey());
			// An event with no old-state row gets null instead of a role.
			if (null != e) {
				oldRole = new Role(roleKey);
				for (String attrName : userAttribs) {
					oldRole.setAttribute(attrName, e.get(attrName));
				}
			}

			result.put(event, oldRole);
		}
		return result;
	}
	

	/**
	 * Collects the role ids of delete events that have a matched role, deletes them in one
	 * PREPROCESS-stage bulk orchestration, and records per-event and batch results.
	 */
	private void doDeletion(ReconBatch batch, Profile profileData, ProcessResult procResult) {

		List<ReconEvent> events = batch.getReconEventList();
		ArrayList<String> roleIds = new ArrayList<String>();
		for (ReconEvent event : events) {
			if (Constants.DELETE.equals(event.getReChangeType())) {
				// Each delete event is refreshed so its role-match list is current before the id
				// is read.
				event = (ReconEvent) Platform.getToplinkSession().refreshObject(event);
				String id = getTargetEntityId(event);
				if (null != id) {
					roleIds.add(id);
				}
			}
		}

		// With no roles to delete, the method returns without touching the batch.
		if (roleIds.isEmpty()) {
			return;
		}

		EntityOrchestration target =
				new EntityOrchestration(entityType.toString(), roleIds.toArray(new String[0]));
		BulkOrchestration orchestration =
				new BulkOrchestration(Constants.DELETE, true, target);

		OrchestrationEngine engine =
				Platform.getService(OrchestrationEngine.class);
		OrchestrationResult result = engine.orchestrate(orchestration, Stage.PREPROCESS);
		if (null == result.getResult()) {
			throw new SuperRuntimeException("Orchestration Result is Null");
		}

		// The orchestration detail is recorded before the Throwable check, so the process id is
		// kept even when the result is an error.
		if (null != procResult) {
			procResult.add(new OrchDetail(result.getProcessId(), Constants.DELETE));
		}
		if (result.getResult() instanceof Throwable) {
			throw new SuperRuntimeException((Throwable) result.getResult());
		}

		@SuppressWarnings("unchecked")
		List<String> sucRoleIds = (List<String>) result.getResult();
		List<Long> failedProcessIds = result.getFailedProcesses();

		long success = 0;
		long failure = 0;
		int failedCtr = 0;

		// Every delete event of the batch with a matched role is checked against the deleted role
		// ids; any whose role was not deleted is marked "Delete Failed".
		for (ReconEvent event : events) {
			if (!Constants.DELETE.equals(event.getReChangeType()) || null == getTargetEntityId(event)) {
				continue;
			}
			// The first match's ugp key is used, which is the same id getTargetEntityId returned
			// when the ids were collected.
			Long roleId = event.getReconRoleMatchList().get(0).getUgpKey();
			if (sucRoleIds.contains(roleId.toString())) {
				updateEventDetails(event, null, null, null, roleId, null,
						"Rule Based Linking", "Delete Succeeded", null, null);
				success++;
			} else {
				String note = null;
				// Failure reasons are taken from the failed process ids in order, one per failed
				// event; for example, with three failed events and two failed ids, the third event
				// gets a null note.
				if (failedCtr < failedProcessIds.size()) {
					Throwable ex = engine.getFailureReason(failedProcessIds.get(failedCtr));
					note = Utility.getExceptionTrace(ex);
					failedCtr++;
				}
				updateEventDetails(event, null, null, null, roleId, null, null,
						"Delete Failed", note, null);
				failure++;
			}
		}

		// Marks the batch "Completed" with the success and failure counts and passes zero for the
		// two other counts.
		updateBatchDetails(batch, "Completed", success, 0L, failure, 0L, null);
	}

	protected boolean executeSingleEventMatch(ReconEvent event, Profile profdata) {

		ReconActionDao reconDao = new ReconActionDao();
		// Matches one event through the DAO, using the event's modifier and key with the "EVENT"
		// mode.
		return reconDao.executeRoleMatch(event.getReModifier(), event.getReKey(), "EVENT",
				profdata);
	}

	protected Action getCreateAction() {
		return Action.createRole;
	}

	protected boolean checkEvent(ReconEvent event) {
		// After the superclass checks, an event that already carries a ugp key is rejected with an
		// InvalidEventException.
		super.checkEvent(event);

		if (event.getUgpKey() != null) {
			throw new InvalidEventException(LRB.DEFAULT.getString("IAM-5010020", new Object[] { event.getReKey() }));
		}
		return true;
	}

	/**
	 * Maps the match status to a Condition and returns the action of the first rule with that
	 * condition; for example, "Multiple Roles Match Found" with rules [noMatch→A, multipleMatch→B]
	 * gives B. An unknown status or no matching rule gives Action.none.
	 */
	protected Action getAction(ReconEvent event, ActionRule[] actionlist) {
		Condition condition = null;
		String eventStatus = event.getReStatus();
		if ("Single Role Match Found".equals(eventStatus)) {
			condition = Condition.singleMatch;
		} else if ("Multiple Roles Match Found".equals(eventStatus)) {
			condition = Condition.multipleMatch;
		} else if ("No Role Match Found".equals(eventStatus)) {
			condition = Condition.noMatch;
		}

		if (condition == null) {
			return Action.none;
		}
		for (ActionRule actionRule : actionlist) {
			if (actionRule.getCondition() == condition) {
				return actionRule.getAction();
			}
		}
		return Action.none;
	}

	protected void updateReconEvents(OrchestrationResult result, ReconEvent event, String linkSource,
			String actionLog, String status) {
		// The orchestration result is the role id as a String; it is parsed to a Long, which
		// throws NumberFormatException if the string is not numeric.
		Long roleId = new Long((String) result.getResult());
		updateEventDetails(event, null, null, null, roleId, null, linkSource, status, null, actionLog);
	}	

	protected void filterParams(HashMap<String, Serializable> entity,
			HashMap<String, Serializable> params, TargetAttribute targetAttrib,
			ReconActionDao reconDao, HashMap<String, HashMap<String, Serializable>> mlsData) {
		// Copies one target attribute into params, converting a non-null "Role Category Key" name
		// to its category id.
		String attr = targetAttrib.getOIMDescName();
		Serializable value = entity.get(attr);
		if ("Role Category Key".equals(attr) && null != value) {
			long categoryId = reconDao.getCategoryIdForName((String) value);
			params.put(attr, categoryId);
		} else {
			params.put(attr, value);
		}

		// When multilingual data exists for the attribute, the plain value is stored under "base"
		// and the whole map replaces the value in params.
		if (null != mlsData && mlsData.containsKey(attr)) {
			HashMap<String, Serializable> data = mlsData.get(attr);
			data.put("base", (String) value);
			params.put(attr, data);
		}
	}

	protected boolean exactMatchExists(ReconEvent event) {
		List<ReconRoleMatch> matches = event.getReconRoleMatchList();
		// Only a single match counts as exact; zero or several matches are logged and give false.
		if (matches.size() != 1) {
			ReconLogger.LOGGER.log(Level.INFO, "IAM-5010010",
					new Object[] { entityType, event.getReKey() });
			return false;
		}
		return true;
	}	

	protected String getTargetEntityId(ReconEvent event) {

		List<ReconRoleMatch> matches = event.getReconRoleMatchList();
		// Returns the first match's ugp key, or null when the list is null, empty or starts with
		// null.
		if (null != matches && !matches.isEmpty() && null != matches.get(0)) {
			return matches.get(0).getUgpKey().toString();
		}
		return null;
	}

	/**
	 * Replaces a role category name in the data with its category id.
	 */
	private void handleCategoryName(Map<String, Serializable> reconData) {
		// Replaces the category name in place with its id, so the caller's map is changed.
		String val = (String) reconData.get("Role Category Key");
		if (null != val) {
			reconData.put("Role Category Key", new ReconActionDao()
					.getCategoryIdForName(val));
		}
	}
	
	protected List getMatchingData(Profile profile, Form form,
			Map<String, Serializable> inputData, Map<String, Serializable> scope) {
		
		// When a scope is given, its category name is converted and the matching rule is extended;
		// the bind values returned are placed after the rule's own values in getMatchingKeys.
		StringBuilder matchingRule = new StringBuilder(form.getMatchingRule());
		
		List<Object> values = null;
		if(null != scope) {
			handleCategoryName(scope);
			values = updateMatchingRule(matchingRule, form, scope);
		}
		
		List<Object> list = new ArrayList<Object>(0);
		List<Map<String, Object>> result = getMatchingKeys(profile, form, inputData, matchingRule.toString(), false, values);
		
		// Only the UGP_KEY of each matching row is returned.
		for(Map<String, Object> map : result) {
			list.add(map.get("UGP_KEY"));
		}
		
		return list;
	}	
	
	protected List<ReconEvent> getPartialEventData(ReconBatch batch) {

		ExpressionBuilder event = new ExpressionBuilder();
		// Selects the batch's events that already have a ugp key, loading only four fields.
		Expression exp =
				event.get("reconBatch").equal(batch)
						.and(event.get("ugpKey").notNull());

		ReadAllQuery query = new ReadAllQuery(ReconEvent.class, exp);
		for (String field : new String[] { "reKey", "reStatus", "ugpKey", "reChangeType" }) {
			query.addPartialAttribute(field);
		}
		// Keeps the partly loaded events out of the session cache, so later full reads are not
		// served these incomplete objects.
		query.dontMaintainCache();
		@SuppressWarnings("unchecked")
		Vector<ReconEvent> events =
				(Vector<ReconEvent>) Platform.getToplinkSession().executeQuery(query);
		return new ArrayList<ReconEvent>(events);
	}	

	protected List<Map<String, Object>> getMatchingKeys(Profile profile, Form form,
			Map<String, Serializable> reconData, boolean fullMatch) {
		// Uses the form's own matching rule with no extra bind values.
		return getMatchingKeys(profile, form, reconData, form.getMatchingRule(), fullMatch, null);
	}
	
	private List<Map<String, Object>> getMatchingKeys(Profile profile, Form form,
			Map<String, Serializable> reconData, String matchingRule, boolean fullMatch,
			List<Object> matchingValues) {

		handleCategoryName(reconData);

		if (null == matchingValues) {
			matchingValues = new ArrayList<Object>();
		}
		
		// The SQL starts the FROM list with ugp, and getMatchingSql appends the rest while filling
		// values.
		StringBuilder sql =
				new StringBuilder("select UGP_KEY from ugp,");
		List<Object> values = new ArrayList<Object>();
		getMatchingSql(form, matchingRule, "UGP", reconData, fullMatch, values, sql);

		// Extra values are appended after the rule's own bind values, so their placeholders must
		// come later in the SQL.
		values.addAll(matchingValues);

		return executeSql(sql.toString(), values.toArray(new Object[0]),
				new String[] { "UGP_KEY" });
	}
	
	protected String getMissingDataQuery(Profile profile, Collection<Serializable> inputData,
			Map<String, Serializable> scope) {

		// Selects ugp rows whose data level is not 1 or is null and whose key is not among the
		// COLUMN_VALUE entries of the collection bound to the single placeholder, then narrows by
		// scope; obj_name is returned as an empty string.
		String query = "select ugp.*, '' as obj_name from ugp where "
				+ "(ugp_data_level!=1 or ugp_data_level is null) and NOT exists"
				+ " (SELECT 1 FROM TABLE(?) tab "
				+ " WHERE tab.COLUMN_VALUE=ugp.ugp_key)" + getScopeQuery(profile, scope);

		return query;
	}	
	
	
	
	/**
	 * Overridden to do nothing for roles.
	 */
	@Override
	protected void callAyncPopulateOrchBeneficiariesTableTask(OrchestrationResult result) {}
}
