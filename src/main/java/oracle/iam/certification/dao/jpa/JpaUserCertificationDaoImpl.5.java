package oracle.iam.certification.dao.jpa;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.persistence.Query;

import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.vo.CatalogItemWrapper;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class JpaUserCertificationDaoImpl extends BaseJpaDao implements UserCertificationDao, CertificationConstants {
	
	@Override
	public List<CatalogItemWrapper> getUserCertPh2Pg1ItemList(Long certificationId, 
	                                                   String taskUid, 
	                                                   PaginationContext context, 
	                                                   SearchCriteria sc,
	                                                   Map<String, Object> udfMap) throws DataAccessException {
	
	    // The three subqueries are built one after another and all append their bound values to
	    // the same resolvedQueryMap. The bookkeeping below keeps only the values that belong to
	    // the SQL actually run.
	    String queryRotatedViewRoles = DaoQueries.QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_ROLES;
	    String queryRotatedViewAppInstances    = DaoQueries.QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_APP_INSTANCES;
	    String queryRotatedViewEntitlementDefinitions    = DaoQueries.QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_ENT_DEFS;
	
	    if (taskUid!=null) {
	
	        queryRotatedViewRoles = DaoQueries.QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_ROLES_WITH_TASK_UID;
	        queryRotatedViewAppInstances = DaoQueries.QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_APP_INSTANCES_WITH_TASK_UID;
	        queryRotatedViewEntitlementDefinitions = DaoQueries.QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_ENT_DEFS_WITH_TASK_UID;
	        
	    }

	    // Values are positional, so their order in this list must match the order of the
	    // placeholders in the final SQL. With no entity type it holds role, then application
	    // instance, then entitlement values, in the same order as the UNION.
	    List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
	    // These hold a copy of one subquery's values while the shared list is cleared after each
	    // step that does not match the requested entity type.
	    List<ResolvedQueryParam> resolvedQueryMapForRoles = new LinkedList<ResolvedQueryParam>();
	    List<ResolvedQueryParam> resolvedQueryMapAppInstances = new LinkedList<ResolvedQueryParam>();
	    List<ResolvedQueryParam> resolvedQueryMapEntitlements = new LinkedList<ResolvedQueryParam>();
	    Map<String, Object> preDefinedMap = new HashMap<String, Object>();
	    preDefinedMap.put("certificationId", certificationId);
	    if (taskUid!=null) {
	        preDefinedMap.put("taskUid", taskUid);
	    }

	    String entityType = null;
	
	    // An "entityType" entry in the search criteria narrows the result to a single subquery.
	    // Without it, all three subqueries are combined.
	    Map<String, Object> params = CertificationUtil.convertSearchCriteria(sc);
	
	    if (params.containsKey("entityType")) {
	        entityType = (String)params.get("entityType");
	
	    }

	    // check if entity type is role 
	
	    Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
	    preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ROLE_MAP_NEW);
	    Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();
	    Map<String, QueryParam> sortResolveMap = new HashMap<String, QueryParam>();
	    
	    String queryString = "";

	    // The role string is always built, even when another type is requested, because the UNION
	    // branch needs all three strings.
	    String queryStringForRole =   DaoUtils.getQueryString(queryRotatedViewRoles, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap, resolvedQueryMap, udfMap, DaoQueries.CATALOG_UDF_COLUMN_MAP);
	    if (entityType !=null && entityType.equals("Role")) {
	        queryString = queryStringForRole;
	        // The copy is needed because the later clears at the application and entitlement steps
	        // would otherwise wipe the role values too.
	        resolvedQueryMapForRoles.addAll(resolvedQueryMap);
	
	    } else if (entityType!=null) {
	        // Drops the role values when another type was requested, so they are not bound against
	        // SQL that does not contain the role subquery.
	        resolvedQueryMap.clear();
	
	    }

	    // The resolve maps and predefined values are reset before each subquery. Values from the
	    // previous subquery would otherwise leak into the next one's resolution.
	    paramResolveMap.clear();
	    preDefinedResolveMap.clear();
	    preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ACCOUNT_MAP_NEW);
	    preDefinedMap.clear();
	    preDefinedMap.put("certificationId", certificationId);
	    if (taskUid!=null) {
	        preDefinedMap.put("taskUid", taskUid);
	    }

	    String queryStringForAppInstance = DaoUtils.getQueryString(queryRotatedViewAppInstances, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap, resolvedQueryMap, udfMap, DaoQueries.CATALOG_UDF_COLUMN_MAP);
	    // This is a prefix match, so any entity type starting with "Application" selects the
	    // application instance subquery.
	    if (entityType !=null && entityType.startsWith("Application")) {
	        queryString = queryStringForAppInstance;
	        resolvedQueryMapAppInstances.addAll(resolvedQueryMap);
	
	    } else if (entityType!=null){
	        resolvedQueryMap.clear();
	
	    }

	    paramResolveMap.clear();
	    // Only the entitlement step resolves search parameters through a non-empty
	    // paramResolveMap. The role and application steps run with an empty one.
	    paramResolveMap.putAll(DaoQueries.IDC_ACCOUNT_ATTR_RESOLV_MAP_PH2_NEW);
	    preDefinedResolveMap.clear();
	    preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ACCOUNT_ATTR_MAP_NEW);
	    preDefinedMap.clear();
	    preDefinedMap.put("certificationId", certificationId);
	    if (taskUid!=null) {
	        preDefinedMap.put("taskUid", taskUid);
	    }

	    String queryStringForEntitlement = DaoUtils.getQueryString(queryRotatedViewEntitlementDefinitions, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap, resolvedQueryMap, udfMap, DaoQueries.CATALOG_UDF_COLUMN_MAP);
	    if (entityType !=null && entityType.equals("Entitlement")) {
	        queryString = queryStringForEntitlement; 
	        resolvedQueryMapEntitlements.addAll(resolvedQueryMap);
	    } else if (entityType!=null){
	        resolvedQueryMap.clear();
	    }

	    if (entityType==null || entityType.equals("") ) {
	    queryString = queryStringForRole + " UNION " + queryStringForAppInstance + "UNION " + queryStringForEntitlement;
	    }

	    // restore the bound parameters of the selected entity type
	    if (entityType!=null && entityType.equals("Role")) {
	        resolvedQueryMap.addAll(resolvedQueryMapForRoles);
	    } else if (entityType!=null && entityType.startsWith("Application")) {
	        resolvedQueryMap.addAll(resolvedQueryMapAppInstances);
	    } else if (entityType!=null && entityType.equals("Entitlement")) {
	        resolvedQueryMap.addAll(resolvedQueryMapEntitlements);
	    }

	    // The union, or the single subquery, is wrapped so the catalog filter and sort apply to
	    // the combined rows. "WHERE 1=1" lets the filter string start with its own connector. In
	    // Oracle, ROWNUM is assigned as rows come out of the inner query, before the outer ORDER
	    // BY, so ID is not a position in the sorted output.
	    queryString = "select rownum as ID, ENTITY_ID, ENTITY_DISPLAY_NAME, ENTITY_NAME, ENTITY_TYPE, APPLICATION_INSTANCE, CATEGORY, DESCRIPTION, AUDIT_OBJECTIVE, DATA_OWNER AS CERTIFIER_USER, DATA_OWNER_DISPLAY_NAME AS CERTIFIER_USER_DISPLAY_NAME, DATA_OWNER_LOGIN AS CERTIFIER_USER_LOGIN, DELEGATED_REVIEWER_ID, DELEGATED_REVIEWER_NAME" + " , DELEGATED_REVIEWER_LOGIN, IAM_ID, CERTS_APP_INST_ID," + 
	        "ITEM_RISK, SUMMARY_RISK, PROVISIONED_BY_MECH, PROV_BY, PROV_MECH_RISK" + 
	        " " + " FROM ( " + queryString + " ) WHERE 1=1 " ;
	
	    preDefinedMap.clear();
	    preDefinedResolveMap.clear();
	
	    // A blank base query makes getQueryString return only the filter clause for the search
	    // criteria. Its bound values are appended after the entity values already in
	    // resolvedQueryMap.
	    String catalogFilterStr = DaoUtils.getQueryString(" ", preDefinedMap, preDefinedResolveMap, sc, DaoQueries.IDC_USER_PH2PG1_FILTER_MAP_NEW, resolvedQueryMap, udfMap, DaoQueries.CATALOG_UDF_COLUMN_MAP);
	
	    //appending filter clause
	    queryString = queryString + catalogFilterStr;
	
	    //append sorting attributes
	
	    if (context!=null && context.getSortAttribute()!=null) {
	        sortResolveMap.putAll(DaoQueries.CATALOG_INFO_SORT_PARAM_MAP);
	        String sortClause = DaoUtils.getSortClause(context.getSortAttribute(), context.getSortOrder(), sortResolveMap);
	
	        queryString = queryString + sortClause;
	
	    }
	
	    Query q=DaoUtils.getNativeQuery(getEntityManager(), queryString, resolvedQueryMap, null, 0, "CatalogItemWrapper", null);
	
	    // Paging is applied through JPA on top of the full statement. Without a context, every
	    // matching row is returned.
	    if (context!=null) {
	        q.setFirstResult(context.getRowsToSkip());
	        q.setMaxResults(context.getRowsToFetch());
	    }
	    List<CatalogItemWrapper> list = q.getResultList();
	
	    return list;
	
	}

	/**
	 * 
	 * @param certificationId, the certification id
	 * @param taskUid, if the task information needs to be filtered
	 * @param itemIds, The item ids for which EIDs are to be derived
	 * @param itemEntityType, the entity type for the item being requested: USER_ROLE, ACCOUNT, or any other type for entitlements
	 * @param onlyNonCertifiedEntities If set to true, then the method fetches EIDs of only the non certified entities
	 * @return set of entity ids.
	 * @throws DataAccessException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Set<Long> getUserCertEntityIdsByRotatedItemIds(Long certificationId, 
	                                                      String taskUid, 
	                                                      Set<Long> itemIds, 
	                                                      CertificationConstants.EntityType itemEntityType,
	                                                      boolean onlyNonCertifiedEntities) throws DataAccessException{
	
	    String queryString = "";
	
	    // Each plain statement ends in "IN ", with cert_id as its only placeholder before the
	    // list. The helper appends the parenthesised list of item placeholders.
	    switch (itemEntityType) {
	    
	    case USER_ROLE:
	        queryString = "SELECT entity_id" + 
	        "\n" + "FROM certds_user_role_asgn" + "\n" + "WHERE " + "\n" + "cert_id = ?" + "\n" + "AND role_id IN ";
	        // When a task uid is given, the task variant is used. The helper binds the task uid as
	        // the second parameter, right after the certification id, so these statements must
	        // expect it in that position.
	        if(taskUid != null){
	            queryString = DaoQueries.QUERY_GET_USER_CERT_ROLE_EID_BY_ROLE_ID_AND_TASK_UID;
	        }
	        break;
	        
	    case ACCOUNT:
	    
	        queryString = "SELECT entity_id" + 
	        "\n" + "FROM certd_user_acct,certs_account" + "\n" + 
	        "WHERE " + "\n" + "certd_user_acct.account_id = certs_account.ID" + "\n" + 
	        "AND cert_id = ?" + "\n" + "AND endpoint_id IN ";
	        if(taskUid != null){
	            queryString = DaoQueries.QUERY_GET_USER_CERT_ACCOUNT_EID_BY_APP_INSTANCE_ID_AND_TASK_UID;
	        }
	        break;
	        
	    // Any entity type other than USER_ROLE or ACCOUNT is treated as an entitlement definition
	    // lookup.
	    default:
	    
	        queryString = "SELECT entity_id" + 
	        "\n" + "FROM certd_acct_ent_asgn,certs_acct_ent_asgn" + 
	        "\n" + "WHERE " + "\n" + "certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.ID" + 
	        "\n" + "AND cert_id = ?" + "\n" + "AND ent_defn_id IN ";
	        if(taskUid != null){
	            queryString = DaoQueries.QUERY_GET_USER_CERT_ACC_ATTR_EID_BY_APP_INSTANCE_ID_AND_TASK_UID;
	        }
	
	        break;
	
	    }
	
	
	    return getUserCertPh2Pg1EntityIdsByItemIds(certificationId, taskUid, itemIds, queryString, 
	                                               onlyNonCertifiedEntities);
	}

	/**
	 * Runs the given query in batches of item ids and collects the entity ids.
	 * @param onlyNonCertifiedEntities If set to true, then the method fetches EIDs of only the non certified entities
	 * @return set of entity ids.
	 */
	private Set<Long> getUserCertPh2Pg1EntityIdsByItemIds(Long certificationId, String taskUid,  Set<Long> itemIds, String queryString, boolean onlyNonCertifiedEntities) {
	    Set<Long> allEntityIds = new HashSet<Long>();
	    
	    String nonCertifiedEntitiesClause = "";
	    
	    // Non-certified rows are found through the certified column when there is no task, and
	    // through the action column when a task uid is given.
	    if (onlyNonCertifiedEntities){
	        nonCertifiedEntitiesClause = " AND certified is null ";
	    }
	    
	    // This is the count of fixed values bound before the item ids: 1 for cert id alone, 2 when
	    // the task uid follows it. For example, with a task and three ids, the array is [certId,
	    // taskUid, id1, id2, id3].
	    int noOfPreDefParams = 1;
	    
	    if (taskUid != null){
	        noOfPreDefParams = 2;
	        
	        if (onlyNonCertifiedEntities){
	            nonCertifiedEntitiesClause = " AND action is null ";
	        }
	        
	    }
	    
	    // A null or empty id set returns an empty set without querying.
	    if (itemIds != null && itemIds.size() > 0) {
	        // Ids are sent in chunks of batchSize so each IN list stays bounded. The result set
	        // removes duplicate entity ids across chunks.
	        ListBatcher<Long> batcher = new ListBatcher<Long>(itemIds, batchSize);
	        
	        while (batcher.hasValues()){
	            List<Long> roleIdList = batcher.getValues();
	            Object[] predefinedParams = new Object[roleIdList.size() + noOfPreDefParams];
	            predefinedParams[0] = certificationId;
	            
	            if (taskUid != null){
	                predefinedParams[1] = taskUid;
	            }
	            
	            // The item ids are placed inside the IN list, and the optional clause is appended
	            // after it.
	            String sql = queryString + " ( " + DaoUtils.getQuestionMarks(roleIdList) + " ) " + nonCertifiedEntitiesClause;
	            
	            for (int i = noOfPreDefParams; i < predefinedParams.length; i++) {
	                predefinedParams[i] = roleIdList.get(i - noOfPreDefParams);
	            }
	
	            Query query = DaoUtils.prepareQueryWithParams(this.getEntityManager(), sql, predefinedParams, null, null, null, null, null);
	            List<Long> entityIds = DaoUtils.getListOfLongFromResultList(query.getResultList());
	            
	            allEntityIds.addAll(entityIds);
	            batcher.next();
	        }
	    }
	    
	    return allEntityIds;
	}
	
	
	@Override
	public IDCUser getIDCertUserByEntityId(Long entityId) throws DataAccessException{
	    
	    String query = "SELECT\n" + 
	    "                CERTD_USER.CERT_ID,\n" + 
	    "                CERTD_USER.USER_ID as ID,\n" + 
	    "                CERTD_USER.ENTITY_ID,\n" + 
	    "                CERTD_USER.LAST_ACTION,\n" + 
	    "                CERTD_USER.WORKS_FOR_ME,\n" + 
	    "                CERTD_USER.LAST_REVIEWER_ID,\n" + 
	    "                CERTD_USER.LAST_REVIEWER_TASK_UID,\n" + 
	    "                CERTD_USER.REPORTS_TO,\n" + 
	    "                CERTD_USER.PHASE_DECISION_CONFLICT\n" + 
	    "            FROM\n" + 
	    "                CERTD_USER\n" + 
	    "            WHERE\n" + 
	    "                CERTD_USER.ENTITY_ID = :entityId ";
	    
	    Map<String, Long> paramMap = new HashMap<String, Long>();
	    paramMap.put("entityId", entityId);
	    
	    return getIDCertUserByParams(query, paramMap);
	    
	}
	
	@SuppressWarnings("unchecked")
	private IDCUser getIDCertUserByParams(String query, Map paramMap) {
	    NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
	    List<IDCUser> list = (List<IDCUser>)jTemplate.query(query, paramMap, new IDCertUserMapper());
	    // Returns null both when no row matches and when more than one row matches the entity id.
	    if (list!=null && list.size() ==1) {
	        return (IDCUser)list.get(0);
	    } else {
	        return null;
	    }
	}
	
	@Override
	public void certifyUser(final IDCUser user) throws DataAccessException{
	    
	    // The array order must follow the placeholder order of the update: the five SET columns
	    // first, then entity_id for the WHERE clause.
	    Object[] predefinedParams = new Object[6];
	    predefinedParams[0] = user.getWorksForMe();
	    predefinedParams[1] = user.getLastAction();
	    predefinedParams[2] = user.getCertificationComments();
	    predefinedParams[3] = user.getCertifiedBy();
	    
	    predefinedParams[4] = user.getCertificationDate();
	    predefinedParams[5] = user.getEntityId();
	    
	
	    Query query = DaoUtils.prepareQueryWithParams(this.getEntityManager(), "update certd_user\n" + 
	    "set works_for_me = ?, \n" + 
	    "last_action= ?, \n" + 
	    "comments = ?,\n" + 
	    "certified_by= ? ,\n" + 
	    "certification_date= ? \n" + 
	    "where entity_id= ?", predefinedParams, null, null, null, null, null);
	    
	    query.executeUpdate();
	}	
	
	@Override
	public void certifyUserJDBC(IDCUser user) throws DataAccessException{
	    JdbcTemplate jTemplate = getJdbcTemplate();
	    
	    jTemplate.update("UPDATE CERTD_USER" + "\n" +  
	    "SET" + "\n" + "WORKS_FOR_ME = ?,"+ "\n" + "LAST_ACTION = ?, "+ "\n" + "COMMENTS = ?," + "\n" + "CERTIFIED_BY= ?,"+ "\n" + "CERTIFICATION_DATE= ?" + 
	    "\n" + "WHERE" + "\n" + "ENTITY_ID = ?", new Object[] { 
	    
	    user.getWorksForMe(), 
	    user.getLastAction(), 
	    user.getCertificationComments(), 
	    user.getCertifiedBy(), 
	    user.getCertificationDate(), 
	    
	    
	    user.getEntityId()
	    });
	    
	}

    /**
     * Updates run in chunks of batchSize, with one JDBC batch per chunk. A null or empty list does
     * nothing.
     */
    @Override
    public void certifyUsersJDBC(final List<IDCUser> idcUsers) throws DataAccessException {
        if (idcUsers == null) {
            return;
        }
        String qStr = "UPDATE CERTD_USER" + "\n"
                + "SET" + "\n"
                + "WORKS_FOR_ME = ?,"+ "\n" 
                + "LAST_ACTION = ?, "+ "\n" 
                + "COMMENTS = ?," + "\n" 
                + "CERTIFIED_BY= ?,"+ "\n" 
                + "CERTIFICATION_DATE= ?" + "\n" 
                + "WHERE" + "\n" 
                + "ENTITY_ID = ?";
        
        JdbcTemplate jTemplate = getJdbcTemplate();
        
        if (idcUsers != null && !idcUsers.isEmpty()) {
            ListBatcher<IDCUser> batcher = new ListBatcher<IDCUser>(idcUsers, batchSize);
            while (batcher.hasValues()) {
                final List<IDCUser> userBatch = batcher.getValues();
                jTemplate.batchUpdate(
                        qStr,
                        new BatchPreparedStatementSetter() {
                            @Override
                            public void setValues(PreparedStatement ps, int i)
                                    throws SQLException {
                                
                                IDCUser user = userBatch.get(i);
                                
                                // Passing the SQL type lets a null number be bound. Without the
                                // type, setObject would have no type to send for a null value.
                                ps.setObject(1, user.getWorksForMe(), Types.NUMERIC);
                                ps.setObject(2, user.getLastAction(), Types.NUMERIC);
                                ps.setString(3, user.getCertificationComments());
                                ps.setString(4, user.getCertifiedBy());
                                ps.setTimestamp(5, getSQLTimestamp(user.getCertificationDate()));
                                ps.setObject(6, user.getEntityId(), Types.NUMERIC);
                                
                            }

                            @Override
                            public int getBatchSize() {
                                // Reports the size of the current chunk, so setValues is only
                                // called with indexes inside userBatch.
                                return userBatch.size();
                            }
                        }
                        );
                
                batcher.next();
            }
        }
    }


	/**
	 * The same certification is stamped with the task uid and reviewer on the user rows and on the
	 * role, account and entitlement assignment rows. Each named query is expected to take the task
	 * uid as 1, the reviewer as 2 and the certification id as 3.
	 */
	@Override
    public void updateCertUserTaskInformation(Long certificationId, String taskUid, 
                                  Long reviewerId) throws DataAccessException {
	
	    Query query;
	
	        query = getEntityManager().createNamedQuery("updateCertUserTaskInformation");
	        query.setParameter(1, taskUid);
	        query.setParameter(2, reviewerId);
	        query.setParameter(3, certificationId);
	        query.executeUpdate();
	
	
	        query = getEntityManager().createNamedQuery("updateUserCertUserRoleTaskInformation");
	        query.setParameter(1, taskUid);
	        query.setParameter(2, reviewerId);
	        query.setParameter(3, certificationId);
	        query.executeUpdate();
	
	        query = getEntityManager().createNamedQuery("updateUserCertUserAccountTaskInformation");
	        query.setParameter(1, taskUid);
	        query.setParameter(2, reviewerId);
	        query.setParameter(3, certificationId);
	        query.executeUpdate();
	
	        query = getEntityManager().createNamedQuery("updateUserCertUserAccountAttrsTaskInformation");
	        query.setParameter(1, taskUid);
	        query.setParameter(2, reviewerId);
	        query.setParameter(3, certificationId);
	        query.executeUpdate();
	
	}
	
	/**
	 * This variant limits the same four updates to the given users. A null or empty list does
	 * nothing.
	 */
	@Override
	public void updateCertUserTaskInformation(Long certificationId, String taskUid, 
	                              Long reviewerId, List<Long> userIds) throws DataAccessException {
	    
	    if (userIds == null || userIds.isEmpty()){
	        return;
	    }
	    
	    NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
	    Map<String, Object> params = new HashMap<String, Object>();
	    
	    params.put("taskUid", taskUid);
	    params.put("reviewerId", reviewerId);
	    params.put("certificationId", certificationId);
	    
	    // Users are processed in chunks of JDBC_BATCH_SIZE, which bounds the length of the
	    // expanded IN list.
	    ListBatcher<Long> batcher = new ListBatcher<Long>(userIds, JDBC_BATCH_SIZE);
	    
	    while (batcher.hasValues()){
	        List<Long> userIdBatch = batcher.getValues();
	        // The same parameter map is reused, and only "userIds" is replaced for each chunk.
	        // NamedParameterJdbcTemplate expands the list into one placeholder per id.
	        params.put("userIds", userIdBatch);
	        
	        
	            // Only certd_user has task_uid set. The three assignment tables get only the last
	            // reviewer columns.
	            jTemplate.update("update certd_user\n" + 
	            "            set task_uid = :taskUid,\n" + 
	            "                last_reviewer_task_uid = :taskUid,\n" + 
	            "                last_reviewer_id = :reviewerId\n" + 
	            "            where cert_id = :certificationId \n" + 
	            "                and user_id in ( :userIds )", params);
	
	            jTemplate.update("update certds_user_role_asgn\n" + 
	            "            set last_reviewer_task_uid = :taskUid,\n" + 
	            "                last_reviewer_id = :reviewerId\n" + 
	            "            where cert_id = :certificationId \n" + 
	            "                and user_id in ( :userIds )", params);
	            
	            jTemplate.update("update certd_user_acct\n" + 
	            "            set last_reviewer_task_uid = :taskUid,\n" + 
	            "                last_reviewer_id = :reviewerId\n" + 
	            "            where cert_id = :certificationId \n" + 
	            "                and user_id in ( :userIds )", params);
	            
	            jTemplate.update("update certd_acct_ent_asgn\n" + 
	            "            set last_reviewer_task_uid = :taskUid,\n" + 
	            "                last_reviewer_id = :reviewerId\n" + 
	            "            where cert_id = :certificationId \n" + 
	            "                and user_id in ( :userIds )", params);
	            
	        batcher.next();
	    }
	}
	
	
	@Override
    public void initializeUserCertTask(Long certificationId) throws DataAccessException {
	    Query query;
	    // The user task rows are initialised first, and then task action rows are inserted for
	    // role, account and entitlement assignments of the certification.
	    query = getEntityManager().createNamedQuery("initializeUserCertTask");
	    query.setParameter(1, certificationId);
	    query.executeUpdate();
	
	    query = getEntityManager().createNamedQuery("insertTaskActionsForUserRoleAssignments");
	    query.setParameter(1, certificationId);
	    query.executeUpdate();
	
	    query = getEntityManager().createNamedQuery("insertTaskActionsForUserAccountAssignments");
	    query.setParameter(1, certificationId);
	    query.executeUpdate();
	
	    query = getEntityManager().createNamedQuery("insertTaskActionsForUserEntitlementAssignments");
	    query.setParameter(1, certificationId);
	    query.executeUpdate();
	
	}

}
