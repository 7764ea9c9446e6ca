package oracle.iam.certification.dao.jpa;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.persistence.Query;

import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.UserCertificationFilters;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.platform.utils.vo.OIMType;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class JpaUserCertificationDaoImpl extends BaseJpaDao implements UserCertificationDao, CertificationConstants { 
    
    private Logger logger = SuperLogger.getLogger();

    // Returns the account attribute and role wrappers as a flat list,
    // without grouping them by linked role.
    @Override
    public List<IDCAccountAttributeAndRoleWrapper> getIDCAccountAttributesFlatByCertificationAndUser(Long certificationId,
        Long userId, String taskUid, SearchCriteria sc, PaginationContext context, Map<String, Object> udfMap) {
        
        // Results keep the query order, one wrapper per row, with entity type, catalog type and
        // conflict flag filled in from the extra columns.
        List<IDCAccountAttributeAndRoleWrapper> retList = new LinkedList<IDCAccountAttributeAndRoleWrapper>();

        Query q = getAccountAttributesByCertificationUserQueryOnly(certificationId,
            userId, taskUid, sc, context, udfMap);

        logger.logp(Level.FINEST, "JpaUserCertificationDaoImpl", 
            "getIDCAccountAttributesFlatByCertificationAndUser", "Starting query at : " +
            System.currentTimeMillis());

        // Each row is an Object array whose element 0 is already the mapped wrapper and whose
        // elements 1 to 3 are raw numeric columns added by the query.
        List<Object[]> list = (List<Object[]>)q.getResultList();  

        logger.logp(Level.FINEST, "JpaUserCertificationDaoImpl",
            "getIDCAccountAttributesFlatByCertificationAndUser", "Finished query at : " +
            System.currentTimeMillis());

        for (Object[] o : list) {
            IDCAccountAttributeAndRoleWrapper w =
                (IDCAccountAttributeAndRoleWrapper) o[0];                
            retList.add(w);

            // 1 = role, 2 = account, anything else = entitlement
            Integer type = ((BigDecimal)o[1]).intValue();
            Long catalogEntityKey = null;
            if(null != o[3]) {
                // Column 3 is a nullable catalog entity key; it is read for every row but stored
                // on the wrapper only for entitlement rows, so role and account rows keep their
                // own catalog key.
                catalogEntityKey = ((BigDecimal)o[3]).longValue();
            }
            if (type == 1) {
                w.setEntityType(EntityType.USER_ROLE);
                w.setCatalogEntityType(OIMType.Role);
            } else if (type == 2) {
                w.setEntityType(EntityType.ACCOUNT);
                w.setCatalogEntityType(OIMType.ApplicationInstance);
            } else {
                w.setCatalogEntityKey(catalogEntityKey);
                w.setCatalogEntityType(OIMType.Entitlement);
                w.setEntityType(EntityType.ACCOUNT_ATTRIBUTE_VALUE);
            }

            Object pdcObject = o[2];
            if (pdcObject != null) {
                // A value of 1 marks a conflict between phase decisions; any other number, or
                // null, counts as no conflict.
                Integer intValue = ((BigDecimal)o[2]).intValue();
                if (intValue == 1) {
                    w.setPhaseDecisionConflict(PhaseDecisionConflict.DECISION_CONFLICT);
                } else {
                    w.setPhaseDecisionConflict(PhaseDecisionConflict.NO_CONFLICT);
                }
            } else {
                w.setPhaseDecisionConflict(PhaseDecisionConflict.NO_CONFLICT);
            }
          
        }
        
        return retList;
    }
    
    /**
     * True only when the criteria has an empty first argument and a nested criteria as its second,
     * whose field name matches the content type filter, ignoring case; a null criteria gives
     * false.
     */
    private boolean hasContentTypeOnly(SearchCriteria sc) {
        if (sc != null &&
            sc.getFirstArgument( ) == null &&
            sc.getSecondArgument( ) != null &&
            sc.getSecondArgument() instanceof SearchCriteria ) {
            SearchCriteria arg2 = (SearchCriteria)sc.getSecondArgument();
            if (arg2.getFirstArgument() instanceof String) {
                String fieldName = (String)arg2.getFirstArgument();
                if (fieldName != null && 
                    fieldName.equalsIgnoreCase(UserCertificationFilters.CONTENT_TYPE.getId())) {
                    return true;
                }                    
            }
        }
        return false;
    }    

    @Override
    public void updatePhaseConflictFlagOnUsers(Long certificationId) {
        
        // A user is flagged as conflicting if any of its role, account or entitlement rows in this
        // certification is flagged; the three updates only ever set the flag, never clear it, so
        // users flagged earlier stay flagged.
        String queryString =
            " update certd_user \n set phase_decision_conflict = " +
            PhaseDecisionConflict.DECISION_CONFLICT.getId() +
            " where  entity_id in ( select parent_entity_id from certds_user_role_asgn \n" +
            " where cert_id = ? and phase_decision_conflict = " +
            PhaseDecisionConflict.DECISION_CONFLICT.getId() + " )"; 

        Query query = getEntityManager().createNativeQuery(queryString);
        query.setParameter(1, certificationId);
        query.executeUpdate();
        
        // Same rule applied to account rows.
        queryString =
            " update certd_user \n set phase_decision_conflict = " +
                PhaseDecisionConflict.DECISION_CONFLICT.getId() +
            " where  entity_id in ( select parent_entity_id from certd_user_acct \n" +
            " where cert_id = ? and phase_decision_conflict = " +
            PhaseDecisionConflict.DECISION_CONFLICT.getId() + " )";
        
        query = getEntityManager().createNativeQuery(queryString);
        query.setParameter(1, certificationId);
        query.executeUpdate();        
        
        // Same rule applied to entitlement rows.
        queryString =
            " update certd_user \n set phase_decision_conflict = " +
                PhaseDecisionConflict.DECISION_CONFLICT.getId() +
            " where  entity_id in ( select parent_entity_id from certd_acct_ent_asgn \n" +
            " where cert_id = ? and phase_decision_conflict = " +
            PhaseDecisionConflict.DECISION_CONFLICT.getId() + " )";
        
        query = getEntityManager().createNativeQuery(queryString);
        query.setParameter(1, certificationId);
        query.executeUpdate();
    }

    @Override
    public void fixDecisionsForPhase1RevokedUsers(Long certificationId) {
        // Each entity type names its own decision table; the same update runs against each of the
        // three.
        List<CertificationConstants.EntityType> entityTypes = new ArrayList<CertificationConstants.EntityType>();
        entityTypes.add(CertificationConstants.EntityType.USER_ROLE);
        entityTypes.add(CertificationConstants.EntityType.ACCOUNT);
        entityTypes.add(CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE);
        
        for (CertificationConstants.EntityType entityType : entityTypes) {
            String decisionTableName = entityType.decisionTableName();
            // Rows without a phase 2 decision whose parent user was revoked or reassigned take
            // their phase 1 decision and are marked as conflicting. The update is not limited by
            // certification id, so it touches matching rows in every certification.
            String query =
                " update " + decisionTableName + " set " + decisionTableName + ".certified = p1_decision, " + 
                "  phase_decision_conflict = 1 " +
                " where p2_decision is null and " +
                decisionTableName + ".parent_entity_id in " +
                " ( select entity_id from certd_user where works_for_me = " +
                CertificationConstants.LINE_ITEM_REVOKED + " or works_for_me = " +
                CertificationConstants.LINE_ITEM_REASSIGNED + " ) ";
            
            JdbcTemplate jdbcTemplate = getJdbcTemplate();
            jdbcTemplate.update(query);
        }

    }
    
    @Override
	   public void certifyOrphanEntitlements(List<Long> entityIds, Long certificationId) 
	        throws DataAccessException {
	        // One update per id; an empty list makes no calls.
	        for (Long entityId : entityIds) {
	            // The orphan entitlement keeps its phase 1 decision as the final certified value.
	            final String queryString =
	                "update CERTD_ACCT_ENT_ASGN\n" +
	                "set certified = p1_decision\n" +
	                "where entity_id = ? and CERT_ID = ?";
	            
	            Object[] predefinedParams = new Object[] {entityId, certificationId};
	                            
	            Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), 
	                queryString, predefinedParams, null, null, null, null, null);
	            
	            query.executeUpdate();
	        }        
	    }
	    
    @Override
    public List<CertificationEntity> getOrphanEntitlementsForNoCertifierForAppInstance(
        Long certificationId, Integer certState, Integer reviewerType) throws DataAccessException {
        // By default an entry is orphaned when the account has no data owner; for role reviewers
        // it must also have no owning role.
        String dataOwnerConstraint = " certs_account.data_owner IS NULL ";

        if (reviewerType != null) {
            if (reviewerType.equals(CertificationConstants.ReviewerType.ROLE.getKey())) {
                dataOwnerConstraint =
                        " certs_account.data_owner IS NULL and certs_account.data_owner_role IS NULL ";
            }
        }
        // The entitlement must also have no data owner of its own. rownum gives each row a unique
        // id for the result mapping.
        String queryString =
            "select rownum as id, cert_task_action.entity_id,cert_task_action.entity_type,\n"+
            "cert_task_action.parent_entity_id,cert_task_action.parent_entity_type\n"+
            "from cert_task_action\n"+
            "join certd_acct_ent_asgn on cerT_task_action.entitY_id = certd_acct_ent_asgn.entity_id and\n"+
            "cert_task_action.entity_type = ? and certd_acct_ent_asgn.cert_id=?\n"+
            "and cert_task_action.cert_state = ?\n"+
            "join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id\n"+
            "and certs_acct_ent_asgn.data_owner is null\n"+
            "join certs_account on certd_acct_ent_asgn.account_id = certs_account.id and " +
            dataOwnerConstraint;
            
            // The fourth null slot is passed along to the helper with no placeholder for it in the
            // query.
            Object[] predefinedParams =
                new Object[] { CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE.key(),
                                certificationId, certState, null };
            
            // The named result mapping turns each row into a CertificationEntity.
            Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString,
                                predefinedParams, null, null, null, "certificationEntity", null);
                            
            return query.getResultList();
    }

    @Override
    public void certifyOrphanRoles(List<Long> entityIds, Long certificationId) 
        throws DataAccessException {
        // One update per id; an orphan role keeps its phase 1 decision as the final certified
        // value.
        for (Long entityId : entityIds) {
            final String queryString =
                "update certds_user_role_asgn\n" +
                "set certified = p1_decision\n" +
                "where entity_id = ? and CERT_ID = ?";
            
            Object[] predefinedParams = new Object[] {entityId, certificationId};
                            
            Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), 
                queryString, predefinedParams, null, null, null, null, null);
            
            query.executeUpdate();
        }
    }
    
    @Override
    public void certifyOrphanAccounts(List<Long> entityIds, Long certificationId) 
        throws DataAccessException {
        // One update per id; an orphan account keeps its phase 1 decision as the final certified
        // value.
        for (Long entityId : entityIds) {
            final String queryString =
                "update certd_user_acct\n" +
                "set certified = p1_decision\n" +
                "where entity_id = ? and CERT_ID = ?";
            
            Object[] predefinedParams = new Object[] {entityId, certificationId};
                            
            Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), 
                queryString, predefinedParams, null, null, null, null, null);
            
            query.executeUpdate();
        }
    }
    
    @Override
    public List<CertificationEntity> getOrphanRoles(Long certificationId, Integer certState, Integer reviewerType) 
        throws DataAccessException {
    
        // With a role reviewer, a role is orphaned only when it has neither an owning user nor an
        // owning role.
        String dataOwnerConstraint = "CERTS_ROLE.data_owner is null";
        if (reviewerType != null) {
                if (reviewerType.equals(CertificationConstants.ReviewerType.ROLE.getKey())) {
                    dataOwnerConstraint = "CERTS_ROLE.data_owner is null AND CERTS_ROLE.data_owner_role is null";
                }
        }
        String queryString = 
            "select rownum as id, cert_task_action.entity_id,cert_task_action.entity_type, cert_task_action.parent_entity_id,\n"+
            "cert_task_action.parent_entity_type from cert_task_action\n"+
            "join CERTDS_USER_ROLE_ASGN on cerT_task_action.entitY_id = CERTDS_USER_ROLE_ASGN.entity_id and cert_task_action.entity_type = ?\n"+
            "and CERTDS_USER_ROLE_ASGN.cert_id= ? and cert_task_action.cert_state = ?\n"+
            "join CERTS_ROLE ON CERTDS_USER_ROLE_ASGN.role_id = CERTS_ROLE.id AND " + dataOwnerConstraint;
            
            
            Object[] predefinedParams = new Object[] { CertificationConstants.EntityType.USER_ROLE.key(),
                                     certificationId, certState };
            
            Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString,
                                predefinedParams, null, null, null, "certificationEntity", null);
            
            return query.getResultList();
    }
    
    @Override
    public List<CertificationEntity> getOrphanAccounts(Long certificationId, Integer certState, Integer reviewerType) 
                throws DataAccessException {
        
        // With a role reviewer, an account is orphaned only when it has neither an owning user nor
        // an owning role.
        String dataOwnerConstraint = "CERTS_ACCOUNT.data_owner is null";
        if (reviewerType != null) {
                if (reviewerType.equals(CertificationConstants.ReviewerType.ROLE.getKey())) {
                    dataOwnerConstraint = "CERTS_ACCOUNT.data_owner is null AND CERTS_ACCOUNT.data_owner_role is null";
                }
        }
        
        // Old-style comma joins; the join conditions sit in the where clause alongside the
        // filters.
        String queryString =
            "select rownum as id, cert_task_action.entity_id,cert_task_action.entity_type,\n"+
            "cert_task_action.parent_entity_id,cert_task_action.parent_entity_type\n"+
            "from cert_TASK_ACTION, CERTD_USER_ACCT, certs_account where cert_TASK_ACTION.entity_id = CERTD_USER_ACCT.entity_id AND\n"+
            "cert_task_action.entity_type =? AND CERTD_USER_ACCT.cert_id =? and cert_task_action.cert_state =?\n"+
            "and certs_account.ID = CERTD_USER_ACCT.account_id AND " + dataOwnerConstraint;

            Object[] predefinedParams = new Object[] { CertificationConstants.EntityType.ACCOUNT.key(),
                                     certificationId, certState };
            
            Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString,
                                predefinedParams, null, null, null, "certificationEntity", null);
            
            return query.getResultList();
    }    

    
    @Override
    public List<Long> getIDCUserIdsByIAMUserIds(Long certificationId, Set<Long> iamUserIds) {
        String qStr = 
            "SELECT\n" +
            "            CERTS_USER.ID \n" +
            "            FROM\n" +
            "            CERTS_USER, CERTD_USER\n" +
            "            WHERE\n" +
            "            CERTS_USER.ID = CERTD_USER.USER_ID AND\n" +
            "            CERTD_USER.CERT_ID = :certId AND\n" +
            "            CERTS_USER.IAM_USER_ID IN ( :iamUserIds ) ";
        
        NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
        List<Long> idcUserIds = new ArrayList<Long>();
        // A null or empty set returns an empty list and runs no query.
        if (iamUserIds != null && !iamUserIds.isEmpty()) {
            // Ids are sent in batches of JDBC_BATCH_SIZE to keep the IN list bounded; with a batch
            // size of 1000, 2500 ids make three queries of 1000, 1000 and 500.
            ListBatcher<Long> batcher = new ListBatcher<Long>(iamUserIds, JDBC_BATCH_SIZE);
            while (batcher.hasValues()) {
                List<Long> iamUserIdBatch = batcher.getValues();
               
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("certId", certificationId);
                params.put("iamUserIds", iamUserIdBatch);
            
                List<Map<String, Object>> rows = jTemplate.queryForList(qStr, params);
                if (rows != null) {
                    for (Map row : rows) {
                        // IDs come back as BigDecimal from the numeric column.
                        Long idcUserId = ((BigDecimal)row.get("ID")).longValue();
                        idcUserIds.add(idcUserId);
                    }
                }
                // Advancing the batcher is required to end the loop.
                batcher.next();
            }
        }
        
        return idcUserIds;
    }
    
    @Override
    public Map<Long, Long> getIDCEntityAssignIdsByEntityDefnIds(Long certificationId,
            Set<Long> defnIds) {
        
        // When several assignments share one definition in the certification, the highest
        // assignment id is kept.
        String qStr = 
            "select\n" +
            "            ent_defn_id, max(certs_acct_ent_asgn.id) as assign_id from\n" +
            "            certs_acct_ent_asgn, certd_acct_ent_asgn \n" + 
            "            where certs_acct_ent_asgn.id = certd_acct_ent_asgn.account_attribute_id and\n" +
            "            certd_acct_ent_asgn.cert_id = :certId and\n" +
            "            ent_defn_id in ( :defnIds ) group by ent_defn_id";
            
        NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
        
        Map<Long, Long> assignEntitiesMap = new HashMap<Long, Long>();
        
        if (defnIds != null && !defnIds.isEmpty()) {
            ListBatcher<Long>  batcher = new ListBatcher<Long>(defnIds, JDBC_BATCH_SIZE);
            while (batcher.hasValues()) {
                List<Long> defnIdBatch = batcher.getValues();
            
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("certId", certificationId);
                params.put("defnIds", defnIdBatch);
                
                List<Map<String, Object>> rows = jTemplate.queryForList(qStr, params);
                if (rows != null) {
                    for (Map row : rows) {
                        Long defnId = ((BigDecimal)row.get("ENT_DEFN_ID")).longValue();
                        Long assignId = ((BigDecimal)row.get("ASSIGN_ID")).longValue();
                        // Each definition appears once per batch, and no id is in two batches, so
                        // puts never overwrite earlier results.
                        assignEntitiesMap.put(defnId, assignId);
                    }
                }
                batcher.next();
            }
        }
        
        return assignEntitiesMap;
    }

    @Override
    public Map<String, String> getUserKeyNameMap(List<String> userkeys) {
        String userKey=null;
        String userLogin=null;
        Map<String, String> userKeyNameMap = new HashMap<String, String>();
        // Unlike the methods above, the keys are sent in a single IN list, not in batches.
        String qStr = "SELECT USR_KEY,USR_LOGIN FROM USR WHERE USR_KEY IN ( :userids )";
        Map<String, List<String>> paramMap = new HashMap<String, List<String>>();
        paramMap.put("userids", userkeys);

        NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
        List<Map<String, Object>> rows = jTemplate.queryForList(qStr, paramMap);
        if (rows != null) {
            for (Map row : rows) {
                // Keys come back numeric and are turned to strings for the map.
                userKey =  row.get("USR_KEY").toString();
                userLogin = (String)row.get("USR_LOGIN");
                userKeyNameMap.put(userKey,userLogin);
            }
        }
        return userKeyNameMap;
        
    
    }
    
    
    private class IDCertUserMapper implements RowMapper {
        @Override
        public Object mapRow(ResultSet rs, int i) throws SQLException {
            IDCUser user = new IDCUser();
            // Nullable helpers keep database nulls as null instead of 0.
            user.setId(DaoUtils.getNullableLong(rs, "ID"));
            user.setCertificationId(DaoUtils.getNullableLong(rs, "CERT_ID"));
            user.setWorksForMe(DaoUtils.getNullableInteger(rs, "WORKS_FOR_ME"));
            user.setLastAction(DaoUtils.getNullableInteger(rs, "LAST_ACTION"));
            user.setLastReviewerId(DaoUtils.getNullableLong(rs, "LAST_REVIEWER_ID"));
            user.setLastReviewerTaskUid(rs.getString("LAST_REVIEWER_TASK_UID"));
            user.setEntityId(DaoUtils.getNullableLong(rs, "ENTITY_ID"));
            user.setReportsToUserId(DaoUtils.getNullableLong(rs, "REPORTS_TO"));
            // 1 means conflict; any other value, or null, means no conflict.
            Integer pdcConflict = DaoUtils.getNullableInteger(rs, "PHASE_DECISION_CONFLICT");
            if (pdcConflict != null) {
                if (pdcConflict == 1) {
                    user.setPhaseDecisionConflict(PhaseDecisionConflict.DECISION_CONFLICT);
                } else {
                    user.setPhaseDecisionConflict(PhaseDecisionConflict.NO_CONFLICT);
                }
            } else {
                user.setPhaseDecisionConflict(PhaseDecisionConflict.NO_CONFLICT);
            }
            
            return user;            
        } 
    }
    
    private class IDCUserLastCertDecisionMapper implements RowMapper {
        @Override
        public Object mapRow(ResultSet rs, int i) throws SQLException {
            IDCUser user = new IDCUser();
            // Primitive getters turn database nulls into 0 here.
            user.setId(rs.getLong("ID"));
            user.setIamUserId(rs.getLong("IAM_USER_ID"));
            user.setWorksForMe(rs.getInt("WORKS_FOR_ME"));
            return user;
        }        
    }
}
