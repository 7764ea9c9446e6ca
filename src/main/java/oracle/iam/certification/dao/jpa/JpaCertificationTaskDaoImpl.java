/*
 * Stores and reads certification review tasks in two tables: CERT_TASK_INFO, one row per task, and
 * CERT_TASK_ACTION, one row per line item, keyed by entity id, entity type key and task uid. Some
 * methods go through the shared EntityManager with named or native queries. Others use Spring's
 * JdbcTemplate or NamedParameterJdbcTemplate directly, and both paths write the same tables. Large
 * id sets are cut into slices, and each slice runs its own statement whose parameter array is
 * filled in the same order its placeholders were written. fillCertTaskActions expects a
 * two-element list, a phase 1 slot and a phase 2 slot, and fills both in place from earlier-phase
 * rows or from action history.
 */
package oracle.iam.certification.dao.jpa;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import oracle.iam.certification.dao.CertificationTaskDao;
import oracle.iam.certification.impl.ActionHistoryHelper;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.beans.BeanUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Implements CertificationTaskDao. getEntityManager, getJdbcTemplate,
 * getNamedParameterJDBCTemplate, batchSize, JDBC_BATCH_SIZE and getSQLTimestamp are not declared
 * here but come from its supertypes, so every method relies on that inherited state instead of
 * holding its own.
 */
public class JpaCertificationTaskDaoImpl extends BaseJpaDao
        implements CertificationTaskDao {

    /**
     * Selects every CERT_TASK_INFO column for one certification through the single placeholder.
     * The 1=1 term lets further AND predicates follow in the WHERE clause without special-casing
     * the first one. getTaskInfoListByCert passes this text together with filter and sort maps.
     */
    public static final String QUERY_GET_TASK_INFO =
            "SELECT * \n"
                    + " FROM CERT_TASK_INFO WHERE 1=1 AND CERT_ID = ? ";

    /**
     * JDBC insert
     * @param tasks
     * @throws DataAccessException
     */
    @Override
    public void insertTaskActionsJDBC(List<CertificationTaskAction> tasks)
            throws DataAccessException {

        // Null or empty input returns before a template is fetched, so no statement is sent.
        if (tasks == null || tasks.isEmpty())
            return;

        JdbcTemplate jTemplate = getJdbcTemplate();
        // Slices the input by batchSize. The loop reads a slice with getValues, sends it as one
        // JDBC batch, then advances. For example, with a slice size of 1000, 2500 actions would go
        // out as three batchUpdate calls of 1000, 1000 and 500 rows.
        ListBatcher<CertificationTaskAction> batcher = new ListBatcher(tasks, batchSize);
        while (batcher.hasValues()) {
            // Declared final so the anonymous setter can read it. It must be the same slice whose
            // length getBatchSize reports.
            final List<CertificationTaskAction> taskBatch = batcher.getValues();
            // The thirteen placeholders follow the column list exactly. setValues binds them by
            // the same positions, so adding a column means changing the list, the VALUES clause
            // and the setter together.
            jTemplate.batchUpdate(
            		" INSERT INTO CERT_TASK_ACTION\n "
                    + "   (ENTITY_ID, ENTITY_TYPE, TASK_UID, CERT_STATE, REVIEWER_ID,\n"
                    + "     REVIEWER_TYPE, ACTION, ACTION_COMMENTS, ACTION_DATE, ACTION_STATUS_END_DATE, RECIPIENT_ID,\n"
                    + "     PARENT_ENTITY_ID,PARENT_ENTITY_TYPE)\n"
                    + " VALUES ( ?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?,?)",
                new BatchPreparedStatementSetter() {
                    public void setValues(
                            PreparedStatement ps, int i) throws SQLException {
                        // Spring calls this once for each index from 0 to getBatchSize() - 1, so i
                        // indexes the current slice, not the whole input list.
                        CertificationTaskAction taskAction = taskBatch.get(i);
                        ps.setObject(1, taskAction.getEntityId(), Types.NUMERIC);
                        // A null entity type binds NULL instead of calling key(). The explicit
                        // Types.NUMERIC here and on the other numeric columns lets the driver send
                        // a typed null.
                        ps.setObject(2, (taskAction.getEntityType() != null ? taskAction.getEntityType().key() : null), Types.NUMERIC);
                        ps.setObject(3, taskAction.getTaskUid());
                        ps.setObject(4, taskAction.getPhase(), Types.NUMERIC);
                        ps.setObject(5, taskAction.getReviewerId(), Types.NUMERIC);
                        ps.setObject(6, taskAction.getReviewerType(), Types.NUMERIC);
                        ps.setObject(7, taskAction.getAction(), Types.NUMERIC);
                        ps.setObject(8, taskAction.getActionComments());
                        // Both dates are bound with setTimestamp after getSQLTimestamp, which
                        // keeps the time of day that a plain SQL date would drop.
                        ps.setTimestamp(9, getSQLTimestamp(taskAction.getActionDate()));
                        ps.setTimestamp(10,  getSQLTimestamp(taskAction.getStatusEndDate()));

                        ps.setObject(11, taskAction.getRecipientId(), Types.NUMERIC);
                        ps.setObject(12, taskAction.getParentEntityId(), Types.NUMERIC);
                        // Same null handling as the entity type: a missing parent type becomes a
                        // NUMERIC null.
                        ps.setObject(13, (taskAction.getParentEntityType() != null ? taskAction.getParentEntityType().key() : null), Types.NUMERIC);
                    }

                    public int getBatchSize() {
                        // Must equal the slice length, or setValues would be asked for indexes
                        // past the end of taskBatch.
                        return taskBatch.size();
                    }
                });
            // Advances the batcher. The while loop depends on this call to reach its end.
            batcher.next();
        }
    }

    @Override
    public void insertTaskAction(CertificationTaskAction taskAction) throws DataAccessException {

        // Single-row insert through a named query. Its thirteen positional parameters mirror the
        // column order of insertTaskActionsJDBC. Both dates are bound as TIMESTAMP, so the time of
        // day is kept.
        Query query = getEntityManager().createNamedQuery("insertTaskAction");
        query.setParameter(1, taskAction.getEntityId())
                .setParameter(2, (taskAction.getEntityType() != null ?  taskAction.getEntityType().key() : null))
                .setParameter(3, taskAction.getTaskUid())
                .setParameter(4, taskAction.getPhase())
                .setParameter(5, taskAction.getReviewerId())
                .setParameter(6, taskAction.getReviewerType())
                .setParameter(7, taskAction.getAction())
                .setParameter(8, taskAction.getActionComments())
                .setParameter(9, taskAction.getActionDate(), TemporalType.TIMESTAMP)
                .setParameter(10, taskAction.getStatusEndDate(), TemporalType.TIMESTAMP)
                .setParameter(11, taskAction.getRecipientId())
                .setParameter(12, taskAction.getParentEntityId())
                .setParameter(13, (taskAction.getParentEntityType() != null  ? taskAction.getParentEntityType().key() : null));
        // JPA executeUpdate requires an active transaction; the returned row count is discarded.
        query.executeUpdate();
    }

    /**
     * Updates a previously inserted item by using the entity object
     */
    @Override
    public void updateTaskAction(CertificationTaskAction taskAction) throws DataAccessException {

        // Parameters 1 to 8 carry the new values. Parameters 9 to 11 pick the row by entity id,
        // entity type key and task uid. Parent fields and the key columns are therefore not
        // rewritten by this call.
        Query query = getEntityManager().createNamedQuery("updateTaskAction");
        query.setParameter(1, taskAction.getPhase())
                .setParameter(2, taskAction.getReviewerId())
                .setParameter(3, taskAction.getReviewerType())
                .setParameter(4, taskAction.getAction())
                .setParameter(5, taskAction.getActionComments())
                .setParameter(6, taskAction.getActionDate(), TemporalType.TIMESTAMP)
                .setParameter(7, taskAction.getStatusEndDate(), TemporalType.TIMESTAMP)
                .setParameter(8, taskAction.getRecipientId())
                .setParameter(9, taskAction.getEntityId())
                .setParameter(10, (taskAction.getEntityType() != null ?  taskAction.getEntityType().key() : null))
                .setParameter(11, taskAction.getTaskUid());
        query.executeUpdate();
    }

    @Override
    public void updateTaskAction(String taskUid, Long entityId, EntityType entityType,
                                 Integer newAction,
                                 String newComments, Long newRecipientId, Date newActionDate,
                                 Date statusEndDate)
            throws DataAccessException {
        // this is an optimized call to update action based on task, entity identifiers
        Query query = getEntityManager().createNamedQuery("updateActionForTaskAction");
        // The five new values come first, then the three key values. The key order, entity id then
        // type key then task uid, matches the entity-based overload above.
        query.setParameter(1, newAction)
                .setParameter(2, newComments)
                .setParameter(3, newActionDate, TemporalType.TIMESTAMP)
                .setParameter(4, statusEndDate)
                .setParameter(5, newRecipientId)
                .setParameter(6, entityId)
                .setParameter(7, (entityType != null ? entityType.key() : null))
                .setParameter(8, taskUid);
        query.executeUpdate();
    }

    /**
     * This method updates a previously inserted item using JDBC
     */
    @Override
    public void updateTaskActionJDBC(String taskUid, Long entityId, EntityType entityType,
                                     Integer newAction,
                                     String newComments, Long newRecipientId, Date newActionDate,
                                     Date statusEndDate)
            throws DataAccessException {

        JdbcTemplate jTemplate = getJdbcTemplate();
        // Same row key and changed columns as the JPA overload above, but run on plain JDBC
        // outside the EntityManager. Entities already loaded in the persistence context do not see
        // the change until they are refreshed.
        final String qStr = "UPDATE CERT_TASK_ACTION\n" +
                "SET\n" +
                "ACTION = ?, ACTION_COMMENTS = ?, ACTION_DATE =?, \n" +
                "ACTION_STATUS_END_DATE =?, RECIPIENT_ID = ?\n" +
                "WHERE\n" +
                "ENTITY_ID = ? AND\n" +
                "ENTITY_TYPE = ? AND\n" +
                "TASK_UID = ?";
        // Arguments follow placeholder order. A null entityType binds NULL, and because
        // ENTITY_TYPE = NULL is never true in SQL, no row is updated in that case.
        jTemplate.update(qStr, new Object[]{newAction, newComments, newActionDate, statusEndDate, newRecipientId, entityId, (entityType != null ? entityType.key() : null), taskUid});
    }


    @Override
    public CertificationTaskAction getTaskAction(String taskUid, Long entityId, EntityType entityType) throws DataAccessException {

        // entityTypeKey might be null
        Query query = getEntityManager().createNamedQuery("getTaskAction");
        // The row is found by entity id, type key and task uid. A null type binds NULL, as the
        // comment above warns.
        query.setParameter(1, entityId)
                .setParameter(2, (entityType != null ? entityType.key() : null))
                .setParameter(3, taskUid);
        DaoUtils.setQueryHints(query);    
        // getSingleResult throws when nothing matches and also when more than one row matches. A
        // missing action therefore reaches the caller as an exception, never as null.
        return (CertificationTaskAction)query.getSingleResult();
    }

    /**
     * Return all task actions for given set of task uids, entity ids and entity types
     *
     */
    @Override
    public List<CertificationTaskAction> getTaskActions(Set<String> taskUids,
                                                         Set<Long> entityIds,
                                                         Set<EntityType> entityTypes)
            throws DataAccessException {

        // No task uids means no query. The method returns null rather than an empty list, so
        // callers must test for null.
        if (taskUids == null || taskUids.size() == 0) {
            return null;
        }

        List<CertificationTaskAction> certTaskActions = new ArrayList<CertificationTaskAction>();
        // Splits entityIds into sets of at most JDBC_BATCH_SIZE ids, one query per set. For
        // example, with a limit of 2, ids 5, 6 and 7 become {5,6} and {7}. An empty entityIds
        // yields no sets, so no query runs and the empty list is returned.
        int limit = JDBC_BATCH_SIZE;
        List<Set<Long>> batches = new ArrayList<Set<Long>>();
        Set<Long> batch = null;
        for (Long id: entityIds) {
            if (batch == null || batch.size() >= limit) {
                batch = new HashSet<Long>();
                batches.add(batch);
            }
            batch.add(id);
        }

        // Each pass builds a fresh statement and appends its rows to one list. The ACTION_DATE
        // ordering therefore holds within a batch but not across the combined result.
        for (Set<Long> ids : batches) {
            StringBuilder queryString = new StringBuilder();

            // ROWNUM is Oracle's per-result row counter. It is exposed as ROWNUMID beside every
            // CERT_TASK_ACTION column for the certificationTaskAction result mapping.
            queryString.append("SELECT rownum as ROWNUMID, cta.* from CERT_TASK_ACTION cta WHERE ");
            queryString.append(" ( ");
            // process list of task uids
            StringBuilder querySubString = new StringBuilder();
            // Writes one TASK_UID = ? term per uid, joined by OR. The surrounding parentheses keep
            // the OR group from binding loosely against the AND clauses that follow.
            for (String taskUid : taskUids) {
                if (querySubString.length() > 0) {
                    querySubString.append("OR ");
                }
                querySubString.append("TASK_UID = ? ");
            }
            queryString.append(querySubString);
            queryString.append(" ) ");

            // Construct the IN Clause for the entity ids
            if (entityIds != null && entityIds.size() > 0) {
                queryString.append(" AND ENTITY_ID IN ");
                queryString.append(" ( ");
                // Only this batch's ids get placeholders. The parameter count below assumes
                // getQuestionMarks emits one placeholder per element.
                queryString.append(DaoUtils.getQuestionMarks(new ArrayList<Long>(ids)));
                queryString.append(" ) ");
            }

            // Construct the IN Clause for the entity types
            if (entityTypes != null && entityTypes.size() > 0) {
                queryString.append(" AND ENTITY_TYPE IN ");
                queryString.append(" ( ");
                // Type placeholders come from the whole set, which is the same in every batch.
                queryString.append(DaoUtils.getQuestionMarks(new ArrayList<EntityType>(entityTypes)));
                queryString.append(" ) ");
            }
            queryString.append(" ORDER BY ACTION_DATE DESC");

            // The parameter count must equal the placeholder count: uids, then batch ids, then
            // type keys. For example, two uids, three ids and one type give six values for (
            // TASK_UID = ? OR TASK_UID = ? ) AND ENTITY_ID IN (?, ?, ?) AND ENTITY_TYPE IN (?).
            int fixedParamsSize = taskUids.size();
            if (entityIds != null) {
                fixedParamsSize += ids.size();
            }

            if (entityTypes != null) {
                fixedParamsSize += entityTypes.size();
            }

            // Prepare the Object[] with fixed params
            Object[] fixedParams = new Object[fixedParamsSize];
            int i = 0;
            // Only the order of the groups matters: all uids, then ids, then types, as in the
            // clauses. Within a group any order works, because every term in it is an identical
            // placeholder.
            for (String taskUid: taskUids) {
                fixedParams[i++] = taskUid;
            }

            if (ids != null) {
                for (Long entityId: ids) {
                    fixedParams[i++] = entityId;
                }
            }

            if (entityTypes != null) {
                for (EntityType entityType: entityTypes) {
                    // Types are bound by key(); a null element in the set binds NULL.
                    fixedParams[i++] = (entityType != null ? entityType.key() : null);
                }
            }

            // Runs the text as a native query mapped through the certificationTaskAction result
            // mapping.
            Query query = DaoUtils.prepareQueryWithParams(getEntityManager(),
                    queryString.toString(), fixedParams, null, null, null, "certificationTaskAction", null);
            certTaskActions.addAll(query.getResultList());
        }

        return certTaskActions;
    }

    /**
     * Retrieve the decision task items handled by delegated rp's
     *
     */
    @Override
    public List<CertificationTaskAction> getDetailTaskActions(Set<String> taskUids,
                                                              Set<Long> parentEntityIds)
            throws DataAccessException {
        // Same null contract as getTaskActions: when no uids are given, the method returns null.
        if (taskUids == null || taskUids.size() == 0) {
            return null;
        }

        List<CertificationTaskAction> certTaskActions = new ArrayList<CertificationTaskAction>();
        // Splits parent ids the same way as getTaskActions. An empty set gives an empty list
        // without querying.
        int limit = JDBC_BATCH_SIZE;
        List<Set<Long>> batches = new ArrayList<Set<Long>>();
        Set<Long> batch = null;
        for (Long id: parentEntityIds) {
            if (batch == null || batch.size() >= limit) {
                batch = new HashSet<Long>();
                batches.add(batch);
            }
            batch.add(id);
        }

        for (Set<Long> ids : batches) {
            StringBuilder queryString = new StringBuilder();
            // Unlike getTaskActions, this selects no ROWNUMID column, filters on PARENT_ENTITY_ID
            // and has no entity type clause.
            queryString.append("SELECT * FROM CERT_TASK_ACTION WHERE ");
            queryString.append(" ( ");
            // process list of task uids
            StringBuilder querySubString = new StringBuilder();
            for (String taskUid : taskUids) {
                if (querySubString.length() > 0) {
                    querySubString.append("OR ");
                }
                querySubString.append("TASK_UID = ? ");
            }
            queryString.append(querySubString);
            queryString.append(" ) ");

            // Construct the IN Clause for the entity ids
            if (parentEntityIds != null && parentEntityIds.size() > 0) {
                queryString.append(" AND PARENT_ENTITY_ID IN ");
                queryString.append(" ( ");
                queryString.append(DaoUtils.getQuestionMarks(new ArrayList<Long>(ids)));
                queryString.append(" ) ");
            }
            queryString.append(" ORDER BY ACTION_DATE DESC");

            // Uids come first, then this batch's parent ids, matching the clause order. For
            // example, one uid and a batch of two ids give three parameters.
            int fixedParamsSize = taskUids.size();
            if (parentEntityIds != null) {
                fixedParamsSize += ids.size();
            }

            // Prepare the Object[] with fixed params
            Object[] fixedParams = new Object[fixedParamsSize];
            int i = 0;
            for (String taskUid: taskUids) {
                fixedParams[i++] = taskUid;
            }

            if (ids != null) {
                for (Long entityId: ids) {
                    fixedParams[i++] = entityId;
                }
            }

            Query query = DaoUtils.prepareQueryWithParams(getEntityManager(),
                    queryString.toString(), fixedParams, null, null, null, "certificationTaskAction", null);
            certTaskActions.addAll(query.getResultList());
        }

        return certTaskActions;
    }


    @Override
    public List<CertificationTaskAction> getDetailTaskActions(Set<Long> parentEntityIds,
            EntityType parentEntityType, Integer certificationState,
            Integer reviewerType) throws DataAccessException {
        // The IN list is left open here; each batch appends its own parenthesized placeholders.
        String queryString =
                " select *" +
                        " from cert_task_action \n" +
                        " where" +
                        " parent_entity_type = ?\n" +
                        " and reviewer_type = ?\n" +
                        " and cert_state = ?\n" +
                        " and parent_entity_id in ";
        List<CertificationTaskAction> certTaskActions = new ArrayList<CertificationTaskAction>();
        // Slices of 1000 keep each IN list within Oracle's limit of 1000 expressions per list.
        ListBatcher<Long> batcher =  new ListBatcher<Long>(parentEntityIds, 1000);
        while (batcher.hasValues()) {
            List<Long> entityBatch =  batcher.getValues();
            // Three fixed values come before the ids, in placeholder order: parent type key,
            // reviewer type, certification state. The ids start at index 3.
            Object[] predefinedParams = new Object[entityBatch.size() + 3];
            predefinedParams[0] = (parentEntityType != null ? parentEntityType.key() : null);
            predefinedParams[1] = reviewerType;
            predefinedParams[2] = certificationState;
            String sql = queryString + " ( " + DaoUtils.getQuestionMarks(new ArrayList<Long>(entityBatch)) + " ) ";
            int i = 3;
            if (entityBatch != null) {
                for (Long entityId : entityBatch) {
                    predefinedParams[i++] = entityId;
                }
            }

            Query query = DaoUtils
                    .prepareQueryWithParams(getEntityManager(), sql,
                            predefinedParams, null, null, null,
                            "certificationTaskAction", null);
            // Refresh to avoid stale cached objects
            query.setHint("eclipselink.refresh", "true");
            certTaskActions.addAll(query.getResultList());
            batcher.next();
        }
        return certTaskActions;
    }

    @Override
    public void insertTaskInfo(final CertificationTaskInfo taskInfo) throws DataAccessException {
        // Ten columns and ten placeholders; the setter below binds them by the same positions.
        final String queryString = " INSERT INTO CERT_TASK_INFO " +
                "(  TASK_UID, TASK_STATUS, TASK_START_DATE, TASK_END_DATE, " +
                " CERT_ID, REVIEWER_ID, REVIEWER_TYPE, REVIEWER_DISPLAY_NAME, CERT_STATE, TASK_NAME ) " +
                " VALUES " +
                "( ?, ?, ?, ?, " +
                "  ?, ?, ?, ?, ?, ? )";
        JdbcTemplate jTemplate = getJdbcTemplate();
        // Binds one row. Numeric fields are passed with Types.NUMERIC, so null values go out as
        // typed nulls.
        jTemplate.update(queryString, new PreparedStatementSetter() {
            public void setValues(PreparedStatement ps) throws SQLException {
                ps.setObject(1, taskInfo.getUid());
                ps.setObject(2, taskInfo.getStatus(), Types.NUMERIC);
                // Start and end dates pass through getSQLTimestamp and are bound with setObject,
                // without an explicit SQL type.
                ps.setObject(3, getSQLTimestamp(taskInfo.getStartDate()));
                ps.setObject(4, getSQLTimestamp(taskInfo.getEndDate()));
                ps.setObject(5, taskInfo.getCertificationId(), Types.NUMERIC);
                ps.setObject(6, taskInfo.getReviewerId(), Types.NUMERIC);
                ps.setObject(7, taskInfo.getReviewerType(), Types.NUMERIC);
                ps.setObject(8, taskInfo.getReviewerDisplayName());
                ps.setObject(9, taskInfo.getCertificationState(), Types.NUMERIC);
                ps.setObject(10, taskInfo.getTaskName());
            }
        });
    }

    /**
     * Update task info for the task uid
     * @param taskInfo
     * @throws DataAccessException
     */
    @Override
    public void updateTaskInfo(CertificationTaskInfo taskInfo) throws DataAccessException {

        // Binds status, start date and end date, with the task uid last as the key.
        Query query = getEntityManager().createNamedQuery("updateTaskInfo");
        query.setParameter(1, taskInfo.getStatus())
                .setParameter(2, taskInfo.getStartDate())
                .setParameter(3, taskInfo.getEndDate())
                .setParameter(4, taskInfo.getUid());
        query.executeUpdate();
    }

    /**
     * Update task status
     * @param taskUid
     * @param newStatus
     * @throws DataAccessException
     */
    @Override
    public void updateTaskStatus(String taskUid, Integer newStatus) throws DataAccessException {

        // The new status is bound first and the task uid second.
        Query query = getEntityManager().createNamedQuery("updateStatusForTaskInfo");
        query.setParameter(1, newStatus)
                .setParameter(2, taskUid);
        query.executeUpdate();
    }

    /**
     * Updates the task reviewer info for the given task.
     * @param taskUid
     * @param reviewerId
     * @param reviewerDisplayName
     * @param reviewerType
     * @throws DataAccessException
     */
    @Override
    public void updateTaskReviewer(String taskUid, Long reviewerId,
                                   String reviewerDisplayName, Integer reviewerType) throws DataAccessException {

        // The three new reviewer values come first; the task uid is bound last as the key.
        Query query = getEntityManager().createNamedQuery("updateReviewerForTaskInfo");
        query.setParameter(1, reviewerId)
                .setParameter(2, reviewerDisplayName)
                .setParameter(3, reviewerType)
                .setParameter(4, taskUid);
        query.executeUpdate();
    }

    /**
     * Sets the reviewer of all task action items of the given task.
     * @param taskUid
     * @param reviewerId
     * @throws DataAccessException
     */
    @Override
    public void updateTaskActionReviewer(String taskUid, Long reviewerId) throws DataAccessException {

        // Uses named parameters. Every CERT_TASK_ACTION row with this task uid gets the new
        // reviewer id, whatever its entity or reviewer type. The affected row count is discarded.
        NamedParameterJdbcTemplate jdbcTemplate = getNamedParameterJDBCTemplate();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("reviewerId", reviewerId);
        params.put("taskUid", taskUid);

        StringBuilder queryStr = new StringBuilder();
        queryStr.append("UPDATE CERT_TASK_ACTION\n");
        queryStr.append("SET\n");
        queryStr.append("REVIEWER_ID = :reviewerId \n");
        queryStr.append("WHERE\n");
        queryStr.append("TASK_UID = :taskUid \n");

        jdbcTemplate.update(queryStr.toString(), params);
    }

    @Override
    public CertificationTaskInfo getTaskInfo(String taskUid) throws DataAccessException {

        // getSingleResult throws when no task info has this uid, and also when more than one does.
        Query query = getEntityManager().createNamedQuery("getTaskInfo");
        query.setParameter(1, taskUid);
        DaoUtils.setQueryHints(query);    
        return (CertificationTaskInfo) query.getSingleResult();
    }

    /**
     * Get the task status
     * @param taskUid
     * @return
     * @throws DataAccessException
     */
    @Override
    public Integer getTaskStatus(String taskUid) throws DataAccessException {
        Query query = getEntityManager().createNamedQuery("getTaskInfoStatus");
        query.setParameter(1, taskUid);
        // Uses getResultList and passes the rows to DaoUtils.getIntegerFromResultList, so an
        // absent task does not raise the exception that getSingleResult would. The helper decides
        // what is returned in that case.
        return DaoUtils.getIntegerFromResultList(query.getResultList());
    }

    /**
     *
     * @param taskAction
     * @throws DataAccessException
     */
    @Override
    public void updateTaskActionByReviewerType(CertificationTaskAction taskAction)
            throws DataAccessException {

        // New phase, action, comments, date and recipient come first. Entity id, type key and
        // reviewer type then pick the rows, and the status end date is bound last as parameter 9.
        Query query = getEntityManager().createNamedQuery("updateTaskActionByReviewerType");
        query.setParameter(1, taskAction.getPhase())
                .setParameter(2, taskAction.getAction())
                .setParameter(3, taskAction.getActionComments())
                .setParameter(4, taskAction.getActionDate(), TemporalType.TIMESTAMP)
                .setParameter(5, taskAction.getRecipientId())
                .setParameter(6, taskAction.getEntityId())
                .setParameter(7, (taskAction.getEntityType() != null ? taskAction.getEntityType().key() : null))
                .setParameter(8, taskAction.getReviewerType())
                .setParameter(9, taskAction.getStatusEndDate(), TemporalType.TIMESTAMP);
        query.executeUpdate();
    }

    /**
     * Updates all of the child entries (RP and user) for the parent action
     * @param pa
     * @param userEntityIds
     */
    @Override
    public void updateChildTaskActions(
            CertificationTaskAction pa, List<Long> userEntityIds)
            throws DataAccessException {
        // Groups parent ids in lists of 1000. The statement text is built once and each list
        // appends its own IN clause. For example, 2500 ids give three updates with 1006, 1006 and
        // 506 parameters. An empty list runs nothing.
        int limit = 1000;
        List<List<Long>> batches = new ArrayList<List<Long>>();
        List<Long> batch = null;
        for (Long id: userEntityIds) {
            if (batch == null || batch.size() >= limit) {
                batch = new ArrayList<Long>();
                batches.add(batch);
            }
            batch.add(id);
        }

        StringBuilder queryString = new StringBuilder();
        queryString.append(
                "update cert_task_action\n");
        queryString
                .append("set recipient_id = ?,\n action = ?,\n action_date = ?,\n action_comments = ?\n");
        // Rows are chosen by parent id, so userEntityIds holds parent entity ids. Every child row
        // under them with the given parent type and reviewer type takes the parent action's
        // recipient, action, date and comments.
        queryString.append("where parent_entity_type = ? and reviewer_type = ? and parent_entity_id in");

        for (List<Long> userIdList : batches) {
            // Six fixed values come before the ids, in placeholder order; the ids fill indexes 6
            // onward.
            Object[] predefinedParams = new Object[userIdList.size() + 6];
            predefinedParams[0] = pa.getRecipientId();
            predefinedParams[1] = pa.getAction();
            // The action date is bound as a plain object, without a TemporalType.
            predefinedParams[2] = pa.getActionDate();
            predefinedParams[3] = pa.getActionComments();
            predefinedParams[4] = (pa.getParentEntityType() != null ? pa.getParentEntityType().key() : null);
            predefinedParams[5] = pa.getReviewerType();

            String sql = queryString.toString() + " ( "
                    + DaoUtils.getQuestionMarks(userIdList) + " ) ";

            for (int i = 6; i < predefinedParams.length; i++) {
                predefinedParams[i] = userIdList.get(i - 6);
            }

            Query query = DaoUtils.prepareQueryWithParams(getEntityManager(),
                    sql, predefinedParams, null, null, null, null, null);
            // Native update through the EntityManager; the returned count is not used.
            query.executeUpdate();
        }
    }

    /**
     * Update the entries with the new reviewer and task information
     */
    @Override
    public int updatePhase1TaskActionReviewerInfoByEntities(Long certificationId,
            int certificationState, int reviewerType, EntityType entityType, Set<Long> userEntityIds, 
            Long newReviewerId, String newTaskUid) throws DataAccessException {

        // Sends one native update per entity id and sums the row counts into the return value.
        // There is no batching, so the number of statements equals the size of the id set.
        int updated = 0;
        int noOfPreDefParams = 7;
        for (Long id : userEntityIds) {
            Object[] predefinedParams = new Object[noOfPreDefParams];
            predefinedParams[0]=newReviewerId;
            predefinedParams[1]=newTaskUid;
            // The type key is bound twice, at positions 2 and 4, and the id twice, at 5 and 6. The
            // chosen query text must therefore hold exactly seven placeholders in this order.
            predefinedParams[2]= (entityType != null ? entityType.key() : null);
            predefinedParams[3]=reviewerType;
            predefinedParams[4]= (entityType != null ? entityType.key() : null);

            String updateQuery = null;
            // USER entities use their own statement text. Every other type, and a null type, uses
            // the by-entities text.
            if (entityType != null && entityType == EntityType.USER) {
                updateQuery = DaoQueries.QUERY_UPDATE_PHASE1_TASK_ACTION_REVIEWER_INFO_FOR_USERS;
            }
            else {
                updateQuery = DaoQueries.QUERY_UPDATE_PHASE1_TASK_ACTION_REVIEWER_INFO_BY_ENTITIES;
            }

            StringBuilder sql = new StringBuilder(updateQuery);
            int paramIndex = noOfPreDefParams;
            predefinedParams[5]=id;
            predefinedParams[6]=id;
            Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), 
                                        sql.toString(), predefinedParams,
                                        null, null, null, null, null);
            // Adds up affected rows across all per-id statements; an empty set returns 0.
            updated += query.executeUpdate();
        }
        return updated;
    }

    /**
     * Update the entries with the new reviewer and task information
     */
    @Override
    public int updatePhase2TaskActionReviewerInfoByEntities(Long certificationId, int certificationState,
                                                            int reviewerType, EntityType entityType,
                                                            Set<Long> entityIds,
                                                            Long newReviewerId,
                                                            String newTaskUid)
            throws DataAccessException {
        // Same seven-value parameter layout as the phase 1 method, but one statement text for
        // every entity type. It returns the total number of rows updated, which is 0 for an empty
        // set.
        int updated = 0;
        int noOfPreDefParams = 7;
        for (Long id : entityIds) {
            Object[] predefinedParams = new Object[noOfPreDefParams];
            predefinedParams[0]=newReviewerId;
            predefinedParams[1]=newTaskUid;
            predefinedParams[2]= (entityType != null ? entityType.key() : null);
            predefinedParams[3]=reviewerType;
            predefinedParams[4]= (entityType != null ? entityType.key() : null);

            StringBuilder sql = new StringBuilder(DaoQueries.QUERY_UPDATE_PHASE2_TASK_ACTION_REVIEWER_INFO_BY_ENTITIES);
            int paramIndex = noOfPreDefParams;
            predefinedParams[5]=id;
            predefinedParams[6]=id;
            Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), 
                                                          sql.toString(), predefinedParams,
                                                          null, null, null, null, null);
            updated += query.executeUpdate();
        }
        return updated;
    }

    /**
     * Create the child task entries
     * @param pa
     * @param userEntityIds
     */
    @Override
    public void insertChildTaskActions(
            CertificationTaskAction pa, List<Long> userEntityIds)
            throws DataAccessException {

        // Copies existing rows of reviewer type 1 under the given parent ids into new rows for
        // pa's task. Entity id and type and both parent columns carry over. Phase, task uid,
        // reviewer id and reviewer type come from pa, and action starts as null.
        // pa.getParentEntityType() must be non-null, because key() is called on it directly.
        String queryString = new StringBuilder()
                .append("insert into cert_task_action\n")
                .append("(entity_id,entity_type,cert_state,task_uid,reviewer_id,reviewer_type,action,parent_entity_id,parent_entity_type)\n")
                .append("select entity_id,entity_type,").append(pa.getPhase())
                .append(",'").append(pa.getTaskUid())
                .append("' as task_uid,\n")
                .append(pa.getReviewerId())
                .append(" as reviewer_id,")
                .append(pa.getReviewerType()).append(" as reviewer_type,\n")
                .append(" null as action,").append("parent_entity_id,")
                .append("parent_entity_type").append("\n")
                .append(" from cert_task_action \n")
                .append(" where parent_entity_type = ").append(pa.getParentEntityType().key())
                .append("\n")
                .append(" and reviewer_type = ").append(1)
                .append("\n").append(" and parent_entity_id in ").toString();

        // Parent ids go in lists of 1000 and are the only bound parameters. Each list runs one
        // INSERT ... SELECT, so an empty list inserts nothing.
        int limit = 1000;
        List<List<Long>> batches = new ArrayList<List<Long>>();
        List<Long> batch = null;
        for (Long id: userEntityIds) {
            if (batch == null || batch.size() >= limit) {
                batch = new ArrayList<Long>();
                batches.add(batch);
            }
            batch.add(id);
        }

        for (List<Long> userIdList : batches) {
            String sql = queryString.toString() + " ( "
                    + DaoUtils.getQuestionMarks(userIdList) + " ) ";
            Object[] predefinedParams = new Object[userIdList.size()];
            for (int i = 0; i < predefinedParams.length; i++) {
                predefinedParams[i] = userIdList.get(i);
            }
            Query query = DaoUtils.prepareQueryWithParams(getEntityManager(),
                    sql, predefinedParams, null, null, null, null, null);
            query.executeUpdate();
        }
    }

    /**
     * Delete the task action items for the specified set of entities and cert
     * state
     * 
     * @param entityIds
     * @param entityType
     * @param reviewerType
     * @throws DataAccessException
     */
    @Override
    public void deleteTaskItemsByEntityIdsAndCertState(
            List<Long> entityIds, EntityType entityType,
            Integer reviewerType) throws DataAccessException {
        // The first placeholder takes the type key, the second the value at index 1, and the IN
        // list takes the ids.
        String queryString = " delete from cert_task_action \n"
                + " where entity_type = ? \n"
                + " and cert_state = ? \n" +
                " and entity_id in ";

        // Deletes in slices of 1000 ids, one statement per slice; an empty list deletes nothing.
        ListBatcher<Long> batcher =  new ListBatcher<Long>(entityIds, 1000);
        while (batcher.hasValues()) {
            List<Long> entityBatch = batcher.getValues();

            Object[] predefinedParams = new Object[entityBatch.size() + 2];
            predefinedParams[0] = (entityType != null ? entityType.key() : null);
            predefinedParams[1] = reviewerType;

            String sql = queryString + " ( "
                    + DaoUtils.getQuestionMarks(entityBatch) + " ) ";
            for (int i = 2; i < predefinedParams.length; i++) {
                predefinedParams[i] = entityBatch
                        .get(i - 2);
            }

            Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), 
                    sql, predefinedParams, null, null, null, null, null);

            query.executeUpdate();
            batcher.next();
        }
    }

    /**
     * Delete the task action items for the specified set of parent entities and cert
     * state
     * 
     * @param parentEntityIds
     * @param parentEntityType
     * @param reviewerType
     * @throws DataAccessException
     */
    @Override
    public void deleteTaskItemsByParentIdsAndCertState(
            List<Long> parentEntityIds, EntityType parentEntityType,
            Integer reviewerType) throws DataAccessException {
        // Same layout as the entity-id delete, but rows are matched on the parent type and parent
        // id columns.
        String queryString = " delete from cert_task_action \n"
                + " where parent_entity_type = ? \n"
                + " and cert_state = ? \n" +
                " and parent_entity_id in ";

        ListBatcher<Long> batcher = new ListBatcher<Long>(parentEntityIds, 1000);
        while (batcher.hasValues()) {
            List<Long> entityBatch =  batcher.getValues();
            Object[] predefinedParams = new Object[entityBatch.size() + 2];
            predefinedParams[0] = (parentEntityType != null ? parentEntityType.key() : null);
            predefinedParams[1] = reviewerType;

            String sql = queryString + " ( "
                    + DaoUtils.getQuestionMarks(entityBatch) + " ) ";
            for (int i = 2; i < predefinedParams.length; i++) {
                predefinedParams[i] = entityBatch
                        .get(i - 2);
            }

            Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), 
                    sql, predefinedParams, null, null, null, null, null);
            query.executeUpdate();
            batcher.next();
        }
    }

    /**
     * Get the uniquely assigned task id for the entity(user or container)
     * @param entityId
     * @param entityType
     * @param certificationState
     * @param reviewerType
     * @return
     * @throws DataAccessException
     */
    @Override
    public String findTaskUid(Long entityId, EntityType entityType,
            Integer certificationState, Integer reviewerType)
            throws DataAccessException {
        // Four placeholders, bound in order: entity id, type key, reviewer type, certification
        // state.
        String queryString =
                " select task_uid from cert_task_action\n"
                        + " where entity_id =? and entity_type = ?\n"
                        + " and reviewer_type = ? and cert_state = ?";
        // Prepare the Object[] with fixed params
        Object[] predefinedParams = new Object[4];
        predefinedParams[0] = entityId;
        predefinedParams[1] = (entityType != null ? entityType.key() : null);
        predefinedParams[2] = reviewerType;
        predefinedParams[3] = certificationState;

        Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), 
                queryString, predefinedParams, null, null, null, null, null);
        // The rows go to DaoUtils.getStringFromResultList, which decides what is returned when
        // zero uids, or several, match.
        return DaoUtils.getStringFromResultList(query.getResultList());
    }

    @Override
    public Long getNotCompletedCount(String taskUid) throws DataAccessException {
        EntityManager em = getEntityManager();

        // The cast expects the single result as a BigDecimal, the type in which the driver returns
        // a native numeric result; longValue then converts it.
        Query q = em.createNamedQuery("getNotCompletedCount");
        q.setParameter (1, taskUid);

        return ((BigDecimal) q.getSingleResult()).longValue(); 
    }
    
    @Override
    public Long getDelegatedCount(String taskUid) throws DataAccessException {
        EntityManager em = getEntityManager();

        // Same pattern as getNotCompletedCount: one task uid parameter and a BigDecimal result
        // converted to Long.
        Query q = em.createNamedQuery("getDelegatedCount");
        q.setParameter (1, taskUid);

        return ((BigDecimal) q.getSingleResult()).longValue(); 
    }

    @Override
    public List<CertificationTaskInfo> getTaskInfoListByCertIdPhase(
            Long certificationId, Integer phase) throws DataAccessException {
        // The certification id is bound first and the phase second.
        Query query = getEntityManager().createNamedQuery("getTaskInfoByCertIdState");
        query.setParameter(1, certificationId);
        query.setParameter(2, phase);
        DaoUtils.setQueryHints(query);    
        return query.getResultList();
    }

    @Override
    public List<CertificationTaskInfo> getTaskInfoListByCert(
            Long certificationId) throws DataAccessException {
        Query query = getEntityManager().createNamedQuery("getTaskInfoByCert");
        query.setParameter(1, certificationId);
        DaoUtils.setQueryHints(query);    
        return query.getResultList();
    }


    @Override
    public List<CertificationTaskInfo> getTaskInfoListByCert(Long certificationId,
            PaginationContext paginationContext,
            SearchCriteria searchCriteria) throws DataAccessException {
        // Prepare the Object[] with fixed params
        Object[] predefinedParams = new Object[1];
        predefinedParams[0] = certificationId;
        // Uses the longer prepareQueryWithParams overload. It passes the search criteria, the
        // pagination context and the CERT_TASK_INFO filter and sort maps together with
        // QUERY_GET_TASK_INFO.
        Query query = DaoUtils.prepareQueryWithParams(getEntityManager(),
                QUERY_GET_TASK_INFO, predefinedParams,
                null, null, searchCriteria,
                paginationContext,
                DaoQueries.CERT_TASK_INFO_ATTRIBUTE_FILTER_MAP,
                DaoQueries.CERT_TASK_INFO_ATTRIBUTE_SORT_MAP,
                "certificationTaskInfo",
                null, null);

        // setFirstResult and setMaxResults apply JPA paging from the context's skip and fetch
        // counts. For example, skip 20 and fetch 10 return rows 21 to 30 of the result. Without a
        // context the whole list is returned.
        if (paginationContext != null && query != null) {
            query.setFirstResult(paginationContext.getRowsToSkip());
            query.setMaxResults(paginationContext.getRowsToFetch());
        }
        return query.getResultList();
    }

    /**
     * Get the task for the given task state
     * @param certificationId
     * @param taskState
     * @return list of tasks
     * @throws DataAccessException
    */
    @Override
    public List<CertificationTaskInfo> getTaskInfoListByTaskState(Long certificationId,
            Integer taskState) throws DataAccessException {

        Query query = getEntityManager().createNamedQuery("getTaskInfoByTaskState");
        query.setParameter(1, certificationId);
        query.setParameter(2, taskState);
        DaoUtils.setQueryHints(query);    
        return query.getResultList();
    }

    @Override
    public List<CertificationTaskAction> getTaskActionByTaskUid(String taskUid) {
        // Plain Spring JDBC, not JPA. CertificationTaskActionMapper builds new objects that the
        // EntityManager does not manage and that reflect the stored row even if a cached entity
        // differs.
        String queryString = "SELECT * FROM CERT_TASK_ACTION WHERE TASK_UID = :taskUid";
        Map<String, String> paramMap =  new HashMap<String, String>();
        paramMap.put("taskUid", taskUid);
        NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
        return jTemplate.query(queryString, paramMap, new CertificationTaskActionMapper());
    }

    /**
     * Get the task action items of the task whose action is not one of the excluded statuses
     * @param taskUid
     * @param excludedStatuses
     * @return
     * @throws DataAccessException
     */
    @Override
    public List<CertificationTaskAction> getTaskActionsByTaskUidExcludingStatus(String taskUid,
            List<Integer> excludedStatuses)
            throws DataAccessException {
        // Exposes Oracle's ROWNUM as ROWNUMID beside every column, as in the other
        // certificationTaskAction queries.
        String queryString =
                " SELECT rownum as ROWNUMID, CERT_TASK_ACTION.* FROM "
                        + " CERT_TASK_ACTION "
                        + " WHERE "
                        + " TASK_UID = ?"
                        + " AND ACTION NOT IN ";

        // taskUid takes index 0 and the excluded values fill index 1 onward, so excludedStatuses
        // must be non-null. Rows with a null ACTION are also left out, because NULL NOT IN (...)
        // is never true in SQL.
        Object[] predefinedParams = new Object[excludedStatuses.size() + 1];
        predefinedParams[0] = taskUid;
        String sql = queryString + " ( "
                + DaoUtils.getQuestionMarks(excludedStatuses) + " ) ";
        for (int i = 1; i < predefinedParams.length; i++) {
            predefinedParams[i] = excludedStatuses
                    .get(i - 1);
        }

        Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), 
                sql, predefinedParams, null, null, null, "certificationTaskAction", null);
        // The rows pass through DaoUtils.cloneCertificationTaskAction rather than being returned
        // as the query's own list.
        return DaoUtils.cloneCertificationTaskAction(query.getResultList());
    }

    /**
     * Get the entity ids to check for remaining content
     * @param parent_entity_id
     * @param parent_entity_type
     * @param entity_type
     * @param taskUid
     * @throws DataAccessException
     */
    @Override
    public List<Long> getRemainingContentIds(Long parent_entity_id,
            EntityType parent_entity_type, EntityType entity_type,
            String taskUid) throws DataAccessException {
        List<Long> remainingContentIds = new ArrayList<Long>();
        EntityManager em = getEntityManager();

        // Named query with four positional parameters: task uid, parent id, parent type key,
        // entity type key.
        Query query = em.createNamedQuery("getRemainingContentIds");
        query.setParameter(1, taskUid);
        query.setParameter(2, parent_entity_id);
        query.setParameter(3, (parent_entity_type != null ? parent_entity_type.key() : null));
        query.setParameter(4, (entity_type != null ? entity_type.key() : null));
        remainingContentIds = DaoUtils.getListOfLongFromResultList(query.getResultList());
        return remainingContentIds;
    }

    @Override
    public List<Long> getRemainingContentIdsJDBC(Long parent_entity_id,
            EntityType parent_entity_type, EntityType entity_type,
            String taskUid) throws DataAccessException {

        // Selects entity ids of rows in the task under the given parent that have no action yet
        // (ACTION IS NULL) and match the entity type. queryForList with Long.class expects exactly
        // one column per row.
        final String qStr = "SELECT ENTITY_ID FROM CERT_TASK_ACTION WHERE TASK_UID = :TASK_UID AND ACTION IS NULL\n"
            + " AND PARENT_ENTITY_ID = :PARENT_ENTITY_ID AND PARENT_ENTITY_TYPE = :PARENT_ENTITY_TYPE\n"
            + " AND ENTITY_TYPE = :ENTITY_TYPE";

        NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("TASK_UID", taskUid);
        params.put("PARENT_ENTITY_ID", parent_entity_id);
        params.put("PARENT_ENTITY_TYPE", (parent_entity_type != null ? parent_entity_type.key() : null));
        params.put("ENTITY_TYPE", (entity_type != null ? entity_type.key(): null));

        List<Long> remainingContentIds = jTemplate.queryForList(qStr, params, Long.class);
        return remainingContentIds;
    }


    /**
     * Get the task info based on the cert and cert phase
     * @param certId
     * @param certificationState
     * @throws DataAccessException
     */
    @Override
    public List<CertificationTaskInfo> getTaskInfo(Long certId,
                                                   Integer certificationState)
            throws DataAccessException {

        // Native query for every task info of a certification at one certification state, mapped
        // through certificationTaskInfo.
        String queryString =
                " select * from cert_task_info \n" +
                        " where cert_id = ? and cert_state = ?";

        Object[] predefinedParams = new Object[2];
        predefinedParams[0] = certId;
        predefinedParams[1] = certificationState;
        Query query = DaoUtils.prepareQueryWithParams(getEntityManager(),
                queryString, predefinedParams, null, null, null,
                "certificationTaskInfo", null);
        return query.getResultList();
    }

    /**
     *
     * @param certId
     * @param certificationStates
     * @param taskStates
     * @return
     * @throws DataAccessException
     */
    @Override
    public List<CertificationTaskInfo> getTaskInfosByCertificationIdAndState(Long certId,
            List<Integer> certificationStates, List<Integer> taskStates)
            throws DataAccessException {

        String certIdClause =
                " select * from cert_task_info \n" +
                        " where cert_id = ? and cert_state in ";

        String taskStateClause =
                " and task_status in ";

        StringBuilder queryString = new StringBuilder();
        queryString.append(certIdClause);
        queryString.append(" ( ");
        // certificationStates must be non-null and gets one placeholder per element. The task
        // status clause is added only when taskStates has elements.
        queryString.append(DaoUtils.getQuestionMarks(certificationStates));
        queryString.append(" ) ");
        if (taskStates != null && taskStates.size() > 0) {
            queryString.append(taskStateClause);
            queryString.append(" ( ");
            queryString.append(DaoUtils.getQuestionMarks(taskStates));
            queryString.append(" ) ");
        }
        // Layout: certId at index 0, certification states from index 1, task states after them.
        // For example, states [a, b] and task states [c] give [certId, a, b, c]. A non-null but
        // empty taskStates adds no clause and no slots.
        int fixedParamsSize = certificationStates.size() + 1;
        if (taskStates != null) {
            fixedParamsSize += taskStates.size();
        }
        Object[] fixedParams = new Object[fixedParamsSize];
        fixedParams[0] = certId;
        for (int i = 1; i < certificationStates.size() + 1; i++) {
            fixedParams[i] = certificationStates.get(i - 1);
        }
        if (taskStates != null && taskStates.size() > 0) {
            int start = certificationStates.size() + 1;
            for (int i = start; i < taskStates.size() + start; i++) {
                fixedParams[i] = taskStates.get(i - start);
            }
        }
        Query query = DaoUtils.prepareQueryWithParams(getEntityManager(),
                queryString.toString(), fixedParams,
                null, null, null, "certificationTaskInfo", null);
        return query.getResultList();
    }

    @Override
    public Long getTaskCountByCertificationIdAndState(Long certId,
                                                      List<Integer> certificationStates, List<Integer> taskStates)
            throws DataAccessException {

        String certIdClause =
                " select count(task_uid) from cert_task_info \n" +
                        " where cert_id = ? and cert_state in ";

        String taskStateClause =
                " and task_status in ";

        StringBuilder queryString = new StringBuilder();
        queryString.append(certIdClause);
        queryString.append(" ( ");
        queryString.append(DaoUtils.getQuestionMarks(certificationStates));
        queryString.append(" ) ");
        if (taskStates != null && taskStates.size() > 0) {
            queryString.append(taskStateClause);
            queryString.append(" ( ");
            queryString.append(DaoUtils.getQuestionMarks(taskStates));
            queryString.append(" ) ");
        }
        // Same parameter layout as getTaskInfosByCertificationIdAndState. The single count value
        // is read through DaoUtils.getLongFromResultList.
        int fixedParamsSize = certificationStates.size() + 1;
        if (taskStates != null) {
            fixedParamsSize += taskStates.size();
        }
        Object[] fixedParams = new Object[fixedParamsSize];
        fixedParams[0] = certId;
        for (int i = 1; i < certificationStates.size() + 1; i++) {
            fixedParams[i] = certificationStates.get(i - 1);
        }
        if (taskStates != null && taskStates.size() > 0) {
            int start = certificationStates.size() + 1;
            for (int i = start; i < taskStates.size() + start; i++) {
                fixedParams[i] = taskStates.get(i - start);
            }
        }
        Query query = DaoUtils.prepareQueryWithParams(getEntityManager(),
                queryString.toString(), fixedParams,
                null, null, null, null, null);
        Long count = DaoUtils.getLongFromResultList(query.getResultList());
        return count;
    }

    /**
     *
     * @param certificationId
     * @param taskState
     * @param itemStatus
     * @throws DataAccessException
     */
    @Override
    public List<CertificationTaskInfo> getTasksWithItemStatus(Long certificationId, Integer taskState, Integer itemStatus)
            throws DataAccessException {

        // Returns task infos for tasks of the certification at the given cert_state that have at
        // least one action row with the given action value. The outer IN returns each task once,
        // however many action rows match.
        String queryString =
                "select * from cerT_task_info \n" +
                        "where task_uid in ( \n" +
                        "    select distinct(cert_task_action.task_uid )\n" +
                        "    from cert_task_action\n" +
                        "    join cert_task_info on cert_task_Action.task_uid = cert_task_info.task_uid \n" +
                        " and cert_task_info.cert_id = ? \n" +
                        " and cert_task_info.cert_state = ?" +
                        " and cert_task_action.action = ? )";

        Object[] fixedParams = new Object[3];
        fixedParams[0] = certificationId;
        // taskState fills the cert_state placeholder and itemStatus the action placeholder.
        fixedParams[1] = taskState;
        fixedParams[2] = itemStatus;
        Query query = DaoUtils.prepareQueryWithParams(getEntityManager(),
                queryString, fixedParams,
                null, null, null, "certificationTaskInfo", null);
        DaoUtils.setQueryHints(query);
        return query.getResultList();
    }

    /**
     *
     * @param taskUid
     * @param itemStatus
     * @throws DataAccessException
     */
    @Override
    public List<CertificationTaskAction> getTaskActionsByItemStatus(String taskUid, Integer itemStatus)
            throws DataAccessException {

        String queryString =
                " select rownum as ROWNUMID, cert_task_action.* from cert_task_action \n" +
                        " where task_uid = ? and action = ?\n";

        // Task uid and action value, in placeholder order.
        Object[] fixedParams = new Object[2];
        fixedParams[0] = taskUid;
        fixedParams[1] = itemStatus;

        Query query = DaoUtils.prepareQueryWithParams(getEntityManager(),
                queryString, fixedParams, null, null, null, "certificationTaskAction", null);
        return query.getResultList();
    }

    /**
     *
     * @param allEntityIds
     * @param entityType
     * @param certificationState
     * @param reviewerType
     * @throws DataAccessException
     */
    @Override
    public List<CertificationTaskAction> getTaskActionsByReviewerType(
            List<Long> allEntityIds,
            EntityType entityType,
            Integer certificationState, Integer reviewerType)
            throws DataAccessException {

        List<CertificationTaskAction> allTaskActions = new ArrayList<CertificationTaskAction>();
        // Entity ids are queried in slices of JDBC_BATCH_SIZE. Each slice rebuilds the SQL with
        // its own IN list and adds its rows to one list, so an empty id list returns an empty
        // list.
        ListBatcher<Long> batcher = new ListBatcher<Long>(allEntityIds, JDBC_BATCH_SIZE);
        while (batcher.hasValues()) {
            List<Long> entityIds = batcher.getValues();

            String queryString =
                    " Select rownum as ROWNUMID, CERT_TASK_ACTION.*  from cert_task_action \n" +
                            " where entity_type = ?\n" +
                            " and reviewer_type = ?\n" +
                            " and cert_state = ?\n" +
                            " and entity_id in ";

            // Type key, reviewer type and certification state take indexes 0 to 2, matching the
            // placeholders; the ids follow from index 3.
            Object[] predefinedParams = new Object[entityIds.size() + 3];
            predefinedParams[0] = (entityType != null ? entityType.key() : null);
            predefinedParams[1] = reviewerType;
            predefinedParams[2] = certificationState;
            String sql = queryString + " ( "
                    + DaoUtils.getQuestionMarks(entityIds) + " ) ";
            for (int i = 3; i < predefinedParams.length; i++) {
                predefinedParams[i] = entityIds
                        .get(i - 3);
            }

            Query query = DaoUtils.prepareQueryWithParams(getEntityManager(),
                    sql, predefinedParams, null, null,
                    null, "certificationTaskAction", null);

            allTaskActions.addAll(query.getResultList());
            batcher.next();
        }

        return allTaskActions;
    }

    @Override
    public List<CertificationTaskAction> getTaskActionsByReviewerTypeJDBC(
            List<Long> allEntityIds,
            EntityType entityType,
            Integer certificationState, Integer reviewerType)
            throws DataAccessException {

        List<CertificationTaskAction> allTaskActions = new ArrayList<CertificationTaskAction>();
        // NamedParameterJdbcTemplate expands (:entityIds) into one placeholder per element of the
        // collection bound to that name, so the SQL text needs no rebuilding per batch.
        String queryString =
                " select *  from cert_task_action \n" +
                        " where entity_type = :entityType\n" +
                        " and reviewer_type = :reviewerType\n" +
                        " and cert_state = :certState\n" +
                        " and entity_id in (:entityIds)";

        Map<String, Object> paramMap = new HashMap<String, Object>();
        // key() is called directly, so entityType must be non-null here, unlike in the JPA
        // variant.
        paramMap.put("entityType", entityType.key());
        paramMap.put("reviewerType", reviewerType);
        paramMap.put("certState", certificationState);

        NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
       
        ListBatcher<Long> batcher = new ListBatcher<Long>(allEntityIds, JDBC_BATCH_SIZE);
        while (batcher.hasValues()) {
            List<Long> entityIds = batcher.getValues();
            // The same map is reused. Each slice replaces the entityIds entry while the other
            // three values stay.
            paramMap.put("entityIds", entityIds);
            allTaskActions.addAll(jTemplate.query(queryString, paramMap, new CertificationTaskActionMapper()));
            batcher.next();
        }
        return allTaskActions;
    }

    @Override
    public Map<Long,Integer> getEntityActionMapJDBC(List<Long> entityIds, EntityType entityType,
                                                             Integer currentPhase) {

        // Maps each entity id to its decision from the earlier phase. STATE_PHASE_2 reads phase 1
        // and its verification phase, and STATE_FINAL_REVIEW reads phase 2 and its verification
        // phase. Any other phase returns the empty map without querying.
        Map<Long,Integer> entityIdMap = new HashMap<Long,Integer>();
        Integer verifPhase = null;
        Integer basePhase = null;
        if (currentPhase == CertificationConstants.STATE_PHASE_2) {
            verifPhase = CertificationConstants.STATE_PHASE_1_V;
            basePhase = CertificationConstants.STATE_PHASE_1;
        }
        else if (currentPhase == CertificationConstants.STATE_FINAL_REVIEW) {
            verifPhase = CertificationConstants.STATE_PHASE_2_V;
            basePhase  = CertificationConstants.STATE_PHASE_2;
        }
        else {
            return entityIdMap;
        }

        ListBatcher<Long> batcher = new ListBatcher<Long>(entityIds, 1000);
        while (batcher.hasValues()) {
            List<Long> entityIdBatch = batcher.getValues();
            StringBuilder bldrLst =  new StringBuilder(" ( ");
            bldrLst.append(DaoUtils.getQuestionMarks(entityIdBatch));
            bldrLst.append(" ) ");

            // NVL turns a missing decision into -1, so the loops below can drop undecided rows
            // with a sign test.
            StringBuilder query = new StringBuilder("SELECT ENTITY_ID, NVL(ACTION, -1) AS DECISION FROM CERT_TASK_ACTION\n");
            query.append("  WHERE ENTITY_TYPE = ? AND CERT_STATE = ? \n");
            query.append("        AND ENTITY_ID IN ").append(bldrLst);

            List<Object> objList = new ArrayList<Object>();
            // Parameters: type key, base phase, then the batch ids, matching the placeholders.
            objList.add((entityType != null ? entityType.key() : null));
            objList.add(basePhase);
            objList.addAll(entityIdBatch);
            // for base phase
            List<Map<String, Object>> rows = getJdbcTemplate().queryForList(query.toString(),
                    objList.toArray());

            // The casts assume both numeric columns arrive as BigDecimal in the row maps from
            // queryForList.
            for (Map row : rows) {
                Long entityId = ((BigDecimal) row.get("ENTITY_ID")).longValue();
                Integer pDec = ((BigDecimal) row.get("DECISION")).intValue();
                // Only decided rows enter the map, so an entity whose base row has no action gets
                // no entry from this pass.
                if (pDec >= 0) {
                    entityIdMap.put(entityId, pDec);
                }
            }
            // The verification pass runs second, so its decision overwrites the base one. For
            // example, entity 42 with base decision 3 and verification decision 5 maps to 5. If
            // its verification action is null, NVL gives -1, the row is skipped and 42 keeps 3.
            objList = new ArrayList<Object>();
            objList.add((entityType != null ? entityType.key() : null));
            objList.add(verifPhase);
            objList.addAll(entityIdBatch);

            // for verification phase
            rows = getJdbcTemplate().queryForList(query.toString(),
                    objList.toArray());
            for (Map row : rows) {
                Long entityId = ((BigDecimal) row.get("ENTITY_ID")).longValue();
                Integer pDecV = ((BigDecimal) row.get("DECISION")).intValue();

                if (pDecV >= 0) {
                    entityIdMap.put(entityId, pDecV);
                }
            }
            batcher.next();
        }
        return entityIdMap;
    }

    /**
     *
     * @param certificationId
     * @param certificationState
     * @throws DataAccessException
     */
    @Override
    public List<String> getEmptyTaskUids(Long certificationId, Integer certificationState)
            throws DataAccessException {

        // The left join keeps tasks that have no action rows. count(cert_task_action.task_uid)
        // counts only non-null joined values, so HAVING ... = 0 picks exactly the tasks of this
        // certification and state that have no line items.
        String queryString =
                "     select e1.task_uid\n" +
                        "    from cert_task_info e1\n" +
                        "    left join cert_task_action on e1.task_uid = cert_task_action.task_uid \n" +
                        "    where  e1.cert_id = ? and e1.cert_state = ? \n" +
                        "    group by e1.task_uid\n" +
                        "    having count(cert_task_action.task_uid)  = 0 \n";
        Object[] fixedParams = new Object[2];
        fixedParams[0] = certificationId;
        fixedParams[1] = certificationState;
        Query query = DaoUtils.prepareQueryWithParams(getEntityManager(),
                queryString, fixedParams,
                null, null, null, null, null);
        // With no result mapping, each element is the single task_uid value of a row.
        return query.getResultList();
    }

    @Override
    public void fillCertTaskActions(List<CertificationTaskAction> certTaskActList, 
                                    Integer currentState) 
            throws DataAccessException {
        // Expects at least two elements: index 0 is the phase 1 slot and index 1 the phase 2 slot,
        // both filled in place. Other states leave the list unchanged.
        if (currentState == CertificationConstants.STATE_PHASE_2) {
            populatePhase2MissingFields(certTaskActList, currentState);
        }
        else if (currentState == CertificationConstants.STATE_FINAL_REVIEW) {
            populateFinalDecisionActions(certTaskActList);
        }
    }

    /**
     * Restores the last reviewer info in the decision tables for the delegated line items
     * @param listOfDelegatedTaskActions
     * @param certState
     * @throws DataAccessException
     */
    @Override
    public void restoreLastReviewerInfoForUndelegatedItems(List<CertificationTaskAction> listOfDelegatedTaskActions,
            int certState) throws DataAccessException {
        // Null or empty input returns before any statement runs.
        if (listOfDelegatedTaskActions == null || listOfDelegatedTaskActions.isEmpty()) return;
        
        // DECISION_TABLE is a marker replaced by the real table name for each entity type. Both
        // subqueries pick this entity's row under the parent with no recipient at the given state.
        // If none exists the columns become NULL; if several exist, the database rejects the
        // single-row subquery.
        String baseQuery =
                "update DECISION_TABLE \n" +
                        " set LAST_REVIEWER_ID = (select reviewer_id from cert_task_action where entity_id = :entityId and parent_entity_id = :parentEntityId and entity_type = :entityType and recipient_id is null and cert_state = :certState) , \n" +
                        " LAST_REVIEWER_TASK_UID = (select task_uid from cert_task_action where entity_id = :entityId and parent_entity_id = :parentEntityId and entity_type = :entityType and recipient_id is null and cert_state = :certState) \n" +
                        " where entity_id = :entityId ";
        
        Map<String,List<CertificationTaskAction>> entityTypeActionsMap = new HashMap<String,List<CertificationTaskAction>>();
        // Groups actions by decision table name, so the SQL text is prepared once per table.
        // getEntityType() must be non-null, because decisionTableName() is called on it.
        for (CertificationTaskAction delegatedTaskAction : listOfDelegatedTaskActions) {
            String decisionTableName = delegatedTaskAction.getEntityType().decisionTableName();
            List<CertificationTaskAction> taskActionsByEntityType = entityTypeActionsMap.get(decisionTableName);
            if (taskActionsByEntityType == null) {
                taskActionsByEntityType = new ArrayList<CertificationTaskAction>();
                entityTypeActionsMap.put(decisionTableName, taskActionsByEntityType);
            }
            taskActionsByEntityType.add(delegatedTaskAction);
        }
        for (String decisionTableName : entityTypeActionsMap.keySet()) {
            // replaceFirst reads its first argument as a regular expression, which here matches
            // the literal DECISION_TABLE, and puts the table name in its place.
            String query = baseQuery.replaceFirst("DECISION_TABLE", decisionTableName);
            NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
            // One update per action. entityId occurs several times in the SQL, and every
            // occurrence is bound from one map entry.
            for (CertificationTaskAction ta : entityTypeActionsMap.get(decisionTableName)) {
                Map paramMap = new HashMap();
                paramMap.put("entityId", ta.getEntityId());
                paramMap.put("parentEntityId", ta.getParentEntityId());
                paramMap.put("entityType", ta.getEntityType().key());
                paramMap.put("certState", certState);
                jTemplate.update(query, paramMap);
            }
        }
    }

    /**
     * Finds the tasks whose line items all have the LINE_ITEM_DELEGATED status
     * and a recipient.
     * @param prTasksForDelegatedEntities
     * @return
     * @throws DataAccessException
     */
    @Override
    public Set<String> findCompletelyDelegatedPRTasks(Set<String> prTasksForDelegatedEntities) throws DataAccessException {
        Set<String> completelyDelegatedPRTasks = new  HashSet<String>();
        // For each given task, compares the count of reviewer type 1 items with the count of those
        // that have a recipient and action LINE_ITEM_DELEGATED; equal counts mean every such item
        // is delegated. A task with no such items has 0 = 0 and is returned too. Uids absent from
        // cert_task_info are never returned.
        String query = new StringBuilder().append("select TASK_UID from ")
                .append("( ")
                .append("select task_uid, ")
                    .append("(select count(entity_id) from cert_task_action where task_uid = t1.task_uid and reviewer_type = ")
                    .append(1)
                    .append(") as total_items , ")
                    .append("(select count(entity_id) from cert_task_action where task_uid = t1.task_uid and reviewer_type = ")
                    .append(1)
                    .append(" and recipient_id is not null and action = ")
                    .append(CertificationConstants.LINE_ITEM_DELEGATED)
                    .append(") ")
                .append("as delegated_items ")
                .append("from cert_task_info t1 ")
                .append("where ")
                .append("t1.task_uid in (:taskUids) ")
                .append(") ")
                .append("where total_items = delegated_items ")
                .toString();

        NamedParameterJdbcTemplate jdbcTemplate = getNamedParameterJDBCTemplate();
        Map<String,Object> params = new HashMap<String,Object>();
        // Uids go in slices of 1000. The :taskUids list is expanded by NamedParameterJdbcTemplate,
        // and the entry in the reused map is replaced for each slice.
        ListBatcher<String> batcher = new ListBatcher<String>(prTasksForDelegatedEntities, 1000);
        while (batcher.hasValues()) {
            List<String> taskUids = batcher.getValues();
            params.put("taskUids", taskUids);
            List<Map<String, Object>> rows = jdbcTemplate.queryForList(query, params);
            for (Map row:rows) {
                // Results gather in a set, so each uid appears at most once.
                String completelyDelegatedTaskUid = row.get("TASK_UID").toString();
                completelyDelegatedPRTasks.add(completelyDelegatedTaskUid);
            }
            batcher.next();
        }
        return completelyDelegatedPRTasks;
    }

    /**
     * Find the phase 1 and phase 2 decisions for the entity, preferring the verification phases
     * @param certTaskActList
     */
    private void populateFinalDecisionActions(List<CertificationTaskAction> certTaskActList) throws DataAccessException {
        // populate the p1 actions
        // check to see whether a verification phase exists
        EntityManager em = getEntityManager();

        // The p1 slot supplies the entity id and type for both lookups, including the phase 2 one.
        CertificationTaskAction p1TaskAction = certTaskActList.get(0);

        Long entityId = p1TaskAction.getEntityId();
        Integer entityType = (p1TaskAction.getEntityType() != null ? p1TaskAction.getEntityType().key() : null);
        
        // Counts rows for the entity at STATE_PHASE_1_V. A non-zero count sends the lookup to the
        // verification phase, otherwise to STATE_PHASE_1.
        Query countQuery = em.createNamedQuery("countEntIdEntTypeCertState");
        countQuery.setParameter(1, entityId);
        countQuery.setParameter(2, entityType);
        countQuery.setParameter(3, CertificationConstants.STATE_PHASE_1_V);
        Long count = ((BigDecimal)countQuery.getSingleResult()).longValue();

        Query p1TaskQuery = em.createNamedQuery("getTaskActionWithNameByCertState");
        p1TaskQuery.setParameter(1, entityId);
        p1TaskQuery.setParameter(2, entityType);
        // if there is p1 v
        if (count != 0) {
            p1TaskQuery.setParameter(3, CertificationConstants.STATE_PHASE_1_V);
        }
        else {
            // if not pick up the p1 decision
            p1TaskQuery.setParameter(3, CertificationConstants.STATE_PHASE_1);
        }
        // getSingleResult throws when no row or several rows match, so the chosen phase 1 action
        // must exist exactly once.
        CertificationTaskAction p1Action_jpa = (CertificationTaskAction) p1TaskQuery.getSingleResult();
        if (p1Action_jpa != null) {
            // BeanUtils.copyProperties copies every readable property of the fetched action onto
            // the caller's slot, overwriting its existing values. The reviewer login name is then
            // lowercased.
            BeanUtils.copyProperties(p1Action_jpa, p1TaskAction);
            if (p1TaskAction.getReviewerLoginName() != null) {
                p1TaskAction.setReviewerLoginName(p1TaskAction.getReviewerLoginName().toLowerCase());
            }
        }

        // populate the p2 actions
        // use the p2 verification decision if there is one, else the p2 decision
        
        CertificationTaskAction p2TaskAction = certTaskActList.get(1);

        // The count query object is reused with new parameters, now for STATE_PHASE_2_V.
        countQuery.setParameter(1, entityId);
        countQuery.setParameter(2, entityType);
        countQuery.setParameter(3, CertificationConstants.STATE_PHASE_2_V);
        count = ((BigDecimal)countQuery.getSingleResult()).longValue();

        Query p2TaskQuery = em.createNamedQuery("getTaskActionWithNameByCertState");
        p2TaskQuery.setParameter(1, entityId);
        p2TaskQuery.setParameter(2, entityType);
        if (count != 0) {
            // use the p2v action
            p2TaskQuery.setParameter(3, CertificationConstants.STATE_PHASE_2_V);
        }
        else {
            p2TaskQuery.setParameter(3, CertificationConstants.STATE_PHASE_2);
        }

        CertificationTaskAction p2Action_jpa = null;
        // Unlike phase 1, this uses getResultList and takes only the first row. A missing phase 2
        // action leaves the p2 slot untouched, and several rows do not throw.
        List<CertificationTaskAction> p2Actions = p2TaskQuery.getResultList();
        if (p2Actions != null && !p2Actions.isEmpty()) {
            p2Action_jpa = p2Actions.get(0);
        }
        
        if (p2Action_jpa != null) {
            BeanUtils.copyProperties(p2Action_jpa, p2TaskAction);
            if (p2TaskAction.getReviewerLoginName() != null) {
                p2TaskAction.setReviewerLoginName(p2TaskAction.getReviewerLoginName().toLowerCase());
            }
        }
    }

    /*
     *  Need to updated phase2 action with comments and reviewer info for phase1 corresponding actions    
     */ 
    private void populatePhase2MissingFields(List<CertificationTaskAction> certTaskActList, Integer currentState) 
            throws DataAccessException {
        // populate the p1 actions
        // check to see whether a verification phase exists
        EntityManager em = getEntityManager();

        // Same verification-first choice as populateFinalDecisionActions, but through the
        // getTaskActionByCertState named query.
        CertificationTaskAction p1TaskAction = certTaskActList.get(0);

        Long entityId = p1TaskAction.getEntityId();
        Integer entityType = (p1TaskAction.getEntityType()!= null ? p1TaskAction.getEntityType().key() : null);
        
        Query countQuery = em.createNamedQuery("countEntIdEntTypeCertState");
        countQuery.setParameter(1, entityId);
        countQuery.setParameter(2, entityType);
        countQuery.setParameter(3, CertificationConstants.STATE_PHASE_1_V);
        Long count = ((BigDecimal)countQuery.getSingleResult()).longValue();
       
        Query p1TaskQuery = em.createNamedQuery("getTaskActionByCertState");
        p1TaskQuery.setParameter(1, entityId);
        p1TaskQuery.setParameter(2, entityType);
        if (count.longValue() != 0) {
            p1TaskQuery.setParameter(3, CertificationConstants.STATE_PHASE_1_V);
        }
        else {
            p1TaskQuery.setParameter(3, CertificationConstants.STATE_PHASE_1);
        }

        // Only comments, action date and reviewer id are copied from the earlier-phase action; the
        // slot's action and other fields stay. getSingleResult throws if no row matches.
        CertificationTaskAction tmp = (CertificationTaskAction)p1TaskQuery.getSingleResult();
        if (tmp != null) {
            p1TaskAction.setActionComments(tmp.getActionComments());
            p1TaskAction.setActionDate(tmp.getActionDate());
            p1TaskAction.setReviewerId(tmp.getReviewerId());
        }
        
        CertificationTaskAction p2TaskAction = certTaskActList.get(1);
        // The p2 action, reviewer, comments and date come from the action history table
        String p2ActionHistoryQuery =
            DaoQueries.QUERY_GET_ACTION_HISTORY_FOR_CERTIFY_EVENTS;
        
        // Arguments follow the placeholder order of the action history query: parent entity id,
        // entity id, certification id, current state.
        Object[] queryArgs = { p2TaskAction.getParentEntityId(), p2TaskAction.getEntityId(), 
                               p2TaskAction.getCertificationId(), currentState };


        List<Map<String,Object>> rows = getJdbcTemplate().queryForList(p2ActionHistoryQuery, queryArgs);
        
        if (rows != null && !rows.isEmpty()) {
            // Only the first row is used; with no rows the p2 slot keeps its values.
            Map<String,Object> row = rows.get(0);
            // ACTION holds a history code, which ActionHistoryHelper.getCertificationStatus
            // converts; a null code stays null.
            p2TaskAction.setAction(row.get("ACTION") != null ? 
                                        ActionHistoryHelper.getCertificationStatus(((BigDecimal)row.get("ACTION")).intValue()) : null);
            p2TaskAction.setReviewerId(row.get("ACTOR_ID") != null ? ((BigDecimal)row.get("ACTOR_ID")).longValue() : null);
            p2TaskAction.setActionComments((String)row.get("COMMENTS"));
            // EVENT_TIMESTAMP arrives as java.sql.Timestamp and is copied into a new
            // java.util.Date through its millisecond value.
            p2TaskAction.setActionDate(row.get("EVENT_TIMESTAMP") != null ? new Date(((Timestamp)row.get("EVENT_TIMESTAMP")).getTime()) : null);
        }
    }
}
