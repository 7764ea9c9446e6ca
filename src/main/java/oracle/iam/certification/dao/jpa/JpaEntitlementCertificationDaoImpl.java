/*
 * Reads and writes entitlement-certification decision data, using JPA native and named queries for
 * most work and Spring's NamedParameterJdbcTemplate for a few batched reads and one update. Read
 * paths start from one of four SQL bases: full or lite, each with or without a join to
 * cert_task_action for a task uid. DaoUtils then appends filter, UDF and sort clauses, the text is
 * wrapped in an outer select, and paging comes from the PaginationContext. Write paths update
 * certd_ent_defn rows for entitlement definitions, certds_ent_asgn rows for user assignments under
 * a parent entity id, or the per-task cert_task_action rows that
 * initializeEntitlementCertificationTask seeds. Large id sets go through ListBatcher in batches,
 * and two private row mappers turn JDBC rows into value objects.
 */
package oracle.iam.certification.dao.jpa;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import oracle.iam.certification.dao.EntitlementCertificationDao;
import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.vo.AttributeDefinition;
import oracle.iam.oimcommon.vo.Resource;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Entity and JDBC access come from BaseJpaDao through getEntityManager and
 * getNamedParameterJDBCTemplate. Constants used here without qualification, such as STATE_PHASE_1,
 * LINE_ITEM_REASSIGNED and the EntityType enum, come from the supertypes. The query strings below
 * are instance fields built once per instance, and none of them is changed after construction.
 */
public class JpaEntitlementCertificationDaoImpl extends BaseJpaDao implements EntitlementCertificationDao, CertificationConstants {
	/**
	 * Batch size passed to every ListBatcher in this class, for both the IN-list reads and the
	 * batched updates. Each statement therefore binds at most a bounded number of ids plus its
	 * fixed leading parameters.
	 */
	private static final int GET_IDCENDPOINT_BATCHSIZE = 1000;

	// Entitlement Decision Table Queries
	private String QUERY_GET_ENTITLEMENT_DEF_BY_BATCH = new StringBuilder()
			.append("select distinct certs_ent_defn.*, \ncerts_ent_defn.attr_value as entity_name, \ncerts_ent_defn.entity_description as description, \ncertd_ent_defn.cert_id,\ncertd_ent_defn.entity_id,\ncertd_ent_defn.glossary_def,\ncertd_ent_defn.short_description,\ncertd_ent_defn.comments as cert_comments, \ncertd_ent_defn.belongs_to_me,\ncertd_ent_defn.tech_description, \ncertd_ent_defn.status_end_date,\ncertd_ent_defn.belongs_to_me as certified,\n certd_ent_defn.certification_date,\ncertd_ent_defn.last_action, \ncertd_ent_defn.last_reviewer_id, \ncertd_ent_defn.last_reviewer_task_uid,\ncertd_ent_defn.high_privileged,\n UPPER(certd_ent_defn.certified_by) as certified_by,\n CERTD_STATS.PERCENT_COMPLETE,\n certs_ent_defn.app_instance_display_name as app_display,\n certs_ent_defn.attribute_label as sdc_label,\n usr.usr_display_name as data_owner_display_name, \n usr.usr_login as data_owner_login, \n certs_ent_defn.data_owner as data_owner_id, \nusr.usr_display_name as certifier_user_display_name, \nusr.usr_login as certifier_user_login \n from CERTD_STATS, certs_ent_defn \njoin certd_ent_defn on certs_ent_defn.id = certd_ent_defn.attr_val_id\nleft join usr on usr.usr_key = certs_ent_defn.data_owner\nleft join certs_catalog_udf on certs_catalog_udf.idc_entity_key = certs_ent_defn.id and \ncerts_catalog_udf.entity_type = ")
			.append(EntityType.ENTITLEMENT_DEFINITION.key()).append(" \n")
			.append("where CERTD_ENT_DEFN.CERT_ID = CERTD_STATS.CERT_ID AND CERTD_ENT_DEFN.ENTITY_ID = CERTD_STATS.LINE_ITEM_ID")
			.toString();
	
	/**
	 * Lite form of the full query, without CERTD_STATS or usr, so PERCENT_COMPLETE and the
	 * display-name and login aliases are absent. "where 1=1" lets appended conditions start with
	 * "and". Only getEntitlementQuery selects it, and only when checkUseLiteQuery returns true.
	 * Its callers project just count(cert_id) or entity_id, so the missing columns are never read.
	 */
	private String QUERY_GET_ENTITLEMENT_DEF_BY_BATCH_LITE = new StringBuilder()
	.append("select distinct certs_ent_defn.*, \ncerts_ent_defn.attr_value as entity_name, \ncerts_ent_defn.entity_description as description, \ncertd_ent_defn.cert_id,\ncertd_ent_defn.entity_id,\ncertd_ent_defn.glossary_def,\ncertd_ent_defn.short_description,\ncertd_ent_defn.comments as cert_comments, \ncertd_ent_defn.belongs_to_me,\ncertd_ent_defn.tech_description, \ncertd_ent_defn.status_end_date,\ncertd_ent_defn.belongs_to_me as certified,\n certd_ent_defn.certification_date,\ncertd_ent_defn.last_action, \ncertd_ent_defn.last_reviewer_id, \ncertd_ent_defn.last_reviewer_task_uid,\ncertd_ent_defn.high_privileged,\n UPPER(certd_ent_defn.certified_by) as certified_by,\n certs_ent_defn.app_instance_display_name as app_display,\ncerts_ent_defn.attribute_label as sdc_label,\n certs_ent_defn.data_owner as data_owner_id \n")
	.append("from certs_ent_defn \njoin certd_ent_defn on certs_ent_defn.id = certd_ent_defn.attr_val_id\nleft join certs_catalog_udf on certs_catalog_udf.idc_entity_key = certs_ent_defn.id and \ncerts_catalog_udf.entity_type = ")
	.append(EntityType.ENTITLEMENT_DEFINITION.key()).append(" \n")
	.append("where 1=1")
	.toString();

	/**
	 * Task-uid form of the full query. An inner join to cert_task_action on entity id and the
	 * entitlement-definition entity type replaces the certd_ent_defn decision columns with that
	 * task's action, comments, date, reviewer and task uid. They keep the same alias names
	 * (belongs_to_me, certified, last_action, cert_comments), so one result mapping can read
	 * either form. Definition rows with no matching task action row are dropped. The task uid
	 * condition itself is appended later through the predefined resolve maps.
	 */
	private String QUERY_GET_ENTITLEMENT_DEF_BY_BATCH_AND_TASKUID = new StringBuilder()
			.append("select distinct certs_ent_defn.*, \ncerts_ent_defn.attr_value as entity_name, \ncerts_ent_defn.entity_description as description, \ncertd_ent_defn.cert_id,\ncertd_ent_defn.entity_id,\ncertd_ent_defn.glossary_def,\ncertd_ent_defn.short_description,\ncert_task_action.action_comments as cert_comments, \ncert_task_action.action as belongs_to_me,\ncertd_ent_defn.tech_description, \ncertd_ent_defn.status_end_date,\ncert_task_action.action as certified,\n cert_task_action.action_date certification_date,\ncert_task_action.action as last_action, \ncert_task_action.reviewer_id as last_reviewer_id, \ncert_task_action.task_uid as last_reviewer_task_uid,\ncertd_ent_defn.high_privileged,\n UPPER(certd_ent_defn.certified_by) as certified_by,\n CERTD_STATS.PERCENT_COMPLETE,\n certs_ent_defn.app_instance_display_name as app_display,\n certs_ent_defn.attribute_label as sdc_label,\n usr.usr_display_name as data_owner_display_name, \n usr.usr_login as data_owner_login, \n certs_ent_defn.data_owner as data_owner_id, \nusr.usr_display_name as certifier_user_display_name, \nusr.usr_login as certifier_user_login \n from \nCERTD_STATS, certs_ent_defn \njoin certd_ent_defn on certs_ent_defn.id = certd_ent_defn.attr_val_id\njoin cert_task_action on certd_ent_defn.entity_id = cert_task_action.entity_id and \ncert_task_action.entity_type =")
			.append(EntityType.ENTITLEMENT_DEFINITION.key()).append(" \n")
			.append("left join usr on usr.usr_key = certs_ent_defn.data_owner\n")
			.append("left join certs_catalog_udf on certs_catalog_udf.idc_entity_key = certs_ent_defn.id and \n")
			.append("certs_catalog_udf.entity_type = ")
			.append(EntityType.ENTITLEMENT_DEFINITION.key()).append(" \n")
			.append("where CERTD_ENT_DEFN.CERT_ID = CERTD_STATS.CERT_ID AND CERTD_ENT_DEFN.ENTITY_ID = CERTD_STATS.LINE_ITEM_ID")
			.toString();

	/**
	 * Lite form of the task-uid query, again without CERTD_STATS and usr. The cert_task_action
	 * join stays, so rows still need a task action row to appear.
	 */
	private String QUERY_GET_ENTITLEMENT_DEF_BY_BATCH_AND_TASKUID_LITE = new StringBuilder()
	.append("select distinct certs_ent_defn.*, \ncerts_ent_defn.attr_value as entity_name, \ncerts_ent_defn.entity_description as description, \ncertd_ent_defn.cert_id,\ncertd_ent_defn.entity_id,\ncertd_ent_defn.glossary_def,\ncertd_ent_defn.short_description,\ncert_task_action.action_comments as cert_comments, \ncert_task_action.action as belongs_to_me,\ncertd_ent_defn.tech_description, \ncertd_ent_defn.status_end_date,\ncert_task_action.action as certified,\n cert_task_action.action_date certification_date,\ncert_task_action.action as last_action, \ncert_task_action.reviewer_id as last_reviewer_id, \ncert_task_action.task_uid as last_reviewer_task_uid,\ncertd_ent_defn.high_privileged,\n UPPER(certd_ent_defn.certified_by) as certified_by,\n certs_ent_defn.app_instance_display_name as app_display,\ncerts_ent_defn.attribute_label as sdc_label,\n certs_ent_defn.data_owner as data_owner_id \n")
	.append("from \ncerts_ent_defn \njoin certd_ent_defn on certs_ent_defn.id = certd_ent_defn.attr_val_id\njoin cert_task_action on certd_ent_defn.entity_id = cert_task_action.entity_id and \ncert_task_action.entity_type =")
	.append(EntityType.ENTITLEMENT_DEFINITION.key()).append(" \n")
	.append("where 1=1")
	.toString();


	/**
	 * Statement prefix that ends with "in", so a caller must append a parenthesised placeholder
	 * list. updateDeicisonTableComments builds the same text inline.
	 */
	public static final String QUERY_UPDATE_ENTITLEMENT_CERT_COMMENTS = " update\n certd_ent_defn set comments = ? \n where entity_id in \n";

	@Override
	public void updateDecisionTablesWithTaskUid(Long certId, String taskUid,
			Long reviewerId) {
		// Stamps the task uid and reviewer on every row of one certification, first in the
		// definition table and then in the assignment table. Both statements come from
		// getDecisionTableUpdateQuery, so they share one placeholder order.
		String queryString = getDecisionTableUpdateQuery("certd_ent_defn");
		// Array order must follow the placeholders in getDecisionTableUpdateQuery: task uid,
		// reviewer id, then certification id in the WHERE clause.
		Object[] fixedParams = new Object[3];
		fixedParams[0] = taskUid;
		fixedParams[1] = reviewerId;
		fixedParams[2] = certId;
		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, fixedParams,null,null,null,null,null);
		query.executeUpdate();

		// The same fixedParams array is reused because the second statement has the same three
		// placeholders in the same order.
		queryString = getDecisionTableUpdateQuery("certds_ent_asgn");
		query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, fixedParams,null,null,null,null,null);
		query.executeUpdate();
	}

	/**
	 * The table name is concatenated into the SQL text, not bound, so callers pass only fixed
	 * table names. The returned statement has three positional placeholders: task uid, reviewer id
	 * and cert id.
	 */
	private String getDecisionTableUpdateQuery(String tableToUpdate){
		return new StringBuilder().append(" update ").append(tableToUpdate).append(" \n")
		.append(" set last_reviewer_task_uid = ?, \n")
		.append(" last_reviewer_id = ? where cert_id = ?")
		.toString();
	}
	@Override
	public void initializeEntitlementCertificationTask(Long certificationId) {
		// Copies the current decision state of each definition row of the certification into
		// cert_task_action as phase-1 rows, with belongs_to_me becoming action and
		// certification_date becoming action_date. reviewer_type is fixed at 1. The certification
		// id is concatenated into the text, which is why the query is prepared with no bound
		// parameters.
		String queryString = new StringBuilder()
		.append("insert into cert_task_action\n (entity_id,entity_type,cert_state,task_uid,\nreviewer_id,reviewer_type,action,action_date)\n select entity_id,\n")
		.append(EntityType.ENTITLEMENT_DEFINITION.key()).append(" as entity_type,\n")
		.append(STATE_PHASE_1).append(" as cert_state,\n")
		.append(" last_reviewer_task_uid as task_uid,\n")
		.append(" last_reviewer_id as reviewer_id,\n")
		.append(1).append(" as reviewer_type,\n")
		.append(" belongs_to_me as action,\n")
		.append(" certification_date as action_date\n")
		.append(" from certd_ent_defn \n")
		.append(" where cert_id = ").append(certificationId).append("\n")
		.toString();

		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, null,null,null,null,null,null);
		query.executeUpdate();

		// Second insert, for the assignment rows of the same certification, through the shared
		// helper. That helper's column list has no action_date, so assignment task rows do not
		// copy a certification date. It does record each row's parent_entity_id.
		queryString = getTaskActionInsertQuery("certds_ent_asgn",EntityType.ENTITLEMENT_DEFINITION_USER.key(),certificationId);
		query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, null,null,null,null,null,null);
		query.executeUpdate();
	}

	/**
	 * Builds an insert-select from a decision table that has certified and parent_entity_id
	 * columns. The entityType argument sets entity_type, but parent_entity_type is always the
	 * entitlement-definition key. Both the table name and the cert id are concatenated into the
	 * text.
	 */
	private String getTaskActionInsertQuery(String tableName, Integer entityType, Long certId){
		String queryString = new StringBuilder()
		.append("insert into cert_task_action\n (entity_id,entity_type,cert_state, task_uid,reviewer_id,reviewer_type,action, parent_entity_id,parent_entity_type)\n select entity_id,\n")
		.append(entityType).append(" as entity_type,\n")
		.append(STATE_PHASE_1).append(" as cert_state,\n")
		.append(" last_reviewer_task_uid as task_uid,\n")
		.append(" last_reviewer_id as reviewer_id,\n")
		.append(1).append(" as reviewer_type,\n")
		.append(" certified as action,")
		.append(" parent_entity_id,")
		.append(EntityType.ENTITLEMENT_DEFINITION.key()).append(" as parent_entity_type\n")
		.append(" from ").append(tableName).append("\n")
		.append(" where cert_id = ").append(certId).append("\n")
		.toString();
		return queryString;
	}


	@Override
	@SuppressWarnings("unchecked")
	@Deprecated
	public List<IDCEndPointAttributeValue> getIDCEntitlementsByBatch(PaginationContext context, Map<String,Object> params, Map<String,Object> udfMap, boolean excludeReassignedLineItems) {
		// Deprecated path driven by a loose params map. The certification id is taken from params
		// and resolved through the predefined map, so it becomes the first condition added to the
		// base query.
		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String,QueryParam>();
		preDefinedResolveMap.putAll(DaoQueries.EP_ATTR_VALS_CERT_PREDEF_MAP);
		Map<String,Object> preDefinedMap = new HashMap<String,Object>();
		preDefinedMap.put("certificationId", params.get("certificationId"));

		Map<String,QueryParam> paramResolveMap = new HashMap<String,QueryParam>();
		String queryString = QUERY_GET_ENTITLEMENT_DEF_BY_BATCH;
		// This exclusion is appended to the full query. When a taskUid is present, queryString is
		// replaced on the next branch, so only the cert_task_action.action exclusion applies in
		// that case.
		if (excludeReassignedLineItems){
			queryString = queryString+" and ( certd_ent_defn.belongs_to_me is null or certd_ent_defn.belongs_to_me <> " + LINE_ITEM_REASSIGNED + " ) ";
		}
		if (params.get("taskUid") != null){
			// The task uid condition is built here as a QueryParam rather than taken from a
			// DaoQueries map. It filters on cert_task_action, which exists only in the task-uid
			// base query chosen two lines below.
			QueryParam taskUidParam = new QueryParam("taskUid"," and cert_task_action.task_uid = ");
			preDefinedResolveMap.put("taskUid",taskUidParam);
			preDefinedMap.put("taskUid", params.get("taskUid"));
			queryString = QUERY_GET_ENTITLEMENT_DEF_BY_BATCH_AND_TASKUID;
			if (excludeReassignedLineItems){

				queryString = queryString + " and ( cert_task_action.action is null or cert_task_action.action <> " + LINE_ITEM_REASSIGNED + " ) ";
			}
			paramResolveMap.putAll(DaoQueries.EP_ATTR_VALS_CERT_PARAM_RESOLV_MAP_BY_TASK_UID);
		} else {
			paramResolveMap.putAll(DaoQueries.EP_ATTR_VALS_CERT_PARAM_RESOLV_MAP);
		}
		Map<String,QueryParam> sortResolveMap = new HashMap<String,QueryParam>();
		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		StringBuilder totQuery = new StringBuilder();
		StringBuilder query = new StringBuilder();
		// First pass: getParamStr writes the base query plus resolved conditions into query and
		// adds bind entries to resolvedQueryMap. Its int result is carried unchanged to
		// getNativeQuery. sortResolveMap is still empty at this point, so no sorting is applied in
		// this pass.
		int anyAttrs = DaoUtils.getParamStr(queryString, preDefinedMap, preDefinedResolveMap, params,
				paramResolveMap, sortResolveMap, resolvedQueryMap, query);
		totQuery.append(query.toString());
		totQuery = appendUDFParam(totQuery, udfMap);
		// Wrapping the filtered query lets a second getParamStr pass add catalog filter and sort
		// conditions against the inner query's column aliases.
		String fullQuery = "select * from ( " + totQuery.toString() + " ) WHERE 1=1 ";

		// The sort attribute and order are written into the caller's params map, so the caller
		// sees these two extra keys after the call. The sort maps are filled only here, which
		// means sorting takes effect only in the outer pass.
		if ( context != null && context.getSortAttribute() != null) {
			params.put("sortAttribute",context.getSortAttribute());
			params.put("sortOrder",context.getSortOrder());
			sortResolveMap.putAll(DaoQueries.EP_ATTR_VALS_CERT_SORT_RESOLV_MAP);
			//catalog stuff
			sortResolveMap.putAll(DaoQueries.CATALOG_INFO_SORT_PARAM_MAP);
		}

		EntityManager em = getEntityManager();
		StringBuilder filterableFullQuery = new StringBuilder();
		// Second pass over the wrapped query. It gets no predefined maps, so certification and
		// task conditions are not added again. It resolves catalog filters and any sort into
		// filterableFullQuery, and appends further bind entries to the same resolvedQueryMap.
		DaoUtils.getParamStr(fullQuery, null, null, params,
				DaoQueries.CATALOG_INFO_FILTER_PARAM_MAP, sortResolveMap, resolvedQueryMap, filterableFullQuery);

		// The "epAttrValWithCertStatusOther" mapping yields one Object[] per row. The loop below
		// reads the entity at index 0, the app instance display name at 1 and the attribute label
		// at 2.
		Query q = DaoUtils.getNativeQuery(em, filterableFullQuery.toString(), resolvedQueryMap, params, anyAttrs,
				"epAttrValWithCertStatusOther",null);

		// Paging is applied to the outer query. For example, rowsToSkip 50 and rowsToFetch 25
		// return rows 51 to 75 of the filtered, sorted result.
		if ( context != null) {
			q.setFirstResult(context.getRowsToSkip());
			q.setMaxResults(context.getRowsToFetch());
		}
		List<Object[]> list = q.getResultList();
		List<IDCEndPointAttributeValue> l = new LinkedList<IDCEndPointAttributeValue>();
		// Rows whose entity slot is null are skipped. Each kept entity gets a fresh Resource
		// holding only the display name and a fresh AttributeDefinition holding only the label.
		for ( Object[] o : list){
			IDCEndPointAttributeValue v = (IDCEndPointAttributeValue) o[0];
			if ( v != null){
				String appInstanceDisplay = (String)o[1];
				String sdcLabel = (String)o[2];
				AttributeDefinition def = new AttributeDefinition();
				def.setLabel(sdcLabel);
				Resource appInstance = new Resource();
				appInstance.setName(appInstanceDisplay);
				v.setEndPoint(appInstance);
				v.setAttribute(def);
				l.add(v);
			}
		}
		return l;
	}




	@SuppressWarnings("unchecked")
	@Override
	public List<IDCEndPointAttributeValue> getIDCEntitlementsByBatch(Long certificationId, String taskUid,
			SearchCriteria sc,boolean excludeReassignedLineItems,Map<String, Object> udfMap,
			PaginationContext context) throws DataAccessException {

		// Current list path. It delegates with processAddedColumns true, so rows come back as
		// Object[] and are unpacked with endpoint, attribute and catalog fields set.
		String resultSetMapping = "epAttrValWithCertStatusOther";
		List<IDCEndPointAttributeValue> entDefnList = getIDCEntitlementsResultList(certificationId, taskUid, sc, true, excludeReassignedLineItems,
				udfMap, context, resultSetMapping);
		return entDefnList;
	}


	@SuppressWarnings("unchecked")
	@Override
	public long getIndexForIDCEntitlement(Long certificationId,
			String taskUid, long entDefnEntityId, SearchCriteria sc,
			Map<String, Object> udfMap, PaginationContext context) throws DataAccessException {
		
		// Returns the zero-based position of one definition entity within the filtered and sorted
		// list, or -1. A non-positive entity id returns -1 without running any query.
		long entDefnIdx = -1; 
		if (entDefnEntityId <= 0) {
			return entDefnIdx;
		}
		
		// The ID-only mapping returns entity objects directly, which is why processAddedColumns is
		// false. Reassigned line items are always excluded here, whatever the list call used.
		String resultSetMapping = "epAttrValIDOnly";
		List<IDCEndPointAttributeValue> entDefnList = getIDCEntitlementsResultList(certificationId, taskUid, sc, false, true,
				udfMap, context, resultSetMapping);

		// A null result list is treated as not found and returns -1.
		if (entDefnList == null) {
			return entDefnIdx;
		}
		
		// Linear scan where the first match wins. The context's paging is applied to the query, so
		// the index counts from the first row returned. For example, returned ids [40, 17, 93] and
		// entity id 93 give 2; id 55 gives -1.
		for (int idx = 0; idx < entDefnList.size(); idx++) {
			if (entDefnEntityId == entDefnList.get(idx).getEntityId()) {
				entDefnIdx = idx;
				break;
			}
		}
		
		return entDefnIdx;
	}

	private List<IDCEndPointAttributeValue> getIDCEntitlementsResultList(Long certificationId,
			String taskUid, SearchCriteria sc, boolean processAddedColumns, boolean excludeReassignedLineItems,
			Map<String, Object> udfMap, PaginationContext context, String resultSetMapping)
			throws DataAccessException {
		
		// Shared builder for the list and index paths. It picks a base query by taskUid, appends
		// filters and UDF conditions from the SearchCriteria, adds an optional sort inside the
		// subquery, wraps the result, pages it, and unpacks rows only when processAddedColumns is
		// true.
		String queryString = null;
		Map<String,QueryParam> preDefinedResolveMap = new HashMap<String,QueryParam>();
		Map<String,QueryParam> paramResolveMap = new HashMap<String,QueryParam>();
		Map<String,Object> preDefinedMap = new HashMap<String,Object>();
		List<IDCEndPointAttributeValue> entList = null;
		
		preDefinedResolveMap.putAll(DaoQueries.EP_ATTR_VALS_CERT_PREDEF_MAP_NEW);
		preDefinedMap.put("certificationId", certificationId);
		
		// With no task uid, the full query is used and reassigned rows are excluded through
		// certd_ent_defn.belongs_to_me. With a task uid, the task-uid query is used, the task uid
		// is added as a predefined condition, and the exclusion tests cert_task_action.action.
		if (taskUid == null){
			paramResolveMap.putAll(DaoQueries.EP_ATTR_VALS_CERT_PARAM_RESOLVE_MAP_NEW);
			queryString = QUERY_GET_ENTITLEMENT_DEF_BY_BATCH;
			if (excludeReassignedLineItems){
				queryString = queryString+" and ( certd_ent_defn.belongs_to_me is null or certd_ent_defn.belongs_to_me <> " + LINE_ITEM_REASSIGNED + " ) ";
			}
		} else {
			preDefinedResolveMap.putAll(DaoQueries.EP_ATTR_VALS_TASKUID_PREDEF_MAP_NEW);
			preDefinedMap.put("taskUid", taskUid);
			paramResolveMap.putAll(DaoQueries.EP_ATTR_VALS_CERT_PARAM_RESOLVE_MAP_BY_TASK_UID_NEW);

			queryString = QUERY_GET_ENTITLEMENT_DEF_BY_BATCH_AND_TASKUID;
			if (excludeReassignedLineItems){
				queryString = queryString + " and ( cert_task_action.action is null or cert_task_action.action <> " + LINE_ITEM_REASSIGNED + " ) ";
			}
		}
		
		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		// getQueryString appends conditions from the predefined maps, the SearchCriteria and the
		// UDF map, using CATALOG_UDF_COLUMN_MAP for UDF columns. Bind values are collected in
		// order into resolvedQueryMap, which getNativeQuery binds later.
		queryString = DaoUtils.getQueryString(queryString, preDefinedMap, preDefinedResolveMap, sc,
				paramResolveMap, resolvedQueryMap, udfMap, DaoQueries.CATALOG_UDF_COLUMN_MAP);

		Map<String,QueryParam> sortResolveMap = new HashMap<String,QueryParam>();
		// The catalog filter map doubles as a sort map for catalog columns. The sort clause is
		// appended to the inner query before wrapping, not to the outer select.
		if ( context != null && context.getSortAttribute() != null) {
			sortResolveMap.putAll(DaoQueries.EP_ATTR_VALS_CERT_SORT_RESOLVE_MAP_NEW);
			// catalog
			sortResolveMap.putAll(DaoQueries.CATALOG_INFO_FILTER_PARAM_MAP_NEW);
			String sortClause = DaoUtils.getSortClause(context.getSortAttribute(), context.getSortOrder(), sortResolveMap);
			queryString += sortClause;
		}

		// The outer select adds no conditions here. Filters and sort are already inside the
		// subquery, and paging is applied to this wrapped text.
		queryString = "select * from ( " + queryString + " ) WHERE 1=1 ";
		preDefinedMap.clear();
		preDefinedResolveMap.clear();

		// Null params and 0 are passed because every bind value for this path is already in
		// resolvedQueryMap.
		Query q =  DaoUtils.getNativeQuery(getEntityManager(), queryString, resolvedQueryMap, null, 0,
				resultSetMapping, null);

		if ( context != null) {
			q.setFirstResult(context.getRowsToSkip());
			q.setMaxResults(context.getRowsToFetch());
		}
		
		// With the added columns, each row is an Object[] that is unpacked as in the deprecated
		// path. Null entity slots are skipped again.
		if (processAddedColumns) {
			List<Object[]> list = q.getResultList();
			entList = new LinkedList<IDCEndPointAttributeValue>();
			for ( Object[] o : list){
				IDCEndPointAttributeValue v = (IDCEndPointAttributeValue) o[0];
				if ( v != null){
					String appInstanceDisplay = (String)o[1];
					String sdcLabel = (String)o[2];
					AttributeDefinition def = new AttributeDefinition();
					def.setLabel(sdcLabel);
					Resource appInstance = new Resource();
					appInstance.setName(appInstanceDisplay);
					v.setEndPoint(appInstance);
					v.setAttribute(def);
					// The catalog key is taken from the IAM attribute value id and the type is
					// fixed to Entitlement, so catalog data for the row can be looked up by that
					// key.
					v.setCatalogEntityKey(v.getIamAttributeValueId());
					v.setCatalogEntityType(OIMType.Entitlement);
					entList.add(v);
				}
			}
		} else {
			// Without added columns, the ID-only mapping's list is returned as is through an
			// unchecked assignment.
			entList = q.getResultList();
		}
		return entList;
	}



	@Override
	public Long getEntitlementCount(Long certificationId, String taskUid,SearchCriteria sc, 
			boolean excludeReassignedLineItems, Map<String,Object> udfMap) {
		// getSingleResult returns the count(cert_id) value, which the cast expects to be a
		// BigDecimal numeric from the native query. COUNT yields one row even when nothing
		// matches, so an empty match gives 0.
		BigDecimal result = (BigDecimal) getEntitlementQuery("count(cert_id)", certificationId, taskUid, sc, excludeReassignedLineItems, udfMap).getSingleResult();
		return result.longValue();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Long> getEntitlementEntityIds(Long certificationId, String taskUid, SearchCriteria sc,
			boolean excludeReassignedLineItems, Map<String,Object> udfMap){
		// Entity ids come back as BigDecimal and are narrowed with longValue. No sort clause is
		// added in getEntitlementQuery, so the order is whatever the database returns.
		List<BigDecimal> result = getEntitlementQuery("entity_id", certificationId, taskUid, sc, excludeReassignedLineItems, udfMap).getResultList();
		List<Long> result2 = new ArrayList<Long>();
		for (BigDecimal value : result){
			result2.add(value.longValue());
		}
		return result2;
	}
	
	private Query getEntitlementQuery(String selectClause, Long certificationId, String taskUid,SearchCriteria sc, 
			boolean excludeReassignedLineItems, Map<String,Object> udfMap) {
		// Builds a native query whose projection is selectClause over the wrapped entitlement
		// query. UDF conditions are held back from the first getQueryString pass and added in a
		// second pass after wrapping.
		Map<String,QueryParam> preDefinedResolveMap = new HashMap<String,QueryParam>();
		preDefinedResolveMap.putAll(DaoQueries.EP_ATTR_VALS_CERT_PREDEF_MAP_NEW);
		Map<String,Object> preDefinedMap = new HashMap<String,Object>();
		preDefinedMap.put("certificationId", certificationId);

		Map<String,QueryParam> paramResolveMap = new HashMap<String,QueryParam>();
		String queryString;
		if ( taskUid != null) {
			preDefinedResolveMap.putAll(DaoQueries.EP_ATTR_VALS_TASKUID_PREDEF_MAP_NEW);
			preDefinedMap.put("taskUid", taskUid);
			// The lite base is chosen when checkUseLiteQuery is true, which happens when there is
			// no criteria or the criteria is a BELONGSTOME filter. It drops the CERTD_STATS and
			// usr joins that a count or id list does not need.
			if (checkUseLiteQuery(sc)){
				queryString = QUERY_GET_ENTITLEMENT_DEF_BY_BATCH_AND_TASKUID_LITE;
			} else {
				queryString = QUERY_GET_ENTITLEMENT_DEF_BY_BATCH_AND_TASKUID;
			}
			if (excludeReassignedLineItems){

				queryString = queryString + " and ( cert_task_action.action is null or cert_task_action.action <> " + LINE_ITEM_REASSIGNED + " ) ";
			}
			paramResolveMap.putAll(DaoQueries.EP_ATTR_VALS_CERT_PARAM_RESOLVE_MAP_BY_TASK_UID_NEW);
		} else {
			if ( checkUseLiteQuery(sc)){
				queryString = QUERY_GET_ENTITLEMENT_DEF_BY_BATCH_LITE;
			} else {
				queryString = QUERY_GET_ENTITLEMENT_DEF_BY_BATCH;
			}
			paramResolveMap.putAll(DaoQueries.EP_ATTR_VALS_CERT_PARAM_RESOLVE_MAP_NEW);
		}

		// This filter on certd_ent_defn.belongs_to_me is added only when there is no taskUid. In the
		// taskUid branch the cert_task_action.action filter above applies alone, as in the paged
		// list.
		if (excludeReassignedLineItems && taskUid == null){
			queryString = queryString + " and ( certd_ent_defn.belongs_to_me is null or certd_ent_defn.belongs_to_me <> " + LINE_ITEM_REASSIGNED + " ) ";
		}
		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		queryString = DaoUtils.getQueryString(queryString, preDefinedMap, preDefinedResolveMap, sc,
				paramResolveMap, resolvedQueryMap, null, null);
		// For example, a selectClause of "count(cert_id)" produces "select count(cert_id) from (
		// inner ) WHERE 1=1", and catalog conditions are then appended after the 1=1.
		queryString = "select "+ selectClause + " from ( " + queryString + " ) WHERE 1=1";
		// The predefined maps are cleared so the second getQueryString call adds no certification
		// or task uid condition again.
		preDefinedMap.clear();
		preDefinedResolveMap.clear();
		// A single-space base makes getQueryString return only the condition text built from the
		// filter map and the UDF map. That text is appended to the wrapped query, and its binds
		// are added to the same resolvedQueryMap.
		String catalogFilterStr = DaoUtils.getQueryString(" ", preDefinedMap, preDefinedResolveMap, sc,
				DaoQueries.EP_ATTR_VALS_FILTER_PARAM_MAP_NEW, resolvedQueryMap, udfMap, DaoQueries.CATALOG_UDF_COLUMN_MAP);
		queryString += catalogFilterStr;

		Query q =  DaoUtils.getNativeQuery(getEntityManager(), queryString, resolvedQueryMap, null, 0,
				null, null);
		return q;
	}
	
	@Override
	@Deprecated
	public Long getEntitlementCount(Map<String,Object> params, Map<String,Object> udfMap, boolean excludeReassignedLineItems) {
		// Deprecated count that follows the deprecated list path step for step, with
		// count(cert_id) in the outer select and no sort or paging. As there, the belongs_to_me
		// exclusion is dropped when a taskUid switches the base query.
		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String,QueryParam>();
		preDefinedResolveMap.putAll(DaoQueries.EP_ATTR_VALS_CERT_PREDEF_MAP);
		Map<String,Object> preDefinedMap = new HashMap<String,Object>();
		preDefinedMap.put("certificationId", params.get("certificationId"));

		Map<String,QueryParam> paramResolveMap = new HashMap<String,QueryParam>();
		String queryString = QUERY_GET_ENTITLEMENT_DEF_BY_BATCH;
		if (excludeReassignedLineItems){

			queryString = queryString+" and ( certd_ent_defn.belongs_to_me is null or certd_ent_defn.belongs_to_me <> " + LINE_ITEM_REASSIGNED + " ) ";
		}
		if ( params.get("taskUid") != null){
			QueryParam taskUidParam = new QueryParam("taskUid"," and cert_task_action.task_uid = ");
			preDefinedResolveMap.put("taskUid",taskUidParam);
			preDefinedMap.put("taskUid", params.get("taskUid"));
			queryString = QUERY_GET_ENTITLEMENT_DEF_BY_BATCH_AND_TASKUID;

			if (excludeReassignedLineItems){

				queryString = queryString + " and ( cert_task_action.action is null or cert_task_action.action <> " + LINE_ITEM_REASSIGNED + " ) ";
			}
			paramResolveMap.putAll(DaoQueries.EP_ATTR_VALS_CERT_PARAM_RESOLV_MAP_BY_TASK_UID);
		} else {
			paramResolveMap.putAll(DaoQueries.EP_ATTR_VALS_CERT_PARAM_RESOLV_MAP);
		}
		Map<String,QueryParam> sortResolveMap = new HashMap<String,QueryParam>();
		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		StringBuilder totQuery = new StringBuilder();
		StringBuilder query = new StringBuilder();
		// Only its int result is kept. sortResolveMap stays empty throughout this method, so
		// neither pass adds a sort.
		int anyAttrs = DaoUtils.getParamStr(queryString, preDefinedMap, preDefinedResolveMap, params,
				paramResolveMap, sortResolveMap, resolvedQueryMap, query);
		totQuery.append(query.toString());

		totQuery = appendUDFParam(totQuery, udfMap);
		String fullQuery = "select count(cert_id) from ( \n" + totQuery.toString() + " \n) where 1=1 ";

		EntityManager em = getEntityManager();
		StringBuilder filterableFullQuery = new StringBuilder();
		DaoUtils.getParamStr(fullQuery, null, null, params,
				DaoQueries.CATALOG_INFO_FILTER_PARAM_MAP, sortResolveMap, resolvedQueryMap, filterableFullQuery);

		Query q = DaoUtils.getNativeQuery(em, filterableFullQuery.toString(), resolvedQueryMap, params, anyAttrs,
				null, null);

		// DaoUtils turns the result list of the count query into a Long.
		Long count = DaoUtils.getLongFromResultList(q.getResultList());
		return count;
	}


	@Override
	public void certifyEntitlement(IDCEndPointAttributeValue value) {
		// Writes one definition row's decision by entity id. The same getBelongsToMe value goes
		// into both last_action and belongs_to_me, so the two columns agree after the update.
		String queryString = "update certd_ent_defn\n" +
		"set comments = ?, \n"+
		"last_action = ?,\n" +
		"belongs_to_me = ?, \n"+
		"certified_by = ?,\n" +
		"certification_date = ?, \n" +
		"status_end_date = ?\n"+
		"where\n"+
		"entity_id = ?";

		// Array order must match the placeholder order: comments, last_action, belongs_to_me,
		// certified_by, certification_date, status_end_date, entity_id.
		Object[] fixedParams = new Object[7];
		fixedParams[0] = value.getCertificationComments();		
		fixedParams[1] = value.getBelongsToMe();		
		fixedParams[2] = value.getBelongsToMe();
		fixedParams[3] = value.getCertifiedBy();
		fixedParams[4] = value.getCertificationDate();
		fixedParams[5] = value.getStatusEndDate();		
		fixedParams[6] = value.getEntityId();
		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, fixedParams,null,null,null,null,null);
		query.executeUpdate();
	}


	@Override
	public void certifyAllEntitlementUsers(IDCEndPointAttributeValue value, boolean certifyRemaining) {
		// Applies one definition's decision to its assignment rows by matching parent_entity_id to
		// the value's entity id. getCertified fills both last_action and certified.
		String queryString = "update certds_ent_asgn\n" +
		"set comments = ?, \n"+
		"last_action = ?,\n" +
		"certified = ?, \n"+
		"certified_by = ?,\n" +
		"certification_date = ?, \n" +
		"status_end_date = ?\n"+
		"where\n"+
		"parent_entity_id = ?";
		// With certifyRemaining, only rows with no decision yet (certified is null) change. The
		// clause can be appended directly because the statement ends with the entity id
		// placeholder.
		if ( certifyRemaining){
			queryString += " and certified is null ";
		}

		Object[] fixedParams = new Object[7];
		fixedParams[0] = value.getCertificationComments();		
		fixedParams[1] = value.getCertified();		
		fixedParams[2] = value.getCertified();
		fixedParams[3] = value.getCertifiedBy();
		fixedParams[4] = value.getCertificationDate();
		fixedParams[5] = value.getStatusEndDate();		
		fixedParams[6] = value.getEntityId();
		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, fixedParams,null,null,null,null,null);
		query.executeUpdate();
	}

	@Override
	public IDCEndPointAttributeValue getIDCEndPointAttributeValueByEntityId(Long certificationId, Long attributeValueEntityId) throws DataAccessException {
		EntityManager em = getEntityManager();
		// Named query with positional parameters: 1 is the certification id and 2 the definition
		// entity id. Under JPA, getSingleResult throws if no row or more than one row matches. The
		// entity is passed through DaoUtils.cloneIDCEndPointAttributeValue before being returned.
		Query q =   em.createNamedQuery("getIDCEndPointAttributeValueByEntityId");
		q.setParameter(1, certificationId);
		q.setParameter(2, attributeValueEntityId);
		DaoUtils.setQueryHints(q);
		IDCEndPointAttributeValue v =  DaoUtils.cloneIDCEndPointAttributeValue((IDCEndPointAttributeValue)q.getSingleResult());
		return v;
	}


	@SuppressWarnings("unchecked")
	@Override
	public List<IDCEndPointUser> getIDCEndPointUsersByParam(Long certificationId, String taskUid,
			Long attributeValueEntityId, SearchCriteria sc,Map<String, Object> udfMap, PaginationContext context)
			throws DataAccessException {
		// Lists assignment users of one definition for one certification, filtered by
		// SearchCriteria and UDFs, optionally sorted and paged. The certification id and
		// definition entity id are predefined conditions.
		Map<String,QueryParam> preDefinedResolveMap = new HashMap<String,QueryParam>();
		preDefinedResolveMap.putAll(DaoQueries.EP_USER_PREDEF_MAP_NEW);
		Map<String,Object> preDefinedMap = new HashMap<String,Object>();
		preDefinedMap.put("certificationId", certificationId);
		preDefinedMap.put("attributeValueEntityId", attributeValueEntityId);

		Map<String,QueryParam> paramResolveMap = new HashMap<String,QueryParam>();
		paramResolveMap.putAll(DaoQueries.IDC_USER_ATTRIBUTE_FILTER_MAP_NEW);
		// The ANY_ATTRIBUTE entry is removed before the user param map is merged, so the filter
		// maps used here have no entry under that key.
		paramResolveMap.remove("ANY_ATTRIBUTE");
		paramResolveMap.putAll(DaoQueries.EP_USER_PARAM_RESOLVE_MAP_NEW);
		String queryString;
		
		// Four base queries are possible: with a task uid, a DaoQueries query with or without UDF
		// support; without one, one of the two inline queries below. A non-empty udfMap selects
		// the UDF form.
		if (taskUid != null) {
			preDefinedMap.put("taskUid",taskUid);
			if ( udfMap != null && udfMap.size() > 0 ){
				queryString = DaoQueries.QUERY_EP_USERS_BY_PARAM_AND_TASK_UID_WITH_UDF;
			} else {
				queryString = DaoQueries.QUERY_EP_USERS_BY_PARAM_AND_TASK_UID;
			}
		} else  if ( udfMap != null && udfMap.size() > 0 ){
			// The UDF form left-joins CERTS_USR_UDF so UDF conditions can reference its columns,
			// and it selects distinct rows. Display name is firstname and lastname joined by one
			// space with the || operator.
			queryString = "SELECT   distinct certs_user.*,\n"
				+ "  certs_account.account_name,\n"
				+ "  certds_ent_asgn.attr_value_id,\n"
				+ "  certds_ent_asgn.cert_id,\n"
				+ "  certds_ent_asgn.user_id,\n"
				+ "  certds_ent_asgn.account_id,\n"
				+ "  certds_ent_asgn.attribute_id,\n"
				+ "  certds_ent_asgn.certified,\n"
				+ "  UPPER(certds_ent_asgn.certified_by) as certified_by,\n"
				+ "  certds_ent_asgn.comments AS certification_comments,\n"
				+ "  certds_ent_asgn.certification_date,\n"
				+ "  certds_ent_asgn.remediation_status,\n"
				+ "  certds_ent_asgn.remediation_date,\n"
				+ "  certds_ent_asgn.remediation_comments,\n"
				+ "  certds_ent_asgn.status_end_date,\n"
				+ "  certds_ent_asgn.item_risk,\n"
				+ "  certds_ent_asgn.summary_risk,\n"
				+ "  certds_ent_asgn.provisioned_by_mech,\n"
				+ "  certds_ent_asgn.prov_by,\n"
				+ "  certds_ent_asgn.last_certification_decision,\n"
				+ "  certds_ent_asgn.open_sod_violation,\n"
				+ "  certds_ent_asgn.sod_risk,\n"
				+ "  certs_user.username                                   AS iam_user_login,\n"
				+ "  (certs_user.firstname || ' ' || certs_user.lastname)  AS iam_user_display_name,\n"
				+ "  certds_ent_asgn.namespace_id AS last_cert_risk,\n"
				+ "  certds_ent_asgn.endpoint_id AS prov_mech_risk,\n"
				+ "  certds_ent_asgn.last_action,\n"
				+ "  certds_ent_asgn.last_reviewer_id,\n"
				+ "  certds_ent_asgn.last_reviewer_task_uid,\n"
				+ "  certds_ent_asgn.entity_id,\n"
				+ "  certds_ent_asgn.parent_entity_id\n"
				+ "FROM certs_user\n"
				+ "LEFT JOIN CERTS_USR_UDF\n"
				+ "ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n"
				+ "JOIN certds_ent_asgn\n"
				+ "ON certds_ent_asgn.user_id = certs_user.ID\n"
				+ "JOIN certs_account\n"
				+ "ON certds_ent_asgn.account_id = certs_account.ID\n"
				+ "WHERE 1                       =1 ";
		} else {
			// Form used when there is neither a task uid nor a UDF map: users joined to their
			// assignment and account rows, with no UDF join.
			queryString = "SELECT   certs_user.*,\n"
				+ "  certs_account.account_name,\n"
				+ "  certds_ent_asgn.attr_value_id,\n"
				+ "  certds_ent_asgn.cert_id,\n"
				+ "  certds_ent_asgn.user_id,\n"
				+ "  certds_ent_asgn.account_id,\n"
				+ "  certds_ent_asgn.attribute_id,\n"
				+ "  certds_ent_asgn.certified,\n"
				+ "  UPPER(certds_ent_asgn.certified_by) as certified_by,\n"
				+ "  certds_ent_asgn.comments AS certification_comments,\n"
				+ "  certds_ent_asgn.certification_date,\n"
				+ "  certds_ent_asgn.remediation_status,\n"
				+ "  certds_ent_asgn.remediation_date,\n"
				+ "  certds_ent_asgn.remediation_comments,\n"
				+ "  certds_ent_asgn.status_end_date,\n"
				+ "  certds_ent_asgn.item_risk,\n"
				+ "  certds_ent_asgn.summary_risk as assignment_summary_risk,\n"
				+ "  certds_ent_asgn.provisioned_by_mech,\n"
				+ "  certds_ent_asgn.prov_by,\n"
				+ "  certds_ent_asgn.last_certification_decision,\n"
				+ "  certds_ent_asgn.open_sod_violation,\n"
				+ "  certds_ent_asgn.sod_risk,\n"
				+ "  certs_user.username                                   AS iam_user_login,\n"
				+ "  (certs_user.firstname || ' ' || certs_user.lastname)  AS iam_user_display_name,\n"
				+ "  certds_ent_asgn.namespace_id AS last_cert_risk,\n"
				+ "  certds_ent_asgn.endpoint_id AS prov_mech_risk,\n"
				+ "  certds_ent_asgn.last_action,\n"
				+ "  certds_ent_asgn.last_reviewer_id,\n"
				+ "  certds_ent_asgn.last_reviewer_task_uid,\n"
				+ "  certds_ent_asgn.entity_id,\n"
				+ "  certds_ent_asgn.parent_entity_id\n"
				+ "FROM certs_user\n"
				+ "JOIN certds_ent_asgn\n"
				+ "ON certds_ent_asgn.user_id = certs_user.ID\n"
				+ "JOIN certs_account\n"
				+ "ON certds_ent_asgn.account_id = certs_account.ID\n"
				+ "WHERE 1                       =1 ";
		}	

		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		// The first pass adds the predefined, criteria and UDF conditions, with
		// USER_UDF_COLUMN_MAP naming the UDF columns. Bind values go into resolvedQueryMap.
		queryString = DaoUtils.getQueryString(queryString, preDefinedMap, preDefinedResolveMap, sc,
				paramResolveMap, resolvedQueryMap, udfMap, DaoQueries.USER_UDF_COLUMN_MAP);

		// The maps are cleared so the next pass adds only filter conditions from
		// EP_USER_VALS_FILTER_PARAM_MAP_NEW and UDFs, without repeating the certification and
		// entity conditions.
		preDefinedMap.clear();
		preDefinedResolveMap.clear();
		String catalogFilterStr = DaoUtils.getQueryString(" ", preDefinedMap, preDefinedResolveMap, sc,
				DaoQueries.EP_USER_VALS_FILTER_PARAM_MAP_NEW, resolvedQueryMap, udfMap, DaoQueries.USER_UDF_COLUMN_MAP);
		queryString += catalogFilterStr;

		Map<String,QueryParam> sortResolveMap = new HashMap<String,QueryParam>();
		// The sort is appended last, after every condition. This query is not wrapped, so the sort
		// attribute must resolve to a column of the base query itself.
		if ( context != null && context.getSortAttribute() != null) {
			sortResolveMap.putAll(DaoQueries.EP_USER_SORT_RESOLVE_MAP_NEW);
			String sortClause = DaoUtils.getSortClause(context.getSortAttribute(), context.getSortOrder(), sortResolveMap);
			queryString += sortClause;
		}
		// The "epUsersValCerts" mapping builds the returned users, and paging is applied to this
		// query.
		Query q =  DaoUtils.getNativeQuery(getEntityManager(), queryString, resolvedQueryMap, null, 0,
				"epUsersValCerts",null);

		if ( context != null) {
			q.setFirstResult(context.getRowsToSkip());
			q.setMaxResults(context.getRowsToFetch());
		}
		List<IDCEndPointUser> list = q.getResultList();

		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	@Deprecated
	public List<IDCEndPointUser> getIDCEndPointUsersByParam(Long certId, String taskUid,
			Long attributeValueEntityId, PaginationContext context,
			Map<String, Object> params) throws DataAccessException {
		// Deprecated user list driven by a params map, with no UDF support. It starts from the
		// non-UDF inline query and switches to the DaoQueries task-uid query when a taskUid is
		// given.
		StringBuilder totQuery = new StringBuilder();

		StringBuilder query = new StringBuilder();


		Map<String, Object> preDefinedMap = new HashMap<String,Object>();
		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		Map<String, QueryParam> paramResolveMap = new HashMap<String,QueryParam>();
		paramResolveMap.putAll(DaoQueries.IDC_USER_ATTRIBUTE_FILTER_MAP);
		paramResolveMap.remove("ANY_ATTRIBUTE");
		paramResolveMap.putAll(DaoQueries.EP_USER_PARAM_RESOLV_MAP);

		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String,QueryParam>();
		Map<String,QueryParam> sortResolveMap = new HashMap<String,QueryParam>();
		preDefinedMap.put("certificationId", certId);
		preDefinedMap.put("attributeValueEntityId", attributeValueEntityId);
		String queryString = "SELECT   certs_user.*,\n"
			+ "  certs_account.account_name,\n"
			+ "  certds_ent_asgn.attr_value_id,\n" 
			+ "  certds_ent_asgn.cert_id,\n"
			+ "  certds_ent_asgn.user_id,\n"
			+ "  certds_ent_asgn.account_id,\n" + "  certds_ent_asgn.attribute_id,\n"
			+ "  certds_ent_asgn.certified,\n"
			+ "  UPPER(certds_ent_asgn.certified_by) as certified_by,\n"
			+ "  certds_ent_asgn.comments AS certification_comments,\n"
			+ "  certds_ent_asgn.certification_date,\n"
			+ "  certds_ent_asgn.remediation_status,\n"
			+ "  certds_ent_asgn.remediation_date,\n"
			+ "  certds_ent_asgn.remediation_comments,\n"
			+ "  certds_ent_asgn.status_end_date,\n"
			+ "  certds_ent_asgn.item_risk,\n"
			+ "  certds_ent_asgn.summary_risk as assignment_summary_risk,\n"
			+ "  certds_ent_asgn.provisioned_by_mech,\n"
			+ "  certds_ent_asgn.prov_by,\n"
			+ "  certds_ent_asgn.last_certification_decision,\n"
			+ "  certds_ent_asgn.open_sod_violation,\n"
			+ "  certds_ent_asgn.sod_risk,\n"
			+ "  certs_user.username                                   AS iam_user_login,\n"
			+ "  (certs_user.firstname || ' ' || certs_user.lastname)  AS iam_user_display_name,\n"
			+ "  certds_ent_asgn.namespace_id AS last_cert_risk,\n"
			+ "  certds_ent_asgn.endpoint_id AS prov_mech_risk,\n"
			+ "  certds_ent_asgn.last_action,\n"
			+ "  certds_ent_asgn.last_reviewer_id,\n"
			+ "  certds_ent_asgn.last_reviewer_task_uid,\n"
			+ "  certds_ent_asgn.entity_id,\n"
			+ "  certds_ent_asgn.parent_entity_id\n"
			+ "FROM certs_user\n"
			+ "JOIN certds_ent_asgn\n"
			+ "ON certds_ent_asgn.user_id = certs_user.ID\n" 
			+ "JOIN certs_account\n"
			+ "ON certds_ent_asgn.account_id = certs_account.ID\n"
			+ "WHERE 1                       =1 ";
		
		

		if ( taskUid != null){
			queryString = DaoQueries.QUERY_EP_USERS_BY_PARAM_AND_TASK_UID;
			preDefinedMap.put("taskUid",taskUid);
		}
		preDefinedResolveMap.putAll(DaoQueries.EP_USER_PREDEF_MAP);
		// As in the other deprecated paths, the sort attribute and order are written into the
		// caller's params map before getParamStr reads them.
		if ( context != null && context.getSortAttribute() != null) {
			params.put("sortAttribute",context.getSortAttribute());
			params.put("sortOrder",context.getSortOrder());
			sortResolveMap.putAll(DaoQueries.EP_USER_SORT_RESOLV_MAP);
		}
		// A single getParamStr pass builds the whole query, sort included. Its int result goes to
		// getNativeQuery together with params.
		int anyAttrs = DaoUtils.getParamStr(queryString, preDefinedMap, preDefinedResolveMap, params,
				paramResolveMap, sortResolveMap, resolvedQueryMap, query);
		totQuery.append(query.toString());
		EntityManager em = getEntityManager();
		Query q = DaoUtils.getNativeQuery(em, totQuery.toString(), resolvedQueryMap, params, anyAttrs,
				"epUsersValCerts",null);

		if ( context != null) {
			q.setFirstResult(context.getRowsToSkip());
			q.setMaxResults(context.getRowsToFetch());
		}
		List<IDCEndPointUser> list = q.getResultList();

		return list;
	}



	@Override
	public IDCEndPointUser getEndPointUserByEntityId(Long endPointUserAccountEntityId) throws DataAccessException {
		EntityManager em = getEntityManager();
		// Named query with one positional parameter, the assignment entity id. Under JPA,
		// getSingleResult throws if there is no row or more than one.
		Query q = em.createNamedQuery("getEndPointUserByEntityId");
		q.setParameter(1, endPointUserAccountEntityId);
		DaoUtils.setQueryHints(q);
		return (IDCEndPointUser)q.getSingleResult();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<IDCEndPointUser> getEndPointUsersByEntityIds(
			List<Long> accountEntityIDs) throws DataAccessException {
		// Null or empty input returns an empty list without touching the database. Otherwise
		// results from each batch are appended in batch order.
		List<IDCEndPointUser> entitlementUsersAccountsList 
		= new ArrayList<IDCEndPointUser>();

		if (accountEntityIDs == null || accountEntityIDs.isEmpty()) {
			return entitlementUsersAccountsList;
		}

		NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
		ListBatcher<Long> batcher = new ListBatcher<Long>(accountEntityIDs, GET_IDCENDPOINT_BATCHSIZE);

		while (batcher.hasValues()) {
			List<Long> accountEntityIDsList = batcher.getValues();


			Map<String,List<Long>> paramMap = new HashMap<String, List<Long>>();
			paramMap.put("entityids", accountEntityIDsList);

			// Every table is inner-joined, including USR on CERTS_USER.IAM_USER_ID, so assignments
			// whose user has no USR row are not returned. Spring expands the :entityids list into
			// one placeholder per element of the batch.
			String sql = "SELECT CERTS_USER.*,CERTDS_ENT_ASGN.attr_value_id, \n" +
			"CERTDS_ENT_ASGN.cert_id,CERTDS_ENT_ASGN.user_id,CERTDS_ENT_ASGN.account_id, \n" +
			"CERTDS_ENT_ASGN.attribute_id,CERTDS_ENT_ASGN.certified,CERTDS_ENT_ASGN.certified_by, \n" +
			"CERTDS_ENT_ASGN.comments as certification_comments,CERTDS_ENT_ASGN.certification_date,\n" +
			"CERTDS_ENT_ASGN.remediation_status,CERTDS_ENT_ASGN.remediation_date, CERTDS_ENT_ASGN.remediation_comments,\n" +
			"CERTDS_ENT_ASGN.status_end_date,CERTDS_ENT_ASGN.item_risk,CERTDS_ENT_ASGN.summary_risk,\n" +
			"CERTDS_ENT_ASGN.provisioned_by_mech,CERTDS_ENT_ASGN.prov_by,CERTDS_ENT_ASGN.last_certification_decision,\n" +
			"CERTDS_ENT_ASGN.open_sod_violation,USR.USR_LOGIN AS IAM_USER_LOGIN,USR.USR_DISPLAY_NAME AS IAM_USER_DISPLAY_NAME,\n" +
			"CERTDS_ENT_ASGN.LAST_ACTION,CERTDS_ENT_ASGN.LAST_REVIEWER_ID,CERTDS_ENT_ASGN.LAST_REVIEWER_TASK_UID,\n" +
			"CERTDS_ENT_ASGN.ENTITY_ID,CERTDS_ENT_ASGN.PARENT_ENTITY_ID \n" +
			" FROM CERTDS_ENT_ASGN, CERTS_USER, CERTS_ACCOUNT,USR \n" + 
			" WHERE CERTDS_ENT_ASGN.USER_ID = CERTS_USER.ID \n" +
			" AND CERTDS_ENT_ASGN.ACCOUNT_ID = CERTS_ACCOUNT.ID AND USR.USR_KEY = CERTS_USER.IAM_USER_ID \n" +
			" AND CERTDS_ENT_ASGN.ENTITY_ID IN (:entityids )";


			// Each row is built by IDCEndPointUserMapper. The mapper reads some columns, such as
			// SUMMARY_RISK, that must be supplied by CERTS_USER.* since the select list does not
			// name them.
			List<IDCEndPointUser> endPointsBatch = jTemplate.query(sql, paramMap,new IDCEndPointUserMapper());
			entitlementUsersAccountsList.addAll(endPointsBatch);
			batcher.next();
		}
		return entitlementUsersAccountsList;
	}

	@Override
	public void certifyEndPointUserByEntityId(IDCEndPointUser idcEndPointUser) throws DataAccessException {		
		// Named-parameter update through the JDBC template rather than JPA. It sets all six
		// decision columns from the given user, and the new values come from its getters,
		// including any nulls.
		String queryString = "UPDATE CERTDS_ENT_ASGN SET CERTIFIED = :certifiedflag, COMMENTS = :comment, "+
		"CERTIFICATION_DATE = :certdate, CERTIFIED_BY = :certby, STATUS_END_DATE = :enddate, "+ 
		"LAST_ACTION = :lastact  WHERE ENTITY_ID = :entid";
		HashMap<String,Object> paramMap = new HashMap<String, Object>();

		paramMap.put("certifiedflag", idcEndPointUser.getCertified());
		paramMap.put("comment", idcEndPointUser.getCertificationComments());
		paramMap.put("certdate", idcEndPointUser.getCertificationDate());
		paramMap.put("certby", idcEndPointUser.getCertifiedBy());
		paramMap.put("enddate", idcEndPointUser.getStatusEndDate());
		paramMap.put("lastact", idcEndPointUser.getLastAction());
		paramMap.put("entid", idcEndPointUser.getEntityId());

		getNamedParameterJDBCTemplate().update(queryString, paramMap);
	}


	@Override
	public IDCEndPointAttributeValue getCurrentEntitlementByEntityId(Long id) {
		// Reads only the identifying and decision fields of one definition row by entity id.
		// attr_val_id is aliased as id so the "entitlementWithCertStatus" mapping can fill the
		// entity. getSingleResult expects exactly one row.
		String queryString = "select\n" +
		"certd_ent_defn.cert_id,\n" +
		"certd_ent_defn.attr_val_id as id,\n" +
		"certd_ent_defn.entity_id,\n" +
		"certd_ent_defn.last_action,\n" +
		"certd_ent_defn.last_reviewer_id,\n" +
		"certd_ent_defn.last_reviewer_task_uid\n" +
		"from\n" +
		"certd_ent_defn\n" +
		"where\n" +
		"entity_id = ? ";
		Object[] fixedParams = new Object[1];
		fixedParams[0] =  id;
		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, fixedParams, null, null, null, "entitlementWithCertStatus",null);
		return (IDCEndPointAttributeValue)query.getSingleResult();
	}

	@Override
	public IDCEndPointAttributeValue getCurrentEntitlement(Long entityId,
			String taskUid) {
		// Same columns as getCurrentEntitlementByEntityId, but the decision fields come from the
		// cert_task_action row of the given task. The entity id and task uid conditions sit inside
		// the join's ON clause, with no WHERE, bound positionally in that order.
		String queryString = new StringBuilder()
		.append("select\n" +
				"certd_ent_defn.cert_id,\n" +
				"certd_ent_defn.attr_val_id as id,\n" +
				"certd_ent_defn.entity_id,\n" +
				"cert_task_action.action as last_action,\n" +
				"cert_task_action.reviewer_id as last_reviewer_id,\n" +
				"cert_task_action.task_uid as last_reviewer_task_uid\n" +
				"from\n" +
				"certd_ent_defn\n" +
				"join cert_task_action on certd_ent_defn.entity_id = cert_task_Action.entity_id \n" +
		" and cert_task_action.entity_type = ").append(EntityType.ENTITLEMENT_DEFINITION.key()).append("\n")
		.append(" and cert_task_action.entity_id = ? and cert_task_action.task_uid = ?")
		.toString();

		Object[] fixedParams = new Object[2];
		fixedParams[0] =  entityId;
		fixedParams[1] =  taskUid;
		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, fixedParams, null, null, null, "entitlementWithCertStatus",null);
		return (IDCEndPointAttributeValue)query.getSingleResult();
	}


	@Override
	public void updateChildTaskActions(CertificationTaskAction action, boolean certifyRemainingItems) {
		// Copies a parent task action onto its child rows within the same task. The rows changed
		// are those whose parent_entity_id and parent_entity_type match the action's entity and
		// whose task_uid matches.
		String queryString = "update cert_task_action\n" +
			"set action_comments = ?, \n"+
			"action = ?,\n" +
			"action_date = ?, \n"+
			"action_status_end_date = ?\n"+
			"where\n"+
			"parent_entity_id = ? and parent_entity_type = ? and task_uid = ? ";
			// With certifyRemainingItems, only children without an action yet are changed. The
			// clause follows the task_uid placeholder, so it can be appended directly.
			if ( certifyRemainingItems){
				queryString += " and action is null ";
			}
			Object[] fixedParams = new Object[7];
			fixedParams[0] = action.getActionComments();	
			fixedParams[1] = action.getAction();	
			fixedParams[2] = action.getActionDate();
			fixedParams[3] = action.getStatusEndDate();
			fixedParams[4] = action.getEntityId();
			// A null entity type binds NULL. In SQL, parent_entity_type = NULL is never true, so
			// no rows are updated in that case.
			fixedParams[5] = action.getEntityType() != null ? action.getEntityType().key() : null;
			fixedParams[6] = action.getTaskUid();
			Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, fixedParams,null,null,null,null,null);
			query.executeUpdate();
	}



	@Override
	public void updateDeicisonTableComments(Set<Long> entityIds, String comments) {
		// Sets the same comments on definition rows in batches, one update per batch. A Set is
		// accepted, so duplicate ids cannot occur.
		ListBatcher<Long> batcher = new ListBatcher<Long>(entityIds, GET_IDCENDPOINT_BATCHSIZE);
		while (batcher.hasValues()){
			List<Long> entitlementIdBatch = batcher.getValues();
			Map<String,Object> params = new HashMap<String,Object>();
			// Slot 0 holds the comments for the leading placeholder, and the ids follow from slot
			// 1. For example, batch [5, 8, 9] gives [comments, 5, 8, 9], bound against "comments =
			// ?" and the placeholder list that getQuestionMarks builds for the batch.
			Object[] predefinedParams = new Object[entitlementIdBatch.size()+1];
			predefinedParams[0] = comments;
			String sql = " update\n certd_ent_defn set comments = ? \n where entity_id in \n ( "+DaoUtils.getQuestionMarks(entitlementIdBatch)+" ) ";
			for (int i=1;i<predefinedParams.length;i++){
				predefinedParams[i] = entitlementIdBatch.get(i-1);
			}
			Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), sql, predefinedParams, params, null, null, null, null);
			query.executeUpdate();
			batcher.next();
		}

	}

	@Override
	public void updateEntitlementTaskCommentsByEntityIdsAndTaskId(
			Set<Long> eIdSet, String taskUid, String comments) {
		ListBatcher<Long> batcher = new ListBatcher<Long>(eIdSet, GET_IDCENDPOINT_BATCHSIZE);
		// Statement prefix shared by all batches. It fixes the entity type to entitlement
		// definition and ends with "in", so each batch appends its own placeholder list.
		String queryString = new StringBuilder()
		.append(" update cert_task_action \n set action_comments = ?\n where entity_type = ").append(EntityType.ENTITLEMENT_DEFINITION.key()).append("\n")
		.append(" and task_uid = ?\n")
		.append(" and entity_id in ")
		.toString();

		while (batcher.hasValues()){
			List<Long> entitlementIdBatch = batcher.getValues();
			Map<String,Object> params = new HashMap<String,Object>();
			// Two fixed slots come first, so ids start at index 2. For example, batch [5, 8] gives
			// [comments, taskUid, 5, 8].
			Object[] predefinedParams = new Object[entitlementIdBatch.size()+2];
			predefinedParams[0] = comments;
			predefinedParams[1] = taskUid;
			String sql = queryString + " ( "+DaoUtils.getQuestionMarks(entitlementIdBatch)+" ) ";
			for (int i=2;i<predefinedParams.length;i++){
				predefinedParams[i] = entitlementIdBatch.get(i-2);
			}
			Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), sql, predefinedParams, params, null, null, null, null);
			query.executeUpdate();
			batcher.next();
		}
	}

	@Override
	public void updateEntitlementActions(Integer action, String comments, Date actionDate, List<Long> entityIds) {
		// Writes one action to belongs_to_me and to last_action, together with comments and date,
		// for every listed definition entity, one update per batch.
		String queryString = " update certd_ent_defn \n set belongs_to_me = ?, \n last_action = ?, \n comments = ?,\n certification_date = ? \n where entity_id in ";

		ListBatcher<Long> batcher = new ListBatcher<Long>(entityIds, GET_IDCENDPOINT_BATCHSIZE);
		while (batcher.hasValues()){
			List<Long> entitlementIdBatch = batcher.getValues();
			Map<String,Object> params = new HashMap<String,Object>();
			// Four fixed slots come first, so ids start at index 4. For example, batch [7, 12]
			// gives [action, action, comments, actionDate, 7, 12].
			Object[] predefinedParams = new Object[entitlementIdBatch.size()+4];
			predefinedParams[0] = action;
			predefinedParams[1] = action;
			predefinedParams[2] = comments;
			predefinedParams[3] = actionDate;

			String sql = queryString + " ( "+DaoUtils.getQuestionMarks(entitlementIdBatch)+" ) ";
			for (int i=4;i<predefinedParams.length;i++){
				predefinedParams[i] = entitlementIdBatch.get(i-4);
			}
			Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), sql, predefinedParams, params, null, null, null, null);
			query.executeUpdate();
			batcher.next();
		}
	}

	@Override
	public void updateEntitlementUserActions(Integer action, String comments,Date actionDate, List<Long> entityIds) {
		// The ids here are definition entity ids matched against parent_entity_id, so every
		// assignment under each listed definition is updated. There is no "certified is null"
		// guard, so existing decisions are overwritten. The action fills both certified and
		// last_action.
		String queryString = " update certds_ent_asgn \n set certified = ?, \n last_action = ?, \n comments = ?,\n certification_date = ? \n where parent_entity_id in ";

		ListBatcher<Long> batcher = new ListBatcher<Long>(entityIds, GET_IDCENDPOINT_BATCHSIZE);
		while (batcher.hasValues()){
			List<Long> entitlementIdBatch = batcher.getValues();
			Map<String,Object> params = new HashMap<String,Object>();
			Object[] predefinedParams = new Object[entitlementIdBatch.size()+4];
			predefinedParams[0] = action;
			predefinedParams[1] = action;
			predefinedParams[2] = comments;
			predefinedParams[3] = actionDate;

			String sql = queryString + " ( "+DaoUtils.getQuestionMarks(entitlementIdBatch)+" ) ";
			for (int i=4;i<predefinedParams.length;i++){
				predefinedParams[i] = entitlementIdBatch.get(i-4);
			}
			Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), sql, predefinedParams, params, null, null, null, null);
			query.executeUpdate();
			batcher.next();
		}
	}



	@Override
	public void copyIDCEndPointAttributeValue(Long origCertId, Long newCertId,
			Long origEntDefnEid, Long newEntDefEid, Integer certified,
			Integer lastAction) {
		// Named-query copy of one definition row into another certification. The positional order
		// is the new cert id, the new entity id, the certified and last action values to set, then
		// the original cert and entity ids.
		Query query = 
			getEntityManager()
			.createNamedQuery("copyIDCEndPointAttributeValue")
			.setParameter(1, newCertId)
			.setParameter(2, newEntDefEid) 
			.setParameter(3, certified)
			.setParameter(4, lastAction)
			.setParameter(5, origCertId)
			.setParameter(6, origEntDefnEid);
		query.executeUpdate();
	}

	@Override
	public void copyIDCEndPointUsers(Long origCertId, Long newCertId,
			Long origEntDefnEid, Long newEntDefEid) {
		// Named-query copy of a definition's assignment rows into another certification.
		// Parameters 1 and 2 are the new cert and entity ids; 3 and 4 identify the original rows.
		Query query = 
			getEntityManager()
			.createNamedQuery("copyIDCEndPointUsers")
			.setParameter(1, newCertId)
			.setParameter(2, newEntDefEid) 
			.setParameter(3, origCertId)
			.setParameter(4, origEntDefnEid);
		query.executeUpdate();
	}

	@Override
	public void updateDecisionTables(Set<CertificationEntity> entitiesToUpdate){
		// Runs one update per entity, with no batching. The table comes from the entity type's
		// decisionTableName and the decision column from getDecisionColumnName. lastAction is
		// written to both the decision column and last_action.
		for (CertificationEntity e : entitiesToUpdate){
			String tableToUpdate = e.getEntityType().decisionTableName();
			String decisionColumn = getDecisionColumnName(e.getEntityType());
			String queryString = new StringBuilder().append(" update ").append(tableToUpdate).append(" \n ")
			.append(" set ").append(decisionColumn).append(" = ?, \n")
			.append(" last_action = ?, \n")
			.append(" last_reviewer_id = ? ,\n")
			.append(" last_reviewer_task_uid = ? \n ")
			.append(" where entity_id = ? \n")
			.toString();

			// Array order follows the placeholders: decision column, last_action,
			// last_reviewer_id, last_reviewer_task_uid, then entity_id.
			Object[] fixedParams = new Object[5];
			fixedParams[0] = e.getLastAction();
			fixedParams[1] = e.getLastAction();
			fixedParams[2] = e.getLastReviewerId();
			fixedParams[3] = e.getLastReviewerTaskUid();
			fixedParams[4] = e.getEntityId();

			Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, fixedParams,null,null,null,null,null);
			query.executeUpdate();
		}
	}

	/**
	 * Maps an entity type to its decision column: belongs_to_me for definitions, certified for
	 * assignment users. Any other type returns an empty string.
	 */
	private String getDecisionColumnName(EntityType entityType){
		String decisionColumn = "";
		switch(entityType){
			case ENTITLEMENT_DEFINITION:
				decisionColumn = " belongs_to_me ";
				break;
			case ENTITLEMENT_DEFINITION_USER:
				decisionColumn = " certified ";
				break;	
			default:
				break;
		}
		return decisionColumn;
	}

	/**
	 * Returns true when sc is null, or when sc's second argument is itself a SearchCriteria whose
	 * first argument is the string BELONGSTOME in any case. For example, criteria shaped as (x AND
	 * (belongsToMe = 1)) returns true, while the same filter in the first argument or nested
	 * deeper returns false.
	 */
	private boolean checkUseLiteQuery(SearchCriteria sc){
		boolean ret = false;
		if ( sc == null) ret = true;
		else if ( sc.getSecondArgument() instanceof SearchCriteria)	{
			SearchCriteria sc2 = (SearchCriteria)sc.getSecondArgument();
			if (sc2.getFirstArgument() instanceof String){
				String filterName = (String)sc2.getFirstArgument();
				if ( filterName.equalsIgnoreCase("BELONGSTOME")){
					ret = true;
				} 
			}
		}
		return ret;
	}

	@Override
	public List<IDCEndPointAttributeValue> getEntitlementDefinitions( Set<Long> iamIds) {
		// Null or empty input returns an empty list without a query. Otherwise certs_ent_defn rows
		// are fetched by iam_attr_val_id in batches, and each non-null batch result is appended in
		// order.
		List<IDCEndPointAttributeValue> values = new ArrayList<IDCEndPointAttributeValue>();
		String sql = " select * from certs_ent_defn where iam_attr_val_id in ";
		if (iamIds != null && ! iamIds.isEmpty()){
			ListBatcher<Long> batcher = new ListBatcher<Long>(iamIds, GET_IDCENDPOINT_BATCHSIZE);
			while (batcher.hasValues()){
				// The :iamIds named parameter is expanded by Spring into one placeholder per id in
				// the current batch.
				String queryString = new StringBuilder().append(sql).append(" ( ").append(" :iamIds ").append(" ) ").toString();
				Map<String,List<Long>> paramMap = new HashMap<String, List<Long>>();
				paramMap.put("iamIds", batcher.getValues());
				List<IDCEndPointAttributeValue> batch = getNamedParameterJDBCTemplate().query(queryString, paramMap, new EntitlementDefinitionMapper());
				if (batch != null){
					values.addAll(batch);
				}
				batcher.next();
			}
		}
		return values;
	}


	/**
	 * Maps a row of the getEndPointUsersByEntityIds query by column name. Under JDBC, getLong and
	 * getInt return 0 and getBoolean returns false for SQL NULL, so null numeric columns become 0
	 * or false, never null. A column missing from the select makes the getter throw SQLException.
	 */
	private class IDCEndPointUserMapper implements RowMapper {

		@Override
		public Object mapRow(ResultSet r, int rowNum) throws SQLException {
			IDCEndPointUser enpointUser = new IDCEndPointUser();
			enpointUser.setId(new Long(r.getLong("ID")));
			enpointUser.setIamUserId(new Long(r.getLong("IAM_USER_ID")));
			enpointUser.setUserName(r.getString("USERNAME"));
			enpointUser.setFirstName(r.getString("FIRSTNAME"));
			enpointUser.setLastName(r.getString("LASTNAME"));
			enpointUser.setMiddleName(r.getString("MIDDLENAME"));
			enpointUser.setStreet(r.getString("STREET"));
			enpointUser.setCity(r.getString("CITY"));
			enpointUser.setStateOrProvince(r.getString("STATEORPROVINCE"));
			enpointUser.setZipOrPostalCode(r.getString("ZIPORPOSTALCODE"));
			enpointUser.setCountryOrRegion(r.getString("COUNTRYORREGION"));
			enpointUser.setFax(r.getString("FAX"));
			enpointUser.setPhone(r.getString("PHONE"));
			enpointUser.setExtension(r.getString("EXTENSION"));
			enpointUser.setMobile(r.getString("MOBILE"));
			enpointUser.setPager(r.getString("PAGER"));
			enpointUser.setTitle(r.getString("TITLE"));
			enpointUser.setPrimaryEmail(r.getString("PRIMARYEMAIL"));
			enpointUser.setSecondaryEmail(r.getString("SECONDARYEMAIL"));
			enpointUser.setOfficeName(r.getString("OFFICENAME"));
			enpointUser.setDescription(r.getString("DESCRIPTION"));
			enpointUser.setComments(r.getString("COMMENTS"));
			enpointUser.setSuspendedDate(r.getTimestamp("SUSPENDEDDATE"));
			enpointUser.setEnabledDate(r.getTimestamp("ENABLEDDATE"));
			enpointUser.setDisabledDate(r.getTimestamp("DISABLEDDATE"));
			enpointUser.setDeletedDate(r.getTimestamp("DELETEDDATE"));
			enpointUser.setUserData(r.getString("USERDATA"));
			enpointUser.setEmployeeId(r.getString("EMPLOYEEID"));
			enpointUser.setCustomProperty1(r.getString("CUSTOMPROPERTY1"));
			enpointUser.setCustomProperty2(r.getString("CUSTOMPROPERTY2"));
			enpointUser.setCustomProperty3(r.getString("CUSTOMPROPERTY3"));
			enpointUser.setCustomProperty4(r.getString("CUSTOMPROPERTY4"));
			enpointUser.setCustomProperty5(r.getString("CUSTOMPROPERTY5"));
			enpointUser.setCustomProperty6(r.getString("CUSTOMPROPERTY6"));
			enpointUser.setCustomProperty7(r.getString("CUSTOMPROPERTY7"));
			enpointUser.setCustomProperty8(r.getString("CUSTOMPROPERTY8"));
			enpointUser.setCustomProperty9(r.getString("CUSTOMPROPERTY9"));
			enpointUser.setCustomProperty10(r.getString("CUSTOMPROPERTY10"));
			enpointUser.setCustomProperty11(r.getString("CUSTOMPROPERTY11"));
			enpointUser.setCustomProperty12(r.getString("CUSTOMPROPERTY12"));
			enpointUser.setCustomProperty13(r.getString("CUSTOMPROPERTY13"));
			enpointUser.setCustomProperty14(r.getString("CUSTOMPROPERTY14"));
			enpointUser.setCustomProperty15(r.getString("CUSTOMPROPERTY15"));
			enpointUser.setCustomProperty16(r.getString("CUSTOMPROPERTY16"));
			enpointUser.setCustomProperty17(r.getString("CUSTOMPROPERTY17"));
			enpointUser.setCustomProperty18(r.getString("CUSTOMPROPERTY18"));
			enpointUser.setCustomProperty19(r.getString("CUSTOMPROPERTY19"));
			enpointUser.setCustomProperty20(r.getString("CUSTOMPROPERTY20"));
			enpointUser.setCreateUser(r.getString("CREATEUSER"));
			enpointUser.setUpdateUser(r.getString("UPDATEUSER"));
			enpointUser.setCreateDate(r.getTimestamp("CREATEDATE"));
			enpointUser.setUpdateDate(r.getTimestamp("UPDATEDATE"));
			enpointUser.setEmployeeType(r.getString("EMPLOYEETYPE"));
			enpointUser.setServiceDeskTicketNumber(r.getString("SERVICEDESKTICKETNUMBER"));
			enpointUser.setStartDate(r.getTimestamp("STARTDATE"));
			enpointUser.setEndDate(r.getTimestamp("ENDDATE"));
			enpointUser.setManager(r.getString("MANAGER"));
			enpointUser.setBusinessApprover(r.getString("BUSINESSAPPROVER"));
			enpointUser.setTechnicalApprover(r.getString("TECHNICALAPPROVER"));
			enpointUser.setDelegate(r.getString("DELEGATE"));
			enpointUser.setLocation(r.getString("USER_LOCATION"));
			enpointUser.setJobCodes(r.getString("JOBCODES"));
			enpointUser.setSummaryRisk(new Integer(r.getInt("SUMMARY_RISK")));
			enpointUser.setRoleSummaryRisk(new Integer(r.getInt("ROLE_SUMMARY_RISK")));
			enpointUser.setAccountSummaryRisk(new Integer(r.getInt("ACCOUNT_SUMMARY_RISK")));
			enpointUser.setEntitlementSummaryRisk(new Integer(r.getInt("ENTITLEMENT_SUMMARY_RISK")));
			enpointUser.setOrganizationName(r.getString("ORGANIZATION_NAME"));
			enpointUser.setDepartment(r.getString("DEPARTMENT"));
			enpointUser.setGenerationQualifier(r.getString("GENERATION_QUALIFIER"));
			enpointUser.setCommonName(r.getString("COMMON_NAME"));
			enpointUser.setAccountLocked(new Boolean(r.getBoolean("ACCOUNT_LOCKED")));
			// Columns read from here on come from CERTDS_ENT_ASGN in that query, while the earlier
			// ones come from CERTS_USER.*.
			enpointUser.setAttributeValueId(new Long(r.getLong("ATTR_VALUE_ID")));
			enpointUser.setCertificationId(new Long(r.getLong("CERT_ID")));
			// This call reads IAM_USER_ID again, so the value kept on the object is
			// CERTS_USER.IAM_USER_ID whichever line runs last.
			enpointUser.setIamUserId(new Long(r.getLong("IAM_USER_ID")));
			enpointUser.setAccountId(new Long(r.getLong("ACCOUNT_ID")));
			enpointUser.setAttributeId(new Long(r.getLong("ATTRIBUTE_ID")));
			enpointUser.setCertified(new Integer(r.getInt("CERTIFIED")));
			enpointUser.setCertifiedBy(r.getString("CERTIFIED_BY"));
			enpointUser.setCertificationComments(r.getString("CERTIFICATION_COMMENTS"));
			enpointUser.setCertificationDate(r.getTimestamp("CERTIFICATION_DATE"));
			enpointUser.setRemediationStatus(new Integer(r.getInt("REMEDIATION_STATUS")));
			enpointUser.setRemediationDate(r.getTimestamp("REMEDIATION_DATE"));
			enpointUser.setRemediationComments(r.getString("REMEDIATION_COMMENTS"));
			enpointUser.setStatusEndDate(r.getTimestamp("STATUS_END_DATE"));
			enpointUser.setItemRisk(new Integer(r.getInt("ITEM_RISK")));
			enpointUser.setSummaryRisk(new Integer(r.getInt("SUMMARY_RISK")));
			enpointUser.setProvisioningMethod(new Integer(r.getInt("PROVISIONED_BY_MECH")));
			enpointUser.setProvisionedBy(new Long(r.getLong("PROV_BY")));
			enpointUser.setLastCertificationDecision(new Integer(r.getInt("LAST_CERTIFICATION_DECISION")));
			enpointUser.setLastAction(new Integer(r.getInt("LAST_ACTION")));
			enpointUser.setLastReviewerId(new Long(r.getLong("LAST_REVIEWER_ID")));
			enpointUser.setLastReviewerTaskUid(r.getString("LAST_REVIEWER_TASK_UID"));
			enpointUser.setEntityId(new Long(r.getLong("ENTITY_ID")));
			enpointUser.setParentEntityId(new Long(r.getLong("PARENT_ENTITY_ID")));
			return enpointUser;
		}    	
	}

	/**
	 * Maps a certs_ent_defn row by column name for getEntitlementDefinitions. Null numeric columns
	 * such as DATA_OWNER or ITEM_RISK come back as 0 under JDBC getLong and getInt.
	 */
	private class EntitlementDefinitionMapper implements RowMapper {

		@Override
		public Object mapRow(ResultSet r, int rowNum) throws SQLException {
			IDCEndPointAttributeValue v = new IDCEndPointAttributeValue();
			v.setId(r.getLong("ID"));
			v.setNamespaceId(r.getLong("NAMESPACE_ID"));
			v.setAttributeId(r.getLong("ATTRIBUTE_ID"));
			v.setValue(r.getString("ATTR_VALUE"));
			v.setIamAttributeValueId(r.getLong("IAM_ATTR_VAL_ID"));
			v.setCreateUser(r.getString("CREATEUSER"));
			v.setUpdateUser(r.getString("UPDATEUSER"));
			v.setCreateDate(r.getTimestamp("CREATEDATE"));
			v.setUpdateDate(r.getTimestamp("UPDATEDATE"));
			v.setItemRisk(r.getInt("ITEM_RISK"));
			v.setAuditObjective(r.getString("AUDIT_OBJECTIVE"));
			v.setEntityType(r.getString("ENTITY_TYPE"));
			v.setEntityDescription(r.getString("ENTITY_DESCRIPTION"));
			v.setEntityDisplayName(r.getString("ENTITY_DISPLAY_NAME"));
			v.setCategory(r.getString("CATEGORY"));
			v.setDataOwnerId(r.getLong("DATA_OWNER"));
			return v;
		}
	}

}
