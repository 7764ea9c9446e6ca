package oracle.iam.certification.dao.jpa;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCUserAccount;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.oimcommon.utils.ListBatcher;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class JpaUserCertificationDaoImpl extends BaseJpaDao implements UserCertificationDao, CertificationConstants {


    /**
     * Writes the initial task-action history for a list of users in one certification. Each batch
     * copies the last reviewer decision of four kinds of rows: the user row (entity type 9), role
     * assignments (6), accounts (1) and account entitlements (2). All of these rows get cert state
     * 11 and reviewer type 1. A null or empty list writes nothing.
     */
    @Override
    public void initializeUserCertTask(Long certificationId, List<Long> userIds) throws DataAccessException {
        if(!(userIds==null || userIds.isEmpty())){
            NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("certificationId", certificationId);

            // The user ids are split into chunks of JDBC_BATCH_SIZE so that each IN list stays
            // bounded. For example, 2500 ids with a batch size of 1000 produce three rounds of the
            // four inserts: 1000, 1000 and 500 ids.
            ListBatcher batcher = new ListBatcher<Long>(userIds, JDBC_BATCH_SIZE);
            while (batcher.hasValues()) {
                List<Long> userIdBatch = batcher.getValues();
                // The "userIds" entry is overwritten each round, while "certificationId" stays the
                // same for every batch. The named-parameter template expands the list into one
                // bind marker per id.
                params.put("userIds", userIdBatch);
                
                jTemplate.update("insert into cert_task_action\n" +
                                "            (entity_id,entity_type,cert_state,task_uid,reviewer_id,reviewer_type,action,action_date)\n" +
                                "            select entity_id,\n" +
                                "                   9 as entity_type,\n" +
                                "                   11 as cert_state,\n" +
                                "                   last_reviewer_task_uid as task_uid,\n" +
                                "                   last_reviewer_id as reviewer_id,\n" +
                                "                   1 as reviewer_type,\n" +
                                "                   works_for_me as action,\n" +
                                "                   certification_date as action_date\n" +
                                "            from certd_user\n" +
                                "            where cert_id = :certificationId and user_id in ( :userIds )",
                        params);

                // The child rows (roles, accounts, entitlements) record PARENT_ENTITY_TYPE 9,
                // which matches the entity type written for the user rows above. They take the
                // CERTIFIED column as the action, whereas the user row uses works_for_me.
                jTemplate.update("INSERT INTO CERT_TASK_ACTION\n" +
                                "                (TASK_UID, ENTITY_ID, ENTITY_TYPE, REVIEWER_ID, REVIEWER_TYPE, CERT_STATE,\n" +
                                "                PARENT_ENTITY_ID, PARENT_ENTITY_TYPE,ACTION)\n" +
                                "            SELECT \n" +
                                "                LAST_REVIEWER_TASK_UID AS TASK_UID,\n" +
                                "                ENTITY_ID AS ENTITY_ID,\n" +
                                "                6 AS ENTITY_TYPE,\n" +
                                "                LAST_REVIEWER_ID AS REVIEWER_ID,\n" +
                                "                1 AS REVIEWER_TYPE,\n" +
                                "                11 AS CERT_STATE,\n" +
                                "                PARENT_ENTITY_ID,\n" +
                                "                9 AS PARENT_ENTITY_TYPE,\n" +
                                "                CERTIFIED AS ACTION\n" +
                                "            FROM\n" +
                                "                CERTDS_USER_ROLE_ASGN\n" +
                                "            WHERE\n" +
                                "                CERT_ID = :certificationId AND USER_ID IN ( :userIds ) ",
                        params);

                jTemplate.update("INSERT INTO CERT_TASK_ACTION\n" +
                                "                (TASK_UID, ENTITY_ID, ENTITY_TYPE, REVIEWER_ID, REVIEWER_TYPE, CERT_STATE,\n" +
                                "                PARENT_ENTITY_ID, PARENT_ENTITY_TYPE,ACTION)\n" +
                                "            SELECT \n" +
                                "                LAST_REVIEWER_TASK_UID AS TASK_UID,\n" +
                                "                ENTITY_ID AS ENTITY_ID,\n" +
                                "                1 AS ENTITY_TYPE,\n" +
                                "                LAST_REVIEWER_ID AS REVIEWER_ID,\n" +
                                "                1 AS REVIEWER_TYPE,\n" +
                                "                11 AS CERT_STATE,\n" +
                                "                PARENT_ENTITY_ID,\n" +
                                "                9 AS PARENT_ENTITY_TYPE,\n" +
                                "                CERTIFIED AS ACTION\n" +
                                "            FROM\n" +
                                "                CERTD_USER_ACCT\n" +
                                "            WHERE\n" +
                                "                CERT_ID = :certificationId AND USER_ID IN ( :userIds ) ",
                        params);

                jTemplate.update("INSERT INTO CERT_TASK_ACTION\n" +
                                "                (TASK_UID, ENTITY_ID, ENTITY_TYPE, REVIEWER_ID, REVIEWER_TYPE, CERT_STATE,\n" +
                                "                PARENT_ENTITY_ID, PARENT_ENTITY_TYPE,ACTION)\n" +
                                "            SELECT \n" +
                                "                LAST_REVIEWER_TASK_UID AS TASK_UID,\n" +
                                "                ENTITY_ID AS ENTITY_ID,\n" +
                                "                2 AS ENTITY_TYPE,\n" +
                                "                LAST_REVIEWER_ID AS REVIEWER_ID,\n" +
                                "                1 AS REVIEWER_TYPE,\n" +
                                "                11 AS CERT_STATE,\n" +
                                "                PARENT_ENTITY_ID,\n" +
                                "                9 AS PARENT_ENTITY_TYPE,\n" +
                                "                CERTIFIED AS ACTION\n" +
                                "            FROM\n" +
                                "                CERTD_ACCT_ENT_ASGN\n" +
                                "            WHERE\n" +
                                "                CERT_ID = :certificationId AND USER_ID IN ( :userIds ) ",
                        params);
                // Advancing the batcher comes last, so all four inserts run against the same id
                // chunk before moving on.
                batcher.next();
            }
        }
    }

    /**
     * Inserts one row per role through the named query, running one statement per element. A null
     * list is ignored.
     */
    @Override
    public void insertIDCUserRoles(List<IDCUserRole> roles) throws DataAccessException {
        if(roles!=null) {
            for (IDCUserRole idcUserRole : roles) {
                Query query = getEntityManager().createNamedQuery("insertIDCUserRole")
                        .setParameter(1, idcUserRole.getCertificationId())
                        .setParameter(2, idcUserRole.getUserId())
                        .setParameter(3, idcUserRole.getId())
                        .setParameter(4, idcUserRole.getCertified())
                        .setParameter(5, idcUserRole.getCertificationComments())
                        .setParameter(6, idcUserRole.getCertificationDate())
                        .setParameter(7, idcUserRole.getSummaryRisk())
                        .setParameter(8, idcUserRole.getOpenSodViolations())
                        .setParameter(9, idcUserRole.getSodRisk())
                        .setParameter(10, idcUserRole.getLastCertificationDecision())
                        .setParameter(11, idcUserRole.getProvisioningMethod())
                        .setParameter(12, idcUserRole.getProvisionedBy())
                        .setParameter(13, idcUserRole.getRequesterLogin())
                        .setParameter(14, idcUserRole.getRequestKey())
                        .setParameter(15, idcUserRole.getRequestDate(), TemporalType.TIMESTAMP)
                        .setParameter(16, idcUserRole.getUserRoleItemRisk())
                        .setParameter(17, idcUserRole.getLastCertRisk())
                        .setParameter(18, idcUserRole.getProvMechRisk())
                        .setParameter(19, idcUserRole.getLastAction())
                        .setParameter(20, idcUserRole.getLastReviewerId())
                        .setParameter(21, idcUserRole.getLastReviewerTaskUid())
                        .setParameter(22, idcUserRole.getParentEntityId())
                        ;
                query.executeUpdate();
            }
        }
    }

    /**
     * Batched JDBC version of insertIDCUserRoles. ENTITY_ID comes from CERTDS_USER_ROLE_ASGN_SEQ,
     * so ids supplied by the caller are never used for that column. A null or empty list writes
     * nothing.
     */
    @Override
    public void insertIDCUserRolesJDBC(final List<IDCUserRole> roles) throws DataAccessException {
        if(roles==null){
            return;
        }

        // Placeholder 1 corresponds to CERT_ID because ENTITY_ID is filled by the sequence. The 23
        // placeholders map to the columns from CERT_ID through CERTIFIED_BY, in order.
        String qStr = "INSERT INTO CERTDS_USER_ROLE_ASGN(ENTITY_ID, CERT_ID, USER_ID, ROLE_ID, CERTIFIED, COMMENTS, CERTIFICATION_DATE, " +
                "SUMMARY_RISK,OPEN_SOD_VIOLATION,SOD_RISK,LAST_CERTIFICATION_DECISION, PROVISIONED_BY_MECH, PROV_BY, REQUESTER_LOGIN," +
                "REQUEST_KEY, REQUEST_DATE, URA_ITEM_RISK, LAST_CERT_RISK, PROV_MECH_RISK, LAST_ACTION," +
                "LAST_REVIEWER_ID, LAST_REVIEWER_TASK_UID, PARENT_ENTITY_ID, CERTIFIED_BY)" +
                "VALUES (CERTDS_USER_ROLE_ASGN_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        JdbcTemplate jTemplate = getJdbcTemplate();

        if(roles!=null && !roles.isEmpty()){
            // Each batch holds at most batchSize roles, and getBatchSize below returns that
            // chunk's real size. This means the final, shorter chunk is not read past its end.
            ListBatcher batcher = new ListBatcher<IDCUserRole>(roles, batchSize);
            while (batcher.hasValues()) {
                final List<IDCUserRole> roleBatch = batcher.getValues();
                jTemplate.batchUpdate(qStr, new BatchPreparedStatementSetter() {
                            public void setValues(PreparedStatement ps, int i) throws SQLException {
                                        IDCUserRole idcUserRole = roleBatch.get(i);
                                        // setObject is called with Types.NUMERIC so that null
                                        // getters bind as SQL NULL instead of failing.
                                        ps.setObject(1, idcUserRole.getCertificationId(), Types.NUMERIC );
                                        ps.setObject(2, idcUserRole.getUserId(), Types.NUMERIC);
                                        ps.setObject(3, idcUserRole.getId(), Types.NUMERIC);
                                        ps.setObject(4, idcUserRole.getCertified(), Types.NUMERIC);
                                        ps.setString(5, idcUserRole.getCertificationComments());
                                        ps.setTimestamp(6, getSQLTimestamp(idcUserRole.getCertificationDate()));
                                        ps.setObject(7, idcUserRole.getSummaryRisk(), Types.NUMERIC);
                                        ps.setObject(8, idcUserRole.getOpenSodViolations(), Types.NUMERIC);
                                        ps.setObject(9, idcUserRole.getSodRisk(), Types.NUMERIC);
                                        ps.setObject(10, idcUserRole.getLastCertificationDecision(), Types.NUMERIC);
                                        ps.setObject(11, idcUserRole.getProvisioningMethod(), Types.NUMERIC);
                                        ps.setObject(12, idcUserRole.getProvisionedBy(), Types.NUMERIC);
                                        ps.setString(13, idcUserRole.getRequesterLogin());
                                        ps.setObject(14, idcUserRole.getRequestKey(), Types.NUMERIC);
                                        ps.setTimestamp(15, getSQLTimestamp(idcUserRole.getRequestDate()));
                                        ps.setObject(16, idcUserRole.getUserRoleItemRisk(), Types.NUMERIC);
                                        ps.setObject(17, idcUserRole.getLastCertRisk(), Types.NUMERIC);
                                        ps.setObject(18, idcUserRole.getProvMechRisk(), Types.NUMERIC);
                                        ps.setObject(19, idcUserRole.getLastAction(), Types.NUMERIC);
                                        ps.setObject(20, idcUserRole.getLastReviewerId(), Types.NUMERIC);
                                        ps.setString(21, idcUserRole.getLastReviewerTaskUid());
                                        ps.setObject(22, idcUserRole.getParentEntityId(), Types.NUMERIC);
                                        ps.setString(23, idcUserRole.getCertifiedBy());
                            }
                            public int getBatchSize() {
                                return roleBatch.size();
                            }
                        }
                );
                batcher.next();
            }
        }
    }


    /**
     * Delegates to the full overload with a null comment.
     */
    @Override
    public void copyIDCUser(Long origCertId, Long newCertId, Long origUserEntityId,
                            Long newUserEntityId, Integer worksForMe, Integer lastAction, Long userId) throws DataAccessException {
        copyIDCUser(origCertId, newCertId, origUserEntityId, newUserEntityId, worksForMe, lastAction, userId, null);
    }

    /**
     * Copies one user's certification row from origCertId into newCertId under the new entity id,
     * setting the given works-for-me, last-action and comment values. The positional parameters
     * must match the order used by the named query copyIDCertUser.
     */
    @Override
    public void copyIDCUser(Long origCertId, Long newCertId, Long origUserEntityId,
                            Long newUserEntityId, Integer worksForMe, Integer lastAction, Long userId, String comments) throws DataAccessException {
        Query query = getEntityManager().createNamedQuery("copyIDCertUser")
                .setParameter(1, newCertId)
                .setParameter(2, newUserEntityId)
                .setParameter(3, worksForMe)
                .setParameter(4, lastAction)
                .setParameter(5, comments)
                .setParameter(6, origCertId)
                .setParameter(7, userId)
                .setParameter(8, origUserEntityId);
        query.executeUpdate();
    }

    /**
     * Copies the user's role rows from the original certification into the new one, attaching them
     * to the new user entity id given as userEntityId.
     */
    @Override
    public void copyIDCUserRoles(Long origCertId, Long newCertId, Long userId, Long userEntityId) throws DataAccessException {
        Query query = getEntityManager().createNamedQuery("copyIDCUserRoles")
                .setParameter(1, newCertId)
                .setParameter(2, userEntityId)
                .setParameter(3, origCertId)
                .setParameter(4, userId);
        query.executeUpdate();
    }

    /**
     * Copies the user's account rows into the new certification under userEntityId. The parameter
     * order is the same as in copyIDCUserRoles.
     */
    @Override
    public void copyIDCUserAccounts(Long origCertId, Long newCertId, Long userId, Long userEntityId) throws DataAccessException {
        Query query = getEntityManager().createNamedQuery("copyIDCUserAccounts")
                .setParameter(1, newCertId)
                .setParameter(2, userEntityId)
                .setParameter(3, origCertId)
                .setParameter(4, userId);
        query.executeUpdate();
    }

    /**
     * One INSERT ALL statement per attribute writes a CERTS_ACCT_ENT_ASGN row and a
     * CERTD_ACCT_ENT_ASGN row together. The second row takes CERTS_ACCT_ENT_ASGN_SEQ.CURRVAL as
     * its ACCOUNT_ATTRIBUTE_ID, which links it to the snapshot row inserted in the same statement.
     * This only holds if both INTO clauses stay in this single statement.
     */
    @Override
    public void insertIDCUserAccountAttributesCombinedJDBC(Set<IDCAccountAttribute> attrsCert) throws DataAccessException {

        // Placeholders 1 to 27 fill the first INTO clause and 28 to 39 fill the second, in the
        // order they appear in the text. Adding a column to the first clause shifts every index
        // used by the second clause.
        String query = "INSERT ALL " +
                "INTO CERTS_ACCT_ENT_ASGN" +
                "(ID, PARENT_ID, ACCOUNT_ID,ATTRIBUTE_ID, ATTRIBUTE_VALUE,IAM_ATTR_VAL_ID, UPDATEDATE, HIGH_PRIVILEGED," +
                "ITEM_RISK,SUMMARY_RISK,LAST_CERTIFICATION_DECISION,OPEN_SOD_VIOLATION, PROVISIONED_BY_MECH, PROV_BY," +
                "ACCESS_POLICY_NAME, REQUESTER_LOGIN,REQUEST_KEY, REQUEST_DATE," +
                "SHORT_DESCRIPTION, GLOSSARY_DEF,AUDIT_OBJECTIVE, DATA_OWNER, CATEGORY, ENTITY_TYPE," +
                "LAST_CERT_RISK, PROV_MECH_RISK, ENT_DEFN_ID, DATA_OWNER_ROLE ) " +
                "VALUES (CERTS_ACCT_ENT_ASGN_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) " +

                " INTO CERTD_ACCT_ENT_ASGN " +
                "(ENTITY_ID, CERT_ID, USER_ID, ACCOUNT_ID, ACCOUNT_ATTRIBUTE_ID, " +
                "CERTIFIED, COMMENTS, CERTIFIED_BY, CHANGED_SINCE_LAST, CERTIFICATION_DATE," +
                "LAST_ACTION, LAST_REVIEWER_ID, LAST_REVIEWER_TASK_UID, PARENT_ENTITY_ID) " +
                " VALUES (CERTD_ACCT_ENT_ASGN_SEQ.NEXTVAL, ?,?,?,CERTS_ACCT_ENT_ASGN_SEQ.CURRVAL,?,?,?,?,?,?,?,?,?) "+
                "SELECT * FROM DUAL";
        JdbcTemplate jTemplate = getJdbcTemplate();

        // There is no null check here, so attrsCert must not be null. An empty set runs no batch.
        // Set iteration order decides which attributes share a batch, but each row is
        // self-contained.
        ListBatcher batcher = new ListBatcher<IDCAccountAttribute>(attrsCert, batchSize);
        while (batcher.hasValues()) {
            final List<IDCAccountAttribute> accountAttributeBatch = batcher.getValues();
            jTemplate.batchUpdate(query, new BatchPreparedStatementSetter() {
                public void setValues(PreparedStatement ps, int i) throws SQLException {
                    IDCAccountAttribute attr = accountAttributeBatch.get(i);
                    ps.setObject(1, attr.getParentId(), Types.NUMERIC);
                    ps.setObject(2, attr.getAccountId(), Types.NUMERIC);
                    ps.setObject(3, attr.getAttributeId(), Types.NUMERIC);
                    ps.setString(4, attr.getAttributeValue());
                    ps.setObject(5, attr.getIamAttributeValueId(), Types.NUMERIC);
                    ps.setTimestamp(6, getSQLTimestamp(attr.getUpdateDate()));
                    // The boolean is passed as Boolean under Types.NUMERIC, so the driver converts
                    // it to a number for HIGH_PRIVILEGED.
                    ps.setObject(7, Boolean.valueOf(attr.getHighPrivileged()), Types.NUMERIC);

                    ps.setObject(8, attr.getItemRisk(), Types.NUMERIC);
                    ps.setObject(9, attr.getSummaryRisk(), Types.NUMERIC);
                    ps.setObject(10, attr.getLastCertificationDecision(), Types.NUMERIC);
                    ps.setObject(11, attr.getOpenSodViolations(), Types.NUMERIC);
                    ps.setObject(12, attr.getProvisioningMethod(), Types.NUMERIC);
                    ps.setObject(13, attr.getProvisionedBy(), Types.NUMERIC);
                    ps.setString(14, attr.getAccessPolicyName());
                    ps.setString(15, attr.getRequesterLogin());
                    ps.setObject(16, attr.getRequestKey(), Types.NUMERIC);
                    ps.setTimestamp(17, getSQLTimestamp(attr.getRequestDate()));

                    // values for glossary term info
                    ps.setString(18, attr.getGlossaryShortDescription());
                    ps.setString(19, attr.getGlossaryDefinition());
                    ps.setString(20, attr.getAuditObjective());
                    ps.setObject(21, attr.getDataOwner(), Types.NUMERIC);
                    ps.setString(22, attr.getCategory());
                    ps.setString(23, attr.getEntityType());

                    ps.setObject(24, attr.getLastCertRisk(), Types.NUMERIC);
                    ps.setObject(25, attr.getProvMechRisk(), Types.NUMERIC);
                    ps.setObject(26, attr.getEntitlementDefinitionId(), Types.NUMERIC);
                    ps.setObject(27, attr.getDataOwnerRole(), Types.NUMERIC);

                    // The attribute's account id is bound a second time here for the CERTD row's
                    // ACCOUNT_ID. Index 2 supplies the same value to the snapshot row.
                    ps.setObject(28, attr.getCertificationId(), Types.NUMERIC);
                    ps.setObject(29, attr.getUserId(), Types.NUMERIC);
                    ps.setObject(30, attr.getAccountId(), Types.NUMERIC);
                    ps.setObject(31, attr.getCertified(), Types.NUMERIC);
                    ps.setString(32, attr.getCertificationComments());
                    ps.setString(33, attr.getCertifiedBy());
                    ps.setObject(34, attr.getChangedSinceLast(), Types.NUMERIC);
                    ps.setTimestamp(35, getSQLTimestamp(attr.getCertificationDate()));
                    ps.setObject(36, attr.getLastAction(), Types.NUMERIC);
                    ps.setObject(37, attr.getLastReviewerId(), Types.NUMERIC);
                    ps.setString(38, attr.getLastReviewerTaskUid());
                    ps.setObject(39, attr.getParentEntityId(), Types.NUMERIC);
                }

                public int getBatchSize() {
                    return accountAttributeBatch.size();
                }
            });
            batcher.next();
        }
    }


    /**
     * Copies the user's account-attribute rows into the new certification, using the same
     * parameter order as the other copy methods.
     */
    @Override
    public void copyIDCUserAccountAttributes(Long origCertId, Long newCertId, Long userId, Long userEntityId) throws DataAccessException {
        Query query = getEntityManager().createNamedQuery("copyIDCUserAccountAttributes")
                .setParameter(1, newCertId)
                .setParameter(2, userEntityId)
                .setParameter(3, origCertId)
                .setParameter(4, userId);
        query.executeUpdate();
    }

    /**
     * Wraps each account in an IDCUserAccount so that its getters supply the certification
     * columns. The last-action, reviewer and parent fields are read straight from the IDCAccount.
     * A null list is ignored.
     */
    @Override
    public void insertIDCUserAccounts(List<IDCAccount> accounts) throws DataAccessException {
        if(accounts!=null) {
            for (IDCAccount idcAccount : accounts) {
                // A new wrapper is built per account, so no state carries over between rows.
                IDCUserAccount account = new IDCUserAccount();
                account.setIDCAccount(idcAccount);
                Query query = getEntityManager().createNamedQuery("insertIDCUserAccount")
                        .setParameter(1, account.getCertificationId())
                        .setParameter(2, account.getUserId())
                        .setParameter(3, account.getId())
                        .setParameter(4, account.getCertified())
                        .setParameter(5, account.getCertificationComments())
                        .setParameter(6, account.getCertificationDate())
                        .setParameter(7, account.getState())
                        .setParameter(8, account.getCertifiedBy())
                        .setParameter(9, idcAccount.getLastAction())
                        .setParameter(10, idcAccount.getLastReviewerId())
                        .setParameter(11, idcAccount.getLastReviewerTaskUid())
                        .setParameter(12, idcAccount.getParentEntityId());
                query.executeUpdate();
            }
        }
    }

}
