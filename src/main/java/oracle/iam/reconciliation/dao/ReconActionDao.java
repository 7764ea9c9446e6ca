package oracle.iam.reconciliation.dao;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import Thor.API.Operations.tcOrganizationOperationsIntf;
import Thor.API.Operations.tcUserOperationsIntf;

import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.util.XLDatabase;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.reconciliation.api.ChangeType;
import oracle.iam.reconciliation.config.vo.Action;
import oracle.iam.reconciliation.config.vo.ActionRule;
import oracle.iam.reconciliation.config.vo.Condition;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.dao.event.EventMgmtDao;
import oracle.iam.reconciliation.dao.event.ReconBatch;
import oracle.iam.reconciliation.dao.event.ReconEvent;
import oracle.iam.reconciliation.impl.ActionEngine;
import oracle.iam.reconciliation.impl.Constants;
import oracle.iam.reconciliation.impl.EntityTypeHandler;
import oracle.iam.reconciliation.impl.ProcessResult;
import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;
import oracle.iam.reconciliation.utils.Utility;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;

/**
 * The queries that reconciliation's actions and transformers run on the product's tables: the keys
 * of resource objects and their statuses, organizations, users and role categories by name; the
 * events and batches (RECON_EVENTS, RECON_BATCHES), their notes, statuses and history; and the
 * matching of events, which keeps what the profile's rules find in the RECON_*_MATCH tables and
 * sets the event's status from the number found. The rules are SQL conditions on the target's
 * table and the profile's staging table, whose row of the event is the one of its RE_KEY.
 */
public class ReconActionDao {

    private final DBAccessTemplate template = new DBAccessTemplate();

    /** The key of the resource object named; null when there is none. */
    public Long getOBJKey(String objName) {
        return getLong("SELECT OBJ_KEY FROM OBJ WHERE OBJ_NAME = ?", objName);
    }

    /** The key of the status of the resource object named; null when it has no such status. */
    public Long getOSTKey(String status, String objName) {
        return getLong("SELECT OST.OST_KEY FROM OST, OBJ WHERE OST.OBJ_KEY = OBJ.OBJ_KEY AND OST.OST_STATUS = ?"
                       + " AND OBJ.OBJ_NAME = ?", status, objName);
    }

    /** The key of the organization named; null when there is none. */
    public Long getActKeyFromOrgName(String orgName) {
        return getLong("SELECT ACT_KEY FROM ACT WHERE ACT_NAME = ?", orgName);
    }

    /** The key of the user of the login (in any case); null when there is none. */
    public Long getUserIdFromLogin(String login) {
        // Both sides are upper-cased so that the login matches in any case.
        return getLong("SELECT USR_KEY FROM USR WHERE UPPER(USR_LOGIN) = UPPER(?)", login);
    }

    /** The key of the user of the directory entry (DN, in any case); null when there is none. */
    public Long getUserIdFromDN(String dn) {
        return getLong("SELECT USR_KEY FROM USR WHERE UPPER(USR_LDAP_DN) = UPPER(?)", dn);
    }

    /** The login of the user of the key; null when there is none. */
    public String getUserLoginFromId(Long usrKey) {
        return template.executeQuery("SELECT USR_LOGIN FROM USR WHERE USR_KEY = ?", new Object[] { usrKey },
                                     new QueryProcessor<String>() {
                public String process(ResultSet rs) throws Exception {
                    // Only the first row is read.
                    return rs.next() ? rs.getString(1) : null;
                }
            });
    }

    /** The key of the role category named; null when there is none. */
    public Long getCategoryIdForName(String categoryName) {
        return getLong("SELECT ROLE_CATEGORY_KEY FROM ROLE_CATEGORY WHERE ROLE_CATEGORY_NAME = ?", categoryName);
    }

    /** The event of the key, read again from the database; null when there is none. */
    public ReconEvent getEvent(long reKey) {
        return new EventMgmtDao().searchEventById(reKey);
    }

    /** The event with what the database holds now. */
    public ReconEvent refreshEvent(ReconEvent event) {
        return (ReconEvent) Platform.getToplinkSession().refreshObject(event);
    }

    /** The batch of the key, read again from the database; null when there is none. */
    public ReconBatch getBatch(long rbKey) {
        ReadObjectQuery query = new ReadObjectQuery(ReconBatch.class);
        query.setSelectionCriteria(query.getExpressionBuilder().get("rbKey").equal(rbKey));
        // Overwrites any cached batch with the database's values instead of giving the cached one
        // back.
        query.refreshIdentityMapResult();
        return (ReconBatch) Platform.getToplinkSession().executeQuery(query);
    }

    /** The batch with what the database holds now. */
    public ReconBatch refreshBatch(ReconBatch batch) {
        return (ReconBatch) Platform.getToplinkSession().refreshObject(batch);
    }

    /** The events of the batch, read again from the database. */
    @SuppressWarnings("unchecked")
    public List<ReconEvent> getEventsByBatchId(Long rbKey) {
        ExpressionBuilder event = new ExpressionBuilder();
        ReadAllQuery query = new ReadAllQuery(ReconEvent.class, event.get("reconBatch").get("rbKey").equal(rbKey));
        query.refreshIdentityMapResult();
        return new ArrayList<ReconEvent>((Vector<ReconEvent>) Platform.getToplinkSession().executeQuery(query));
    }

    /** The note of the event: what processing started, then the failure's trace if any. */
    public void updateEventNote(ReconEvent event, Throwable t, ProcessResult result) {
        String note = result.toString() + Utility.getExceptionTrace(t);
        template.executeUpdate("UPDATE RECON_EVENTS SET RE_NOTE = ? WHERE RE_KEY = ?", new Object[] { note, event.getReKey() });
        event.setReNote(note);
    }

    /** The note of the batch: what processing started, then the failure's trace if any. */
    public void updateBatchNote(ReconBatch batch, Throwable t, ProcessResult result) {
        String note = result.toString() + Utility.getExceptionTrace(t);
        template.executeUpdate("UPDATE RECON_BATCHES SET RB_NOTE = ? WHERE RB_KEY = ?", new Object[] { note, batch.getRbKey() });
        batch.setRbNote(note);
    }

    /** Records the action in the event's history (RECON_HISTORY), with its status and note, under the acting user. */
    public void updateHistory(ReconEvent event, String action) {
        String login = ContextManager.getOIMUser();
        new EventMgmtDao().addHistory(event.getReKey(), event.getReStatus(), action, event.getReNote(),
                                      login == null ? null : getUserIdFromLogin(login));
    }

    /** Records the action taken on the event in its history; none when no action is named. */
    public void addActionHistory(ReconEvent event, String actionLog) {
        if (actionLog != null) {
            updateHistory(event, actionLog);
        }
    }

    /**
     * Sets the event's note and, when one is given, its status, as changed by the modifier, and
     * records the action in its history.
     */
    public void setEventStatus(ReconEvent event, Long modifier, String status, String note, String actionLog) {
        if (status != null) {
            event.setReStatus(status);
        }
        // A null status keeps the event's current status, and that status is written back. The
        // note is always overwritten, even with null.
        template.executeUpdate("UPDATE RECON_EVENTS SET RE_STATUS = ?, RE_NOTE = ?, RE_MODIFIER = ?, RE_MODIFY = ? WHERE RE_KEY = ?",
                               new Object[] { event.getReStatus(), note, modifier,
                                              new Timestamp(System.currentTimeMillis()), event.getReKey() });
        event.setReNote(note);
        addActionHistory(event, actionLog);
    }

    /** Sets the event's status and note and starts its count of retries again. */
    public void resetRetryCount(ReconEvent event, Long modifier, String status, String note) {
        // The count is reset before the status is set. No history is recorded because no action
        // log is passed.
        template.executeUpdate("UPDATE RECON_EVENTS SET RE_RETRY_COUNT = 0 WHERE RE_KEY = ?", new Object[] { event.getReKey() });
        setEventStatus(event, modifier, status, note, null);
    }

    /** Assigns the event to a user or a role (group) to act on it by hand. */
    public void addEventAssignment(ReconEvent event, Long usrKey, Long ugpKey) {
        template.executeUpdate("INSERT INTO RECON_EVENT_ASSIGNMENT (RE_KEY, USR_KEY, UGP_KEY, REA_CREATE) VALUES (?, ?, ?, ?)",
                               new Object[] { event.getReKey(), usrKey, ugpKey, new Timestamp(System.currentTimeMillis()) });
    }

    /** The key and active version of the form (SDK) of the table: sdk_key, sdk_active_version. */
    public HashMap<String, Long> getSdkDetails(String tableName) {
        return template.executeQuery("SELECT SDK_KEY, SDK_ACTIVE_VERSION FROM SDK WHERE UPPER(SDK_NAME) = UPPER(?)",
                                     new Object[] { tableName }, new QueryProcessor<HashMap<String, Long>>() {
                public HashMap<String, Long> process(ResultSet rs) throws Exception {
                    HashMap<String, Long> details = new HashMap<String, Long>();
                    // No form of that name gives an empty map, so callers get a null sdk_key.
                    if (rs.next()) {
                        details.put("sdk_key", rs.getLong(1));
                        details.put("sdk_active_version", rs.getLong(2));
                    }
                    return details;
                }
            });
    }

    /** Matches the users of the event ("EVENT") or of the batch's new events ("BATCH"). */
    public boolean executeUserMatch(Long modifier, Long key, String type, Profile profile) {
        // For a batch, only the events still in status 'Data Received' are matched.
        for (Long reKey : eventsToMatch(key, type)) {
            matchUsers(reKey, profile, profile.getForm().getMatchingRule());
        }
        return true;
    }

    /** Matches the organizations of the event. */
    public boolean executeOrgMatch(ReconEvent event, Profile profile) {
        matchOrgs(event.getReKey(), profile, profile.getForm().getMatchingRule());
        return true;
    }

    /** Matches the roles of the event ("EVENT") or of the batch's new events ("BATCH"). */
    public boolean executeRoleMatch(Long modifier, Long key, String type, Profile profile) {
        String stg = profile.getForm().getStagingTableName();
        for (Long reKey : eventsToMatch(key, type)) {
            // The profile's rule is SQL wrapped in parentheses, so an OR inside it cannot escape
            // the RE_KEY condition on the staging table.
            match(reKey, "SELECT UGP.UGP_KEY FROM UGP, " + stg + " WHERE " + stg + ".RE_KEY = ? AND ("
                  + profile.getForm().getMatchingRule() + ")", new Object[] { reKey }, "RECON_ROLE_MATCH",
                  new String[] { "UGP_KEY" }, "Single Role Match Found", "Multiple Roles Match Found", "No Role Match Found");
        }
        return true;
    }

    /**
     * Matches the role grants (USG) of the event or batch: the user that the form's rule finds and
     * the role that the profile's rule finds are kept as the event's match; a single one is a
     * grant found when the user holds the role, else no grant found (the grant to make).
     */
    public boolean executeRoleMemberMatch(Long modifier, Long key, String type, Profile profile) {
        String stg = profile.getForm().getStagingTableName();
        for (Long reKey : eventsToMatch(key, type)) {
            match(reKey, "SELECT UGP.UGP_KEY, USR.USR_KEY FROM USR, UGP, " + stg + " WHERE " + stg
                  + ".RE_KEY = ? AND USR.USR_STATUS != 'Deleted' AND (" + profile.getForm().getMatchingRule() + ") AND ("
                  + profile.getMatchingRule() + ")", new Object[] { reKey }, "RECON_ROLE_MEMBER_MATCH",
                  new String[] { "UGP_KEY", "USR_KEY" }, "Single Role Grant Match Found", "Multiple Role Grants Match Found",
                  "No Role Grant Match Found");
            // A single match whose user does not already hold the role is turned into 'No Role
            // Grant Match Found'. Its match row stays, and the bulk grant reads it to make the
            // grant.
            template.executeUpdate("UPDATE RECON_EVENTS SET RE_STATUS = 'No Role Grant Match Found' WHERE RE_KEY = ? AND RE_STATUS ="
                                   + " 'Single Role Grant Match Found' AND NOT EXISTS (SELECT 1 FROM USG, RECON_ROLE_MEMBER_MATCH M WHERE"
                                   + " M.RE_KEY = ? AND USG.UGP_KEY = M.UGP_KEY AND USG.USR_KEY = M.USR_KEY)", new Object[] { reKey, reKey });
        }
        return true;
    }

    /**
     * Matches the role relationships (GPG) of the event or batch: the parent role that the form's
     * rule finds and the child role that the profile's rule finds are kept as the event's match; a
     * single one is a relationship found when the parent holds the child, else no relationship
     * found (the one to make).
     */
    public boolean executeRoleHierarchyMatch(Long modifier, Long key, String type, Profile profile) {
        String stg = profile.getForm().getStagingTableName();
        String role = "SELECT UGP.UGP_KEY FROM UGP, " + stg + " WHERE " + stg + ".RE_KEY = ? AND (";
        for (Long reKey : eventsToMatch(key, type)) {
            // Each subquery binds reKey once, so it is passed twice. The two subqueries are
            // crossed: one child and one parent give one row, two children and one parent give two
            // rows (Multiple). The child comes first, then the parent, as the column order
            // requires.
            match(reKey, "SELECT C.UGP_KEY, P.UGP_KEY FROM (" + role + profile.getMatchingRule() + ")) C, (" + role
                  + profile.getForm().getMatchingRule() + ")) P", new Object[] { reKey, reKey }, "RECON_ROLE_HIERARCHY_MATCH",
                  new String[] { "UGP_KEY", "PARENT_UGP_KEY" },
                  "Single Role Relationship Match Found", "Multiple Role Relationship Match Found", "No Role Relationship Match Found");
            // The same downgrade as for grants: a single pair that GPG does not hold yet becomes
            // 'No Role Relationship Match Found'.
            template.executeUpdate("UPDATE RECON_EVENTS SET RE_STATUS = 'No Role Relationship Match Found' WHERE RE_KEY = ? AND RE_STATUS ="
                                   + " 'Single Role Relationship Match Found' AND NOT EXISTS (SELECT 1 FROM GPG, RECON_ROLE_HIERARCHY_MATCH M"
                                   + " WHERE M.RE_KEY = ? AND GPG.UGP_KEY = M.UGP_KEY AND GPG.GPG_UGP_KEY = M.PARENT_UGP_KEY)",
                                   new Object[] { reKey, reKey });
        }
        return true;
    }

    public boolean executeAccountMatch(long modifier, long key, String type, Profile profile) {
        return executeAccountMatch(modifier, key, type, profile, null);
    }

    /**
     * Matches the accounts of the event or batch by the form's rule on the form's table; where
     * none is found (or an owner rule is given, such as "usr_key=42"), the owner, a user or an
     * organization, by the profile's rule and the owner rule.
     */
    public boolean executeAccountMatch(long modifier, long key, String type, Profile profile, String ownerMatchingRule) {
        Form form = profile.getForm();
        String stg = form.getStagingTableName();
        for (Long reKey : eventsToMatch(key, type)) {
            // With no status given for none, match returns false and keeps nothing when no account
            // is found, so the owner is matched instead. An owner rule given skips account
            // matching.
            if (ownerMatchingRule == null && form.getMatchingRule() != null
                && match(reKey, "SELECT " + form.getOimTableName() + ".ORC_KEY FROM " + form.getOimTableName() + ", " + stg
                         + " WHERE " + stg + ".RE_KEY = ? AND (" + form.getMatchingRule() + ")", new Object[] { reKey },
                         "RECON_ACCOUNT_MATCH", new String[] { "ORC_KEY" }, "Single Account Match Found",
                         "Multiple Accounts Match Found", null)) {
                continue;
            }
            // matchUsers and matchOrgs wrap the rule in parentheses, so the result is "(profile
            // rule) AND (owner rule)", for example "(...) AND (usr_key=42)".
            String rule = profile.getMatchingRule() + (ownerMatchingRule == null ? "" : ") AND (" + ownerMatchingRule);
            if (profile.getOwnerType() == ResourceType.Organization) {
                matchOrgs(reKey, profile, rule);
            } else {
                matchUsers(reKey, profile, rule);
            }
        }
        return true;
    }

    /**
     * Matches the rows of the event in the child staging table with the rows of the child form's
     * table under the parent row, by the child form's rule; kept in RECON_CHILD_MATCH.
     */
    public boolean executeChildMatch(Long modifier, Long reKey, Long orcKey, long parentKey, String parentKeyName,
                                     String childStagingTable, String childOimTable, Profile profile) {
        Form child = null;
        // The name is compared in any case. With no break, the last child form of that name wins.
        for (Form f : profile.getForm().getForm()) {
            if (f.getStagingTableName().equalsIgnoreCase(childStagingTable)) {
                child = f;
            }
        }
        if (child == null) {
            return false;
        }
        Long sdkKey = getSdkDetails(childOimTable).get("sdk_key");
        // The event's earlier matches for this account and form are removed first, so a rerun does
        // not add them twice.
        template.executeUpdate("DELETE FROM RECON_CHILD_MATCH WHERE RE_KEY = ? AND ORC_KEY = ? AND SDK_KEY = ?",
                               new Object[] { reKey, orcKey, sdkKey });
        // Each row pairs the staging row's _ROWID_ with the form row's key. One staging row can
        // match several form rows.
        List<Long[]> rows = keys("SELECT " + childStagingTable + "._ROWID_, " + childOimTable + "." + childOimTable + "_KEY FROM "
                                 + childOimTable + ", " + childStagingTable + " WHERE " + childStagingTable + ".RE_KEY = ? AND "
                                 + childOimTable + "." + parentKeyName + " = ? AND (" + child.getMatchingRule() + ")",
                                 reKey, parentKey);
        for (Long[] row : rows) {
            template.executeUpdate("INSERT INTO RECON_CHILD_MATCH (RE_KEY, ORC_KEY, SDK_KEY, RECON_CHILD_KEY, OIM_CHILD_KEY)"
                                   + " VALUES (?, ?, ?, ?, ?)", new Object[] { reKey, orcKey, sdkKey, row[0], row[1] });
        }
        return true;
    }

    /** The child rows matched for the event: by the key of the staging row, the keys of the form's rows. */
    public HashMap<Long, TreeSet<Long>> getChildMatch(Long reKey, Long orcKey, Long sdkKey, String childStagingTable,
                                                     String childOimTable) {
        HashMap<Long, TreeSet<Long>> matches = new HashMap<Long, TreeSet<Long>>();
        for (Long[] row : keys("SELECT RECON_CHILD_KEY, OIM_CHILD_KEY FROM RECON_CHILD_MATCH WHERE RE_KEY = ? AND ORC_KEY = ?"
                               + " AND SDK_KEY = ?", reKey, orcKey, sdkKey)) {
            // The TreeSet keeps each staging row's form keys sorted and without duplicates.
            if (!matches.containsKey(row[0])) {
                matches.put(row[0], new TreeSet<Long>());
            }
            matches.get(row[0]).add(row[1]);
        }
        return matches;
    }

    /**
     * Marks the accounts of the event's matched owner that name no provisioning mechanism as
     * found by reconciliation (rogue accounts: made on the target, not asked for).
     */
    public void executeRogueAccountProcessesing(Profile profile, Long modifier, Long reKey) {
        // Only accounts with no mechanism yet are changed, and only those of the users matched for
        // this event.
        template.executeUpdate("UPDATE OIU SET OIU_PROV_MECHANISM = 'Reconciliation' WHERE OIU_PROV_MECHANISM IS NULL"
                               + " AND USR_KEY IN (SELECT USR_KEY FROM RECON_USER_MATCH WHERE RE_KEY = ?)", new Object[] { reKey });
    }

    /**
     * Matches the users of the batch, then acts on each event as the profile's action rules say: a
     * user created where none matched (the attributes that the event's orchestration would be
     * given), the one matched changed so, its old state kept in RECON_USER_OLDSTATE, or deleted
     * (its status Deleted) for a delete event. Users are entities of the platform; table USR keeps
     * their attributes in the columns the metadata maps, which matching and the bulk post-process
     * handlers read. The event records the user and its new status ("... Failed" with the trace
     * when the write fails) and the batch is completed.
     */
    public void executeBulkUserMatchCRUD(Long modifier, Long rbKey, Profile profile) {
        // The events are read before matching, because matching moves them out of 'Data Received',
        // after which this query would find none.
        List<Long> events = eventsToMatch(rbKey, "BATCH");
        executeUserMatch(modifier, rbKey, "BATCH", profile);
        // The columns must exist before write inserts the old state into them.
        addOldStateColumns("RECON_USER_OLDSTATE", ResourceType.User);
        EntityTypeHandler handler = (Platform.getBean(ActionEngine.class)).getDefaultProcessor(profile);
        EntityManager users = Platform.getService(EntityManager.class);
        long linked = 0, failed = 0;
        for (Long reKey : events) {
            ReconEvent event = getEvent(reKey);
            String status = event.getReStatus();
            boolean delete = ChangeType.DELETE.toString().equals(event.getReChangeType());
            Action action = action(profile, status);
            // A user is created only for a no-match status whose rule says createUser, and never
            // for a DELETE or MODIFY change.
            boolean create = action == Action.createUser && status.startsWith("No") && !delete
                             && !"MODIFY".equals(event.getReChangeType());
            // Anything else goes on only for a single match with the action link. A delete event
            // under link marks the matched user Deleted.
            if (!create && !(action == Action.link && status.startsWith("Single"))) {
                continue;
            }
            try {
                // A single match leaves exactly one row, so its first key is the matched user.
                String usrKey = create ? null : String.valueOf(keys("SELECT USR_KEY FROM RECON_USER_MATCH WHERE RE_KEY = ?", reKey).get(0)[0]);
                if (delete) {
                    users.modifyEntity("User", usrKey, Collections.<String, Object>singletonMap("Status", "Deleted"));
                } else {
                    HashMap<String, Object> values = new HashMap<String, Object>(((Orchestration) handler.getOrchestration(
                        create ? Constants.CREATE : Constants.MODIFY, event, profile, create ? null : Long.valueOf(usrKey))).getParameters());
                    if (values.get("User Login") != null) {
                        values.put("User Login", values.get("User Login").toString().toUpperCase());
                    }
                    if (create && values.get("Status") == null) {
                        // A new user with no status given is made Active.
                        values.put("Status", "Active");
                    }
                    usrKey = write("User", Constants.USER_OLDSTATETABLE, reKey, usrKey, values);
                    if (create) {
                        // The user's key is known only after write has created it.
                        provisionUserResource(usrKey);
                    }
                }
                linked(reKey, create ? "Creation Succeeded" : delete ? "Delete Succeeded" : "Update Succeeded", modifier, "USR_KEY = ?",
                       Long.valueOf(usrKey));
                linked++;
            } catch (RuntimeException e) {
                failed++;
                failed(reKey, create ? "Creation Failed" : delete ? "Delete Failed" : "Update Failed", e);
            }
        }
        // Skipped events count as open. For example, 10 events with 6 linked and 1 failed leave 3
        // open.
        completeBatch(rbKey, events.size(), linked, failed);
    }

    /**
     * Matches the roles of the batch, then creates those that the profile's action rules create
     * where none matched, or changes the one matched that they link, its old state kept in
     * RECON_UGP_OLDSTATE (entities of the platform; table UGP keeps their attributes in the
     * columns the metadata maps). The batch is then completed, unless it has delete events: the
     * role handler deletes those roles and completes it.
     */
    public void executeBulkRoleMatchCRUD(Long modifier, Long rbKey, Profile profile) {
        List<Long> events = eventsToMatch(rbKey, "BATCH");
        executeRoleMatch(modifier, rbKey, "BATCH", profile);
        addOldStateColumns("RECON_UGP_OLDSTATE", ResourceType.Role);
        EntityTypeHandler handler = (Platform.getBean(ActionEngine.class)).getDefaultProcessor(profile);
        long linked = 0, failed = 0;
        boolean deletes = false;
        for (Long reKey : events) {
            ReconEvent event = getEvent(reKey);
            boolean delete = ChangeType.DELETE.toString().equals(event.getReChangeType());
            deletes |= delete;
            Action action = action(profile, event.getReStatus());
            boolean create = action == Action.createRole && event.getReStatus().startsWith("No") && !delete
                             && !"MODIFY".equals(event.getReChangeType());
            // Delete events are never acted on here and are not counted.
            if (!create && (delete || action != Action.link || !event.getReStatus().startsWith("Single"))) {
                continue;
            }
            try {
                String ugpKey = create ? null : String.valueOf(keys("SELECT UGP_KEY FROM RECON_ROLE_MATCH WHERE RE_KEY = ?", reKey).get(0)[0]);
                HashMap<String, Object> values = new HashMap<String, Object>(((Orchestration) handler.getOrchestration(
                    create ? Constants.CREATE : Constants.MODIFY, event, profile, create ? null : Long.valueOf(ugpKey))).getParameters());
                linked(reKey, create ? "Creation Succeeded" : "Update Succeeded", modifier, "UGP_KEY = ?",
                       Long.valueOf(write("Role", Constants.ROLE_OLDSTATETABLE, reKey, ugpKey, values)));
                linked++;
            } catch (RuntimeException e) {
                failed++;
                failed(reKey, create ? "Creation Failed" : "Update Failed", e);
            }
        }
        // With any delete event in the batch, the batch is left for the role handler to complete.
        if (!deletes) {
            completeBatch(rbKey, events.size(), linked, failed);
        }
    }

    /**
     * Gives the old-state table the columns that the entity type's metadata maps its attributes
     * to, of their fields' types, as the batch's post-process reads them (dates as dates, numbers as
     * numbers): the attributes added since the table was made have none yet.
     */
    private void addOldStateColumns(String table, ResourceType type) {
        EntityMetadata metadata = Platform.getService(EntityManager.class).getEntityMetadata(type.toString());
        for (String column : metadata.getAttributeMap().values()) {
            String field = metadata.getField(column) == null ? null : metadata.getField(column).getType();
            // IF NOT EXISTS makes this harmless on every run. A date field gives TIMESTAMP, a
            // number field gives NUMBER, and anything else gives VARCHAR(4000).
            template.executeUpdate("ALTER TABLE " + table + " ADD COLUMN IF NOT EXISTS " + column
                                   + ("date".equals(field) ? " TIMESTAMP" : "number".equals(field) ? " NUMBER" : " VARCHAR(4000)"), new Object[0]);
        }
    }

    /**
     * Creates the entity of the type with the values (no key given), or changes the one of the key,
     * keeping its attributes as they were in the old-state table (the base value of a value per
     * locale), under the event's key; the platform keeps the entity's row of the type's table, in the
     * columns that the metadata maps its attributes to. Gives the entity's key.
     */
    private String write(String type, String oldState, Long reKey, String key, HashMap<String, Object> values) {
        EntityManager entities = Platform.getService(EntityManager.class);
        Map<String, String> columns = entities.getEntityMetadata(type).getAttributeMap();
        if (key == null) {
            // A created entity has no old state to keep.
            key = entities.createEntity(type, values).getID();
        } else {
            StringBuilder names = new StringBuilder("RE_KEY"), marks = new StringBuilder("?");
            List<Object> old = new ArrayList<Object>(Collections.singletonList(reKey));
            HashMap<String, Object> was = entities.findEntity(type, key).getAttributes();
            // One column per attribute of the definition, in its order, named by the metadata's
            // map. RE_KEY comes first.
            for (String attribute : entities.getEntityDefinition(type).getAttributeNames()) {
                names.append(", ").append(columns.get(attribute));
                marks.append(", ?");
                old.add(base(was.get(attribute)));
            }
            // The old state is inserted before the change, so it holds the values as they were.
            template.executeUpdate("INSERT INTO " + oldState + " (" + names + ") VALUES (" + marks + ")", old.toArray());
            entities.modifyEntity(type, key, values);
        }
        return key;
    }

    /** The value, or its base value where it is one per locale. */
    private static Object base(Object value) {
        // A map of values per locale gives its entry under "base". Any other value is kept as it
        // is.
        return value instanceof Map ? ((Map<?, ?>) value).get("base") : value;
    }

    /**
     * Matches the role grants of the batch, then grants the role found to the user found where
     * the profile's action rules create a grant that does not exist, or revokes the grant found
     * for a delete event; a grant is a relation of the platform, kept by it in table USG too, which
     * matching reads. The batch is then completed.
     */
    public void executeBulkRoleMemberMatchCRUD(Long modifier, Long rbKey, Profile profile) {
        List<Long> events = eventsToMatch(rbKey, "BATCH");
        executeRoleMemberMatch(modifier, rbKey, "BATCH", profile);
        EntityManager grants = Platform.getService(EntityManager.class);
        long linked = 0, failed = 0;
        for (Long reKey : events) {
            ReconEvent event = getEvent(reKey);
            boolean delete = ChangeType.DELETE.toString().equals(event.getReChangeType());
            Action action = action(profile, event.getReStatus());
            // 'No Role Grant Match Found' also covers a user and role that were both found but not
            // granted. That single pair is the grant made.
            boolean create = action == Action.createRoleUser && "No Role Grant Match Found".equals(event.getReStatus()) && !delete;
            List<Long[]> found = keys("SELECT UGP_KEY, USR_KEY FROM RECON_ROLE_MEMBER_MATCH WHERE RE_KEY = ?", reKey);
            // Exactly one user-role pair must be found: a no-match with no rows has nothing to
            // grant. A revoke needs a delete event, the action link and a single existing grant.
            if (found.size() != 1 || !create && !(delete && action == Action.link && "Single Role Grant Match Found".equals(event.getReStatus()))) {
                continue;
            }
            Long[] grant = found.get(0);
            try {
                // The entity manager takes the keys as strings.
                List<String> roles = Arrays.asList(grant[0].toString()), users = Arrays.asList(grant[1].toString());
                if (create) {
                    grants.addRelations("RoleUser", roles, users, Arrays.asList(new HashMap<String, Object>()));
                } else {
                    grants.deleteRelations("RoleUser", roles, users, null);
                }
                // Sets the event's UGP_KEY and USR_KEY, with the values given in the same order.
                linked(reKey, create ? "Creation Succeeded" : "Delete Succeeded", modifier, "UGP_KEY = ?, USR_KEY = ?", grant[0], grant[1]);
                linked++;
            } catch (RuntimeException e) {
                failed++;
                failed(reKey, create ? "Creation Failed" : "Delete Failed", e);
            }
        }
        completeBatch(rbKey, events.size(), linked, failed);
    }

    /**
     * Matches the role relationships of the batch, then makes the parent found hold the child found
     * where the profile's action rules create a relationship that does not exist, or ends the
     * relationship found for a delete event; a relationship is a relation of the platform (parent,
     * then child), kept in table GPG too, which matching reads. The batch is then completed.
     */
    public void executeBulkRoleHierarchyMatchCRUD(Long modifier, Long rbKey, Profile profile) {
        List<Long> events = eventsToMatch(rbKey, "BATCH");
        executeRoleHierarchyMatch(modifier, rbKey, "BATCH", profile);
        EntityManager roles = Platform.getService(EntityManager.class);
        long linked = 0, failed = 0;
        for (Long reKey : events) {
            ReconEvent event = getEvent(reKey);
            boolean delete = ChangeType.DELETE.toString().equals(event.getReChangeType());
            Action action = action(profile, event.getReStatus());
            boolean create = action == Action.createRoleRole && "No Role Relationship Match Found".equals(event.getReStatus()) && !delete;
            List<Long[]> found = keys("SELECT UGP_KEY, PARENT_UGP_KEY FROM RECON_ROLE_HIERARCHY_MATCH WHERE RE_KEY = ?", reKey);
            if (found.size() != 1
                || !create && !(delete && action == Action.link && "Single Role Relationship Match Found".equals(event.getReStatus()))) {
                continue;
            }
            Long[] pair = found.get(0);
            try {
                // pair[0] is the child and pair[1] the parent. The relation is given parent first.
                List<String> parents = Arrays.asList(pair[1].toString()), children = Arrays.asList(pair[0].toString());
                if (create) {
                    roles.addRelations("RoleRole", parents, children, Arrays.asList(new HashMap<String, Object>()));
                    // GPG is written as well, because hierarchy matching reads GPG to decide
                    // whether the relationship exists.
                    template.executeUpdate("INSERT INTO GPG (UGP_KEY, GPG_UGP_KEY) VALUES (?, ?)", new Object[] { pair[0], pair[1] });
                } else {
                    roles.deleteRelations("RoleRole", parents, children, null);
                    template.executeUpdate("DELETE FROM GPG WHERE UGP_KEY = ? AND GPG_UGP_KEY = ?", new Object[] { pair[0], pair[1] });
                }
                linked(reKey, create ? "Creation Succeeded" : "Delete Succeeded", modifier, "UGP_KEY = ?, PARENT_UGP_KEY = ?", pair[0],
                       pair[1]);
                linked++;
            } catch (RuntimeException e) {
                failed++;
                failed(reKey, create ? "Creation Failed" : "Delete Failed", e);
            }
        }
        completeBatch(rbKey, events.size(), linked, failed);
    }

    /**
     * Matches the accounts of the batch, then links each event as the profile's action rules say:
     * the account found changed (its form row takes the values of the staging row) or, for a
     * delete event, revoked (the object's status Revoked), its form row as it was, with its
     * account's key and status, kept in RECON_ACCOUNT_OLDSTATE for the audit of the bulk
     * post-process; where only the owner was found, an account made for it (the object provisioned
     * to it by the legacy user operations, marked as provisioned by reconciliation, its form row).
     * The batch is then completed.
     */
    public void executeBulkAccountMatchCRUD(Long modifier, Long rbKey, Profile profile) {
        List<Long> events = eventsToMatch(rbKey, "BATCH");
        executeAccountMatch(modifier, rbKey, "BATCH", profile);
        Form form = profile.getForm();
        String table = form.getOimTableName();
        // Built once per batch. Each mapped field F from staging column S adds "F = (SELECT S FROM
        // <staging table> WHERE RE_KEY = ?)". columns and staged stay in the same order for the
        // INSERT ... SELECT.
        StringBuilder sets = new StringBuilder(), columns = new StringBuilder(), staged = new StringBuilder();
        for (TargetAttribute ta : form.getMappedAttributes()) {
            sets.append(sets.length() == 0 ? "" : ", ").append(ta.getOIMAttribute().getFieldName()).append(" = (SELECT ")
                .append(ta.getStagingField().getName()).append(" FROM ").append(form.getStagingTableName()).append(" WHERE RE_KEY = ?)");
            columns.append(", ").append(ta.getOIMAttribute().getFieldName());
            staged.append(", ").append(ta.getStagingField().getName());
        }
        long linked = 0, failed = 0;
        for (Long reKey : events) {
            ReconEvent event = getEvent(reKey);
            boolean delete = ChangeType.DELETE.toString().equals(event.getReChangeType());
            // A single user match here means no account was found but its owner was, so an account
            // is made for it, except for DELETE or MODIFY changes.
            boolean create = "Single User Match Found".equals(event.getReStatus()) && !delete && !"MODIFY".equals(event.getReChangeType());
            // Reads as (not create and not a single account match) or an action other than link.
            // Only linked events go on.
            if (!create && !"Single Account Match Found".equals(event.getReStatus()) || action(profile, event.getReStatus()) != Action.link) {
                continue;
            }
            try {
                Long orcKey;
                if (create) {
                    Long usrKey = keys("SELECT USR_KEY FROM RECON_USER_MATCH WHERE RE_KEY = ?", reKey).get(0)[0];
                    // provisionObject gives the key of the new OIU row.
                    long oiuKey = Platform.getService(tcUserOperationsIntf.class).provisionObject(usrKey, getOBJKey(profile.getName()));
                    template.executeUpdate("UPDATE OIU SET OIU_PROV_MECHANISM = 'RECONCILIATION', OIU_PROV_BY = ? WHERE OIU_KEY = ?",
                                           new Object[] { modifier, oiuKey });
                    // The new account's ORC_KEY is read from its OIU row.
                    orcKey = getLong("SELECT ORC_KEY FROM OIU WHERE OIU_KEY = ?", oiuKey);
                    PreparedStatementUtil row = new PreparedStatementUtil();
                    row.setStatement(XLDatabase.getInstance(), "INSERT INTO " + table + " (" + table + "_KEY, ORC_KEY" + columns
                                     + ") SELECT ?, ?" + staged + " FROM " + form.getStagingTableName() + " WHERE RE_KEY = ?");
                    // Parameter 1 is the form row's key, 2 the account, and 3 the event whose
                    // staging row is copied.
                    row.setPrimaryKey(1, table + "_KEY");
                    row.setLong(2, orcKey);
                    row.setLong(3, reKey);
                    row.executeUpdate();
                } else {
                    orcKey = keys("SELECT ORC_KEY FROM RECON_ACCOUNT_MATCH WHERE RE_KEY = ?", reKey).get(0)[0];
                    // The old state is kept before either the revoke or the update changes
                    // anything.
                    keepOldState(reKey, table, orcKey);
                    if (delete) {
                        // A revoke changes only the account's status; its form row stays as it
                        // was.
                        template.executeUpdate("UPDATE OIU SET OST_KEY = ? WHERE ORC_KEY = ?",
                                               new Object[] { getOSTKey("Revoked", profile.getName()), orcKey });
                    } else if (sets.length() > 0) {
                        // One reKey for each subquery in sets, then the ORC_KEY. For example, 3
                        // mapped fields give {reKey, reKey, reKey, orcKey}.
                        Object[] params = new Object[form.getMappedAttributes().size() + 1];
                        Arrays.fill(params, reKey);
                        params[params.length - 1] = orcKey;
                        template.executeUpdate("UPDATE " + table + " SET " + sets + " WHERE ORC_KEY = ?", params);
                    }
                }
                linked(reKey, create ? "Creation Succeeded" : delete ? "Delete Succeeded" : "Update Succeeded", modifier,
                       "ORC_KEY = ?, USR_KEY = (SELECT MAX(USR_KEY) FROM OIU WHERE ORC_KEY = ?), OBJ_KEY = ?", orcKey, orcKey,
                       getOBJKey(profile.getName()));
                linked++;
            } catch (Exception e) {
                failed++;
                failed(reKey, create ? "Creation Failed" : delete ? "Delete Failed" : "Update Failed", e);
            }
        }
        completeBatch(rbKey, events.size(), linked, failed);
    }

    /**
     * Keeps the account's form row as it is, with its account's key and status, as the XML of the
     * event's old state in RECON_ACCOUNT_OLDSTATE.
     */
    private void keepOldState(Long reKey, String table, Long orcKey) {
        final StringBuilder old = new StringBuilder("<AccountData><UD><UD_PARENT_TABLENAME>").append(table)
            .append("</UD_PARENT_TABLENAME>");
        template.executeQuery("SELECT U.*, OIU.OIU_KEY, OIU.OST_KEY FROM " + table + " U LEFT OUTER JOIN OIU ON OIU.ORC_KEY ="
                              + " U.ORC_KEY WHERE U.ORC_KEY = ?", new Object[] { orcKey }, new QueryProcessor<Object>() {
                public Object process(ResultSet rs) throws Exception {
                    // Only the first row is kept. Column labels become element names, and a null
                    // becomes an empty element.
                    if (rs.next()) {
                        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                            String column = rs.getMetaData().getColumnLabel(i);
                            String value = rs.getString(i);
                            // & is escaped before <, so the &lt; produced is not turned into
                            // &amp;lt;.
                            old.append('<').append(column).append('>').append(value == null ? "" : value.replace("&", "&amp;")
                                .replace("<", "&lt;")).append("</").append(column).append('>');
                        }
                    }
                    return null;
                }
            });
        template.executeUpdate("INSERT INTO RECON_ACCOUNT_OLDSTATE (RE_KEY, RE_OLD_ACCOUNT_DATA) VALUES (?, ?)",
                               new Object[] { reKey, old.append("</UD></AccountData>").toString() });
    }

    /** The action of the profile's first rule of the condition that the event's match status gives; none without one. */
    private static Action action(Profile profile, String status) {
        // A status naming "Account" gives oneProcessMatch when Single and multipleProcessMatch
        // otherwise. Other statuses give singleMatch, noMatch or multipleMatch. The first rule
        // with that condition wins.
        Condition condition = status.contains("Account") ? status.startsWith("Single") ? Condition.oneProcessMatch
                                                                                      : Condition.multipleProcessMatch
                              : status.startsWith("Single") ? Condition.singleMatch
                              : status.startsWith("No") ? Condition.noMatch : Condition.multipleMatch;
        for (ActionRule rule : profile.getActionRules().getActionRule()) {
            if (rule.getCondition() == condition) {
                return rule.getAction();
            }
        }
        return Action.none;
    }

    /**
     * Records that the bulk processing acted on the event: its status, the keys of what it acted
     * on (the columns set, then their values) and who did it.
     */
    private void linked(Long reKey, String status, Long modifier, String keys, Object... values) {
        // The order must follow the placeholders: the status, then the key values, then the
        // modifier, the time and the event. For example, linked(5, "Update Succeeded", 1, "UGP_KEY
        // = ?", 9) gives {"Update Succeeded", 9, 1, now, 5}.
        List<Object> params = new ArrayList<Object>(Arrays.asList(values));
        params.add(0, status);
        params.addAll(Arrays.asList(modifier, new Timestamp(System.currentTimeMillis()), reKey));
        template.executeUpdate("UPDATE RECON_EVENTS SET RE_STATUS = ?, " + keys + ", RE_LINK_SOURCE = 'Rule Based Linking',"
                               + " RE_MODIFIER = ?, RE_MODIFY = ? WHERE RE_KEY = ?", params.toArray());
    }

    /** Records that the bulk processing failed to act on the event: its status and the failure's trace. */
    private void failed(Long reKey, String status, Exception e) {
        // Only the status and the note change; the event's modifier is left as it was.
        template.executeUpdate("UPDATE RECON_EVENTS SET RE_STATUS = ?, RE_NOTE = ? WHERE RE_KEY = ?",
                               new Object[] { status, Utility.getExceptionTrace(e), reKey });
    }

    /** Completes the batch with the count of its events acted on, failed and left open. */
    private void completeBatch(Long rbKey, long events, long linked, long failed) {
        // The open count is the events neither linked nor failed.
        template.executeUpdate("UPDATE RECON_BATCHES SET RB_BATCH_STATUS = 'Completed', RB_EVT_AUTO_LK_CNT = ?, RB_EVT_FAILED_CNT = ?,"
                               + " RB_EVT_OPEN_CNT = ?, RB_END_TIME = ? WHERE RB_KEY = ?",
                               new Object[] { linked, failed, events - linked - failed, new Timestamp(System.currentTimeMillis()), rbKey });
    }

    /**
     * Gives a user that a batch created the process of the legacy user resource, provisioned to his organization, as the user
     * create's post-process (ProvisionXellerateUserResource) does for a user created alone.
     */
    private void provisionUserResource(String usrKey) {
        try {
            // The resource is provisioned to the user's own organization, its ACT_KEY.
            Platform.getService(tcOrganizationOperationsIntf.class).provisionObject(getLong("SELECT ACT_KEY FROM USR WHERE USR_KEY = ?",
                Long.valueOf(usrKey)), getOBJKey("Xellerate User"), Collections.singletonMap("Users.Key", usrKey));
        } catch (Exception e) {
            // Wrapped as a runtime exception so that the caller's catch records it as the event's
            // creation failure.
            throw new SuperRuntimeException(e);
        }
    }

    private void matchUsers(Long reKey, Profile profile, String rule) {
        String stg = profile.getForm().getStagingTableName();
        // Users in status Deleted are never matched.
        match(reKey, "SELECT USR.USR_KEY FROM USR, " + stg + " WHERE " + stg + ".RE_KEY = ? AND USR.USR_STATUS != 'Deleted' AND ("
              + rule + ")", new Object[] { reKey }, "RECON_USER_MATCH", new String[] { "USR_KEY" }, "Single User Match Found",
              "Multiple Users Match Found", "No User Match Found");
    }

    private void matchOrgs(Long reKey, Profile profile, String rule) {
        String stg = profile.getForm().getStagingTableName();
        match(reKey, "SELECT ACT.ACT_KEY FROM ACT, " + stg + " WHERE " + stg + ".RE_KEY = ? AND ACT.ACT_STATUS != 'Deleted' AND ("
              + rule + ")", new Object[] { reKey }, "RECON_ORG_MATCH", new String[] { "ACT_KEY" }, "Single Org Match Found",
              "Multiple Org Match Found", "No Org Match Found");
    }

    /** The event itself ("EVENT"), or the events of the batch whose data was received. */
    private List<Long> eventsToMatch(Long key, String type) {
        List<Long> events = new ArrayList<Long>();
        if ("BATCH".equals(type)) {
            for (Long[] row : keys("SELECT RE_KEY FROM RECON_EVENTS WHERE RB_KEY = ? AND RE_STATUS = 'Data Received'", key)) {
                events.add(row[0]);
            }
        } else {
            events.add(key);
        }
        return events;
    }

    /**
     * Keeps the rows that the query finds as the event's matches and sets its status from their
     * number; false, with nothing kept, when none is found and no status is given for none.
     */
    private boolean match(Long reKey, String sql, Object[] params, String matchTable, String[] columns, String single,
                          String multiple, String none) {
        List<Long[]> rows = keys(sql, params);
        // Returning here leaves the event's earlier matches and status untouched.
        if (rows.isEmpty() && none == null) {
            return false;
        }
        // Earlier matches are cleared, so a rematch replaces them instead of adding to them.
        template.executeUpdate("DELETE FROM " + matchTable + " WHERE RE_KEY = ?", new Object[] { reKey });
        StringBuilder insert = new StringBuilder("INSERT INTO ").append(matchTable).append(" (RE_KEY");
        StringBuilder values = new StringBuilder(" VALUES (?");
        for (String column : columns) {
            insert.append(", ").append(column);
            values.append(", ?");
        }
        insert.append(")").append(values).append(")");
        for (Long[] row : rows) {
            Object[] rowParams = new Object[columns.length + 1];
            rowParams[0] = reKey;
            // The query's columns must come in the order of columns, and there must be at least as
            // many of them.
            System.arraycopy(row, 0, rowParams, 1, columns.length);
            template.executeUpdate(insert.toString(), rowParams);
        }
        // No rows gives none, one row gives single, and two or more give multiple.
        String status = rows.isEmpty() ? none : rows.size() == 1 ? single : multiple;
        template.executeUpdate("UPDATE RECON_EVENTS SET RE_STATUS = ? WHERE RE_KEY = ?", new Object[] { status, reKey });
        return true;
    }

    /** The rows of the query, each column read as a number. */
    private List<Long[]> keys(String sql, Object... params) {
        return new EventMgmtDao().rows(sql, params);
    }

    private Long getLong(String sql, Object... params) {
        return template.executeQuery(sql, params, new QueryProcessor<Long>() {
                public Long process(ResultSet rs) throws Exception {
                    if (!rs.next()) {
                        return null;
                    }
                    long value = rs.getLong(1);
                    // A NULL in SQL gives null instead of the 0 that getLong returns for it.
                    return rs.wasNull() ? null : value;
                }
            });
    }
}
