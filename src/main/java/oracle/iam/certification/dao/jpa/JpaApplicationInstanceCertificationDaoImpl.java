/*
 * Reads and writes application-instance certification data: the per-certification instance
 * decision rows in CERTD_APP_INST, the account and entitlement-assignment decisions under each
 * instance, and the per-task review actions in cert_task_action. Read methods first pick a base
 * native SQL query, one form plain and one joined to task actions when a task UID is given.
 * DaoUtils then merges fixed conditions and caller filters into it, collecting bind values into
 * one shared resolvedQueryMap list. The result is wrapped in an outer select for catalog filters,
 * sorting and paging. Private query builders are shared by public methods that swap the select
 * clause to get either a count or a list of entity ids. Write methods bind values by position into
 * UPDATE or INSERT statements, and some split long id lists into groups of 1000 placeholders per
 * statement.
 */
package oracle.iam.certification.dao.jpa;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import oracle.iam.certification.dao.ApplicationInstanceCertificationDao;
import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.vo.ApplicationInstanceCertificationFilters;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCAccountAttributeWrapper;
import oracle.iam.certification.vo.IDCApplicationInstance;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Gets getEntityManager, getJdbcTemplate and appendUDFParam from BaseJpaDao. Each method asks for
 * its EntityManager on every call and builds all of its maps and builders locally, so the only
 * shared state is the constant below.
 */
public class JpaApplicationInstanceCertificationDaoImpl extends BaseJpaDao implements ApplicationInstanceCertificationDao {

	/**
	 * Prefix of the comment update. The caller appends a parenthesised list of question marks, one
	 * per entity id. The first bind value is therefore the comment text, and the remaining values
	 * are the ids in list order.
	 */
	public static final String QUERY_UPDATE_APPLICATION_INSTANCE_COMMENTS = 
		"update certd_app_inst set comments = ? " +			
		"where entity_id in ";

	/**
	 * Map-driven form of the listing. This method also writes into the caller's params map:
	 * taskUid when given, and sortAttribute and sortOrder when sorting. A caller that reuses the
	 * map will see those keys on its next call. The inner query is resolved first and the outer
	 * wrapper second, and both passes append to the same resolvedQueryMap.
	 */
	@Deprecated
	@Override
	public List<IDCApplicationInstance> getIDCApplicationInstancesByCertification(Long certificationId, String taskUid, 
		PaginationContext paginationContext, Map<String, Object> params, boolean excludeReassignedLineItems) {
		// Fixed certification condition. Its resolve entry names the key whose value preDefinedMap
		// supplies.
		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
		preDefinedResolveMap.put("certificationId", new QueryParam("certificationId", " AND CERTD_APP_INST.CERT_ID = ")); 
		Map<String, Object> preDefinedMap = new HashMap<String, Object>();
		preDefinedMap.put("certificationId", certificationId);
		// User-defined catalog columns travel inside params under a reserved key. The unchecked
		// cast expects a map there, and a missing key gives null.
		Map<String, Object> udfMap = (Map<String, Object>) params.get("_catalog_udf_map");

		Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();
		String queryString = DaoQueries.QUERY_GET_IDCENDPOINTS_BY_CERTIFICATION;
		// Excludes line items whose certified column holds the reassigned code. The explicit
		// is-null branch keeps rows that have no decision yet, because a plain inequality would
		// drop them.
		if(excludeReassignedLineItems) {
			queryString += " and ( certd_app_inst.certified is null or certd_app_inst.certified <> " + CertificationConstants.LINE_ITEM_REASSIGNED + " ) ";
		}
		if(taskUid != null) {
			params.put("taskUid", taskUid);
			// With a task UID the base query is replaced outright, which discards the certified
			// clause appended above. The task-action clause below takes its place and tests
			// cert_task_action.action instead of the decision table column.
			queryString = DaoQueries.QUERY_GET_IDCENDPOINTS_BY_CERTIFICATION_BY_TASKUID;
			if(excludeReassignedLineItems) {
				queryString += " and ( cert_task_action.action is null or cert_task_action.action <> " + CertificationConstants.LINE_ITEM_REASSIGNED + " ) ";
			}
			// Filter keys resolve against the task-aware map here and against the plain map in the
			// else branch. The same filter key can therefore point at different column references
			// depending on which base query is in use.
			paramResolveMap.putAll(DaoQueries.IDC_ENDPOINT_FILTER_MAP_BY_TASK_UID);
		} else {
			paramResolveMap.putAll(DaoQueries.IDC_ENDPOINT_FILTER_MAP);
		}
		Map<String, QueryParam> sortResolveMap = new HashMap<String, QueryParam>();
		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();

        StringBuilder totQuery = new StringBuilder();
        StringBuilder query = new StringBuilder();

		// First resolution pass: predefined and caller filters are merged into the base SQL, the
		// text goes into query and the bind values into resolvedQueryMap. sortResolveMap is still
		// empty at this point, so nothing is sorted inside the inner query. The returned int is
		// kept and passed to getNativeQuery unchanged.
		int anyAttrs = DaoUtils.getParamStr(queryString, preDefinedMap, preDefinedResolveMap, params, paramResolveMap, sortResolveMap, resolvedQueryMap, query);
		
		
		
		totQuery.append(query.toString());	
		
		// UDF conditions are appended to the resolved inner SQL before it is wrapped, so they
		// narrow the inner result set.
		totQuery = appendUDFParam(totQuery,udfMap);
		
		// Sort keys are placed in params, and the sort maps filled, only after the first pass has
		// run. As a result, only the second pass over the outer query can resolve the sort.
		if (paginationContext != null && paginationContext.getSortAttribute() != null) {
			params.put("sortAttribute", paginationContext.getSortAttribute());
			params.put("sortOrder", paginationContext.getSortOrder());
			sortResolveMap.putAll(DaoQueries.IDC_ENDPOINT_SORT_FILTER_MAP);
			sortResolveMap.putAll(DaoQueries.CATALOG_INFO_SORT_PARAM_MAP);
		}
		// The outer select ends in WHERE 1=1 so that any conditions the second pass adds for
		// catalog columns of the inner result can follow it directly.
		String fullQuery = "select * from ( " + totQuery.toString() + " ) WHERE 1=1 ";
		
		EntityManager em = getEntityManager();
		StringBuilder filterableFullQuery = new StringBuilder();
		// Second pass with null predefined maps: only caller filters found in the catalog filter
		// map and the sort map apply. Its bind values are appended after those of the inner query,
		// matching their order in the SQL.
		DaoUtils.getParamStr(fullQuery, null, null, params, DaoQueries.CATALOG_INFO_FILTER_PARAM_MAP, sortResolveMap, resolvedQueryMap, filterableFullQuery);
		// Binds the collected values and maps each row into an IDCApplicationInstance through the
		// named result-set mapping.
		Query q = DaoUtils.getNativeQuery(em, filterableFullQuery.toString(), resolvedQueryMap, params, anyAttrs, "idcApplicationInstance-with-certification-status", null);
		// Paging is done by JPA on the finished query: rowsToSkip becomes the first-result offset
		// and rowsToFetch the page size. A null context returns every matching row.
		if (paginationContext != null) {
			q.setFirstResult(paginationContext.getRowsToSkip());
			q.setMaxResults(paginationContext.getRowsToFetch());
		}

		List<IDCApplicationInstance> appList = q.getResultList();
		return appList;
	}

	/**
	 * Current listing entry point. It delegates to the shared helper with the full result-set
	 * mapping, so it runs the same filter and sort logic as getIndexForIDCApplicationInstance and
	 * differs only in the columns mapped.
	 */
	@Override
	public List<IDCApplicationInstance> getIDCApplicationInstancesByCertification(Long certificationId, String taskUid,
			PaginationContext paginationContext, SearchCriteria searchCriteria, Map<String, Object> udfMap, boolean excludeReassignedLineItems) {

		String resultSetMapping = "idcApplicationInstance-with-certification-status";
		List<IDCApplicationInstance> appInstList = getIDCApplicationInstancesResultList(certificationId, taskUid, searchCriteria, paginationContext, udfMap, excludeReassignedLineItems, resultSetMapping);

		return appInstList;
	}

	/**
	 * Returns the zero-based position of an entity id among the rows this call fetches, or -1 if
	 * it is not among them. The same paginationContext is applied, so the position is relative to
	 * the fetched page rather than the whole list. For fetched ids 15, 22 and 40 and
	 * appInstEntityId 22, the result is 1. Reassigned items are always excluded here.
	 */
	@Override
	public long getIndexForIDCApplicationInstance(Long certificationId, String taskUid, long appInstEntityId, PaginationContext context, SearchCriteria sc, Map<String, Object> udfMap) {

		long appInstIdx = -1;

		// An id of zero or less returns -1 without touching the database.
		if(appInstEntityId <= 0) {
			return appInstIdx;
		}

		// The id-only mapping loads less per row. The filter and sort logic is still identical to
		// the listing's, so positions line up with a listing call made with
		// excludeReassignedLineItems set to true.
		String resultSetMapping = "idcApplicationInstance-id-only";
		List<IDCApplicationInstance> appInstList = getIDCApplicationInstancesResultList(certificationId, taskUid, sc, context, udfMap, true, resultSetMapping);

		if(appInstList == null) {
			return appInstIdx;
		}

		// Linear scan that stops at the first match. If the id is absent from the fetched rows,
		// appInstIdx keeps its initial -1.
		for(int idx=0; idx< appInstList.size(); idx++) {
			if(appInstEntityId == appInstList.get(idx).getEntityId()) {
				appInstIdx = idx;
				break;
			}
		}

		return appInstIdx;
	}

	/**
	 * Shared builder for the SearchCriteria-based listing. It picks the base query, resolves
	 * criteria and UDF columns in a single pass, and appends the sort inside the inner query. It
	 * then wraps the query, binds all values from resolvedQueryMap and applies paging.
	 */
	private List<IDCApplicationInstance> getIDCApplicationInstancesResultList(Long certificationId, String taskUid, SearchCriteria searchCriteria,
			PaginationContext paginationContext, Map<String, Object> udfMap, boolean excludeReassignedLineItems, String resultSetMapping) {

		String queryString = null;
		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
		Map<String, Object> preDefinedMap = new HashMap<String, Object>();

		Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();

		// Unlike the deprecated path, this fixed condition carries its own ? placeholder. Its
		// value is taken from preDefinedMap under the CERT_ID filter id.
		preDefinedResolveMap.put(ApplicationInstanceCertificationFilters.CERT_ID.getId(), new QueryParam(ApplicationInstanceCertificationFilters.CERT_ID.getId(), " AND CERTD_APP_INST.CERT_ID = ? ")); 
		preDefinedMap.put(ApplicationInstanceCertificationFilters.CERT_ID.getId(), certificationId);

		// Without a task UID, the plain base query and criteria map are used. With a task UID, a
		// second fixed condition restricts cert_task_action rows to that task, and the task-aware
		// criteria map is used instead.
		if(taskUid == null)	 {
			queryString = DaoQueries.QUERY_GET_IDCENDPOINTS_BY_CERTIFICATION;
			if(excludeReassignedLineItems) {
				queryString += " and ( certd_app_inst.certified is null or certd_app_inst.certified <> " + CertificationConstants.LINE_ITEM_REASSIGNED + " ) ";
			}
			paramResolveMap.putAll(DaoQueries.IDC_ENDPOINT_SEARCH_CRITERIA_MAP);
		} else {
			queryString = DaoQueries.QUERY_GET_IDCENDPOINTS_BY_CERTIFICATION_BY_TASKUID;
			if(excludeReassignedLineItems) {
				queryString += " and ( cert_task_action.action is null or cert_task_action.action <> " + CertificationConstants.LINE_ITEM_REASSIGNED + " ) ";
			}
			preDefinedResolveMap.put(ApplicationInstanceCertificationFilters.TASK_UID.getId(), new QueryParam(ApplicationInstanceCertificationFilters.TASK_UID.getId(), " AND CERT_TASK_ACTION.TASK_UID = ? ")); 
			preDefinedMap.put(ApplicationInstanceCertificationFilters.TASK_UID.getId(), taskUid);

			paramResolveMap.putAll(DaoQueries.IDC_ENDPOINT_SEARCH_CRITERIA_MAP_BY_TASK_UID);
		}

		Map<String, QueryParam> sortResolveMap = new HashMap<String, QueryParam>();
		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();

		// Single resolution pass that returns the new SQL text and fills resolvedQueryMap, the
		// list getNativeQuery binds later. udfMap columns resolve through the catalog UDF column
		// map.
		queryString = DaoUtils.getQueryString(queryString, preDefinedMap, preDefinedResolveMap, searchCriteria, paramResolveMap, resolvedQueryMap, udfMap, DaoQueries.CATALOG_UDF_COLUMN_MAP);

		// Sorting needs both a context and a sort attribute. Otherwise the rows keep whatever
		// order the base SQL produces.
		if (paginationContext != null && paginationContext.getSortAttribute() != null) {
			sortResolveMap.putAll(DaoQueries.IDC_ENDPOINT_SORT_FILTER_MAP);
			sortResolveMap.putAll(DaoQueries.CATALOG_INFO_SORT_PARAM_MAP);

			// form the sort string
			String sortClause = DaoUtils.getSortClause(paginationContext.getSortAttribute(), paginationContext.getSortOrder(), sortResolveMap);
			// The sort clause goes onto the inner query before wrapping, so the outer select keeps
			// that order when JPA slices out a page.
			queryString += sortClause;
		}

		queryString = "select * from ( " + queryString + " ) WHERE 1=1 ";

		EntityManager em = getEntityManager();
		// Null params and 0 are passed because every bind value already sits in resolvedQueryMap.
		Query q = DaoUtils.getNativeQuery(em, queryString, resolvedQueryMap, null, 0, resultSetMapping, null);

		if (paginationContext != null) {
			q.setFirstResult(paginationContext.getRowsToSkip());
			q.setMaxResults(paginationContext.getRowsToFetch());
		}

		List<IDCApplicationInstance> appList = q.getResultList();
		return appList;
	}

	/**
	 * Counts rows matching the same map-driven filters as the deprecated listing, without sorting
	 * or paging. Like the listing, it writes taskUid into params when one is given.
	 */
	@Deprecated
	@Override
	public Long getFilteredApplicationInstanceCountByCertification(
			Long certificationId, String taskUid, Map<String, Object> params, boolean excludeReassignedLineItems)
			throws DataAccessException {
        Map<String, QueryParam> preDefinedResolveMap = new HashMap<String,QueryParam>();
        preDefinedResolveMap.put("certificationId", new QueryParam("certificationId", " AND CERTD_APP_INST.CERT_ID = ")); 
        Map<String, Object> preDefinedMap = new HashMap<String,Object>();
        preDefinedMap.put("certificationId", certificationId);
        Map<String, QueryParam> paramResolveMap = new HashMap<String,QueryParam>();
		String queryString = DaoQueries.QUERY_GET_IDCENDPOINTS_BY_CERTIFICATION;
		if(excludeReassignedLineItems) {
			queryString += " and ( certd_app_inst.certified is null or certd_app_inst.certified <> " + CertificationConstants.LINE_ITEM_REASSIGNED + " ) ";
		}
		if(taskUid != null) {
			params.put("taskUid", taskUid);
			queryString = DaoQueries.QUERY_GET_IDCENDPOINTS_BY_CERTIFICATION_BY_TASKUID;
			if(excludeReassignedLineItems) {
				queryString += " and ( cert_task_action.action is null or cert_task_action.action <> " + CertificationConstants.LINE_ITEM_REASSIGNED + " ) ";
			}
			paramResolveMap.putAll(DaoQueries.IDC_ENDPOINT_FILTER_MAP_BY_TASK_UID);
		} else {
			paramResolveMap.putAll(DaoQueries.IDC_ENDPOINT_FILTER_MAP);
		}
		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();

        StringBuilder totQuery = new StringBuilder();
        StringBuilder query = new StringBuilder();
        
		// sortResolveMap is null because a count needs no ordering.
		int anyAttrs = DaoUtils.getParamStr(queryString, preDefinedMap, preDefinedResolveMap, params, paramResolveMap, null, resolvedQueryMap, query);
		totQuery.append(query.toString());					
		// Wrapping in select count(*) lets the second pass add catalog filters before counting, so
		// the count covers the same filtered set as the deprecated listing.
		String fullQuery = "select count(*) from ( " + totQuery.toString() + " ) WHERE 1=1 ";
		EntityManager em = getEntityManager();
		StringBuilder filterableFullQuery = new StringBuilder();
		DaoUtils.getParamStr(fullQuery, null, null, params, DaoQueries.CATALOG_INFO_FILTER_PARAM_MAP, null, resolvedQueryMap, filterableFullQuery);
		Query q = DaoUtils.getNativeQuery(em, filterableFullQuery.toString(), resolvedQueryMap, params, anyAttrs, null, null);
	
		// DaoUtils turns the single count row into a Long.
		Long result = DaoUtils.getLongFromResultList(q.getResultList());
		return result;
	}
	
	/**
	 * The native count comes back as a BigDecimal, which is cast and narrowed to long. By SQL
	 * rules, count(*) over no matching rows yields 0, so the result is 0 rather than null.
	 */
	@Override
	public Long getFilteredApplicationInstanceCountByCertification(Long certificationId, String taskUid, SearchCriteria searchCriteria, boolean excludeReassignedLineItems)
		throws DataAccessException {

		BigDecimal result = (BigDecimal)getFilteredApplicationInstanceQuery("count(*)", certificationId, taskUid, searchCriteria, excludeReassignedLineItems).getSingleResult();
		return result.longValue();
	}

	/**
	 * Selects entity_id through the same wrapped query the count uses, so the ids follow the same
	 * criteria. Each BigDecimal is narrowed to a Long, keeping the query's row order.
	 */
	@Override
	public List<Long> getFilteredApplicationInstanceEntityIdsByCertification(Long certificationId, String taskUid, 
			SearchCriteria sc, boolean excludeReassignedLineItems) {

		List<BigDecimal> result = getFilteredApplicationInstanceQuery("entity_id", certificationId, taskUid, sc, excludeReassignedLineItems).getResultList();

		List<Long> entityIds = new ArrayList<Long>();
		for (BigDecimal value : result) {
			entityIds.add(value.longValue());
		}

		return entityIds;
	}

	/**
	 * Builds, without running, the filtered query for the given select clause. Callers pass
	 * count(*) or entity_id, and the clause must be valid over the columns of the inner query.
	 */
	private Query getFilteredApplicationInstanceQuery(String selectClause, Long certificationId, String taskUid, SearchCriteria searchCriteria, boolean excludeReassignedLineItems) 
	throws DataAccessException {
		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String,QueryParam>();
		preDefinedResolveMap.put(ApplicationInstanceCertificationFilters.CERT_ID.getId(), new QueryParam(ApplicationInstanceCertificationFilters.CERT_ID.getId(), " AND CERTD_APP_INST.CERT_ID = ? ")); 
		Map<String, Object> preDefinedMap = new HashMap<String,Object>();
		preDefinedMap.put(ApplicationInstanceCertificationFilters.CERT_ID.getId(), certificationId);
		Map<String, QueryParam> paramResolveMap = new HashMap<String,QueryParam>();
		String queryString = DaoQueries.QUERY_GET_IDCENDPOINTS_BY_CERTIFICATION;
		if(excludeReassignedLineItems) {
			queryString += " and ( certd_app_inst.certified is null or certd_app_inst.certified <> " + CertificationConstants.LINE_ITEM_REASSIGNED + " ) ";
		}
		// A task UID switches both the base query and the criteria map, and adds a fixed task
		// condition. Reassigning queryString drops the certified clause appended above, and the
		// action clause replaces it.
		if(taskUid != null) {
			preDefinedResolveMap.put(ApplicationInstanceCertificationFilters.TASK_UID.getId(), new QueryParam(ApplicationInstanceCertificationFilters.TASK_UID.getId(), " AND CERT_TASK_ACTION.TASK_UID = ? ")); 
			preDefinedMap.put(ApplicationInstanceCertificationFilters.TASK_UID.getId(), taskUid);
			queryString = DaoQueries.QUERY_GET_IDCENDPOINTS_BY_CERTIFICATION_BY_TASKUID;
			if(excludeReassignedLineItems) {
				queryString += " and ( cert_task_action.action is null or cert_task_action.action <> " + CertificationConstants.LINE_ITEM_REASSIGNED + " ) ";
			}
			paramResolveMap.putAll(DaoQueries.IDC_ENDPOINT_SEARCH_CRITERIA_MAP_BY_TASK_UID);
		} else {
			paramResolveMap.putAll(DaoQueries.IDC_ENDPOINT_SEARCH_CRITERIA_MAP);
		}

		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		// Inner pass: the fixed certification and task conditions plus the caller's criteria, with
		// no UDF map.
		queryString = DaoUtils.getQueryString(queryString, preDefinedMap, preDefinedResolveMap, searchCriteria, paramResolveMap, resolvedQueryMap, null, null);

		queryString = "select " + selectClause + " from ( " + queryString + " ) WHERE 1=1";

		// The predefined maps are cleared so the pass over the outer query does not add the
		// certification and task conditions a second time. resolvedQueryMap is not cleared, so the
		// outer bind values follow the inner ones in placeholder order.
		preDefinedMap.clear();
		preDefinedResolveMap.clear();

		// Starting from a single space, this pass yields only the fragments for criteria that
		// match catalog columns and catalog UDF columns. These fragments are appended after the
		// outer WHERE 1=1.
		String catalogFilterString = DaoUtils.getQueryString(" ", preDefinedMap, preDefinedResolveMap, searchCriteria, DaoQueries.CATALOG_INFO_FILTER_PARAM_MAP_NEW, resolvedQueryMap, null, 
				DaoQueries.CATALOG_UDF_COLUMN_MAP);

		queryString += catalogFilterString;

		EntityManager em = getEntityManager();
		Query q = DaoUtils.getNativeQuery(em, queryString, resolvedQueryMap, null, 0, null, null);

		return q;
	}

	/**
	 * Lists the accounts under one application instance and their entitlement assignments as one
	 * flat UNION result. gather records that no sort was requested, which later causes a default
	 * order to be appended.
	 */
	@Deprecated
	@Override
	public List<IDCAccountAttributeWrapper> getIDCAccountAttributesFlatByCertificationAndEndPoint(Long certificationId, String taskUid, Long applicationInstanceEntityId, Long parentAttributeId, PaginationContext context, 
	           Map<String, Object> filters)
	{
		boolean gather = false;
		List<IDCAccountAttributeWrapper> retList = new LinkedList<IDCAccountAttributeWrapper>();
		StringBuilder totQuery = new StringBuilder();
		StringBuilder query = new StringBuilder();
		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		Map<String, Object> preDefinedMap = new HashMap<String, Object>();
		Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();
		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
		Map<String, QueryParam> sortResolveMap = new HashMap<String, QueryParam>();
		// UDF map read from filters under the reserved key. It is applied after each of the two
		// union branches.
		Map<String, Object> udfMap = (Map<String, Object>) filters.get("_catalog_udf_map");

		query = new StringBuilder();
    	paramResolveMap.clear();
		// Account branch: the user attribute filters without ANY_ATTRIBUTE, plus the account
		// filters. Removing the key means an ANY_ATTRIBUTE filter is not resolved through this map
		// in the branch.
		paramResolveMap.putAll(DaoQueries.IDC_USER_ATTRIBUTE_FILTER_MAP);
		paramResolveMap.remove("ANY_ATTRIBUTE");
		paramResolveMap.putAll(DaoQueries.IDC_ACCOUNT_RESOLV_MAP);
		preDefinedResolveMap.clear();
		preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_APP_INSTANCE_ACCOUNT_MAP);
		preDefinedMap.clear();
		preDefinedMap.put("parentEntityId", applicationInstanceEntityId);
		preDefinedMap.put("certificationId", certificationId);
		
        // Account rows put NULL in the attribute columns and 2 in RESULT_TYPE. This gives both
        // branches the same column list for the UNION and lets rows be told apart after the query.
        // DISTINCT collapses identical account rows.
        String accountQueryString = "SELECT DISTINCT NULL AS ATTRIBUTE_VALUE_ID,NULL AS ENT_DEFN_ID,NULL AS ATTRIBUTE_ID,NULL AS ATTRIBUTE_VALUE,CERTS_ACCOUNT.DESCRIPTION AS DEFINITION, NULL AS SHORT_DESCRIPTION,NULL AS ATTRIBUTE_NAME,NULL AS ATTRIBUTE_LABEL,certs_account.id AS ACCOUNT_ID, certs_account.iam_account_id AS IAM_ACCOUNT_ID, certs_account.account_name AS NAME,certs_user.iam_user_id as USER_KEY, certs_user.firstname AS FIRST_NAME, certs_user.lastname AS LAST_NAME, certs_user.username AS USER_LOGIN, CERTS_USER.STATEORPROVINCE AS STATEORPROVINCE, CERTS_USER.MIDDLENAME AS MIDDLENAME, CERTS_USER.PHONE AS PHONE, CERTS_USER.EMPLOYEEID AS EMPLOYEEID, CERTS_USER.STREET AS STREET, CERTS_USER.ZIPORPOSTALCODE AS ZIPORPOSTALCODE, CERTS_USER.CREATEDATE AS CREATEDATE, CERTS_USER.UPDATEDATE AS UPDATEDATE, CERTS_USER.CREATEUSER AS CREATEUSER, CERTS_USER.UPDATEUSER AS UPDATEUSER, certs_account.last_cert_risk AS LAST_CERT_RISK,certs_account.prov_mech_risk AS PROV_MECH_RISK,certs_account.item_risk AS ITEM_RISK,certs_account.summary_risk AS ASSIGNMENT_SUMMARY_RISK, certs_user.summary_risk AS SUMMARY_RISK, certs_account.last_certification_decision AS LAST_CERTIFICATION_DECISION,certs_account.provisioned_by_mech AS PROVISIONED_BY_MECH, certs_account.prov_by AS PROV_BY, certs_account.open_sod_violation AS OPEN_SOD_VIOLATIONS,certs_account.sod_risk AS SOD_RISK,certd_user_acct.certified AS CERTIFIED, UPPER(certd_user_acct.certified_by) AS CERTIFIED_BY,certd_user_acct.certification_date AS certification_date, certd_user_acct.status_end_date AS STATUS_END_DATE,certd_user_acct.user_id AS USER_ID, certd_user_acct.comments AS COMMENTS,certd_user_acct.ENTITY_ID,certd_user_acct.PARENT_ENTITY_ID,certd_user_acct.LAST_ACTION,certd_user_acct.LAST_REVIEWER_ID,certd_user_acct.LAST_REVIEWER_TASK_UID,certs_account.ENTITY_DISPLAY_NAME AS ENDPOINT_NAME, certs_account.endpoint_id AS ENDPOINT_ID, certs_account.namespace_name AS NAMESPACE_NAME, certs_account.audit_objective AS AUDIT_OBJECTIVE ,certs_account.ENTITY_DISPLAY_NAME || '(' || certs_account.ACCOUNT_NAME || ')' AS ENTITY_DISPLAY_NAME ,certs_account.account_name AS ENTITY_NAME ,certs_account.entity_type AS ENTITY_TYPE ,certs_account.category AS CATEGORY ,certs_account.description AS DESCRIPTION ,certs_account.data_owner AS DATA_OWNER ,usr.usr_display_name as DATA_OWNER_DISPLAY_NAME, usr.usr_login as DATA_OWNER_LOGIN, certs_account.namespace_name AS RESOURCE_TYPE, 0 AS CATALOG_ENTITY_KEY,\n"
        		+ "2 as RESULT_TYPE FROM\n"
        		+ "certs_account\n"
        		+ "LEFT JOIN USR ON USR.USR_KEY = CERTS_ACCOUNT.DATA_OWNER\n"
        		+ "join certd_user_acct on certd_user_acct.account_id = certs_account.id\n"
        		+ "join certs_user on certs_user.id = certd_user_acct.user_id\n"
        		+ " join certs_app_inst on certs_app_inst.iam_endpoint_id=certs_account.endpoint_id\n"
        		+ "LEFT JOIN CERTS_USR_UDF\n"
        		+ "ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n"
        		+ "WHERE 1=1";
		// With a task UID, the inline query is replaced by the task-aware shared query and the UID
		// is added as a predefined value.
		if(taskUid != null) {
			preDefinedMap.put("taskUid", taskUid);
			accountQueryString = DaoQueries.GET_IDCACCOUNTS_FLAT_BY_ENDPOINT_AND_TASK_UID;
		}
		// The account branch is resolved into query, and its return value starts the anyAttrs
		// total.
		int anyAttrs = DaoUtils.getParamStr(accountQueryString, preDefinedMap, preDefinedResolveMap, filters, paramResolveMap, sortResolveMap, resolvedQueryMap, query);
		totQuery.append(query.toString());
		
		totQuery = appendUDFParam(totQuery,udfMap);
		
		// UNION also removes rows that are identical across the two branches.
		totQuery.append(" UNION ");

		// A fresh builder keeps the attribute branch from repeating the account branch text when
		// it is appended.
		query = new StringBuilder();
    	paramResolveMap.clear();
		paramResolveMap.putAll(DaoQueries.IDC_USER_ATTRIBUTE_FILTER_MAP);
		paramResolveMap.remove("ANY_ATTRIBUTE");
		paramResolveMap.putAll(DaoQueries.IDC_ACCOUNT_ATTR_RESOLV_MAP);
		preDefinedResolveMap.clear();
		// Attribute rows take their fixed conditions from a separate predefined map, bound with
		// the same certificationId and parentEntityId values as the account branch.
		preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_APP_INSTANCE_ACCOUNT_ATTR_MAP);

		preDefinedMap.clear();
		preDefinedMap.put("certificationId", certificationId);
		preDefinedMap.put("parentEntityId", applicationInstanceEntityId);

        // Attribute rows use 3 as RESULT_TYPE. NAME and ENTITY_NAME fall back from the glossary
        // definition to the raw attribute value through NVL.
        String attributeQueryString = "SELECT certs_acct_ent_asgn.id AS ATTRIBUTE_VALUE_ID, certs_acct_ent_asgn.ENT_DEFN_ID AS ENT_DEFN_ID, certs_acct_ent_asgn.ATTRIBUTE_ID AS ATTRIBUTE_ID,to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE) AS ATTRIBUTE_VALUE,certs_acct_ent_asgn.SHORT_DESCRIPTION AS DEFINITION,certs_acct_ent_asgn.SHORT_DESCRIPTION AS SHORT_DESCRIPTION,certs_acct_ent_asgn.ATTRIBUTE_NAME AS ATTRIBUTE_NAME,certs_acct_ent_asgn.ATTRIBUTE_LABEL AS ATTRIBUTE_LABEL,certd_acct_ent_asgn.ACCOUNT_ID AS ACCOUNT_ID, certs_account.iam_account_id AS IAM_ACCOUNT_ID, NVL(certs_acct_ent_asgn.glossary_def, to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE)) AS NAME,certs_user.iam_user_id as USER_KEY, certs_user.firstname AS FIRST_NAME, certs_user.lastname AS LAST_NAME, certs_user.username AS USER_LOGIN, CERTS_USER.STATEORPROVINCE AS STATEORPROVINCE, CERTS_USER.MIDDLENAME AS MIDDLENAME, CERTS_USER.PHONE AS PHONE, CERTS_USER.EMPLOYEEID AS EMPLOYEEID, CERTS_USER.STREET AS STREET, CERTS_USER.ZIPORPOSTALCODE AS ZIPORPOSTALCODE, CERTS_USER.CREATEDATE AS CREATEDATE, CERTS_USER.UPDATEDATE AS UPDATEDATE, CERTS_USER.CREATEUSER AS CREATEUSER, CERTS_USER.UPDATEUSER AS UPDATEUSER, certs_acct_ent_asgn.last_cert_risk AS LAST_CERT_RISK,certs_acct_ent_asgn.prov_mech_risk AS PROV_MECH_RISK,certs_acct_ent_asgn.item_risk AS ITEM_RISK, certs_acct_ent_asgn.summary_risk AS ASSIGNMENT_SUMMARY_RISK,certs_user.summary_risk AS SUMMARY_RISK, certs_acct_ent_asgn.last_certification_decision AS LAST_CERTIFICATION_DECISION,certs_acct_ent_asgn.provisioned_by_mech AS PROVISIONED_BY_MECH, certs_acct_ent_asgn.prov_by AS PROV_BY, certs_acct_ent_asgn.open_sod_violation AS OPEN_SOD_VIOLATIONS, certs_acct_ent_asgn.sod_risk AS SOD_RISK, certd_acct_ent_asgn.certified AS CERTIFIED,certd_acct_ent_asgn.certified_by AS CERTIFIED_BY,certd_acct_ent_asgn.certification_date AS certification_date,certd_acct_ent_asgn.status_end_date AS STATUS_END_DATE,certd_acct_ent_asgn.user_id AS USER_ID,certd_acct_ent_asgn.comments AS COMMENTS,certd_acct_ent_asgn.ENTITY_ID,certd_acct_ent_asgn.PARENT_ENTITY_ID,certd_acct_ent_asgn.LAST_ACTION,certd_acct_ent_asgn.LAST_REVIEWER_ID,certd_acct_ent_asgn.LAST_REVIEWER_TASK_UID,certs_account.endpoint_name AS ENDPOINT_NAME,certs_account.endpoint_id AS ENDPOINT_ID, certs_account.namespace_name AS NAMESPACE_NAME, certs_acct_ent_asgn.audit_objective AS AUDIT_OBJECTIVE ,certs_acct_ent_asgn.GLOSSARY_DEF AS ENTITY_DISPLAY_NAME ,NVL(certs_acct_ent_asgn.glossary_def, to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE)) AS ENTITY_NAME,certs_acct_ent_asgn.entity_type AS ENTITY_TYPE ,certs_acct_ent_asgn.category AS CATEGORY ,certs_acct_ent_asgn.short_description AS DESCRIPTION ,certs_account.data_owner AS DATA_OWNER ,usr.usr_display_name as DATA_OWNER_DISPLAY_NAME, usr.usr_login as DATA_OWNER_LOGIN, certs_account.namespace_name AS RESOURCE_TYPE, certs_acct_ent_asgn.ent_defn_id AS CATALOG_ENTITY_KEY,\n"
        		+ "3 as RESULT_TYPE FROM certs_acct_ent_asgn join certd_acct_ent_asgn on certs_acct_ent_asgn.ID = certd_acct_ent_asgn.account_ATTRIBUTE_ID join certs_user on certd_acct_ent_asgn.user_id = certs_user.id join certs_account on certs_acct_ent_asgn.ACCOUNT_ID = certs_account.id LEFT JOIN USR ON USR.USR_KEY = CERTS_ACCT_ENT_ASGN.DATA_OWNER LEFT JOIN CERTS_USR_UDF ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n"
        		+ "WHERE 1=1";
		if(taskUid != null) {
			preDefinedMap.put("taskUid", taskUid);
			attributeQueryString = DaoQueries.GET_IDCACCOUNT_ATTRIBUTES_FLAT_BY_ENDPOINT_AND_TASK_UID;
		}
		// The return values of both passes are summed into anyAttrs before it goes to
		// getNativeQuery.
		anyAttrs += DaoUtils.getParamStr(attributeQueryString, preDefinedMap, preDefinedResolveMap, filters, paramResolveMap, sortResolveMap, resolvedQueryMap, query);
		totQuery.append(query.toString());	
		
		totQuery = appendUDFParam(totQuery,udfMap);
		
		// When a sort is requested, sortAttribute and sortOrder are written into the caller's
		// filters map. Otherwise gather is set so the default order applies.
		if ( context != null && context.getSortAttribute() != null ) 
		{
			filters.put("sortAttribute", context.getSortAttribute());
			filters.put("sortOrder", context.getSortOrder());
			sortResolveMap.putAll(DaoQueries.IDCACCOUNT_ATTRIBUTES_FLAT_BY_ENDPOINT_SORT_MAP);
			sortResolveMap.putAll(DaoQueries.CATALOG_INFO_SORT_PARAM_MAP);
		} else {
			gather = true;
		}
		// DaoUtils.appendSort takes the union text, filters and sort map and returns the builder
		// that is wrapped below.
		totQuery = DaoUtils.appendSort(totQuery.toString(), filters, sortResolveMap);

		// The outer select numbers rows with ROWNUM as ID. It also exposes the DATA_OWNER columns
		// a second time under CERTIFIER_USER names.
		String fullQuery = " select ROWNUM as ID , ATTRIBUTE_VALUE_ID, ATTRIBUTE_ID, ATTRIBUTE_VALUE, DEFINITION, SHORT_DESCRIPTION,"
				+ " ATTRIBUTE_NAME, ATTRIBUTE_LABEL, ACCOUNT_ID, NAME, USER_KEY, FIRST_NAME, LAST_NAME, USER_LOGIN,"
				+ " STATEORPROVINCE, MIDDLENAME, PHONE, EMPLOYEEID, STREET, ZIPORPOSTALCODE, CREATEDATE, UPDATEDATE,"
				+ " CREATEUSER, UPDATEUSER, LAST_CERT_RISK, PROV_MECH_RISK, ITEM_RISK, SUMMARY_RISK, LAST_CERTIFICATION_DECISION,"
				+ " PROVISIONED_BY_MECH, OPEN_SOD_VIOLATIONS, CERTIFIED, CERTIFIED_BY, CERTIFICATION_DATE,STATUS_END_DATE,"
				+ " USER_ID, COMMENTS, ENDPOINT_NAME, ENDPOINT_ID, NAMESPACE_NAME, AUDIT_OBJECTIVE, ENTITY_DISPLAY_NAME,"
				+ " ENTITY_NAME, ENTITY_TYPE, CATEGORY, DESCRIPTION, DATA_OWNER AS CERTIFIER_USER, DATA_OWNER_DISPLAY_NAME AS CERTIFIER_USER_DISPLAY_NAME,"
				+ "DATA_OWNER_LOGIN AS CERTIFIER_USER_LOGIN, DATA_OWNER, DATA_OWNER_DISPLAY_NAME, DATA_OWNER_LOGIN, RESOURCE_TYPE, RESULT_TYPE,"
				+ " LAST_CERT_RISK, PROV_MECH_RISK, ENTITY_ID, PARENT_ENTITY_ID, LAST_ACTION,"
				+ " LAST_REVIEWER_ID, LAST_REVIEWER_TASK_UID, IAM_ACCOUNT_ID, ENT_DEFN_ID " 
				+ " FROM ( " + totQuery.toString() + " ) WHERE 1=1 ";
		
		EntityManager em = getEntityManager();
		StringBuilder filterableFullQuery = new StringBuilder();
		DaoUtils.getParamStr(fullQuery, null, null, filters, DaoQueries.CATALOG_INFO_FILTER_PARAM_MAP, sortResolveMap, resolvedQueryMap, filterableFullQuery);
		// With no sort requested, the default order goes after the catalog filters. It groups rows
		// by user login, then account id, then entity type and attribute name.
		if ( gather )
		{
			filterableFullQuery.append(" order by user_login, account_id , entity_type, attribute_name ");
		}
		Query q = DaoUtils.getNativeQuery(em, filterableFullQuery.toString(), resolvedQueryMap, 
				filters, anyAttrs, "IDCAccountAttributeWrapper", null);

	    if (context != null) 
	    {
		    q.setFirstResult(context.getRowsToSkip());    
			q.setMaxResults(context.getRowsToFetch());
		}
		    
	    // Each row is an Object array: the mapped wrapper first, then RESULT_TYPE as a BigDecimal.
	    // Type 2 marks an account row, and any other value, which from these branches is 3, marks
	    // an attribute value.
	    List<Object[]> list = q.getResultList();
	    if ( list != null &&  list.size() > 0 )
	    {
	    	for ( Object[] row : list )
	    	{
	    		IDCAccountAttributeWrapper w = (IDCAccountAttributeWrapper)row[0];
	    		retList.add(w);
				Integer type = ((BigDecimal)row[1]).intValue();

	    		if ( type == 2 )
	    			w.setEntityType(CertificationConstants.EntityType.ACCOUNT);
	    		else
	    			w.setEntityType(CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE);
	    	}
	    }
	    
	    return retList;
	    	    	
	}
	
	/**
	 * Builds the same flat union as the deprecated method, driven by SearchCriteria. useLite is
	 * true only when there are no criteria and no UDF columns. The lite form always joins the
	 * branches with UNION ALL. Without a task UID, its inline SQL also drops DISTINCT and the
	 * certs_app_inst and CERTS_USR_UDF joins.
	 */
	@Override
	public List<IDCAccountAttributeWrapper> getIDCAccountAttributesFlatByCertificationAndEndPoint(Long certificationId, String taskUid, 
			Long applicationInstanceEntityId, Long parentAttributeId, PaginationContext context, SearchCriteria searchCriteria, Map<String, Object> udfMap)	{
		String attributeQueryString = null;
		String accountQueryString = null;
		boolean gather = false;
		boolean useLite = checkUseLiteQuery(searchCriteria, udfMap);
		List<IDCAccountAttributeWrapper> retList = new LinkedList<IDCAccountAttributeWrapper>();
		StringBuilder totQuery = new StringBuilder();
		StringBuilder query = new StringBuilder();
		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		Map<String, Object> preDefinedMap = new HashMap<String, Object>();
		Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();
		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
		Map<String, QueryParam> sortResolveMap = new HashMap<String, QueryParam>();

		query = new StringBuilder();

		/*************************** Starting of Account part of the UNION Query **********************************/

		paramResolveMap.clear();
		paramResolveMap.putAll(DaoQueries.IDC_USER_ATTRIBUTE_FILTER_MAP_NEW);
		paramResolveMap.remove("ANY_ATTRIBUTE");
		paramResolveMap.putAll(DaoQueries.IDC_ACCOUNT_RESOLV_MAP_NEW);
		preDefinedResolveMap.clear();
		preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_APP_INSTANCE_ACCOUNT_MAP);
		preDefinedMap.clear();
		// The parent entity id and certification id become the account branch's fixed conditions
		// through FLAT_PREDEF_APP_INSTANCE_ACCOUNT_MAP.
		preDefinedMap.put(ApplicationInstanceCertificationFilters.PARENT_ENTITY_ID.getId(), applicationInstanceEntityId);
		preDefinedMap.put(ApplicationInstanceCertificationFilters.CERT_ID.getId(), certificationId);

		if(useLite) { // LITE QUERY
			if(taskUid != null) {
				preDefinedMap.put(ApplicationInstanceCertificationFilters.TASK_UID.getId(), taskUid);
				accountQueryString = DaoQueries.GET_IDCACCOUNTS_FLAT_BY_ENDPOINT_AND_TASK_UID_LITE;
			} else {
				// Inline lite account SQL: no DISTINCT, and no join to certs_app_inst or
				// CERTS_USR_UDF. With no criteria and no UDF columns, nothing filters on those
				// tables.
				accountQueryString = "SELECT NULL AS ATTRIBUTE_VALUE_ID,NULL AS ENT_DEFN_ID,NULL AS ATTRIBUTE_ID,NULL AS ATTRIBUTE_VALUE,CERTS_ACCOUNT.DESCRIPTION AS DEFINITION, NULL AS SHORT_DESCRIPTION,NULL AS ATTRIBUTE_NAME,NULL AS ATTRIBUTE_LABEL,certs_account.id AS ACCOUNT_ID, certs_account.iam_account_id AS IAM_ACCOUNT_ID, certs_account.account_name AS NAME,certs_user.iam_user_id as USER_KEY, certs_user.firstname AS FIRST_NAME, certs_user.lastname AS LAST_NAME, certs_user.username AS USER_LOGIN, CERTS_USER.STATEORPROVINCE AS STATEORPROVINCE, CERTS_USER.MIDDLENAME AS MIDDLENAME, CERTS_USER.PHONE AS PHONE, CERTS_USER.EMPLOYEEID AS EMPLOYEEID, CERTS_USER.STREET AS STREET, CERTS_USER.ZIPORPOSTALCODE AS ZIPORPOSTALCODE, CERTS_USER.CREATEDATE AS CREATEDATE, CERTS_USER.UPDATEDATE AS UPDATEDATE, CERTS_USER.CREATEUSER AS CREATEUSER, CERTS_USER.UPDATEUSER AS UPDATEUSER, certs_account.last_cert_risk AS LAST_CERT_RISK,certs_account.prov_mech_risk AS PROV_MECH_RISK,certs_account.item_risk AS ITEM_RISK,certs_account.summary_risk AS ASSIGNMENT_SUMMARY_RISK, certs_user.summary_risk AS SUMMARY_RISK, certs_account.last_certification_decision AS LAST_CERTIFICATION_DECISION,certs_account.provisioned_by_mech AS PROVISIONED_BY_MECH, certs_account.prov_by AS PROV_BY, certs_account.open_sod_violation AS OPEN_SOD_VIOLATIONS,certs_account.sod_risk AS SOD_RISK,certd_user_acct.certified AS CERTIFIED, UPPER(certd_user_acct.certified_by) AS CERTIFIED_BY,certd_user_acct.certification_date AS certification_date, certd_user_acct.status_end_date AS STATUS_END_DATE,certd_user_acct.user_id AS USER_ID, certd_user_acct.comments AS COMMENTS,certd_user_acct.ENTITY_ID,certd_user_acct.PARENT_ENTITY_ID,certd_user_acct.LAST_ACTION,certd_user_acct.LAST_REVIEWER_ID,certd_user_acct.LAST_REVIEWER_TASK_UID,certs_account.ENTITY_DISPLAY_NAME AS ENDPOINT_NAME, certs_account.endpoint_id AS ENDPOINT_ID, certs_account.namespace_name AS NAMESPACE_NAME, certs_account.audit_objective AS AUDIT_OBJECTIVE ,certs_account.ENTITY_DISPLAY_NAME || '(' || certs_account.ACCOUNT_NAME || ')' AS ENTITY_DISPLAY_NAME ,certs_account.account_name AS ENTITY_NAME ,certs_account.entity_type AS ENTITY_TYPE ,certs_account.category AS CATEGORY ,certs_account.description AS DESCRIPTION ,certs_account.data_owner AS DATA_OWNER ,usr.usr_display_name as DATA_OWNER_DISPLAY_NAME, usr.usr_login as DATA_OWNER_LOGIN, certs_account.namespace_name AS RESOURCE_TYPE, 0 AS CATALOG_ENTITY_KEY,\n"
						+ "2 as RESULT_TYPE FROM\n"
						+ "certs_account\n"
						+ "LEFT JOIN USR ON USR.USR_KEY = CERTS_ACCOUNT.DATA_OWNER\n"
						+ "join certd_user_acct on certd_user_acct.account_id = certs_account.id\n"
						+ "join certs_user on certs_user.id = certd_user_acct.user_id\n"
						+ " WHERE 1=1";
			}			
		} else { //FULL QUERY
			if(taskUid != null) {
				preDefinedMap.put(ApplicationInstanceCertificationFilters.TASK_UID.getId(), taskUid);
				accountQueryString = DaoQueries.GET_IDCACCOUNTS_FLAT_BY_ENDPOINT_AND_TASK_UID;
			} else {
				accountQueryString = "SELECT DISTINCT NULL AS ATTRIBUTE_VALUE_ID,NULL AS ENT_DEFN_ID,NULL AS ATTRIBUTE_ID,NULL AS ATTRIBUTE_VALUE,CERTS_ACCOUNT.DESCRIPTION AS DEFINITION, NULL AS SHORT_DESCRIPTION,NULL AS ATTRIBUTE_NAME,NULL AS ATTRIBUTE_LABEL,certs_account.id AS ACCOUNT_ID, certs_account.iam_account_id AS IAM_ACCOUNT_ID, certs_account.account_name AS NAME,certs_user.iam_user_id as USER_KEY, certs_user.firstname AS FIRST_NAME, certs_user.lastname AS LAST_NAME, certs_user.username AS USER_LOGIN, CERTS_USER.STATEORPROVINCE AS STATEORPROVINCE, CERTS_USER.MIDDLENAME AS MIDDLENAME, CERTS_USER.PHONE AS PHONE, CERTS_USER.EMPLOYEEID AS EMPLOYEEID, CERTS_USER.STREET AS STREET, CERTS_USER.ZIPORPOSTALCODE AS ZIPORPOSTALCODE, CERTS_USER.CREATEDATE AS CREATEDATE, CERTS_USER.UPDATEDATE AS UPDATEDATE, CERTS_USER.CREATEUSER AS CREATEUSER, CERTS_USER.UPDATEUSER AS UPDATEUSER, certs_account.last_cert_risk AS LAST_CERT_RISK,certs_account.prov_mech_risk AS PROV_MECH_RISK,certs_account.item_risk AS ITEM_RISK,certs_account.summary_risk AS ASSIGNMENT_SUMMARY_RISK, certs_user.summary_risk AS SUMMARY_RISK, certs_account.last_certification_decision AS LAST_CERTIFICATION_DECISION,certs_account.provisioned_by_mech AS PROVISIONED_BY_MECH, certs_account.prov_by AS PROV_BY, certs_account.open_sod_violation AS OPEN_SOD_VIOLATIONS,certs_account.sod_risk AS SOD_RISK,certd_user_acct.certified AS CERTIFIED, UPPER(certd_user_acct.certified_by) AS CERTIFIED_BY,certd_user_acct.certification_date AS certification_date, certd_user_acct.status_end_date AS STATUS_END_DATE,certd_user_acct.user_id AS USER_ID, certd_user_acct.comments AS COMMENTS,certd_user_acct.ENTITY_ID,certd_user_acct.PARENT_ENTITY_ID,certd_user_acct.LAST_ACTION,certd_user_acct.LAST_REVIEWER_ID,certd_user_acct.LAST_REVIEWER_TASK_UID,certs_account.ENTITY_DISPLAY_NAME AS ENDPOINT_NAME, certs_account.endpoint_id AS ENDPOINT_ID, certs_account.namespace_name AS NAMESPACE_NAME, certs_account.audit_objective AS AUDIT_OBJECTIVE ,certs_account.ENTITY_DISPLAY_NAME || '(' || certs_account.ACCOUNT_NAME || ')' AS ENTITY_DISPLAY_NAME ,certs_account.account_name AS ENTITY_NAME ,certs_account.entity_type AS ENTITY_TYPE ,certs_account.category AS CATEGORY ,certs_account.description AS DESCRIPTION ,certs_account.data_owner AS DATA_OWNER ,usr.usr_display_name as DATA_OWNER_DISPLAY_NAME, usr.usr_login as DATA_OWNER_LOGIN, certs_account.namespace_name AS RESOURCE_TYPE, 0 AS CATALOG_ENTITY_KEY,\n"
						+ "2 as RESULT_TYPE FROM\n"
						+ "certs_account\n"
						+ "LEFT JOIN USR ON USR.USR_KEY = CERTS_ACCOUNT.DATA_OWNER\n"
						+ "join certd_user_acct on certd_user_acct.account_id = certs_account.id\n"
						+ "join certs_user on certs_user.id = certd_user_acct.user_id\n"
						+ " join certs_app_inst on certs_app_inst.iam_endpoint_id=certs_account.endpoint_id\n"
						+ "LEFT JOIN CERTS_USR_UDF\n"
						+ "ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n"
						+ "WHERE 1=1";
			}
		}

		// The account branch resolves udfMap through the user UDF column map, unlike the listing,
		// which uses the catalog UDF column map.
		String str = DaoUtils.getQueryString(accountQueryString, preDefinedMap, preDefinedResolveMap, searchCriteria, paramResolveMap,
				resolvedQueryMap, udfMap, DaoQueries.USER_UDF_COLUMN_MAP);

		totQuery.append(str);

		/*************************** Ending of Account part of the UNION Query **********************************/

		if(useLite) {
			// UNION ALL keeps every row from both branches without removing duplicates. The full
			// path's UNION collapses identical rows across the branches.
			totQuery.append(" UNION ALL ");
		} else {
			totQuery.append(" UNION ");
		}

		/*************************** Starting of Account Attribute part of the UNION Query **********************************/

		query = new StringBuilder();
		paramResolveMap.clear();
		paramResolveMap.putAll(DaoQueries.IDC_USER_ATTRIBUTE_FILTER_MAP_NEW);
		paramResolveMap.remove("ANY_ATTRIBUTE");
		paramResolveMap.putAll(DaoQueries.IDC_ACCOUNT_ATTR_RESOLV_MAP_NEW);
		preDefinedResolveMap.clear();
		preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_APP_INSTANCE_ACCOUNT_ATTR_MAP);

		preDefinedMap.clear();
		// preDefinedMap was cleared, so it is refilled; the same two ids feed the attribute
		// branch's fixed conditions.
		preDefinedMap.put(ApplicationInstanceCertificationFilters.PARENT_ENTITY_ID.getId(), applicationInstanceEntityId);
		preDefinedMap.put(ApplicationInstanceCertificationFilters.CERT_ID.getId(), certificationId);

		if(useLite) { // LITE QUERY
			if(taskUid != null) {
				preDefinedMap.put(ApplicationInstanceCertificationFilters.TASK_UID.getId(), taskUid);
				attributeQueryString = DaoQueries.GET_IDCACCOUNT_ATTRIBUTES_FLAT_BY_ENDPOINT_AND_TASK_UID_LITE;
			} else {
				// Lite attribute SQL: it leaves out the CERTS_USR_UDF join that the full form
				// below keeps.
				attributeQueryString = "SELECT certs_acct_ent_asgn.id AS ATTRIBUTE_VALUE_ID, certs_acct_ent_asgn.ENT_DEFN_ID AS ENT_DEFN_ID, certs_acct_ent_asgn.ATTRIBUTE_ID AS ATTRIBUTE_ID,to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE) AS ATTRIBUTE_VALUE,certs_acct_ent_asgn.SHORT_DESCRIPTION AS DEFINITION,certs_acct_ent_asgn.SHORT_DESCRIPTION AS SHORT_DESCRIPTION,certs_acct_ent_asgn.ATTRIBUTE_NAME AS ATTRIBUTE_NAME,certs_acct_ent_asgn.ATTRIBUTE_LABEL AS ATTRIBUTE_LABEL,certd_acct_ent_asgn.ACCOUNT_ID AS ACCOUNT_ID, certs_account.iam_account_id AS IAM_ACCOUNT_ID, NVL(certs_acct_ent_asgn.glossary_def, to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE)) AS NAME,certs_user.iam_user_id as USER_KEY, certs_user.firstname AS FIRST_NAME, certs_user.lastname AS LAST_NAME, certs_user.username AS USER_LOGIN, CERTS_USER.STATEORPROVINCE AS STATEORPROVINCE, CERTS_USER.MIDDLENAME AS MIDDLENAME, CERTS_USER.PHONE AS PHONE, CERTS_USER.EMPLOYEEID AS EMPLOYEEID, CERTS_USER.STREET AS STREET, CERTS_USER.ZIPORPOSTALCODE AS ZIPORPOSTALCODE, CERTS_USER.CREATEDATE AS CREATEDATE, CERTS_USER.UPDATEDATE AS UPDATEDATE, CERTS_USER.CREATEUSER AS CREATEUSER, CERTS_USER.UPDATEUSER AS UPDATEUSER, certs_acct_ent_asgn.last_cert_risk AS LAST_CERT_RISK,certs_acct_ent_asgn.prov_mech_risk AS PROV_MECH_RISK,certs_acct_ent_asgn.item_risk AS ITEM_RISK, certs_acct_ent_asgn.summary_risk AS ASSIGNMENT_SUMMARY_RISK,certs_user.summary_risk AS SUMMARY_RISK, certs_acct_ent_asgn.last_certification_decision AS LAST_CERTIFICATION_DECISION,certs_acct_ent_asgn.provisioned_by_mech AS PROVISIONED_BY_MECH, certs_acct_ent_asgn.prov_by AS PROV_BY, certs_acct_ent_asgn.open_sod_violation AS OPEN_SOD_VIOLATIONS, certs_acct_ent_asgn.sod_risk AS SOD_RISK, certd_acct_ent_asgn.certified AS CERTIFIED,certd_acct_ent_asgn.certified_by AS CERTIFIED_BY,certd_acct_ent_asgn.certification_date AS certification_date,certd_acct_ent_asgn.status_end_date AS STATUS_END_DATE,certd_acct_ent_asgn.user_id AS USER_ID,certd_acct_ent_asgn.comments AS COMMENTS,certd_acct_ent_asgn.ENTITY_ID,certd_acct_ent_asgn.PARENT_ENTITY_ID,certd_acct_ent_asgn.LAST_ACTION,certd_acct_ent_asgn.LAST_REVIEWER_ID,certd_acct_ent_asgn.LAST_REVIEWER_TASK_UID,certs_account.endpoint_name AS ENDPOINT_NAME,certs_account.endpoint_id AS ENDPOINT_ID, certs_account.namespace_name AS NAMESPACE_NAME, certs_acct_ent_asgn.audit_objective AS AUDIT_OBJECTIVE ,certs_acct_ent_asgn.GLOSSARY_DEF AS ENTITY_DISPLAY_NAME ,NVL(certs_acct_ent_asgn.glossary_def, to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE)) AS ENTITY_NAME,certs_acct_ent_asgn.entity_type AS ENTITY_TYPE ,certs_acct_ent_asgn.category AS CATEGORY ,certs_acct_ent_asgn.short_description AS DESCRIPTION ,certs_account.data_owner AS DATA_OWNER ,usr.usr_display_name as DATA_OWNER_DISPLAY_NAME, usr.usr_login as DATA_OWNER_LOGIN, certs_account.namespace_name AS RESOURCE_TYPE, certs_acct_ent_asgn.ent_defn_id AS CATALOG_ENTITY_KEY,\n"
						+ "3 as RESULT_TYPE FROM certs_acct_ent_asgn join certd_acct_ent_asgn on certs_acct_ent_asgn.ID = certd_acct_ent_asgn.account_ATTRIBUTE_ID join certs_user on certd_acct_ent_asgn.user_id = certs_user.id join certs_account on certs_acct_ent_asgn.ACCOUNT_ID = certs_account.id LEFT JOIN USR ON USR.USR_KEY = CERTS_ACCT_ENT_ASGN.DATA_OWNER WHERE 1=1";
			}
		} else { // FULL QUERY
			if(taskUid != null) {
				preDefinedMap.put(ApplicationInstanceCertificationFilters.TASK_UID.getId(), taskUid);
				attributeQueryString = DaoQueries.GET_IDCACCOUNT_ATTRIBUTES_FLAT_BY_ENDPOINT_AND_TASK_UID;
			} else {
				attributeQueryString = "SELECT certs_acct_ent_asgn.id AS ATTRIBUTE_VALUE_ID, certs_acct_ent_asgn.ENT_DEFN_ID AS ENT_DEFN_ID, certs_acct_ent_asgn.ATTRIBUTE_ID AS ATTRIBUTE_ID,to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE) AS ATTRIBUTE_VALUE,certs_acct_ent_asgn.SHORT_DESCRIPTION AS DEFINITION,certs_acct_ent_asgn.SHORT_DESCRIPTION AS SHORT_DESCRIPTION,certs_acct_ent_asgn.ATTRIBUTE_NAME AS ATTRIBUTE_NAME,certs_acct_ent_asgn.ATTRIBUTE_LABEL AS ATTRIBUTE_LABEL,certd_acct_ent_asgn.ACCOUNT_ID AS ACCOUNT_ID, certs_account.iam_account_id AS IAM_ACCOUNT_ID, NVL(certs_acct_ent_asgn.glossary_def, to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE)) AS NAME,certs_user.iam_user_id as USER_KEY, certs_user.firstname AS FIRST_NAME, certs_user.lastname AS LAST_NAME, certs_user.username AS USER_LOGIN, CERTS_USER.STATEORPROVINCE AS STATEORPROVINCE, CERTS_USER.MIDDLENAME AS MIDDLENAME, CERTS_USER.PHONE AS PHONE, CERTS_USER.EMPLOYEEID AS EMPLOYEEID, CERTS_USER.STREET AS STREET, CERTS_USER.ZIPORPOSTALCODE AS ZIPORPOSTALCODE, CERTS_USER.CREATEDATE AS CREATEDATE, CERTS_USER.UPDATEDATE AS UPDATEDATE, CERTS_USER.CREATEUSER AS CREATEUSER, CERTS_USER.UPDATEUSER AS UPDATEUSER, certs_acct_ent_asgn.last_cert_risk AS LAST_CERT_RISK,certs_acct_ent_asgn.prov_mech_risk AS PROV_MECH_RISK,certs_acct_ent_asgn.item_risk AS ITEM_RISK, certs_acct_ent_asgn.summary_risk AS ASSIGNMENT_SUMMARY_RISK,certs_user.summary_risk AS SUMMARY_RISK, certs_acct_ent_asgn.last_certification_decision AS LAST_CERTIFICATION_DECISION,certs_acct_ent_asgn.provisioned_by_mech AS PROVISIONED_BY_MECH, certs_acct_ent_asgn.prov_by AS PROV_BY, certs_acct_ent_asgn.open_sod_violation AS OPEN_SOD_VIOLATIONS, certs_acct_ent_asgn.sod_risk AS SOD_RISK, certd_acct_ent_asgn.certified AS CERTIFIED,certd_acct_ent_asgn.certified_by AS CERTIFIED_BY,certd_acct_ent_asgn.certification_date AS certification_date,certd_acct_ent_asgn.status_end_date AS STATUS_END_DATE,certd_acct_ent_asgn.user_id AS USER_ID,certd_acct_ent_asgn.comments AS COMMENTS,certd_acct_ent_asgn.ENTITY_ID,certd_acct_ent_asgn.PARENT_ENTITY_ID,certd_acct_ent_asgn.LAST_ACTION,certd_acct_ent_asgn.LAST_REVIEWER_ID,certd_acct_ent_asgn.LAST_REVIEWER_TASK_UID,certs_account.endpoint_name AS ENDPOINT_NAME,certs_account.endpoint_id AS ENDPOINT_ID, certs_account.namespace_name AS NAMESPACE_NAME, certs_acct_ent_asgn.audit_objective AS AUDIT_OBJECTIVE ,certs_acct_ent_asgn.GLOSSARY_DEF AS ENTITY_DISPLAY_NAME ,NVL(certs_acct_ent_asgn.glossary_def, to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE)) AS ENTITY_NAME,certs_acct_ent_asgn.entity_type AS ENTITY_TYPE ,certs_acct_ent_asgn.category AS CATEGORY ,certs_acct_ent_asgn.short_description AS DESCRIPTION ,certs_account.data_owner AS DATA_OWNER ,usr.usr_display_name as DATA_OWNER_DISPLAY_NAME, usr.usr_login as DATA_OWNER_LOGIN, certs_account.namespace_name AS RESOURCE_TYPE, certs_acct_ent_asgn.ent_defn_id AS CATALOG_ENTITY_KEY,\n"
						+ "3 as RESULT_TYPE FROM certs_acct_ent_asgn join certd_acct_ent_asgn on certs_acct_ent_asgn.ID = certd_acct_ent_asgn.account_ATTRIBUTE_ID join certs_user on certd_acct_ent_asgn.user_id = certs_user.id join certs_account on certs_acct_ent_asgn.ACCOUNT_ID = certs_account.id LEFT JOIN USR ON USR.USR_KEY = CERTS_ACCT_ENT_ASGN.DATA_OWNER LEFT JOIN CERTS_USR_UDF ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n"
						+ "WHERE 1=1";
			}
		}

		str = DaoUtils.getQueryString(attributeQueryString, preDefinedMap, preDefinedResolveMap, searchCriteria, paramResolveMap, 
				resolvedQueryMap, udfMap, DaoQueries.USER_UDF_COLUMN_MAP);

		// A newline separates the two branches in the combined SQL.
		totQuery.append("\n"+str);

		/*************************** Ending of Account Attribute part of the UNION Query **********************************/

		if ( context != null && context.getSortAttribute() != null ) 
		{
			sortResolveMap.putAll(DaoQueries.IDCACCOUNT_ATTRIBUTES_FLAT_BY_ENDPOINT_SORT_MAP);
			sortResolveMap.putAll(DaoQueries.CATALOG_INFO_SORT_PARAM_MAP);
		} else {
			gather = true;
		}

		// Unlike the deprecated outer select, this one also exposes ASSIGNMENT_SUMMARY_RISK,
		// PROV_BY, SOD_RISK and CATALOG_ENTITY_KEY. CATALOG_ENTITY_KEY is read back from each row
		// below.
		String fullQuery = " select ROWNUM as ID , ATTRIBUTE_VALUE_ID, ATTRIBUTE_ID, ATTRIBUTE_VALUE, DEFINITION, SHORT_DESCRIPTION,"
				+ " ATTRIBUTE_NAME, ATTRIBUTE_LABEL, ACCOUNT_ID, NAME, USER_KEY, FIRST_NAME, LAST_NAME, USER_LOGIN,"
				+ " STATEORPROVINCE, MIDDLENAME, PHONE, EMPLOYEEID, STREET, ZIPORPOSTALCODE, CREATEDATE, UPDATEDATE,"
				+ " CREATEUSER, UPDATEUSER, LAST_CERT_RISK, PROV_MECH_RISK, ITEM_RISK, ASSIGNMENT_SUMMARY_RISK, SUMMARY_RISK, LAST_CERTIFICATION_DECISION,"
				+ " PROVISIONED_BY_MECH,PROV_BY,OPEN_SOD_VIOLATIONS, SOD_RISK, CERTIFIED, CERTIFIED_BY, CERTIFICATION_DATE,STATUS_END_DATE,"
				+ " USER_ID, COMMENTS, ENDPOINT_NAME, ENDPOINT_ID, NAMESPACE_NAME, AUDIT_OBJECTIVE, ENTITY_DISPLAY_NAME,"
				+ " ENTITY_NAME, ENTITY_TYPE, CATEGORY, DESCRIPTION, DATA_OWNER AS CERTIFIER_USER, DATA_OWNER_DISPLAY_NAME AS CERTIFIER_USER_DISPLAY_NAME,"
				+ "DATA_OWNER_LOGIN AS CERTIFIER_USER_LOGIN, DATA_OWNER, DATA_OWNER_DISPLAY_NAME, DATA_OWNER_LOGIN, RESOURCE_TYPE, RESULT_TYPE,"
				+ " CATALOG_ENTITY_KEY, LAST_CERT_RISK, PROV_MECH_RISK, ENTITY_ID, PARENT_ENTITY_ID, LAST_ACTION,"
				+ " LAST_REVIEWER_ID, LAST_REVIEWER_TASK_UID, IAM_ACCOUNT_ID, ENT_DEFN_ID "
				+ " FROM ( " + totQuery.toString() + " ) WHERE 1=1 ";

		// Cleared so the outer pass adds only catalog filters. resolvedQueryMap still holds both
		// branches' bind values, so the outer values bind after them.
		preDefinedMap.clear();
		preDefinedResolveMap.clear();

		str = DaoUtils.getQueryString(" ", preDefinedMap, preDefinedResolveMap, searchCriteria, DaoQueries.CATALOG_INFO_FILTER_PARAM_MAP_NEW, resolvedQueryMap, null, null);

		fullQuery += str;

		// gather is false exactly when a context with a sort attribute exists. So either the fixed
		// default order or the resolved sort clause is appended after the catalog filters, never
		// both.
		if ( gather )
		{
			fullQuery += " order by user_login, account_id , entity_type, attribute_name ";
		} else if(context != null && context.getSortAttribute() != null) {
			// form the sort string
			String sortClause = DaoUtils.getSortClause(context.getSortAttribute(), context.getSortOrder(), sortResolveMap);
			fullQuery += sortClause;
		}

		EntityManager em = getEntityManager();
		Query q = DaoUtils.getNativeQuery(em, fullQuery, resolvedQueryMap, null, 0, "IDCAccountAttributeWrapper", null);

		if (context != null) {
			q.setFirstResult(context.getRowsToSkip());    
			q.setMaxResults(context.getRowsToFetch());
		}

		// row[2] is CATALOG_ENTITY_KEY. Account rows select 0 for it, so an account wrapper gets
		// 0, not null. Attribute rows get their ent_defn_id, or null when that column is null.
		// Type 2 also sets the catalog type ApplicationInstance, and every other type gets
		// Entitlement.
		List<Object[]> list = q.getResultList();
		if ( list != null &&  list.size() > 0 ) {
			for ( Object[] row : list ) {
				IDCAccountAttributeWrapper w = (IDCAccountAttributeWrapper)row[0];
				retList.add(w);
				Integer type = ((BigDecimal)row[1]).intValue();
				Long catalogEntityKey = null;
				if(null != row[2]) {
					catalogEntityKey = ((BigDecimal)row[2]).longValue();
				}
				w.setCatalogEntityKey(catalogEntityKey);

				if ( type == 2 ) {
					w.setEntityType(CertificationConstants.EntityType.ACCOUNT);
					w.setCatalogEntityType(OIMType.ApplicationInstance);
				} else {
					w.setEntityType(CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE);
					w.setCatalogEntityType(OIMType.Entitlement);
				}

			}
		}
		return retList;		
	}

	/**
	 * Counts the accounts under one application instance using the same criteria and catalog
	 * filters as getApplicationInstanceAccountEntityIds. The BigDecimal count is narrowed to long.
	 */
	@Override
	public Long getApplicationInstanceAccountCount(Long certificationId, String taskUid, Long applicationInstanceEntityId, 
			Long parentAttributeId, SearchCriteria searchCriteria) {
		BigDecimal result = (BigDecimal)getApplicationInstanceAccountQuery(certificationId, taskUid, applicationInstanceEntityId, parentAttributeId, searchCriteria, "COUNT(*)").getSingleResult();
		return result.longValue();
	}

	@Override
	public List<Long> getApplicationInstanceAccountEntityIds(Long certificationId, String taskUid, Long applicationInstanceEntityId, 
			Long parentAttributeId, SearchCriteria searchCriteria) {
		// Returns the entity ids of those accounts, selected as certd_user_acct.ENTITY_ID, in
		// query result order.
		List<BigDecimal> result = getApplicationInstanceAccountQuery(certificationId, taskUid, applicationInstanceEntityId, parentAttributeId, searchCriteria, "certd_user_acct.ENTITY_ID").getResultList(); 

		List<Long> entityIds = new ArrayList<Long>();
		for (BigDecimal value : result) {
			entityIds.add(value.longValue());
		}
		return entityIds;
	}

	/**
	 * Builds the account query for a given select clause. The base query text is placed after
	 * SELECT clause FROM, so it must begin with its table list. Criteria resolve first; the
	 * predefined maps are then cleared and catalog filters appended to the same text, with their
	 * bind values after the inner ones.
	 */
	private Query getApplicationInstanceAccountQuery(Long certificationId, String taskUid, Long applicationInstanceEntityId, 
			Long parentAttributeId, SearchCriteria searchCriteria, String selectClause) {
		StringBuilder totQuery = new StringBuilder();

		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		Map<String, Object> preDefinedMap = new HashMap<String, Object>();
		Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();
		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();

		paramResolveMap.clear();
		paramResolveMap.putAll(DaoQueries.IDC_USER_ATTRIBUTE_FILTER_MAP_NEW);
		// ANY_ATTRIBUTE is removed from the user filter map before the account filters are added
		// on top.
		paramResolveMap.remove("ANY_ATTRIBUTE");
		paramResolveMap.putAll(DaoQueries.IDC_ACCOUNT_RESOLV_MAP_NEW);
		preDefinedResolveMap.clear();
		preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_APP_INSTANCE_ACCOUNT_MAP);
		preDefinedMap.clear();
		preDefinedMap.put(ApplicationInstanceCertificationFilters.PARENT_ENTITY_ID.getId(), applicationInstanceEntityId);
		preDefinedMap.put(ApplicationInstanceCertificationFilters.CERT_ID.getId(), certificationId);

		String queryString = DaoQueries.QUERY_GET_ACCOUNT_INFO_BY_APPLICATION_INSTANCE;
		if(taskUid != null) {
			preDefinedMap.put(ApplicationInstanceCertificationFilters.TASK_UID.getId(), taskUid);
			queryString = DaoQueries.QUERY_GET_ACCOUNT_INFO_BY_APPLICATION_INSTANCE_AND_TASK_UID;
		}

		queryString = "SELECT " + selectClause + " FROM " + queryString;
		String str = DaoUtils.getQueryString(queryString, preDefinedMap, preDefinedResolveMap, searchCriteria, paramResolveMap,
				resolvedQueryMap, null, null);

		totQuery.append(str);

		preDefinedMap.clear();
		preDefinedResolveMap.clear();
		str = DaoUtils.getQueryString(" ", preDefinedMap, preDefinedResolveMap, searchCriteria, DaoQueries.CATALOG_INFO_FILTER_PARAM_MAP_NEW, resolvedQueryMap, null, null);
		totQuery.append(str);

		Query q = DaoUtils.getNativeQuery(getEntityManager(), totQuery.toString(), resolvedQueryMap, null, 0, null, null);
		return q;
	}

	/**
	 * Counts entitlement-assignment ids rather than rows. By SQL rules, COUNT on
	 * CERTS_ACCT_ENT_ASGN.ID skips rows where that id is null.
	 */
	@Override
	public Long getApplicationInstanceAccountAttributeValueCount(Long certificationId, String taskUid, Long applicationInstanceEntityId, 
			Long parentAttributeId, SearchCriteria searchCriteria) {
		BigDecimal result = (BigDecimal)getApplicationInstanceAccountAttributeValueQuery(certificationId, taskUid, applicationInstanceEntityId, parentAttributeId, searchCriteria, "COUNT(CERTS_ACCT_ENT_ASGN.ID)").getSingleResult();
		return result.longValue();
	}

	@Override
	public List<Long> getApplicationInstanceAccountAttributeValueEntityIds(Long certificationId, String taskUid, Long applicationInstanceEntityId, 
			Long parentAttributeId, SearchCriteria searchCriteria) {
		List<BigDecimal> result = getApplicationInstanceAccountAttributeValueQuery(certificationId, taskUid, applicationInstanceEntityId, parentAttributeId, searchCriteria, "CERTD_ACCT_ENT_ASGN.ENTITY_ID").getResultList(); 

		List<Long> entityIds = new ArrayList<Long>();
		for (BigDecimal value : result) {
			entityIds.add(value.longValue());
		}
		return entityIds;
	}


	/**
	 * Mirrors getApplicationInstanceAccountQuery for entitlement-assignment rows, using the
	 * attribute filter map and the attribute predefined conditions.
	 */
	private Query getApplicationInstanceAccountAttributeValueQuery(Long certificationId, String taskUid, Long applicationInstanceEntityId, 
			Long parentAttributeId, SearchCriteria searchCriteria, String selectClause) {
		StringBuilder totQuery = new StringBuilder();

		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		Map<String, Object> preDefinedMap = new HashMap<String, Object>();
		Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();
		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();

		paramResolveMap.clear();
		paramResolveMap.putAll(DaoQueries.IDC_USER_ATTRIBUTE_FILTER_MAP_NEW);
		paramResolveMap.remove("ANY_ATTRIBUTE");
		paramResolveMap.putAll(DaoQueries.IDC_ACCOUNT_ATTR_RESOLV_MAP_NEW);
		preDefinedResolveMap.clear();
		preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_APP_INSTANCE_ACCOUNT_ATTR_MAP);

		preDefinedMap.clear();
		preDefinedMap.put(ApplicationInstanceCertificationFilters.PARENT_ENTITY_ID.getId(), applicationInstanceEntityId);
		preDefinedMap.put(ApplicationInstanceCertificationFilters.CERT_ID.getId(), certificationId);

		String queryString = DaoQueries.QUERY_GET_ACCOUNT_ATTRIBUTE_QUERY_BY_APPLICATION_INSTANCE;

		if(taskUid != null) {
			preDefinedMap.put(ApplicationInstanceCertificationFilters.TASK_UID.getId(), taskUid);
			queryString = DaoQueries.QUERY_GET_ACCOUNT_ATTRIBUTE_QUERY_BY_APPLICATION_INSTANCE_AND_TASK_UID;
		}

		queryString = "SELECT " + selectClause + " FROM " + queryString;
		String str = DaoUtils.getQueryString(queryString, preDefinedMap, preDefinedResolveMap, searchCriteria, paramResolveMap,
				resolvedQueryMap, null, null);

		totQuery.append(str);

		preDefinedMap.clear();
		preDefinedResolveMap.clear();
		str = DaoUtils.getQueryString(" ", preDefinedMap, preDefinedResolveMap, searchCriteria, DaoQueries.CATALOG_INFO_FILTER_PARAM_MAP_NEW, resolvedQueryMap, null, null);
		totQuery.append(str);

		Query q = DaoUtils.getNativeQuery(getEntityManager(), totQuery.toString(), resolvedQueryMap, null, 0, null, null);

		return q;
	}


	/**
	 * Rewrites the comments on the given CERTD_APP_INST entities, one UPDATE per group of at most
	 * 1000 ids. For 2500 ids the loop builds groups of 1000, 1000 and 500 and runs three updates.
	 * An empty set builds no groups and runs nothing.
	 */
	@Override
	public void updateApplicationInstanceCertificationComments(Long certificationId, 
		Set<Long> applicationEntityIds, String comments) {

		int limit = 1000;
		List<List<Long>> batches = new ArrayList<List<Long>>();
		List<Long> batch = null;
		for (Long id : applicationEntityIds) {

			// A new group starts on the first id and whenever the current group has reached the
			// limit.
			if (batch == null || batch.size() >= limit) {
				batch = new ArrayList<Long>();
				batches.add(batch);
			}
			batch.add(id);
		}
		for(List<Long> appInstanceEntityIdList : batches ) {
			// The params map carries only the comment text. The actual bind values are the
			// positional predefinedParams.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("comments", comments);

			// Slot 0 holds the comment for SET comments = ?, and slots 1 to n hold the ids for the
			// IN list, so the array is one longer than the group.
			Object[] predefinedParams = new Object[appInstanceEntityIdList.size() + 1];
			predefinedParams[0] = comments;

			String sql = QUERY_UPDATE_APPLICATION_INSTANCE_COMMENTS +
				" ( " + DaoUtils.getQuestionMarks(appInstanceEntityIdList) + " ) ";
			for (int i = 1; i < predefinedParams.length; i++) {
				predefinedParams[i] = appInstanceEntityIdList.get(i-1);
			}

			Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), sql, predefinedParams, params, null, null, null, null);
			query.executeUpdate();
		}
	}

    /**
     * Loads one application instance by entity id and maps it with the full result-set mapping.
     * getSingleResult throws JPA's NoResultException or NonUniqueResultException unless exactly
     * one row matches.
     */
    @Override
    public IDCApplicationInstance getIDCertApplicationInstance( Long entityId, String taskUid ) throws DataAccessException 
    {
    	String queryString = " select\n"
		 + "CERTD_APP_INST.CERT_ID,\n"
		 + "CERTD_APP_INST.ENDPOINT_ID as ID,\n"
		 + "CERTD_APP_INST.ENTITY_ID,\n"
		 + "CERTD_APP_INST.CERTIFIED_BY,\n";

    	Object[] fixedParams = null;
		// Without a task the decision columns come from the decision table, otherwise from the task action
		if(taskUid == null)	 {
			queryString += "CERTD_APP_INST.CERTIFICATION_DATE,\n"
			+ "CERTD_APP_INST.COMMENTS,\n"
			+ "CERTD_APP_INST.LAST_ACTION,\n"
			+ "CERTD_APP_INST.CERTIFIED,\n"
			+ "CERTD_APP_INST.LAST_REVIEWER_ID,\n"
			+ "CERTD_APP_INST.LAST_REVIEWER_TASK_UID\n"
			+ "from\n"
			+ "CERTD_APP_INST\n"
			+ "WHERE CERTD_APP_INST.entity_id = ?";

			fixedParams = new Object[1];
			fixedParams[0] = entityId;
		} else {
			// cert_task_action.action fills both LAST_ACTION and CERTIFIED, so in task mode the
			// two mapped values always agree.
			queryString += "cert_task_action.action_date as CERTIFICATION_DATE,\n"
			+ "cert_task_action.action_comments as COMMENTS,\n"
			+ "cert_task_action.action as LAST_ACTION,\n"
			+ "cert_task_action.action as CERTIFIED,\n"
			+ "cert_task_action.reviewer_id as LAST_REVIEWER_ID,\n"
			+ "cert_task_action.task_uid as LAST_REVIEWER_TASK_UID\n"
	
			+ "from\n"
			+ "CERTD_APP_INST\n"
	
			+ "join cert_task_action on CERTD_APP_INST.entity_id = cert_task_action.entity_id\n"
			+ "and cert_task_action.entity_type = " + CertificationConstants.EntityType.APPLICATION_INSTANCE.key() + "\n"
	
			+ "WHERE CERTD_APP_INST.entity_id = ? and cert_task_action.task_uid = ?" ;
	
			// Bind order follows the SQL: the entity id, then the task UID.
			fixedParams = new Object[2];
			fixedParams[0] = entityId;
			fixedParams[1] = taskUid;
		}



		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, fixedParams, null, null, null, "idcApplicationInstance-with-certification-status", null);

		IDCApplicationInstance appInst = (IDCApplicationInstance) query.getSingleResult();

        return appInst;
    }

	/**
	 * Fills in, with one UPDATE, every account decision of this certification that still has
	 * CERTIFIED IS NULL and whose account belongs to the instance's endpoint. Decided rows are
	 * left as they are. The endpoint is looked up from certs_app_inst by
	 * applicationInstance.getId().
	 */
	@Override
	public void certifyRemainingApplicationInstanceAccounts( IDCApplicationInstance applicationInstance ) 
	{
		String queryString = "UPDATE CERTD_USER_ACCT\n"
		+ "        SET CERTIFIED = ?, COMMENTS = ?, CERTIFICATION_DATE =? , \n"
		+ "        CERTIFIED_BY = ?\n"
		+ "        WHERE\n"
		+ "        CERT_ID = ? \n"
		+ "        AND\n"
		+ "        CERTIFIED IS NULL AND\n"
		+ "        ACCOUNT_ID IN (\n"
		+ "        SELECT CERTS_ACCOUNT.ID FROM\n"
		+ "        CERTS_ACCOUNT\n"
		+ "        WHERE\n"
		+ "        CERTS_ACCOUNT.ENDPOINT_ID =         (select certs_app_inst.iam_endpoint_id from certs_app_inst where id = ?)\n"
		+ ")";
		Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();

		// Six positional values in placeholder order: the literal 1 for CERTIFIED, the comments,
		// the date, the certifier, the certification id, and finally the instance id for the
		// endpoint subselect.
		Object[] predefinedParams = new Object[6];
		predefinedParams[0] = 1;
		predefinedParams[1] = applicationInstance.getCertificationComments();
		predefinedParams[2] = applicationInstance.getCertificationDate();
		predefinedParams[3] = applicationInstance.getCertifiedBy();
		predefinedParams[4] = applicationInstance.getCertificationId();
		predefinedParams[5] = applicationInstance.getId();

		Map<String, Object> params = new HashMap<String, Object>();
		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams, params, paramResolveMap, null, null, null );
		query.executeUpdate();
	}

	/**
	 * Same as certifyRemainingApplicationInstanceAccounts, but on CERTD_ACCT_ENT_ASGN. Callers
	 * that need both accounts and entitlement assignments filled in must call both methods.
	 */
	@Override
	public void certifyRemainingApplicationInstanceAccountAttributes( IDCApplicationInstance applicationInstance ) 
	{
		String queryString = "UPDATE CERTD_ACCT_ENT_ASGN\n"
		+ "        SET CERTIFIED = ? , COMMENTS = ? , CERTIFICATION_DATE = ?,"
		+ "        CERTIFIED_BY= ? \n"
		+ "        WHERE\n"
		+ "        CERT_ID = ? \n"
		+ "         AND\n"
		+ "        CERTIFIED IS NULL AND\n"
		+ "         CERTD_ACCT_ENT_ASGN.ACCOUNT_ID IN\n"
		+ "        (SELECT CERTS_ACCOUNT.ID FROM\n"
		+ "        CERTS_ACCOUNT\n" 
		+ "        WHERE\n"
		+ "        CERTS_ACCOUNT.ENDPOINT_ID = "
			+ "        (select certs_app_inst.iam_endpoint_id from certs_app_inst where id = ?)\n"
		+ ")";
		Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();
		Object[] predefinedParams = new Object[6];
		predefinedParams[0] = 1;
		predefinedParams[1] = applicationInstance.getCertificationComments();
		predefinedParams[2] = applicationInstance.getCertificationDate();
		predefinedParams[3] = applicationInstance.getCertifiedBy();
		predefinedParams[4] = applicationInstance.getCertificationId();
		predefinedParams[5] = applicationInstance.getId();

		Map<String, Object> params = new HashMap<String, Object>();
		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams, params, paramResolveMap, null, null, null );
		query.executeUpdate();

	}

	/**
	 * Runs the named update with six positional parameters. The order here must match the
	 * placeholders in the named query definition, with the entity id bound last.
	 */
	@Override
	public void certifyApplicationInstance(IDCApplicationInstance idcApplicationInstance)
	{
		Query query = getEntityManager().createNamedQuery("certifyApplicationInstance");
		query.setParameter(1, idcApplicationInstance.getCertified());
		query.setParameter(2, idcApplicationInstance.getLastAction());
		query.setParameter(3, idcApplicationInstance.getCertificationComments());
		query.setParameter(4, idcApplicationInstance.getCertifiedBy());
		query.setParameter(5, idcApplicationInstance.getCertificationDate());
		query.setParameter(6, idcApplicationInstance.getEntityId());
		query.executeUpdate();
	}

	/**
	 * Copies the instance's last action, comments and date onto account-type task actions of the
	 * given task. The accounts are the certd_user_acct rows whose parent_entity_id is the
	 * instance's entity id.
	 */
	@Override
	public void updateApplicationInstanceAccountTaskAction( IDCApplicationInstance applicationInstance, boolean certifyRemainingItems )
	{
		String queryString = "update cert_task_action\n"
		+ "set action = ?,\n"
		+ "action_comments = ?, \n"
		+ "action_date =?\n"
		+ "where task_uid = ? and entity_id in ( select entity_id \n"
		+ " from certd_user_acct \n"
		+ " where parent_entity_id = ? ) and entity_type = " + CertificationConstants.EntityType.ACCOUNT.key();

		// When certifyRemainingItems is true, only actions not yet taken are updated, so earlier
		// per-account decisions in this task are kept. When it is false, every matching action is
		// overwritten.
		if(certifyRemainingItems) {
			queryString += " \n"
			+ " and action is null\n";
		}

		// Bind order: action, comments, date, task UID, and the parent entity id for the
		// subselect.
		Object[] predefinedParams = new Object[5];
		predefinedParams[0] = applicationInstance.getLastAction();
		predefinedParams[1] = applicationInstance.getCertificationComments();
		predefinedParams[2] = applicationInstance.getCertificationDate();
		predefinedParams[3] = applicationInstance.getLastReviewerTaskUid();
		predefinedParams[4] = applicationInstance.getEntityId();

		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams, null,null,null,null,null);
		query.executeUpdate();
	}

	/**
	 * Same as the account version, but selects entities from certd_acct_ent_asgn and matches the
	 * account attribute value entity type.
	 */
	@Override
	public void updateApplicationInstanceAccountAttributeTaskAction( IDCApplicationInstance applicationInstance, boolean certifyRemainingItems ) 
	{
		String queryString = "update cert_task_action\n"
		+ "set action = ?,\n"
		+ "action_comments = ?, \n"
		+ "action_date =?\n"
		+ "where task_uid = ? and entity_id in ( select entity_id \n"
		+ " from certd_acct_ent_asgn \n"
		+ " where parent_entity_id = ? ) and entity_type= " + CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE.key();

		if(certifyRemainingItems) {
			queryString += " \n"
			+ " and action is null\n";
		}

		Object[] predefinedParams = new Object[5];
		predefinedParams[0] = applicationInstance.getLastAction();
		predefinedParams[1] = applicationInstance.getCertificationComments();
		predefinedParams[2] = applicationInstance.getCertificationDate();
		predefinedParams[3] = applicationInstance.getLastReviewerTaskUid();
		predefinedParams[4] = applicationInstance.getEntityId();

		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams, null,null,null,null,null);

		query.executeUpdate();
	}

	/**
	 * Collects the entity ids of every instance matching the map filters by paging through the
	 * deprecated listing 1000 rows at a time. The loop stops when a page is null or shorter than
	 * 1000. For 2300 matches the pages hold 1000, 1000 and 300 rows; for exactly 2000, a third
	 * query returns an empty page. Reassigned items are included, and filters may gain a taskUid
	 * key.
	 */
	@Override
	public List<Long> getApplicationInstanceEntityIdsByFilter(Long certificationId, String taskUid, Map<String, Object> filters) 
	{
		List<Long> result = new ArrayList<Long>();
		int rowsToFetch = 1000;
		PaginationContext paginationContext = new PaginationContext();
		paginationContext.setRowsToSkip(0);
		paginationContext.setRowsToFetch(1000);
		List<IDCApplicationInstance> applicationInstanceBatch = null;
		do {
			applicationInstanceBatch = getIDCApplicationInstancesByCertification(certificationId, taskUid, paginationContext, filters, false);
			if(applicationInstanceBatch != null) { 
				for(IDCApplicationInstance applicationInstance : applicationInstanceBatch) {
					result.add(applicationInstance.getEntityId());
				}
			}
			// The offset advances by the page size after every page, including a short one; the
			// while test then ends the loop.
			paginationContext.setRowsToSkip(paginationContext.getRowsToSkip() + rowsToFetch);
		} while(applicationInstanceBatch != null && applicationInstanceBatch.size() == rowsToFetch);

		return result;
	}

	/**
	 * Returns the account decision entity ids under a parent entity. Without a task UID it filters
	 * by parent and certification id. With one, it joins account-type task actions and filters by
	 * parent and task UID only. The HashSet collapses any repeated ids.
	 */
	@Override
	public Set<Long> getAccountEntityIdsByParent(Long certificationId, String taskUid, Long parentEntityId) 
	{
		String queryString = "SELECT CERTD_USER_ACCT.ENTITY_ID\n"
		+ "FROM CERTD_USER_ACCT\n";

		Object[] fixedParams = null;
		if (taskUid == null) {
			queryString += "WHERE CERTD_USER_ACCT.PARENT_ENTITY_ID = ? AND CERTD_USER_ACCT.CERT_ID = ?";

			fixedParams = new Object[2];
			fixedParams[0] = parentEntityId;
			fixedParams[1] = certificationId;
		} else {

		queryString += "join cert_task_action on CERTD_USER_ACCT.entity_id = cert_task_action.entity_id\n"
		+ "and cert_task_action.entity_type = " + CertificationConstants.EntityType.ACCOUNT.key() + "\n"
		+ "WHERE CERTD_USER_ACCT.PARENT_ENTITY_ID = ? and cert_task_action.task_uid = ?";

			fixedParams = new Object[2];
			fixedParams[0] = parentEntityId;
			fixedParams[1] = taskUid;
		}

		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, fixedParams, null, null, null, null, null);

		return new HashSet<Long>(DaoUtils.getListOfLongFromResultList(query.getResultList()));
	}

	/**
	 * Same as getAccountEntityIdsByParent, for CERTD_ACCT_ENT_ASGN rows and the account attribute
	 * value entity type.
	 */
	@Override
	public Set<Long> getAccountAttributeEntityIdsByParent(Long certificationId, String taskUid, Long parentEntityId) {
		String queryString = "SELECT CERTD_ACCT_ENT_ASGN.ENTITY_ID\n"
			+ "FROM CERTD_ACCT_ENT_ASGN\n";

		Object[] fixedParams = null;
		if (taskUid == null) {
			queryString += "WHERE CERTD_ACCT_ENT_ASGN.PARENT_ENTITY_ID = ? AND CERTD_ACCT_ENT_ASGN.CERT_ID = ?";

			fixedParams = new Object[2];
			fixedParams[0] = parentEntityId;
			fixedParams[1] = certificationId;
		} else {

		queryString += "join cert_task_action on CERTD_ACCT_ENT_ASGN.entity_id = cert_task_action.entity_id\n"
		+ "and cert_task_action.entity_type = " + CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE.key() + "\n"

		+ "WHERE CERTD_ACCT_ENT_ASGN.PARENT_ENTITY_ID = ? and cert_task_action.task_uid = ?";

			fixedParams = new Object[2];
			fixedParams[0] = parentEntityId;
			fixedParams[1] = taskUid;
		}


		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, fixedParams, null, null, null, null, null);

		return new HashSet<Long>(DaoUtils.getListOfLongFromResultList(query.getResultList()));
	}

	/**
	 * Looks up application instances by name, 1000 names per query, and concatenates the results
	 * in group order. For 2001 names the groups hold 1000, 1000 and 1. An empty list runs no query
	 * and returns an empty list.
	 */
	@Override
	public List<IDCApplicationInstance> getIDCApplicationInstances(List<String> applicationInstanceNames) throws DataAccessException
	{
		List<IDCApplicationInstance> applicationInstances = new ArrayList<IDCApplicationInstance>();
		int count =0;
		int batchNum = 0;
		
		int limit = 1000;
		
		List<List<String>> batches = new ArrayList<List<String>>();
		
		for ( String applicationInstanceName : applicationInstanceNames ) {

			if ( batchNum >= batches.size() ) 
				batches.add(new ArrayList<String>());

			List<String> batch = batches.get(batchNum);
		
			batch.add(applicationInstanceName);
		
			// count is the number of names placed so far. Each time it reaches a multiple of 1000,
			// the next name starts a new group.
			count++;
			if ( count % limit == 0 ) 
				batchNum++;
		}
		
		for ( List<String> batch : batches ) {	
			Query q = DaoUtils.getIDCApplicationInstancesByNames(getEntityManager(), batch);
			applicationInstances.addAll(q.getResultList());
		}
			
		return applicationInstances;
	}

	/**
	 * Inserts one CERTS_APP_INST row per instance, each through its own JdbcTemplate.update call
	 * outside the EntityManager. A null list inserts nothing.
	 */
	@Override
	public void insertIDCApplicationInstancesJDBC( List<IDCApplicationInstance> applicationInstances ) throws DataAccessException {
		if(applicationInstances != null) {
			String queryString = "INSERT INTO CERTS_APP_INST\n"
	       	+ "            (\n"
        	+ "                ID, IAM_ENDPOINT_ID, ENDPOINT_NAME, NAMESPACE_NAME, DESCRIPTION,\n"
        	+ "                CREATEUSER, CREATEDATE, UPDATEUSER, UPDATEDATE, ITEM_RISK, \n"
        	+ "                RISK_UPDATE_DATE, NAMESPACE_ID, AUDIT_OBJECTIVE, ENTITY_DISPLAY_NAME, ENTITY_TYPE, \n"
        	+ "                CATEGORY, DATA_OWNER\n"
        	+ "            ) \n"
        	+ "            VALUES \n"
        	+ "            (\n"
        	+ "                ?, ?, ?, ?, ?,\n"
        	+ "                ?, ?, ?, ?, ?,\n"
        	+ "                ?, ?, ?, ?, ?,\n"
        	+ "                ?, ?\n"
        	+ "            )";
	
			JdbcTemplate jdbcTemplate = getJdbcTemplate();
	
			for ( IDCApplicationInstance ai : applicationInstances ) {
				// Values follow the column list. The eleventh, for RISK_UPDATE_DATE, is always
				// null, and NAMESPACE_ID takes getIamApplicationInstanceId, the same value given
				// to IAM_ENDPOINT_ID.
				jdbcTemplate.update(queryString, new Object[] { 
		                ai.getId(),ai.getIamApplicationInstanceId(),ai.getName(),ai.getNamespaceName(),ai.getEntityDescription(),
		                ai.getCreateUser(), ai.getCreateDate(), ai.getUpdateUser(), ai.getUpdateDate(), ai.getItemRisk(), 
		                null, ai.getIamApplicationInstanceId(), ai.getAuditObjective(), ai.getEntityDisplayName(), ai.getEntityType(),
		                ai.getCategory(), ai.getDataOwner()
				});	
			}
		}
	}

	/**
	 * Inserts one CERTD_APP_INST decision row per instance, binding ten values in column order. A
	 * null list inserts nothing.
	 */
	@Override
	public void insertIDCCertApplicationInstancesJDBC(List<IDCApplicationInstance> applicationInstances) {
		if(applicationInstances != null) {
			String queryString = "INSERT INTO CERTD_APP_INST\n"
	       	+ "           (\n"
        	+ "               CERT_ID, ENDPOINT_ID, CERTIFIED_BY, CERTIFICATION_DATE, CERTIFIED,\n"
        	+ "               COMMENTS, \n"
        	+ "               ENTITY_ID,LAST_ACTION,LAST_REVIEWER_ID,LAST_REVIEWER_TASK_UID\n"
        	+ "           ) \n"
        	+ "           VALUES \n"
        	+ "           (\n"
        	+ "               ?, ?, ?, ?, ?,\n"
        	+ "               ?,\n"
        	+ "               ?, ?, ?, ?\n"
        	+ "           )";
        	
		JdbcTemplate jdbcTemplate = getJdbcTemplate();
		for (IDCApplicationInstance idcApplicationInstance : applicationInstances) {
			jdbcTemplate.update(queryString, new Object[] { 
				idcApplicationInstance.getCertificationId(), idcApplicationInstance.getId(), idcApplicationInstance.getCertifiedBy(), idcApplicationInstance.getCertificationDate(),
				idcApplicationInstance.getCertified(), idcApplicationInstance.getCertificationComments(),
				idcApplicationInstance.getEntityId(), idcApplicationInstance.getLastAction(),idcApplicationInstance.getLastReviewerId(), 
				idcApplicationInstance.getLastReviewerTaskUid(),
			});
		}
		}
	}

	/**
	 * All three named updates bind the same values in the same order: taskUid at 1, reviewerId at
	 * 2, certificationId at 3.
	 */
	@Override
	public void updateCertApplicationInstanceTaskInformation(Long certificationId, String taskUid, Long reviewerId) throws DataAccessException
	{
		// Application instance decisions
		Query query = getEntityManager().createNamedQuery("updateCertApplicationInstanceTaskInformation");
		query.setParameter(1, taskUid);
		query.setParameter(2, reviewerId);
		query.setParameter(3, certificationId);
		query.executeUpdate();

		// Account decisions
		query = getEntityManager().createNamedQuery("updateUserCertUserAccountTaskInformation");
		query.setParameter(1, taskUid);
		query.setParameter(2, reviewerId);
		query.setParameter(3, certificationId);
		query.executeUpdate();

		// Account attribute decisions
		query = getEntityManager().createNamedQuery("updateUserCertUserAccountAttrsTaskInformation");
		query.setParameter(1, taskUid);
		query.setParameter(2, reviewerId);
		query.setParameter(3, certificationId);
		query.executeUpdate();		
	}
	
	/**
	 * Runs three named statements in a fixed order, each bound only to the certification id at
	 * position 1.
	 */
	@Override
	public void initializeApplicationInstanceCertTask(Long certificationId) throws DataAccessException	{
		Query query = getEntityManager().createNamedQuery("initializeApplicationInstanceCertTask");
		query.setParameter(1, certificationId);
		query.executeUpdate();

		query = getEntityManager().createNamedQuery("insertTaskActionsForApplicationInstanceAccountAssignments");
		query.setParameter(1, certificationId);
		query.executeUpdate();

		query = getEntityManager().createNamedQuery("insertTaskActionsForApplicationInstanceEntitlementAssignments");
		query.setParameter(1, certificationId);
		query.executeUpdate();
	}

	/**
	 * Sets certified, last action, comments and certification date on the CERTD_APP_INST rows with
	 * the listed entity ids. ListBatcher hands out groups of 1000 ids, and each group gets one
	 * UPDATE.
	 */
	@Override
	public void updateApplicationInstanceTaskInfoForEntities(Integer action, String comments, 
		Date actionDate, List<Long> entityIds) throws DataAccessException {
		String queryString = "UPDATE CERTD_APP_INST\n" + 
			"SET CERTIFIED = ?,\n" + 
			"LAST_ACTION = ?,\n" + 
			"COMMENTS = ?,\n" + 
			"CERTIFICATION_DATE = ?\n" +
			"WHERE ENTITY_ID IN ";
		
		ListBatcher<Long> batcher = new ListBatcher<Long>(entityIds, 1000);
		while(batcher.hasValues()) {
		
			List<Long> userIdList = batcher.getValues();
			// Four fixed values come first: the action twice, for CERTIFIED and LAST_ACTION, then
			// the comments and the date. The ids fill slots from 4 on, so id k of the group,
			// counting from 0, lands in slot k + 4.
			Object[] predefinedParams = new Object[userIdList.size() + 4];
			predefinedParams[0] = action;
			predefinedParams[1] = action;
			predefinedParams[2] = comments;
			predefinedParams[3] = actionDate;
			String sql = queryString +
			  " ( " + DaoUtils.getQuestionMarks(userIdList) + " ) ";
			for (int i = 4; i < predefinedParams.length; i++) {
				predefinedParams[i] = userIdList.get(i-4);
			}
		
			Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), sql, predefinedParams, null, null, null, null, null);

			query.executeUpdate();
			// next() moves the batcher on after each update; the loop ends once hasValues reports
			// nothing left.
			batcher.next();
		}
	}
	 
	/**
	 * Loads a decision row by entity id without any task data. The CERTIFIED column feeds both
	 * LAST_ACTION and CERTIFIED, so the stored LAST_ACTION column is not read. getSingleResult
	 * throws unless exactly one row matches.
	 */
	@Override
	public IDCApplicationInstance getIDCCertApplicationInstanceByEntityId(Long entityId) throws DataAccessException {

	    String queryString = "SELECT\n" + 
			"CERT_ID,\n" + 
			"ENDPOINT_ID AS ID,\n" + 
			"ENTITY_ID,\n" + 
			"CERTIFIED AS LAST_ACTION,\n" + 
			"CERTIFIED AS CERTIFIED,\n" +
			"LAST_REVIEWER_ID,\n" + 
			"LAST_REVIEWER_TASK_UID\n" + 
			"FROM\n" + 
			"CERTD_APP_INST\n" + 
			"WHERE ENTITY_ID = ? ";


		Object[] fixedParams = new Object[1];
		fixedParams[0] = entityId;

		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, fixedParams, null, null, null, "idcApplicationInstance-with-certification-status", null);
		IDCApplicationInstance appInst = (IDCApplicationInstance) query.getSingleResult();
		return appInst;
	}

	/**
	 * Copies an instance decision row into another certification through a named statement. The
	 * new certification id, new entity id, certified and last action bind first. The original
	 * certification id, instance id and original entity id, which select the source row, bind
	 * after them.
	 */
	@Override
	public void copyIDCApplicationInstance(Long origCertId, Long newCertId, Long origEntityId, Long newEntityId, Integer certified, 
	          Integer lastAction, Long appInstId) throws DataAccessException {

		Query query = getEntityManager().createNamedQuery("copyIDCApplicationInstance")
				.setParameter(1, newCertId)
				.setParameter(2, newEntityId)
				.setParameter(3, certified)
				.setParameter(4, lastAction)
				.setParameter(5, origCertId)
				.setParameter(6, appInstId)
				.setParameter(7, origEntityId);

		query.executeUpdate();
	}

	/**
	 * Copies the account decision rows under the original parent into the new certification and
	 * parent. The new ids bind first, then the original ids.
	 */
	@Override
	public void copyIDCApplicationInstanceAccount(Long origCertId, Long newCertId, Long origParentEntityId, Long newParentEntityId) throws DataAccessException {
	    Query query = getEntityManager().createNamedQuery("copyUserAccountByAppInst")
	    		.setParameter(1, newCertId)
	    		.setParameter(2, newParentEntityId)
	    		.setParameter(3, origCertId)
	    		.setParameter(4, origParentEntityId);

		query.executeUpdate();
	}

	/**
	 * Uses the same parameter order as the account copy, applied to account attribute decision
	 * rows through a separate named statement.
	 */
	@Override
	public void copyIDCApplicationInstanceAccountAttr(Long origCertId, Long newCertId, Long origParentEntityId, Long newParentEntityId) {
		Query query = getEntityManager().createNamedQuery("copyIDCUserAccountAttrByAppInst")
				.setParameter(1, newCertId)
				.setParameter(2, newParentEntityId)
				.setParameter(3, origCertId)
				.setParameter(4, origParentEntityId);

		query.executeUpdate();
	}

	/**
	 * Writes each entity's decision into the table its entity type names through
	 * decisionTableName(), one UPDATE per entity keyed by entity_id. lastAction fills both
	 * certified and last_action. An empty set runs nothing.
	 */
	@Override
	public void updateDecisionTables(Set<CertificationEntity> entitiesToUpdate)	throws DataAccessException {
		for (CertificationEntity e : entitiesToUpdate) {
			CertificationConstants.EntityType t = e.getEntityType();
			String queryString = " update " + t.decisionTableName() + " \n " +
				" set certified = ?, last_action = ?, \n" + 
				" last_reviewer_id = ? ,\n" +
				" last_reviewer_task_uid = ? \n " +
				" where entity_id = ? \n";

			Object[] fixedParams = new Object[5];
			fixedParams[0] = e.getLastAction();
			fixedParams[1] = e.getLastAction();
			fixedParams[2] = e.getLastReviewerId();
			fixedParams[3] = e.getLastReviewerTaskUid();
			fixedParams[4] = e.getEntityId();
			
			Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, fixedParams, null, null, null, null, null);
			query.executeUpdate();
		}
	}

	/**
	 * The named query returns one number, which arrives as a BigDecimal and is narrowed to Long.
	 * getSingleResult throws when there is no row or more than one.
	 */
	@Override
	public Long getAssignedAccountByAcctId(Long certificationId, Long accountId) {
		Query query = getEntityManager().createNamedQuery("getAcctAsgnIdByAccountId")
				.setParameter(1, certificationId)
				.setParameter(2, accountId);
		return ((BigDecimal)query.getSingleResult()).longValue();
	}

	/**
	 * Same single-number pattern, keyed by certification and endpoint id. It likewise throws
	 * unless exactly one row matches.
	 */
	@Override
	public Long getAppInstIdByEndPointId(Long certificationId, Long endpointId) {
		Query query = getEntityManager().createNamedQuery("getAppInstIdByEndPointId")
				.setParameter(1, certificationId)
				.setParameter(2, endpointId);
		return ((BigDecimal)query.getSingleResult()).longValue();
	}

	/**
	 * Returns true only when there are no search criteria and the UDF map is null or empty. Any
	 * criteria object, even an empty one, or any UDF entry selects the full query.
	 */
	private boolean checkUseLiteQuery(SearchCriteria sc, Map<String, Object> udfMap) {
		if((sc == null) && (udfMap == null || udfMap.size() == 0)) {
			return true;
		}

		boolean ret = false;

		return ret;
	}

}
