/*
 * Writes role snapshots and the decision rows on roles, members, policies and policy entitlements
 * in JDBC batches, and reads roles and members back through RoleMapper and RoleUserMapper. It also
 * counts, reads and sets those decisions. Filtered reads share filter, which appends " and"
 * conditions and their arguments in the same order. With withKeys false, the caller has already
 * put the certification (and role) at the front of args for the base query's own placeholders. The
 * certify methods for policies, entitlements and members build their binds with decision, where a
 * given status and action date replace the role's own.
 */
package oracle.iam.certification.dao.jpa;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import oracle.iam.certification.dao.IdcRoleDao;
import oracle.iam.certification.vo.IDCPolicy;
import oracle.iam.certification.vo.IDCPolicyAttribute;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.PaginationContext;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

/**
 * <code>JpaIdcRoleDaoImpl</code> keeps the roles of role certifications: their snapshots
 * (CERTS_ROLE), the decisions on them (CERTD_ROLE), on their members (CERTDS_USER_ROLE_ASGN, with
 * the user snapshots of CERTS_USER) and on their policies and policy entitlements (CERTD_ROLE_POLICY,
 * CERTD_POL_ENT_DEFN), through the queries of <code>DaoQueries</code> and <code>DaoQueriesJDBC</code>.
 */
public class JpaIdcRoleDaoImpl extends BaseJpaDao implements IdcRoleDao {

    /**
     * This is appended to QUERY_GET_IDC_ROLE_BATCH, so that query has to end where an " and"
     * condition can follow and must reference certd_role.
     */
    private static final String AND_CERT = " and certd_role.cert_id = ?";

    @Override
    public void insertIDCRolesJDBC(List<IDCRole> roles) throws DataAccessException {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (IDCRole r : roles) {
            // the role snapshot holds no department, dates, job code, ticket, approvers, data level or category
            rows.add(new Object[] { r.getId(), r.getIamRoleId(), r.getRoleName(), r.getRoleDescription(), r.getCertificationComments(),
                null, null, null, null, null, r.getItemRisk(), null, null, null, null, r.getCreateUser(), r.getUpdateUser(),
                getSQLTimestamp(r.getCreateDate()), getSQLTimestamp(r.getUpdateDate()), r.getAuditObjective(),
                r.getEntityDisplayName(), r.getEntityType(), r.getCategory(), r.getDataOwner(), null, null, null });
        }
        // Each row's 27 values, nulls included, are bound by position to INSERT_IDCROLE's
        // placeholders, so a change on either side must keep the same order and count.
        getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDCROLE, rows);
    }

    @Override
    public void insertCertificationRolesJDBC(List<IDCRole> roles) throws DataAccessException {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (IDCRole r : roles) {
            // Eight values per row, ordered for INSERT_CERTROLE: the certification first, then the
            // role snapshot id and the decision.
            rows.add(new Object[] { r.getCertificationId(), r.getId(), r.getCertifiedBy(), getSQLTimestamp(r.getCertificationDate()),
                r.getCertified(), r.getCertificationComments(), r.getEntityId(), r.getLastAction() });
        }
        getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_CERTROLE, rows);
    }

    @Override
    public List<IDCRoleUser> getIDCUsersByRole(Long roleKey, Long certId) throws DataAccessException {
        // certId is bound before roleKey, the reverse of the parameter order.
        return getJdbcTemplate().query(DaoQueries.QUERY_GET_IDC_ROLE_MEMBERS_BATCH, new RoleUserMapper(), certId, roleKey);
    }

    @Override
    public void insertIDCRoleMembersJDBC(List<IDCRoleUser> idcRoleUsers) throws DataAccessException {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (IDCRoleUser u : idcRoleUsers) {
            // The SoD flag is written as 1, 0 or null, so its three states survive the insert; the
            // row has 16 values in the order of INSERT_IDCROLEMEMBER.
            Boolean sod = u.getOpenSodViolations();
            rows.add(new Object[] { u.getCertificationId(), u.getId(), u.getRoleId(), u.getCertified(), u.getCertificationComments(),
                getSQLTimestamp(u.getCertificationDate()), u.getAssignmentSummaryRisk(), u.getLastCertificationDecision(),
                u.getProvisioningMethod(), u.getProvisionedBy(), sod == null ? null : (sod ? 1 : 0), u.getSodRisk(),
                u.getLastCertRisk(), u.getProvMechRisk(), u.getEntityId(), u.getParentEntityId() });
        }
        getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDCROLEMEMBER, rows);
    }

    @Override
    public void insertIDCRolePoliciesJDBC(List<IDCPolicy> policies) throws DataAccessException {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (IDCPolicy p : policies) {
            // Required is written as 1 or 0, the form PolicyMapper turns back into true only for
            // 1.
            rows.add(new Object[] { p.getCertificationId(), p.getRoleId(), p.getId(), p.getCertified(), p.getCertificationComments(),
                getSQLTimestamp(p.getCertificationDate()), p.isRequired() ? 1 : 0, p.getEntityId(), p.getParentEntityId() });
        }
        getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDCROLEPOLICY, rows);
    }

    @Override
    public void insertIDCRolePolicyAttributesJDBC(List<IDCPolicyAttribute> policyAttributes) throws DataAccessException {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (IDCPolicyAttribute a : policyAttributes) {
            // Kept three-valued: null stays null, true becomes 1 and false 0.
            Boolean changed = a.getChangedSinceLast();
            rows.add(new Object[] { a.getCertificationId(), a.getRoleId(), a.getPolicyId(), a.getId(), a.getCertified(),
                a.getCertificationComments(), changed == null ? null : (changed ? 1 : 0), getSQLTimestamp(a.getCertificationDate()),
                a.getEntityId(), a.getParentEntityId() });
        }
        getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDCROLEPOLICYATTRIBUTE, rows);
    }

    /** The latest snapshots of the roles of the given names. */
    @Override
    public List<IDCRole> getIDCRoles(List<String> roleIdList) throws DataAccessException {
        // Null or empty names skip the database and return a new empty list. Otherwise the named
        // template expands the list under "rolenames" into one placeholder per name.
        if (roleIdList == null || roleIdList.isEmpty()) {
            return new ArrayList<IDCRole>();
        }
        return getNamedParameterJDBCTemplate().query(DaoQueriesJDBC.GET_IDCROLES, Collections.singletonMap("rolenames", roleIdList),
            new RoleMapper());
    }

    @Override
    public List<IDCRole> getIDCRolesByCertification(Long certId) throws DataAccessException {
        return getJdbcTemplate().query(DaoQueries.QUERY_GET_IDC_ROLE_BATCH + AND_CERT, new RoleMapper(), certId);
    }

    @Override
    public IDCRole getIDCRoleByCertificationAndIAMRoleId(Long certificationId, Long roleId) throws DataAccessException {
        // The role is found by its IAM role id within one certification. No row gives null, and
        // only the first of several is returned.
        List<IDCRole> roles = getJdbcTemplate().query(DaoQueries.QUERY_GET_IDC_ROLE_BATCH + AND_CERT + " and certs_role.iam_role_id = ?",
            new RoleMapper(), certificationId, roleId);
        return roles.isEmpty() ? null : roles.get(0);
    }

    @Override
    public List<IDCRole> getIDCRolesByBatch(Map<String, Object> optimizedFilter, PaginationContext paginationContext)
        throws DataAccessException {
        List<Object> args = new ArrayList<Object>();
        // withKeys is true because the batch query takes no binds of its own
        // (getIDCRolesByCertification binds only AND_CERT's cert_id), so certification and role
        // come from the map. All matching rows are loaded, then handed to page with the pagination
        // context.
        String sql = DaoQueries.QUERY_GET_IDC_ROLE_BATCH + filter("certd_role", optimizedFilter, args, true);
        return page(getJdbcTemplate().query(sql, new RoleMapper(), args.toArray()), paginationContext);
    }

    @Override
    public Long getFilteredRoleCountByCertification(Map<String, Object> filterMap) throws DataAccessException {
        List<Object> args = new ArrayList<Object>();
        // The certification fills the count query's own first placeholder ahead of the filter's
        // arguments; withKeys false keeps filter from adding it twice.
        args.add(filterMap.get("certificationId"));
        String sql = DaoQueries.QUERY_GET_IDC_ROLE_COUNT_BY_CERT + filter("certd_role", filterMap, args, false);
        return getJdbcTemplate().queryForObject(sql, Long.class, args.toArray());
    }

    @Override
    public Long getFilteredRoleMemberCount(Map<String, Object> filterMap) throws DataAccessException {
        List<Object> args = new ArrayList<Object>();
        // Certification then role fill the member count query's own two placeholders; filter then
        // adds only the decision conditions on the assignment table.
        args.add(filterMap.get("certificationId"));
        args.add(filterMap.get("roleId"));
        String sql = DaoQueries.QUERY_GET_IDC_ROLE_MEMBERS_COUNT + filter("certds_user_role_asgn", filterMap, args, false);
        return getJdbcTemplate().queryForObject(sql, Long.class, args.toArray());
    }

    @Override
    public List<Long> getRoleIdsByCertificationAndFilter(Map<String, Object> filterMap) throws DataAccessException {
        List<Object> args = new ArrayList<Object>();
        args.add(filterMap.get("certificationId"));
        String sql = DaoQueries.QUERY_GET_IDC_ROLE_IDS_BY_CERT + filter("certd_role", filterMap, args, false);
        return getJdbcTemplate().queryForList(sql, Long.class, args.toArray());
    }

    @Override
    public Integer getRoleStatus(IDCRole role) throws DataAccessException {
        // No decision row gives null instead of an exception; several rows give the first.
        List<Integer> status = getJdbcTemplate().queryForList(DaoQueries.QUERY_GET_ROLE_STATUS, Integer.class,
            role.getCertificationId(), role.getId());
        return status.isEmpty() ? null : status.get(0);
    }

    @Override
    public void certifyRole(IDCRole role) {
        // Six binds: the role's own decision, comments, date and certifier, then its certification
        // and id. Unlike decision, no status end date is bound.
        getJdbcTemplate().update(DaoQueries.QUERY_UPDATE_CERTIFY_ROLE, role.getCertified(), role.getCertificationComments(),
            getSQLTimestamp(role.getCertificationDate()), role.getCertifiedBy(), role.getCertificationId(), role.getId());
    }

    @Override
    public void certifyRolePolicies(IDCRole role, Integer certificationStatus, Date actionDate) {
        // The status argument, not the role's own decision, is written to the policy rows; a null
        // actionDate falls back to the role's certification date.
        getJdbcTemplate().update(DaoQueries.QUERY_UPDATE_CERTIFY_ROLE_POLICIES, decision(role, certificationStatus, actionDate));
    }

    @Override
    public void certifyRolePolicyAttributes(IDCRole role, Integer certificationStatus, Date actionDate) {
        getJdbcTemplate().update(DaoQueries.QUERY_UPDATE_CERTIFY_ROLE_POLICY_ATTRIBUTES, decision(role, certificationStatus, actionDate));
    }

    @Override
    public void certifyRoleMembers(IDCRole role, Integer certificationStatus) {
        // Members always take the role's certification date, since no action date is passed.
        getJdbcTemplate().update(DaoQueries.QUERY_UPDATE_CERTIFY_ROLE_MEMBERS, decision(role, certificationStatus, null));
    }

    /**
     * The reviewer's own membership (the user snapshot id of a reviewer who may not certify
     * himself) is left undecided.
     */
    @Override
    public void certifyRemainingRoleMembers(IDCRole role, Date actionDate, Long reviewerUserKey) {
        // Six binds precede the optional exclusion, with no status end date, unlike decision. For
        // reviewerUserKey 42 the text gains " and user_id <> ?" and args a seventh value, 42, so
        // the query must end where that condition can follow.
        List<Object> args = new ArrayList<Object>();
        Collections.addAll(args, role.getCertified(), role.getCertificationComments(),
            getSQLTimestamp(actionDate != null ? actionDate : role.getCertificationDate()), role.getCertifiedBy(),
            role.getCertificationId(), role.getId());
        String sql = DaoQueries.QUERY_CERTIFY_REMAINING_ROLE_MEMBERS;
        if (reviewerUserKey != null) {
            sql += " and user_id <> ?";
            args.add(reviewerUserKey);
        }
        getJdbcTemplate().update(sql, args.toArray());
    }

    @Override
    public Long countAllCertifiedMembers(IDCRole role) {
        // This counts over the whole certification, binding only its id; queryForObject throws
        // unless exactly one row comes back.
        return getJdbcTemplate().queryForObject(DaoQueries.QUERY_GET_ALL_CERTFIED_ROLE_MEMBER_COUNT, Long.class,
            role.getCertificationId());
    }

    @Override
    public Long countCertifiedRoleMembers(IDCRole role) {
        return getJdbcTemplate().queryForObject(DaoQueries.QUERY_GET_CERTFIED_ROLE_MEMBER_COUNT, Long.class,
            role.getCertificationId(), role.getId());
    }

    @Override
    public List<Long> getRoleMemberIdsByFilter(Map<String, Object> filterMap) {
        List<Object> args = new ArrayList<Object>();
        args.add(filterMap.get("certificationId"));
        args.add(filterMap.get("roleId"));
        // Same binding as the member count (certification and role first, then the decision
        // conditions), returning the matching member ids.
        String sql = DaoQueries.QUERY_GET_ROLE_MEMBERS_IDS_FILTERED + filter("certds_user_role_asgn", filterMap, args, false);
        return getJdbcTemplate().queryForList(sql, Long.class, args.toArray());
    }

    @Override
    public Integer getRoleMemberStatus(IDCRoleUser idcRoleUser) {
        // Binds certification, role, then member id; the result is null when there is no row.
        List<Integer> status = getJdbcTemplate().queryForList(DaoQueries.QUERY_GET_ROLE_MEMBER_STATUS, Integer.class,
            idcRoleUser.getCertificationId(), idcRoleUser.getRoleId(), idcRoleUser.getId());
        return status.isEmpty() ? null : status.get(0);
    }

    @Override
    public Long countNonCertifiedMembers(Long certificationId, Integer status) {
        return getJdbcTemplate().queryForObject(DaoQueries.QUERY_COUNT_NON_CERTIFIED_ROLE_MEMBERS, Long.class, certificationId, status);
    }

    /** The binds of the certify queries: the decision, the role's comments, date and certifier, its certification and id. */
    private Object[] decision(IDCRole role, Integer status, Date actionDate) {
        // Seven binds, with the status end date between certifier and certification. The status
        // argument replaces the role's own decision, and a non-null actionDate replaces its
        // certification date.
        return new Object[] { status, role.getCertificationComments(),
            getSQLTimestamp(actionDate != null ? actionDate : role.getCertificationDate()), role.getCertifiedBy(),
            getSQLTimestamp(role.getStatusEndDate()), role.getCertificationId(), role.getId() };
    }

    /**
     * The conditions of a filter map on a decision table: "certifiedNull" (the decision not made
     * yet), "status" (the decision), and, where the query doesn't bind them itself, the
     * certification and role.
     */
    static String filter(String table, Map<String, Object> filterMap, List<Object> args, boolean withKeys) {
        // Example: {certificationId: 7, roleId: 3, status: "1"} with withKeys true gives " and
        // certd_role.cert_id = ? and certd_role.role_id = ? and certd_role.certified = ?" with
        // args 7, 3, 1. With withKeys false, only the status condition and 1 are added.
        StringBuilder sql = new StringBuilder();
        // A null map adds nothing and leaves args untouched.
        if (filterMap == null) {
            return "";
        }
        if (withKeys && filterMap.get("certificationId") != null) {
            sql.append(" and ").append(table).append(".cert_id = ?");
            args.add(filterMap.get("certificationId"));
        }
        if (withKeys && filterMap.get("roleId") != null) {
            sql.append(" and ").append(table).append(".role_id = ?");
            args.add(filterMap.get("roleId"));
        }
        // Any non-null value, even false, selects undecided rows; the value itself is never bound.
        if (filterMap.get("certifiedNull") != null) {
            sql.append(" and ").append(table).append(".certified is null");
        }
        Object status = filterMap.get("status");
        if (status != null) {
            sql.append(" and ").append(table).append(".certified = ?");
            // A text status goes through Integer.decode, so "1" and "0x1" both bind 1, and
            // non-numeric text throws NumberFormatException. Here -1 has no special meaning and
            // binds as -1, unlike in the policy DAO's filter.
            args.add(status instanceof String ? Integer.decode((String) status) : status);
        }
        return sql.toString();
    }

    /** Maps a CERTS_ROLE snapshot, with its decision where the query joins CERTD_ROLE. */
    static class RoleMapper implements RowMapper<IDCRole> {

        /**
         * Snapshot columns are always read, so every role query must return them. Decision columns
         * are read only when the shared columns helper finds CERT_ID, and no status end date is
         * mapped.
         */
        public IDCRole mapRow(ResultSet r, int rowNum) throws SQLException {
            IDCRole role = new IDCRole();
            role.setId(DaoUtils.getNullableLong(r, "ID"));
            role.setIamRoleId(DaoUtils.getNullableLong(r, "IAM_ROLE_ID"));
            role.setRoleName(r.getString("ROLENAME"));
            role.setRoleDescription(r.getString("ROLEDESCRIPTION"));
            role.setItemRisk(DaoUtils.getNullableInteger(r, "ITEM_RISK"));
            role.setCreateUser(r.getString("CREATEUSER"));
            role.setUpdateUser(r.getString("UPDATEUSER"));
            role.setCreateDate(r.getTimestamp("CREATEDATE"));
            role.setUpdateDate(r.getTimestamp("UPDATEDATE"));
            role.setAuditObjective(r.getString("AUDIT_OBJECTIVE"));
            role.setEntityDisplayName(r.getString("ENTITY_DISPLAY_NAME"));
            role.setEntityType(r.getString("ENTITY_TYPE"));
            role.setCategory(r.getString("CATEGORY"));
            role.setDataOwner(DaoUtils.getNullableLong(r, "DATA_OWNER"));
            if (JpaIdcPolicyDaoImpl.columns(r).contains("CERT_ID")) {
                role.setCertificationId(DaoUtils.getNullableLong(r, "CERT_ID"));
                role.setCertified(DaoUtils.getNullableInteger(r, "CERTIFIED"));
                role.setCertificationComments(r.getString("CERT_COMMENTS"));
                role.setCertifiedBy(r.getString("CERTIFIED_BY"));
                role.setCertificationDate(r.getTimestamp("CERTIFICATION_DATE"));
            }
            return role;
        }
    }

    /** Maps a CERTDS_USER_ROLE_ASGN membership with its CERTS_USER snapshot. */
    private static class RoleUserMapper implements RowMapper<IDCRoleUser> {

        /**
         * Every column is read unconditionally, so any member query used with this mapper must
         * return all of them. The member's id comes from USER_ID.
         */
        public IDCRoleUser mapRow(ResultSet r, int rowNum) throws SQLException {
            IDCRoleUser user = new IDCRoleUser();
            user.setId(DaoUtils.getNullableLong(r, "USER_ID"));
            user.setIamUserId(DaoUtils.getNullableLong(r, "IAM_USER_ID"));
            user.setUserName(r.getString("USERNAME"));
            user.setFirstName(r.getString("FIRSTNAME"));
            user.setLastName(r.getString("LASTNAME"));
            user.setRoleId(DaoUtils.getNullableLong(r, "ROLE_ID"));
            user.setCertificationId(DaoUtils.getNullableLong(r, "CERT_ID"));
            user.setCertified(DaoUtils.getNullableInteger(r, "CERTIFIED"));
            user.setCertificationComments(r.getString("CERT_COMMENTS"));
            user.setCertificationDate(r.getTimestamp("CERTIFICATION_DATE"));
            user.setCertifiedBy(r.getString("CERTIFIED_BY"));
            user.setStatusEndDate(r.getTimestamp("STATUS_END_DATE"));
            user.setAssignmentSummaryRisk(DaoUtils.getNullableInteger(r, "ASSIGNMENT_SUMMARY_RISK"));
            user.setProvisioningMethod(DaoUtils.getNullableInteger(r, "PROVISIONED_BY_MECH"));
            user.setProvisionedBy(DaoUtils.getNullableLong(r, "PROV_BY"));
            user.setProvMechRisk(DaoUtils.getNullableInteger(r, "PROV_MECH_RISK"));
            Integer sod = DaoUtils.getNullableInteger(r, "OPEN_SOD_VIOLATION");
            // OPEN_SOD_VIOLATION keeps three states: null stays null, 1 is true, and any other
            // number is false.
            user.setOpenSodViolations(sod == null ? null : Boolean.valueOf(sod.intValue() == 1));
            user.setSodRisk(DaoUtils.getNullableInteger(r, "SOD_RISK"));
            user.setLastCertificationDecision(DaoUtils.getNullableInteger(r, "LAST_CERTIFICATION_DECISION"));
            user.setLastCertRisk(DaoUtils.getNullableInteger(r, "LAST_CERT_RISK"));
            user.setLastAction(DaoUtils.getNullableInteger(r, "LAST_ACTION"));
            user.setLastReviewerId(DaoUtils.getNullableLong(r, "LAST_REVIEWER_ID"));
            user.setLastReviewerTaskUid(r.getString("LAST_REVIEWER_TASK_UID"));
            user.setEntityId(DaoUtils.getNullableLong(r, "ENTITY_ID"));
            user.setParentEntityId(DaoUtils.getNullableLong(r, "PARENT_ENTITY_ID"));
            return user;
        }
    }
}
