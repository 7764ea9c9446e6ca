package oracle.iam.certification.dao.jpa;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import org.springframework.dao.DataAccessException;

public class JpaUserCertificationDaoImpl extends BaseJpaDao implements UserCertificationDao,
CertificationConstants {

	/**
	 * Closes the "SELECT COUNT(*) FROM (" wrapper in countIDCUsersByBatch. The "WHERE 1=1" lets
	 * filter clauses appended after it all start with "and".
	 */
	public static final String QUERY_TRAILER = " ) WHERE 1=1 ";

	private static final Set<String> IDC_USER_ATTRIBUTES_SET = new HashSet<>();

	@Override
	public Integer getPhaseOneDecision(Long entityId, EntityType entityType, Long certificationId) {

		String decTable = entityType.decisionTableName();
		StringBuffer query = new StringBuffer("SELECT P1_DECISION FROM ")
				.append(decTable).append(" WHERE ENTITY_ID = ? AND CERT_ID = ?");

		EntityManager em = getEntityManager();
		Query q = em.createNativeQuery(query.toString());
		q.setParameter(1, entityId);
		q.setParameter(2, certificationId);

		// getSingleResult throws when no row or more than one row matches. The cast assumes the
		// driver returns P1_DECISION as BigDecimal, and a null decision would throw here when
		// intValue is called.
		return ((BigDecimal) q.getSingleResult()).intValue();

	}

	@Override
	public IDCUser getIDCertUserByEntityIdAndTaskId(Long entityId, String taskUid) throws DataAccessException {
		final String queryString = new StringBuilder().append(" select\n"
			+ "certd_user.cert_id,\n"
			+ "certd_user.user_id as ID,\n"
			+ "certd_user.entity_id,\n"
			+ "cert_task_action.action as last_action,\n"
			+ "cert_task_action.action as works_for_me,\n"
			+ "cert_task_action.reviewer_id as last_reviewer_id,\n"
			+ "cert_task_action.task_uid as last_reviewer_task_uid,\n"
			+ "certd_user.reports_to,\n"
			+ "certd_user.phase_decision_conflict\n" + "from\n"
			+ "certd_user\n"
			+ "join cert_task_action on certd_user.entity_id = cert_task_action.entity_id\n"
			+ "and cert_task_action.entity_type = ")
			.append(EntityType.USER
					.key())
			.append("\n")
			.append("and certd_user.entity_id = :entityId and cert_task_action.task_uid = :taskUid ")
			.toString();

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("entityId", entityId);
		paramMap.put("taskUid", taskUid);

		return this.getIDCertUserByParams(queryString, paramMap);
	}

	@Override
	public Map<Long, Integer> getEntityIdDecisionMap(Long certificationId, EntityType entityType) {
		String decTable = entityType.decisionTableName();
		StringBuffer query = new StringBuffer("SELECT ENTITY_ID, ");

		// User line items keep their decision in WORKS_FOR_ME, and other entity types keep it in
		// CERTIFIED.
		if (EntityType.USER.equals(entityType)) {
			query.append("WORKS_FOR_ME");
		} else {
			query.append("CERTIFIED");
		}

		query.append(" FROM ").append(decTable).append(" WHERE CERT_ID = ?");

		Query q = getEntityManager().createNativeQuery(query.toString());

		q.setParameter(1, certificationId);
		List<Object[]> results = q.getResultList();
		Map<Long, Integer> returnMap = new HashMap<Long, Integer>();

		if (results != null) {
			for (Object[] o : results) {
				// Rows with a null entity id are skipped. A null decision is kept as a null map
				// value, so containsKey still reports the entity.
				if (o == null || o[0] == null) {
					continue;
				}
				// Native numeric columns come back as BigDecimal and are narrowed here to long and
				// int.
				returnMap.put(new Long(((BigDecimal) o[0]).longValue()), o[1] != null ? new Integer(((BigDecimal) o[1])
						.intValue()) : null);
			}
		}

		return returnMap;
	}

	@Override
	public Map<Long, Long> getIDCUserIdToEntityIdMap(Long certificationId) throws DataAccessException {
		Map<Long, Long> result = new HashMap<Long, Long>();

		EntityManager em = getEntityManager();
		Query q = em.createNativeQuery("SELECT USER_ID, ENTITY_ID FROM CERTD_USER WHERE CERT_ID = ?");
		q.setParameter(1, certificationId);

		List<Object[]> dbResult = q.getResultList();
		if (dbResult != null && dbResult.size() > 0) {
			for (Object[] row : dbResult) {
				// Each user id maps to one entity id. If a user id repeats within the
				// certification, the later row wins.
				result.put(new Long(((BigDecimal) row[0]).longValue()), new Long(((BigDecimal) row[1]).longValue()));
			}
		}

		return result;

	}

	@Override
	public Long getUserCertEntAsgnKeyByEntDefKey(Long certId, Long entDefKey) throws DataAccessException {
		final Object[] predefinedParams = { entDefKey, certId };
		// max() picks the single highest assignment id when several rows match. Parameter order is
		// the entitlement definition key, then the certification id.
		final Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), "select max(certs_acct_ent_asgn.id) from certs_acct_ent_asgn,"
				+ "certd_acct_ent_asgn,certs_account where\n"
				+ "certs_acct_ent_asgn.id = certd_acct_ent_asgn.account_attribute_id and\n"
				+ "certs_acct_ent_asgn.account_id = certs_account.id and\n"
				+ "certd_acct_ent_asgn.account_id = certs_account.id and "
						+ "certs_acct_ent_asgn.ent_defn_id = ?\n"
						+ "and certd_acct_ent_asgn.cert_id = ? \n ", predefinedParams,
				null, null, null, null, null);

		final List<?> list = query.getResultList();
		final Long entAsgnKey = DaoUtils.getLongFromResultList(list);
		return entAsgnKey;
	}

	@Override
	public void updateDecisionTables(final Set<CertificationEntity> entitiesToUpdate) throws DataAccessException {
		for (final CertificationEntity e : entitiesToUpdate) {
			final EntityType t = e.getEntityType();
			final String tableToUpdate = t.decisionTableName();
			final String decisionColumn = getDecisionColumnName(t);

			// The update is keyed on entity_id only, within that entity type's decision table.
			final String queryString = new StringBuilder().append(" update ").append(tableToUpdate)
					.append(" \n ").append(" set ").append(decisionColumn)
					.append(" = ?, \n").append(" last_action = ?, \n")
					.append(" last_reviewer_id = ? ,\n")
					.append(" last_reviewer_task_uid = ? \n ").append(" where entity_id = ? \n")
					.toString();

			// The last action is bound twice. It fills the decision column (works_for_me or
			// certified, picked by entity type) and also last_action.
			final Object[] fixedParams = { e.getLastAction(), e.getLastAction(), e.getLastReviewerId(),
					e.getLastReviewerTaskUid(), e.getEntityId() };
			final Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, fixedParams,
					null, null, null, null, null);
			query.executeUpdate();
		}
	}

	private String getDecisionColumnName(EntityType entityType) {
		String decisionColumn = " certified ";
		if (EntityType.USER.equals(entityType)) {
			decisionColumn = " works_for_me ";
		}
		return decisionColumn;
	}

	@Override
	public boolean isUserWithinUsers(Long iamUserId, Set<Long> userEntityIds) {

		int count = 0;

		if (userEntityIds == null || userEntityIds.isEmpty()) {
			return false;
		}

		// The ids are split into batches of batchSize so each IN list stays bounded. The per-batch
		// counts are summed, and any match in any batch yields true.
		final ListBatcher<Long> batcher = new ListBatcher<Long>(userEntityIds, batchSize);
		while (batcher.hasValues()) {

			// Slot 0 holds the IAM user id and slots 1 to n hold the batch ids. For example, a
			// batch of 3 ids gives 4 parameters, matching "iam_user_id = ?" plus three question
			// marks.
			final Object[] predefinedParams = new Object[batcher.getValues().size() + 1];
			predefinedParams[0] = iamUserId;

			final String queryString = " select count(entity_id) from certd_user \n"
					+ " join certs_user on certd_user.user_id = certs_user.id  "
					+ "where iam_user_id = ?  and entity_id in  ( " + DaoUtils.getQuestionMarks(batcher.getValues())
					+ " ) ";

			for (int i = 1; i < predefinedParams.length; i++) {
				predefinedParams[i] = batcher.getValues().get(i - 1);
			}
			final Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams,
					null, null, null, null, null);

			final List<?> list = query.getResultList();
			count = count + DaoUtils.getIntegerFromResultList(list);
			batcher.next();
		}

		return count > 0;
	}

  @Override
	public List<Long> getUserEntityIdsByFilter(Long certificationId, String taskUid, SearchCriteria sc, boolean excludeReassignedLineItems,List<String> udfFieldNames ) {
		
	  boolean useLiteQuery= checkUseLiteQuery(sc);
	  // Parameters bind positionally. Certification id comes first and task uid second, which
	  // matches the placeholders in both task-aware queries.
	  Object[] predefinedParams= new Object[1];
	  
	  if (taskUid != null) {
			predefinedParams= new Object[2];
			predefinedParams[0]=certificationId;
			predefinedParams[1]=taskUid; 
		} else {
			predefinedParams[0] = certificationId;
		}
		Map<String,QueryParam> paramResolverMap=new HashMap<String,QueryParam>();
		paramResolverMap.putAll(DaoQueries.IDC_USER_ATTRIBUTE_FILTER_MAP_NEW);
		String queryString = "select\n" + "certd_user.entity_id\n" + "from\n"
			+ "certs_user\n"
			+ "join certd_user on certs_user.id = certd_user.user_id and\n"
					+ "certd_user.cert_id= ?\n"
					+ "left join certd_user_acct on certd_user_acct.user_id = certs_user.id\n"
					+ "left join certs_account on certs_account.id = certd_user_acct.account_id\n"
					+ "left join certds_user_role_asgn on certds_user_role_asgn.user_id = certs_user.id\n"
					+ "left join certs_role on certs_role.id = certds_user_role_asgn.role_id\n"
					+ "left join certd_acct_ent_asgn on certd_acct_ent_asgn.user_id = certd_user.user_id and certd_acct_ent_asgn.account_id = certd_user_acct.account_id\n"
					+ "left join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id\n"
					+ "left join certs_usr_udf on certs_user.id = certs_usr_udf.idc_usr_key\n"
					+ " where 1=1\n";
		  if (useLiteQuery) {
			  queryString = "SELECT CERTD_USER.ENTITY_ID\n" + "FROM\n"
						+ "CERTS_USER\n"
						+ "JOIN CERTD_USER ON CERTS_USER.ID = CERTD_USER.USER_ID AND CERTD_USER.CERT_ID = ?\n"
						+ "LEFT JOIN CERTS_USR_UDF ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n"
						+ "WHERE 1=1\n";
		  }
		  
		  if (excludeReassignedLineItems) {
				queryString += " and ( certd_user.works_for_me is null or certd_user.works_for_me <> "
						+ LINE_ITEM_REASSIGNED + " ) ";
			}
		  
		  if (taskUid != null) {
			  // This drops the query built above, including the works_for_me exclusion. With a
			  // task uid, reassignment is judged from cert_task_action.action, which is appended
			  // below.
			  queryString = QUERY_ENTITY_ID_WITH_TASK_UID;
			  if (useLiteQuery) {
				  queryString = "SELECT CERTD_USER.ENTITY_ID\n" + "FROM\n"
							+ "CERTS_USER\n"
							+ "JOIN CERTD_USER ON CERTS_USER.ID = CERTD_USER.USER_ID AND CERTD_USER.CERT_ID = ?\n"
							+ "JOIN CERT_TASK_ACTION ON CERTD_USER.ENTITY_ID = CERT_TASK_ACTION.ENTITY_ID AND CERT_TASK_ACTION.TASK_UID = ? AND CERT_TASK_ACTION.ENTITY_TYPE = 9 "
							+ "LEFT JOIN CERTS_USR_UDF ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n"
							+ "WHERE 1=1\n";
			  }
		      
		      if (excludeReassignedLineItems) {
					queryString += " and ( cert_task_action.action is null or cert_task_action.action <> " + LINE_ITEM_REASSIGNED
							+ " ) ";
				}
				paramResolverMap.putAll(DaoQueries.ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASKUID_NEW);
			} else {
				paramResolverMap.putAll(DaoQueries.ID_CERT_USER_ATTRIBUTE_FILTER_MAP_NEW);
			}
			final Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams,
					udfFieldNames, DaoQueries.USER_UDF_COLUMN_MAP, sc, null, paramResolverMap,
					DaoQueries.ID_CERT_USER_SORT_FILTER_MAP, null, null, null);

			final List<Long> l = DaoUtils.getListOfLongFromResultList(query.getResultList());

			return l;
		}

  @Override
  public long getIndexForIDCUser(Long certificationId, String taskUid, long userId, SearchCriteria sc, List<String> udfFieldNames,
			PaginationContext context) {
  	long userIdx = -1;
  	// Ids of zero or less are not looked up and give -1, the same value as not found.
  	if (userId <= 0) {
  		return userIdx;
  	}
  	
  	String resultSetMapping = "idcUser-id-only";
  	
  	// Fetches the filtered list with the id-only mapping and excludes reassigned items. The
  	// returned index is the user's position in that list, or -1 if absent.
  	List<IDCUser> userList = getIDCUsersResultList(certificationId, taskUid, sc, false, true, udfFieldNames,  context, resultSetMapping);
  	
  	if (userList == null) {
  		return userIdx;
  	}
  	
  	for (int idx=0; idx<userList.size(); idx++) {
  		if (userId == userList.get(idx).getId().longValue()) {
  			userIdx = idx;
  			break;
  		}
  	}
  	
		return userIdx;
	}

  // The lite query is usable only when every filtered attribute is a plain IDC user attribute.
  private boolean checkUseLiteQuery(SearchCriteria sc) {
	boolean ret = false;
	if (sc==null || (sc.getFirstArgument() == null && sc.getSecondArgument() == null)) {
		ret = true;
	} else {
		List<String> scList = getSearchCriteriaList(sc);
		for (String scItem : scList) {
			// An empty leaf list leaves ret false, so the full query is used.
			if (IDC_USER_ATTRIBUTES_SET.contains(scItem)) {
				ret = true;
			} else {
				ret = false;
				break;
			}
		}
	}
	return ret;
}

	/**
	 * This flattens the criteria tree into its leaf attribute names. A node is a leaf only when
	 * neither argument is a nested SearchCriteria. For a leaf, the first argument is taken to be
	 * the attribute name and cast to String.
	 */
	private List<String> getSearchCriteriaList(SearchCriteria sc) {
	List<String> scList = new ArrayList<>();
	if (sc.getFirstArgument() instanceof SearchCriteria) {
		scList.addAll(getSearchCriteriaList((SearchCriteria) sc.getFirstArgument()));
	}
	if (sc.getSecondArgument() instanceof SearchCriteria) {
		scList.addAll(getSearchCriteriaList((SearchCriteria) sc.getSecondArgument()));
	}

	if (!(sc.getFirstArgument() instanceof SearchCriteria) && !(sc.getSecondArgument() instanceof SearchCriteria)) {
		scList.add((String) sc.getFirstArgument());
	}
	return scList;
}

@Override
public Long countIDCUsersByBatch(Long certificationId, String taskUid, SearchCriteria sc, boolean excludeReassignedLineItems, List<String> udfFieldNames, PaginationContext context) {
	
	boolean useLiteQuery= checkUseLiteQuery(sc);
	  
  Locale locale = ContextManager.getResolvedLocale();
  String searchQueryTrailer = QUERY_TRAILER;
  Map<String,QueryParam> paramResolverMap=new HashMap<String,QueryParam>();
  paramResolverMap.putAll(DaoQueries.IDC_USER_ATTRIBUTE_FILTER_MAP_NEW);
  Object[] predefinedParams= new Object[2];
  predefinedParams[0]=locale.getLanguage();
  predefinedParams[1]=certificationId;
	String queryString = "select  \n" + "distinct lkv.LKV_DECODED as employeetype,certs_user.*,\n"
			+ "certd_user.cert_id,\n" + "UPPER(certd_user.certified_by) AS certified_by,\n"
			+ "certd_user.certification_date,\n" + "certd_user.works_for_me,\n" + "certd_stats.percent_complete,\n"
			+ "certd_user.phase_decision_conflict,\n" + "certd_user.comments as cert_comments,\n"
			+ "certd_user.reports_to,\n" + "certd_user.entity_id,\n" + "certd_user.last_action,\n"
			+ "certd_user.last_reviewer_id,\n" + " certd_user.last_reviewer_task_uid\n" + " from\n"
			+ "certs_user\n" + "join certd_user on certs_user.id = certd_user.user_id \n"
			+ "join certd_stats on certd_user.entity_id=certd_stats.line_item_id and certd_user.cert_id=certd_stats.cert_id\n"
			+ "join lkv on certs_user.EMPLOYEETYPE = lkv.lkv_encoded and lkv.lkv_language = ?"
			+ " and lkv.lku_key = (select lku_key from lku where LKU_TYPE_STRING_KEY = 'Lookup.Users.Role') and\n"
			+ "certd_user.cert_id= ?\n"
			+ "left join certd_user_acct on certd_user_acct.user_id = certs_user.id\n"
			+ "left join certs_account on certs_account.id = certd_user_acct.account_id\n"
			+ "left join certds_user_role_asgn on certds_user_role_asgn.user_id = certs_user.id\n"
			+ "left join certs_role on certs_role.id = certds_user_role_asgn.role_id\n"
			+ "left join certd_acct_ent_asgn on certd_acct_ent_asgn.user_id = certd_user.user_id and certd_acct_ent_asgn.account_id = certd_user_acct.account_id\n"
			+ "left join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id\n"
			+ "left join certs_usr_udf on certs_user.id = certs_usr_udf.idc_usr_key\n" + " where 1=1\n";
	
	if (useLiteQuery) {
		// The lite count has no lkv join, so the language parameter is dropped and only the
		// certification id is bound.
		predefinedParams= new Object[1];
		predefinedParams[0]=certificationId;
		// COUNT(DISTINCT USER_ID) guards against the UDF left join yielding more than one row per
		// user.
		queryString = "SELECT COUNT(DISTINCT CERTD_USER.USER_ID) \n" + "FROM\n"
				+ "CERTS_USER\n"
				+ "JOIN CERTD_USER ON CERTS_USER.ID = CERTD_USER.USER_ID AND CERTD_USER.CERT_ID = ?\n"
				+ "LEFT JOIN CERTS_USR_UDF ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n" + "WHERE 1=1\n";
	}

	if (excludeReassignedLineItems) {
		queryString += " and ( certd_user.works_for_me is null or certd_user.works_for_me <> " + LINE_ITEM_REASSIGNED
				+ " ) ";
	}

	if (taskUid != null) {
		// The task-aware query binds language, certification id and task uid in that order. This
		// replaces the two-element array built above, so the order must match the placeholders in
		// QUERY_GET_CERTS_USER_WITH_TASK_UID.
		predefinedParams= new Object[3];
		predefinedParams[0]=locale.getLanguage();
		predefinedParams[1]=certificationId;
		predefinedParams[2]=taskUid; 
		// This replaces the query built above, including any reassigned-item clause already
		// appended to it. For the task path, that exclusion is applied again below against
		// cert_task_action.action instead.
		queryString = QUERY_GET_CERTS_USER_WITH_TASK_UID;
		 if (useLiteQuery) {
				predefinedParams= new Object[2];
				predefinedParams[0]=certificationId;
				predefinedParams[1]=taskUid; 
				queryString = "SELECT COUNT(*)\n" + "FROM\n"
							+ "CERTS_USER\n"
							+ "JOIN CERTD_USER ON CERTS_USER.ID = CERTD_USER.USER_ID AND CERTD_USER.CERT_ID = ?\n"
							+ "JOIN CERT_TASK_ACTION ON CERTD_USER.ENTITY_ID = CERT_TASK_ACTION.ENTITY_ID AND CERT_TASK_ACTION.TASK_UID = ? AND CERT_TASK_ACTION.ENTITY_TYPE = 9 "
							+ "LEFT JOIN CERTS_USR_UDF ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n"
							+ "WHERE 1=1\n";
				 }		  
		if (excludeReassignedLineItems) {
			queryString += " and ( cert_task_action.action is null or cert_task_action.action <> " + LINE_ITEM_REASSIGNED
					+ " ) ";
		}
		paramResolverMap.putAll(DaoQueries.ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASKUID_NEW);
	} else {
		paramResolverMap.putAll(DaoQueries.ID_CERT_USER_ATTRIBUTE_FILTER_MAP_NEW);
		}
	if (!useLiteQuery)
	{
		// The non-lite queries select detail rows, so they are wrapped as a subquery and counted;
		// the trailer passed below closes the parenthesis opened here. The lite queries already
		// select a count and get no trailer.
		StringBuilder bldr=new StringBuilder("SELECT COUNT(*) FROM (");
		bldr.append(queryString);
		queryString=bldr.toString();
	}
	final Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams, udfFieldNames,
			DaoQueries.USER_UDF_COLUMN_MAP, sc, context, paramResolverMap, DaoQueries.ID_CERT_USER_SORT_FILTER_MAP, null,
			null,  useLiteQuery ? null :searchQueryTrailer);
	// Paging a single-row count query means any skip of one or more rows returns no row.
	if (context != null) {
			query.setFirstResult(context.getRowsToSkip());
			query.setMaxResults(context.getRowsToFetch());
		}
		Long count=DaoUtils.getLongFromResultList(query.getResultList());
		return count;
	}
  
  @Override
	public List<IDCUser> getIDCUsersByBatch(Long certificationId, String taskUid, SearchCriteria sc, boolean excludeReassignedLineItems, List<String> udfFieldNames, PaginationContext context) {
		
		String resultSetMapping = "idcUser-with-certification-status";
		
		List<IDCUser> userList = getIDCUsersResultList(certificationId, taskUid, sc, true, excludeReassignedLineItems, udfFieldNames, 
				context, resultSetMapping);
		
		return userList;
	}

}
