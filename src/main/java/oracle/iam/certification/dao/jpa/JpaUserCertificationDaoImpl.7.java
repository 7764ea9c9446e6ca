package oracle.iam.certification.dao.jpa;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.persistence.Query;

import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserAccount;
import oracle.iam.certification.vo.IDCUserAccountAttribute;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.utils.ListBatcher;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * DAO for the per-user rows of a certification: user accounts, account attributes, user roles and
 * their task actions. Most writes come in two forms, one through the JPA entity manager and one
 * through a JdbcTemplate with the same SQL shape, so a change to columns or parameter order must
 * be made in both.
 */
public class JpaUserCertificationDaoImpl extends BaseJpaDao implements UserCertificationDao, CertificationConstants {

    @Override
    public void insertIDCUserAccountsJDBC(final List<IDCAccount> accounts)
    throws DataAccessException {
        // A null list is a no-op. An empty list also leads to no statement, because of the isEmpty
        // check below.
        if (accounts == null) {
            return;
        }

        // ENTITY_ID comes from CERTD_USER_ACCT_SEQ inside the statement, so callers never supply
        // it and each row gets its own key.
        final String qStr = "INSERT INTO CERTD_USER_ACCT(" +
                "ENTITY_ID, " +
                "CERT_ID, " +
                "USER_ID, " +
                "ACCOUNT_ID, " +
                "CERTIFIED, " +
                "COMMENTS, " +
                "CERTIFICATION_DATE, " +
                "STATE, " +
                "CERTIFIED_BY," +
                "LAST_ACTION, " +
                "LAST_REVIEWER_ID, " +
                "LAST_REVIEWER_TASK_UID, " +
                "PARENT_ENTITY_ID)" +
                "VALUES (" +
                "CERTD_USER_ACCT_SEQ.NEXTVAL," +
                "?,?,?,?,?,?,?,?,?,?,?,?)";

        JdbcTemplate jTemplate = getJdbcTemplate();
        
        // The null part of this test is always true here because null already returned above. Only
        // the empty-list check has an effect.
        if (accounts != null && !accounts.isEmpty()) {
            ListBatcher<IDCAccount> batcher = 
                new ListBatcher<IDCAccount>(accounts, batchSize);
            while (batcher.hasValues()) {
                final List<IDCAccount> accountBatch =
                    batcher.getValues();

                // Each chunk goes to the database as one JDBC batch, so the number of statements
                // sent per round trip is bounded by batchSize however long the input list is.
                jTemplate.batchUpdate( qStr,
                                                new BatchPreparedStatementSetter() {
                
                    public void setValues( PreparedStatement ps, 
                                           int i )
                    throws SQLException {
                        // The index i runs from 0 to getBatchSize() - 1 within the current chunk,
                        // not within the whole accounts list.
                        IDCAccount a = (IDCAccount)accountBatch.get( i );

                        // The incoming IDCAccount is wrapped in an IDCUserAccount and most values
                        // are read through the wrapper. The last-reviewer and parent fields are
                        // read straight from the source object.
                        IDCUserAccount account = new IDCUserAccount();
                        account.setIDCAccount( a );

                        // Bind indexes 1 to 12 follow the column list after ENTITY_ID, which the
                        // sequence fills. Adding or reordering a column means renumbering every
                        // index after it.
                        ps.setObject( 1, account.getCertificationId(), Types.NUMERIC );
                        ps.setObject( 2, account.getUserId(), Types.NUMERIC );
                        ps.setObject( 3, account.getId(), Types.NUMERIC );
                        ps.setObject( 4, account.getCertified(), Types.NUMERIC );
                        ps.setString( 5, account.getCertificationComments() );
                        // CERTIFICATION_DATE is bound as a SQL timestamp through getSQLTimestamp
                        // rather than as a plain object.
                        ps.setTimestamp( 6, getSQLTimestamp( account.getCertificationDate() ) );
                        ps.setObject( 7, account.getState(), Types.NUMERIC );
                        ps.setString( 8, account.getCertifiedBy() );
                        ps.setObject( 9, a.getLastAction(), Types.NUMERIC );
                        ps.setObject( 10, a.getLastReviewerId(), Types.NUMERIC );
                        ps.setString( 11, a.getLastReviewerTaskUid() );
                        ps.setObject( 12, a.getParentEntityId(), Types.NUMERIC );
                    }

                    public int getBatchSize() {
                        return accountBatch.size();
                    }
                });

                // Advancing is done here, after the batch for the current chunk has run. Without
                // this call, hasValues would keep returning the same chunk and the loop would not
                // end.
                batcher.next();
            }

        }
    }

    /**
     * Inserts one attribute row per element through the named query insertIDCUserAccountAttribute,
     * one executeUpdate per element with no batching. The JDBC variant below batches the same
     * data.
     */
    @Override
	public void insertIDCUserAccountAttributes(final List<IDCAccountAttribute> accountAttributes)
    throws DataAccessException {
        if (accountAttributes == null) {
            return;
        }

        for (IDCAccountAttribute a : accountAttributes) {
            IDCUserAccountAttribute attr = new IDCUserAccountAttribute();
            attr.setIDCAccountAttribute(a);

            // Positions 1 to 13 must match the placeholders of the named query. Position 4 carries
            // the attribute's own id, and position 9 carries the certification date as the raw
            // object.
            Query query =
                getEntityManager()
                    .createNamedQuery("insertIDCUserAccountAttribute")
                        .setParameter(1, attr.getCertificationId())
                        .setParameter(2, attr.getUserId())
                        .setParameter(3, attr.getAccountId())
                        .setParameter(4, attr.getId())
                        .setParameter(5, attr.getCertified())
                        .setParameter(6, attr.getCertificationComments())
                        .setParameter(7, attr.getCertifiedBy())
                        .setParameter(8, attr.getChangedSinceLast())
                        .setParameter(9, attr.getCertificationDate())
                        .setParameter(10, a.getLastAction())
                        .setParameter(11, a.getLastReviewerId())
                        .setParameter(12, a.getLastReviewerTaskUid())
                        .setParameter(13, a.getParentEntityId());


            query.executeUpdate();
        }
    }

    /**
     * Batched JDBC insert into CERTD_ACCT_ENT_ASGN. The column order matches the JPA named-query
     * variant, with ENTITY_ID taken from CERTD_ACCT_ENT_ASGN_SEQ.
     */
    @Override
    public void insertIDCUserAccountAttributesJDBC(final List<IDCAccountAttribute> accountAttributes)
    throws DataAccessException {
        if (accountAttributes == null) {
            return;
        }

        // There are thirteen placeholders after the sequence value, one for each column from
        // CERT_ID through PARENT_ENTITY_ID.
        final String qStr = "INSERT INTO CERTD_ACCT_ENT_ASGN  (" +
                            "ENTITY_ID, " +
                            "CERT_ID, " +
                            "USER_ID, " +
                            "ACCOUNT_ID, " +
                            "ACCOUNT_ATTRIBUTE_ID, " +
                            "CERTIFIED, " +
                            " COMMENTS, " +
                            "CERTIFIED_BY, " +
                            "CHANGED_SINCE_LAST, " +
                            "CERTIFICATION_DATE, " +
                            " LAST_ACTION, " +
                            "LAST_REVIEWER_ID, " +
                            "LAST_REVIEWER_TASK_UID, " +
                            "PARENT_ENTITY_ID)" +
                            "VALUES (" +
                            "CERTD_ACCT_ENT_ASGN_SEQ.NEXTVAL, " +
                            " ?,?,?,?,?,?,?,?,?,?,  ?,?,?)";


        JdbcTemplate jTemplate = getJdbcTemplate();

        if (accountAttributes != null &&
            !accountAttributes.isEmpty()) {
            ListBatcher<IDCAccountAttribute> batcher = 
                new ListBatcher<IDCAccountAttribute>(accountAttributes, batchSize);
            while (batcher.hasValues()) {
                final List<IDCAccountAttribute> accountAttributeBatch =
                    batcher.getValues();

                jTemplate.batchUpdate(qStr, new BatchPreparedStatementSetter() {
                
                    public void setValues(PreparedStatement ps, int i)
                    throws SQLException {
                        IDCAccountAttribute a = (IDCAccountAttribute)accountAttributeBatch.get(i);
            
                        IDCUserAccountAttribute attr = new IDCUserAccountAttribute();
                        attr.setIDCAccountAttribute(a);
        
                        // Index 4 binds the attribute's id into ACCOUNT_ATTRIBUTE_ID. Index 9
                        // converts the date to a timestamp, unlike the JPA variant.
                        ps.setObject(1, attr.getCertificationId(), Types.NUMERIC);
                        ps.setObject(2, attr.getUserId(), Types.NUMERIC);
                        ps.setObject(3, attr.getAccountId(), Types.NUMERIC);
                        ps.setObject(4, attr.getId(), Types.NUMERIC);
                        ps.setObject(5, attr.getCertified(), Types.NUMERIC);
                        ps.setString(6, attr.getCertificationComments());
                        ps.setString(7, attr.getCertifiedBy());
                        ps.setObject(8, attr.getChangedSinceLast(), Types.NUMERIC);
                        ps.setTimestamp(9, getSQLTimestamp(attr.getCertificationDate()));
                        ps.setObject(10, a.getLastAction(), Types.NUMERIC);
                        ps.setObject(11, a.getLastReviewerId(), Types.NUMERIC);
                        ps.setString(12, a.getLastReviewerTaskUid());
                        ps.setObject(13, a.getParentEntityId(), Types.NUMERIC);
                    }

                    public int getBatchSize() {
                        return accountAttributeBatch.size();
                    }
                });

                // Moves the batcher to the next chunk only once the current one has been
                // submitted.
                batcher.next();
            }
        }
    }

    /**
     * Sets the same comment on every listed certd_user row. The ids are split into chunks so that
     * no single IN list goes past the limit.
     */
    @Override
    public void updateUserCertificationComments(final Long certificationId,
                                                final List<Long> userEntityIds,
                                                final String comments)
    throws DataAccessException {

        // With a limit of 1000, 2500 ids give three chunks of 1000, 1000 and 500, and therefore
        // three UPDATE statements.
        final int limit = 1000;

        // Split the ids into batches of at most limit entries for the IN clause
        List<List<Long>> batches = new ArrayList<List<Long>>();
        List<Long> batch = null;

        // A null userEntityIds throws here. An empty list creates no chunks and runs no
        // statements.
        for (Long id : userEntityIds) {
            if (batch == null ||
                batch.size() >= limit) {
                batch = new ArrayList<Long>();
                batches.add(batch);
            }

            batch.add(id);
        }

        for (List<Long> userIdList : batches) {
            
            // The comment value is passed both as the named parameter "comments" and as positional
            // parameter 0.
            Map<String, Object> params = new HashMap<String, Object>();

            params.put("comments", comments);

            // Array layout: index 0 is the comment, and indexes 1 to n are the ids in the same
            // order as the question marks built for the IN list.
            Object[] predefinedParams =
                new Object[userIdList.size() + 1];

            predefinedParams[0] = comments;

            String sql = "update certd_user\n" +
                         "set comments = ? \n" +
                         "where entity_id in " +
                         " ( " + DaoUtils.getQuestionMarks(userIdList) + " ) ";

            for (int i = 1; i < predefinedParams.length; i++) {
                predefinedParams[i] = userIdList.get(i-1);
            }

            Query query =
                DaoUtils.prepareQueryWithParams(getEntityManager(),
                                           sql,
                                           predefinedParams,
                                           params,
                                           null,
                                           null,
                                           null,
                                           null);

            query.executeUpdate();
        }
    }

    /**
     * Marks every role assignment under this user that is still undecided (certified is null) as
     * certified. Rows that were already decided keep their values.
     */
    @Override
    public void certifyRemainingUserRoles(IDCUser user)
    throws DataAccessException {
        String queryString =
            "update certds_user_role_asgn\n" +
            "set last_action = ?,\n" +
            "certified =? , \n" +
            "status_end_date=?,\n" +
            "comments = ?,\n" +
            "certification_date = ?,\n" +
            "certified_by=?\n" +
            "where parent_entity_id = ? and certified is null";

        Object[] predefinedParams =
            new Object[7];

        predefinedParams[0]=STATUS_CERTIFIED;
        predefinedParams[1]=STATUS_CERTIFIED;
        // status_end_date is deliberately bound to null, which clears it on every row this
        // statement touches.
        predefinedParams[2]=null;
        predefinedParams[3]=user.getCertificationComments();
        predefinedParams[4]=user.getCertificationDate();
        predefinedParams[5]=user.getCertifiedBy();
        // The user's entity id matches the role rows through their parent_entity_id.
        predefinedParams[6]=user.getEntityId();

        Query query=
            DaoUtils.prepareQueryWithParams( getEntityManager(),
            								queryString,
            								predefinedParams,
            								null,
            								null,
            								null,
            								null,
            								null);

        query.executeUpdate();
    }

    /**
     * JDBC form of certifyRemainingUserRoles. The parameter order is the same as the SET list, and
     * the user's entity id comes last.
     */
    @Override
    public void certifyRemainingUserRolesJDBC(IDCUser user)
    throws DataAccessException {
        
        JdbcTemplate jTemplate = getJdbcTemplate();
        
        final String qStr = "UPDATE CERTDS_USER_ROLE_ASGN\n" +
                      "SET LAST_ACTION = ?,\n" +
                      "CERTIFIED = ? , \n" +
                      "STATUS_END_DATE = ?,\n" +
                      "COMMENTS = ?,\n" +
                      "CERTIFICATION_DATE = ?,\n" +
                      "CERTIFIED_BY = ?\n" +
                      "WHERE PARENT_ENTITY_ID = ? AND CERTIFIED IS NULL";

        jTemplate.update(qStr, new Object [] {
                                                                                                            STATUS_CERTIFIED,
                                                                                                            STATUS_CERTIFIED,
                                                                                                            null,
                                                                                                            user.getCertificationComments(),
                                                                                                            user.getCertificationDate(),
                                                                                                            user.getCertifiedBy(),
                                                                                                            user.getEntityId() });
    }

    /**
     * Same as the role version, but it also sets state to STATE_COMPLETE on each account it
     * certifies. That is why it takes eight parameters instead of seven.
     */
    @Override
    public void certifyRemainingUserAccounts(IDCUser user)
    throws DataAccessException {
        String queryString =
            "update certd_user_acct\n" +
            "set last_action = ?,\n" +
            "certified = ?,\n" +
            "status_end_date= ?,\n" +
            "comments = ?,\n" +
            "certification_date = ?,\n" +
            "certified_by = ?,\n" +
            "state = ?\n"+
            "where parent_entity_id = ? and certified is null";

        Object[] predefinedParams =
            new Object[8];

        predefinedParams[0]=STATUS_CERTIFIED;
        predefinedParams[1]=STATUS_CERTIFIED;
        predefinedParams[2]=null;
        predefinedParams[3]=user.getCertificationComments();
        predefinedParams[4]=user.getCertificationDate();
        predefinedParams[5]=user.getCertifiedBy();
        // The state value sits before the entity id, matching "state = ?" coming ahead of the
        // WHERE clause.
        predefinedParams[6]=IdentityCertification.STATE_COMPLETE;
        predefinedParams[7]=user.getEntityId();

        Query query=
            DaoUtils.prepareQueryWithParams( getEntityManager(),
            								queryString,
            								predefinedParams,
            								null,
            								null,
            								null,
            								null,
            								null);

        query.executeUpdate();
    }

    /**
     * JDBC form of certifyRemainingUserAccounts. Parameter positions must stay aligned with the
     * SET list, including STATE in the seventh place.
     */
    @Override
    public void certifyRemainingUserAccountsJDBC(IDCUser user)
    throws DataAccessException {
        
        JdbcTemplate jTemplate = getJdbcTemplate();
        
        final String qStr = "UPDATE CERTD_USER_ACCT\n" +
                      "SET LAST_ACTION = ?,\n" +
                      "CERTIFIED = ? , \n" +
                      "STATUS_END_DATE = ?,\n" +
                      "COMMENTS = ?,\n" +
                      "CERTIFICATION_DATE = ?,\n" +
                      "CERTIFIED_BY = ?,\n" +
                      "STATE = ?\n" +
                      "WHERE PARENT_ENTITY_ID = ? AND CERTIFIED IS NULL";

        jTemplate.update(qStr, new Object [] {
                                                                                                            STATUS_CERTIFIED,
                                                                                                             STATUS_CERTIFIED,
                                                                                                             null,
                                                                                                             user.getCertificationComments(),
                                                                                                             user.getCertificationDate(),
                                                                                                             user.getCertifiedBy(),
                                                                                                             IdentityCertification.STATE_COMPLETE,
                                                                                                             user.getEntityId() });

    }

    /**
     * Certifies the undecided account-attribute assignments under the user. No state column is set
     * here, unlike the accounts case.
     */
    @Override
    public void certifyRemainingUserAccountAttributes(IDCUser user)
    throws DataAccessException {
        String queryString =
            "update certd_acct_ent_asgn\n" +
            "set last_action = ?,\n" +
            "certified =? , \n" +
            "status_end_date=?,\n" +
            "comments = ?,\n" +
            "certification_date = ?,\n" +
            "certified_by=?\n" +
            "where parent_entity_id = ? and certified is null";

        Object[] predefinedParams =
            new Object[7];

        predefinedParams[0]=STATUS_CERTIFIED;
        predefinedParams[1]=STATUS_CERTIFIED;
        predefinedParams[2]=null;
        predefinedParams[3]=user.getCertificationComments();
        predefinedParams[4]=user.getCertificationDate();
        predefinedParams[5]=user.getCertifiedBy();
        predefinedParams[6]=user.getEntityId();

        Query query=
            DaoUtils.prepareQueryWithParams( getEntityManager(),
            								queryString,
            								predefinedParams,
            								null,
            								null,
            								null,
            								null,
            								null);

        query.executeUpdate();
    }

    /**
     * JDBC form of certifyRemainingUserAccountAttributes. Unlike the other methods it declares no
     * DataAccessException, although Spring's unchecked exceptions still propagate.
     */
    @Override
    public void certifyRemainingUserAccountAttributesJDBC(IDCUser user)
    {
        
        JdbcTemplate jTemplate = getJdbcTemplate();
        
        final String qStr = "UPDATE CERTD_ACCT_ENT_ASGN\n" +
                      "SET LAST_ACTION = ?,\n" +
                      "CERTIFIED = ? , \n" +
                      "STATUS_END_DATE = ?,\n" +
                      "COMMENTS = ?,\n" +
                      "CERTIFICATION_DATE = ?,\n" +
                      "CERTIFIED_BY = ?\n" +
                      "WHERE PARENT_ENTITY_ID = ? AND CERTIFIED IS NULL";

        jTemplate.update(qStr, new Object [] {
                                                STATUS_CERTIFIED,
                                                 STATUS_CERTIFIED,
                                                 null,
                                                 user.getCertificationComments(),
                                                 user.getCertificationDate(),
                                                 user.getCertifiedBy(),
                                                 user.getEntityId() });

    }

    /**
     * Copies the user's last action, comments and date onto the cert_task_action rows for this
     * reviewer task whose entity is one of the user's role assignments.
     */
    @Override
    public void updateUserRoleTaskAction(IDCUser user,
                                         boolean certifyRemainingItems)
    throws DataAccessException {
        String queryString =
            "update cert_task_action\n" +
            "set action = ?,\n" +
            "action_comments = ?, \n" +
            "action_date =?\n" +
            "where task_uid = ? and entity_id in ( select entity_id \n "+
            "from certds_user_role_asgn \n "+
            "where parent_entity_id = ? ) and entity_type = "+EntityType.USER_ROLE.key();

        // When certifying remaining items, rows that already carry an action are left alone, so
        // earlier per-item decisions are not overwritten.
        if (certifyRemainingItems) {
            queryString=queryString+" \n"+
            " and action is null\n";
        }

        Object[] predefinedParams =
            new Object[5];

        predefinedParams[0]=user.getLastAction();
        predefinedParams[1]=user.getCertificationComments();
        predefinedParams[2]=user.getCertificationDate();
        // The task uid fills the first WHERE placeholder, and the user entity id fills the
        // subquery's parent_entity_id.
        predefinedParams[3]=user.getLastReviewerTaskUid();
        predefinedParams[4]=user.getEntityId();

        Query query=
            DaoUtils.prepareQueryWithParams( getEntityManager(),
            								queryString,
            								predefinedParams,
            								null,
            								null,
            								null,
            								null,
            								null);

        query.executeUpdate();
    }

    /**
     * JDBC form that also writes ACTION_STATUS_END_DATE, always as null. That adds a fourth SET
     * value ahead of the task uid.
     */
    @Override
    public void updateUserRoleTaskActionJDBC(IDCUser user,
                                            boolean certifyRemainingItems)
    throws DataAccessException {
        
        final String qStr = "UPDATE CERT_TASK_ACTION\n" +
                      "SET\n" +
                      "ACTION = ?, ACTION_COMMENTS = ?, ACTION_DATE =?, ACTION_STATUS_END_DATE = ? \n" +
                      "WHERE\n" +
                      "TASK_UID = ?\n" +
                      "AND ENTITY_ID IN " + 
                      "(SELECT ENTITY_ID FROM CERTDS_USER_ROLE_ASGN WHERE PARENT_ENTITY_ID = ?)\n" +
                      "AND ENTITY_TYPE = "+EntityType.USER_ROLE.key();
        
        // The ACTION IS NULL filter is appended after the entity-type condition, so it is joined
        // to the rest of the WHERE clause with AND.
        String certifiedServiceRemaingItem = qStr + "\n AND ACTION IS NULL\n";
        
        JdbcTemplate jTemplate = getJdbcTemplate();
        
        if (certifyRemainingItems) {
            jTemplate.update(certifiedServiceRemaingItem, new Object [] {
                                                            user.getLastAction(),
                                                            user.getCertificationComments(),
                                                            user.getCertificationDate(),
                                                             null,
                                                            user.getLastReviewerTaskUid(),
                                                            user.getEntityId() });   
        } else  {
             jTemplate.update(qStr, new Object [] {
                                                user.getLastAction(),
                                                user.getCertificationComments(),
                                                user.getCertificationDate(),
                                                null,
                                                user.getLastReviewerTaskUid(),
                                                user.getEntityId() });   
            
        }
    }

    /**
     * The same task-action update as the role version, but scoped to the user's account rows in
     * certd_user_acct and the ACCOUNT entity type.
     */
    @Override
    public void updateUserAccountTaskAction(IDCUser user,
                                            boolean certifyRemainingItems)
    throws DataAccessException {
        String queryString =
            "update cert_task_action\n" +
            "set action = ?,\n" +
            "action_comments = ?, \n" +
            "action_date =?\n" +
            "where task_uid = ? and entity_id in ( select entity_id \n "+
            "from certd_user_acct \n "+
            "where parent_entity_id = ? ) and entity_type = "+EntityType.ACCOUNT.key();

        if (certifyRemainingItems) {
            queryString=queryString+" \n"+
            " and action is null\n";
        }

        Object[] predefinedParams =
            new Object[5];

        predefinedParams[0]=user.getLastAction();
        predefinedParams[1]=user.getCertificationComments();
        predefinedParams[2]=user.getCertificationDate();
        predefinedParams[3]=user.getLastReviewerTaskUid();
        predefinedParams[4]=user.getEntityId();

        Query query=
            DaoUtils.prepareQueryWithParams( getEntityManager(),
            								queryString,
            								predefinedParams,
            								null,
            								null,
            								null,
            								null,
            								null);

        query.executeUpdate();
    }

    /**
     * JDBC form for accounts. The six parameters run: action, comments, date, null status end
     * date, task uid, then user entity id.
     */
    @Override
    public void updateUserAccountTaskActionJDBC(IDCUser user,
                                            boolean certifyRemainingItems)
    throws DataAccessException {
        
        final String qStr = "UPDATE CERT_TASK_ACTION\n" +
                      "SET\n" +
                      "ACTION = ?, ACTION_COMMENTS = ?, ACTION_DATE =?, ACTION_STATUS_END_DATE = ? \n" +
                      "WHERE\n" +
                      "TASK_UID = ?\n" +
                      "AND ENTITY_ID IN " + 
                      "(SELECT ENTITY_ID FROM CERTD_USER_ACCT WHERE PARENT_ENTITY_ID = ?)\n" +
                      "AND ENTITY_TYPE = "+EntityType.ACCOUNT.key();
        
        String certifiedServiceRemaingItem = qStr + "\n AND ACTION IS NULL\n";
        
        JdbcTemplate jTemplate = getJdbcTemplate();
        
        if (certifyRemainingItems) {
            jTemplate.update(certifiedServiceRemaingItem, new Object [] {
                                                            user.getLastAction(),
                                                            user.getCertificationComments(),
                                                            user.getCertificationDate(),
                                                             null,
                                                            user.getLastReviewerTaskUid(),
                                                            user.getEntityId() });   
        } else  {
             jTemplate.update(qStr, new Object [] {
                                                user.getLastAction(),
                                                user.getCertificationComments(),
                                                user.getCertificationDate(),
                                                null,
                                                user.getLastReviewerTaskUid(),
                                                user.getEntityId() });   
            
        }
    }

    /**
     * The same task-action update, scoped to account-attribute assignments and the
     * ACCOUNT_ATTRIBUTE_VALUE entity type.
     */
    @Override
    public void updateUserAccountAttributeTaskAction(IDCUser user,
                                                     boolean certifyRemainingItems)
    throws DataAccessException {
        String queryString =
            "update cert_task_action\n" +
            "set action = ?,\n" +
            "action_comments = ?, \n" +
            "action_date =?\n" +
            "where task_uid= ? and entity_id in ( select entity_id \n "+
            "from certd_acct_ent_asgn \n "+
            "where parent_entity_id = ? ) and entity_type= "+EntityType.ACCOUNT_ATTRIBUTE_VALUE.key();

        if (certifyRemainingItems) {
            queryString=queryString+" \n"+
            " and action is null\n";
        }

        Object[] predefinedParams =
            new Object[5];

        predefinedParams[0]=user.getLastAction();
        predefinedParams[1]=user.getCertificationComments();
        predefinedParams[2]=user.getCertificationDate();
        predefinedParams[3]=user.getLastReviewerTaskUid();
        predefinedParams[4]=user.getEntityId();

        Query query=
            DaoUtils.prepareQueryWithParams( getEntityManager(),
            								queryString,
            								predefinedParams,
            								null,
            								null,
            								null,
            								null,
            								null);

        query.executeUpdate();
    }

    /**
     * JDBC form for account attributes, with the same six-parameter layout as the role and account
     * variants.
     */
    @Override
    public void updateUserAccountAttributeTaskActionJDBC(IDCUser user,
                                                     boolean certifyRemainingItems)
                                                     throws DataAccessException {
        
        final String qStr = "UPDATE CERT_TASK_ACTION\n" +
                      "SET\n" +
                      "ACTION = ?, ACTION_COMMENTS = ?, ACTION_DATE =?, ACTION_STATUS_END_DATE = ? \n" +
                      "WHERE\n" +
                      "TASK_UID = ?\n" +
                      "AND ENTITY_ID IN " + 
                      "(SELECT ENTITY_ID FROM CERTD_ACCT_ENT_ASGN WHERE PARENT_ENTITY_ID = ?)\n" +
                      "AND ENTITY_TYPE = "+EntityType.ACCOUNT_ATTRIBUTE_VALUE.key();
        
        String certifiedServiceRemaingItem = qStr + "\n AND ACTION IS NULL\n";
        
        JdbcTemplate jTemplate = getJdbcTemplate();
        
        if (certifyRemainingItems) {
            jTemplate.update(certifiedServiceRemaingItem, new Object [] {
                                                            user.getLastAction(),
                                                            user.getCertificationComments(),
                                                            user.getCertificationDate(),
                                                             null,
                                                            user.getLastReviewerTaskUid(),
                                                            user.getEntityId() });   
        } else  {
             jTemplate.update(qStr, new Object [] {
                                                user.getLastAction(),
                                                user.getCertificationComments(),
                                                user.getCertificationDate(),
                                                null,
                                                user.getLastReviewerTaskUid(),
                                                user.getEntityId() });   
            
        }
    }
    
    /**
     * getSingleResult throws if no role matches the entity id, and also if more than one matches.
     * It does not return null.
     */
    @Override
    public IDCUserRole getUserRoleByEntityId(Long roleEntityId)
    throws DataAccessException {
        Query query =
            getEntityManager().createNamedQuery("getIDCUserRoleByEntityId");

        query.setParameter(1, roleEntityId);

        // Query hints are applied before execution, so they affect how this lookup runs.
        DaoUtils.setQueryHints(query);

        return (IDCUserRole)query.getSingleResult();

    }

    /**
     * Binds positions 1 to 5, 8 and 9 of the named query certifyUserRoleByEntityId. Positions 6
     * and 7 are not set in this method.
     */
    @Override
    public void certifyUserRole(IDCUserRole role)
    throws DataAccessException {
        Query query =
            getEntityManager().createNamedQuery("certifyUserRoleByEntityId");

        query
            .setParameter(1, role.getCertified())
            .setParameter(2, role.getStatusEndDate())
            .setParameter(3, role.getCertificationComments())
            .setParameter(4, role.getCertificationDate())
            .setParameter(5, role.getCertifiedBy())
            .setParameter(8, role.getLastAction())
            .setParameter(9, role.getEntityId());

        query.executeUpdate();
    }
}
