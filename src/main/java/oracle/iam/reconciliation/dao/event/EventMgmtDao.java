package oracle.iam.reconciliation.dao.event;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.iam.platform.Platform;
import oracle.iam.reconciliation.api.EventAttributes;
import oracle.iam.reconciliation.api.FailedInputData;
import oracle.iam.reconciliation.api.InputData;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.dao.ReconActionDao;
import oracle.iam.reconciliation.impl.Constants;
import oracle.iam.reconciliation.utils.Sys;
import oracle.iam.reconciliation.vo.Account;
import oracle.iam.reconciliation.vo.ReconSearchCriteria;
import oracle.iam.reconciliation.vo.RoleHierarchy;
import oracle.iam.reconciliation.vo.RoleMember;

import oracle.iam.reconciliation.exception.EventManagementException;
import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.queries.ReportQuery;

/**
 * The queries of the management of reconciliation events (table RECON_EVENTS) and of the names
 * that their data refers to; the creation of jobs, batches and events, with the event's data in
 * the rows of the profile's staging tables (main, child and multi-language) that carry its RE_KEY.
 */
public class EventMgmtDao {

    private final DBAccessTemplate template = new DBAccessTemplate();

    /** The name of the organization of the key; null when there is none. */
    public String getOrgNameForId(Long actKey) {
        return template.executeQuery("SELECT ACT_NAME FROM ACT WHERE ACT_KEY = ?", new Object[] { actKey },
                                     new QueryProcessor<String>() {
                public String process(ResultSet rs) throws Exception {
                    return rs.next() ? rs.getString(1) : null;
                }
            });
    }

    /** The name of the role category of the key; null when there is none. */
    public String getCategoryNameForId(Long categoryKey) {
        return template.executeQuery("SELECT ROLE_CATEGORY_NAME FROM ROLE_CATEGORY WHERE ROLE_CATEGORY_KEY = ?",
                                     new Object[] { categoryKey }, new QueryProcessor<String>() {
                public String process(ResultSet rs) throws Exception {
                    return rs.next() ? rs.getString(1) : null;
                }
            });
    }

    /**
     * Sets the status and note of the event; a user or account key given as an empty text clears
     * the event's key, and one given as null leaves it as it is.
     */
    public void updateReconEventData(Long reKey, String status, String note, String usrKey, String orcKey) {
        StringBuilder sql = new StringBuilder("UPDATE RECON_EVENTS SET RE_STATUS = ?, RE_NOTE = ?");
        List<Object> params = new ArrayList<Object>();
        params.add(status);
        params.add(note);
        if (usrKey != null) {
            sql.append(", USR_KEY = ?");
            // The key is parsed before the try, so a text that is not a number throws
            // NumberFormatException unwrapped, and nothing is updated.
            params.add(usrKey.length() == 0 ? null : Long.valueOf(usrKey));
        }
        if (orcKey != null) {
            sql.append(", ORC_KEY = ?");
            params.add(orcKey.length() == 0 ? null : Long.valueOf(orcKey));
        }
        sql.append(" WHERE RE_KEY = ?");
        params.add(reKey);
        try {
            template.executeUpdate(sql.toString(), params.toArray());
        } catch (RuntimeException e) {
            throw new EventManagementException("Failed query :: " + sql, e);
        }
    }

    /** The event of the key, read again from the database; null when there is none. */
    public ReconEvent searchEventById(Long reKey) {
        ReadObjectQuery query = new ReadObjectQuery(ReconEvent.class);
        query.setSelectionObject(new ReconEvent(reKey));
        // Makes the read go to the database, so the event reflects SQL updates made outside the
        // session.
        query.refreshIdentityMapResult();
        return (ReconEvent) Platform.getToplinkSession().executeQuery(query);
    }

    /** The key of the user of the login (in any case); null when there is none. */
    public Long searchUserKey(String userLogin) {
        // The login is matched without regard to case; when several users match, the first row
        // found is used.
        return template.executeQuery("SELECT USR_KEY FROM USR WHERE UPPER(USR_LOGIN) = UPPER(?)", new Object[] { userLogin },
                                     new QueryProcessor<Long>() {
                public Long process(ResultSet rs) throws Exception {
                    return rs.next() ? rs.getLong(1) : null;
                }
            });
    }

    /** Sets the status of the event. */
    public void updateStatus(ReconEvent event, String status) {
        template.executeUpdate("UPDATE RECON_EVENTS SET RE_STATUS = ? WHERE RE_KEY = ?", new Object[] { status, event.getReKey() });
        // The event object changes only after the update returned without an exception.
        event.setReStatus(status);
    }

    /**
     * Puts the events back to be matched and acted on again (re-evaluated or retried): sets their
     * status, counts the retry and records the action of the user in their history.
     */
    public boolean performReEvalRetry(ArrayList<Long> reKeys, String usrLogin, String action, String status) {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        for (Long reKey : reKeys) {
            // COALESCE counts a NULL retry count as 0, so the first retry stores 1.
            template.executeUpdate("UPDATE RECON_EVENTS SET RE_STATUS = ?, RE_RETRY_COUNT = COALESCE(RE_RETRY_COUNT, 0) + 1,"
                                   + " RE_MODIFY = ? WHERE RE_KEY = ?", new Object[] { status, now, reKey });
            // The modifier is null when no user has the login.
            addHistory(reKey, status, action, null, searchUserKey(usrLogin));
        }
        return true;
    }

    /** Sets the status of the event of the key. */
    public void updateStatus(long reKey, String status) {
        template.executeUpdate("UPDATE RECON_EVENTS SET RE_STATUS = ? WHERE RE_KEY = ?", new Object[] { status, reKey });
    }

    /**
     * Adds an event of the profile, with its data in the staging table, to the batch of the job
     * that is receiving events (a new one when there is none); the batch is complete, ready for
     * processing, once it holds the profile's batch size. Gives eventID, batchID, the event's
     * status and batch_complete_flag.
     */
    public HashMap<String, Object> create(ReconJob job, String userName, Profile profile, HashMap reconData,
                                          EventAttributes eventAttribs, ReconEvent event) {
        saveJob(job);
        // MIN always yields one row, with NULL when no batch is receiving. firstLong turns that
        // NULL into null, which starts a new batch. With several receiving batches, the oldest key
        // is filled first.
        Long rbKey = template.executeQuery("SELECT MIN(RB_KEY) FROM RECON_BATCHES WHERE RJ_KEY = ? AND RB_PROFILE_NAME = ?"
                                           + " AND RB_BATCH_STATUS = 'Receiving Events'",
                                           new Object[] { job.getRjKey(), profile.getName() }, firstLong());
        if (rbKey == null) {
            rbKey = createBatch(job, profile, "Receiving Events");
        }
        String status = event.getReStatus();
        // A status already on the event is kept. Otherwise an unfinished event is 'Event
        // Received'. A finished one is 'Event Deferred' when its action date is still in the
        // future, and 'Data Received' otherwise, including when it has no action date.
        if (status == null) {
            Date actionDate = eventAttribs.getActionDate();
            status = !eventAttribs.isEventFinished() ? "Event Received"
                : actionDate != null && actionDate.getTime() > System.currentTimeMillis() ? "Event Deferred" : "Data Received";
        }
        Long reKey = createEvent(job, rbKey, userName, profile, status, eventAttribs.getChangeType().toString(),
                                 eventAttribs.getActionDate(), reconData);
        template.executeUpdate("UPDATE RECON_BATCHES SET RB_EVENT_CNT = RB_EVENT_CNT + 1, RB_EVT_OPEN_CNT = RB_EVT_OPEN_CNT + 1"
                               + " WHERE RB_KEY = ?", new Object[] { rbKey });
        // This runs after every event. It changes a row, and so reports complete, only once the
        // event count has reached the profile's batch size. With a batch size of 3, the third
        // event's call returns true. From then on the batch is no longer 'Receiving Events', so
        // the next event opens a new batch.
        boolean complete = template.executeUpdate("UPDATE RECON_BATCHES SET RB_BATCH_STATUS = 'Ready for Processing'"
                                                  + " WHERE RB_KEY = ? AND RB_EVENT_CNT >= ?",
                                                  new Object[] { rbKey, profile.getBatchSize() }) > 0;
        HashMap<String, Object> details = new HashMap<String, Object>();
        details.put("eventID", reKey);
        details.put("batchID", rbKey);
        details.put("status", status);
        details.put("batch_complete_flag", complete);
        return details;
    }

    /**
     * Makes one batch of the events of the input data given (each a list of the input data, the
     * event, its change log columns, its multi-language data and the original input), each with
     * its data in the staging tables; an event that fails, after as many tries as given, is added
     * to the failed ones. The batch is ready for processing when so asked. Gives its key.
     */
    public Long generateEventsForBatch(ArrayList<FailedInputData> failed, Profile profile, ReconJob job, String dateFormat,
                                       int retryCount, Form form, List<List> inputData, boolean ready) {
        saveJob(job);
        Long rbKey = createBatch(job, profile, ready ? "Ready for Processing" : "Receiving Events");
        long count = 0;
        for (List data : inputData) {
            InputData input = (InputData) data.get(0);
            ReconEvent event = (ReconEvent) data.get(1);
            // Each event gets up to retryCount tries, counting from 1; a retryCount of 0 or 1
            // still allows one try. A successful try breaks out, and so does the last failed one
            // after recording the input as failed.
            for (int tries = 1; ; tries++) {
                Long reKey = null;
                try {
                    reKey = createEvent(job, rbKey, null, profile, event.getReStatus(), input.getChangeType().toString(),
                                        input.getActionDate(), new HashMap(input.getReconData()));
                    // Marks the event as holding all values of its multi-valued attributes.
                    if (input.hasAllMultiValueData()) {
                        template.executeUpdate("UPDATE RECON_EVENTS SET MULTI_ATTR_ALL_DATA = TRUE WHERE RE_KEY = ?",
                                               new Object[] { reKey });
                    }
                    if (input.getMultiValueData() != null) {
                        // Only the child forms that the input has data for get rows.
                        for (Form child : form.getForm()) {
                            List childData = input.getMultiValueData().get(child.getName());
                            if (childData != null) {
                                processChildData(profile, child, childData, reKey, null);
                            }
                        }
                    }
                    createEntity((HashMap<String, HashMap<String, Object>>) data.get(3), reKey,
                                 (HashMap<String, String>) data.get(2), profile);
                    count++;
                    break;
                } catch (RuntimeException e) {
                    // A try that failed after its RECON_EVENTS row was written removes that row
                    // and every staging row written for it. A later try then starts from nothing
                    // and leaves no duplicate rows under a second RE_KEY.
                    if (reKey != null) {
                        removeEvent(profile, form, input, (Map) data.get(3), reKey);
                    }
                    if (tries >= retryCount) {
                        failed.add(new FailedInputData(input, e));
                        break;
                    }
                }
            }
        }
        // The counts are set once, to the events that succeeded. Removed events are never counted,
        // so both counts equal the number of events left in the batch.
        template.executeUpdate("UPDATE RECON_BATCHES SET RB_EVENT_CNT = ?, RB_EVT_OPEN_CNT = ? WHERE RB_KEY = ?",
                               new Object[] { count, count, rbKey });
        return rbKey;
    }

    /** Removes the event of the key and its rows in the staging tables that its data was written to. */
    private void removeEvent(Profile profile, Form form, InputData input, Map mlsData, Long reKey) {
        Object[] key = new Object[] { reKey };
        String where = " WHERE " + Form.KEY_COLUMN + " = ?";
        // This mirrors the early return of createEntity: rows are deleted from the multi-language
        // table only when data was given for it.
        if (mlsData != null && !mlsData.isEmpty()) {
            template.executeUpdate("DELETE FROM " + profile.getForm().getMlsStagingTable() + where, key);
        }
        // This mirrors the child loop of generateEventsForBatch: only the child tables that
        // received data are touched.
        if (input.getMultiValueData() != null) {
            for (Form child : form.getForm()) {
                if (input.getMultiValueData().get(child.getName()) != null) {
                    template.executeUpdate("DELETE FROM " + child.getStagingTableName() + where, key);
                }
            }
        }
        // The event row is deleted last, after all staging rows that carry its key.
        template.executeUpdate("DELETE FROM " + profile.getForm().getStagingTableName() + where, key);
        template.executeUpdate("DELETE FROM RECON_EVENTS WHERE RE_KEY = ?", key);
    }

    /** Stores the multi-language data of the event (staging column to value by locale), a row per locale. */
    public void createEntity(HashMap<String, HashMap<String, Object>> mlsData, Long reKey,
                             HashMap<String, String> changeLogColMap, Profile profile) {
        if (mlsData == null || mlsData.isEmpty()) {
            return;
        }
        // Pivots column -> (locale -> value) into one row per locale. For example, {NAME: {en: A,
        // fr: B}, DESC: {en: C}} gives en: NAME=A, DESC=C and fr: NAME=B. Linked maps keep the
        // first-seen order of locales and columns.
        Map<String, Map<String, Object>> byLocale = new LinkedHashMap<String, Map<String, Object>>();
        for (Map.Entry<String, HashMap<String, Object>> column : mlsData.entrySet()) {
            for (Map.Entry<String, Object> value : column.getValue().entrySet()) {
                if (!byLocale.containsKey(value.getKey())) {
                    byLocale.put(value.getKey(), new LinkedHashMap<String, Object>());
                }
                byLocale.get(value.getKey()).put(column.getKey(), value.getValue());
            }
        }
        for (Map.Entry<String, Map<String, Object>> locale : byLocale.entrySet()) {
            Map<String, Object> row = locale.getValue();
            row.put(Form.KEY_COLUMN, reKey);
            row.put("LOCALE_CODE", locale.getKey());
            insert(profile.getForm().getMlsStagingTable(), row);
        }
    }

    /** Stores the rows of the event's data of the child form in its staging table. */
    public void processChildData(Profile profile, Form childForm, List<Map<String, Serializable>> childData, long reKey,
                                 Long parentKey) {
        for (Map<String, Serializable> data : childData) {
            Map<String, Object> row = stagingRow(childForm, data);
            // Every child row carries the event's key, as the main staging row does.
            row.put(Form.KEY_COLUMN, reKey);
            insert(childForm.getStagingTableName(), row);
        }
    }

    /** The rows of the child form's table under the parent row, by the names of the form's attributes. */
    public List<Map<String, Serializable>> getChildDataFromOIM(final Form childForm, String table, String parentKeyColumn,
                                                            Long parentKey) {
        return template.executeQuery("SELECT * FROM " + table + " WHERE " + parentKeyColumn + " = ?", new Object[] { parentKey },
                                     new QueryProcessor<List<Map<String, Serializable>>>() {
                public List<Map<String, Serializable>> process(ResultSet rs) throws Exception {
                    List<Map<String, Serializable>> rows = new ArrayList<Map<String, Serializable>>();
                    while (rs.next()) {
                        Map<String, Serializable> row = new HashMap<String, Serializable>();
                        for (TargetAttribute ta : childForm.getMappedAttributes()) {
                            // Each value is read from the column of the attribute's field and
                            // stored under the attribute's descriptive name. Only the mapped
                            // attributes are read.
                            row.put(ta.getOIMDescName(), (Serializable) rs.getObject(ta.getOIMAttribute().getFieldName()));
                        }
                        rows.add(row);
                    }
                    return rows;
                }
            });
    }

    /** The process (ORC_KEY) of the account of the key; -1 when there is none. */
    public long getOrcKeyFromObjectInstUserKey(long oiuKey) {
        Long orcKey = template.executeQuery("SELECT ORC_KEY FROM OIU WHERE OIU_KEY = ?", new Object[] { oiuKey }, firstLong());
        // -1 stands for no account instance of the key.
        return orcKey == null ? -1 : orcKey;
    }

    /** The value of the column of the IT resource (SVR) whose other column has the value given; null when none. */
    public Object getDataFromSVRTable(String column, String byColumn, String value) {
        return template.executeQuery("SELECT " + column + " FROM SVR WHERE " + byColumn + " = ?", new Object[] { value },
                                     new QueryProcessor<Object>() {
                public Object process(ResultSet rs) throws Exception {
                    return rs.next() ? rs.getObject(1) : null;
                }
            });
    }

    /** The values of the columns of the table's first row whose search column has the value; empty when none. */
    public Vector getDataFromTargetTable(String table, final List<String> columns, String searchColumn, String searchValue) {
        StringBuilder sql = new StringBuilder("SELECT ");
        for (String column : columns) {
            sql.append(column).append(", ");
        }
        // Drops the last ", ". For columns [A, B], table T and search column C, this gives "SELECT
        // A, B FROM T WHERE C = ?". The list must name at least one column.
        sql.setLength(sql.length() - 2);
        sql.append(" FROM ").append(table).append(" WHERE ").append(searchColumn).append(" = ?");
        return template.executeQuery(sql.toString(), new Object[] { searchValue }, new QueryProcessor<Vector>() {
                public Vector process(ResultSet rs) throws Exception {
                    Vector values = new Vector();
                    // Only the first row is read; any further matching rows are ignored.
                    if (rs.next()) {
                        for (int i = 1; i <= columns.size(); i++) {
                            values.add(rs.getObject(i));
                        }
                    }
                    return values;
                }
            });
    }

    /** Ends the job: its batches still receiving events become ready for processing. Gives their keys. */
    public ArrayList<Long> endOfJob(Long rjKey) {
        ArrayList<Long> batches = template.executeQuery("SELECT RB_KEY FROM RECON_BATCHES WHERE RJ_KEY = ?"
                                                        + " AND RB_BATCH_STATUS = 'Receiving Events'", new Object[] { rjKey },
                                                        new QueryProcessor<ArrayList<Long>>() {
                public ArrayList<Long> process(ResultSet rs) throws Exception {
                    ArrayList<Long> keys = new ArrayList<Long>();
                    while (rs.next()) {
                        keys.add(rs.getLong(1));
                    }
                    return keys;
                }
            });
        // Each receiving batch is made ready one at a time. The job is marked 'Completed' even
        // when it has no such batches.
        for (Long rbKey : batches) {
            template.executeUpdate("UPDATE RECON_BATCHES SET RB_BATCH_STATUS = 'Ready for Processing' WHERE RB_KEY = ?",
                                   new Object[] { rbKey });
        }
        template.executeUpdate("UPDATE RECON_JOBS SET RJ_JOB_STATUS = 'Completed' WHERE RJ_KEY = ?", new Object[] { rjKey });
        return batches;
    }

    /** Records an action taken on the event in its history (RECON_HISTORY). */
    public void addHistory(Long reKey, String status, String action, String note, Long modifier) {
        template.executeUpdate("INSERT INTO RECON_HISTORY (RH_KEY, RE_KEY, RH_STATUS, RH_ACTION_PERFORMED, RH_NOTE, RH_MODIFIER,"
                               + " RH_MODIFY) VALUES (NEXT VALUE FOR RECON_HISTORY_SEQ, ?, ?, ?, ?, ?, ?)",
                               new Object[] { reKey, status, action, note, modifier, new Timestamp(System.currentTimeMillis()) });
    }

    /** The history of the event, oldest first. */
    public List<ReconHistory> searchHistoryByEventId(final long reKey) {
        // The rows are ordered by RH_KEY, which addHistory takes from RECON_HISTORY_SEQ.
        return template.executeQuery("SELECT RH_KEY, RH_STATUS, RH_ACTION_PERFORMED, RH_NOTE, RH_MODIFIER, RH_MODIFY FROM RECON_HISTORY"
                                     + " WHERE RE_KEY = ? ORDER BY RH_KEY", new Object[] { reKey },
                                     new QueryProcessor<List<ReconHistory>>() {
                public List<ReconHistory> process(ResultSet rs) throws Exception {
                    List<ReconHistory> history = new ArrayList<ReconHistory>();
                    while (rs.next()) {
                        // A NULL modifier stays null rather than becoming 0.
                        long modifierValue = rs.getLong(5);
                        Long modifier = rs.wasNull() ? null : modifierValue;
                        history.add(new ReconHistory(rs.getLong(1), new ReconEvent(reKey), rs.getString(2), rs.getString(3),
                                                     rs.getString(4), modifier, rs.getTimestamp(6)));
                    }
                    return history;
                }
            });
    }

    /** The number of events that the criteria find. */
    public long getSearchResultCount(ReconSearchCriteria criteria) {
        ReportQuery query = new ReportQuery(ReconEvent.class, new ExpressionBuilder());
        query.setSelectionCriteria(selection(query.getExpressionBuilder(), criteria));
        query.addCount();
        query.setShouldReturnSingleValue(true);
        return ((Number) Platform.getToplinkSession().executeQuery(query)).longValue();
    }

    /**
     * The events that the criteria find, sorted by the attributes given (ascending or not), from
     * the index given (0 the first) and at most as many as the size.
     */
    @SuppressWarnings("unchecked")
    public List<ReconEvent> search(ReconSearchCriteria criteria, Vector order, boolean ascending, int minIndex, int size) {
        ReadAllQuery query = new ReadAllQuery(ReconEvent.class);
        query.setSelectionCriteria(selection(query.getExpressionBuilder(), criteria));
        if (order != null) {
            for (Object attribute : order) {
                Expression sort = query.getExpressionBuilder().get(attribute.toString());
                query.addOrdering(ascending ? sort.ascending() : sort.descending());
            }
        }
        // Reads the events from the database rather than the session's cache, so changes made by
        // the plain SQL updates of this class are seen.
        query.refreshIdentityMapResult();
        // paged here: the database's dialect takes no LIMIT clause
        List<ReconEvent> events = (List<ReconEvent>) Platform.getToplinkSession().executeQuery(query);
        // All matching events are read, then a slice is taken. For example, with 25 events,
        // minIndex 20 and size 10, the slice is 20 to 24. A minIndex at or beyond the end gives an
        // empty list.
        return new ArrayList<ReconEvent>(events.subList(Math.min(minIndex, events.size()),
                                                        Math.min(minIndex + size, events.size())));
    }

    /** Assigns the events to the user or role (group) given, as the user of the login did. */
    public boolean performEventAssignment(ArrayList<Long> reKeys, String usrLogin, long usrKey, long ugpKey) {
        // The modifier is looked up once for all events; it is null when no user has the login.
        Long modifier = searchUserKey(usrLogin);
        for (Long reKey : reKeys) {
            new ReconActionDao().addEventAssignment(new ReconEvent(reKey), usrKey, ugpKey);
            addHistory(reKey, null, "Event Assigned", null, modifier);
        }
        return true;
    }

    /** Sets the status of the events (such as Event Closed) with the reason given as their note. */
    public boolean performStatusUpdate(ArrayList<Long> reKeys, String action, String status, String reason) {
        for (Long reKey : reKeys) {
            template.executeUpdate("UPDATE RECON_EVENTS SET RE_STATUS = ?, RE_REASON = ?, RE_MODIFY = ? WHERE RE_KEY = ?",
                                   new Object[] { status, reason, new Timestamp(System.currentTimeMillis()), reKey });
            // The reason is recorded both on the event and as the note of its history. The
            // modifier is null.
            addHistory(reKey, status, action, reason, null);
        }
        return true;
    }

    /**
     * The events whose creation, update or deletion failed and that were tried fewer times than
     * the system property Recon.RetryCount allows (5 when it is not set).
     */
    public ArrayList<Long> getEventsForRetry() {
        // A property that is not a number makes parseInt throw. With a value of 3, events tried 0,
        // 1 or 2 times are found.
        String retries = Sys.getProperty("Recon.RetryCount");
        return keys("SELECT RE_KEY FROM RECON_EVENTS WHERE RE_STATUS IN ('Creation Failed', 'Update Failed', 'Delete Failed')"
                    + " AND COALESCE(RE_RETRY_COUNT, 0) < ?", retries == null ? 5 : Integer.parseInt(retries));
    }

    /**
     * The batches that hold deferred events whose action date has come, made ready for processing again with those
     * events' data received, as the action engine takes a batch and its matching the events of the batch.
     */
    public List<Long> getRunnableDeferredBatches(Long jobId, String jobName, String userName) {
        // One timestamp serves both the search and the update, so the events made 'Data Received'
        // are those whose date had come when the batches were found. Deferred events of the same
        // batch with a later date stay deferred.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        List<Long> batches = keys("SELECT DISTINCT RB_KEY FROM RECON_EVENTS WHERE RE_STATUS = 'Event Deferred' AND RE_ACTION_DATE <= ?", now);
        for (Long rbKey : batches) {
            template.executeUpdate("UPDATE RECON_EVENTS SET RE_STATUS = 'Data Received' WHERE RB_KEY = ? AND RE_STATUS = 'Event Deferred'"
                                   + " AND RE_ACTION_DATE <= ?", new Object[] { rbKey, now });
            // The whole batch is made ready, whatever its earlier status.
            template.executeUpdate("UPDATE RECON_BATCHES SET RB_BATCH_STATUS = 'Ready for Processing' WHERE RB_KEY = ?", new Object[] { rbKey });
        }
        return batches;
    }

    public List<Long> searchMatchedUsersByEventId(long reKey) {
        return keys("SELECT USR_KEY FROM RECON_USER_MATCH WHERE RE_KEY = ?", reKey);
    }

    public List<Long> searchMatchedOrgsByEventId(long reKey) {
        return keys("SELECT ACT_KEY FROM RECON_ORG_MATCH WHERE RE_KEY = ?", reKey);
    }

    public List<Long> searchMatchedRolesByEventId(long reKey) {
        return keys("SELECT UGP_KEY FROM RECON_ROLE_MATCH WHERE RE_KEY = ?", reKey);
    }

    public List<RoleMember> searchMatchedRoleMembersByEventId(long reKey) {
        List<RoleMember> members = new ArrayList<RoleMember>();
        for (Long[] row : rows("SELECT UGP_KEY, USR_KEY FROM RECON_ROLE_MEMBER_MATCH WHERE RE_KEY = ?", reKey)) {
            members.add(new RoleMember(reKey, row[0], row[1]));
        }
        return members;
    }

    public List<RoleHierarchy> searchMatchedRoleHierarchiesByEventId(long reKey) {
        List<RoleHierarchy> hierarchies = new ArrayList<RoleHierarchy>();
        for (Long[] row : rows("SELECT UGP_KEY, PARENT_UGP_KEY FROM RECON_ROLE_HIERARCHY_MATCH WHERE RE_KEY = ?", reKey)) {
            hierarchies.add(new RoleHierarchy(reKey, row[0], row[1]));
        }
        return hierarchies;
    }

    /** The accounts that matching found for the event. */
    public List<Account> searchMatchedAccountsByEventId(long reKey) {
        List<Account> accounts = new ArrayList<Account>();
        for (Long orcKey : keys("SELECT ORC_KEY FROM RECON_ACCOUNT_MATCH WHERE RE_KEY = ?", reKey)) {
            accounts.add(searchAccountByKey(orcKey));
        }
        return accounts;
    }

    /** The account of the process (ORC_KEY): its owner and status. */
    public Account searchAccountByKey(final Long orcKey) {
        // The outer joins still give a row for a process with no account instance: owner and
        // status are then null. A key with no process at all gives an account holding only that
        // key.
        return template.executeQuery("SELECT OIU.USR_KEY, ORC.ACT_KEY, OST.OST_STATUS FROM ORC LEFT OUTER JOIN OIU ON"
                                     + " OIU.ORC_KEY = ORC.ORC_KEY LEFT OUTER JOIN OST ON OST.OST_KEY = OIU.OST_KEY"
                                     + " WHERE ORC.ORC_KEY = ?", new Object[] { orcKey }, new QueryProcessor<Account>() {
                public Account process(ResultSet rs) throws Exception {
                    if (!rs.next()) {
                        return new Account(orcKey, null, null, null);
                    }
                    // getLong gives 0 for NULL, so wasNull is checked right after each read to
                    // tell the two apart.
                    long usrKey = rs.getLong(1);
                    Long owner = rs.wasNull() ? null : usrKey;
                    long actKey = rs.getLong(2);
                    return new Account(orcKey, owner, rs.wasNull() ? null : actKey, rs.getString(3));
                }
            });
    }

    /** The values of the columns of the event's row in the staging table; empty when it has none. */
    public Vector getDataFromTargetTable(long reKey, String stagingTable, List<String> columns) {
        return getDataFromTargetTable(stagingTable, columns, Form.KEY_COLUMN, String.valueOf(reKey));
    }

    private static Expression selection(ExpressionBuilder event, ReconSearchCriteria criteria) {
        // Criteria that are null or hold no expressions give a null selection, which finds every
        // event. Otherwise each attribute must equal its value, all joined by AND.
        Expression selection = null;
        if (criteria != null) {
            for (Map.Entry<String, Object> expression : criteria.getExpressions().entrySet()) {
                Expression equal = event.get(expression.getKey()).equal(expression.getValue());
                selection = selection == null ? equal : selection.and(equal);
            }
        }
        return selection;
    }

    private ArrayList<Long> keys(String sql, Object... params) {
        ArrayList<Long> keys = new ArrayList<Long>();
        for (Long[] row : rows(sql, params)) {
            keys.add(row[0]);
        }
        return keys;
    }

    /** The rows of the query, each column read as a number (null where the column is). */
    public List<Long[]> rows(String sql, Object... params) {
        return template.executeQuery(sql, params, new QueryProcessor<List<Long[]>>() {
                public List<Long[]> process(ResultSet rs) throws Exception {
                    List<Long[]> rows = new ArrayList<Long[]>();
                    int count = rs.getMetaData().getColumnCount();
                    while (rs.next()) {
                        Long[] row = new Long[count];
                        for (int i = 0; i < count; i++) {
                            // getLong gives 0 for NULL; wasNull keeps a NULL as null instead of 0.
                            long value = rs.getLong(i + 1);
                            row[i] = rs.wasNull() ? null : value;
                        }
                        rows.add(row);
                    }
                    return rows;
                }
            });
    }

    private void saveJob(ReconJob job) {
        // This inserts the job, or updates the row whose RJ_KEY already exists. Each call sets the
        // status to 'Running', so a job that endOfJob marked 'Completed' is 'Running' again when
        // more events are created for it.
        template.executeUpdate("MERGE INTO RECON_JOBS (RJ_KEY, RJ_NAME, RJ_JOB_STATUS) KEY (RJ_KEY) VALUES (?, ?, 'Running')",
                               new Object[] { job.getRjKey(), job.getRjName() });
    }

    private Long createBatch(ReconJob job, Profile profile, String status) {
        // The key is taken from the sequence before the insert so that it can be returned without
        // reading the row back.
        Long rbKey = template.executeQuery("SELECT NEXT VALUE FOR RECON_BATCHES_SEQ", firstLong());
        template.executeUpdate("INSERT INTO RECON_BATCHES (RB_KEY, RJ_KEY, RB_PROFILE_NAME, RB_BATCH_STATUS, RB_EVENT_CNT,"
                               + " RB_EVT_OPEN_CNT, RB_START_TIME) VALUES (?, ?, ?, ?, 0, 0, ?)",
                               new Object[] { rbKey, job.getRjKey(), profile.getName(), status,
                                              new Timestamp(System.currentTimeMillis()) });
        return rbKey;
    }

    /** A row of RECON_EVENTS, with the event's data in the profile's staging table. */
    private Long createEvent(ReconJob job, Long rbKey, String userName, Profile profile, String status, String changeType,
                             Date actionDate, Map<String, Serializable> reconData) {
        Long reKey = template.executeQuery("SELECT NEXT VALUE FOR RECON_EVENTS_SEQ", firstLong());
        // Without a user name there is no lookup, and the creator is null. An unknown login also
        // gives null.
        Long creator = userName == null ? null : searchUserKey(userName);
        template.executeUpdate("INSERT INTO RECON_EVENTS (RE_KEY, RJ_KEY, RB_KEY, RE_ENTITY_TYPE, RE_STATUS, RE_CHANGE_TYPE,"
                               + " RE_ACTION_DATE, RE_CREATE, RE_CREATOR, RE_MODIFIER, OBJ_KEY, RE_RETRY_COUNT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)",
                               new Object[] { reKey, job.getRjKey(), rbKey, profile.getResourceType().toString(), status,
                                              changeType, actionDate == null ? null : new Timestamp(actionDate.getTime()),
                                              new Timestamp(System.currentTimeMillis()), creator, creator,
                                              new ReconActionDao().getOBJKey(profile.getName()) });
        // With no data, the event has no row in the main staging table.
        if (reconData != null) {
            Map<String, Object> row = stagingRow(profile.getForm(), reconData);
            row.put(Form.KEY_COLUMN, reKey);
            insert(profile.getForm().getStagingTableName(), row);
        }
        return reKey;
    }

    /**
     * The staging columns of the form's attributes that the data (by attribute name) holds, and the
     * indexes of the attributes that a change log event changes.
     */
    private static Map<String, Object> stagingRow(Form form, Map<String, ? extends Serializable> data) {
        // The linked map keeps the form's attribute order for the insert's columns.
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (TargetAttribute ta : form.getTargetAttributes()) {
            String name = ta.getOIMDescName();
            // Only attributes the data holds become columns. An attribute held with a null value
            // is written as NULL, and an absent one is left to the table.
            if (data.containsKey(name)) {
                Object value = data.get(name);
                // A java.util.Date is stored as a Timestamp, so the time of day is kept.
                row.put(ta.getStagingField().getName(), value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
            }
        }
        // The indexes of changed attributes, in change log events, are stored under their own name
        // as a column.
        if (data.containsKey(Constants.CHGLOGATTR_IDXLST)) {
            row.put(Constants.CHGLOGATTR_IDXLST, data.get(Constants.CHGLOGATTR_IDXLST));
        }
        return row;
    }

    private void insert(String table, Map<String, Object> row) {
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (");
        StringBuilder values = new StringBuilder(") VALUES (");
        for (String column : row.keySet()) {
            sql.append(column).append(", ");
            values.append("?, ");
        }
        // Drops the trailing ", " of both lists. The row must hold at least one column; every
        // caller adds the key column, so it does.
        sql.setLength(sql.length() - 2);
        values.setLength(values.length() - 2);
        // Columns and values come from the same map, so their orders match.
        template.executeUpdate(sql.append(values).append(")").toString(), row.values().toArray());
    }

    private static QueryProcessor<Long> firstLong() {
        return new QueryProcessor<Long>() {
            public Long process(ResultSet rs) throws Exception {
                // Gives null both when there is no row and when the first column is NULL.
                if (!rs.next()) {
                    return null;
                }
                long value = rs.getLong(1);
                return rs.wasNull() ? null : value;
            }
        };
    }
}
