package oracle.iam.certification.dao.jpa;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.PaginationContext;

/**
 * JPA implementation of the user certification DAO.
 */
@SuppressWarnings("unchecked")
public class JpaUserCertificationDaoImpl extends BaseJpaDao implements UserCertificationDao, CertificationConstants {

	/**
	 * Builds the flat IDC query (roles, accounts and account attributes), applies paging,
	 * sorting and filters, runs it, and groups the results.
	 */
	@Override
	public List<IDCAccountAttributeAndRoleWrapper> getIDCAccountAttributesFlatByCertificationAndUser(Long certificationId,
			Long userId, String taskUid, PaginationContext context, Map<String, Object> params, Map<String, Object> udfMap) {

		boolean gather = false;

		int contentType = 0;

		if ((params != null) && (params.get("contentType") != null)) {
			contentType = (Integer) params.get("contentType");
		}

		List<IDCAccountAttributeAndRoleWrapper> retList = new LinkedList<IDCAccountAttributeAndRoleWrapper>();

		StringBuilder totQuery = new StringBuilder();

		StringBuilder query = new StringBuilder();

		// Shared by every getParamStr call below, so the bind parameters pile up in the order the
		// subqueries are appended; reordering the calls would misalign them.
		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();

		Map<String, Object> preDefinedMap = new HashMap<String, Object>();

		Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();

		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();

		Map<String, QueryParam> sortResolveMap = new HashMap<String, QueryParam>();

		if (userId != null) {
			preDefinedMap.put("userId", userId);
		}

		preDefinedMap.put("certificationId", certificationId);

		if (taskUid != null) {
			preDefinedMap.put("taskUid", taskUid);
		}

		String queryFlatByRole = DaoQueries.FLAT_BY_ROLE;

		String queryFlatByAccounts = DaoQueries.FLAT_BY_ACCOUNTS;

		String queryFlatByAccountAttrs = DaoQueries.FLAT_BY_ACCOUNT_ATTRS;

		if (taskUid != null) {
			queryFlatByRole = DaoQueries.FLAT_BY_ROLE_AND_TASK_UID;
			queryFlatByAccounts = DaoQueries.FLAT_BY_ACCOUNTS_AND_TASK_UID;
			queryFlatByAccountAttrs = DaoQueries.FLAT_BY_ACCOUNT_ATTRS_AND_TASK_UID;
		}

		// Summed over all subqueries and passed to getNativeQuery along with the accumulated bind
		// parameters.
		int anyAttrs = 0;

		// contentType 0 unions the role query with the account and account-attribute queries, 1
		// runs only the role query and 2 runs only the two account queries.
		if ((contentType == 0) || (contentType == 1)) {
			paramResolveMap.putAll(DaoQueries.IDC_ROLE_RESOLV_MAP);
			preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ROLE_MAP);
			anyAttrs = DaoUtils.getParamStr(queryFlatByRole, preDefinedMap, preDefinedResolveMap, params, paramResolveMap,
					sortResolveMap, resolvedQueryMap, query);
			totQuery.append(query.toString());
			// Each subquery gets its UDF conditions appended right after it, before the next
			// UNION.
			totQuery = appendUDFParam(totQuery, udfMap);
		}

		if (contentType == 0) {
			totQuery.append(" UNION ");
		}

		if ((contentType == 0) || (contentType == 2)) {

			query = new StringBuilder();

			// The resolve maps and predefined values are reset and rebuilt for each subquery,
			// because each one uses its own column mapping.
			paramResolveMap.clear();
			paramResolveMap.putAll(DaoQueries.IDC_ACCOUNT_RESOLV_MAP);
			preDefinedResolveMap.clear();
			preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ACCOUNT_MAP);
			preDefinedMap.clear();

			if (userId != null) {
				preDefinedMap.put("userId", userId);
			}

			preDefinedMap.put("certificationId", certificationId);

			if (taskUid != null) {
				preDefinedMap.put("taskUid", taskUid);
			}

			anyAttrs += DaoUtils.getParamStr(queryFlatByAccounts, preDefinedMap, preDefinedResolveMap, params, paramResolveMap,
					sortResolveMap, resolvedQueryMap, query);
			totQuery.append(query.toString());
			totQuery = appendUDFParam(totQuery, udfMap);
			totQuery.append(" UNION ");

			query = new StringBuilder();
			paramResolveMap.clear();
			paramResolveMap.putAll(DaoQueries.IDC_ACCOUNT_ATTR_RESOLV_MAP);
			preDefinedResolveMap.clear();
			preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ACCOUNT_ATTR_MAP);
			preDefinedMap.clear();

			if (userId != null) {
				preDefinedMap.put("userId", userId);
			}

			preDefinedMap.put("certificationId", certificationId);

			if (taskUid != null) {
				preDefinedMap.put("taskUid", taskUid);
			}

			anyAttrs += DaoUtils.getParamStr(queryFlatByAccountAttrs, preDefinedMap, preDefinedResolveMap, params,
					paramResolveMap, sortResolveMap, resolvedQueryMap, query);
			totQuery.append(query.toString());
			totQuery = appendUDFParam(totQuery, udfMap);

			// Threshold on the number of entries in params, with one more allowed when a taskUid
			// is given. For example, without a taskUid, 3 entries still allow grouping and a
			// fourth disables it. Grouping is decided only here, so with contentType 1 it stays
			// false.
			Integer gatherRequiredCutOff = null;
			if (taskUid != null) {
				gatherRequiredCutOff = 4;
			}
			else {
				gatherRequiredCutOff = 3;
			}

			// Results are grouped only when neither sorting nor extra filter parameters are present
			if ((context != null && context.getSortAttribute() != null) || (params.size() > gatherRequiredCutOff.intValue())) {
				gather = false;
			}
			else {
				gather = true;
			}

			// Sort entries are added to params and sortResolveMap only after the three subqueries
			// are built, so sorting is resolved once, on the outer wrapping query.
			if ((context != null) && (context.getSortAttribute() != null)) {
				params.put("sortAttribute", context.getSortAttribute());
				params.put("sortOrder", context.getSortOrder());
				sortResolveMap.putAll(DaoQueries.IDC_SORT_RESOLV_MAP);
				sortResolveMap.putAll(DaoQueries.CATALOG_INFO_SORT_PARAM_MAP);
			}
		}

		// Wraps the union so that filters and sorting apply to the combined rows. WHERE 1=1 lets
		// the resolved filters be appended as AND clauses.
		String fullQuery = " select rownum as ID , IAM_ID, ROLE_ID, ATTRIBUTE_VALUE_ID, ATTRIBUTE_ID, ATTRIBUTE_VALUE, DEFINITION, SHORT_DESCRIPTION, ATTRIBUTE_NAME, ATTRIBUTE_LABEL, ACCOUNT_ID, NAME, ACCOUNT_NAME, FIRST_NAME, LAST_NAME, ITEM_RISK, SUMMARY_RISK, LAST_CERTIFICATION_DECISION, PROVISIONED_BY_MECH, PROV_BY, OPEN_SOD_VIOLATIONS, CERTIFIED, CERTIFIED_BY, CERTIFICATION_DATE,STATUS_END_DATE, USER_ID, COMMENTS, ENDPOINT_NAME, ENDPOINT_ID,CERTS_APP_INST_ID, NAMESPACE_NAME, AUDIT_OBJECTIVE, LAST_ACTION, LAST_REVIEWER_ID, LAST_REVIEWER_TASK_UID, ENTITY_ID, PARENT_ENTITY_ID, ENTITY_DISPLAY_NAME, ENTITY_NAME, ENTITY_TYPE, CATEGORY, DESCRIPTION, DATA_OWNER AS CERTIFIER_USER, DATA_OWNER_DISPLAY_NAME AS CERTIFIER_USER_DISPLAY_NAME,DATA_OWNER_LOGIN AS CERTIFIER_USER_LOGIN, DATA_OWNER, DATA_OWNER_DISPLAY_NAME, DATA_OWNER_LOGIN, DATA_LEVEL, ROLE_CATEGORY, RESOURCE_TYPE, RESULT_TYPE, LAST_CERT_RISK, PROV_MECH_RISK FROM ( " + totQuery.toString() + " ) WHERE 1=1 ";

		EntityManager em = getEntityManager();

		StringBuilder filterableFullQuery = new StringBuilder();

		DaoUtils.getParamStr(fullQuery, null, null, params, DaoQueries.CATALOG_INFO_FILTER_PARAM_MAP, sortResolveMap, resolvedQueryMap,
				filterableFullQuery);

		Query q = DaoUtils.getNativeQuery(em, filterableFullQuery.toString(), resolvedQueryMap, params, anyAttrs,
				"IDCAccountAttributeAndRoleWrapper", null);

		// Paging is done by the database, so the grouping below reorders only the rows of the
		// current page.
		if (context != null) {
			q.setFirstResult(context.getRowsToSkip());
			q.setMaxResults(context.getRowsToFetch());
		}

		List<IDCAccountAttributeAndRoleWrapper> roles = new LinkedList<IDCAccountAttributeAndRoleWrapper>();
		List<IDCAccountAttributeAndRoleWrapper> accounts = new LinkedList<IDCAccountAttributeAndRoleWrapper>();

		Map<Long, List<IDCAccountAttributeAndRoleWrapper>> attrs = new HashMap<Long, List<IDCAccountAttributeAndRoleWrapper>>();

		List<Object[]> list = q.getResultList();

		if (gather) {
			for (Object[] o : list) {

				IDCAccountAttributeAndRoleWrapper w = (IDCAccountAttributeAndRoleWrapper) o[0];

				// The second column carries the row kind: 1 is a role, 2 is an account, and
				// anything else is an account attribute value. It is read as a BigDecimal because
				// it is a numeric column of a native query.
				Integer type = ((BigDecimal) o[1]).intValue();

				if (type.intValue() == 1) {
					roles.add(w);

					w.setEntityType(CertificationConstants.EntityType.USER_ROLE);

				}

				else if (type.intValue() == 2) {

					accounts.add(w);

					w.setEntityType(CertificationConstants.EntityType.ACCOUNT);

					// An account gets an empty attribute list even when it has no attributes, so
					// it still has an entry when it is emitted below.
					if (!attrs.containsKey(w.getAccountId())) {
						attrs.put(w.getAccountId(), new LinkedList<IDCAccountAttributeAndRoleWrapper>());
					}
				}

				else {
					w.setEntityType(CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE);

					Long v = w.getAccountId();
					List<IDCAccountAttributeAndRoleWrapper> aList = attrs.get(v);
					if (aList != null) {
						aList.add(w);
					}
					else {
						LinkedList<IDCAccountAttributeAndRoleWrapper> ll = new LinkedList<IDCAccountAttributeAndRoleWrapper>();
						ll.add(w);
						attrs.put(w.getAccountId(), ll);
					}
				}
			}

			// The grouped output lists all roles first, then each account immediately followed by
			// its own attributes.
			for (IDCAccountAttributeAndRoleWrapper role : roles) {
				retList.add(role);
			}

			for (IDCAccountAttributeAndRoleWrapper acct : accounts) {
				retList.add(acct);

				List<IDCAccountAttributeAndRoleWrapper> aList = attrs.get(acct.getAccountId());
				for (IDCAccountAttributeAndRoleWrapper attribute : aList) {
					retList.add(attribute);
				}
				// Removing the account leaves in attrs only the attributes whose account row is
				// not on this page; those are appended at the end.
				attrs.remove(acct.getAccountId());
			}

			if (attrs.keySet() != null) {
				for (Long accountId : attrs.keySet()) {
					retList.addAll(attrs.get(accountId));
				}
			}
		}
		else {
			// Without grouping, rows keep the order returned by the query and only have their
			// entity type set.
			for (Object[] o : list) {

				IDCAccountAttributeAndRoleWrapper w = (IDCAccountAttributeAndRoleWrapper) o[0];
				retList.add(w);

				Integer type = ((BigDecimal) o[1]).intValue();

				if (type.intValue() == 1) {

					w.setEntityType(CertificationConstants.EntityType.USER_ROLE);

				}

				else if (type.intValue() == 2) {

					w.setEntityType(CertificationConstants.EntityType.ACCOUNT);
				}

				else {
					w.setEntityType(CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE);

				}
			}

		}

		return retList;
	}
}
