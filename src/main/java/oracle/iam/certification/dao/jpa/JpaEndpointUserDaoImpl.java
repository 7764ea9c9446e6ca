/*
 * Stores and reads the per-user assignments of an entitlement in a certification through Spring's
 * JdbcTemplate. Inserts bind an assignment through row, singly or in a batch, in the insert
 * statement's column order. Reads append certification and value conditions to a DaoQueries base
 * query and map rows through EndPointUserMapper, which copes with queries that select different
 * column sets. Decisions go either to one user account, keyed by the four ids from keys, or to all
 * or only the undecided users of a value, with bind values from certification.
 */
package oracle.iam.certification.dao.jpa;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.dao.EndpointUserDao;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.PaginationContext;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

/**
 * <code>JpaEndpointUserDaoImpl</code> keeps the users that hold an entitlement (an endpoint
 * attribute value) in an entitlement certification: one CERTDS_ENT_ASGN row a user account of
 * the value, read with the user snapshots of CERTS_USER, through the queries of
 * <code>DaoQueries</code> and <code>DaoQueriesJDBC</code>.
 */
public class JpaEndpointUserDaoImpl extends BaseJpaDao implements EndpointUserDao {

    /**
     * Two placeholders, certification id then attribute value id; the update and the count built
     * on it bind in that order.
     */
    private static final String WHERE_ASSIGNMENT = " WHERE CERT_ID = ? AND ATTR_VALUE_ID = ?";

    /**
     * Extends the assignment condition with user and account, giving the four placeholders that
     * keys fills in the same order.
     */
    private static final String WHERE_USER_ACCOUNT = WHERE_ASSIGNMENT + " AND USER_ID = ? AND ACCOUNT_ID = ?";

    /**
     * Three SET values, then the two WHERE_ASSIGNMENT keys: five placeholders in all, matching the
     * array from certification.
     */
    private static final String CERTIFY_USERS = "UPDATE CERTDS_ENT_ASGN SET CERTIFIED = ?, CERTIFICATION_DATE = ?, CERTIFIED_BY = ?"
        + WHERE_ASSIGNMENT;

    @Override
    public void insertIDCEndPointUserJDBC(IDCEndPointUser endPointUser) throws DataAccessException {
        // Shares row with the batch insert so both bind the same column order.
        getJdbcTemplate().update(DaoQueriesJDBC.INSERT_IDC_ENDPOINT_USER, row(endPointUser));
    }

    @Override
    public void insertIDCEndPointAttributeValueUsers(List<IDCEndPointUser> listIDCEndPointUser) throws DataAccessException {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (IDCEndPointUser user : listIDCEndPointUser) {
            rows.add(row(user));
        }
        // All rows go as one JDBC batch; an empty list inserts nothing.
        getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDC_ENDPOINT_USER, rows);
    }

    @Override
    public List<IDCEndPointUser> getIDCEndPointUsers(Long certificationId, Long endPointAttributeValueId,
                                                     Integer certifiedStatus, PaginationContext paginationContext) throws DataAccessException {
        List<Object> args = new ArrayList<Object>();
        args.add(certificationId);
        args.add(endPointAttributeValueId);
        // The two key values are added to args before any status so that they meet their
        // placeholders first.
        String sql = DaoQueries.QUERY_ENDPOINT_USERS_BY_VALUES_CERT
            + " AND certds_ent_asgn.cert_id = ? AND certds_ent_asgn.attr_value_id = ?";
        // With a null status every assignment of the value is returned; otherwise only those whose
        // CERTIFIED equals it.
        if (certifiedStatus != null) {
            sql += " AND certds_ent_asgn.certified = ?";
            args.add(certifiedStatus);
        }
        return page(getJdbcTemplate().query(sql, new EndPointUserMapper(), args.toArray()), paginationContext);
    }

    @Override
    public List<IDCEndPointUser> getIDCEndPointUsersByIamAttributeValueId(Long certificationInstanceId,
                                                                          Long iamAttributeValueId) throws DataAccessException {
        // No paging here: every user of the value in the certification is returned.
        return getJdbcTemplate().query(DaoQueries.QUERY_ENDPOINT_USERS_BY_IAM_ATTRIBUTE_VALUE_ID
            + " AND CERTDS_ENT_ASGN.CERT_ID = ? AND CERTS_ENT_DEFN.IAM_ATTR_VAL_ID = ?",
            new EndPointUserMapper(), certificationInstanceId, iamAttributeValueId);
    }

    @Override
    public List<IDCEndPointUser> getIDCEndPointUsersByParam(Long certificationInstanceId, Long endPointAttributeValueId,
                                                            PaginationContext paginationContext,
                                                            Map<String, Object> filterMap) throws DataAccessException {
        List<ResolvedQueryParam> filters = new LinkedList<ResolvedQueryParam>();
        // The clause builder's text starts with its own WHERE 1=1. Removing it lets the remaining
        // conditions follow the certification and value conditions of the base query. If that text
        // is absent, the clause is appended unchanged.
        String where = DaoUtils.bldUserWhereClause(filterMap, filters).replaceFirst(" WHERE 1=1 ", "");
        List<Object> args = new ArrayList<Object>();
        args.add(certificationInstanceId);
        args.add(endPointAttributeValueId);
        // Filter values are bound after the two keys in list order, so filters must list them in
        // the order their placeholders appear in the clause.
        for (ResolvedQueryParam filter : filters) {
            args.add(filter.getValue());
        }
        String sql = DaoQueries.QUERY_EP_USERS_BY_PARAM
            + " AND certds_ent_asgn.cert_id = ? AND certds_ent_asgn.attr_value_id = ?" + where;
        return page(getJdbcTemplate().query(sql, new EndPointUserMapper(), args.toArray()), paginationContext);
    }

    @Override
    public Long getAttributeValueUsersCount(Long certificationId, Long endpointAttributeValueId) throws DataAccessException {
        // Counts assignment rows, one per user account holding the value, not distinct users.
        return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM CERTDS_ENT_ASGN" + WHERE_ASSIGNMENT, Long.class,
            certificationId, endpointAttributeValueId);
    }

    @Override
    public Integer getEndPointUserStatus(IDCEndPointUser endPointUser) throws DataAccessException {
        List<Integer> status = getJdbcTemplate().queryForList("SELECT CERTIFIED FROM CERTDS_ENT_ASGN" + WHERE_USER_ACCOUNT,
            Integer.class, keys(endPointUser));
        // Returns null both when no row matches and when the row's CERTIFIED is null, because the
        // single-column mapper turns SQL NULL into a null element; the caller cannot tell the two
        // cases apart.
        return status.isEmpty() ? null : status.get(0);
    }

    @Override
    public void certifyEndPointUser(IDCEndPointUser endPointUser) throws DataAccessException {
        Object[] keys = keys(endPointUser);
        // The six SET values come first; then keys[0] to keys[3] fill the certification, value,
        // user and account placeholders of WHERE_USER_ACCOUNT.
        getJdbcTemplate().update("UPDATE CERTDS_ENT_ASGN SET CERTIFIED = ?, COMMENTS = ?, CERTIFICATION_DATE = ?, CERTIFIED_BY = ?,"
            + " STATUS_END_DATE = ?, LAST_ACTION = ?" + WHERE_USER_ACCOUNT, endPointUser.getCertified(),
            endPointUser.getCertificationComments(), getSQLTimestamp(endPointUser.getCertificationDate()),
            endPointUser.getCertifiedBy(), getSQLTimestamp(endPointUser.getStatusEndDate()), endPointUser.getLastAction(),
            keys[0], keys[1], keys[2], keys[3]);
    }

    @Override
    public void certifyEndPointAttributeValueUsers(IDCEndPointAttributeValue obj) throws DataAccessException {
        // Overwrites the decision on every user of the value in the certification, including users
        // already decided one by one.
        getJdbcTemplate().update(CERTIFY_USERS, certification(obj));
    }

    @Override
    public void certifyRemainingEndPointAttributeValueUsers(IDCEndPointAttributeValue obj) throws DataAccessException {
        // The added CERTIFIED IS NULL leaves earlier per-user decisions alone: with three users,
        // one of whom already has a decision, only the other two take the value's decision.
        getJdbcTemplate().update(CERTIFY_USERS + " AND CERTIFIED IS NULL", certification(obj));
    }

    /**
     * Binds in the order of QUERY_UPDATE_REMEDIATON_REQ_FOR_ENDPOINT_USER, which is the order its
     * callers pass: the request id, then the certification, attribute value, user and account.
     */
    @Override
    public void updateEndPointUserRemediationRequest(String taskUid, Long reviewerId, Long requestId,
                                                     Long reviewerParentId, Long iamAttrValueId) throws DataAccessException {
        getJdbcTemplate().update(DaoQueries.QUERY_UPDATE_REMEDIATON_REQ_FOR_ENDPOINT_USER, taskUid, reviewerId, requestId,
            reviewerParentId, iamAttrValueId);
    }

    @Override
    public List<IDCEndPointUser> getBatchIDCEndPointUsers(Long certificationId, Long iamAttrValueId) throws DataAccessException {
        // Runs the same query as the lookup by IAM attribute value id, with no batching of its
        // own.
        return getIDCEndPointUsersByIamAttributeValueId(certificationId, iamAttrValueId);
    }

    @Override
    public Long getEntAssignmentKeyByUserIdAttrValId(Long userKey, Long iAMAttrValId) throws DataAccessException {
        // No account narrows this match, so when a user holds the entitlement through several rows
        // the first row returned is used, and the SQL sets no order among them.
        List<Long> keys = getJdbcTemplate().queryForList("SELECT ENT_ASSIGN_KEY FROM ENT_ASSIGN WHERE USR_KEY = ? AND ENT_LIST_KEY = ?",
            Long.class, userKey, iAMAttrValId);
        return keys.isEmpty() ? null : keys.get(0);
    }

    /** The row of an assignment in the column order of DaoQueriesJDBC.INSERT_IDC_ENDPOINT_USER. */
    private Object[] row(IDCEndPointUser u) {
        // The Boolean flag is stored as 1 for true and 0 for false, and a null flag stays null.
        Boolean sod = u.getOpenSodViolations();
        return new Object[] { u.getAttributeValueId(), u.getCertificationId(), u.getId(), u.getAccountId(), u.getAttributeId(),
            u.getCertified(), u.getCertificationComments(), getSQLTimestamp(u.getCertificationDate()), u.getRemediationStatus(),
            getSQLTimestamp(u.getRemediationDate()), u.getRemediationComments(), u.getItemRisk(), u.getAssignmentSummaryRisk(),
            sod == null ? null : (sod ? 1 : 0), u.getSodRisk(), u.getProvisioningMethod(), u.getProvisionedBy(),
            u.getLastCertificationDecision(), u.getEntityId(), u.getParentEntityId(), u.getLastCertRisk(), u.getProvMechRisk() };
    }

    /**
     * The order matches the placeholders of WHERE_USER_ACCOUNT: certification, attribute value,
     * user id, account.
     */
    private Object[] keys(IDCEndPointUser u) {
        return new Object[] { u.getCertificationId(), u.getAttributeValueId(), u.getId(), u.getAccountId() };
    }

    /**
     * The order matches CERTIFY_USERS: decision, date and reviewer, then the certification and the
     * value id.
     */
    private Object[] certification(IDCEndPointAttributeValue v) {
        return new Object[] { v.getCertified(), getSQLTimestamp(v.getCertificationDate()), v.getCertifiedBy(),
            v.getCertificationId(), v.getId() };
    }

    /**
     * Maps a row of the endpoint user queries: the CERTS_USER snapshot and its CERTDS_ENT_ASGN
     * assignment; the columns that only some of the queries select are read where present.
     */
    private static class EndPointUserMapper implements RowMapper<IDCEndPointUser> {

        public IDCEndPointUser mapRow(ResultSet r, int rowNum) throws SQLException {
            // Labels are collected in upper case for each row, so the optional columns can be
            // checked by name whichever query produced the row.
            Set<String> columns = new HashSet<String>();
            ResultSetMetaData meta = r.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                columns.add(meta.getColumnLabel(i).toUpperCase());
            }
            IDCEndPointUser user = new IDCEndPointUser();
            user.setId(DaoUtils.getNullableLong(r, "USER_ID"));
            user.setIamUserId(DaoUtils.getNullableLong(r, "IAM_USER_ID"));
            user.setUserName(r.getString("USERNAME"));
            user.setFirstName(r.getString("FIRSTNAME"));
            user.setLastName(r.getString("LASTNAME"));
            // The login is taken from the same USERNAME column as the user name.
            user.setIamUserLogin(r.getString("USERNAME"));
            user.setAttributeValueId(DaoUtils.getNullableLong(r, "ATTR_VALUE_ID"));
            user.setCertificationId(DaoUtils.getNullableLong(r, "CERT_ID"));
            user.setAccountId(DaoUtils.getNullableLong(r, "ACCOUNT_ID"));
            user.setAttributeId(DaoUtils.getNullableLong(r, "ATTRIBUTE_ID"));
            user.setCertified(DaoUtils.getNullableInteger(r, "CERTIFIED"));
            user.setCertifiedBy(r.getString("CERTIFIED_BY"));
            user.setCertificationComments(r.getString("CERTIFICATION_COMMENTS"));
            user.setCertificationDate(r.getTimestamp("CERTIFICATION_DATE"));
            user.setRemediationStatus(DaoUtils.getNullableInteger(r, "REMEDIATION_STATUS"));
            user.setRemediationDate(r.getTimestamp("REMEDIATION_DATE"));
            user.setRemediationComments(r.getString("REMEDIATION_COMMENTS"));
            user.setStatusEndDate(r.getTimestamp("STATUS_END_DATE"));
            user.setItemRisk(DaoUtils.getNullableInteger(r, "ITEM_RISK"));
            // Queries label the summary risk differently; the assignment label is used when
            // present, otherwise SUMMARY_RISK is read.
            user.setAssignmentSummaryRisk(DaoUtils.getNullableInteger(r,
                columns.contains("ASSIGNMENT_SUMMARY_RISK") ? "ASSIGNMENT_SUMMARY_RISK" : "SUMMARY_RISK"));
            user.setProvisioningMethod(DaoUtils.getNullableInteger(r, "PROVISIONED_BY_MECH"));
            user.setLastCertificationDecision(DaoUtils.getNullableInteger(r, "LAST_CERTIFICATION_DECISION"));
            Integer sod = DaoUtils.getNullableInteger(r, "OPEN_SOD_VIOLATION");
            // Only 1 maps to true; 0 or any other number maps to false, and a null stays null.
            user.setOpenSodViolations(sod == null ? null : Boolean.valueOf(sod.intValue() == 1));
            user.setLastReviewerId(DaoUtils.getNullableLong(r, "LAST_REVIEWER_ID"));
            // ENTITY_ID marks the queries that also select these six columns; without it they stay
            // unset.
            if (columns.contains("ENTITY_ID")) {
                user.setEntityId(DaoUtils.getNullableLong(r, "ENTITY_ID"));
                user.setParentEntityId(DaoUtils.getNullableLong(r, "PARENT_ENTITY_ID"));
                user.setLastAction(DaoUtils.getNullableInteger(r, "LAST_ACTION"));
                user.setLastReviewerTaskUid(r.getString("LAST_REVIEWER_TASK_UID"));
                user.setProvisionedBy(DaoUtils.getNullableLong(r, "PROV_BY"));
                user.setIamUserDisplayName(r.getString("IAM_USER_DISPLAY_NAME"));
            }
            // An account object is always attached, holding at least the account id; its IAM id
            // and name are filled only when the query selects them.
            IDCAccount account = new IDCAccount();
            account.setId(user.getAccountId());
            if (columns.contains("IAM_ACCOUNT_ID")) {
                user.setIamAccountId(DaoUtils.getNullableLong(r, "IAM_ACCOUNT_ID"));
                account.setIamAccountId(user.getIamAccountId());
            }
            if (columns.contains("ACCOUNT_NAME")) {
                account.setName(r.getString("ACCOUNT_NAME"));
            }
            user.setAccount(account);
            return user;
        }
    }
}
