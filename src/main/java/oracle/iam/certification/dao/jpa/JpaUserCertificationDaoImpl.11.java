package oracle.iam.certification.dao.jpa;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.oimcommon.utils.ListBatcher;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * DAO for certification decision and snapshot tables. It builds native SQL from table and column
 * names chosen by entity type, and binds every value as a parameter.
 */
public class JpaUserCertificationDaoImpl extends BaseJpaDao
		implements UserCertificationDao, CertificationConstants {

	/**
	 * @see oracle.iam.certification.dao.UserCertificationDao#getCertifierIdsAndTypeMapByCertificationJDBC
	 */
	@Override
	public Map<Integer, List<Long>> getCertifierIdsAndTypeMapByCertificationJDBC(
			final Long certificationId, EntityType entityType)
			throws DataAccessException {

		// The snapshot table, decision table and join column must all come from the same entity
		// type, or the join in the query pairs unrelated ids.
		String snapShotTable = getSnapShotTableName(entityType);
		String decisionTable = entityType.decisionTableName();
		String joinColumn = getJoinColumnName(entityType);
		
		Map<Integer, List<Long>> certifierTypeIdListMap = new HashMap<Integer, List<Long>>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cert_id", certificationId);

		// DISTINCT works on the pair (owner, owner type). The same owner id can therefore appear
		// under more than one type key, but only once within a type's list. Rows with a null owner
		// or null type are excluded here, so the casts below never see null.
		String queryString = " SELECT DISTINCT DATA_OWNER, DATA_OWNER_TYPE FROM " + snapShotTable + " JOIN "+ decisionTable + " " +
				"ON " + snapShotTable +".id ="+ decisionTable +"."+joinColumn+" AND "+ decisionTable +".cert_id= :cert_id and data_owner is not null and data_owner_type is not null ";
		NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
		List<Map<String, Object>> rows = jTemplate.queryForList(queryString, params);
		for (Map o : rows) {
			// The numeric columns come back from the JDBC driver as BigDecimal, so they are cast
			// and narrowed rather than read as Long.
			Long certifierId = ((BigDecimal) o.get("DATA_OWNER")).longValue();
			
			Integer certifierType = null; 
			certifierType = ((BigDecimal)o.get("DATA_OWNER_TYPE")).intValue();
			// Groups owner ids by type. For example, rows (10,1), (11,1) and (20,2) give
			// {1=[10,11], 2=[20]}. If there are no rows, the map is empty.
			List<Long> certifierIds = certifierTypeIdListMap.get(certifierType);
			if(certifierIds == null){
				certifierIds = new ArrayList<Long>();
				certifierTypeIdListMap.put(certifierType,certifierIds);
			}
			certifierIds.add(certifierId);
		}

		return certifierTypeIdListMap;
	}
	/**
	 * This method returns the column name to be used to join snapshot table and decision table to derive certifier
	 * @param entityType
	 */
	private String getJoinColumnName(CertificationConstants.EntityType entityType){
		String columnName = "";
		switch(entityType){
			case USER_ROLE: columnName = " role_id ";
							break;
			case ACCOUNT: columnName = " account_id ";
							break;
			case ACCOUNT_ATTRIBUTE_VALUE: columnName = " account_attribute_id ";
							break;
			default: break;
		}
		return columnName;
	}
	/**
	 * The names are padded with spaces so they can be concatenated straight into SQL.
	 */
	private String getSnapShotTableName(CertificationConstants.EntityType entityType) {
		String tableToUpdate = "";
		switch (entityType) {
			case USER_ROLE: tableToUpdate = " certs_role ";
							break;
			case ACCOUNT: tableToUpdate = " certs_account ";
							break;
			case ACCOUNT_ATTRIBUTE_VALUE: tableToUpdate = " certs_acct_ent_asgn ";
							break;
			default: break;
		}
		return tableToUpdate;
	}

 
	/**
	 * @see oracle.iam.certification.dao.UserCertificationDao#getPhase2EntitiesByCertifier
	 */
	@Override
	public List<CertificationEntity> getPhase2EntitiesByCertifier(Long certificationId, Long certifierId,
			EntityType entityType, Integer certState, Integer reviewerType) throws DataAccessException {

		 
		String decisionTable = entityType.decisionTableName();
		String snapShotTable = getSnapShotTableName(entityType);
		String joinColumn = getJoinColumnName(entityType);
		
		// The order of these values must match the order of the '?' placeholders in the query: the
		// two works_for_me exclusions, then owner, cert id, entity type and state.
		Object[] predefinedParams = new Object[6];
		int paramIndex =0;
		predefinedParams[paramIndex++] = CertificationConstants.LINE_ITEM_REVOKED;
		predefinedParams[paramIndex++] = CertificationConstants.LINE_ITEM_REASSIGNED;
		predefinedParams[paramIndex++] = certifierId;
		predefinedParams[paramIndex++] = certificationId;
		predefinedParams[paramIndex++] = entityType != null ? entityType.key() : null;
		predefinedParams[paramIndex++] = certState;
		
		String dataOwner = "data_owner";
		// Role reviewers are matched on the role owner column instead of the user owner column.
		// Any other or null reviewer type uses data_owner.
		if(reviewerType !=null && reviewerType.equals(ReviewerType.ROLE.getKey())){
			dataOwner = "data_owner_role";
		}


		// "rownum as id" gives each row a synthetic id for the certificationEntity result mapping.
		// It is not a stable entity id between calls.
		String queryString = new StringBuilder().append(" select rownum as id, cert_task_action.entity_id,cert_task_action.entity_type,\n")
				 .append(" cert_task_action.parent_entity_id, cert_task_action. parent_entity_type\n,CERTS_USER.IAM_USER_ID IAM_USER_ID \n")
				 .append("from cert_task_action \n")
				 .append("join ").append(decisionTable).append("\n")
				 .append("on cert_task_action.entity_id=").append(decisionTable).append(".entity_id \n")
				 .append("join CERTD_USER \n")
				 .append("on ").append(decisionTable).append(".parent_entity_id = CERTD_USER.entity_id \n")
				 .append("join CERTS_USER \n")
				 .append("on CERTD_USER.USER_ID =  CERTS_USER.ID \n")
				 .append("where  CERTD_USER.works_for_me <> ? and CERTD_USER.works_for_me <> ? and ")
				 .append(decisionTable).append(".").append(joinColumn).append(" in (\n")
				 .append("select id from \n")
				 .append(snapShotTable).append(" where \n")
				 .append( dataOwner).append(" = ? ").append("\n ) and ")
				 .append(decisionTable).append(".cert_id=? and ")
				 .append(" cert_task_action.entity_type=? and cert_task_action.cert_state = ? ").toString();

		Query query =  DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams,
				null, null, null, "certificationEntity", null);
		return	query.getResultList();

	}

	/**
	 * Entitlement rows with no owner of their own fall back to the owner of their parent account.
	 * This returns the distinct account owners for such rows in this certification.
	 */
	@Override
	public List<Long> getAppInstanceCertifiersForOrphanEntitlements(Long certificationId, Integer reviewerType) throws DataAccessException {
		String queryString = " select distinct(certs_account.data_owner)\n"
                + " from certs_account \n"
                + " join certs_acct_ent_asgn on certs_acct_ent_asgn.data_owner is null \n"
                + " and certs_acct_ent_asgn.account_id = certs_account.id \n "
                + " join certd_acct_ent_asgn on \n"
                + " ( certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id \n"
                + " and certd_acct_ent_asgn.cert_id= ? )\n";
		// For role reviewers, an entitlement counts as orphan only when both its user owner and
		// its role owner are null, and the role owner of the account is returned.
		if(reviewerType !=null && reviewerType.equals(ReviewerType.ROLE.getKey())){
			queryString = " select distinct(certs_account.data_owner_role)\n"
					+ " from certs_account \n"
					+ " join certs_acct_ent_asgn on certs_acct_ent_asgn.data_owner is null and certs_acct_ent_asgn.data_owner_role is null \n"
					+ " and certs_acct_ent_asgn.account_id = certs_account.id \n "
					+ " join certd_acct_ent_asgn on \n"
					+ " ( certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id \n"
					+ " and certd_acct_ent_asgn.cert_id= ? )\n";
		}
		Object[] predefinedParams = new Object[1];
		predefinedParams[0] = certificationId;

		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams,
				null, null, null, null, null);

		return DaoUtils.getListOfLongFromResultList(query.getResultList());
	}



	/**
	 * Selects account user owners only where the account has no role owner, the entitlement has no
	 * user owner and the entitlement has no role owner.
	 */
	@Override
	public List<Long> getDefaultAppInstanceCertifiersForOrphanEntitlements(Long certificationId) throws DataAccessException {
		String queryString = " select distinct(certs_account.data_owner)\n"
				+ " from certs_account \n"
				+ " join certs_acct_ent_asgn on certs_acct_ent_asgn.data_owner is null and certs_acct_ent_asgn.data_owner_role is null \n"
				+ " and certs_acct_ent_asgn.account_id = certs_account.id \n "
				+ " and certs_account.data_owner_role is null "
				+ " join certd_acct_ent_asgn on \n"
				+ " ( certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id \n"
				+ " and certd_acct_ent_asgn.cert_id= ? )\n";

		Object[] predefinedParams = new Object[1];
		predefinedParams[0] = certificationId;

		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams,
				null, null, null, null, null);

		return DaoUtils.getListOfLongFromResultList(query.getResultList());
	}

	/**
	 * Method to filter and find the Orphan Entitlements for an Certifier
	 * @param certificationId
	 * @param certifierId
	 * @param certState
	 * @param reviewerType
	 * @param defaultAppInstanceCertifier
	 * @throws DataAccessException
	 */
	@Override
	public  List<CertificationEntity> getOrphanEntitlementsByCertifier(Long certificationId, Long certifierId,  Integer certState, Integer reviewerType,
																	   boolean defaultAppInstanceCertifier)
			throws DataAccessException {

		// The constraint chooses which null entitlement owners make a row orphan. The clause
		// chooses which account owner column is compared with certifierId.
		String dataOwnerConstraint = " certs_acct_ent_asgn.data_owner is null ";
		String dataOwnerClause = " certs_account.data_owner = ? ";
		if(reviewerType !=null && reviewerType.equals(ReviewerType.ROLE.getKey())){
			dataOwnerConstraint = " "+ " certs_acct_ent_asgn.data_owner is null and certs_acct_ent_asgn.data_owner_role is null ";
		}
		// When the certifier is not the default app-instance certifier, the account's role owner
		// column is compared instead of its user owner column.
		if (!defaultAppInstanceCertifier) {
			dataOwnerClause  = " certs_account.data_owner_role = ? ";
		}
		String queryString = "select rownum as id, cert_task_action.entity_id,cert_task_action.entity_type,\n" +
				"cert_task_action.parent_entity_id,cert_task_action.parent_entity_type\n" +
				"from cert_task_action\n" +
				"join certd_acct_ent_asgn on cerT_task_action.entitY_id = certd_acct_ent_asgn.entity_id and\n " +
				" cert_task_action.entity_type = ? and certd_acct_ent_asgn.cert_id= ?\n" +
				" and cert_task_action.cert_state = ?\n" +
				"join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id and \n" +
				dataOwnerConstraint +
				"join certs_account on certd_acct_ent_asgn.account_id = certs_account.id and " +
				dataOwnerClause;

		// The order follows the placeholders: entity type, cert id and state in the first join,
		// then the owner in the last join.
		Object[] predefinedParams = new Object[4];
		predefinedParams[0] = CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE.key();
		predefinedParams[1] = certificationId;
		predefinedParams[2] = certState;
		predefinedParams[3] = certifierId;

		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams,
				null, null, null, "certificationEntity", null);

		return	query.getResultList();
	}


	/**
	 * Updates the decision data in reference with decision maker previous action
	 *
	 * @param entityIds
	 * @param entityType
	 * @param action
	 * @param reviewerId
	 * @param taskUid
	 * @throws DataAccessException
	 */
	@Override
	public void updateEntityDecisionTables(List<Long> entityIds, EntityType entityType, Integer action, Long reviewerId, String taskUid) throws DataAccessException {
		String decisionTable = entityType.decisionTableName();
		String queryString =
				  new StringBuilder()
				 .append(" update ").append(decisionTable).append("\n")
				 .append(" set last_action = ?,\n")
				 .append(" last_reviewer_id = ? ,\n")
				 .append(" last_reviewer_task_uid = ? \n")
				 .append(" where entity_id in ")
				 .toString();

		
		// Ids are sent in chunks of 1000 because an Oracle IN list accepts at most 1000
		// expressions. For example, 2500 ids run as three updates of 1000, 1000 and 500.
		ListBatcher<Long> batcher = new ListBatcher<Long>(entityIds, 1000);
		
		while (batcher.hasValues()) {
            List<Long> userIdList = batcher.getValues();
            
            // The three SET values come first, so id k of the chunk goes into slot k+3 to line up
            // with the placeholders.
            Object[] predefinedParams = new Object[userIdList.size()+3];
    		predefinedParams[0] = action;
    		predefinedParams[1] = reviewerId;
    		predefinedParams[2] = taskUid;
    		
    		 String sql = queryString+ " ( "+  DaoUtils.getQuestionMarks(userIdList) + " ) " ;
       		 for(int i=3; i<predefinedParams.length; i++)
       		     predefinedParams[i] = userIdList.get(i-3);
       	
      		 Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), sql, predefinedParams,
    				null, null, null, null, null);
      	   
      		 query.executeUpdate();
            batcher.next();
            
        }
		
		

		
	}

	/**
	 * Updates the reviewer user info in decision table
	 *
	 * @param entityType
	 * @param entityIds
	 * @param reviewerId
	 * @param taskUid
	 * @throws DataAccessException
	 */
	@Override
	public void updateReviewerInfoByEntities(EntityType entityType, Set<Long> entityIds, Long reviewerId, String taskUid) throws DataAccessException {

		String decisionTable = entityType.decisionTableName();
		String queryString =
				new StringBuilder()
				.append(" update ").append(decisionTable).append("\n")
				.append(" set last_reviewer_id = ? ,\n")
				.append(" last_reviewer_task_uid = ? \n")
				.append(" where entity_id in ")
				.toString();

		// Slots 0 and 1 hold the SET values, and the chunk's ids follow them.
		int noOfPreDefParams = 2;

		ListBatcher<Long> batcher = new ListBatcher<Long>(entityIds, batchSize);

		while (batcher.hasValues()) {
			List<Long> userIdList = batcher.getValues();

			Object[] predefinedParams = new Object[userIdList.size()+noOfPreDefParams];
			predefinedParams[0] = reviewerId;
			predefinedParams[1] = taskUid;

			String sql = queryString+ " ( "+  DaoUtils.getQuestionMarks(userIdList) + " ) " ;
			for(int i=noOfPreDefParams; i<predefinedParams.length; i++)
				predefinedParams[i] = userIdList.get(i-noOfPreDefParams);

			Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), sql, predefinedParams,
					null, null, null, null, null);

			query.executeUpdate();
			batcher.next();

		}

	}
	/**
	 * Updates the last reviewer info in the decision tables based on parent entity type and ids
	 * @param entityType
	 * @param parentEntityIds
	 * @param reviewerId
	 * @param taskUid
	 * @throws DataAccessException
	 */
	@Override
	public void updateReviewerInfoByParentEntities(EntityType entityType, Set<Long> parentEntityIds, Long reviewerId, String taskUid) throws DataAccessException {
		// The table name is picked here by a local switch rather than by decisionTableName(). Any
		// other type leaves it empty.
		String decisionTableToUpdate = "";
		switch(entityType){
			case USER_ROLE : decisionTableToUpdate = " certds_user_role_asgn ";
							 break;
			case ACCOUNT : decisionTableToUpdate = " certd_user_acct ";
							 break;
			case ACCOUNT_ATTRIBUTE_VALUE : decisionTableToUpdate = " certd_acct_ent_asgn ";
				     break;
			default : break;
		}
			String queryString =
					new StringBuilder()
							.append(" update ").append(decisionTableToUpdate).append("\n")
							.append(" set last_reviewer_id = ? ,\n")
							.append(" last_reviewer_task_uid = ? \n")
							.append(" where parent_entity_id in ")
							.toString();

			int noOfPreDefParams = 2;
			// Parent ids are chunked in the same way as the entity ids in the other update
			// methods.
			ListBatcher<Long> batcher = new ListBatcher<Long>(parentEntityIds, batchSize);

			while (batcher.hasValues()) {
				List<Long> userIdList = batcher.getValues();

				Object[] predefinedParams = new Object[userIdList.size()+noOfPreDefParams];
				predefinedParams[0] = reviewerId;
				predefinedParams[1] = taskUid;
				String sql = queryString+ " ( "+  DaoUtils.getQuestionMarks(userIdList) + " ) " ;
				for(int i=noOfPreDefParams; i<predefinedParams.length; i++)
					predefinedParams[i] = userIdList.get(i-noOfPreDefParams);
				Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), sql, predefinedParams,
						null, null, null, null, null);
				query.executeUpdate();
				batcher.next();

			}
	}


	/**
	 * Returns the tasks whose snapshot row points at one of the given catalog items (role,
	 * endpoint or entitlement definition), gathered across chunks.
	 */
	@Override
	public List<CertificationEntity> getCertificationEntitiesByType(Long certificationId, Integer certState,
			List<Long> entityIds, EntityType entityType) throws DataAccessException{
		
		String decisionTable = entityType.decisionTableName();
		String snapShotTable = getSnapShotTableName(entityType);
		String joinColumn = getJoinColumnName(entityType);
		String catalogItemJoinColumn = getJoinColumnNameForCatalogItem(entityType);
				
		// The subquery opened here, "in ( select id ...", is closed only when the chunk's
		// placeholder list and the extra " ) " are appended below.
		String queryString = new StringBuilder()
				.append(" select rownum as id, cert_task_action.entity_id,cert_task_action.entity_type,\ncert_task_action.parent_entity_id, cert_task_action. parent_entity_type,\ncert_task_action.action as last_action\n")
				.append("from cert_task_action \n").append("join ").append(decisionTable).append("\n").append("on cert_task_action.entity_id=")
				.append(decisionTable).append(".entity_id \n").append("and cert_task_action.entity_type=? and cert_task_action.cert_state = ?\n")
				.append("and ").append(decisionTable).append(".cert_id=?").append("\n").append("where  ")
				.append(decisionTable).append(".").append(joinColumn).append(" in (\n").append("select id from \n").append(snapShotTable)
				.append(" where ").append(catalogItemJoinColumn).append(" in ").toString();
		
		// The ids are split into chunks of 1000 to keep the IN list within Oracle's limit.
		ListBatcher<Long> batcher = new ListBatcher<Long>(entityIds, 1000);
		
		List<CertificationEntity> finalList = new ArrayList<CertificationEntity>();
		
		while(batcher.hasValues()){
			List<Long> userIdList = batcher.getValues();
			Object[] predefinedParams = new Object[userIdList.size() + 3];		 
			predefinedParams[0] = entityType !=null ?entityType.key() : null;
			predefinedParams[1] = certState;
			predefinedParams[2] = certificationId;
			
			// The first ")" closes the placeholder list and the second closes the subquery.
			String sql = new StringBuilder().append(queryString).append(" ( ").append(DaoUtils.getQuestionMarks(userIdList))
							.append(" ) ").append(" ").append(" ) ").toString();
			
	      	 for(int i=3; i<predefinedParams.length; i++)
	      		 predefinedParams[i] = userIdList.get(i-3);
	      	
	      	 Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), sql, predefinedParams,
	      			null, null, null, "certificationEntity", null);
	      	 List<CertificationEntity> batchList = query.getResultList();
	      	
	      	// Results from each chunk are appended, so the returned list is in chunk order and is
	      	// never null.
	      	if(batchList !=null && !batchList.isEmpty()) finalList.addAll(batchList);
	        batcher.next();
		}
		return finalList;
		
	}
	
	/**
	 * Gives the snapshot column that holds the catalog item id. This differs from
	 * getJoinColumnName for account and entitlement types.
	 */
	private String getJoinColumnNameForCatalogItem(CertificationConstants.EntityType entityType){
		String columnName = "";
		switch(entityType){
			case USER_ROLE: columnName = " role_id ";
							break;
			case ACCOUNT: columnName = " endpoint_id ";
							break;
			case ACCOUNT_ATTRIBUTE_VALUE: columnName = " ent_defn_id ";
							break;
			default: break;
		}
		return columnName;
	}
	
	/**
	 * Only entity types that have at least one decision row for the certification appear as keys.
	 */
	@Override
	public Map<EntityType, List<Long>> getEntityTypeIdMapByCert(Long certificationId){
		
		Map<EntityType, List<Long>> typeToListMap = new HashMap<EntityType, List<Long>>();
		
		EntityManager em = getEntityManager();
		
		List<Long> entityIds =	getEntityIdsFromDecisionTable(EntityType.USER_ROLE, certificationId,em);
		
		if(entityIds!=null && !entityIds.isEmpty())
			typeToListMap.put(EntityType.USER_ROLE, entityIds);
		
		entityIds =	getEntityIdsFromDecisionTable(EntityType.ACCOUNT, certificationId,em);
		
		if(entityIds!=null && !entityIds.isEmpty())
			typeToListMap.put(EntityType.ACCOUNT, entityIds);
		
		entityIds =	getEntityIdsFromDecisionTable(EntityType.ACCOUNT_ATTRIBUTE_VALUE, certificationId,em);
		
		if(entityIds!=null && !entityIds.isEmpty())
			typeToListMap.put(EntityType.ACCOUNT_ATTRIBUTE_VALUE, entityIds);
		
		return typeToListMap;
	}
	
	private List<Long> getEntityIdsFromDecisionTable(EntityType entityType, Long certificationId, EntityManager em){
		
		
		String decTable = entityType.decisionTableName();
		
		StringBuffer query = new StringBuffer("SELECT ENTITY_ID FROM ").append(decTable).append(" WHERE CERT_ID = ?");
		
		Query q = em.createNativeQuery(query.toString());
		
		q.setParameter(1, certificationId);
		
		return DaoUtils.getListOfLongFromResultList(q.getResultList());
	}


	/**
	 * Updates the decisions of the entities with the decision for the certification phase
	 * @param entityIdMap
	 * @param entityType
	 * @param certificationId
	 * @param currentPhase
	 */
	@Override
	public void updatePhaseDecisionsJDBC(Map<Long, Integer> entityIdMap, EntityType entityType, final Long certificationId,
			 Integer currentPhase){
		String decTable = entityType.decisionTableName();
		String sqlFrag = " SET P1_DECISION = ?, CERTIFIED = NULL, CERTIFIED_BY = NULL,  COMMENTS = NULL, CERTIFICATION_DATE = NULL, STATUS_END_DATE  = NULL ";
		
		// In final review the phase-2 decision is written, and a conflict flag is set when it
		// differs from the phase-1 decision. Otherwise the phase-1 decision is written and earlier
		// certification results are cleared.
		if(currentPhase == CertificationConstants.STATE_FINAL_REVIEW ){
			// DECODE returns 0 when P1_DECISION equals the bound value and 1 otherwise. For
			// example, P1=3 with a new decision of 3 gives 0, and a new decision of 4 gives 1.
			sqlFrag = " SET P2_DECISION = ?, PHASE_DECISION_CONFLICT = DECODE (P1_DECISION, ? , 0, 1) ";
		}
		
		StringBuffer query = new StringBuffer("UPDATE ")
			.append(decTable)
			.append(sqlFrag)
			.append(" WHERE ENTITY_ID = ?")
			.append(" AND CERT_ID = ?");
		
		JdbcTemplate jTemplate = getJdbcTemplate();
		
		// The keys and values are copied separately and then paired by index. This relies on
		// keySet() and values() of the same unmodified map iterating in matching order.
		final List<Long> keyList = new ArrayList<Long>(entityIdMap.keySet());
		final List<Integer> valList = new ArrayList<Integer>(entityIdMap.values());
			
		jTemplate.batchUpdate(query.toString(), new BatchPreparedStatementSetter() {
			
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				// The decision is bound twice in final review, once for P2_DECISION and once for
				// the DECODE comparison, which shifts the entity id and cert id to slots 3 and 4.
				ps.setInt(1, valList.get(i));
				
				if(currentPhase == CertificationConstants.STATE_FINAL_REVIEW ){
					ps.setInt(2, valList.get(i));
					ps.setLong(3,keyList.get(i));
					ps.setLong(4,certificationId);
				}else{
					ps.setLong(2, keyList.get(i));
					ps.setLong(3, certificationId);
				}
			}
			
			@Override
			public int getBatchSize() {
				// One statement is batched per map entry. An empty map sends an empty batch.
				return keyList.size();
			}
		});
	}


}
