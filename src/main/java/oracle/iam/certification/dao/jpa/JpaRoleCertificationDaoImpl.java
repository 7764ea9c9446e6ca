/*
 * Reads and writes the line items of role certifications through Spring JDBC: the roles, their
 * members, policies and policy entitlements, each with a decision row, and the reviewers' rows in
 * cert_task_action. Most reads build SQL from DaoQueries text, sometimes editing it with
 * String.replace, and fill one args list in the same order as the placeholders they append; the
 * rows are mapped by the nested mappers and, for listings, handed to page with the pagination
 * context. Task action rows are created from the decision rows, taking their task uid, reviewer
 * and action from the last_reviewer and last_action columns. Copying a role into a new
 * certification gives each copied child a fresh entity id from CERTD_ROLE_SEQ and hangs it under
 * the new role's entity id.
 */
package oracle.iam.certification.dao.jpa;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.dao.RoleCertificationDao;
import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.IDCPolicy;
import oracle.iam.certification.vo.IDCPolicyAttribute;
import oracle.iam.certification.vo.IDCPolicyAttributeWrapper;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

/**
 * <code>JpaRoleCertificationDaoImpl</code> keeps the line items of role certifications for the
 * role certification manager: the roles (CERTD_ROLE over the CERTS_ROLE snapshots), their members
 * (CERTDS_USER_ROLE_ASGN), policies (CERTD_ROLE_POLICY) and policy entitlements (CERTD_POL_ENT_DEFN),
 * and the reviewers' task actions on them (CERT_TASK_ACTION), through the queries of
 * <code>DaoQueries</code>. A member and a policy hang under their role's entity id, a policy
 * entitlement under its policy's.
 */
public class JpaRoleCertificationDaoImpl extends BaseJpaDao implements RoleCertificationDao {

    /** The role listing, with the decision row's entity and last reviewer columns. */
    private static final String ROLES = DaoQueries.QUERY_GET_IDC_ROLE_BATCH.replace("certd_role.role_id, certd_role.cert_id,",
        "certd_role.role_id, certd_role.cert_id, certd_role.entity_id, certd_role.last_action, certd_role.last_reviewer_id,\n"
            + "certd_role.last_reviewer_task_uid,");

    /**
     * Put in place of "left join usr", this adds an inner join to cert_task_action ahead of that
     * left join, so a role shows only with a task action row and the row's task_uid can be
     * filtered on.
     */
    private static final String TASK_JOIN = "join cert_task_action on certd_role.entity_id = cert_task_action.entity_id\nleft join usr";

    /**
     * Put in place of "where 1=1", this adds the left join to the role catalog UDF rows and writes
     * "where 1=1" back, so the " and ..." conditions appended later still follow a where clause.
     */
    private static final String ROLE_UDF_JOIN = "left join certs_catalog_udf on certs_catalog_udf.idc_entity_key = certs_role.id and "
        + "certs_catalog_udf.entity_type = " + EntityType.ROLE.key() + "\nwhere 1=1";

    /** The task action rows of one task whose entities are children of the given parent entity. */
    private static final String UPDATE_CHILD_TASK_ACTIONS = "update cert_task_action set action = ?, action_comments = ?, action_date = ?\n"
        + "where task_uid = ? and entity_type = ? and entity_id in ( ";

    /**
     * Runs one update for each of the four decision tables; a table with no rows for the
     * certification is simply left unchanged.
     */
    @Override
    public void updateDecisionTablesWithTaskUid(Long decisionId, String taskUid, Long reviewerId) {
        // the manager hands the certification and the certifier's id: every line item of the
        // certification gets the new task as its last reviewer's
        for (EntityType t : new EntityType[] { EntityType.ROLE, EntityType.ROLE_USER, EntityType.POLICY, EntityType.POLICY_ATTRIBUTE_VALUE }) {
            // Only the table name is concatenated; the task uid, reviewer and certification are
            // bound in the order of the placeholders.
            getJdbcTemplate().update("update " + t.decisionTableName() + " set last_reviewer_task_uid = ?, last_reviewer_id = ? where cert_id = ?",
                taskUid, reviewerId, decisionId);
        }
    }

    /** The roles' task actions first, then those of their members, policies and policy entitlements. */
    @Override
    public void initializeRoleCertificationTasks(Long certificationId) {
        // Each call inserts only from its own decision table; the second argument is what is
        // written as the parent entity type, ROLE for members and policies, POLICY for
        // entitlements, whose parent_entity_id holds a policy's entity id.
        initializeRoleCertTask(certificationId);
        insertTaskActions(EntityType.ROLE_USER, EntityType.ROLE, certificationId);
        insertTaskActions(EntityType.POLICY, EntityType.ROLE, certificationId);
        // The task uid, reviewer and last action are read from the decision rows, so they must
        // already hold the task (see updateDecisionTablesWithTaskUid) for the new rows to carry
        // it.
        insertTaskActions(EntityType.POLICY_ATTRIBUTE_VALUE, EntityType.POLICY, certificationId);
    }

    @Override
    public void initializeRoleCertTask(Long roleCertificationKey) throws DataAccessException {
        // With no parent type the role rows get null for both parent columns.
        insertTaskActions(EntityType.ROLE, null, roleCertificationKey);
    }

    /** One task action row in phase 1 for each line item of the type, under its last reviewer's task. */
    private void insertTaskActions(EntityType type, EntityType parentType, Long certificationId) {
        // An insert from a select: one cert_task_action row per decision row of the certification,
        // with reviewer type 1 and the action taken from last_action, so a decision already made
        // carries into the task. The parent type key is concatenated into the select list, e.g.
        // for members it ends "parent_entity_id, " followed by the ROLE key, while the entity
        // type, phase and certification are bound.
        getJdbcTemplate().update("insert into cert_task_action (entity_id, entity_type, task_uid, cert_state, reviewer_id, reviewer_type, action, "
            + "parent_entity_id, parent_entity_type)\nselect entity_id, ?, last_reviewer_task_uid, ?, last_reviewer_id, 1, last_action, "
            + (parentType == null ? "null, null" : "parent_entity_id, " + parentType.key()) + " from " + type.decisionTableName()
            + " where cert_id = ?", type.key(), CertificationConstants.STATE_PHASE_1, certificationId);
    }

    @Override
    public List<IDCRole> getIDCRolesByBatch(Long roleCampaignKey, String taskUid, SearchCriteria searchCriteria, boolean excludeReassigned,
        Map<String, Object> udfMap, PaginationContext paginationContext) throws DataAccessException {
        // roles appends placeholders and adds their values to this list in step, so args.toArray()
        // binds them in query order.
        List<Object> args = new ArrayList<Object>();
        String sql = roles(roleCampaignKey, taskUid, searchCriteria, excludeReassigned, udfMap, paginationContext, args);
        // The query fetches every matching row; the result then goes to page with the pagination
        // context.
        return page(getJdbcTemplate().query(sql, new DecidedRoleMapper(), args.toArray()), paginationContext);
    }

    /** The position of the role in the full sorted listing, -1 where it isn't in it. */
    @Override
    public long getIndexForIDCRole(Long roleCampaignKey, String taskUid, long currRoleId, SearchCriteria roleCertificationSearchCriteria,
        Map<String, Object> udfMap, PaginationContext paginationContext) throws DataAccessException {
        // sortOnly keeps the sort attribute and order but no paging, and excludeReassigned is
        // false, so the position is in the whole sorted listing, reassigned roles included.
        List<IDCRole> roles = getIDCRolesByBatch(roleCampaignKey, taskUid, roleCertificationSearchCriteria, false, udfMap, sortOnly(paginationContext));
        for (int i = 0; i < roles.size(); i++) {
            // Matches on the decision row's entity id, not the role id: for sorted entity ids 7,
            // 3, 9 and currRoleId 3 the result is 1. A null entity id never matches.
            if (Long.valueOf(currRoleId).equals(roles.get(i).getEntityId())) {
                return i;
            }
        }
        // Also the result for an empty listing.
        return -1;
    }

    /** Keys "certificationId" and "taskUid" of the map. */
    @Deprecated
    @Override
    public Long getFilteredRoleCountByCertification(Map<String, Object> parameterMap, boolean excludeReassigned) throws DataAccessException {
        // A missing key yields null; a null task uid lists every role of the certification. A
        // value of another type fails the cast.
        return getFilteredRoleCountByCertification((Long) parameterMap.get("certificationId"), (String) parameterMap.get("taskUid"), null,
            excludeReassigned);
    }

    @Override
    public Long getFilteredRoleCountByCertification(Long identityCertificationId, String taskUid, SearchCriteria searchCriteria,
        boolean excludeReassigned) throws DataAccessException {
        // The same listing as getIDCRolesByBatch, but with no UDF map and no pagination context,
        // so no UDF join and no sort clause go into the counted query.
        List<Object> args = new ArrayList<Object>();
        String sql = roles(identityCertificationId, taskUid, searchCriteria, excludeReassigned, null, null, args);
        // The listing is wrapped as a subquery aliased roles and counted, with the same bound
        // values.
        return getJdbcTemplate().queryForObject("select count(*) from ( " + sql + " ) roles", Long.class, args.toArray());
    }

    /** The listing of the roles of a certification, of one task where one is given. */
    private String roles(Long certificationId, String taskUid, SearchCriteria sc, boolean excludeReassigned, Map<String, Object> udfMap,
        PaginationContext context, List<Object> args) {
        // Without a task the query has no cert_task_action join, so the task filter below and the
        // by-task filter map are only used when the join is there.
        String sql = taskUid == null ? ROLES : ROLES.replace("left join usr", TASK_JOIN);
        // The UDF join is added only when the map has entries; a null or empty map leaves the
        // query without it.
        if (udfMap != null && !udfMap.isEmpty()) {
            sql = sql.replace("where 1=1", ROLE_UDF_JOIN);
        }
        // Each appended placeholder has its value added right after, so the order is
        // certification, task uid, then the criteria values.
        sql += " and certd_role.cert_id = ?";
        args.add(certificationId);
        if (taskUid != null) {
            sql += " and cert_task_action.task_uid = ?";
            args.add(taskUid);
            // Only applies with a task. "action is null" is kept as its own case because a
            // comparison with null is not true in SQL, so without it undecided rows would drop out
            // too.
            if (excludeReassigned) {
                sql += " and ( cert_task_action.action is null or cert_task_action.action <> " + CertificationConstants.LINE_ITEM_REASSIGNED + " )";
            }
        }
        // The filter map matches the query form: the by-task map for the query carrying the
        // cert_task_action join.
        sql = criteria(sql, sc, taskUid == null ? DaoQueries.IDC_ROLE_ATTRIBUTE_FILTER_MAP : DaoQueries.IDC_ROLE_ATTRIBUTE_FILTER_MAP_BY_TASK_UID,
            udfMap, args);
        // The sort clause goes last, after every condition; it is empty when there is no sort
        // attribute.
        return sql + sort(context, DaoQueries.IDC_ROLE_ATTRIBUTE_SORT_MAP);
    }

    @Override
    public IDCRole getIDCertRoleByEntityId(Long roleId) {
        // No certification or task condition: the entity id alone picks the row, and null comes
        // back when there is none.
        return first(getJdbcTemplate().query(ROLES + " and certd_role.entity_id = ?", new DecidedRoleMapper(), roleId));
    }

    @Override
    public IDCRole getIDCertRoleByEntityIdAndTaskId(Long entityId, String taskUid) {
        // Null when the role has no task action row for that task.
        return first(getJdbcTemplate().query(ROLES.replace("left join usr", TASK_JOIN)
            + " and certd_role.entity_id = ? and cert_task_action.task_uid = ?", new DecidedRoleMapper(), entityId, taskUid));
    }

    /** markAsReviewed (certifying what is left) leaves the members already acted on as they are. */
    @Override
    public void updateRoleUserTaskAction(IDCRole idcRole, boolean markAsReviewed) {
        // markAsReviewed becomes the onlyOpen flag of updateChildTaskActions.
        updateChildTaskActions(idcRole, EntityType.ROLE_USER, "select entity_id from certds_user_role_asgn where parent_entity_id = ?",
            markAsReviewed);
    }

    @Override
    public void updateRolePolicyTaskAction(IDCRole idcRole, boolean markAsReviewed) {
        // Policies hang directly under the role's entity id.
        updateChildTaskActions(idcRole, EntityType.POLICY, "select entity_id from certd_role_policy where parent_entity_id = ?", markAsReviewed);
    }

    @Override
    public void updateRolePolicyAttributeTaskAction(IDCRole idcRole, boolean markAsReviewed) {
        // Entitlements hang under policies, so the role's entity id binds the inner subquery and
        // the outer one takes the policies' entity ids.
        updateChildTaskActions(idcRole, EntityType.POLICY_ATTRIBUTE_VALUE, "select entity_id from certd_pol_ent_defn where parent_entity_id in "
            + "( select entity_id from certd_role_policy where parent_entity_id = ? )", markAsReviewed);
    }

    /**
     * The children query closes the "entity_id in (" of UPDATE_CHILD_TASK_ACTIONS, e.g. "...
     * entity_id in ( select entity_id from certd_role_policy where parent_entity_id = ? )". With
     * onlyOpen, rows whose action is already set are left out.
     */
    private void updateChildTaskActions(IDCRole role, EntityType type, String children, boolean onlyOpen) {
        // Bound in placeholder order: the role's last action, comments, certification date, last
        // reviewer task uid, the child type key, then the role's entity id for the children
        // subquery.
        getJdbcTemplate().update(UPDATE_CHILD_TASK_ACTIONS + children + " )" + (onlyOpen ? " and action is null" : ""), role.getLastAction(),
            role.getCertificationComments(), getSQLTimestamp(role.getCertificationDate()), role.getLastReviewerTaskUid(), type.key(),
            role.getEntityId());
    }

    /** Map keys "certifiedNull" (no decision yet) and "status" (the decision). */
    @Deprecated
    @Override
    public List<IDCRoleUser> getRoleMembers(Long certificationId, String taskUid, Long roleId, Map<String, Object> searchCriteria,
        PaginationContext paginationContext) throws DataAccessException {
        // members adds the certification and role (and task) values first; filter then appends its
        // conditions and their values after them. No sort clause is added.
        List<Object> args = new ArrayList<Object>();
        String sql = members(certificationId, taskUid, roleId, false, args) + JpaIdcRoleDaoImpl.filter("certds_user_role_asgn", searchCriteria, args, false);
        return page(getJdbcTemplate().query(sql, new RoleMemberMapper(), args.toArray()), paginationContext);
    }

    @Override
    public List<IDCRoleUser> getRoleMembers(Long certificationId, String taskUid, Long roleId, SearchCriteria roleMembersCriteria,
        PaginationContext paginationContext, Map<String, Object> udfMap) throws DataAccessException {
        List<Object> args = new ArrayList<Object>();
        // The UDF form of the members query is chosen only when the map has entries; criteria then
        // sort follow, in that order.
        String sql = criteria(members(certificationId, taskUid, roleId, udfMap != null && !udfMap.isEmpty(), args), roleMembersCriteria,
            DaoQueries.IDC_ROLE_USER_ATTRIBUTE_FILTER_MAP, udfMap, args) + sort(paginationContext, DaoQueries.IDC_ROLE_USER_ATTRIBUTE_SORT_MAP);
        return page(getJdbcTemplate().query(sql, new RoleMemberMapper(), args.toArray()), paginationContext);
    }

    /**
     * The certification and role are bound first and the task uid third, so the chosen DaoQueries
     * text must take its placeholders in that order.
     */
    private static String members(Long certificationId, String taskUid, Long roleId, boolean byUdf, List<Object> args) {
        Collections.addAll(args, certificationId, roleId);
        if (taskUid == null) {
            return byUdf ? DaoQueries.QUERY_GET_IDC_ROLE_MEMBERS_BATCH_BY_UDF : DaoQueries.QUERY_GET_IDC_ROLE_MEMBERS_BATCH;
        }
        args.add(taskUid);
        return byUdf ? DaoQueries.QUERY_GET_IDC_ROLE_MEMBERS_BATCH_BY_TASK_UID_AND_UDF : DaoQueries.QUERY_GET_IDC_ROLE_MEMBERS_BATCH_BY_TASK_UID;
    }

    /** The policy entitlements of a role; map keys "certifiedNull" and "status" as for the members. */
    @Deprecated
    @Override
    public List<IDCPolicyAttributeWrapper> getPolicyAttributeWrappers(Long certificationId, String taskUid, Long roleId,
        Map<String, Object> criteria, PaginationContext paginationContext, Map<String, Object> decisionTableMap) throws DataAccessException {
        List<Object> args = new ArrayList<Object>();
        // Same order as the other variant: the query's own values, then those of the filter; no
        // sort is applied.
        String sql = policyAttributes(certificationId, taskUid, roleId, args) + JpaIdcRoleDaoImpl.filter("certd_pol_ent_defn", criteria, args, false);
        return page(getJdbcTemplate().query(sql, new PolicyAttributeWrapperMapper(), args.toArray()), paginationContext);
    }

    @Override
    public List<IDCPolicyAttributeWrapper> getPolicyAttributeWrappers(Long certificationId, String taskUid, Long roleId,
        SearchCriteria policyAttributesCriteria, PaginationContext paginationContext, Map<String, Object> udfMap) throws DataAccessException {
        List<Object> args = new ArrayList<Object>();
        // The criteria and sort clause go after the certification, role and task conditions that
        // policyAttributes appends.
        String sql = criteria(policyAttributes(certificationId, taskUid, roleId, args), policyAttributesCriteria,
            DaoQueries.IDC_POLICY_ATTRIBUTE_FILTER_MAP, udfMap, args) + sort(paginationContext, DaoQueries.IDC_ROLE_POLICY_ATTRIBUTE_SORT_MAP);
        return page(getJdbcTemplate().query(sql, new PolicyAttributeWrapperMapper(), args.toArray()), paginationContext);
    }

    /**
     * Values are added in the order the conditions are appended: certification, role, then task
     * uid.
     */
    private static String policyAttributes(Long certificationId, String taskUid, Long roleId, List<Object> args) {
        Collections.addAll(args, certificationId, roleId);
        String sql = (taskUid == null ? DaoQueries.QUERY_GET_IDC_ROLE_POLICY_ATTRIBUTE_BATCH : DaoQueries.QUERY_GET_IDC_ROLE_POLICY_ATTRIBUTE_BATCH_BY_TASK_UID)
            + " and certd_pol_ent_defn.cert_id = ? and certd_pol_ent_defn.role_id = ?";
        if (taskUid != null) {
            args.add(taskUid);
            sql += " and cert_task_action.task_uid = ?";
        }
        return sql;
    }

    @Override
    public IDCRoleUser getRoleMemberByEntityId(Long entityId) throws DataAccessException {
        // Null when no member has the entity id.
        return first(getJdbcTemplate().query(DaoQueries.QUERY_GET_IDC_ROLE_MEMBER_BY_ENTITY_ID, new RoleMemberMapper(), entityId));
    }

    @Override
    public void certifyRoleMember(IDCRoleUser roleUser) throws DataAccessException {
        // The values follow the placeholders of the DaoQueries update: decision, status end date,
        // comments, certification date, certifier, last action, and the entity id last.
        getJdbcTemplate().update(DaoQueries.QUERY_UPDATE_SELECTED_ROLE_MEMBER_STATUS_BY_ENTITY_ID, roleUser.getCertified(),
            getSQLTimestamp(roleUser.getStatusEndDate()), roleUser.getCertificationComments(), getSQLTimestamp(roleUser.getCertificationDate()),
            roleUser.getCertifiedBy(), roleUser.getLastAction(), roleUser.getEntityId());
    }

    @Override
    public void updateRoleMemberComments(IDCRoleUser roleUser) throws DataAccessException {
        // Only the comments change; the decision columns stay as they are.
        getJdbcTemplate().update(DaoQueries.QUERY_UPDATE_SELECTED_ROLE_MEMBER_COMMENTS_BY_ENTITY_ID, roleUser.getCertificationComments(),
            roleUser.getEntityId());
    }

    @Override
    public IDCPolicy getRolePolicyByEntityId(Long entityId) throws DataAccessException {
        // Null when no policy decision row has the entity id.
        return first(getJdbcTemplate().query(DaoQueries.QUERY_GET_CERTS_POLICY_BY_ENTITY_ID, new DecidedPolicyMapper(), entityId));
    }

    @Override
    public void updateRolePolicyStatus(IDCPolicy p) throws DataAccessException {
        // Bound in the update's order, ending with the policy's entity id.
        getJdbcTemplate().update(DaoQueries.QUERY_CERTIFY_ROLE_POLICY_BY_ENTITY_ID, p.getCertified(), p.getCertificationComments(),
            getSQLTimestamp(p.getCertificationDate()), p.getCertifiedBy(), getSQLTimestamp(p.getStatusEndDate()), p.getLastAction(), p.getEntityId());
    }

    /** The policy's decision goes to all its entitlements. */
    @Override
    public void certifyPolicyAttributes(IDCPolicy p) throws DataAccessException {
        // The entitlements are picked by certification, role and the policy's id (getId), bound
        // last in that order.
        getJdbcTemplate().update(DaoQueries.QUERY_CERTIFY_ROLE_POLICY_ATTRIBUTES_BY_POLICY_ID, p.getCertified(), p.getCertificationComments(),
            getSQLTimestamp(p.getCertificationDate()), p.getCertifiedBy(), getSQLTimestamp(p.getStatusEndDate()), p.getLastAction(),
            p.getCertificationId(), p.getRoleId(), p.getId());
    }

    @Override
    public void updatePolicyAttributeTaskAction(IDCPolicy p) throws DataAccessException {
        // Unlike updateChildTaskActions this has no "action is null" condition, so every
        // entitlement task action of the task under the policy's entity id is overwritten.
        getJdbcTemplate().update(UPDATE_CHILD_TASK_ACTIONS + "select entity_id from certd_pol_ent_defn where parent_entity_id = ? )",
            p.getLastAction(), p.getCertificationComments(), getSQLTimestamp(p.getCertificationDate()), p.getLastReviewerTaskUid(),
            EntityType.POLICY_ATTRIBUTE_VALUE.key(), p.getEntityId());
    }

    @Override
    public IDCPolicyAttribute getRolePolicyAttributeByEntityId(Long entityId) throws DataAccessException {
        // Null when no entitlement decision row has the entity id.
        return first(getJdbcTemplate().query(DaoQueries.QUERY_GET_CERTS_POL_ENT_DEFN_BY_ENTITY_ID, new DecidedPolicyAttributeMapper(), entityId));
    }

    @Override
    public void updateRolePolicyAttributeStatus(IDCPolicyAttribute a) throws DataAccessException {
        // Same value order as for policies, ending with the entitlement's entity id.
        getJdbcTemplate().update(DaoQueries.QUERY_CERTIFY_ROLE_POLICY_ATTRIBUTES_BY_ENTITY_ID, a.getCertified(), a.getCertificationComments(),
            getSQLTimestamp(a.getCertificationDate()), a.getCertifiedBy(), getSQLTimestamp(a.getStatusEndDate()), a.getLastAction(), a.getEntityId());
    }

    /** The manager hands the certification, the role and the policy, in that order. */
    @Override
    public IDCPolicy getRolePolicyById(Long certificationId, Long roleId, Long policyId) throws DataAccessException {
        // Bound in the given order; null when nothing matches.
        return first(getJdbcTemplate().query(DaoQueries.QUERY_GET_CERTS_POLICY_BY_ID, new DecidedPolicyMapper(), certificationId, roleId, policyId));
    }

    /** The manager hands the comments in the task uid's place: they go to the roles' decision rows with the action. */
    @Override
    public void updateRoleTaskInfoForEntities(Integer taskStatus, String comments, Date taskEndDate, List<Long> entityIds) throws DataAccessException {
        // taskStatus is bound twice, as both certified and last_action; the empty tail adds
        // nothing after the id list.
        updateByEntityIds("update certd_role set certified = ?, last_action = ?, comments = ?, certification_date = ? where entity_id in ",
            entityIds, "", taskStatus, taskStatus, comments, getSQLTimestamp(taskEndDate));
    }

    /** The children of the listed roles; the entitlements through their policies. */
    @Override
    public void updateRoleTaskInfoForChildrenEntities(Integer taskStatus, String comments, Date taskEndDate, List<Long> entityIds,
        EntityType entityType) throws DataAccessException {
        // Entitlements are not direct children of roles, so for them the role ids go into a
        // subquery over the policies, whose entity ids are the entitlements' parents.
        String parents = EntityType.POLICY_ATTRIBUTE_VALUE.equals(entityType)
            ? " ( select entity_id from certd_role_policy where parent_entity_id in " : "";
        // The tail " )" closes that subquery after the id list, e.g. "... where parent_entity_id
        // in  ( select entity_id from certd_role_policy where parent_entity_id in  ( ?,? ) )"; for
        // other types the role ids match parent_entity_id directly.
        updateByEntityIds("update " + entityType.decisionTableName() + " set certified = ?, last_action = ?, comments = ?, certification_date = ?"
            + " where parent_entity_id in " + parents, entityIds, parents.isEmpty() ? "" : " )", taskStatus, taskStatus, comments,
            getSQLTimestamp(taskEndDate));
    }

    /** Runs the update once for each batch of the ids, the ids bound after the given values. */
    private void updateByEntityIds(String sql, List<Long> entityIds, String tail, Object... values) {
        // A null or empty list runs nothing, so no statement is sent with an empty in list.
        if (entityIds == null || entityIds.isEmpty()) {
            return;
        }
        // Each group ListBatcher hands out runs as its own update; next is called last so the
        // current group is bound before moving on.
        ListBatcher<Long> batcher = new ListBatcher<Long>(entityIds, JDBC_BATCH_SIZE);
        while (batcher.hasValues()) {
            // A fresh list per group: the fixed values are repeated for every statement, then that
            // group's ids follow.
            List<Object> args = new ArrayList<Object>();
            Collections.addAll(args, values);
            args.addAll(batcher.getValues());
            // getQuestionMarks must give one placeholder per id of the group, as each id is bound
            // after the values.
            getJdbcTemplate().update(sql + " ( " + DaoUtils.getQuestionMarks(batcher.getValues()) + " )" + tail, args.toArray());
            batcher.next();
        }
    }

    /** The manager hands: the original and new certification, the role's original and new entity id, the decision, the last action and the role. */
    @Override
    public void copyIDCRole(Long origCertId, Long newCertId, Long origEntityId, Long newEntityId, Integer certified, Integer lastAction,
        Long roleId) throws DataAccessException {
        // Copies the role's decision row into the new certification under the new entity id, with
        // the given decision and last action; the other copied columns come from the original row.
        // Bound order: new certification, decision, new entity id, last action, then the original
        // certification, role and entity id.
        getJdbcTemplate().update("insert into certd_role (cert_id, role_id, certified_by, certification_date, certified, comments, entity_id, "
            + "last_action)\nselect ?, role_id, certified_by, certification_date, ?, comments, ?, ? from certd_role "
            + "where cert_id = ? and role_id = ? and entity_id = ?", newCertId, certified, newEntityId, lastAction, origCertId, roleId, origEntityId);
    }

    @Override
    public void copyIDCRoleUsers(Long origCertId, Long newCertId, Long roleId, Long newRoleEntityId) throws DataAccessException {
        // Each copied membership takes a fresh entity id from the sequence and hangs under
        // newRoleEntityId, which must be the entity id the role got in copyIDCRole.
        getJdbcTemplate().update("insert into certds_user_role_asgn (entity_id, cert_id, user_id, role_id, certified, comments, certification_date, "
            + "summary_risk, open_sod_violation, sod_risk, last_certification_decision, provisioned_by_mech, prov_by, last_cert_risk, prov_mech_risk, "
            + "last_action, parent_entity_id, certified_by, status_end_date)\nselect CERTD_ROLE_SEQ.NEXTVAL, ?, user_id, role_id, certified, comments, "
            + "certification_date, summary_risk, open_sod_violation, sod_risk, last_certification_decision, provisioned_by_mech, prov_by, "
            + "last_cert_risk, prov_mech_risk, last_action, ?, certified_by, status_end_date from certds_user_role_asgn where cert_id = ? and role_id = ?",
            newCertId, newRoleEntityId, origCertId, roleId);
    }

    @Override
    public void copyIDCRolePolicies(Long origCertId, Long newCertId, Long roleId, Long newRoleEntityId) throws DataAccessException {
        // As for the members, each copied policy gets a sequence entity id and the new role's
        // entity id as parent.
        getJdbcTemplate().update("insert into certd_role_policy (cert_id, role_id, policy_id, certified, comments, certification_date, isrequired, "
            + "entity_id, parent_entity_id, certified_by, status_end_date, last_action)\nselect ?, role_id, policy_id, certified, comments, "
            + "certification_date, isrequired, CERTD_ROLE_SEQ.NEXTVAL, ?, certified_by, status_end_date, last_action from certd_role_policy "
            + "where cert_id = ? and role_id = ?", newCertId, newRoleEntityId, origCertId, roleId);
    }

    /** Each copied entitlement hangs under the copy of its policy in the new certification. */
    @Override
    public void copyIDCRolePolicyAttrVal(Long origCertId, Long newCertId, Long roleId, Long newRoleEntityId) throws DataAccessException {
        // The join finds the copied policy by new certification, role, policy and new role entity
        // id, so copyIDCRolePolicies must run first; without the copies the join matches nothing
        // and no entitlement is inserted. newCertId is bound twice, for the insert and the join.
        getJdbcTemplate().update("insert into certd_pol_ent_defn (cert_id, role_id, policy_id, policy_attribute_id, certified, comments, "
            + "changed_since_last, certification_date, entity_id, parent_entity_id, certified_by, status_end_date, last_action)\n"
            + "select ?, a.role_id, a.policy_id, a.policy_attribute_id, a.certified, a.comments, a.changed_since_last, a.certification_date, "
            + "CERTD_ROLE_SEQ.NEXTVAL, p.entity_id, a.certified_by, a.status_end_date, a.last_action from certd_pol_ent_defn a "
            + "join certd_role_policy p on p.cert_id = ? and p.role_id = a.role_id and p.policy_id = a.policy_id and p.parent_entity_id = ? "
            + "where a.cert_id = ? and a.role_id = ?", newCertId, newCertId, newRoleEntityId, origCertId, roleId);
    }

    @Override
    public void updateCertRoleTaskInformation(Long certificationKey, String decisionTableTaskUID, Long roleKey) throws DataAccessException {
        // Picks the row by certification and role id, not by entity id.
        getJdbcTemplate().update("update certd_role set last_reviewer_task_uid = ? where cert_id = ? and role_id = ?", decisionTableTaskUID,
            certificationKey, roleKey);
    }

    /**
     * The entity ids of the roles of the map's "certificationId", of its "taskUid" where there is
     * one, with "certifiedNull" and "status" as for the members.
     */
    @Override
    public List<Long> getRoleIdsByCertificationAndFilter(Map<String, Object> parameterMap) {
        // The values go in placeholder order: the task uid first, since its placeholder is in the
        // join, then the certification, then the filter's values.
        List<Object> args = new ArrayList<Object>();
        String sql = "select distinct certd_role.entity_id from certd_role";
        Object taskUid = parameterMap.get("taskUid");
        if (taskUid != null) {
            // distinct keeps each entity id once even when several task action rows match.
            sql += " join cert_task_action on certd_role.entity_id = cert_task_action.entity_id and cert_task_action.task_uid = ?";
            args.add(taskUid);
        }
        args.add(parameterMap.get("certificationId"));
        sql += " where certd_role.cert_id = ?" + JpaIdcRoleDaoImpl.filter("certd_role", parameterMap, args, false);
        return getJdbcTemplate().queryForList(sql, Long.class, args.toArray());
    }

    /** The manager hands the comments in the task uid's place: they go to the roles' decision rows. */
    @Override
    public void updateRoleDecisionTable(List<Long> roleIds, String comments) {
        // Only the comments change, one update per batch of ids.
        updateByEntityIds("update certd_role set comments = ? where entity_id in ", roleIds, "", comments);
    }

    @Override
    public void updateRoleTaskCommentsByEntityIdsAndTaskId(List<Long> entityIds, String taskUid, String comment) {
        // Only role rows are touched; the comment and task uid are bound before the ids.
        updateByEntityIds("update cert_task_action set action_comments = ? where task_uid = ? and entity_type = " + EntityType.ROLE.key()
            + " and entity_id in ", entityIds, "", comment, taskUid);
    }

    /** Each entity's last action becomes its decision, with its last reviewer and task. */
    @Override
    public void updateDecisionTables(Set<CertificationEntity> entitiesToUpdate) throws DataAccessException {
        // One update per entity, to the decision table of its own type; an empty set runs nothing.
        for (CertificationEntity e : entitiesToUpdate) {
            // The last action is bound twice, as both certified and last_action.
            getJdbcTemplate().update("update " + e.getEntityType().decisionTableName() + " set certified = ?, last_action = ?, last_reviewer_id = ?, "
                + "last_reviewer_task_uid = ? where entity_id = ?", e.getLastAction(), e.getLastAction(), e.getLastReviewerId(),
                e.getLastReviewerTaskUid(), e.getEntityId());
        }
    }

    /** The manager hands the certification and the role: the revoked entitlements of all the role's policies. */
    @Override
    public List<IDCPolicyAttributeWrapper> getRevokedPolicyAttributes(Long certificationId, Long roleId) throws DataAccessException {
        // Removing the policy condition leaves the query bound to the certification and role only,
        // so the entitlements of all the role's policies come back.
        return getJdbcTemplate().query(DaoQueries.QUERY_GET_REVOKED_POLICY_ATTR_DETAILS.replace(" and certd_role_policy.policy_id = ?", ""),
            new PolicyAttributeWrapperMapper(), certificationId, roleId);
    }

    /** Appends the conditions of a search criteria tree, their values after those already bound. */
    private static String criteria(String sql, SearchCriteria sc, Map<String, QueryParam> resolvers, Map<String, Object> udfMap, List<Object> args) {
        // A null criteria leaves the query as it is and adds no values.
        if (sc == null) {
            return sql;
        }
        List<ResolvedQueryParam> resolved = new ArrayList<ResolvedQueryParam>();
        // getQueryString appends the criteria's conditions and fills resolved with the parameters
        // it used.
        String withCriteria = DaoUtils.getQueryString(sql, null, null, sc, resolvers, resolved, udfMap, DaoQueries.CATALOG_UDF_COLUMN_MAP);
        for (ResolvedQueryParam p : resolved) {
            // Only parameters whose query string holds a placeholder take a bound value, added in
            // resolved order after the values already in args.
            if (p.getQueryString() != null && p.getQueryString().contains("?")) {
                args.add(p.getValue());
            }
        }
        return withCriteria;
    }

    private static String sort(PaginationContext context, Map<String, QueryParam> sortable) {
        // With no context or no sort attribute no sort clause is added.
        if (context == null || context.getSortAttribute() == null) {
            return "";
        }
        // A null sort order is passed as 0.
        return DaoUtils.getSortClause(context.getSortAttribute(), context.getSortOrder() == null ? 0 : context.getSortOrder(), sortable);
    }

    /**
     * Copies the sort attribute and order only, so a listing with it is sorted but not paged; null
     * stays null, giving no sort at all.
     */
    private static PaginationContext sortOnly(PaginationContext context) {
        if (context == null) {
            return null;
        }
        PaginationContext sortOnly = new PaginationContext();
        sortOnly.setSortAttribute(context.getSortAttribute());
        sortOnly.setSortOrder(context.getSortOrder());
        return sortOnly;
    }

    private static <T> T first(List<T> rows) {
        // Null for no rows; later rows are ignored.
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The same mappers read queries with different select lists, so a column missing from the
     * result gives null instead of an SQLException; names are looked up as written here, in upper
     * case.
     */
    private static Long longOf(ResultSet r, Set<String> columns, String name) throws SQLException {
        return columns.contains(name) ? DaoUtils.getNullableLong(r, name) : null;
    }

    private static Integer intOf(ResultSet r, Set<String> columns, String name) throws SQLException {
        return columns.contains(name) ? DaoUtils.getNullableInteger(r, name) : null;
    }

    private static String stringOf(ResultSet r, Set<String> columns, String name) throws SQLException {
        return columns.contains(name) ? r.getString(name) : null;
    }

    /** A role with its decision row's entity id and last reviewer. */
    private static class DecidedRoleMapper implements RowMapper<IDCRole> {

        /**
         * The base role columns come from RoleMapper; the decision columns are optional, so
         * queries without the ROLES additions map with nulls for them.
         */
        public IDCRole mapRow(ResultSet r, int rowNum) throws SQLException {
            IDCRole role = new JpaIdcRoleDaoImpl.RoleMapper().mapRow(r, rowNum);
            Set<String> columns = JpaIdcPolicyDaoImpl.columns(r);
            role.setEntityId(longOf(r, columns, "ENTITY_ID"));
            role.setLastAction(intOf(r, columns, "LAST_ACTION"));
            role.setLastReviewerId(longOf(r, columns, "LAST_REVIEWER_ID"));
            role.setLastReviewerTaskUid(stringOf(r, columns, "LAST_REVIEWER_TASK_UID"));
            return role;
        }
    }

    /** A policy with its decision row's last action and task. */
    private static class DecidedPolicyMapper implements RowMapper<IDCPolicy> {

        /**
         * PolicyMapper reads the policy itself; the last action, task and parent entity id are set
         * only when the query selects them.
         */
        public IDCPolicy mapRow(ResultSet r, int rowNum) throws SQLException {
            IDCPolicy p = new JpaIdcPolicyDaoImpl.PolicyMapper().mapRow(r, rowNum);
            Set<String> columns = JpaIdcPolicyDaoImpl.columns(r);
            p.setLastAction(intOf(r, columns, "LAST_ACTION"));
            p.setLastReviewerTaskUid(stringOf(r, columns, "LAST_REVIEWER_TASK_UID"));
            p.setParentEntityId(longOf(r, columns, "PARENT_ENTITY_ID"));
            return p;
        }
    }

    /** A policy entitlement with its decision row's last reviewer. */
    private static class DecidedPolicyAttributeMapper implements RowMapper<IDCPolicyAttribute> {

        /**
         * Only the last reviewer and task are added to what PolicyAttributeMapper reads, and only
         * when present.
         */
        public IDCPolicyAttribute mapRow(ResultSet r, int rowNum) throws SQLException {
            IDCPolicyAttribute a = new JpaIdcPolicyDaoImpl.PolicyAttributeMapper().mapRow(r, rowNum);
            Set<String> columns = JpaIdcPolicyDaoImpl.columns(r);
            a.setLastReviewerId(longOf(r, columns, "LAST_REVIEWER_ID"));
            a.setLastReviewerTaskUid(stringOf(r, columns, "LAST_REVIEWER_TASK_UID"));
            return a;
        }
    }

    /** A CERTS_POL_ENT_DEFN snapshot with its decision row's entity ids. */
    private static class PolicyAttributeWrapperMapper implements RowMapper<IDCPolicyAttributeWrapper> {

        /**
         * ID, ATTRIBUTE_NAME, ATTRIBUTE_VALUE, POLICY_ID, DATA_OWNER, ENTITY_TYPE and
         * IAM_ATTR_VAL_ID are read directly and must be selected; the decision columns are
         * optional.
         */
        public IDCPolicyAttributeWrapper mapRow(ResultSet r, int rowNum) throws SQLException {
            Set<String> columns = JpaIdcPolicyDaoImpl.columns(r);
            IDCPolicyAttributeWrapper w = new IDCPolicyAttributeWrapper();
            w.setAttributeValueId(DaoUtils.getNullableLong(r, "ID"));
            w.setAttributeName(r.getString("ATTRIBUTE_NAME"));
            w.setAttributeValue(r.getString("ATTRIBUTE_VALUE"));
            w.setPolicyId(DaoUtils.getNullableLong(r, "POLICY_ID"));
            w.setDataOwner(DaoUtils.getNullableLong(r, "DATA_OWNER"));
            w.setEntityType(r.getString("ENTITY_TYPE"));
            w.setCatalogEntityKey(DaoUtils.getNullableLong(r, "IAM_ATTR_VAL_ID"));
            w.setEntityId(longOf(r, columns, "ENTITY_ID"));
            w.setParentEntityId(longOf(r, columns, "PARENT_ENTITY_ID"));
            // The last action is taken from the CERTIFIED column, not LAST_ACTION.
            w.setLastAction(intOf(r, columns, "CERTIFIED"));
            return w;
        }
    }

    /** A CERTDS_USER_ROLE_ASGN membership with its CERTS_USER snapshot. */
    private static class RoleMemberMapper implements RowMapper<IDCRoleUser> {

        /**
         * USER_ID, ROLE_ID, CERT_ID, CERTIFIED, CERTIFICATION_DATE and STATUS_END_DATE must be in
         * every member query; the rest are read only when selected.
         */
        public IDCRoleUser mapRow(ResultSet r, int rowNum) throws SQLException {
            Set<String> c = JpaIdcPolicyDaoImpl.columns(r);
            IDCRoleUser u = new IDCRoleUser();
            u.setId(DaoUtils.getNullableLong(r, "USER_ID"));
            u.setIamUserId(longOf(r, c, "IAM_USER_ID"));
            u.setUserName(stringOf(r, c, "USERNAME"));
            u.setFirstName(stringOf(r, c, "FIRSTNAME"));
            u.setLastName(stringOf(r, c, "LASTNAME"));
            u.setRoleId(DaoUtils.getNullableLong(r, "ROLE_ID"));
            u.setCertificationId(DaoUtils.getNullableLong(r, "CERT_ID"));
            u.setCertified(DaoUtils.getNullableInteger(r, "CERTIFIED"));
            u.setCertificationComments(stringOf(r, c, "CERT_COMMENTS"));
            u.setCertificationDate(r.getTimestamp("CERTIFICATION_DATE"));
            u.setCertifiedBy(stringOf(r, c, "CERTIFIED_BY"));
            u.setStatusEndDate(r.getTimestamp("STATUS_END_DATE"));
            u.setAssignmentSummaryRisk(intOf(r, c, "ASSIGNMENT_SUMMARY_RISK"));
            u.setProvisioningMethod(intOf(r, c, "PROVISIONED_BY_MECH"));
            u.setProvisionedBy(longOf(r, c, "PROV_BY"));
            u.setProvMechRisk(intOf(r, c, "PROV_MECH_RISK"));
            Integer sod = intOf(r, c, "OPEN_SOD_VIOLATION");
            // A stored 1 becomes true and any other number false, e.g. 0 gives false; an absent or
            // null column stays null.
            u.setOpenSodViolations(sod == null ? null : Boolean.valueOf(sod.intValue() == 1));
            u.setSodRisk(intOf(r, c, "SOD_RISK"));
            u.setLastCertificationDecision(intOf(r, c, "LAST_CERTIFICATION_DECISION"));
            u.setLastCertRisk(intOf(r, c, "LAST_CERT_RISK"));
            u.setLastAction(intOf(r, c, "LAST_ACTION"));
            u.setLastReviewerId(longOf(r, c, "LAST_REVIEWER_ID"));
            u.setLastReviewerTaskUid(stringOf(r, c, "LAST_REVIEWER_TASK_UID"));
            u.setEntityId(longOf(r, c, "ENTITY_ID"));
            u.setParentEntityId(longOf(r, c, "PARENT_ENTITY_ID"));
            return u;
        }
    }
}
