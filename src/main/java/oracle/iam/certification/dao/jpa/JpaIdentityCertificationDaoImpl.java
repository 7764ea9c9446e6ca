/*
 * Stores certifications and the snapshots and decisions of user certifications, running every
 * statement over the JDBC templates that the base class supplies. Each method takes its SQL from a
 * constant here or from DaoQueries or DaoQueriesJDBC, binds positional or named parameters in
 * placeholder order, and maps rows with one of the nested RowMapper classes. Those mappers fill
 * the decision or statistics fields only when the query returns the joined columns. Searches that
 * DaoUtils builds against an EntityManager are caught by the CapturedQuery proxy and run again
 * here over JDBC. Listings are fetched whole and then passed through page() with the caller's
 * PaginationContext, and long id lists are split into IN lists of IN_LIST_BATCH_SIZE values.
 */
package oracle.iam.certification.dao.jpa;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import oracle.iam.certification.dao.IdentityCertificationDao;
import oracle.iam.certification.dao.XmlEncoding;
import oracle.iam.certification.dao.domain.IDCConfigurationWrapper;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCAccountAttributeWrapper;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserAccountAttribute;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.TotalPhases;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.platform.utils.vo.OIMType;

import org.springframework.beans.BeanUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

/**
 * <code>JpaIdentityCertificationDaoImpl</code> keeps the certifications (CERT_CERTS, with their
 * configuration XML in CERT_CONFIGURATION) and what the user certifications hold: the user, account,
 * account attribute and application instance snapshots (CERTS_USER, CERTS_ACCOUNT,
 * CERTS_ACCT_ENT_ASGN, CERTS_APP_INST) and the decisions on them (CERTD_USER, CERTD_USER_ACCT,
 * CERTD_ACCT_ENT_ASGN, CERTDS_USER_ROLE_ASGN), through the queries of <code>DaoQueries</code>,
 * <code>DaoQueriesJDBC</code> and <code>DaoUtils</code>.
 */
public class JpaIdentityCertificationDaoImpl extends BaseJpaDao implements IdentityCertificationDao, XmlEncoding {

    /**
     * Selects only the certification columns, so CertificationMapper finds no PERCENT_COMPLETE
     * column and leaves the statistics unset. Callers append their own WHERE clause.
     */
    private static final String CERTS = "SELECT CERT_CERTS.* FROM CERT_CERTS";

    /** A certification with its statistics row (line item 0) and its count of line items, as DaoUtils' search reads them. */
    private static final String CERT_WITH_STATS = "SELECT CERT_CERTS.*, CERTD_STATS.*, (SELECT COUNT(CERT_ID) FROM CERTD_STATS WHERE "
        + "LINE_ITEM_TYPE != 0 AND CERT_CERTS.ID = CERTD_STATS.CERT_ID) LI_TOT FROM CERT_CERTS LEFT JOIN CERTD_STATS ON "
        + "CERT_CERTS.ID = CERTD_STATS.CERT_ID AND CERTD_STATS.LINE_ITEM_ID = 0";

    /**
     * There are twenty placeholders, and insertCertification binds them in exactly this order. A
     * new column needs its name here and its value in the same position in the argument list
     * there, or every later value shifts into the wrong column.
     */
    private static final String INSERT_CERT = "INSERT INTO CERT_CERTS (ID, CERT_NAME, CERT_TYPE, STATE, CERTIFICATION_STATE, TOTAL_PHASES, "
        + "ORGANIZATION_NAME, BUSINESSUNIT_ID, PERIOD, END_DATE, CERTIFIER_ID, CERTIFIER_TYPE, INCREMENTAL, INCREMENTAL_BASE_DATE, "
        + "INCREMENTAL_WITH_PREV_STATUS, REMEDIATION_STATUS, CREATEUSER, CREATEDATE, UPDATEUSER, UPDATEDATE) "
        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * ID, CERT_TYPE, BUSINESSUNIT_ID, the incremental columns and the create user and date are not
     * in the SET list, so they keep their inserted values. The id is bound last, after UPDATEDATE.
     */
    private static final String UPDATE_CERT = "UPDATE CERT_CERTS SET CERT_NAME = ?, STATE = ?, CERTIFICATION_STATE = ?, TOTAL_PHASES = ?, "
        + "ORGANIZATION_NAME = ?, PERIOD = ?, END_DATE = ?, CERTIFIER_ID = ?, CERTIFIER_TYPE = ?, REMEDIATION_STATUS = ?, UPDATEUSER = ?, "
        + "UPDATEDATE = ? WHERE ID = ?";

    /** The users of a certification with their decision rows (the first commit's query, by certification). */
    private static final String CERT_USERS = DaoQueries.QUERY_GET_CERTS_USER_BY_CERTIFICATION_AND_STATUS;

    /**
     * Joins each account snapshot to its decision row. The decision's COMMENTS and STATE come back
     * as CERT_COMMENTS and CERT_STATE, the names AccountMapper reads. The CERTS_USER join lets
     * callers filter on IAM_USER_ID. The query ends with the certification id placeholder, so
     * callers append AND clauses and bind their extra values after it.
     */
    private static final String CERT_ACCOUNTS = "SELECT CERTS_ACCOUNT.*, CERTD_USER_ACCT.CERT_ID, CERTD_USER_ACCT.USER_ID, "
        + "CERTD_USER_ACCT.ENTITY_ID, CERTD_USER_ACCT.CERTIFIED, CERTD_USER_ACCT.COMMENTS AS CERT_COMMENTS, CERTD_USER_ACCT.CERTIFIED_BY, "
        + "CERTD_USER_ACCT.CERTIFICATION_DATE, CERTD_USER_ACCT.STATUS_END_DATE, CERTD_USER_ACCT.STATE AS CERT_STATE, "
        + "CERTD_USER_ACCT.LAST_ACTION FROM CERTS_ACCOUNT JOIN CERTD_USER_ACCT ON CERTS_ACCOUNT.ID = CERTD_USER_ACCT.ACCOUNT_ID "
        + "JOIN CERTS_USER ON CERTS_USER.ID = CERTD_USER_ACCT.USER_ID WHERE CERTD_USER_ACCT.CERT_ID = ?";

    /**
     * Joins each attribute snapshot to its decision row, aliasing COMMENTS as CERT_COMMENTS for
     * AccountAttributeMapper. Like CERT_ACCOUNTS, it ends on the certification id placeholder so
     * callers can append filters.
     */
    private static final String CERT_ACCOUNT_ATTRIBUTES = "SELECT CERTS_ACCT_ENT_ASGN.*, CERTD_ACCT_ENT_ASGN.CERT_ID, "
        + "CERTD_ACCT_ENT_ASGN.USER_ID, CERTD_ACCT_ENT_ASGN.ENTITY_ID, CERTD_ACCT_ENT_ASGN.CERTIFIED, "
        + "CERTD_ACCT_ENT_ASGN.COMMENTS AS CERT_COMMENTS, CERTD_ACCT_ENT_ASGN.CERTIFIED_BY, CERTD_ACCT_ENT_ASGN.CERTIFICATION_DATE, "
        + "CERTD_ACCT_ENT_ASGN.CHANGED_SINCE_LAST, CERTD_ACCT_ENT_ASGN.LAST_ACTION FROM CERTS_ACCT_ENT_ASGN JOIN CERTD_ACCT_ENT_ASGN "
        + "ON CERTS_ACCT_ENT_ASGN.ID = CERTD_ACCT_ENT_ASGN.ACCOUNT_ATTRIBUTE_ID WHERE CERTD_ACCT_ENT_ASGN.CERT_ID = ?";

    /** The decision table of each type of certification, where its reviewer's task is kept, and the query of that task. */
    private static final Map<Integer, String[]> DECISION_TABLES = new HashMap<Integer, String[]>();

    static {
        // Element 0 is a table name that decisionTable's callers concatenate into UPDATE
        // statements. Element 1 is a query bound with the certification id alone. A type that is
        // not a key here is rejected by decisionTable before any SQL runs.
        DECISION_TABLES.put(CertificationConstants.TYPE_USER, new String[] { "CERTD_USER", DaoQueries.QUERY_GET_USER_CERTIFICATION_TASKUID });
        DECISION_TABLES.put(CertificationConstants.TYPE_ROLE, new String[] { "CERTD_ROLE", DaoQueries.QUERY_GET_ROLE_CERTIFICATION_TASKUID });
        DECISION_TABLES.put(CertificationConstants.TYPE_APPINSTANCE,
            new String[] { "CERTD_APP_INST", DaoQueries.QUERY_GET_APPLICATION_CERTIFICATION_TASKUID });
        DECISION_TABLES.put(CertificationConstants.TYPE_ENTITLEMENT,
            new String[] { "CERTD_ENT_DEFN", DaoQueries.QUERY_GET_ENTITLEMENT_CERTIFICATION_TASKUID });
    }

    // ***** certifications *****

    @Override
    public IdentityCertification insertCertification(IdentityCertification c) throws DataAccessException {
        // An id the caller has already set is kept. Otherwise the next CERT_CERTS_SEQ value is
        // used and written back onto the object, so the caller sees it after the insert.
        if (c.getId() == null) {
            c.setId(seqDao.getNextSequenceId("CERT_CERTS_SEQ"));
        }
        // A missing state defaults to STATE_NEW before the row is written.
        if (c.getState() == null) {
            c.setState(CertificationConstants.STATE_NEW);
        }
        // The certifier object wins over any certifier id or type already set. A Role gives the
        // ROLE reviewer type and anything else gives USER. Without a certifier object, the id and
        // type already on the certification are written as they are.
        if (c.getCertifier() != null) {
            c.setCertifierId(c.getCertifier().getId());
            c.setCertifierType((c.getCertifier() instanceof Role ? CertificationConstants.ReviewerType.ROLE
                : CertificationConstants.ReviewerType.USER).getKey());
        }
        // Total phases are stored by enum name, which CertificationMapper turns back with
        // TotalPhases.valueOf. The two incremental booleans go through flag as 1, 0 or null, and
        // each date becomes a SQL timestamp.
        getJdbcTemplate().update(INSERT_CERT, c.getId(), c.getName(), c.getType(), c.getState(), c.getCertificationState(),
            c.getTotalPhases() == null ? null : c.getTotalPhases().name(), c.getBusinessUnitName(), c.getBusinessUnitId(),
            getSQLTimestamp(c.getPeriod()), getSQLTimestamp(c.getEndDate()), c.getCertifierId(), c.getCertifierType(),
            flag(c.isIncremental()), getSQLTimestamp(c.getIncrementalBaseDate()), flag(c.isIncrementalWithPreviousStatus()),
            c.getRemediationStatus(), c.getCreateUser(), getSQLTimestamp(c.getCreateDate()), c.getUpdateUser(),
            getSQLTimestamp(c.getUpdateDate()));
        // Returns the same instance it was given, now carrying the id and state that were set
        // above.
        return c;
    }

    @Override
    public IdentityCertification read(Long id) throws DataAccessException {
        // The LEFT JOIN still returns a certification that has no statistics row; its statistics
        // fields then map to null. If no certification has the id, the empty list gives null;
        // otherwise the first row is returned.
        List<IdentityCertification> certs = getJdbcTemplate().query(CERT_WITH_STATS + " WHERE CERT_CERTS.ID = ?", new CertificationMapper(), id);
        return certs.isEmpty() ? null : certs.get(0);
    }

    @Override
    public IdentityCertification read(String certId) throws DataAccessException {
        // Long.valueOf throws NumberFormatException for a null or non-numeric id before any query
        // runs.
        return read(Long.valueOf(certId));
    }

    @Override
    public void update(IdentityCertification c) throws DataAccessException {
        // Derives the certifier id and type from the certifier object, exactly as
        // insertCertification does, so updates stay consistent with inserts.
        if (c.getCertifier() != null) {
            c.setCertifierId(c.getCertifier().getId());
            c.setCertifierType((c.getCertifier() instanceof Role ? CertificationConstants.ReviewerType.ROLE
                : CertificationConstants.ReviewerType.USER).getKey());
        }
        // Arguments follow UPDATE_CERT's placeholder order with the id last. An id that matches no
        // row updates nothing and raises no error.
        getJdbcTemplate().update(UPDATE_CERT, c.getName(), c.getState(), c.getCertificationState(),
            c.getTotalPhases() == null ? null : c.getTotalPhases().name(), c.getBusinessUnitName(), getSQLTimestamp(c.getPeriod()),
            getSQLTimestamp(c.getEndDate()), c.getCertifierId(), c.getCertifierType(), c.getRemediationStatus(), c.getUpdateUser(),
            getSQLTimestamp(c.getUpdateDate()), c.getId());
    }

    /** The certification row holds no company details: both forms write the same columns. */
    @Override
    public void update(IdentityCertification certification, boolean deleteCompanyDetails) throws DataAccessException {
        update(certification);
    }

    @Override
    public void updateCertificationReportRecord(IdentityCertification idc) throws DataAccessException {
        throw new UnsupportedOperationException("no report record of certifications is kept, and no job writes one");
    }

    @Override
    public void updateCertificationState(Long certificationId, Integer state) {
        // Writes only STATE. CERTIFICATION_STATE, the update user and the update date are left
        // unchanged.
        getJdbcTemplate().update("UPDATE CERT_CERTS SET STATE = ? WHERE ID = ?", state, certificationId);
    }

    @Override
    public Integer getCertificationRemediationStatus(Long certificationId) throws DataAccessException {
        // Returns null when no certification has the id; a null column value also comes back as
        // null.
        List<Integer> status = getJdbcTemplate().queryForList("SELECT REMEDIATION_STATUS FROM CERT_CERTS WHERE ID = ?", Integer.class,
            certificationId);
        return status.isEmpty() ? null : status.get(0);
    }

    /** The remediation status, and the date its remediation started when it starts now. */
    @Override
    public void updateRemediationDetails(IdentityCertification c) throws DataAccessException {
        // COALESCE keeps the first start date. Example: a status set at T1 records T1, and a later
        // status set at T2 keeps T1. When the status is null the bound date is null too, so an
        // existing start date stays and a missing one stays missing.
        getJdbcTemplate().update("UPDATE CERT_CERTS SET REMEDIATION_STATUS = ?, REMEDIATION_START_DATE = COALESCE(REMEDIATION_START_DATE, ?), "
            + "UPDATEUSER = ?, UPDATEDATE = ? WHERE ID = ?", c.getRemediationStatus(),
            c.getRemediationStatus() == null ? null : getSQLTimestamp(new Date()), c.getUpdateUser(), getSQLTimestamp(c.getUpdateDate()),
            c.getId());
    }

    /** The certification with its configuration and statistics. */
    @Override
    public void delete(IdentityCertification certification) throws DataAccessException {
        // Removes statistics and configuration before the CERT_CERTS row itself. Snapshot and
        // decision rows of the certification are not deleted here; rollbackPurgeCertificationById
        // removes those.
        getJdbcTemplate().update("DELETE FROM CERTD_STATS WHERE CERT_ID = ?", certification.getId());
        getJdbcTemplate().update("DELETE FROM CERT_CONFIGURATION WHERE CERT_ID = ?", certification.getId());
        getJdbcTemplate().update("DELETE FROM CERT_CERTS WHERE ID = ?", certification.getId());
    }

    @Override
    public List<IdentityCertification> findByBusinessUnit(Long businessUnitID) throws DataAccessException {
        // Uses the plain CERTS query, so no statistics are mapped.
        return getJdbcTemplate().query(CERTS + " WHERE BUSINESSUNIT_ID = ?", new CertificationMapper(), businessUnitID);
    }

    @Override
    public List<IdentityCertification> findByBusinessUnits(List<Long> businessUnitIDs) throws DataAccessException {
        // inBatches appends the parenthesised placeholder list. A null or empty list of units runs
        // no query and returns an empty list.
        return inBatches(CERTS + " WHERE BUSINESSUNIT_ID IN ", businessUnitIDs, new CertificationMapper());
    }

    @Override
    public List<IdentityCertification> getCertificationsByIds(List<Long> certificationIds) {
        // Results come back in batch order, and within a batch in the order the database returns
        // them, not the order of the given ids.
        return inBatches(CERTS + " WHERE ID IN ", certificationIds, new CertificationMapper());
    }

    /** A certifier or business unit that isn't given doesn't narrow the certifications of the type. */
    @Override
    public List<IdentityCertification> findCertificationsByTypeCertifierAndBU(int certType, Long certifierId, Long buId) {
        // Each value is added to args in the same order its placeholder is appended. Example: a
        // certifier of 5 and no business unit give "CERT_TYPE = ? AND CERTIFIER_ID = ?" bound with
        // the type and then 5.
        List<Object> args = new ArrayList<Object>();
        args.add(certType);
        StringBuilder sql = new StringBuilder(CERTS + " WHERE CERT_TYPE = ?");
        if (certifierId != null) {
            sql.append(" AND CERTIFIER_ID = ?");
            args.add(certifierId);
        }
        if (buId != null) {
            sql.append(" AND BUSINESSUNIT_ID = ?");
            args.add(buId);
        }
        return getJdbcTemplate().query(sql.toString(), new CertificationMapper(), args.toArray());
    }

    /** The certifier's certifications of the type, created from the execution date on where one is given. */
    @Override
    public List<IdentityCertification> findByCertifier(Long certifierId, Integer certificationType, Date executionDate) {
        // Both branches sort by CREATEDATE ascending. When a date is given, it is inclusive: a
        // certification created exactly at that instant is included.
        if (executionDate == null) {
            return getJdbcTemplate().query(CERTS + " WHERE CERTIFIER_ID = ? AND CERT_TYPE = ? ORDER BY CREATEDATE",
                new CertificationMapper(), certifierId, certificationType);
        }
        return getJdbcTemplate().query(CERTS + " WHERE CERTIFIER_ID = ? AND CERT_TYPE = ? AND CREATEDATE >= ? ORDER BY CREATEDATE",
            new CertificationMapper(), certifierId, certificationType, getSQLTimestamp(executionDate));
    }

    @Override
    public List<IdentityCertification> getCertificationsInStatus(Integer state) throws DataAccessException {
        return getJdbcTemplate().query(CERTS + " WHERE STATE = ?", new CertificationMapper(), state);
    }

    @Override
    public List<IdentityCertification> getCertificationsByRemediationStatus(Integer state) throws DataAccessException {
        return getJdbcTemplate().query(CERTS + " WHERE REMEDIATION_STATUS = ?", new CertificationMapper(), state);
    }

    @Override
    public List<Long> getCertificationIdsByStateAndRemediationStatus(Integer state, Integer remediationStatus) throws DataAccessException {
        // Both values must match; a null argument compared with = matches no row in SQL.
        return getJdbcTemplate().queryForList("SELECT ID FROM CERT_CERTS WHERE STATE = ? AND REMEDIATION_STATUS = ?", Long.class, state,
            remediationStatus);
    }

    /** The search of DaoUtils (certifications with their statistics row), run over JDBC. */
    @Override
    public List<IdentityCertification> searchIdentityCertifications(Map<String, Object> params) throws DataAccessException {
        // The proxy only records the native SQL and positional parameters that DaoUtils sets.
        // DaoUtils' own return value is ignored, and the recorded query is run again below with
        // CertificationMapper.
        CapturedQuery q = new CapturedQuery();
        DaoUtils.searchIdentityCertifications(q.entityManager(), params);
        // args() yields the parameter values sorted by index, so they line up with the positional
        // placeholders when DaoUtils numbers them from 1 without gaps.
        return getJdbcTemplate().query(q.sql, new CertificationMapper(), q.args());
    }

    /** The page the context asks for, in the order it asks for (the search's "sortAttribute" and "sortOrder"). */
    @Override
    public List<IdentityCertification> searchIdentityCertifications(Map<String, Object> searchCriteria, PaginationContext context)
        throws DataAccessException {
        // Copies the criteria so the caller's map does not receive the sort keys.
        Map<String, Object> params = new HashMap<String, Object>(searchCriteria);
        // Sort keys are added only when a sort attribute is set; a missing sort order becomes 0.
        if (context != null && context.getSortAttribute() != null) {
            params.put("sortAttribute", context.getSortAttribute());
            params.put("sortOrder", context.getSortOrder() == null ? 0 : context.getSortOrder());
        }
        // The whole search result is fetched and then cut to the requested page.
        return page(searchIdentityCertifications(params), context);
    }

    @Override
    public long countIdentityCertifications(Map<String, Object> params) throws DataAccessException {
        // The count goes through the same capture as the search. queryForObject expects the
        // captured SQL to return exactly one row.
        CapturedQuery q = new CapturedQuery();
        DaoUtils.countIdentityCertifications(q.entityManager(), params);
        return getJdbcTemplate().queryForObject(q.sql, Long.class, q.args());
    }

    @Override
    public void insertConfiguration(IDCConfigurationWrapper c) throws DataAccessException {
        // The configuration XML is written as the wrapper holds it, with one row per certification
        // id.
        getJdbcTemplate().update("INSERT INTO CERT_CONFIGURATION (CERT_ID, CONFIGURATION_XML, CREATE_USER, CREATE_DATE) VALUES (?, ?, ?, ?)",
            c.getCertificationId(), c.getConfigurationXml(), c.getCreateUser(), getSQLTimestamp(c.getCreateDate()));
    }

    @Override
    public String getConfigurationXml(Long certificationId) throws DataAccessException {
        // The column is read as raw bytes and decoded with getEncoding() from XmlEncoding. A
        // missing row or a null column gives null.
        List<byte[]> xml = getJdbcTemplate().queryForList("SELECT CONFIGURATION_XML FROM CERT_CONFIGURATION WHERE CERT_ID = ?", byte[].class,
            certificationId);
        try {
            return xml.isEmpty() || xml.get(0) == null ? null : new String(xml.get(0), getEncoding());
        } catch (UnsupportedEncodingException e) {
            // The encoding comes from configuration rather than from the caller, so an unknown
            // encoding is rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /** The task of the certification's reviewer, on the decision rows of its type. */
    @Override
    public void updateCertificationTaskUID(Long certificationId, String taskUid, int taskType) throws DataAccessException {
        // Every decision row of the certification in its type's table receives the task UID. An
        // unknown type throws IllegalArgumentException before any SQL runs.
        getJdbcTemplate().update("UPDATE " + decisionTable(taskType)[0] + " SET TASK_UID = ? WHERE CERT_ID = ?", taskUid, certificationId);
    }

    @Override
    public String getCertificationTaskUID(Long certificationId, int certTask) throws DataAccessException {
        // The type's task query is bound with the certification id only; the first UID returned is
        // used, or null when there is none.
        List<String> uids = getJdbcTemplate().queryForList(decisionTable(certTask)[1], String.class, certificationId);
        return uids.isEmpty() ? null : uids.get(0);
    }

    /** The reviewer and task now reviewing every line item of the certification, on the decision rows of its type. */
    @Override
    public void updateReviewerInDecisionTables(Long certificationId, int certificationType, String taskUid, Long reviewerId) {
        // Sets the last reviewer task and id on all of the certification's decision rows at once,
        // not on selected line items.
        getJdbcTemplate().update("UPDATE " + decisionTable(certificationType)[0] + " SET LAST_REVIEWER_TASK_UID = ?, LAST_REVIEWER_ID = ? "
            + "WHERE CERT_ID = ?", taskUid, reviewerId, certificationId);
    }

    /**
     * Looks up a certification type in DECISION_TABLES and throws IllegalArgumentException for a
     * type with no entry. This keeps arbitrary text out of the table names built into SQL.
     */
    private static String[] decisionTable(int certificationType) {
        String[] table = DECISION_TABLES.get(certificationType);
        if (table == null) {
            throw new IllegalArgumentException("no certifications of type " + certificationType);
        }
        return table;
    }

    /** Whether the user reviews the certification in a task of his own. */
    @Override
    public boolean isPrimaryReviewer(Long userId, Long certificationId) {
        // The certification id is bound before the reviewer id, as the placeholders require. COUNT
        // returns one row even when nothing matches, so the comparison always has a value.
        return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM CERT_TASK_INFO WHERE CERT_ID = ? AND REVIEWER_ID = ?", Long.class,
            certificationId, userId) > 0;
    }

    @Override
    public boolean isPrimaryReviewerForPhase(Long userId, Long certificationId, Integer phase) {
        // The phase is compared with the CERT_STATE column of the reviewer's task rows.
        return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM CERT_TASK_INFO WHERE CERT_ID = ? AND REVIEWER_ID = ? AND CERT_STATE = ?",
            Long.class, certificationId, userId, phase) > 0;
    }

    /** Deletes the rows of the certification in every certification table that holds some, then the certification. */
    @Override
    public Long rollbackPurgeCertificationById(Long certificationId) throws DataAccessException {
        // A single map binds the :CERTID parameter of both named queries used below.
        Map<String, Object> cert = Collections.<String, Object> singletonMap("CERTID", certificationId);
        // The replace turns the query's "SELECT * FROM (" into a selection of the TRGT_TBL column
        // alone, so queryForList can read each row as a single table name.
        List<String> tables = getNamedParameterJDBCTemplate().queryForList(
            DaoQueriesJDBC.COLLECT_ROLLBACK_CERT_TABLE_TARGETS.replace("SELECT * FROM (", "SELECT TRGT_TBL FROM ("), cert, String.class);
        // The running total of deleted rows that the method returns.
        long deleted = 0;
        for (String table : tables) {
            // the table names are the query's own constants
            deleted += getNamedParameterJDBCTemplate().update(DaoQueriesJDBC.ROLLBACK_DELETE_CERT_DATA_BY_TABLE.replace(":TRGT_TBL_NAME", table),
                cert);
        }
        // Statistics and configuration are deleted after the collected tables, and their row
        // counts are not added to the total. Example: tables that delete 10, 5 and 2 rows, plus
        // the certification row, return 18.
        getJdbcTemplate().update("DELETE FROM CERTD_STATS WHERE CERT_ID = ?", certificationId);
        getJdbcTemplate().update("DELETE FROM CERT_CONFIGURATION WHERE CERT_ID = ?", certificationId);
        return deleted + getJdbcTemplate().update("DELETE FROM CERT_CERTS WHERE ID = ?", certificationId);
    }

    // ***** users *****

    /** The user snapshots, each with its own id. */
    @Override
    public void insertIDCUsersJDBC(List<IDCUser> users) throws DataAccessException {
        // Builds one Object[] per user in the column order of INSERT_IDCUSER, so a new column
        // needs its value in the same position. Identity status is stored by enum name and the
        // locked flag as 1, 0 or null.
        List<Object[]> rows = new ArrayList<Object[]>();
        for (IDCUser u : users) {
            rows.add(new Object[] { u.getId(), u.getIamUserId(), u.getSummaryRisk(), u.getRoleSummaryRisk(), u.getAccountSummaryRisk(),
                u.getEntitlementSummaryRisk(), u.getUserName(), u.getFirstName(), u.getLastName(), u.getMiddleName(), u.getStreet(),
                u.getCity(), u.getStateOrProvince(), u.getZipOrPostalCode(), u.getCountryOrRegion(), u.getFax(), u.getPhone(),
                u.getExtension(), u.getComments(), getSQLTimestamp(u.getSuspendedDate()), u.getUserData(), getSQLTimestamp(u.getStartDate()),
                getSQLTimestamp(u.getEndDate()), u.getEmployeeId(), u.getEmployeeType(), u.getCreateUser(), getSQLTimestamp(u.getCreateDate()),
                getSQLTimestamp(u.getUpdateDate()), u.getServiceDeskTicketNumber(), getSQLTimestamp(u.getDeletedDate()),
                u.getCustomProperty1(), u.getCustomProperty2(), u.getCustomProperty3(), u.getCustomProperty4(), u.getCustomProperty5(),
                u.getCustomProperty6(), u.getCustomProperty7(), u.getCustomProperty8(), u.getCustomProperty9(), u.getCustomProperty10(),
                u.getCustomProperty11(), u.getCustomProperty12(), u.getCustomProperty13(), u.getCustomProperty14(), u.getCustomProperty15(),
                u.getCustomProperty16(), u.getCustomProperty17(), u.getCustomProperty18(), u.getCustomProperty19(), u.getCustomProperty20(),
                u.getUpdateUser(), u.getMobile(), u.getPager(), u.getTitle(), u.getPrimaryEmail(), u.getSecondaryEmail(), u.getOfficeName(),
                u.getDescription(), u.getManager(), u.getBusinessApprover(), u.getTechnicalApprover(), u.getDelegate(), u.getJobCodes(),
                u.getLocation(), u.getOrganizationName(), u.getDepartment(), u.getGenerationQualifier(),
                u.getIdentityStatus() == null ? null : u.getIdentityStatus().name(), u.getCommonName(), flag(u.getAccountLocked()) });
        }
        // All rows go to the database in one JDBC batch; an empty list sends none.
        getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDCUSER, rows);
    }

    @Override
    public List<IDCUser> getLatestIDCUserSnapshotsJDBC(List<String> userNames) throws DataAccessException {
        // A null or empty name list returns at once, since the named template would otherwise
        // expand an empty collection into an empty IN list.
        if (userNames == null || userNames.isEmpty()) {
            return new ArrayList<IDCUser>();
        }
        // The named template expands the "usernames" list into one placeholder per name.
        return getNamedParameterJDBCTemplate().query(DaoQueriesJDBC.GET_IDCUSERS, Collections.singletonMap("usernames", userNames),
            new CertUserMapper());
    }

    @Override
    public List<IDCRole> getLatestIDCRoleSnapshotsJDBC(List<String> roleNames) throws DataAccessException {
        // The same empty-list guard as for users, followed by the role snapshot query mapped with
        // the role DAO's RoleMapper.
        if (roleNames == null || roleNames.isEmpty()) {
            return new ArrayList<IDCRole>();
        }
        return getNamedParameterJDBCTemplate().query(DaoQueriesJDBC.GET_IDCROLES, Collections.singletonMap("rolenames", roleNames),
            new JpaIdcRoleDaoImpl.RoleMapper());
    }

    /** Every snapshot of the users of the names. */
    @Override
    public List<IDCUser> getIDCUsers(List<String> userNames) throws DataAccessException {
        // Names are bound in batches, and every matching snapshot is returned, not only the
        // latest.
        return inBatches(DaoQueries.QUERY_GET_CERTS_USER_BY_USERNAMES, userNames, new CertUserMapper());
    }

    @Override
    public IDCUser getIDCUserById(Long userId) throws DataAccessException {
        // Returns the first matching snapshot, or null when none has the id.
        List<IDCUser> users = getNamedParameterJDBCTemplate().query(DaoQueriesJDBC.GET_IDCUSER_BY_ID,
            Collections.singletonMap("userId", userId), new CertUserMapper());
        return users.isEmpty() ? null : users.get(0);
    }

    @Override
    public List<IDCUser> getIDCUsersByCertification(Long certificationId) throws DataAccessException {
        // Each overload passes null for the filters it lacks, which the full form reads as no
        // status filter and no paging.
        return getIDCUsersByCertification(certificationId, null, null);
    }

    @Override
    public List<IDCUser> getIDCUsersByCertification(Long certificationId, PaginationContext context) throws DataAccessException {
        return getIDCUsersByCertification(certificationId, null, context);
    }

    @Override
    public List<IDCUser> getIDCUsersByCertification(Long certificationId, Integer status) throws DataAccessException {
        return getIDCUsersByCertification(certificationId, status, null);
    }

    /** The users of the certification, of the decision (works for me) given, in the order of their names. */
    @Override
    public List<IDCUser> getIDCUsersByCertification(Long certificationId, Integer status, PaginationContext context)
        throws DataAccessException {
        // Without a status, every user of the certification is listed, sorted by user name.
        if (status == null) {
            return page(getJdbcTemplate().query(CERT_USERS + " ORDER BY CERTS_USER.USERNAME", new CertUserMapper(), certificationId), context);
        }
        // The status is compared with WORKS_FOR_ME on the user's decision row and is bound after
        // the certification id.
        return page(getJdbcTemplate().query(CERT_USERS + " AND CERTD_USER.WORKS_FOR_ME = ? ORDER BY CERTS_USER.USERNAME", new CertUserMapper(),
            certificationId, status), context);
    }

    /** Keys "certificationId" and "status" (the decision) of the filters. */
    @Override
    public List<IDCUser> getIDCUsersByBatch(Map<String, Object> filters, PaginationContext context) throws DataAccessException {
        // The casts throw ClassCastException if the filter values have other types. Missing keys
        // become null, which means no status filter.
        return getIDCUsersByCertification((Long) filters.get("certificationId"), (Integer) filters.get("status"), context);
    }

    @Override
    public IDCUser getIDCUserByCertification(Long certificationId, Long userId) throws DataAccessException {
        // Bound with the certification id and then the snapshot user id; returns null when the
        // user is not in the certification.
        List<IDCUser> users = getJdbcTemplate().query(DaoQueries.QUERY_GET_CERTS_USER_BY_CERTIFICATION, new CertUserMapper(), certificationId,
            userId);
        return users.isEmpty() ? null : users.get(0);
    }

    @Override
    public IDCUser getIDCUserByCertificationAndIAMUserId(Long certificationId, Long identityResourceKey) throws DataAccessException {
        // Filters by the platform's user key instead of the snapshot id; returns the first match
        // or null.
        List<IDCUser> users = getJdbcTemplate().query(CERT_USERS + " AND CERTS_USER.IAM_USER_ID = ?", new CertUserMapper(), certificationId,
            identityResourceKey);
        return users.isEmpty() ? null : users.get(0);
    }

    @Override
    public Long getIdcUserIdForIamId(Long identityCertificationId, Long idResourceKey) throws DataAccessException {
        // The named query takes a list of platform user ids, so the one key is wrapped in a
        // singleton list.
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("certId", identityCertificationId);
        args.put("iamUserIds", Collections.singletonList(idResourceKey));
        List<Long> ids = getNamedParameterJDBCTemplate().queryForList(DaoQueriesJDBC.GET_IDC_USERIDS_BY_IAM_USERIDS, args, Long.class);
        return ids.isEmpty() ? null : ids.get(0);
    }

    @Override
    public Long getNonreassignedUserCount(Long certificationId) {
        // NULL is tested on its own because "<> ?" is never true for a NULL column in SQL. Without
        // that test, users with no decision yet would not be counted.
        return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM CERTD_USER WHERE CERT_ID = ? AND (WORKS_FOR_ME IS NULL OR WORKS_FOR_ME <> ?)",
            Long.class, certificationId, CertificationConstants.LINE_ITEM_REASSIGNED);
    }

    @Override
    public Long getNonVerifiedRolesByUser(Long certificationId, Long userId) {
        // Bound with the certification id and then the snapshot user id; the query returns the
        // single count.
        return getJdbcTemplate().queryForObject(DaoQueries.QUERY_GET_NON_VERIFIED_ROLES_BY_USER, Long.class, certificationId, userId);
    }

    @Override
    public Long getNonVerifiedAccountsByUser(Long certificationId, Long userId) {
        return getJdbcTemplate().queryForObject(DaoQueries.QUERY_GET_NON_VERIFIED_ACCOUNTS_BY_USER, Long.class, certificationId, userId);
    }

    @Override
    public Long getNonVerifiedAccountAttributesByUser(Long certificationId, Long userId) {
        return getJdbcTemplate().queryForObject(DaoQueries.QUERY_GET_NON_VERIFIED_ACCOUNT_ATTRIBUTES_BY_USER, Long.class, certificationId,
            userId);
    }

    @Override
    public Long getNonVerifiedAccountAttributesByAccount(Long certificationId, Long userId, Long accountId) {
        // The appended account filter adds a third placeholder, so the account id is bound after
        // the certification and user ids.
        return getJdbcTemplate().queryForObject(DaoQueries.QUERY_GET_NON_VERIFIED_ACCOUNT_ATTRIBUTES_BY_USER
            + " and certd_acct_ent_asgn.account_id = ?", Long.class, certificationId, userId, accountId);
    }

    /** The user's decision (or none: undecided again) goes to every role of the user. */
    @Override
    public void certifyUserRoles(IDCUser user, Integer status) throws DataAccessException {
        // The comments, date and certifier come from the user object. Rows are matched on the
        // user's certification id and snapshot id, so both must be set on the user.
        getJdbcTemplate().update(DaoQueries.QUERY_CERTIFY_USER_ROLES, status, null, user.getCertificationComments(),
            getSQLTimestamp(user.getCertificationDate()), user.getCertifiedBy(), user.getCertificationId(), user.getId());
    }

    /** The user's decision (or none: undecided again) goes to every account of the user. */
    @Override
    public void certifyUserAccounts(IDCUser user, Integer status, Date certificationDate) throws DataAccessException {
        // Every account decision row of the user in the certification is overwritten. The
        // certification date comes from the argument, not from the user object.
        getJdbcTemplate().update("UPDATE CERTD_USER_ACCT SET CERTIFIED = ?, COMMENTS = ?, CERTIFICATION_DATE = ?, CERTIFIED_BY = ? "
            + "WHERE CERT_ID = ? AND USER_ID = ?", status, user.getCertificationComments(),
            getSQLTimestamp(certificationDate), user.getCertifiedBy(), user.getCertificationId(), user.getId());
    }

    /** The user's decision (or none: undecided again) goes to every account attribute of the user. */
    @Override
    public void certifyUserAccountAttributes(IDCUser user, Integer status, Date certificationDate) throws DataAccessException {
        // Overwrites every attribute decision of the user in the certification, with the date
        // taken from the argument as for accounts.
        getJdbcTemplate().update("UPDATE CERTD_ACCT_ENT_ASGN SET CERTIFIED = ?, COMMENTS = ?, CERTIFICATION_DATE = ?, CERTIFIED_BY = ? "
            + "WHERE CERT_ID = ? AND USER_ID = ?", status, user.getCertificationComments(),
            getSQLTimestamp(certificationDate), user.getCertifiedBy(), user.getCertificationId(), user.getId());
    }

    @Override
    public List<IDCUser> getIDCUsersByAccountStatus(Long certificationId, Integer status) throws DataAccessException {
        // The query has four placeholders, so the certification id and status are bound twice in
        // that order.
        return getJdbcTemplate().query(DaoQueries.QUERY_GET_CERTS_USER_BY_ACCOUNT_STATUS, new CertUserMapper(), certificationId, status,
            certificationId, status);
    }

    @Override
    public List<IDCUser> getIDCUsersByUserRoleStatus(Long certificationId, Integer status) throws DataAccessException {
        return getJdbcTemplate().query(DaoQueries.QUERY_GET_CERTS_USER_BY_USER_ROLE_STATUS, new CertUserMapper(), certificationId, status);
    }

    @Override
    public Date getLastCertificationCreateDateForUser(String userName) {
        // queryForObject requires the query to return exactly one row.
        return getJdbcTemplate().queryForObject(DaoQueries.GET_LAST_CERT_CREATE_DATE_FOR_USER, Date.class, userName);
    }

    @Override
    public Date getLastCertificationCreateDateForUserJDBC(String userName) {
        return getJdbcTemplate().queryForObject(DaoQueriesJDBC.GET_LASTCERTDATE_FORUSER, Date.class, userName);
    }

    /** The number of the user's roles, accounts and entitlements at each risk level ("roleRiskCount", ...). */
    @Override
    public Map<String, Map<Integer, Integer>> getRiskCountMap(Long userId, Long certificationId) {
        // Results go into an outer map keyed by the first column. Each inner TreeMap keeps the
        // risk levels in ascending order.
        final Map<String, Map<Integer, Integer>> counts = new HashMap<String, Map<Integer, Integer>>();
        getJdbcTemplate().query(DaoQueries.QUERY_GET_USER_RISK_COUNTS, new RowMapper<Object>() {
            public Object mapRow(ResultSet r, int rowNum) throws SQLException {
                // The first row for a category creates its inner map; later rows of that category
                // add to it.
                Map<Integer, Integer> levels = counts.get(r.getString(1));
                if (levels == null) {
                    counts.put(r.getString(1), levels = new TreeMap<Integer, Integer>());
                }
                // The level is read by the label of column 2 and the count from column 3. A second
                // row with the same level replaces the earlier count.
                levels.put(DaoUtils.getNullableInteger(r, r.getMetaData().getColumnLabel(2)), r.getInt(3));
                return null;
            }
        }, certificationId, userId, certificationId, userId, certificationId, userId);
        return counts;
    }

    // ***** roles of users *****

    @Override
    public List<IDCUserRole> getIDCUserRolesByUser(Long certificationId, Long userId) throws DataAccessException {
        // Bound with the certification id and then the snapshot user id.
        return getJdbcTemplate().query(DaoQueries.QUERY_GET_FILETERD_IDCUSERROLE_BY_USER, new UserRoleMapper(), certificationId, userId);
    }

    @Override
    public List<IDCUserRole> getBatchIDCUserRolesByUser(PaginationContext context, Map<String, Object> params) throws DataAccessException {
        // roleFilter fills args with the values of its own appended clause, and the role name sort
        // is appended after it. The whole list is fetched before page() cuts it.
        List<Object> args = new ArrayList<Object>();
        String sql = DaoQueries.QUERY_GET_FILETERD_IDCUSERROLE_BY_USER + roleFilter(params, args);
        return page(getJdbcTemplate().query(sql + " order by certs_role.rolename", new UserRoleMapper(), args.toArray()), context);
    }

    @Override
    public Long getUserRoleCountByFilter(Map<String, Object> filter) throws DataAccessException {
        List<Object> args = new ArrayList<Object>();
        // The count uses the same filter, so it matches the listing's rows before paging.
        String sql = DaoQueries.QUERY_GET_USER_ROLE_COUNT_BY_FILTER + roleFilter(filter, args);
        return getJdbcTemplate().queryForObject(sql, Long.class, args.toArray());
    }

    @Override
    public Long getRoleCountByParams(Map<String, Object> parameters) throws DataAccessException {
        return getUserRoleCountByFilter(parameters);
    }

    /** Keys "certificationId", "userId", "certified" (the decision) and "certifiedNull" (the roles still to decide). */
    private static String roleFilter(Map<String, Object> params, List<Object> args) {
        // The certification and user ids are always bound first, even when null, because the base
        // queries end with those two placeholders.
        args.add(params.get("certificationId"));
        args.add(params.get("userId"));
        // certifiedNull takes precedence. Example: {certifiedNull: true, certified: 1} gives the
        // "is null" clause, binds only the two ids and ignores certified.
        if (params.get("certifiedNull") != null) {
            return " and certds_user_role_asgn.certified is null";
        }
        if (params.get("certified") == null) {
            return "";
        }
        args.add(params.get("certified"));
        return " and certds_user_role_asgn.certified = ?";
    }

    @Override
    public void updateRemediatonRequestForCertUserRole(Long certificationId, Long roleKey, Long userKey, String requestId)
        throws DataAccessException {
        // The request id is bound first, then the certification, role and user keys.
        getJdbcTemplate().update(DaoQueries.QUERY_UPDATE_REMEDIATION_REQUEST_FOR_USER_ROLE, requestId, certificationId, roleKey, userKey);
    }

    // ***** accounts and their attributes *****

    @Override
    public void insertIDCAccountsJDBC(List<IDCAccount> accounts) throws DataAccessException {
        // Builds one row per account in the column order of INSERT_IDCACCOUNT, with null
        // placeholders for columns that get no value here. Ids must already be set on the
        // accounts.
        List<Object[]> rows = new ArrayList<Object[]>();
        for (IDCAccount a : accounts) {
            rows.add(new Object[] { a.getId(), a.getIamAccountId(), a.getItemRisk(), a.getSummaryRisk(), flag(a.getOpenSodViolations()),
                a.getSodRisk(), a.getLastCertificationDecision(), a.getProvisioningMethod(), a.getProvisionedBy(), null, null, null, null,
                a.getName(), a.getDescription(), null, a.getCertificationComments(), null, null, a.getCreateUser(), a.getUpdateUser(),
                getSQLTimestamp(a.getCreateDate()), getSQLTimestamp(a.getUpdateDate()), a.getAccountType(), a.getAppInstanceName(),
                a.getAppInstanceId(), a.getAuditObjective(), a.getCategory(), a.getDataOwner(), a.getEntityDisplayName(), a.getEntityType(),
                a.getLastCertRisk(), a.getProvMechRisk(), a.getItResourceTypeId(), a.getItResourceTypeName(), a.getAppInstanceSnapshotId(),
                a.getDataOwnerRole() });
        }
        getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDCACCOUNT, rows);
    }

    @Override
    public void insertIDCAccountAttributesJDBC(List<IDCAccountAttribute> attributes) throws DataAccessException {
        // Builds one row per attribute in INSERT_IDCACCOUNTATTRIBUTE's column order, including the
        // parent id that links nested attributes.
        List<Object[]> rows = new ArrayList<Object[]>();
        for (IDCAccountAttribute a : attributes) {
            rows.add(new Object[] { a.getId(), a.getParentId(), a.getAccountId(), a.getAttributeId(), a.getAttributeValue(),
                a.getIamAttributeValueId(), getSQLTimestamp(a.getUpdateDate()), a.getHighPrivileged(), a.getItemRisk(), a.getSummaryRisk(),
                a.getLastCertificationDecision(), flag(a.getOpenSodViolations()), a.getSodRisk(), a.getProvisioningMethod(),
                a.getProvisionedBy(), a.getAccessPolicyName(), a.getRequesterLogin(), a.getRequestKey(), getSQLTimestamp(a.getRequestDate()),
                a.getGlossaryShortDescription(), a.getGlossaryDefinition(), a.getAuditObjective(), a.getDataOwner(), a.getCategory(),
                a.getEntityType(), a.getLastCertRisk(), a.getProvMechRisk(), a.getEntitlementDefinitionId(), a.getAttributeName(),
                a.getAttributeLabel(), a.getDataOwnerRole() });
        }
        getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDCACCOUNTATTRIBUTE, rows);
    }

    @Override
    public IDCAccount getIDCAccount(Long primaryKey) throws DataAccessException {
        // Reads only the snapshot table, so AccountMapper finds no CERT_ID column and leaves the
        // decision fields unset.
        List<IDCAccount> accounts = getJdbcTemplate().query("SELECT * FROM CERTS_ACCOUNT WHERE ID = ?", new AccountMapper(), primaryKey);
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    @Override
    public List<IDCAccount> getIDCAccountsByIds(List<Long> accountIds) throws DataAccessException {
        // Returns an empty list at once so the named template never expands an empty IN list.
        if (accountIds == null || accountIds.isEmpty()) {
            return new ArrayList<IDCAccount>();
        }
        return getNamedParameterJDBCTemplate().query(DaoQueriesJDBC.GET_IDCACCOUNTS, Collections.singletonMap("accountids", accountIds),
            new AccountMapper());
    }

    @Override
    public List<IDCAccount> getIDCAccountsByUser(Long certificationId, Long userId) throws DataAccessException {
        return getJdbcTemplate().query(CERT_ACCOUNTS + " AND CERTD_USER_ACCT.USER_ID = ?", new AccountMapper(), certificationId, userId);
    }

    @Override
    public List<IDCAccount> getIDCAccountsByIamUser(Long certificationId, Long userId) throws DataAccessException {
        // Matches the platform's user key through the CERTS_USER join in CERT_ACCOUNTS, not the
        // snapshot user id.
        return getJdbcTemplate().query(CERT_ACCOUNTS + " AND CERTS_USER.IAM_USER_ID = ?", new AccountMapper(), certificationId, userId);
    }

    /** The user's accounts that are revoked or hold a revoked attribute. */
    @Override
    public List<IDCAccount> getIDCAccountsByUserWithRevokes(Long certificationId, Long userId) throws DataAccessException {
        // STATUS_REVOKED is bound twice: once for the account's own decision and once for an
        // attribute decision on the same account in the same certification.
        return getJdbcTemplate().query(CERT_ACCOUNTS + " AND CERTD_USER_ACCT.USER_ID = ? AND (CERTD_USER_ACCT.CERTIFIED = ? OR EXISTS (SELECT 1 "
            + "FROM CERTD_ACCT_ENT_ASGN WHERE CERTD_ACCT_ENT_ASGN.CERT_ID = CERTD_USER_ACCT.CERT_ID AND CERTD_ACCT_ENT_ASGN.ACCOUNT_ID = "
            + "CERTD_USER_ACCT.ACCOUNT_ID AND CERTD_ACCT_ENT_ASGN.CERTIFIED = ?))", new AccountMapper(), certificationId, userId,
            CertificationConstants.STATUS_REVOKED, CertificationConstants.STATUS_REVOKED);
    }

    @Override
    public IDCAccount getIDCAccountByUser(Long certificationId, Long userId, Long accountId) throws DataAccessException {
        // Returns null when that user has no decision row for the account in the certification.
        List<IDCAccount> accounts = getJdbcTemplate().query(CERT_ACCOUNTS + " AND CERTD_USER_ACCT.USER_ID = ? AND CERTD_USER_ACCT.ACCOUNT_ID = ?",
            new AccountMapper(), certificationId, userId, accountId);
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    @Override
    public List<IDCAccount> getIDCAccountsByEndPoint(Long certificationId, Long endPointId) throws DataAccessException {
        return getJdbcTemplate().query(CERT_ACCOUNTS + " AND CERTS_ACCOUNT.ENDPOINT_ID = ?", new AccountMapper(), certificationId, endPointId);
    }

    /** Keys "certificationId", "endPointId" (of the platform) and "certifiedNull" (only those still to decide) of the criteria. */
    @Override
    public Long getEndPointAccountCount(Map<String, Object> criteria) throws DataAccessException {
        // Only the presence of certifiedNull counts, not its value. The certification id is bound
        // before the end point id.
        return getJdbcTemplate().queryForObject(DaoQueries.QUERY_GET_ACCOUNT_COUNT_BY_ENDPOINT
            + (criteria.get("certifiedNull") != null ? " AND CERTD_USER_ACCT.CERTIFIED IS NULL" : ""), Long.class,
            criteria.get("certificationId"), criteria.get("endPointId"));
    }

    /** The same keys and "parentAttributeId" (0: the top attributes) of the filters. */
    @Override
    public Long getEndPointAccountAttributeValueCount(Map<String, Object> filters) throws DataAccessException {
        // A missing parent becomes 0. Values are bound in the order certification, parent,
        // certification, end point, because the query uses the certification id twice.
        Object parent = filters.get("parentAttributeId") == null ? Long.valueOf(0) : filters.get("parentAttributeId");
        return getJdbcTemplate().queryForObject(DaoQueries.QUERY_GET_ACCOUNT_ATTRIBUTE_COUNT_BY_ENDPOINT
            + (filters.get("certifiedNull") != null ? " AND CERTD_ACCT_ENT_ASGN.CERTIFIED IS NULL" : ""), Long.class,
            filters.get("certificationId"), parent, filters.get("certificationId"), filters.get("endPointId"));
    }

    @Override
    public Long getAccountCountByParams(Map<String, Object> parameters) throws DataAccessException {
        // Counts by fetching every matching account id, so the cost grows with the number of
        // matches.
        return (long) getAccountIdsByParams(parameters).size();
    }

    /** Keys "certificationId", "userId" and "status" (the decision) of the parameters. */
    @Override
    public List<Long> getAccountIdsByParams(Map<String, Object> parameters) throws DataAccessException {
        List<Object> args = new ArrayList<Object>();
        // decisionFilter binds the certification id first and then one value for each filter it
        // appends.
        String sql = "SELECT ACCOUNT_ID FROM CERTD_USER_ACCT WHERE CERT_ID = ?" + decisionFilter("CERTD_USER_ACCT", parameters, args);
        return getJdbcTemplate().queryForList(sql, Long.class, args.toArray());
    }

    @Override
    public Long getAccountAttributeCountByParams(Map<String, Object> parameters) throws DataAccessException {
        List<Object> args = new ArrayList<Object>();
        String sql = "SELECT COUNT(*) FROM CERTD_ACCT_ENT_ASGN WHERE CERT_ID = ?" + decisionFilter("CERTD_ACCT_ENT_ASGN", parameters, args);
        return getJdbcTemplate().queryForObject(sql, Long.class, args.toArray());
    }

    /**
     * Appends a filter only for each key that has a value, binding in the order the clauses are
     * appended. Example: userId 3 and status 1 give " AND T.USER_ID = ? AND T.CERTIFIED = ?" with
     * arguments [cert, 3, 1].
     */
    private static String decisionFilter(String table, Map<String, Object> params, List<Object> args) {
        args.add(params.get("certificationId"));
        StringBuilder sql = new StringBuilder();
        if (params.get("userId") != null) {
            sql.append(" AND ").append(table).append(".USER_ID = ?");
            args.add(params.get("userId"));
        }
        if (params.get("accountId") != null) {
            sql.append(" AND ").append(table).append(".ACCOUNT_ID = ?");
            args.add(params.get("accountId"));
        }
        if (params.get("status") != null) {
            sql.append(" AND ").append(table).append(".CERTIFIED = ?");
            args.add(params.get("status"));
        }
        return sql.toString();
    }

    /** Keys "remediationStatus", "certificationId", "userId" and "accountId" of the parameters. */
    @Override
    public void updateAccountRemediationStatus(Map<String, Object> parameters) throws DataAccessException {
        List<Object> args = new ArrayList<Object>();
        // The status and the current time fill the two SET placeholders, so they are bound before
        // the WHERE values that decisionFilter adds. Without userId or accountId, every account
        // decision of the certification is updated.
        args.add(parameters.get("remediationStatus"));
        args.add(getSQLTimestamp(new Date()));
        String where = decisionFilter("CERTD_USER_ACCT", parameters, args);
        getJdbcTemplate().update("UPDATE CERTD_USER_ACCT SET REMEDIATION_STATUS = ?, REMEDIATION_DATE = ? WHERE CERT_ID = ?" + where,
            args.toArray());
    }

    @Override
    public void updateAccountAttributeRemediationStatus(Map<String, Object> parameters) throws DataAccessException {
        List<Object> args = new ArrayList<Object>();
        // Same order as for accounts. Every matching attribute decision gets the same status and
        // timestamp.
        args.add(parameters.get("remediationStatus"));
        args.add(getSQLTimestamp(new Date()));
        String where = decisionFilter("CERTD_ACCT_ENT_ASGN", parameters, args);
        getJdbcTemplate().update("UPDATE CERTD_ACCT_ENT_ASGN SET REMEDIATION_STATUS = ?, REMEDIATION_DATE = ? WHERE CERT_ID = ?" + where,
            args.toArray());
    }

    @Override
    public void updateAccountRemediationStatusByAccounts(List<IDCAccount> accounts) throws DataAccessException {
        throw new UnsupportedOperationException("an account carries no remediation status of its own to write");
    }

    @Override
    public void updateRemediatonRequestForCertUserAccount(Long certificationId, Long accountKey, Long userKey, String requestId)
        throws DataAccessException {
        // The request id is bound first, then the certification, account and user keys.
        getJdbcTemplate().update(DaoQueries.QUERY_UPDATE_REMEDIATION_REQUEST_FOR_USER_ACCOUNT, requestId, certificationId, accountKey, userKey);
    }

    @Override
    public void updateRemediatonRequestForCertUserAcctAttribute(Long certificationId, Long accountKey, Long acctAttrKey, Long userKey,
        String requestId) throws DataAccessException {
        // Bound as request id, certification, account, attribute and user, following the query's
        // placeholders.
        getJdbcTemplate().update(DaoQueries.QUERY_UPDATE_REMEDIATION_REQUEST_FOR_USER_ACCT_ATTR, requestId, certificationId, accountKey,
            acctAttrKey, userKey);
    }

    @Override
    public void updateAppInstanceSnapshotForIDCAccounts(Long certificationId, Long appInstanceKey, Long chUserKey) throws DataAccessException {
        // Bound as user key, application instance key and certification id, following the query's
        // placeholders.
        getJdbcTemplate().update(DaoQueries.QUERY_UPDATE_APP_INST_SNAPSHOT_FOR_IDC_ACCOUNTS, chUserKey, appInstanceKey, certificationId);
    }

    @Override
    public List<IDCAccountAttribute> getIDCAccountAttributesByAccount(Long accountId) throws DataAccessException {
        // Reads snapshots only, so no decision fields are mapped; rows are ordered by snapshot id.
        return getJdbcTemplate().query("SELECT * FROM CERTS_ACCT_ENT_ASGN WHERE ACCOUNT_ID = ? ORDER BY ID", new AccountAttributeMapper(),
            accountId);
    }

    /** The attributes of the account in the certification. */
    @Override
    public List<IDCAccountAttribute> getIDCAccountAttributesByCertification(Long certificationId, Long accountId) throws DataAccessException {
        // Includes attributes at every nesting level of the account, sorted by snapshot id.
        return getJdbcTemplate().query(CERT_ACCOUNT_ATTRIBUTES + " AND CERTD_ACCT_ENT_ASGN.ACCOUNT_ID = ? ORDER BY CERTS_ACCT_ENT_ASGN.ID",
            new AccountAttributeMapper(), certificationId, accountId);
    }

    @Override
    public List<IDCUserAccountAttribute> getIDCAccountAttributesByCertificationIncr(Long certificationId, Long accountId)
        throws DataAccessException {
        // Runs the same lookup and converts each result with userAttributes.
        return userAttributes(getIDCAccountAttributesByCertification(certificationId, accountId));
    }

    /** The attributes of the account under the parent given (0: the top ones), with the attributes under each. */
    @Override
    public List<IDCAccountAttribute> getIDCAccountAttributesByCertificationAndParentAttributes(Long certificationId, Long accountId,
        Long parentId, PaginationContext context) throws DataAccessException {
        // The page is cut first and children are loaded only for the parents on that page, with
        // one extra query per parent.
        return nest(page(getJdbcTemplate().query(CERT_ACCOUNT_ATTRIBUTES + " AND CERTD_ACCT_ENT_ASGN.ACCOUNT_ID = ? AND "
            + "CERTS_ACCT_ENT_ASGN.PARENT_ID = ? ORDER BY CERTS_ACCT_ENT_ASGN.ID", new AccountAttributeMapper(), certificationId, accountId,
            parentId), context), certificationId);
    }

    @Override
    public List<IDCUserAccountAttribute> getIDCAccountAttributesByCertificationAndParentAttributesIncr(Long certificationId, Long accountId,
        Long parentId, PaginationContext context) throws DataAccessException {
        // Converts the nested result; copyProperties copies the child list reference as it is.
        return userAttributes(getIDCAccountAttributesByCertificationAndParentAttributes(certificationId, accountId, parentId, context));
    }

    /** The revoked attributes of the account under the parent attribute given (0: the top ones). */
    @Override
    public List<IDCAccountAttribute> getRevokedIDCAcctAttributes(Long certificationId, Long accountId, Long parentId, PaginationContext context)
        throws DataAccessException {
        // STATUS_REVOKED is bound last, after the parent id, and the result is paged after
        // fetching.
        return page(getJdbcTemplate().query(CERT_ACCOUNT_ATTRIBUTES + " AND CERTD_ACCT_ENT_ASGN.ACCOUNT_ID = ? AND CERTS_ACCT_ENT_ASGN.PARENT_ID = ? "
            + "AND CERTD_ACCT_ENT_ASGN.CERTIFIED = ? ORDER BY CERTS_ACCT_ENT_ASGN.ID", new AccountAttributeMapper(), certificationId, accountId,
            parentId, CertificationConstants.STATUS_REVOKED), context);
    }

    /**
     * Goes only one level down: the children receive no children of their own. Children are
     * selected by parent id within the certification, without an account filter.
     */
    private List<IDCAccountAttribute> nest(List<IDCAccountAttribute> parents, Long certificationId) {
        for (IDCAccountAttribute p : parents) {
            p.setAccountAttributes(getJdbcTemplate().query(CERT_ACCOUNT_ATTRIBUTES + " AND CERTS_ACCT_ENT_ASGN.PARENT_ID = ? ORDER BY "
                + "CERTS_ACCT_ENT_ASGN.ID", new AccountAttributeMapper(), certificationId, p.getId()));
        }
        return parents;
    }

    /**
     * BeanUtils.copyProperties copies each readable property to a writable property of the same
     * name on the new object.
     */
    private static List<IDCUserAccountAttribute> userAttributes(List<IDCAccountAttribute> attributes) {
        List<IDCUserAccountAttribute> userAttributes = new ArrayList<IDCUserAccountAttribute>();
        for (IDCAccountAttribute a : attributes) {
            IDCUserAccountAttribute u = new IDCUserAccountAttribute();
            BeanUtils.copyProperties(a, u);
            userAttributes.add(u);
        }
        return userAttributes;
    }

    @Deprecated
    @Override
    public List<IDCAccountAttributeWrapper> getIDCAccountAttributesFlatByCertificationAndEndPoint(Long certificationId, Long userId,
        Long endPointId, PaginationContext context, Map<String, Object> searchCriteria) throws DataAccessException {
        throw new UnsupportedOperationException("deprecated flat listing: the end point reviews list the accounts' attributes instead");
    }

    @Deprecated
    @Override
    public List<IDCAccountAttributeAndRoleWrapper> getIDCAccountAttributesFlatByCertificationAndUser(Long certificationId, Long userId,
        PaginationContext context, Map<String, Object> searchCriteria) throws DataAccessException {
        throw new UnsupportedOperationException("deprecated flat listing: the user reviews list roles and accounts apart instead");
    }

    // ***** application instances (end points) *****

    @Override
    public void insertIDCEndPointsJDBC(List<IDCEndPoint> endPoints) throws DataAccessException {
        // Every end point gets a new CERTS_APP_INST_SEQ id, replacing any id it already had. The
        // id is set on the object, so callers see it after the insert.
        List<Object[]> rows = new ArrayList<Object[]>();
        for (IDCEndPoint e : endPoints) {
            e.setId(seqDao.getNextSequenceId("CERTS_APP_INST_SEQ"));
            rows.add(new Object[] { e.getId(), e.getIamEndPointId(), e.getName(), e.getNamespaceName(), e.getEntityDescription(), null, null,
                null, getSQLTimestamp(e.getUpdateDate()), e.getItemRisk(), null, null, e.getAuditObjective(), e.getEntityDisplayName(),
                e.getEntityType(), e.getCategory(), e.getDataOwner(), e.getDataOwnerRole() });
        }
        // The rows are sent in one batch, in INSERT_IDCENDPOINT's column order.
        getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDCENDPOINT, rows);
    }

    @Override
    public List<IDCEndPoint> getIDCEndPointsJDBC(List<String> names) throws DataAccessException {
        // Returns an empty list at once so no empty IN list is expanded.
        if (names == null || names.isEmpty()) {
            return new ArrayList<IDCEndPoint>();
        }
        return getNamedParameterJDBCTemplate().query(DaoQueriesJDBC.GET_IDCENDPOINTS, Collections.singletonMap("endpointnames", names),
            new EndPointMapper());
    }

    /** The end points of the certification with the decisions on them, in the order of their names. */
    @Override
    public List<IDCEndPoint> getIDCEndPointsByCertification(Long certificationId, PaginationContext context, Map<String, Object> searchCriteria)
        throws DataAccessException {
        // The certification id is the only bound value, and the full list is fetched before page()
        // cuts it.
        return page(getJdbcTemplate().query(DaoQueries.QUERY_GET_IDCENDPOINTS_BY_CERTIFICATION + "AND CERTD_APP_INST.CERT_ID = ? "
            + "ORDER BY CERTS_APP_INST.ENDPOINT_NAME", new EndPointMapper(), certificationId), context);
    }

    @Override
    public Long getFilteredEndPointCountByCertification(Long certificationId, Map<String, Object> searchCriteria) throws DataAccessException {
        return getJdbcTemplate().queryForObject(DaoQueries.QUERY_GET_FILTERED_IDCENDPOINT_COUNT_BY_CERTIFICATION, Long.class, certificationId);
    }

    // ***** names of the platform's entities *****

    @Override
    public String getOrganizationName(Long organizationId) throws DataAccessException {
        // Reads the organization name from the platform's ACT table; an unknown key gives null.
        List<String> names = getJdbcTemplate().queryForList("SELECT ACT_NAME FROM ACT WHERE ACT_KEY = ?", String.class, organizationId);
        return names.isEmpty() ? null : names.get(0);
    }

    @Override
    public Map<Long, String> getOrganizationIdToNameMap(Set<Long> organizationIds) {
        // The query selects the key column first and the name column second.
        return getEntityIdToNameMap("SELECT ACT_KEY, ACT_NAME FROM ACT WHERE ACT_KEY IN ", organizationIds);
    }

    @Override
    public Map<Long, String> getManagerIdToNameMap(Set<Long> managerIds) {
        return getEntityIdToNameMap("SELECT USR_KEY, USR_LOGIN FROM USR WHERE USR_KEY IN ", managerIds);
    }

    @Override
    public String getRequestIdByRequestKey(Long requestKey) {
        // Returns the key itself as text; a null key stays null.
        return requestKey == null ? null : String.valueOf(requestKey);
    }

    /** Whether each catalog item of the type holds hierarchical attribute data. */
    @Override
    public Map<Long, Boolean> getEntitlementHierarchicalList(Collection<Long> ids, OIMType type) throws DataAccessException {
        // The HashSet removes duplicate ids before batching, so each id is queried once.
        final Map<Long, Boolean> hierarchical = new HashMap<Long, Boolean>();
        List<Long> all = new ArrayList<Long>(new HashSet<Long>(ids));
        for (int from = 0; from < all.size(); from += IN_LIST_BATCH_SIZE) {
            List<Long> batch = all.subList(from, Math.min(all.size(), from + IN_LIST_BATCH_SIZE));
            List<Object> args = new ArrayList<Object>();
            // The entity type is bound first, then the ids as strings. ENTITY_KEY is read back as
            // a string and parsed.
            args.add(type.getValue());
            for (Long id : batch) {
                args.add(String.valueOf(id));
            }
            getJdbcTemplate().query(DaoQueriesJDBC.CATALOG_HIERARCHICAL + "C.ENTITY_TYPE = ? AND C.ENTITY_KEY IN ( "
                + DaoUtils.getQuestionMarks(batch) + " )", new RowMapper<Object>() {
                    public Object mapRow(ResultSet r, int rowNum) throws SQLException {
                        Long key = Long.valueOf(r.getString("ENTITY_KEY"));
                        // An id that appears in several rows stays true once any of its rows has a
                        // CATALOG_ID. Example: rows (7, null) and (7, 12) give true for 7.
                        hierarchical.put(key, Boolean.TRUE.equals(hierarchical.get(key)) || r.getObject("CATALOG_ID") != null);
                        return null;
                    }
                }, args.toArray());
        }
        // Ids that no row returned are set to false, so every distinct input id has an entry.
        for (Long id : all) {
            if (!hierarchical.containsKey(id)) {
                hierarchical.put(id, Boolean.FALSE);
            }
        }
        return hierarchical;
    }

    // ***** helpers *****

    /** The rows of the values, bound a batch at a time into the IN list that the query ends with. */
    private <T> List<T> inBatches(String query, List<?> values, RowMapper<T> mapper) {
        // A null list returns empty without a query; an empty list skips the loop.
        List<T> rows = new ArrayList<T>();
        if (values == null) {
            return rows;
        }
        // Example: with a batch size of B, 2B+1 values run three queries of B, B and 1 values.
        for (int from = 0; from < values.size(); from += IN_LIST_BATCH_SIZE) {
            List<?> batch = values.subList(from, Math.min(values.size(), from + IN_LIST_BATCH_SIZE));
            // Each batch gets exactly as many placeholders as it has values, and the rows are
            // added in batch order.
            rows.addAll(getJdbcTemplate().query(query + " ( " + DaoUtils.getQuestionMarks(batch) + " )", mapper, batch.toArray()));
        }
        return rows;
    }

    /**
     * Maps a Boolean to a SQL flag: true is 1, false is 0 and null stays null.
     */
    private static Integer flag(Boolean value) {
        return value == null ? null : value ? 1 : 0;
    }

    /**
     * An entity manager that only records the native query DaoUtils builds and its positional
     * parameters, so that query runs over JDBC.
     */
    private static class CapturedQuery implements InvocationHandler {
        /**
         * The SQL of the most recent createNativeQuery call.
         */
        private String sql;
        /**
         * Positional parameters keyed by index; the TreeMap keeps them in index order for args().
         */
        private final Map<Integer, Object> params = new TreeMap<Integer, Object>();
        /**
         * The Query proxy handed back to DaoUtils. Later calls whose return type accepts it
         * receive it, so chained setParameter calls keep working.
         */
        private Object query;

        /**
         * Returns a proxy that implements EntityManager and routes every call to invoke on this
         * handler.
         */
        EntityManager entityManager() {
            return (EntityManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { EntityManager.class }, this);
        }

        /**
         * Returns the values in parameter index order, matching the placeholder order.
         */
        Object[] args() {
            return params.values().toArray();
        }

        public Object invoke(Object proxy, Method method, Object[] args) {
            // Records the SQL and returns a Query proxy backed by this same handler. A later call
            // replaces the SQL, but parameters already recorded are kept.
            if (method.getName().equals("createNativeQuery")) {
                sql = (String) args[0];
                return query = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Query.class }, this);
            }
            // Only positional parameters are recorded; named ones are ignored. A Date becomes a
            // Timestamp, so its time of day is kept when bound over JDBC.
            if (method.getName().equals("setParameter") && args[0] instanceof Integer) {
                Object value = args[1];
                params.put((Integer) args[0], value instanceof Date ? new java.sql.Timestamp(((Date) value).getTime()) : value);
            }
            // Calls whose return type accepts the Query proxy get it back; every other call gets
            // null, including those made before createNativeQuery.
            return method.getReturnType().isInstance(query) ? query : null;
        }
    }

    /** Maps a CERT_CERTS row, with its statistics where the query joins CERTD_STATS. */
    private static class CertificationMapper implements RowMapper<IdentityCertification> {

        public IdentityCertification mapRow(ResultSet r, int rowNum) throws SQLException {
            // The set of the row's column names, used below to decide whether the statistics
            // columns were selected.
            Set<String> columns = JpaIdcPolicyDaoImpl.columns(r);
            IdentityCertification c = new IdentityCertification();
            c.setId(DaoUtils.getNullableLong(r, "ID"));
            c.setName(r.getString("CERT_NAME"));
            c.setType(DaoUtils.getNullableInteger(r, "CERT_TYPE"));
            c.setState(DaoUtils.getNullableInteger(r, "STATE"));
            c.setCertificationState(DaoUtils.getNullableInteger(r, "CERTIFICATION_STATE"));
            String phases = r.getString("TOTAL_PHASES");
            // TotalPhases.valueOf throws IllegalArgumentException for a stored name that is not
            // one of its constants.
            c.setTotalPhases(phases == null ? null : TotalPhases.valueOf(phases));
            c.setBusinessUnitName(r.getString("ORGANIZATION_NAME"));
            c.setBusinessUnitId(DaoUtils.getNullableLong(r, "BUSINESSUNIT_ID"));
            c.setPeriod(r.getTimestamp("PERIOD"));
            c.setEndDate(r.getTimestamp("END_DATE"));
            c.setCertifierId(DaoUtils.getNullableLong(r, "CERTIFIER_ID"));
            c.setCertifierType(DaoUtils.getNullableInteger(r, "CERTIFIER_TYPE"));
            // The 1 or 0 flags written by insertCertification come back as Booleans, and null
            // stays null.
            c.setIncremental(bool(DaoUtils.getNullableInteger(r, "INCREMENTAL")));
            c.setIncrementalBaseDate(r.getTimestamp("INCREMENTAL_BASE_DATE"));
            c.setIncrementalWithPreviousStatus(bool(DaoUtils.getNullableInteger(r, "INCREMENTAL_WITH_PREV_STATUS")));
            c.setRemediationStatus(DaoUtils.getNullableInteger(r, "REMEDIATION_STATUS"));
            c.setCreateUser(r.getString("CREATEUSER"));
            c.setCreateDate(r.getTimestamp("CREATEDATE"));
            c.setUpdateUser(r.getString("UPDATEUSER"));
            c.setUpdateDate(r.getTimestamp("UPDATEDATE"));
            // Only CERT_WITH_STATS selects these columns. A certification with no statistics row
            // still has the columns, but with null values.
            if (columns.contains("PERCENT_COMPLETE")) {
                c.setPercentComplete(r.getString("PERCENT_COMPLETE"));
                c.setLid1Compl(DaoUtils.getNullableLong(r, "LID1_COMPL"));
                c.setLid1Tot(DaoUtils.getNullableLong(r, "LID1_TOT"));
                c.setLid2Compl(DaoUtils.getNullableLong(r, "LID2_COMPL"));
                c.setLid2Tot(DaoUtils.getNullableLong(r, "LID2_TOT"));
                c.setLid3Compl(DaoUtils.getNullableLong(r, "LID3_COMPL"));
                c.setLid3Tot(DaoUtils.getNullableLong(r, "LID3_TOT"));
                // LI_TOT comes from CERT_WITH_STATS' subquery: the certification's statistics rows
                // whose LINE_ITEM_TYPE is not 0.
                c.setLiTot(DaoUtils.getNullableInteger(r, "LI_TOT"));
            }
            return c;
        }

        /**
         * Any nonzero value is true.
         */
        private static Boolean bool(Integer flag) {
            return flag == null ? null : flag != 0;
        }
    }

    /** Maps a CERTS_USER snapshot, with its decision where the query joins CERTD_USER. */
    private static class CertUserMapper implements RowMapper<IDCUser> {

        public IDCUser mapRow(ResultSet r, int rowNum) throws SQLException {
            // The snapshot fields are mapped first. The decision fields follow only when the query
            // returned CERT_ID, that is, when it joined the user's decision row.
            IDCUser user = (IDCUser) new IDCUserMapper().mapRow(r, rowNum);
            Set<String> columns = JpaIdcPolicyDaoImpl.columns(r);
            if (columns.contains("CERT_ID")) {
                user.setCertificationId(DaoUtils.getNullableLong(r, "CERT_ID"));
                user.setCertifiedBy(r.getString("CERTIFIED_BY"));
                user.setCertificationDate(r.getTimestamp("CERTIFICATION_DATE"));
                user.setCertificationComments(r.getString("CERT_COMMENTS"));
                user.setWorksForMe(DaoUtils.getNullableInteger(r, "WORKS_FOR_ME"));
                user.setReportsToUserId(DaoUtils.getNullableLong(r, "REPORTS_TO"));
            }
            return user;
        }
    }

    /** Maps a CERTS_ROLE snapshot with the user's CERTDS_USER_ROLE_ASGN decision. */
    private static class UserRoleMapper implements RowMapper<IDCUserRole> {

        /**
         * The role snapshot id comes from ROLE_ID and its decision from CERTDS_USER_ROLE_ASGN, so
         * both must be selected by the role queries.
         */
        public IDCUserRole mapRow(ResultSet r, int rowNum) throws SQLException {
            IDCUserRole role = new IDCUserRole();
            role.setId(DaoUtils.getNullableLong(r, "ROLE_ID"));
            role.setIamRoleId(DaoUtils.getNullableLong(r, "IAM_ROLE_ID"));
            role.setRoleName(r.getString("ROLENAME"));
            role.setRoleDescription(r.getString("ROLEDESCRIPTION"));
            role.setUserId(DaoUtils.getNullableLong(r, "USER_ID"));
            role.setCertificationId(DaoUtils.getNullableLong(r, "CERT_ID"));
            role.setCertified(DaoUtils.getNullableInteger(r, "CERTIFIED"));
            role.setCertificationComments(r.getString("CERT_COMMENTS"));
            role.setCertificationDate(r.getTimestamp("CERTIFICATION_DATE"));
            role.setCertifiedBy(r.getString("CERTIFIED_BY"));
            role.setStatusEndDate(r.getTimestamp("STATUS_END_DATE"));
            role.setSummaryRisk(DaoUtils.getNullableInteger(r, "SUMMARY_RISK"));
            role.setItemRisk(DaoUtils.getNullableInteger(r, "ITEM_RISK"));
            role.setLastCertificationDecision(DaoUtils.getNullableInteger(r, "LAST_CERTIFICATION_DECISION"));
            role.setProvisioningMethod(DaoUtils.getNullableInteger(r, "PROVISIONED_BY_MECH"));
            role.setProvisionedBy(DaoUtils.getNullableLong(r, "PROV_BY"));
            // A stored 0 gives false, any other number gives true, and null stays null.
            Integer sod = DaoUtils.getNullableInteger(r, "OPEN_SOD_VIOLATION");
            role.setOpenSodViolations(sod == null ? null : sod != 0);
            return role;
        }
    }

    /** Maps a CERTS_ACCOUNT snapshot, with its decision where the query joins CERTD_USER_ACCT. */
    private static class AccountMapper implements RowMapper<IDCAccount> {

        /**
         * The snapshot fields are always read, so every account query must select all
         * CERTS_ACCOUNT columns.
         */
        public IDCAccount mapRow(ResultSet r, int rowNum) throws SQLException {
            IDCAccount a = new IDCAccount();
            a.setId(DaoUtils.getNullableLong(r, "ID"));
            a.setIamAccountId(DaoUtils.getNullableLong(r, "IAM_ACCOUNT_ID"));
            a.setItemRisk(DaoUtils.getNullableInteger(r, "ITEM_RISK"));
            a.setSummaryRisk(DaoUtils.getNullableInteger(r, "SUMMARY_RISK"));
            Integer sod = DaoUtils.getNullableInteger(r, "OPEN_SOD_VIOLATION");
            a.setOpenSodViolations(sod == null ? null : sod != 0);
            a.setSodRisk(DaoUtils.getNullableInteger(r, "SOD_RISK"));
            a.setLastCertificationDecision(DaoUtils.getNullableInteger(r, "LAST_CERTIFICATION_DECISION"));
            a.setProvisioningMethod(DaoUtils.getNullableInteger(r, "PROVISIONED_BY_MECH"));
            a.setProvisionedBy(DaoUtils.getNullableLong(r, "PROV_BY"));
            a.setName(r.getString("ACCOUNT_NAME"));
            a.setDescription(r.getString("DESCRIPTION"));
            a.setCreateUser(r.getString("CREATEUSER"));
            a.setUpdateUser(r.getString("UPDATEUSER"));
            a.setCreateDate(r.getTimestamp("CREATEDATE"));
            a.setUpdateDate(r.getTimestamp("UPDATEDATE"));
            a.setAccountType(r.getString("ACCOUNTTYPE_ID"));
            a.setAppInstanceName(r.getString("ENDPOINT_NAME"));
            a.setAppInstanceId(DaoUtils.getNullableLong(r, "ENDPOINT_ID"));
            a.setAuditObjective(r.getString("AUDIT_OBJECTIVE"));
            a.setCategory(r.getString("CATEGORY"));
            a.setDataOwner(DaoUtils.getNullableLong(r, "DATA_OWNER"));
            a.setEntityDisplayName(r.getString("ENTITY_DISPLAY_NAME"));
            a.setEntityType(r.getString("ENTITY_TYPE"));
            a.setLastCertRisk(DaoUtils.getNullableInteger(r, "LAST_CERT_RISK"));
            a.setProvMechRisk(DaoUtils.getNullableInteger(r, "PROV_MECH_RISK"));
            a.setItResourceTypeId(DaoUtils.getNullableLong(r, "NAMESPACEKEY"));
            a.setItResourceTypeName(r.getString("NAMESPACE_NAME"));
            a.setAppInstanceSnapshotId(DaoUtils.getNullableLong(r, "CERTS_APP_INST_ID"));
            a.setDataOwnerRole(DaoUtils.getNullableLong(r, "DATA_OWNER_ROLE"));
            // Decision fields are filled only when the query joined CERTD_USER_ACCT. CERT_COMMENTS
            // and CERT_STATE are the aliases that CERT_ACCOUNTS gives them.
            if (JpaIdcPolicyDaoImpl.columns(r).contains("CERT_ID")) {
                a.setCertificationId(DaoUtils.getNullableLong(r, "CERT_ID"));
                a.setUserId(DaoUtils.getNullableLong(r, "USER_ID"));
                a.setEntityId(DaoUtils.getNullableLong(r, "ENTITY_ID"));
                a.setCertified(DaoUtils.getNullableInteger(r, "CERTIFIED"));
                a.setCertificationComments(r.getString("CERT_COMMENTS"));
                a.setCertifiedBy(r.getString("CERTIFIED_BY"));
                a.setCertificationDate(r.getTimestamp("CERTIFICATION_DATE"));
                a.setStatusEndDate(r.getTimestamp("STATUS_END_DATE"));
                a.setState(DaoUtils.getNullableInteger(r, "CERT_STATE"));
                a.setLastAction(DaoUtils.getNullableInteger(r, "LAST_ACTION"));
            }
            return a;
        }
    }

    /** Maps a CERTS_ACCT_ENT_ASGN snapshot, with its decision where the query joins CERTD_ACCT_ENT_ASGN. */
    private static class AccountAttributeMapper implements RowMapper<IDCAccountAttribute> {

        /**
         * The snapshot fields are always read, so every attribute query must select all
         * CERTS_ACCT_ENT_ASGN columns.
         */
        public IDCAccountAttribute mapRow(ResultSet r, int rowNum) throws SQLException {
            IDCAccountAttribute a = new IDCAccountAttribute();
            a.setId(DaoUtils.getNullableLong(r, "ID"));
            a.setParentId(DaoUtils.getNullableLong(r, "PARENT_ID"));
            a.setAccountId(DaoUtils.getNullableLong(r, "ACCOUNT_ID"));
            a.setAttributeId(DaoUtils.getNullableLong(r, "ATTRIBUTE_ID"));
            a.setAttributeValue(r.getString("ATTRIBUTE_VALUE"));
            a.setIamAttributeValueId(DaoUtils.getNullableLong(r, "IAM_ATTR_VAL_ID"));
            a.setUpdateDate(r.getTimestamp("UPDATEDATE"));
            a.setHighPrivileged(r.getString("HIGH_PRIVILEGED"));
            a.setItemRisk(DaoUtils.getNullableInteger(r, "ITEM_RISK"));
            a.setSummaryRisk(DaoUtils.getNullableInteger(r, "SUMMARY_RISK"));
            a.setLastCertificationDecision(DaoUtils.getNullableInteger(r, "LAST_CERTIFICATION_DECISION"));
            a.setEntitlementDefinitionId(DaoUtils.getNullableLong(r, "ENT_DEFN_ID"));
            a.setAttributeName(r.getString("ATTRIBUTE_NAME"));
            a.setAttributeLabel(r.getString("ATTRIBUTE_LABEL"));
            a.setGlossaryShortDescription(r.getString("SHORT_DESCRIPTION"));
            a.setGlossaryDefinition(r.getString("GLOSSARY_DEF"));
            a.setCategory(r.getString("CATEGORY"));
            a.setEntityType(r.getString("ENTITY_TYPE"));
            a.setDataOwner(DaoUtils.getNullableLong(r, "DATA_OWNER"));
            // Decision fields are filled only when the query joined CERTD_ACCT_ENT_ASGN, as
            // CERT_ACCOUNT_ATTRIBUTES does.
            if (JpaIdcPolicyDaoImpl.columns(r).contains("CERT_ID")) {
                a.setCertificationId(DaoUtils.getNullableLong(r, "CERT_ID"));
                a.setUserId(DaoUtils.getNullableLong(r, "USER_ID"));
                a.setEntityId(DaoUtils.getNullableLong(r, "ENTITY_ID"));
                a.setCertified(DaoUtils.getNullableInteger(r, "CERTIFIED"));
                a.setCertificationComments(r.getString("CERT_COMMENTS"));
                a.setCertifiedBy(r.getString("CERTIFIED_BY"));
                a.setCertificationDate(r.getTimestamp("CERTIFICATION_DATE"));
                // CHANGED_SINCE_LAST maps 0 to false, any other number to true and null to null.
                Integer changed = DaoUtils.getNullableInteger(r, "CHANGED_SINCE_LAST");
                a.setChangedSinceLast(changed == null ? null : changed != 0);
                a.setLastAction(DaoUtils.getNullableInteger(r, "LAST_ACTION"));
            }
            return a;
        }
    }

    /** Maps a CERTS_APP_INST snapshot. */
    private static class EndPointMapper implements RowMapper<IDCEndPoint> {

        /**
         * Only the snapshot columns that insertIDCEndPointsJDBC fills with values are mapped here.
         */
        public IDCEndPoint mapRow(ResultSet r, int rowNum) throws SQLException {
            IDCEndPoint e = new IDCEndPoint();
            e.setId(DaoUtils.getNullableLong(r, "ID"));
            e.setIamEndPointId(DaoUtils.getNullableLong(r, "IAM_ENDPOINT_ID"));
            e.setName(r.getString("ENDPOINT_NAME"));
            e.setNamespaceName(r.getString("NAMESPACE_NAME"));
            e.setEntityDescription(r.getString("DESCRIPTION"));
            e.setUpdateDate(r.getTimestamp("UPDATEDATE"));
            e.setItemRisk(DaoUtils.getNullableInteger(r, "ITEM_RISK"));
            e.setAuditObjective(r.getString("AUDIT_OBJECTIVE"));
            e.setEntityDisplayName(r.getString("ENTITY_DISPLAY_NAME"));
            e.setEntityType(r.getString("ENTITY_TYPE"));
            e.setCategory(r.getString("CATEGORY"));
            e.setDataOwner(DaoUtils.getNullableLong(r, "DATA_OWNER"));
            e.setDataOwnerRole(DaoUtils.getNullableLong(r, "DATA_OWNER_ROLE"));
            // The decision is set only when the query returns a CERTIFIED column; otherwise it is
            // left unset.
            if (JpaIdcPolicyDaoImpl.columns(r).contains("CERTIFIED")) {
                e.setCertified(DaoUtils.getNullableInteger(r, "CERTIFIED"));
            }
            return e;
        }
    }
}
