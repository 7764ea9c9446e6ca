/*
 * Runs ActionTask over reconciliation batches and single events and checks the results by SQL
 * through query. Each test imports a profile given as inline XML, for users, accounts, roles, role
 * grants or role hierarchy. Most tests insert a batch, its events and their staging rows under
 * negative keys, run the task as BATCH or EVENT, then read event statuses and the changed entity
 * rows back. The helpers mapped and attribute build target attributes, and process builds the
 * object, package, process template and task rows of a reconciled change. setUp pushes a context
 * acting as user 1; tearDown deletes every profile used here and the fixed-key rows, then pops it.
 */
package oracle.iam.reconciliation.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import Thor.API.tcResultSet;
import Thor.API.Operations.tcReconciliationOperationsIntf;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AdminRoleService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.AdminRole;
import oracle.iam.platform.authopss.vo.AdminRoleMembership;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.reconciliation.api.EventAttributes;
import oracle.iam.reconciliation.api.ReconConfigService;
import oracle.iam.reconciliation.api.ReconOperationsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Batches of reconciliation events processed by the action engine's task: matched, then users
 * created, changed or deleted and accounts changed or revoked in bulk, then handed to the bulk post-process handlers.
 */
public class ReconBatchTest {

    /**
     * User profile RecUsers: staged rows in RA_RECUSERS match USR rows by upper-cased login, so
     * 'batch.ann' finds BATCH.ANN; no match creates a user, one match links. Two tests derive
     * profiles from this text by replace. They need the Org attribute's
     * "type='Number'><stagingField name='RA_ORG' type='Number'" and the closing form tag to stay
     * as they are, and RecUsers and RECUSERS to be the only spots of those names.
     */
    private static final String USERS =
        "<profile xmlns='http://www.oracle.com/oracle/iam/reconciliation/config' name='RecUsers' resourceType='User'"
        + " batchSize='10' changeType='REGULAR'><form name='RecUsers' stagingTableName='RA_RECUSERS' oimTableName='USR'>"
        + "<matchingRule>USR.USR_LOGIN = UPPER(RA_RECUSERS.RA_LOGIN)</matchingRule>" + mapped("Login", "User Login", "USR_LOGIN", "String")
        + mapped("Last", "Last Name", "USR_LAST_NAME", "String") + mapped("First", "First Name", "USR_FIRST_NAME", "String")
        + mapped("Org", "act_key", "ACT_KEY", "Number")
        + mapped("Locked", "usr_locked", "USR_LOCKED", "String") + "</form><actionRules>"
        + "<actionRule condition='noMatch' action='createUser'/><actionRule condition='singleMatch' action='link'/>"
        + "</actionRules></profile>";

    /**
     * Account profile RecBatchAcct: the outer rule finds the owning user whose login equals the
     * staged RA_UID, and the form rule finds the existing UD_RECBATCH row by UID. Server is an
     * ITResource attribute, and both a single process match and a single match link.
     */
    private static final String ACCOUNTS =
        "<profile xmlns='http://www.oracle.com/oracle/iam/reconciliation/config' name='RecBatchAcct' resourceType='Account'"
        + " ownerType='User' auditEnabled='true' batchSize='10' changeType='REGULAR'>"
        + "<matchingRule>USR.USR_LOGIN = RA_RECBATCH.RA_UID</matchingRule><form name='RecBatchAcct' stagingTableName='RA_RECBATCH'"
        + " oimTableName='UD_RECBATCH'><matchingRule>UD_RECBATCH.UD_RECBATCH_UID = RA_RECBATCH.RA_UID</matchingRule>"
        + attribute("Uid", "String") + attribute("Name", "String") + attribute("Server", "ITResource") + "</form><actionRules>"
        + "<actionRule condition='oneProcessMatch' action='link'/><actionRule condition='singleMatch' action='link'/></actionRules>"
        + "</profile>";

    @Before
    public void setUp() {
        ContextManager.pushContext();
        // Acting user key "1"; admin() swaps it for 8801 in the tests that need a system
        // administrator.
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
    }

    /** The test's profile and objects go: the legacy tables have no keys, and what is left makes other tests see it. */
    @After
    public void tearDown() throws Exception {
        try {
            // All seven profile names used in this class are tried, whichever one the current test
            // imported.
            for (String profile : Arrays.asList("RecUsers", "DisUsers", "TextOrgUsers", "RecBatchAcct", "RecBatchRoles", "RecBatchGrants", "RecBatchHier")) {
                try {
                    // A RuntimeException for one name is ignored so the remaining names are still
                    // tried.
                    Platform.getService(ReconConfigService.class).deleteProfile(profile);
                } catch (RuntimeException notImported) {
                }
            }
            // The keys follow process(): process(-125, ...) and process(-131, ...) give PKG -1125
            // and -1131, TOS -2125 and -2131, and the given MIL keys -123 and -136; -137 is the
            // account test's instance. Rows that point at others go first: MIL, TOS, PKG, then
            // OBJ.
            ProvisioningTables.execute("DELETE FROM MIL WHERE MIL_KEY IN (-123, -136)", "DELETE FROM TOS WHERE TOS_KEY IN (-2125, -2131)",
                                       "DELETE FROM PKG WHERE PKG_KEY IN (-1125, -1131)", "DELETE FROM OBJ WHERE OBJ_KEY IN (-125, -131)",
                                       "DELETE FROM APP_INSTANCE WHERE APP_INSTANCE_KEY = -137");
        } finally {
            // In finally, so the context pushed in setUp goes even when a delete fails.
            ContextManager.popContext();
        }
    }

    @Test
    public void userBatchCreatesChangesAndDeletesItsUsers() throws Exception {
        Platform.getService(ReconConfigService.class).importProfile(USERS);
        EntityManager users = Platform.getService(EntityManager.class);
        // The organization's password policy key RECLOCK is the PWR row inserted below, with
        // lockout duration 0 and passwords expiring after 30 days.
        HashMap<String, Object> org = new HashMap<String, Object>();
        org.put("Organization Name", "Reconciled Org");
        org.put("act_password_policy_key", "RECLOCK");
        String orgKey = users.createEntity("Organization", org).getID();
        // These users have upper-case logins while the staged ones are lower case; only the
        // profile's UPPER in the matching rule links batch.ann and batch.bob to them.
        String ann = users.createEntity("User", values("User Login", "BATCH.ANN", "Status", "Active")).getID();
        String bob = users.createEntity("User", values("User Login", "BATCH.BOB", "Status", "Active")).getID();
        // Batch -11 holds four events. -111 stages login batch.cid, locked and in the new
        // organization; -112 gives BATCH.ANN the last name Ann; -113 is a DELETE naming batch.bob;
        // -114 has no login, only Bea Dee and the organization. process(-125, ...) gives object
        // 'Xellerate User' the task -123, and ORC -121 on template -2125 is a process of Bob's.
        ProvisioningTables.execute("INSERT INTO PWR (PWR_KEY, PWR_NAME, PWR_LOCKOUT_DURATION, PWR_PASSWORD_EXPIRES_AFTER_IN_DAYS) VALUES"
                                   + " ('RECLOCK', 'Reconciled lockout', 0, 30)",
                                   "INSERT INTO RECON_BATCHES (RB_KEY, RB_PROFILE_NAME, RB_BATCH_STATUS) VALUES (-11, 'RecUsers',"
                                   + " 'Ready for Processing')",
                                   "INSERT INTO RECON_EVENTS (RE_KEY, RB_KEY, RE_ENTITY_TYPE, RE_STATUS, RE_CHANGE_TYPE) VALUES"
                                   + " (-111, -11, 'User', 'Data Received', 'REGULAR'), (-112, -11, 'User', 'Data Received', 'REGULAR'),"
                                   + " (-113, -11, 'User', 'Data Received', 'DELETE'), (-114, -11, 'User', 'Data Received', 'REGULAR')",
                                   "INSERT INTO RA_RECUSERS (RE_KEY, RA_LOGIN, RA_LAST, RA_ORG, RA_LOCKED) VALUES (-111, 'batch.cid', 'Cid', " + orgKey
                                   + ", '1'), (-112, 'batch.ann', 'Ann', NULL, NULL), (-113, 'batch.bob', NULL, NULL, NULL)",
                                   "INSERT INTO RA_RECUSERS (RE_KEY, RA_FIRST, RA_LAST, RA_ORG) VALUES (-114, 'Bea', 'Dee', " + orgKey + ")",
                                   process(-125, "Xellerate User", "Reconciliation Delete Received", -123),
                                   "INSERT INTO ORC (ORC_KEY, TOS_KEY, USR_KEY) VALUES (-121, -2125, " + bob + ")");
        // Runs the whole batch -11 in one task.
        new ActionTask(TaskType.BATCH, 1L, -11L).executeTask();
        String cid = query("SELECT USR_KEY FROM RECON_EVENTS WHERE RE_KEY = -111");
        // GROUP_CONCAT orders by RE_KEY descending, so the list reads -111, -112, -113, -114: Cid
        // created, Ann updated, Bob deleted, Bea created. Each status is followed by the linked
        // user's USR_STATUS, or by nothing when the event has no user.
        assertEquals("Creation Succeeded Active,Update Succeeded Active,Delete Succeeded Deleted,Creation Succeeded Active",
                     query("SELECT GROUP_CONCAT(RE_STATUS || COALESCE(' ' || (SELECT USR_STATUS FROM USR U WHERE U.USR_KEY = E.USR_KEY),"
                           + " '') ORDER BY RE_KEY DESC) FROM RECON_EVENTS E WHERE RB_KEY = -11"));
        // Event -113 keeps the key of the user it deleted.
        assertEquals("Active Deleted " + bob, users.findEntity("User", cid).getAttribute("Status") + " "
                     + users.findEntity("User", bob).getAttribute("Status") + " " + query("SELECT USR_KEY FROM RECON_EVENTS WHERE RE_KEY = -113"));
        // the matched user's changed attribute reaches its row
        assertEquals("Ann Ann", users.findEntity("User", ann).getAttribute("Last Name") + " "
                     + query("SELECT USR_LAST_NAME FROM USR WHERE USR_KEY = " + ann));
        // Status, then the two counters of batch -11: all four events under RB_EVT_AUTO_LK_CNT,
        // none under RB_EVT_OPEN_CNT.
        assertEquals("Completed 4 0", query("SELECT RB_BATCH_STATUS || ' ' || RB_EVT_AUTO_LK_CNT || ' ' || RB_EVT_OPEN_CNT FROM"
                                            + " RECON_BATCHES WHERE RB_KEY = -11"));
        // the created user's display name from the last name, a password of its organization's policy and its permanent lockout
        assertEquals("Cid TRUE 30 3153600000", query("SELECT USR_DISPLAY_NAME || ' ' || (USR_PASSWORD IS NOT NULL) || ' ' || DATEDIFF('DAY',"
                                                    + " CURRENT_DATE, USR_PWD_EXPIRE_DATE) || ' ' || USR_LOCKOUT_DURATION FROM USR WHERE USR_KEY = " + cid));
        // the user created without login gets one of the default user name policy
        assertEquals("BEA.DEE", query("SELECT USR_LOGIN FROM USR U, RECON_EVENTS E WHERE U.USR_KEY = E.USR_KEY AND RE_KEY = -114"));
        // the deleted user's process gets the task of the user's object for a reconciled delete
        assertEquals("-121 -123", query("SELECT ORC_KEY || ' ' || MIL_KEY FROM SCH WHERE ORC_KEY = -121"));
        // the users that the batch's orchestrations changed are recorded, apart from them
        String recorded = "SELECT COUNT(DISTINCT TARGET_USER) FROM ORCH_BENEFICIARIES WHERE TARGET_USER IN ('" + cid + "', '" + bob + "')";
        // Waits up to 100 times 50 ms, about five seconds, for both users to be recorded; the
        // assert after the loop fails if they still are not.
        for (int i = 0; i < 100 && !"2".equals(query(recorded)); i++) {
            Thread.sleep(50);
        }
        assertEquals("2", query(recorded));
    }

    /** A user that a batch created holds the process of the legacy user resource, which single events of him ask for. */
    @Test
    public void singleEventsChangeAndDeleteAUserThatABatchCreated() throws Exception {
        Platform.getService(ReconConfigService.class).importProfile(USERS);
        // Acting as 8801 from here, since the event tasks below are run for that key.
        admin();
        // Batch -20 is ready and is run as a batch; batch -22 is left 'Receiving Events', and its
        // events are run one at a time as EVENT tasks. SYSTEM_RANGE yields one row per X from -222
        // to -201, and the IN filter keeps three, all for login SINGLE.EVE in organization
        // 'Xellerate Users'; only -221 stages the last name Changed.
        ProvisioningTables.execute("INSERT INTO RECON_BATCHES (RB_KEY, RB_PROFILE_NAME, RB_BATCH_STATUS) VALUES (-20, 'RecUsers',"
                                   + " 'Ready for Processing'), (-22, 'RecUsers', 'Receiving Events')",
                                   "INSERT INTO RECON_EVENTS (RE_KEY, RB_KEY, RE_ENTITY_TYPE, RE_STATUS, RE_CHANGE_TYPE) VALUES"
                                   + " (-201, -20, 'User', 'Data Received', 'REGULAR'), (-221, -22, 'User', 'Data Received', 'REGULAR'),"
                                   + " (-222, -22, 'User', 'Data Received', 'DELETE')",
                                   "INSERT INTO RA_RECUSERS (RE_KEY, RA_LOGIN, RA_LAST, RA_ORG) SELECT X, 'SINGLE.EVE', CASEWHEN(X = -221,"
                                   + " 'Changed', 'Eve'), ACT_KEY FROM ACT, SYSTEM_RANGE(-222, -201) WHERE ACT_NAME = 'Xellerate Users'"
                                   + " AND X IN (-201, -221, -222)");
        // The batch must run first: it creates SINGLE.EVE, whom the single events -221 and -222
        // then match, change and delete.
        new ActionTask(TaskType.BATCH, 8801L, -20L).executeTask();
        new ActionTask(TaskType.EVENT, 8801L, -221L).executeTask();
        assertEquals("Update Succeeded Changed", query("SELECT RE_STATUS || ' ' || USR_LAST_NAME FROM RECON_EVENTS E, USR U"
                                                       + " WHERE E.USR_KEY = U.USR_KEY AND RE_KEY = -221"));
        new ActionTask(TaskType.EVENT, 8801L, -222L).executeTask();
        assertEquals("Delete Succeeded Deleted", query("SELECT RE_STATUS || ' ' || USR_STATUS FROM RECON_EVENTS E, USR U"
                                                       + " WHERE E.USR_KEY = U.USR_KEY AND RE_KEY = -222"));
    }

    /** A single event that gives a user both the disabled status and the disabled flag leaves him disabled. */
    @Test
    public void singleEventWithTheDisabledStatusAndFlagDisablesItsUser() throws Exception {
        // Renames profile, form and staging table to DisUsers and RA_DISUSERS, and adds Status and
        // Disabled attributes before the form's end tag.
        Platform.getService(ReconConfigService.class).importProfile(USERS.replace("RecUsers", "DisUsers").replace("RECUSERS", "DISUSERS")
            .replace("</form>", mapped("Status", "Status", "USR_STATUS", "String") + mapped("Disabled", "usr_disabled", "USR_DISABLED", "String")
                     + "</form>"));
        admin();
        // Event -241 creates SINGLE.DIS with no status or flag; only -251 stages status 'Disabled'
        // together with flag '1'.
        ProvisioningTables.execute("INSERT INTO RECON_BATCHES (RB_KEY, RB_PROFILE_NAME, RB_BATCH_STATUS) VALUES (-24, 'DisUsers',"
                                   + " 'Ready for Processing'), (-25, 'DisUsers', 'Receiving Events')",
                                   "INSERT INTO RECON_EVENTS (RE_KEY, RB_KEY, RE_ENTITY_TYPE, RE_STATUS, RE_CHANGE_TYPE) VALUES"
                                   + " (-241, -24, 'User', 'Data Received', 'REGULAR'), (-251, -25, 'User', 'Data Received', 'REGULAR')",
                                   "INSERT INTO RA_DISUSERS (RE_KEY, RA_LOGIN, RA_LAST, RA_ORG, RA_STATUS, RA_DISABLED) SELECT X, 'SINGLE.DIS', 'Dis',"
                                   + " ACT_KEY, CASEWHEN(X = -251, 'Disabled', NULL), CASEWHEN(X = -251, '1', NULL) FROM ACT, SYSTEM_RANGE(-251, -241)"
                                   + " WHERE ACT_NAME = 'Xellerate Users' AND X IN (-241, -251)");
        new ActionTask(TaskType.BATCH, 8801L, -24L).executeTask();
        // The single event runs only after the batch has created the user it matches.
        new ActionTask(TaskType.EVENT, 8801L, -251L).executeTask();
        assertEquals("Update Succeeded Disabled", query("SELECT RE_STATUS || ' ' || USR_STATUS FROM RECON_EVENTS E, USR U"
                                                        + " WHERE E.USR_KEY = U.USR_KEY AND RE_KEY = -251"));
    }

    /**
     * Deletion detection of a user profile: the user that the source no longer holds is the one missing (not the platform's
     * internal user, whom no source holds), and the delete event made of him deletes him when the job ends.
     */
    @Test
    public void deletionDetectionDeletesTheUserTheSourceNoLongerHolds() throws Exception {
        Platform.getService(ReconConfigService.class).importProfile(USERS);
        admin();
        String gone = Platform.getService(EntityManager.class).createEntity("User", values("User Login", "DETECT.GONE", "Status",
                                                                                            "Active")).getID();
        Platform.getService(EntityManager.class).createEntity("User", values("User Login", "DETECT.KEPT", "Status", "Active"));
        List<Map<String, Object>> source = new ArrayList<Map<String, Object>>();
        // The source holds every login that is not deleted, apart from DETECT.GONE and
        // OIMINTERNAL, so DETECT.GONE is the only user the profile should miss; the split on ","
        // takes GROUP_CONCAT's separator.
        for (String login : query("SELECT GROUP_CONCAT(USR_LOGIN) FROM USR WHERE USR_STATUS != 'Deleted' AND USR_KEY != " + gone
                                  + " AND USR_LOGIN != 'OIMINTERNAL'").split(",")) {
            // Each source record is keyed by "Login", the profile's target attribute name.
            source.add(values("Login", login));
        }
        tcReconciliationOperationsIntf ops = (tcReconciliationOperationsIntf) Platform.getService(ReconOperationsService.class);
        // The source maps are handed over as deletion detection data, and getMissingAccounts
        // returns the users they do not cover.
        tcResultSet missing = ops.getMissingAccounts("RecUsers", ops.provideDeletionDetectionData("RecUsers", source.toArray(new Map[0])));
        missing.goToRow(0);
        assertEquals("1 DETECT.GONE", missing.getRowCount() + " " + missing.getStringValue("USR_LOGIN"));
        // deleteDetectedAccounts returns the keys of the delete events made; there is one missing
        // user, so its event is the first.
        long event = ops.deleteDetectedAccounts(missing)[0];
        ops.callingEndOfJobAPI();
        // the batch's post-process records the user last
        String recorded = "SELECT COUNT(*) FROM ORCH_BENEFICIARIES WHERE TARGET_USER = '" + gone + "'";
        // Polls up to about five seconds while the deleted user is not yet recorded, before
        // checking his event's status.
        for (int i = 0; i < 100 && "0".equals(query(recorded)); i++) {
            Thread.sleep(50);
        }
        assertEquals("Delete Succeeded Deleted", query("SELECT RE_STATUS || ' ' || USR_STATUS FROM RECON_EVENTS E, USR U"
                                                       + " WHERE E.USR_KEY = U.USR_KEY AND RE_KEY = " + event));
    }

    /** A post-process that fails on the organization key staged as text: the failed handler removes the batch's created users. */
    @Test
    public void userBatchWhosePostProcessFailsLeavesNoUser() throws Exception {
        // Profile TextOrgUsers with staging table RA_TEXTORG, whose Org field and mapping are
        // String instead of Number, so the organization key is staged as text.
        Platform.getService(ReconConfigService.class).importProfile(USERS.replace("RecUsers", "TextOrgUsers").replace("RECUSERS", "TEXTORG")
            .replace("type='Number'><stagingField name='RA_ORG' type='Number'", "type='String'><stagingField name='RA_ORG' type='String'"));
        // Two events, -191 and -192, staging logins 'text.191' and 'text.192' (the text of -X),
        // both in organization 'Xellerate Users'.
        ProvisioningTables.execute("INSERT INTO RECON_BATCHES (RB_KEY, RB_PROFILE_NAME, RB_BATCH_STATUS) VALUES (-19, 'TextOrgUsers',"
                                   + " 'Ready for Processing')",
                                   "INSERT INTO RECON_EVENTS (RE_KEY, RB_KEY, RE_ENTITY_TYPE, RE_STATUS, RE_CHANGE_TYPE) VALUES"
                                   + " (-191, -19, 'User', 'Data Received', 'REGULAR'), (-192, -19, 'User', 'Data Received', 'REGULAR')",
                                   "INSERT INTO RA_TEXTORG (RE_KEY, RA_LOGIN, RA_LAST, RA_ORG) SELECT X, 'text.' || -X, 'Text', ACT_KEY FROM ACT,"
                                   + " SYSTEM_RANGE(-192, -191) WHERE ACT_NAME = 'Xellerate Users'");
        // A RuntimeException from the task is ignored so that the assert can check what the failed
        // batch left.
        try {
            new ActionTask(TaskType.BATCH, 1L, -19L).executeTask();
        } catch (RuntimeException postProcessFailed) {
        }
        // Both events end 'Creation Failed' and no user with a login starting 'TEXT.' is left.
        assertEquals("Creation Failed,Creation Failed 0", query("SELECT GROUP_CONCAT(RE_STATUS) || ' ' || (SELECT COUNT(*) FROM USR"
                                                               + " WHERE USR_LOGIN LIKE 'TEXT.%') FROM RECON_EVENTS WHERE RB_KEY = -19"));
    }

    @Test
    public void accountBatchMakesChangesAndRevokesItsAccountsAuditingTheirOldState() throws Exception {
        Platform.getService(ReconConfigService.class).importProfile(ACCOUNTS);
        // Form table UD_RECBATCH holds u-1 (name Old) on process -142 and u-2 (name Two) on -144,
        // both on server -134 and provisioned as OST -133. Batch -13 then changes u-1 to New on
        // server -135, deletes u-2, and stages BATCH.DAN with no form row, so the owner rule
        // matches user -147 and a new account is made. process(-131, ...) gives the object the
        // update task -136.
        ProvisioningTables.execute("CREATE TABLE IF NOT EXISTS UD_RECBATCH (UD_RECBATCH_KEY NUMBER, ORC_KEY NUMBER, UD_RECBATCH_UID"
                                   + " VARCHAR(64), UD_RECBATCH_NAME VARCHAR(64), UD_RECBATCH_SERVER NUMBER, UD_RECBATCH_ROWVER VARBINARY(8))",
                                   "INSERT INTO UD_RECBATCH VALUES (-141, -142, 'u-1', 'Old', -134, NULL), (-143, -144, 'u-2', 'Two', -134, NULL)",
                                   "INSERT INTO OIU (OIU_KEY, ORC_KEY, OST_KEY) VALUES (-145, -142, -133), (-146, -144, -133)",
                                   "INSERT INTO USR (USR_KEY, USR_LOGIN, USR_STATUS) VALUES (-147, 'BATCH.DAN', 'Active')",
                                   "INSERT INTO SVR (SVR_KEY, SVR_NAME) VALUES (-134, 'RecBatchServer'), (-135, 'Other')",
                                   ProvisioningTables.APP_INSTANCE + "(-137, 'recbatch', 'RecBatch', NULL, -131, -134, 0, '0', NULL)",
                                   "INSERT INTO OST (OST_KEY, OBJ_KEY, OST_STATUS) VALUES (-132, -131, 'Revoked'), (-133, -131, 'Provisioned')",
                                   process(-131, "RecBatchAcct", "Reconciliation Update Received", -136),
                                   "INSERT INTO RECON_BATCHES (RB_KEY, RB_PROFILE_NAME, RB_BATCH_STATUS) VALUES (-13, 'RecBatchAcct',"
                                   + " 'Ready for Processing')",
                                   "INSERT INTO RECON_EVENTS (RE_KEY, RB_KEY, RE_ENTITY_TYPE, RE_STATUS, RE_CHANGE_TYPE) VALUES (-131, -13,"
                                   + " 'Account', 'Data Received', 'REGULAR'), (-132, -13, 'Account', 'Data Received', 'DELETE'), (-133, -13, 'Account',"
                                   + " 'Data Received', 'REGULAR')",
                                   "INSERT INTO RA_RECBATCH (RE_KEY, RA_UID, RA_NAME, RA_SERVER) VALUES (-131, 'u-1', 'New', -135),"
                                   + " (-132, 'u-2', 'Two', -134), (-133, 'BATCH.DAN', 'Dan', -134)");
        final StringBuilder audit = new StringBuilder();
        // Collects each message logged to Xellerate.Audit, one per line, so the audit check below
        // can search them.
        Handler log = new Handler() {
            public void publish(LogRecord record) {
                audit.append(record.getMessage()).append('\n');
            }
            public void flush() {
            }
            public void close() {
            }
        };
        Logger.getLogger("Xellerate.Audit").addHandler(log);
        try {
            new ActionTask(TaskType.BATCH, 1L, -13L).executeTask();
        } finally {
            // Removed in finally so the handler does not keep collecting after this test.
            Logger.getLogger("Xellerate.Audit").removeHandler(log);
        }
        // In descending RE_KEY order: -131, -132, -133. The OIU rows -145 and -146 were inserted
        // without USR_KEY, hence the double blank in the first two entries. The revoked account's
        // status turns to OST -132, and the created one gets user -147 with OST -133.
        assertEquals("Update Succeeded  New -135 -133,Delete Succeeded  Two -134 -132,Creation Succeeded -147 Dan -134 -133",
                     query("SELECT GROUP_CONCAT(RE_STATUS || ' ' || O.USR_KEY || ' ' || UD_RECBATCH_NAME || ' ' || UD_RECBATCH_SERVER || ' '"
                           + " || OST_KEY ORDER BY RE_KEY DESC) FROM RECON_EVENTS E, UD_RECBATCH U, OIU O WHERE E.ORC_KEY = U.ORC_KEY"
                           + " AND E.ORC_KEY = O.ORC_KEY AND RB_KEY = -13"));
        // the form rows as they were are audited, then dropped
        assertTrue(audit.toString(), audit.toString().contains("UD_RECBATCH -141 UPDATE (Reconciliation -131)"));
        // Checked for -131 and -132 only, the two events that touched existing form rows.
        assertEquals("0", query("SELECT COUNT(*) FROM RECON_ACCOUNT_OLDSTATE WHERE RE_KEY IN (-131, -132)"));
        // Process -142, whose u-1 row was updated, has the update task -136 that process() set up
        // for the object.
        assertEquals("-142 -136", query("SELECT ORC_KEY || ' ' || MIL_KEY FROM SCH WHERE ORC_KEY = -142"));
        // the created account is the user's primary account on the application instance of its object
        assertEquals("-137 Primary", query("SELECT APP_INSTANCE_KEY || ' ' || ACCOUNT_TYPE FROM OIU WHERE USR_KEY = -147"));
        // an event that a user makes through the service is matched and acted on by itself, its maker its last modifier
        admin();
        // Acts as the system administrator but names BATCH.DAN as the OIM user, whose event is
        // expected to be handled by itself.
        ContextManager.setOIMUser("BATCH.DAN");
        // The server is given by its name, RecBatchServer, and u-1's name is changed to Single.
        long reKey = Platform.getService(ReconOperationsService.class).createReconciliationEvent("RecBatchAcct",
            values("Uid", "u-1", "Name", "Single", "Server", "RecBatchServer"), new EventAttributes(true, null, null, null));
        // The event is run alone by the key the service returned.
        new ActionTask(TaskType.EVENT, 1L, reKey).executeTask();
        assertEquals("Update Succeeded Single", query("SELECT RE_STATUS || ' ' || UD_RECBATCH_NAME FROM RECON_EVENTS E, UD_RECBATCH U"
                                                      + " WHERE E.ORC_KEY = U.ORC_KEY AND RE_KEY = " + reKey));
    }

    @Test
    public void roleBatchesCreateTheRolesNoneMatchedWithTheirDisplayNameAndChangeTheOnesMatched() throws Exception {
        // Role profile RecBatchRoles: staged RA_NAME matches UGP_NAME, Name maps to Role Unique
        // Name and Title to Role Name; no match creates a role.
        Platform.getService(ReconConfigService.class).importProfile(
            "<profile xmlns='http://www.oracle.com/oracle/iam/reconciliation/config' name='RecBatchRoles' resourceType='Role'"
            + " batchSize='10' changeType='REGULAR'><form name='RecBatchRoles' stagingTableName='RA_RECBATCHROLES' oimTableName='UGP'>"
            + "<matchingRule>UGP.UGP_NAME = RA_RECBATCHROLES.RA_NAME</matchingRule>" + mapped("Name", "Role Unique Name", "UGP_NAME", "String")
            + mapped("Title", "Role Name", "UGP_ROLE_NAME", "String") + "</form><actionRules><actionRule condition='noMatch' action='createRole'/>"
            + "<actionRule condition='singleMatch' action='link'/></actionRules></profile>");
        String doomed = Platform.getService(EntityManager.class).createEntity("Role", values("Role Name", "Doomed", "Role Unique Name",
                                                                                             "Doomed")).getID();
        // The loop runs twice, for batch -15 and then -16.
        for (int batch = -15; batch >= -16; batch--) {
            // Each batch has one event keyed batch * 10 - 1, i.e. -151 and -161, both for unique
            // name 'Batched'; the title is 'Batched Role' in -15 and 'Renamed Role' in -16.
            ProvisioningTables.execute("INSERT INTO RECON_BATCHES (RB_KEY, RB_PROFILE_NAME, RB_BATCH_STATUS) VALUES (" + batch
                                       + ", 'RecBatchRoles', 'Ready for Processing')",
                                       "INSERT INTO RECON_EVENTS (RE_KEY, RB_KEY, RE_ENTITY_TYPE, RE_STATUS, RE_CHANGE_TYPE) VALUES ("
                                       + (batch * 10 - 1) + ", " + batch + ", 'Role', 'Data Received', 'REGULAR')",
                                       "INSERT INTO RA_RECBATCHROLES (RE_KEY, RA_NAME, RA_TITLE) VALUES (" + (batch * 10 - 1) + ", 'Batched', '"
                                       + (batch == -15 ? "Batched" : "Renamed") + " Role')");
            // Only batch -16 also gets the DELETE event -162, which names the role Doomed.
            if (batch == -16) {
                ProvisioningTables.execute("INSERT INTO RECON_EVENTS (RE_KEY, RB_KEY, RE_ENTITY_TYPE, RE_STATUS, RE_CHANGE_TYPE) VALUES (-162,"
                                           + " -16, 'Role', 'Data Received', 'DELETE')", "INSERT INTO RA_RECBATCHROLES (RE_KEY, RA_NAME) VALUES"
                                           + " (-162, 'Doomed')");
            }
            // Each batch runs before the next is inserted, so -16 finds the role that -15 created
            // and updates it instead of creating another.
            new ActionTask(TaskType.BATCH, 1L, (long) batch).executeTask();
        }
        // the created role gets its display name from its name; matched, it is renamed and keeps it
        assertEquals("Creation Succeeded Completed,Update Succeeded Completed: Renamed Role / Batched Role", query("SELECT GROUP_CONCAT("
                     + "RE_STATUS || ' ' || RB_BATCH_STATUS ORDER BY RE_KEY DESC) || ': ' || MAX(UGP_ROLE_NAME) || ' / ' || MAX(UGP_DISPLAY_NAME)"
                     + " FROM RECON_EVENTS E, RECON_BATCHES B, UGP U WHERE E.RB_KEY = B.RB_KEY AND E.UGP_KEY = U.UGP_KEY AND E.RE_KEY IN (-151, -161)"));
        // the role of the batch's delete event is deleted, its other events left as they were
        assertEquals("Delete Succeeded " + doomed, query("SELECT RE_STATUS || ' ' || UGP_KEY FROM RECON_EVENTS WHERE RE_KEY = -162"));
        // The role linked by -161 now has the name staged in batch -16.
        assertEquals("Renamed Role", Platform.getService(EntityManager.class).findEntity("Role", query("SELECT UGP_KEY FROM RECON_EVENTS"
                                                                                                      + " WHERE RE_KEY = -161")).getAttribute("Role Name"));
    }

    @Test
    public void roleGrantBatchGrantsAndRevokesTheRolesFound() throws Exception {
        // Grant profile RecBatchGrants: the outer rule finds the role by RA_ROLE and the form rule
        // finds the user by RA_LOGIN; no match creates the grant.
        Platform.getService(ReconConfigService.class).importProfile(
            "<profile xmlns='http://www.oracle.com/oracle/iam/reconciliation/config' name='RecBatchGrants' resourceType='RoleUser'"
            + " batchSize='10' changeType='REGULAR'><matchingRule>UGP.UGP_NAME = RA_RECGRANTS.RA_ROLE</matchingRule><form"
            + " name='RecBatchGrants' stagingTableName='RA_RECGRANTS' oimTableName='USG'><matchingRule>USR.USR_LOGIN ="
            + " RA_RECGRANTS.RA_LOGIN</matchingRule><targetAttribute name='Login' type='String'><stagingField name='RA_LOGIN' type='String'"
            + " length='64'/></targetAttribute><targetAttribute name='Role' type='String'><stagingField name='RA_ROLE' type='String'"
            + " length='64'/></targetAttribute></form><actionRules><actionRule condition='noMatch' action='createRoleUser'/>"
            + "<actionRule condition='singleMatch' action='link'/></actionRules></profile>");
        EntityManager entities = Platform.getService(EntityManager.class);
        String eve = entities.createEntity("User", values("User Login", "GRANT.EVE", "Status", "Active")).getID();
        String granted = entities.createEntity("Role", values("Role Name", "Granted", "Role Unique Name", "Granted")).getID();
        String held = entities.createEntity("Role", values("Role Name", "Held", "Role Unique Name", "Held")).getID();
        // Eve holds role Held before the batch, so the DELETE event below has a grant to revoke.
        entities.addRelations("RoleUser", Arrays.asList(held), Arrays.asList(eve), Arrays.asList(new HashMap<String, Object>()));
        // Event -171 grants Granted to GRANT.EVE and DELETE event -172 revokes Held from her.
        ProvisioningTables.execute("INSERT INTO RECON_BATCHES (RB_KEY, RB_PROFILE_NAME, RB_BATCH_STATUS) VALUES (-17, 'RecBatchGrants',"
                                   + " 'Ready for Processing')",
                                   "INSERT INTO RECON_EVENTS (RE_KEY, RB_KEY, RE_ENTITY_TYPE, RE_STATUS, RE_CHANGE_TYPE) VALUES (-171, -17,"
                                   + " 'RoleUser', 'Data Received', 'REGULAR'), (-172, -17, 'RoleUser', 'Data Received', 'DELETE')",
                                   "INSERT INTO RA_RECGRANTS (RE_KEY, RA_LOGIN, RA_ROLE) VALUES (-171, 'GRANT.EVE', 'Granted'),"
                                   + " (-172, 'GRANT.EVE', 'Held')");
        new ActionTask(TaskType.BATCH, 1L, -17L).executeTask();
        // In descending RE_KEY order, -171 then -172; the trailing count is that event's USG rows
        // for its role and user, 1 after the grant and 0 after the revoke.
        assertEquals("Creation Succeeded " + granted + " 1,Delete Succeeded " + held + " 0", query("SELECT GROUP_CONCAT(RE_STATUS || ' '"
                     + " || UGP_KEY || ' ' || (SELECT COUNT(*) FROM USG G WHERE G.UGP_KEY = E.UGP_KEY AND G.USR_KEY = E.USR_KEY) ORDER BY"
                     + " RE_KEY DESC) FROM RECON_EVENTS E WHERE RB_KEY = -17"));
        assertEquals(Arrays.asList(granted), related(entities, "RoleUser", eve));
        // deletion detection: the user's grant is missing unless the target system's data found it
        admin();
        tcReconciliationOperationsIntf ops = (tcReconciliationOperationsIntf) Platform.getService(ReconOperationsService.class);
        // One found grant, given as role and user keys of type Long.
        HashMap<String, Long> found = new HashMap<String, Long>();
        found.put("Role", Long.valueOf(granted));
        found.put("User", Long.valueOf(eve));
        // With an empty found set, Eve's only remaining grant, of Granted, is listed as missing;
        // Held is gone after the batch.
        assertEquals(granted + " ", rolesOf(eve, ops.getMissingAccounts("RecBatchGrants", new HashSet<Object>())));
        // Once the found set holds Eve's grant of Granted, none of her grants is missing.
        assertEquals("", rolesOf(eve, ops.getMissingAccounts("RecBatchGrants", Collections.singleton(found))));
    }

    /** The roles of the user's grants that the result lists, each followed by a blank. */
    private static String rolesOf(String user, tcResultSet grants) throws Exception {
        StringBuilder roles = new StringBuilder();
        // Each row is selected by goToRow before its values are read; rows of other users are
        // skipped.
        for (int i = 0; i < grants.getRowCount(); i++) {
            grants.goToRow(i);
            if (user.equals(grants.getStringValue("USR_KEY"))) {
                roles.append(grants.getStringValue("UGP_KEY")).append(' ');
            }
        }
        return roles.toString();
    }

    @Test
    public void roleRelationshipBatchMakesAndEndsTheRelationshipsFound() throws Exception {
        Platform.getService(ReconConfigService.class).importProfile(
            "<profile xmlns='http://www.oracle.com/oracle/iam/reconciliation/config' name='RecBatchHier' resourceType='RoleRole'"
            + " batchSize='10' changeType='REGULAR'><matchingRule>UGP.UGP_NAME = RA_RECHIER.RA_CHILD</matchingRule><form"
            + " name='RecBatchHier' stagingTableName='RA_RECHIER' oimTableName='GPG'><matchingRule>UGP.UGP_NAME = RA_RECHIER.RA_PARENT"
            + "</matchingRule><targetAttribute name='Parent' type='String'><stagingField name='RA_PARENT' type='String' length='64'/>"
            + "</targetAttribute><targetAttribute name='Child' type='String'><stagingField name='RA_CHILD' type='String' length='64'/>"
            + "</targetAttribute></form><actionRules><actionRule condition='noMatch' action='createRoleRole'/>"
            + "<actionRule condition='singleMatch' action='link'/></actionRules></profile>");
        EntityManager entities = Platform.getService(EntityManager.class);
        String parent = entities.createEntity("Role", values("Role Name", "HierParent", "Role Unique Name", "HierParent")).getID();
        String added = entities.createEntity("Role", values("Role Name", "HierAdded", "Role Unique Name", "HierAdded")).getID();
        String ended = entities.createEntity("Role", values("Role Name", "HierEnded", "Role Unique Name", "HierEnded")).getID();
        entities.addRelations("RoleRole", Arrays.asList(parent), Arrays.asList(ended), Arrays.asList(new HashMap<String, Object>()));
        // GPG row for ended under parent is inserted directly, alongside the relation added above,
        // so the DELETE event has a row to end.
        ProvisioningTables.execute("INSERT INTO GPG (UGP_KEY, GPG_UGP_KEY) VALUES (" + ended + ", " + parent + ")",
                                   "INSERT INTO RECON_BATCHES (RB_KEY, RB_PROFILE_NAME, RB_BATCH_STATUS) VALUES (-18, 'RecBatchHier',"
                                   + " 'Ready for Processing')",
                                   "INSERT INTO RECON_EVENTS (RE_KEY, RB_KEY, RE_ENTITY_TYPE, RE_STATUS, RE_CHANGE_TYPE) VALUES (-181, -18,"
                                   + " 'RoleRole', 'Data Received', 'REGULAR'), (-182, -18, 'RoleRole', 'Data Received', 'DELETE')",
                                   "INSERT INTO RA_RECHIER (RE_KEY, RA_PARENT, RA_CHILD) VALUES (-181, 'HierParent', 'HierAdded'),"
                                   + " (-182, 'HierParent', 'HierEnded')");
        new ActionTask(TaskType.BATCH, 1L, -18L).executeTask();
        // In descending RE_KEY order, -181 then -182; each count is the GPG rows joining the
        // event's child to its PARENT_UGP_KEY, 1 for added and 0 for ended.
        assertEquals("Creation Succeeded " + added + " 1,Delete Succeeded " + ended + " 0", query("SELECT GROUP_CONCAT(RE_STATUS || ' '"
                     + " || UGP_KEY || ' ' || (SELECT COUNT(*) FROM GPG G WHERE G.UGP_KEY = E.UGP_KEY AND G.GPG_UGP_KEY = E.PARENT_UGP_KEY)"
                     + " ORDER BY RE_KEY DESC) FROM RECON_EVENTS E WHERE RB_KEY = -18"));
        // The parent's relations now include added and no longer ended.
        assertEquals(Arrays.asList(added), related(entities, "RoleRole", parent));
    }

    /** The test's user acts as a system administrator from now on. */
    private static void admin() {
        String admin = PolicyConstants.AdminRole.SYSTEM_ADMINISTRATOR.getAdminRoleName();
        // Adds user 8801 to the system administrator role, whose name fills all four name fields
        // of AdminRole.
        Platform.getService(AdminRoleService.class).addAdminRoleMembership(
            new AdminRoleMembership(new AdminRole(admin, admin, admin, admin, false, false), "8801", null, false));
        // Replaces the acting user of the current context; tearDown pops that context with it.
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "8801"));
    }

    /** The attribute values given as name, value, ... */
    private static Map<String, Object> values(Object... pairs) {
        Map<String, Object> values = new HashMap<String, Object>();
        // Reads names at even and values at odd positions; an odd count of arguments fails on the
        // last name's missing value, a name that is not a String throws ClassCastException, and a
        // repeated name keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], pairs[i + 1]);
        }
        return values;
    }

    /** The entities that the platform's relations of the type relate to the one given. */
    private static List<String> related(EntityManager entities, String type, String id) {
        List<String> related = new ArrayList<String>();
        // Walks every relation of the type that findRelations returns and collects the IDs of its
        // participants.
        for (Relation relation : entities.findRelations(type, null, null, 1, -1, null, null, null)) {
            List<String> ids = new ArrayList<String>();
            for (Entity participant : relation.getParticipants().values()) {
                ids.add(participant.getID());
            }
            // Removes one occurrence of the given ID; if it was there, the relation's other
            // participants are added, e.g. parent with {parent, added} gives added.
            if (ids.remove(id)) {
                related.addAll(ids);
            }
        }
        return related;
    }

    /** The statements of an object with a process form and its task of the name, which has an event handler. */
    private static String process(long objKey, String name, String task, long milKey) {
        // One string of four INSERT statements separated by semicolons; the keys derive from
        // objKey, e.g. -125 gives PKG -1125 and TOS -2125, and the task takes the given milKey and
        // EVT_KEY 1.
        return "INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (" + objKey + ", '" + name + "'); INSERT INTO PKG (PKG_KEY, OBJ_KEY) VALUES ("
               + (objKey - 1000) + ", " + objKey + "); INSERT INTO TOS (TOS_KEY, PKG_KEY) VALUES (" + (objKey - 2000) + ", "
               + (objKey - 1000) + "); INSERT INTO MIL (MIL_KEY, MIL_NAME, TOS_KEY, EVT_KEY) VALUES (" + milKey + ", '" + task + "', "
               + (objKey - 2000) + ", 1)";
    }

    /** A target attribute of a user profile: its staging field and the user attribute and column it is mapped to. */
    private static String mapped(String name, String attribute, String column, String type) {
        // The staging field is RA_ plus the upper-cased name, of length 100, e.g. mapped("Last",
        // "Last Name", "USR_LAST_NAME", "String") gives RA_LAST mapped to USR_LAST_NAME.
        return "<targetAttribute name='" + name + "' type='" + type + "'><stagingField name='RA_" + name.toUpperCase() + "' type='" + type
               + "' length='100'/><oimAttribute name='" + attribute + "' type='" + type + "' fieldName='" + column + "' fieldType='"
               + type + "'/></targetAttribute>";
    }

    private static String attribute(String name, String type) {
        // An account form attribute whose OIM attribute has the target's own name and column
        // UD_RECBATCH_ plus the upper-cased name, length 64, e.g. "Server" gives RA_SERVER and
        // UD_RECBATCH_SERVER.
        return "<targetAttribute name='" + name + "' type='" + type + "'><stagingField name='RA_" + name.toUpperCase() + "' type='"
               + type + "' length='64'/><oimAttribute name='" + name + "' type='" + type + "' fieldName='UD_RECBATCH_"
               + name.toUpperCase() + "' fieldType='" + type + "'/></targetAttribute>";
    }

    private static String query(String sql) throws Exception {
        // Opens a connection from the operational data source for each query and closes it in
        // finally.
        Connection con = Platform.getOperationalDS().getConnection();
        try {
            ResultSet rs = con.createStatement().executeQuery(sql);
            // Only the first column of the first row is read, as a string; null when the query
            // returns no row.
            return rs.next() ? rs.getString(1) : null;
        } finally {
            con.close();
        }
    }
}
