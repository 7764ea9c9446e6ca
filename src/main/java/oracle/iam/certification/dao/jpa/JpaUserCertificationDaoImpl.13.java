package oracle.iam.certification.dao.jpa;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.UserCertificationFilters;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;

public class JpaUserCertificationDaoImpl extends BaseJpaDao implements UserCertificationDao, CertificationConstants {

	private Logger logger = SuperLogger.getLogger();


	/**
	 * Builds and runs the user list query for a certification. A null taskUid reads decisions from
	 * certd_user; a non-null taskUid reads them from cert_task_action for that task. When
	 * processAddedColumns is set, raw rows go through getIDCUserList; otherwise the mapped result
	 * is returned as is.
	 */
	private List<IDCUser> getIDCUsersResultList(Long certificationId, String taskUid, SearchCriteria sc, boolean processAddedColumns,
			boolean excludeReassignedLineItems, List<String> udfFieldNames, PaginationContext context, String resultSetMapping) {

		Object[] predefinedParams = null;

		Map<String, QueryParam> paramResolverMap = new HashMap<String, QueryParam>();
		String queryString = null;

		List<IDCUser> userList = null;
		boolean useLiteQuery = checkUseLiteQuery(sc);
		paramResolverMap.putAll(DaoQueries.IDC_USER_ATTRIBUTE_FILTER_MAP_NEW);

		Locale locale = ContextManager.getResolvedLocale();

		// The predefined parameter order must match the '?' placeholders in the chosen query:
		// language, then cert id, then task uid when present.
		if (taskUid == null) {
			predefinedParams = new Object[2];
			predefinedParams[0] = locale.getLanguage();

			predefinedParams[1] = certificationId;
			queryString = "select  \ndistinct lkv.LKV_DECODED as employeetype,certs_user.*,\ncertd_user.cert_id,\nUPPER(certd_user.certified_by) AS certified_by,\ncertd_user.certification_date,\ncertd_user.works_for_me,\ncertd_stats.percent_complete,\ncertd_user.phase_decision_conflict,\ncertd_user.comments as cert_comments,\ncertd_user.reports_to,\ncertd_user.entity_id,\ncertd_user.last_action,\ncertd_user.last_reviewer_id,\n certd_user.last_reviewer_task_uid\n from\ncerts_user\njoin certd_user on certs_user.id = certd_user.user_id \njoin certd_stats on certd_user.entity_id=certd_stats.line_item_id and certd_user.cert_id=certd_stats.cert_id\njoin lkv on certs_user.EMPLOYEETYPE = lkv.lkv_encoded and lkv.lkv_language = ? and lkv.lku_key = (select lku_key from lku where LKU_TYPE_STRING_KEY = 'Lookup.Users.Role') and\ncertd_user.cert_id= ?\nleft join certd_user_acct on certd_user_acct.user_id = certs_user.id\nleft join certs_account on certs_account.id = certd_user_acct.account_id\nleft join certds_user_role_asgn on certds_user_role_asgn.user_id = certs_user.id\nleft join certs_role on certs_role.id = certds_user_role_asgn.role_id\nleft join certd_acct_ent_asgn on certd_acct_ent_asgn.user_id = certd_user.user_id and certd_acct_ent_asgn.account_id = certd_user_acct.account_id\nleft join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id\nleft join certs_usr_udf on certs_user.id = certs_usr_udf.idc_usr_key\n where 1=1\n";
			// The lite query drops the optional left joins and DISTINCT. checkUseLiteQuery decides
			// from the criteria when those joined columns can be skipped.
			if(useLiteQuery) {
				queryString = "select  lkv.LKV_DECODED as employeetype,certs_user.*,\ncertd_user.cert_id,\nUPPER(certd_user.certified_by) AS certified_by,\ncertd_user.certification_date,\ncertd_user.works_for_me,\ncertd_stats.percent_complete,\ncertd_user.phase_decision_conflict,\ncertd_user.comments as cert_comments,\ncertd_user.reports_to,\ncertd_user.entity_id,\ncertd_user.last_action,\ncertd_user.last_reviewer_id,\ncertd_user.last_reviewer_task_uid\nfrom\ncerts_user\njoin certd_user on certs_user.id = certd_user.user_id\njoin certd_stats on certd_user.entity_id=certd_stats.line_item_id and certd_user.cert_id=certd_stats.cert_id\njoin lkv on certs_user.EMPLOYEETYPE = lkv.lkv_encoded and lkv.lkv_language = ? and lkv.lku_key = (select lku_key from lku where LKU_TYPE_STRING_KEY = 'Lookup.Users.Role') and\ncertd_user.cert_id = ?\nwhere 1=1\n";
			}
			if (excludeReassignedLineItems) {
				// A null works_for_me must be kept explicitly, because "<>" alone would drop rows
				// whose value is null.
				queryString += " and ( certd_user.works_for_me is null or certd_user.works_for_me <> " + LINE_ITEM_REASSIGNED + " ) ";
			}
			paramResolverMap.putAll(DaoQueries.ID_CERT_USER_ATTRIBUTE_FILTER_MAP_NEW);
		} else {
			predefinedParams = new Object[3];
			predefinedParams[0] = locale.getLanguage();
			predefinedParams[1] = certificationId;
			predefinedParams[2] = taskUid;

			queryString = QUERY_GET_CERTS_USER_WITH_TASK_UID;
			if(useLiteQuery)
				queryString = "select lkv.LKV_DECODED as employeetype, certs_user.*, certd_user.cert_id, UPPER(certd_user.certified_by) AS certified_by, \ncert_task_action.action_date as certification_date, cert_task_action.action \nas works_for_me, certd_stats.percent_complete, certd_user.phase_decision_conflict, \nNVL(certd_user.comments,cert_task_action.action_comments) as cert_comments, certd_user.reports_to, \ncertd_user.entity_id, cert_task_action.action as last_action, \ncert_task_action.reviewer_id as last_reviewer_id, cert_task_action.task_uid \nas last_reviewer_task_uid from\ncerts_user \njoin lkv on certs_user.EMPLOYEETYPE = lkv.lkv_encoded and lkv.lkv_language = ? and lkv.lku_key = (select lku_key from lku where LKU_TYPE_STRING_KEY = 'Lookup.Users.Role') \njoin certd_user on certs_user.id = certd_user.user_id and certd_user.cert_id= ? \njoin certd_stats on certd_user.entity_id = certd_stats.line_item_id and certd_user.cert_id= certd_stats.cert_id \njoin cert_task_action on certd_user.entity_id = cert_task_action.entity_id\n  and cert_task_action.task_uid = ? and cert_task_action.entity_type = 9 \nwhere 1=1\n";
			if (excludeReassignedLineItems) {
				// On the task path the reassigned check is made on the task action rather than on
				// certd_user.works_for_me.
				queryString += " and ( cert_task_action.action is null or cert_task_action.action <> " + LINE_ITEM_REASSIGNED + " ) ";
			}
			paramResolverMap.putAll(DaoQueries.ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASKUID_NEW);

		}

		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams, udfFieldNames,
			DaoQueries.USER_UDF_COLUMN_MAP, sc, context, paramResolverMap, DaoQueries.ID_CERT_USER_SORT_FILTER_MAP, resultSetMapping,
			null, null);

		// Pagination is applied after the query is built, so the row window covers the filtered
		// and sorted result. Without a context every matching row is returned.
		if (context != null) {
			query.setFirstResult(context.getRowsToSkip());
			query.setMaxResults(context.getRowsToFetch());
		}

		if (processAddedColumns) {
			userList = getIDCUserList(query.getResultList());
		} else {
			userList = query.getResultList();
		}
		return userList;
	}

	/**
	 * Builds a flat native query that unions roles, accounts and account attribute values for a
	 * certification. Content type 0 (or no content type in the criteria) includes all three, 1
	 * includes roles only, and 2 includes accounts and attributes. All branches share
	 * resolvedQueryMap, so the bind values are collected in the same order their fragments are
	 * appended.
	 */
	private Query getAccountAttributesByCertificationUserQueryOnly(Long certificationId, Long userId, String taskUid, SearchCriteria sc,
		PaginationContext context, Map<String, Object> udfMap) {
		boolean gather = false;
		int contentType = (DaoUtils.getContentTypeFromCriteria(sc) == null) ? 0 : DaoUtils.getContentTypeFromCriteria(sc).intValue();
		List<IDCAccountAttributeAndRoleWrapper> udwList = new LinkedList<IDCAccountAttributeAndRoleWrapper>();
		StringBuilder totQuery = new StringBuilder();
		StringBuilder query = new StringBuilder();
		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		Map<String, Object> preDefinedMap = new HashMap<String, Object>();
		Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();
		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
		Map<String, QueryParam> sortResolveMap = new HashMap<String, QueryParam>();

		if (userId != null)
			preDefinedMap.put(UserCertificationFilters.USER_ID.getId(), userId);
		preDefinedMap.put(UserCertificationFilters.CERT_ID.getId(), certificationId);
		if (taskUid != null)
			preDefinedMap.put(UserCertificationFilters.TASK_UID.getId(), taskUid);

		String queryFlatByRole = DaoQueries.FLAT_BY_ROLE;
		String queryFlatByAccounts = DaoQueries.FLAT_BY_ACCOUNTS;
		String queryFlatByAccountAttrs = DaoQueries.FLAT_BY_ACCOUNT_ATTRS;

		if (taskUid != null) {
			queryFlatByRole = DaoQueries.FLAT_BY_ROLE_AND_TASK_UID;
			queryFlatByAccounts = DaoQueries.FLAT_BY_ACCOUNTS_AND_TASK_UID;
			queryFlatByAccountAttrs = DaoQueries.FLAT_BY_ACCOUNT_ATTRS_AND_TASK_UID;
		}

		// Role and account branches must not both be appended without the UNION below. Any other
		// content type leaves totQuery empty.
		if (contentType == 0 || contentType == 1) {
			paramResolveMap.putAll(DaoQueries.IDC_ROLE_RESOLV_MAP_NEW);
			preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ROLE_MAP_NEW);
			String str = DaoUtils.getQueryString(queryFlatByRole, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap, resolvedQueryMap,
				udfMap, DaoQueries.CATALOG_UDF_COLUMN_MAP);
			totQuery.append(" \n" + str);
		}

		if (contentType == 0) {
			totQuery.append("\n UNION \n");
		}

		if (contentType == 0 || contentType == 2) {
			query = new StringBuilder();
			paramResolveMap.clear();
			paramResolveMap.putAll(DaoQueries.IDC_ACCOUNT_RESOLV_MAP_NEW);

			preDefinedResolveMap.clear();
			preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ACCOUNT_MAP_NEW);
			// preDefinedMap is rebuilt before each branch because each branch resolves its own
			// predefined filter set.
			preDefinedMap.clear();

			if (userId != null)
				preDefinedMap.put(UserCertificationFilters.USER_ID.getId(), userId);
			preDefinedMap.put(UserCertificationFilters.CERT_ID.getId(), certificationId);
			if (taskUid != null)
				preDefinedMap.put(UserCertificationFilters.TASK_UID.getId(), taskUid);
			String str = DaoUtils.getQueryString(queryFlatByAccounts, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap, resolvedQueryMap,
				udfMap, DaoQueries.CATALOG_UDF_COLUMN_MAP);
			totQuery.append(str);

			totQuery.append("\n UNION \n");
			paramResolveMap.clear();
			paramResolveMap.putAll(DaoQueries.IDC_ACCOUNT_ATTR_RESOLV_MAP_NEW);
			preDefinedResolveMap.clear();
			preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ACCOUNT_ATTR_MAP_NEW);
			preDefinedMap.clear();

			if (userId != null)
				preDefinedMap.put(UserCertificationFilters.USER_ID.getId(), userId);
			preDefinedMap.put(UserCertificationFilters.CERT_ID.getId(), certificationId);
			if (taskUid != null)
				preDefinedMap.put(UserCertificationFilters.TASK_UID.getId(), taskUid);
			str = DaoUtils.getQueryString(queryFlatByAccountAttrs, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap, resolvedQueryMap,
				udfMap, DaoQueries.CATALOG_UDF_COLUMN_MAP);
			totQuery.append("\n" + str);
			boolean hasContentTypeOnly = hasContentTypeOnly(sc);
			// Without an explicit sort and with only a content type filter, rows are grouped by role and account
			if ((context == null || context.getSortAttribute() == null) && hasContentTypeOnly) {
				gather = true;
			}

			// The sort resolvers are filled only when the account branch runs. With content type 1
			// and a sort attribute, getSortClause receives an empty map.
			if (context != null && context.getSortAttribute() != null) {

				sortResolveMap.putAll(DaoQueries.IDC_SORT_RESOLV_MAP);
				sortResolveMap.putAll(DaoQueries.CATALOG_INFO_SORT_PARAM_MAP);
			}
		}
		// The rownum ID gives each unioned row a unique key for the wrapper mapping, because
		// entity ids from different branches can repeat.
		String fullQuery = " select rownum as ID , IAM_ID, ROLE_ID, ATTRIBUTE_VALUE_ID, ATTRIBUTE_ID, ATTRIBUTE_VALUE, DEFINITION, SHORT_DESCRIPTION, ATTRIBUTE_NAME, ATTRIBUTE_LABEL, ACCOUNT_ID, NAME, ROLE_NAME, ACCOUNT_NAME, FIRST_NAME, LAST_NAME, ITEM_RISK, SUMMARY_RISK, LAST_CERTIFICATION_DECISION, PROVISIONED_BY_MECH, PROV_BY, OPEN_SOD_VIOLATIONS, CERTIFIED,PHASE_DECISION_CONFLICT, CERTIFIED_BY, CERTIFICATION_DATE,STATUS_END_DATE, USER_ID, COMMENTS, ENDPOINT_NAME, ENDPOINT_ID,CERTS_APP_INST_ID, NAMESPACE_NAME, AUDIT_OBJECTIVE, LAST_ACTION, LAST_REVIEWER_ID, LAST_REVIEWER_TASK_UID, ENTITY_ID, PARENT_ENTITY_ID, ENTITY_DISPLAY_NAME, ENTITY_NAME, ENTITY_TYPE, CATEGORY, DESCRIPTION, DATA_OWNER AS CERTIFIER_USER, DATA_OWNER_DISPLAY_NAME AS CERTIFIER_USER_DISPLAY_NAME,DATA_OWNER_LOGIN AS CERTIFIER_USER_LOGIN, DATA_OWNER, DATA_OWNER_DISPLAY_NAME, DATA_OWNER_LOGIN, DATA_LEVEL, ROLE_CATEGORY, RESOURCE_TYPE, RESULT_TYPE, CATALOG_ENTITY_KEY, LAST_CERT_RISK, PROV_MECH_RISK, SOD_RISK  FROM ( \n"	
				+ totQuery.toString() + " \n) WHERE 1=1 ";
		preDefinedMap.clear();
		preDefinedResolveMap.clear();

		// The outer filter is resolved against the unioned columns, and its bind values are
		// appended after the inner branches in resolvedQueryMap.
		String str = DaoUtils.getQueryString(" ", preDefinedMap, preDefinedResolveMap, sc, DaoQueries.CATALOG_INFO_FILTER_PARAM_MAP_NEW,
			resolvedQueryMap, null, null);
		fullQuery += str;

		// The grouping order applies only when there is no explicit sort, so a sort attribute in
		// the context always wins.
		if (gather) {
			fullQuery = fullQuery + " order by role_name, account_name, account_id , entity_type, attribute_name, entity_display_name ";
		} else if (context != null && context.getSortAttribute() != null) {
			String sortClause = DaoUtils.getSortClause(context.getSortAttribute(), context.getSortOrder(), sortResolveMap);
			fullQuery += sortClause;
		}

		logger.logp(Level.FINEST, "JpaUserCertificationDaoImpl", "getAccountAttributesByCertificationUserQueryOnly",
			"Final Query : [" + fullQuery + "], ResolvedQueryMap : " + resolvedQueryMap);
		EntityManager em = getEntityManager();
		Query q = DaoUtils.getNativeQuery(em, fullQuery, resolvedQueryMap, null, 0, "IDCAccountAttributeAndRoleWrapper", null);
		if (context != null) {
			q.setFirstResult(context.getRowsToSkip());
			q.setMaxResults(context.getRowsToFetch());
		}
		return q;
	}

	/**
	 * Collects the entity ids matching the criteria, grouped by entity type. Only types with at
	 * least one row get a key, so an empty result gives an empty map. Repeated ids collapse in the
	 * sets. When a context is given, only the current page's rows are counted.
	 */
	@Override
	public Map<EntityType, Set<Long>> getUserEntitlementEntityTypeMapByCriteria(Long certificationId, Long userId, String taskUid, SearchCriteria sc,
		PaginationContext context, Map<String, Object> udfMap) {

		Map<EntityType, Set<Long>> retMap = new HashMap<EntityType, Set<Long>>();
		Query q = getAccountAttributesByCertificationUserQueryOnly(certificationId, userId, taskUid, sc, context, udfMap);
		logger.logp(Level.FINEST, "JpaUserCertificationDaoImpl", "getUserEntitlementEntityTypeMapByCriteria", "Starting query at : "
			+ System.currentTimeMillis());
		List<Object[]> list = q.getResultList();
		logger.logp(Level.FINEST, "JpaUserCertificationDaoImpl", "getUserEntitlementEntityTypeMapByCriteria", "Finished query at : "
			+ System.currentTimeMillis());
		for (Object[] o : list) {
			IDCAccountAttributeAndRoleWrapper w = (IDCAccountAttributeAndRoleWrapper) o[0];
			Long entityId = w.getEntityId();
			// Result type: 1 = role, 2 = account, anything else = account attribute value
			Integer type = ((BigDecimal) o[1]).intValue();
			if (type == 1) {
				if (!retMap.containsKey(EntityType.USER_ROLE)) {
					retMap.put(EntityType.USER_ROLE, new HashSet<Long>());
				}
				Set<Long> entSet = retMap.get(EntityType.USER_ROLE);
				entSet.add(entityId);
			} else if (type == 2) {
				if (!retMap.containsKey(EntityType.ACCOUNT)) {
					retMap.put(EntityType.ACCOUNT, new HashSet<Long>());
				}
				Set<Long> entSet = retMap.get(EntityType.ACCOUNT);
				entSet.add(entityId);
			} else {
				if (!retMap.containsKey(EntityType.ACCOUNT_ATTRIBUTE_VALUE)) {
					retMap.put(EntityType.ACCOUNT_ATTRIBUTE_VALUE, new HashSet<Long>());
				}
				Set<Long> entSet = retMap.get(EntityType.ACCOUNT_ATTRIBUTE_VALUE);
				entSet.add(entityId);
			}
		}
		return retMap;
	}
}
