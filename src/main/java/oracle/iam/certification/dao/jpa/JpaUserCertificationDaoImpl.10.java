package oracle.iam.certification.dao.jpa;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import javax.persistence.Query;

import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.beans.BeanUtils;
import org.springframework.dao.DataAccessException;

@SuppressWarnings({ "unchecked", "rawtypes", "unused" })
public class JpaUserCertificationDaoImpl extends BaseJpaDao implements UserCertificationDao, CertificationConstants {

	@Override
	public Long getUserCertPh2Pg2AppInstanceAccountItemCount(Long certificationId, String taskUid, Long appInstanceId,
			SearchCriteria sc, Map<String, Object> udfMap) throws DataAccessException {
		// A fresh map is filled from the shared predefined map so the clear() below never empties
		// the shared constant.
		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
		preDefinedResolveMap.putAll(DaoQueries.PREDEF_APP_INSTANCE_ACCOUNT_MAP_PH2PG2_NEW);

		Map<String, Object> preDefinedMap = new HashMap<String, Object>();
		preDefinedMap.put("certificationId", certificationId);
		preDefinedMap.put("endPointId", appInstanceId);
		Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();

		String queryString = null;
		
		// A null taskUid counts over the whole certification, not over one task.
		if(taskUid!=null) {
			// Restrict the count to the actions of the given task.
			preDefinedMap.put("taskUid", taskUid);
			preDefinedMap.put("entityType", EntityType.ACCOUNT.key());
			queryString = "SELECT\nCOUNT(CERTS_ACCOUNT.ID)\nFROM\nCERTS_ACCOUNT, CERTD_USER_ACCT, CERT_TASK_ACTION\nWHERE 1=1 AND\nCERTS_ACCOUNT.ID = CERTD_USER_ACCT.ACCOUNT_ID AND\nCERTD_USER_ACCT.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID\n";
		} else {
			queryString = DaoQueries.QUERY_GET_APP_INSTANCE_ACCOUNTS_COUNT_PH2PG2;
		}

		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		// The first pass gets no UDF maps; UDF columns are handled only by the catalog filter pass
		// below.
		queryString = DaoUtils.getQueryString(queryString, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap,
				resolvedQueryMap, null, null);

		// The maps are emptied so the second getQueryString pass adds only the catalog filter
		// conditions and does not repeat the predefined ones. resolvedQueryMap is kept, so bind
		// values from both passes pile up in the same order as their placeholders in the joined
		// SQL.
		preDefinedMap.clear();
		preDefinedResolveMap.clear();

		// Starting from " " makes the result just the filter fragment, which is then appended
		// after the base WHERE clause.
		String catalogFilterStr = DaoUtils.getQueryString(" ", preDefinedMap, preDefinedResolveMap, sc,
				DaoQueries.IDC_ACCT_USER_ATTRIBUTE_PH2PG2_FILTER_MAP_NEW, resolvedQueryMap, udfMap,
				DaoQueries.CATALOG_UDF_COLUMN_MAP);

		queryString = queryString + catalogFilterStr;

		Query q = DaoUtils.getNativeQuery(getEntityManager(), queryString, resolvedQueryMap, null, 0, null, null);

		// The native COUNT comes back as a BigDecimal, so it is narrowed to long here.
		return ((BigDecimal) q.getSingleResult()).longValue();
	}

	@Override
	public List<IDCEndPointUser> getUserCertPh2Pg2EntDefinitionEntAssignItemList(Long certificationId, String taskUid, Long entDefinitionId,
			PaginationContext context, SearchCriteria sc, Map<String, Object> udfMap) {
		// Copied for the same reason as in the count method: clear() later must not touch the
		// shared constant.
		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
		preDefinedResolveMap.putAll(DaoQueries.PREDEF_ENT_DEF_MAP_PH2PG2_NEW);

		Map<String, Object> preDefinedMap = new HashMap<String, Object>();
		preDefinedMap.put("certificationId", certificationId);
		preDefinedMap.put("entDefnId", entDefinitionId);
		Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();

		String queryString = null;
		// A null taskUid lists items for the whole certification; otherwise only rows joined to
		// this task's actions are returned.
		if (taskUid != null) {
			// Restrict the list to the actions of the given task.
			preDefinedMap.put("taskUid", taskUid);
			preDefinedMap.put("entityType", EntityType.ACCOUNT_ATTRIBUTE_VALUE.key());
			if(udfMap!=null && udfMap.size()>0){
				// When UDF filters are present the UDF table is left-joined, and DISTINCT keeps a
				// user from showing more than once.
				queryString = "SELECT \nDISTINCT CERTS_USER.*,\nCERTS_ACCOUNT.ACCOUNT_NAME,\nCERTD_ACCT_ENT_ASGN.CERT_ID,\nCERTD_ACCT_ENT_ASGN.USER_ID,\nCERTD_ACCT_ENT_ASGN.ACCOUNT_ID,\nCERTD_ACCT_ENT_ASGN.CERTIFIED,\nCERTD_ACCT_ENT_ASGN.COMMENTS AS CERT_COMMENTS,\nCERTD_ACCT_ENT_ASGN.CERTIFIED_BY,\nCERTD_ACCT_ENT_ASGN.CERTIFICATION_DATE,\nCERTD_ACCT_ENT_ASGN.STATUS_END_DATE,\nCERTD_ACCT_ENT_ASGN.REMEDIATION_STATUS,\nCERTD_ACCT_ENT_ASGN.REMEDIATION_DATE,\nCERTD_ACCT_ENT_ASGN.REMEDIATION_COMMENTS,\nCERT_TASK_ACTION.ACTION AS LAST_ACTION,\nCERT_TASK_ACTION.REVIEWER_ID as LAST_REVIEWER_ID,\nCERT_TASK_ACTION.TASK_UID as LAST_REVIEWER_TASK_UID,\nCERTD_ACCT_ENT_ASGN.ENTITY_ID AS ENTITY_ID,\nCERTD_ACCT_ENT_ASGN.PARENT_ENTITY_ID,\nCERTS_ACCT_ENT_ASGN.ATTRIBUTE_ID,\nCERTS_ACCT_ENT_ASGN.IAM_ATTR_VAL_ID,\nCERTS_ACCT_ENT_ASGN.ITEM_RISK,\nCERTS_ACCT_ENT_ASGN.SUMMARY_RISK AS ASSIGNMENT_SUMMARY_RISK,\nCERTS_ACCT_ENT_ASGN.PROVISIONED_BY_MECH,\nCERTS_ACCT_ENT_ASGN.PROV_BY,\nCERTS_ACCT_ENT_ASGN.LAST_CERTIFICATION_DECISION,\nCERTS_ACCT_ENT_ASGN.OPEN_SOD_VIOLATION,\nCERTS_ACCT_ENT_ASGN.LAST_CERT_RISK,\nCERTS_ACCT_ENT_ASGN.PROV_MECH_RISK,\nUSR.USR_DISPLAY_NAME AS IAM_USER_DISPLAY_NAME,\nUSR.USR_LOGIN AS IAM_USER_LOGIN,\nCERTD_ACCT_ENT_ASGN.P1_DECISION AS P1_DECISION,\nNVL(CERTD_ACCT_ENT_ASGN.P2_DECISION,-1) AS P2_DECISION\nFROM CERTS_USER   LEFT JOIN CERTS_USR_UDF\n  ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY,\nCERTD_ACCT_ENT_ASGN,CERTS_ACCT_ENT_ASGN,USR,CERT_TASK_ACTION ,CERTS_ACCOUNT\nWHERE 1=1 AND\nCERTS_USER.IAM_USER_ID=USR.USR_KEY AND\nCERTS_USER.ID=CERTD_ACCT_ENT_ASGN.USER_ID AND\nCERTS_ACCT_ENT_ASGN.ID=CERTD_ACCT_ENT_ASGN.ACCOUNT_ATTRIBUTE_ID AND\nCERTD_ACCT_ENT_ASGN.ACCOUNT_ID=CERTS_ACCOUNT.ID AND\nCERTD_ACCT_ENT_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID";
			}else{
				queryString = "SELECT \nCERTS_USER.*,\nCERTS_ACCOUNT.ACCOUNT_NAME,\nCERTD_ACCT_ENT_ASGN.CERT_ID,\nCERTD_ACCT_ENT_ASGN.USER_ID,\nCERTD_ACCT_ENT_ASGN.ACCOUNT_ID,\nCERTD_ACCT_ENT_ASGN.CERTIFIED,\nCERTD_ACCT_ENT_ASGN.COMMENTS AS CERT_COMMENTS,\nCERTD_ACCT_ENT_ASGN.CERTIFIED_BY,\nCERTD_ACCT_ENT_ASGN.CERTIFICATION_DATE,\nCERTD_ACCT_ENT_ASGN.STATUS_END_DATE,\nCERTD_ACCT_ENT_ASGN.REMEDIATION_STATUS,\nCERTD_ACCT_ENT_ASGN.REMEDIATION_DATE,\nCERTD_ACCT_ENT_ASGN.REMEDIATION_COMMENTS,\nCERT_TASK_ACTION.ACTION AS LAST_ACTION,\nCERT_TASK_ACTION.REVIEWER_ID as LAST_REVIEWER_ID,\nCERT_TASK_ACTION.TASK_UID as LAST_REVIEWER_TASK_UID,\nCERTD_ACCT_ENT_ASGN.ENTITY_ID AS ENTITY_ID,\nCERTD_ACCT_ENT_ASGN.PARENT_ENTITY_ID,\nCERTS_ACCT_ENT_ASGN.ATTRIBUTE_ID,\nCERTS_ACCT_ENT_ASGN.IAM_ATTR_VAL_ID,\nCERTS_ACCT_ENT_ASGN.ITEM_RISK,\nCERTS_ACCT_ENT_ASGN.SUMMARY_RISK AS ASSIGNMENT_SUMMARY_RISK,\nCERTS_ACCT_ENT_ASGN.PROVISIONED_BY_MECH,\nCERTS_ACCT_ENT_ASGN.PROV_BY,\nCERTS_ACCT_ENT_ASGN.LAST_CERTIFICATION_DECISION,\nCERTS_ACCT_ENT_ASGN.OPEN_SOD_VIOLATION,\nCERTS_ACCT_ENT_ASGN.LAST_CERT_RISK,\nCERTS_ACCT_ENT_ASGN.PROV_MECH_RISK,\nUSR.USR_DISPLAY_NAME AS IAM_USER_DISPLAY_NAME,\nUSR.USR_LOGIN AS IAM_USER_LOGIN,\nCERTD_ACCT_ENT_ASGN.P1_DECISION AS P1_DECISION,\nNVL(CERTD_ACCT_ENT_ASGN.P2_DECISION,-1) AS P2_DECISION\nFROM CERTS_USER,CERTD_ACCT_ENT_ASGN,CERTS_ACCT_ENT_ASGN,USR,CERT_TASK_ACTION,CERTS_ACCOUNT\nWHERE 1=1 AND\nCERTS_USER.IAM_USER_ID=USR.USR_KEY AND\nCERTS_USER.ID=CERTD_ACCT_ENT_ASGN.USER_ID AND\nCERTS_ACCT_ENT_ASGN.ID=CERTD_ACCT_ENT_ASGN.ACCOUNT_ATTRIBUTE_ID AND\nCERTD_ACCT_ENT_ASGN.ACCOUNT_ID=CERTS_ACCOUNT.ID AND\nCERTD_ACCT_ENT_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID";
			}
			
		} else {
			if(udfMap!=null && udfMap.size()>0){
				queryString = DaoQueries.QUERY_GET_ENT_DEF_PH2PG2_WITH_UDF;
			}
			else{
				queryString = DaoQueries.QUERY_GET_ENT_DEF_PH2PG2;
			}
			
		}

		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		queryString = DaoUtils.getQueryString(queryString, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap,
				resolvedQueryMap, udfMap, DaoQueries.USER_UDF_COLUMN_MAP);

		preDefinedMap.clear();
		preDefinedResolveMap.clear();

		String catalogFilterStr = DaoUtils.getQueryString(" ", preDefinedMap, preDefinedResolveMap, sc,
				DaoQueries.IDC_ENT_USER_ATTRIBUTE_PH2PG2_FILTER_MAP_NEW, resolvedQueryMap,udfMap,DaoQueries.USER_UDF_COLUMN_MAP);

		queryString = queryString + catalogFilterStr;

		Map<String, QueryParam> sortResolveMap = new HashMap<String, QueryParam>();

		// A sort clause is added only when a sort attribute is given; otherwise row order is
		// whatever the database returns.
		if (context != null && context.getSortAttribute() != null) {
			sortResolveMap.putAll(DaoQueries.IDC_ENT_ASSIGN_ITEM_SORT_PH2PG2_RESOLVE_MAP_NEW);
			String sortClause = DaoUtils.getSortClause(context.getSortAttribute(), context.getSortOrder(),
					sortResolveMap);
			queryString = queryString + sortClause;
		}
		// Wrapping the sorted query in an outer select lets the row window set below apply to the
		// already sorted rows.
		queryString = "select * from ( " + queryString + " ) WHERE 1=1 ";
		// The "endPointUserTPAD" mapping yields an Object[] per row: the user at index 0 and a
		// second column, passed on when loading task actions.
		Query q = DaoUtils.getNativeQuery(getEntityManager(), queryString, resolvedQueryMap, null, 0, "endPointUserTPAD", null);

		List<IDCEndPointUser> epUserList = new LinkedList<IDCEndPointUser>();

		// With no context, every matching row is returned unpaged.
		if (context != null) {
			q.setFirstResult(context.getRowsToSkip());
			q.setMaxResults(context.getRowsToFetch());
		}

		List<Object[]> list = q.getResultList();

		for (Object[] o : list) {
			IDCEndPointUser u = (IDCEndPointUser) o[0];
			IDCEndPointUser n = new IDCEndPointUser();
			// Properties are copied into a new IDCEndPointUser, so the list holds fresh objects
			// rather than the instances the query returned.
			BeanUtils.copyProperties(u, n);
			// Task actions are loaded per row, which means one extra lookup for each user on the
			// page.
			n.setTaskActions(getCertTaskActionsPh2Pg2(certificationId, o[1], u, EntityType.ACCOUNT_ATTRIBUTE_VALUE));
			epUserList.add(n);
		}

		return epUserList;
	}
	
	@Override
	public Long getUserCertPh2Pg2EntDefinitionEntAssignItemCount(Long certificationId, String taskUid,
			Long entDefinitionId, SearchCriteria sc, Map<String, Object> udfMap){
		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
		preDefinedResolveMap.putAll(DaoQueries.PREDEF_ENT_DEF_MAP_PH2PG2_NEW);

		Map<String, Object> preDefinedMap = new HashMap<String, Object>();
		preDefinedMap.put("certificationId", certificationId);
		preDefinedMap.put("entDefnId", entDefinitionId);
		Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();

		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		
		String queryString = null;
		if (taskUid != null) {
			// Restrict the count to the actions of the given task.
			preDefinedMap.put("taskUid", taskUid);
			preDefinedMap.put("entityType", EntityType.ACCOUNT_ATTRIBUTE_VALUE.key());
			if(udfMap!=null && udfMap.size()>0){
				// With the UDF left join, only distinct user ids are counted; without it every
				// joined row is counted.
				queryString = "SELECT \nCOUNT(DISTINCT(CERTS_USER.ID))\nFROM CERTS_USER LEFT JOIN CERTS_USR_UDF\n ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY,CERTD_ACCT_ENT_ASGN,CERTS_ACCT_ENT_ASGN,USR,CERT_TASK_ACTION\nWHERE 1=1 AND\nCERTS_USER.IAM_USER_ID=USR.USR_KEY AND\nCERTS_USER.ID=CERTD_ACCT_ENT_ASGN.USER_ID AND\nCERTS_ACCT_ENT_ASGN.ID=CERTD_ACCT_ENT_ASGN.ACCOUNT_ATTRIBUTE_ID AND\nCERTD_ACCT_ENT_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID";
			}else{
				queryString = "SELECT \nCOUNT(CERTS_USER.ID)\nFROM CERTS_USER,CERTD_ACCT_ENT_ASGN,CERTS_ACCT_ENT_ASGN,USR,CERT_TASK_ACTION\nWHERE 1=1 AND\nCERTS_USER.IAM_USER_ID=USR.USR_KEY AND\nCERTS_USER.ID=CERTD_ACCT_ENT_ASGN.USER_ID AND\nCERTS_ACCT_ENT_ASGN.ID=CERTD_ACCT_ENT_ASGN.ACCOUNT_ATTRIBUTE_ID AND\nCERTD_ACCT_ENT_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID";
			}
		}
		else {
			if(udfMap!=null && udfMap.size()>0){
				queryString = DaoQueries.QUERY_GET_ENT_DEF_COUNT_PH2PG2_WITH_UDF;
			}
			else{
				queryString = DaoQueries.QUERY_GET_ENT_DEF_COUNT_PH2PG2;
			}
		}
		queryString = DaoUtils.getQueryString(queryString, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap,
				resolvedQueryMap, null, null);

		preDefinedMap.clear();
		preDefinedResolveMap.clear();

		String catalogFilterStr = DaoUtils.getQueryString(" ", preDefinedMap, preDefinedResolveMap, sc,
				DaoQueries.IDC_ENT_USER_ATTRIBUTE_PH2PG2_FILTER_MAP_NEW, resolvedQueryMap, udfMap ,DaoQueries.USER_UDF_COLUMN_MAP);

		queryString = queryString + catalogFilterStr;

		Query q = DaoUtils.getNativeQuery(getEntityManager(), queryString, resolvedQueryMap, null, 0, null, null);

		return ((BigDecimal)q.getSingleResult()).longValue();
	}

	@Override
	public List<Long> getCertifierIdsByCertification(Long certificationId, EntityType entityType, Integer certifierType) throws DataAccessException {
		// Table and column names come from the entity type and are concatenated into the SQL; only
		// the certification id is bound.
		String snapShotTable = getSnapShotTableName(entityType);
		String decisionTable = entityType.decisionTableName();
		String joinColumn = getJoinColumnName(entityType);
		String queryString=null;
		// Role reviewers are read from data_owner_role. A null or any other certifierType reads
		// data_owner instead.
		if(certifierType!=null && certifierType.equals(ReviewerType.ROLE.getKey())) {
			queryString = " select distinct(data_owner_role) from " + snapShotTable + " join "
					+ decisionTable + " on " + snapShotTable + ".id =" + decisionTable + "." + joinColumn 
					+ " and " + decisionTable + ".cert_id= ?";
		}else {
			queryString = " select distinct(data_owner) from " + snapShotTable + " join "
					+ decisionTable + " on " + snapShotTable + ".id =" + decisionTable + "." + joinColumn
					+ " and " + decisionTable + ".cert_id= ?";
		}
		// The single positional parameter binds cert_id in the join condition.
		Object[] predefinedParams = new Object[1];
		predefinedParams[0] = certificationId;

		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams, null, null,
				null, null, null);

		return DaoUtils.getListOfLongFromResultList(query.getResultList());
	}
	
	@Override
	public List<Long> getDefaultCertifierIdsByCertification(Long certificationId, EntityType entityType) throws DataAccessException {
		String snapShotTable = getSnapShotTableName(entityType);
		String decisionTable = entityType.decisionTableName();
		String joinColumn = getJoinColumnName(entityType);
		String queryString = " select distinct(data_owner) from " + snapShotTable + " join "
				+ decisionTable + " on " + snapShotTable + ".id =" + decisionTable + "." + joinColumn
				+ " and " + decisionTable + ".cert_id= ? and "+ snapShotTable + ".data_owner_role is null";

		Object[] predefinedParams = new Object[1];
		predefinedParams[0] = certificationId;

		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams, null, null,
				null, null, null);

		return DaoUtils.getListOfLongFromResultList(query.getResultList());
	}

}
