/*
 * Writes policy and entitlement snapshots in JDBC batches and reads them back through two row
 * mappers. It also reads, counts and updates the per-certification decisions on them. The filtered
 * counts and the status-filtered policy list build their conditions with filter, which appends "
 * and" clauses and fills a positional argument list in step, so each placeholder meets its value.
 * The certify-remaining methods share the bind array of certification, the counts and status reads
 * share count and status, and both mappers test the result's columns through columns, so one
 * mapper serves queries with and without the decision join.
 */
package oracle.iam.certification.dao.jpa;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.dao.IdcPolicyDao;
import oracle.iam.certification.vo.IDCPolicy;
import oracle.iam.certification.vo.IDCPolicyAttribute;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.oimcommon.vo.Resource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

/**
 * <code>JpaIdcPolicyDaoImpl</code> keeps the access policies of the roles in role certifications:
 * their snapshots (CERTS_POLICY) with their entitlements (CERTS_POL_ENT_DEFN), and the decisions
 * on them in a certification (CERTD_ROLE_POLICY, CERTD_POL_ENT_DEFN), through the queries of
 * <code>DaoQueries</code> and <code>DaoQueriesJDBC</code>.
 */
public class JpaIdcPolicyDaoImpl extends BaseJpaDao implements IdcPolicyDao {

    @Override
    public List<IDCPolicy> getLatestIDCPolicySnapshotsJDBC(List<String> policyKeys) throws DataAccessException {
        // With no keys there is no query: a new empty list comes back without a database call.
        // Otherwise the named template expands the list bound under "policyNames" into one
        // placeholder per key.
        if (policyKeys == null || policyKeys.isEmpty()) {
            return new ArrayList<IDCPolicy>();
        }
        return getNamedParameterJDBCTemplate().query(DaoQueriesJDBC.GET_IDCPOLICIES,
            Collections.singletonMap("policyNames", policyKeys), new PolicyMapper());
    }

    @Override
    public void insertIDCPoliciesJDBC(List<IDCPolicy> policies) throws DataAccessException {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (IDCPolicy p : policies) {
            Resource endPoint = p.getResource();
            // A policy without a resource stores null for both the resource type and the resource
            // id. The 13 values must keep the placeholder order of INSERT_IDCPOLICY, and the
            // update date is not among them.
            rows.add(new Object[] { p.getId(), p.getIamPolicyId(), endPoint == null ? null : endPoint.getResourceTypeId(),
                endPoint == null ? null : endPoint.getId(), p.getName(), p.getDescription(), p.getComments(), p.getCreateUser(),
                getSQLTimestamp(p.getCreateDate()), p.getItemRisk(), p.getSummaryRisk(), p.getLastCertificationDecision(),
                p.getAppInstanceSnapshotId() });
        }
        getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDCPOLICY, rows);
    }

    @Override
    public void insertIDCPolicyAttributesJDBC(List<IDCPolicyAttribute> policyAttributes) throws DataAccessException {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (IDCPolicyAttribute a : policyAttributes) {
            // The 19 values are bound by position to INSERT_IDCPOLICYATTRIBUTE, so adding or
            // moving a column means changing both in the same order.
            rows.add(new Object[] { a.getId(), a.getParentId(), a.getPolicyId(), a.getAttributeId(), a.getAttributeValue(),
                a.getHighPrivileged(), getSQLTimestamp(a.getUpdateDate()), a.getItemRisk(), a.getSummaryRisk(),
                a.getLastCertificationDecision(), a.getIamAttributeValueId(), a.getGlossaryDefinition(),
                a.getGlossaryShortDescription(), a.getAuditObjective(), a.getEntityType(), a.getCategory(), a.getDataOwner(),
                a.getAttributeName(), a.getAttributeLabel() });
        }
        getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDCPOLICYATTRIBUTE, rows);
    }

    /** Its callers pass the certification first, as QUERY_GET_CERTS_POLICY_BY_ROLE binds them. */
    @Override
    public List<IDCPolicy> getIDCPoliciesByRole(Long certificationId, Long roleId) throws DataAccessException {
        return getJdbcTemplate().query(DaoQueries.QUERY_GET_CERTS_POLICY_BY_ROLE, new PolicyMapper(), certificationId, roleId);
    }

    @Override
    public List<IDCPolicyAttribute> getIDCPolicyAttributesByPolicy(Long policyId) throws DataAccessException {
        // SELECT * reads the snapshot table alone, so PolicyAttributeMapper fills the decision
        // fields only if this result has a CERT_ID column.
        return getJdbcTemplate().query("SELECT * FROM CERTS_POL_ENT_DEFN WHERE POLICY_ID = ?", new PolicyAttributeMapper(), policyId);
    }

    @Override
    public Long getFilteredRolePolicyCount(Map<String, Object> parameterMap) throws DataAccessException {
        List<Object> args = new ArrayList<Object>();
        // " where 1=1" lets every condition from filter start with " and", even when the map adds
        // none. For {certificationId: "12", status: -1} the text ends "where 1=1 and
        // certd_role_policy.cert_id = ? and certd_role_policy.certified is null", and args holds
        // only 12L.
        String sql = DaoQueries.QUERY_GET_IDC_ROLE_POLICY_COUNT + " where 1=1" + filter("certd_role_policy", parameterMap, args);
        return getJdbcTemplate().queryForObject(sql, Long.class, args.toArray());
    }

    @Override
    public Long getFilteredPolicyAttributeCount(Map<String, Object> parameterMap) throws DataAccessException {
        List<Object> args = new ArrayList<Object>();
        // No " where 1=1" is added here, so the count query has to end where an " and" condition
        // can follow directly.
        String sql = DaoQueries.QUERY_GET_IDC_POLICY_ATTRIBUTE_COUNT + filter("certd_pol_ent_defn", parameterMap, args);
        return getJdbcTemplate().queryForObject(sql, Long.class, args.toArray());
    }

    @Override
    public void certifyRemainingRolePolicies(IDCRole role, Date actionDate) throws DataAccessException {
        // certification binds the role's own decision, so the rows this query matches get the
        // role's status, comments, certifier and status end date; a null actionDate falls back to
        // the role's certification date.
        getJdbcTemplate().update(DaoQueries.QUERY_CERTIFY_REMAINING_ROLE_POLICIES, certification(role, actionDate));
    }

    @Override
    public void certifyRemainingRolePoliciesAttributes(IDCRole role, Date actionDate) throws DataAccessException {
        getJdbcTemplate().update(DaoQueries.QUERY_CERTIFY_REMAINING_ROLE_POLICY_ATTRIBUTES, certification(role, actionDate));
    }

    @Override
    public Long countAllCertifiedRolePolicies(IDCRole role) throws DataAccessException {
        return count(DaoQueries.QUERY_COUNT_ALL_CERTIFIED_ROLE_POLICIES, role.getCertificationId());
    }

    @Override
    public Long countAllCertifiedPolicyAttributes(IDCRole role) throws DataAccessException {
        return count(DaoQueries.QUERY_COUNT_ALL_CERTIFIED_ROLE_POLICY_ATTRIBUTES, role.getCertificationId());
    }

    @Override
    public Long countCertifiedRolePolicies(IDCRole idcRoleObj) throws DataAccessException {
        return count(DaoQueries.QUERY_COUNT_CERTIFIED_ROLE_POLICIES, idcRoleObj.getCertificationId(), idcRoleObj.getId());
    }

    @Override
    public Long countCertifiedRolePolicyAttributes(IDCRole idcRoleObj) throws DataAccessException {
        return count(DaoQueries.QUERY_COUNT_CERTIFIED_ROLE_POLICY_ATTRIBUTES, idcRoleObj.getCertificationId(), idcRoleObj.getId());
    }

    @Override
    public Integer getRolePolicyStatus(IDCPolicy policy) throws DataAccessException {
        return status(DaoQueries.QUERY_GET_ROLE_POLICY_STATUS, policy.getCertificationId(), policy.getRoleId(), policy.getId());
    }

    @Override
    public Integer getRolePolicyAttributeStatus(IDCPolicyAttribute policyAttribute) throws DataAccessException {
        return status(DaoQueries.QUERY_GET_ROLE_POLICY_ATTRIBUTE_STATUS, policyAttribute.getCertificationId(),
            policyAttribute.getRoleId(), policyAttribute.getId());
    }

    @Override
    public void updateRolePolicyAttributeStatus(IDCPolicyAttribute obj) throws DataAccessException {
        // The decision fields come first and the keys last (certification, role, then attribute
        // id), eight binds in all.
        getJdbcTemplate().update(DaoQueries.QUERY_CERTIFY_ROLE_POLICY_ATTRIBUTES_BY_POLICY, obj.getCertified(),
            obj.getCertificationComments(), getSQLTimestamp(obj.getCertificationDate()), obj.getCertifiedBy(),
            getSQLTimestamp(obj.getStatusEndDate()), obj.getCertificationId(), obj.getRoleId(), obj.getId());
    }

    @Override
    public Long countNonCertifiedPolicyAttributes(Long certificationId, Long policyId, Long roleId) throws DataAccessException {
        // The binds go certification, role, policy, so roleId is passed before policyId, the
        // reverse of the parameter order.
        return count(DaoQueries.QUERY_COUNT_NON_CERTIFIED_ROLE_POLICY_ATTRIBUTES, certificationId, roleId, policyId);
    }

    @Override
    public Long countNonCertifiedPolicies(Long certificationId, Integer status) throws DataAccessException {
        return count(DaoQueries.QUERY_COUNT_NON_CERTIFIED_ROLE_POLICIES, certificationId, status);
    }

    @Override
    public Long countNonCertifiedPolicyAttributes(Long certificationId, Integer status) throws DataAccessException {
        return count(DaoQueries.QUERY_COUNT_NON_CERTIFIED_POLICY_ATTRIBUTES_BY_CERTIFICATION, certificationId, status);
    }

    /** Its callers pass the role before the policy, as QUERY_GET_CERTS_POL_ENT_DEFN binds them. */
    @Override
    public List<IDCPolicyAttribute> getIDCPolicyAttributesByCertification(Long certificationId, Long roleId, Long policyId)
        throws DataAccessException {
        return getJdbcTemplate().query(DaoQueries.QUERY_GET_CERTS_POL_ENT_DEFN, new PolicyAttributeMapper(), certificationId,
            roleId, policyId);
    }

    @Override
    public Long getFilteredRoleEntitlementCount(Map<String, Object> filterMap) throws DataAccessException {
        List<Object> args = new ArrayList<Object>();
        // Same pattern as the role policy count, but on the entitlement decision table, with its
        // name in capitals as the column prefix.
        String sql = "SELECT COUNT(*) FROM CERTD_POL_ENT_DEFN WHERE 1=1" + filter("CERTD_POL_ENT_DEFN", filterMap, args);
        return getJdbcTemplate().queryForObject(sql, Long.class, args.toArray());
    }

    @Override
    public List<IDCPolicy> getIDCPoliciesByRoleAndStatus(Map<String, Object> filterMap) throws DataAccessException {
        List<Object> args = new ArrayList<Object>();
        // The certification and role fill the query's own positional placeholders first, so only
        // "status" is handed to filter. Passing the whole map would add a second cert_id and
        // role_id condition.
        args.add(filterMap.get("certificationId"));
        args.add(filterMap.get("roleId"));
        // A missing status key gives an empty map and so no extra condition; a status of -1
        // becomes "certified is null" with no bind.
        Map<String, Object> status = filterMap.containsKey("status")
            ? Collections.singletonMap("status", filterMap.get("status")) : Collections.<String, Object>emptyMap();
        String sql = DaoQueries.QUERY_GET_CERTS_POLICY_BY_ROLE + filter("certd_role_policy", status, args);
        return getJdbcTemplate().query(sql, new PolicyMapper(), args.toArray());
    }

    /**
     * The conditions of a filter map on a decision table: its certification, role and policy,
     * and "status", the decision (-1: none yet).
     */
    private static String filter(String table, Map<String, Object> filterMap, List<Object> args) {
        StringBuilder sql = new StringBuilder();
        // Each pair maps a filter key to its column. Walking them in this fixed order appends
        // placeholders and arguments together, so args stays aligned with the SQL.
        String[][] columns = { { "certificationId", "cert_id" }, { "roleId", "role_id" }, { "policyId", "policy_id" },
            { "status", "certified" } };
        for (String[] column : columns) {
            // A null map, a missing key or a null value adds nothing.
            Object value = filterMap == null ? null : filterMap.get(column[0]);
            if (value == null) {
                continue;
            }
            // Text values go through Long.decode, so "7", "0x7" and "#7" all give 7L, and
            // non-numeric text throws NumberFormatException; other values are bound as they are.
            if (value instanceof String) {
                value = Long.decode((String) value);
            }
            // A status of -1 (or "-1", decoded to -1L) turns into "certified is null" and binds
            // nothing; any other status becomes "certified = ?". A status that is neither text nor
            // a Number fails the cast.
            if ("status".equals(column[0]) && ((Number) value).intValue() == -1) {
                sql.append(" and ").append(table).append(".certified is null");
            } else {
                sql.append(" and ").append(table).append('.').append(column[1]).append(" = ?");
                args.add(value);
            }
        }
        return sql.toString();
    }

    private Object[] certification(IDCRole role, Date actionDate) {
        // Seven binds in the order the certify-remaining queries take them: decision, comments,
        // date, certifier, status end date, certification, role. actionDate wins over the role's
        // own certification date when given.
        return new Object[] { role.getCertified(), role.getCertificationComments(),
            getSQLTimestamp(actionDate != null ? actionDate : role.getCertificationDate()), role.getCertifiedBy(),
            getSQLTimestamp(role.getStatusEndDate()), role.getCertificationId(), role.getId() };
    }

    private Long count(String sql, Object... args) {
        // queryForObject needs exactly one row and throws otherwise, so each count query must
        // always return a single value.
        return getJdbcTemplate().queryForObject(sql, Long.class, args);
    }

    private Integer status(String sql, Object... args) {
        // queryForList tolerates an empty result: a missing decision row gives null, and with
        // several rows only the first counts.
        List<Integer> status = getJdbcTemplate().queryForList(sql, Integer.class, args);
        return status.isEmpty() ? null : status.get(0);
    }

    /**
     * Labels are upper-cased so the mappers' contains checks don't depend on the case the driver
     * reports. The mappers of both DAOs call this for every row, reading the metadata each time.
     */
    static Set<String> columns(ResultSet r) throws SQLException {
        Set<String> columns = new HashSet<String>();
        ResultSetMetaData meta = r.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            columns.add(meta.getColumnLabel(i).toUpperCase());
        }
        return columns;
    }

    /** Maps a CERTS_POLICY snapshot, with its decision where the query joins CERTD_ROLE_POLICY. */
    static class PolicyMapper implements RowMapper<IDCPolicy> {

        /**
         * Snapshot columns are read unconditionally, so any policy query used here must return
         * them all. A ROLE_ID column marks a joined decision row and pulls the decision fields
         * with it.
         */
        public IDCPolicy mapRow(ResultSet r, int rowNum) throws SQLException {
            IDCPolicy p = new IDCPolicy();
            p.setId(DaoUtils.getNullableLong(r, "ID"));
            p.setIamPolicyId(DaoUtils.getNullableLong(r, "IAM_POLICY_ID"));
            p.setName(r.getString("POLICY_NAME"));
            p.setDescription(r.getString("DESCRIPTION"));
            p.setComments(r.getString("COMMENTS"));
            p.setCreateUser(r.getString("CREATE_USER"));
            p.setCreateDate(r.getTimestamp("CREATE_DATE"));
            p.setUpdateDate(r.getTimestamp("UPDATE_DATE"));
            p.setItemRisk(DaoUtils.getNullableInteger(r, "ITEM_RISK"));
            p.setSummaryRisk(DaoUtils.getNullableInteger(r, "SUMMARY_RISK"));
            p.setLastCertificationDecision(DaoUtils.getNullableInteger(r, "LAST_CERTIFICATION_DECISION"));
            p.setAppInstanceSnapshotId(DaoUtils.getNullableLong(r, "CERTS_APP_INST_ID"));
            Set<String> columns = columns(r);
            if (columns.contains("ROLE_ID")) {
                p.setRoleId(DaoUtils.getNullableLong(r, "ROLE_ID"));
                p.setCertificationId(DaoUtils.getNullableLong(r, "CERT_ID"));
                p.setCertified(DaoUtils.getNullableInteger(r, "CERTIFIED"));
                p.setCertificationComments(r.getString("CERT_COMMENTS"));
                p.setCertifiedBy(r.getString("CERTIFIED_BY"));
                p.setCertificationDate(r.getTimestamp("CERTIFICATION_DATE"));
                p.setStatusEndDate(r.getTimestamp("STATUS_END_DATE"));
                Integer required = DaoUtils.getNullableInteger(r, "ISREQUIRED");
                // ISREQUIRED of 1 gives true; 0, any other number or null gives false.
                p.setRequired(required != null && required.intValue() == 1);
                p.setLastReviewerId(DaoUtils.getNullableLong(r, "LAST_REVIEWER_ID"));
            }
            // ENTITY_ID is tested on its own, apart from the decision columns.
            if (columns.contains("ENTITY_ID")) {
                p.setEntityId(DaoUtils.getNullableLong(r, "ENTITY_ID"));
            }
            return p;
        }
    }

    /** Maps a CERTS_POL_ENT_DEFN snapshot, with its decision where the query joins CERTD_POL_ENT_DEFN. */
    static class PolicyAttributeMapper implements RowMapper<IDCPolicyAttribute> {

        /**
         * The 19 snapshot columns are required in every result. The decision fields follow only
         * when CERT_ID is present, and then COMMENTS supplies the certification comments.
         */
        public IDCPolicyAttribute mapRow(ResultSet r, int rowNum) throws SQLException {
            IDCPolicyAttribute a = new IDCPolicyAttribute();
            a.setId(DaoUtils.getNullableLong(r, "ID"));
            a.setParentId(DaoUtils.getNullableLong(r, "PARENT_ID"));
            a.setPolicyId(DaoUtils.getNullableLong(r, "POLICY_ID"));
            a.setAttributeId(DaoUtils.getNullableLong(r, "ATTRIBUTE_ID"));
            a.setAttributeValue(r.getString("ATTRIBUTE_VALUE"));
            a.setHighPrivileged(r.getString("HIGH_PRIVILEGED"));
            a.setUpdateDate(r.getTimestamp("UPDATE_DATE"));
            a.setItemRisk(DaoUtils.getNullableInteger(r, "ITEM_RISK"));
            a.setSummaryRisk(DaoUtils.getNullableInteger(r, "SUMMARY_RISK"));
            a.setLastCertificationDecision(DaoUtils.getNullableInteger(r, "LAST_CERTIFICATION_DECISION"));
            a.setIamAttributeValueId(DaoUtils.getNullableLong(r, "IAM_ATTR_VAL_ID"));
            a.setGlossaryDefinition(r.getString("GLOSSARY_DEF"));
            a.setGlossaryShortDescription(r.getString("SHORT_DESCRIPTION"));
            a.setAuditObjective(r.getString("AUDIT_OBJECTIVE"));
            a.setEntityType(r.getString("ENTITY_TYPE"));
            a.setCategory(r.getString("CATEGORY"));
            a.setDataOwner(DaoUtils.getNullableLong(r, "DATA_OWNER"));
            a.setAttributeName(r.getString("ATTRIBUTE_NAME"));
            a.setAttributeLabel(r.getString("ATTRIBUTE_LABEL"));
            if (columns(r).contains("CERT_ID")) {
                a.setCertificationId(DaoUtils.getNullableLong(r, "CERT_ID"));
                a.setRoleId(DaoUtils.getNullableLong(r, "ROLE_ID"));
                a.setCertified(DaoUtils.getNullableInteger(r, "CERTIFIED"));
                a.setCertificationComments(r.getString("COMMENTS"));
                Integer changed = DaoUtils.getNullableInteger(r, "CHANGED_SINCE_LAST");
                // The flag stays three-valued: null stays null, 1 is true, and any other number is
                // false.
                a.setChangedSinceLast(changed == null ? null : Boolean.valueOf(changed.intValue() == 1));
                a.setCertificationDate(r.getTimestamp("CERTIFICATION_DATE"));
                a.setCertifiedBy(r.getString("CERTIFIED_BY"));
                a.setStatusEndDate(r.getTimestamp("STATUS_END_DATE"));
                a.setEntityId(DaoUtils.getNullableLong(r, "ENTITY_ID"));
                a.setParentEntityId(DaoUtils.getNullableLong(r, "PARENT_ENTITY_ID"));
                a.setLastAction(DaoUtils.getNullableInteger(r, "LAST_ACTION"));
            }
            return a;
        }
    }
}
