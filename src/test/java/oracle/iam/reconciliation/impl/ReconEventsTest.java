/*
 * Tests of reconciliation events against the operational database. setUp makes sure the RecRoles
 * profile exists, gives user 8801 the system administrator role and pushes a context signed in as
 * that user, and tearDown pops it. Most tests seed batches, events, staging rows and roles with
 * negative keys through ProvisioningTables.execute, run one piece of the flow (operations service,
 * action task, action engine, account handler, event management service or retry task), then read
 * back a single value through query(). Many checks join several columns with || so one string
 * comparison covers them all. Two tests poll because their work finishes in the background.
 */
package oracle.iam.reconciliation.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import Thor.API.Operations.tcReconciliationOperationsIntf;

import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AdminRoleService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.AdminRole;
import oracle.iam.platform.authopss.vo.AdminRoleMembership;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.reconciliation.api.ChangeType;
import oracle.iam.reconciliation.api.EventAttributes;
import oracle.iam.reconciliation.api.EventMgmtService;
import oracle.iam.reconciliation.api.ReconConfigService;
import oracle.iam.reconciliation.api.ReconOperationsService;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.dao.ReconActionDao;
import oracle.iam.reconciliation.scheduledtasks.OldReconRetrySchedulerTask;
import oracle.iam.reconciliation.vo.ReconSearchCriteria;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Reconciliation events of a role profile: made through the operations service, matched and acted
 * on by the action engine's task, closed through the event management service, retried by the
 * scheduled task.
 */
public class ReconEventsTest {

    /**
     * REGULAR change type, staging table RA_RECROLES, a matching rule that joins role name to
     * staged name, and only a multipleMatch rule with action none. The change-log test builds its
     * own profile from this text.
     */
    private static final String PROFILE =
        "<profile xmlns='http://www.oracle.com/oracle/iam/reconciliation/config' name='RecRoles' resourceType='Role'"
        + " changeType='REGULAR'><form name='RecRoles' stagingTableName='RA_RECROLES' oimTableName='UGP'>"
        + "<matchingRule>UGP.UGP_NAME = RA_RECROLES.RA_NAME</matchingRule>"
        + "<targetAttribute name='Name' type='String' keyField='true' required='true'>"
        + "<stagingField name='RA_NAME' type='String' length='100'/></targetAttribute></form>"
        + "<actionRules><actionRule condition='multipleMatch' action='none'/></actionRules></profile>";

    @Before
    public void setUp() throws Exception {
        // getProfile throws when the profile is absent, so import happens only once however many
        // tests share the database.
        try {
            Platform.getService(ReconConfigService.class).getProfile("RecRoles");
        } catch (RuntimeException e) {
            Platform.getService(ReconConfigService.class).importProfile(PROFILE);
        }
        // The role is built with its name in all four text fields. Membership is for user key
        // "8801", the same user put into the context and passed as 8801L to ActionTask.
        String admin = PolicyConstants.AdminRole.SYSTEM_ADMINISTRATOR.getAdminRoleName();
        Platform.getService(AdminRoleService.class).addAdminRoleMembership(
            new AdminRoleMembership(new AdminRole(admin, admin, admin, admin, false, false), "8801", null, false));
        // The push comes before setUserDetails so that the user details go into a fresh context
        // that tearDown's popContext removes.
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "8801"));
    }

    @After
    public void tearDown() {
        ContextManager.popContext();
    }

    @Test
    public void eventIsAddedToAnOpenBatchOfTheProfileWithItsStagingRow() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("Name", "Clerks");
        // The returned event key is used to join the event to its staging row and batch below.
        long reKey = Platform.getService(ReconOperationsService.class)
            .createReconciliationEvent("RecRoles", data, new EventAttributes(false, null, null, null));
        // Expects status "Event Received", entity "Role", a batch still "Receiving Events" and the
        // staged name. query gives null when the join finds no row, so a missing staging row or
        // batch also fails.
        assertEquals("Event Received Role Receiving Events Clerks", query("SELECT RE_STATUS || ' ' || RE_ENTITY_TYPE || ' ' || RB_BATCH_STATUS || ' ' || RA_NAME"
            + " FROM RECON_EVENTS E, RA_RECROLES S, RECON_BATCHES B WHERE E.RE_KEY = S.RE_KEY AND E.RB_KEY = B.RB_KEY AND E.RE_KEY = " + reKey));
    }

    @Test
    public void changeLogEventOfTheServiceCreatesTheRoleOfTheAttributesItChanges() throws Exception {
        // Replacements in order: profile name LogRoles, staging table RA_LOGROLES (upper case,
        // replaced on its own), CHANGELOG change type, an oimAttribute mapping Name to
        // UGP_ROLE_NAME right after the staging field, and noMatch leading to createRole.
        Platform.getService(ReconConfigService.class).importProfile(PROFILE.replace("RecRoles", "LogRoles").replace("RECROLES", "LOGROLES")
            .replace("REGULAR", "CHANGELOG").replace("length='100'/>", "length='100'/><oimAttribute name='Role Name' type='String'"
            + " fieldName='UGP_ROLE_NAME' fieldType='String'/>").replace("'multipleMatch' action='none'", "'noMatch' action='createRole'"));
        long reKey = Platform.getService(ReconOperationsService.class).createReconciliationEvent("LogRoles",
            Collections.<String, Object>singletonMap("Name", "Logged"), new EventAttributes(true, null, ChangeType.CHANGELOG, null));
        // RB_KEY is read back as text, then used both in SQL and through Long.valueOf.
        String rbKey = query("SELECT RB_KEY FROM RECON_EVENTS WHERE RE_KEY = " + reKey);
        // The batch is forced ready because the engine skips batches still receiving events, as
        // the engine test shows.
        ProvisioningTables.execute("UPDATE RECON_BATCHES SET RB_BATCH_STATUS = 'Ready for Processing' WHERE RB_KEY = " + rbKey);
        // The task runs in this thread, so the role exists when the query below runs.
        new ActionTask(TaskType.BATCH, 8801L, Long.valueOf(rbKey)).executeTask();
        // The event must show "Creation Succeeded" and point through UGP_KEY to a role whose
        // UGP_ROLE_NAME holds the staged "Logged".
        assertEquals("Creation Succeeded Logged", query("SELECT RE_STATUS || ' ' || UGP_ROLE_NAME FROM RECON_EVENTS E, UGP U"
                                                        + " WHERE E.UGP_KEY = U.UGP_KEY AND RE_KEY = " + reKey));
    }

    @Test
    public void actionTaskMatchesEachEventToTheRolesOfItsRule() throws Exception {
        // SYSTEM_RANGE(-53, -51) yields X = -53, -52 and -51, so there are three events in batch
        // -5. Their staged names give one match (Auditors, 901), none (Nobody) and two (Twins, 902
        // and 903).
        ProvisioningTables.execute("INSERT INTO UGP (UGP_KEY, UGP_NAME) VALUES (901, 'Auditors'), (902, 'Twins'), (903, 'Twins')",
                                   "INSERT INTO RECON_BATCHES (RB_KEY, RB_PROFILE_NAME) VALUES (-5, 'RecRoles')",
                                   "INSERT INTO RECON_EVENTS (RE_KEY, RB_KEY, RE_ENTITY_TYPE, RE_STATUS, RE_CHANGE_TYPE) SELECT X, -5, 'Role',"
                                   + " 'Data Received', 'REGULAR' FROM SYSTEM_RANGE(-53, -51)",
                                   "INSERT INTO RA_RECROLES (RE_KEY, RA_NAME) VALUES (-51, 'Auditors'), (-52, 'Nobody'), (-53, 'Twins')");
        assertTrue(new ActionTask(TaskType.EVENT, 8801L, -51L, -52L, -53L).executeTask());
        // With one match row, MAX(UGP_KEY) is just that key, 901.
        assertEquals("Single Role Match Found,901", query("SELECT RE_STATUS || ',' || (SELECT MAX(UGP_KEY) FROM RECON_ROLE_MATCH M"
                                                          + " WHERE M.RE_KEY = E.RE_KEY) FROM RECON_EVENTS E WHERE RE_KEY = -51"));
        assertEquals("No Role Match Found", query("SELECT RE_STATUS FROM RECON_EVENTS WHERE RE_KEY = -52"));
        // Twins matches both 902 and 903, so the count is 2.
        assertEquals("Multiple Roles Match Found 2", query("SELECT RE_STATUS || ' ' || (SELECT COUNT(*) FROM RECON_ROLE_MATCH M"
                                                           + " WHERE M.RE_KEY = E.RE_KEY) FROM RECON_EVENTS E WHERE RE_KEY = -53"));
    }

    @Test
    public void engineLeavesBatchesNotReadyAndEventsNotYetDue() throws Exception {
        // Batch -7 is still receiving events, and event -71 is deferred until one day after now.
        ProvisioningTables.execute("INSERT INTO RECON_BATCHES (RB_KEY, RB_PROFILE_NAME, RB_BATCH_STATUS) VALUES (-7, 'RecRoles',"
                                   + " 'Receiving Events')",
                                   "INSERT INTO RECON_EVENTS (RE_KEY, RB_KEY, RE_ENTITY_TYPE, RE_STATUS, RE_ACTION_DATE) VALUES"
                                   + " (-71, -7, 'Role', 'Event Deferred', DATEADD('DAY', 1, CURRENT_TIMESTAMP))");
        ActionEngine engine = Platform.getBean(ActionEngine.class);
        // A batch not ready for processing is not triggered. Batch -8 is not seeded by this test
        // and also gives false.
        assertFalse(engine.triggerProcessing(TaskType.BATCH, -7L));
        assertFalse(engine.triggerProcessing(TaskType.BATCH, -8L));
        // An event whose action date lies ahead is not run, and its status stays as seeded.
        assertFalse(engine.processEvent(-71L));
        assertEquals("Event Deferred", query("SELECT RE_STATUS FROM RECON_EVENTS WHERE RE_KEY = -71"));
    }

    /** The end of the job completed the batch of the event not yet due: once due, the event runs with its batch. */
    @Test
    public void dueDeferredEventIsRunWithItsBatch() throws Exception {
        // Batch -4 is already completed, and event -41 became due one second ago. Its staged name
        // Nobody matches no role.
        ProvisioningTables.execute("INSERT INTO RECON_BATCHES (RB_KEY, RB_PROFILE_NAME, RB_BATCH_STATUS) VALUES (-4, 'RecRoles', 'Completed')",
                                   "INSERT INTO RECON_EVENTS (RE_KEY, RB_KEY, RE_ENTITY_TYPE, RE_STATUS, RE_CHANGE_TYPE, RE_ACTION_DATE) VALUES"
                                   + " (-41, -4, 'Role', 'Event Deferred', 'REGULAR', DATEADD('SECOND', -1, CURRENT_TIMESTAMP))",
                                   "INSERT INTO RA_RECROLES (RE_KEY, RA_NAME) VALUES (-41, 'Nobody')");
        // The bulk action gets empty parameters and an empty key list. It is expected to find the
        // due event by itself and run it in the background.
        Platform.getService(EventMgmtService.class).performBulkAction("RunDeferredEvent", new HashMap(), Collections.emptyList(), "run");
        // Polls at most 100 × 50 ms = 5 s. The assertion after the loop reports a status that
        // never arrived.
        for (int i = 0; i < 100 && !"No Role Match Found".equals(query("SELECT RE_STATUS FROM RECON_EVENTS WHERE RE_KEY = -41")); i++) {
            Thread.sleep(50);
        }
        assertEquals("No Role Match Found", query("SELECT RE_STATUS FROM RECON_EVENTS WHERE RE_KEY = -41"));
    }

    @Test
    public void accountEventMatchesItsAccountElseItsOwnerThatIsNotDeleted() throws Exception {
        // Account -91 (u-1) matches process form row 931. -92 (u-2) has no account, but its login
        // matches active user 932. -93 (u-3) has no account, and its login belongs only to user
        // 933, who is Deleted.
        ProvisioningTables.execute("CREATE TABLE IF NOT EXISTS RA_RECACCT (RE_KEY NUMBER, RA_UID VARCHAR(64), RA_LOGIN VARCHAR(64))",
                                   "CREATE TABLE IF NOT EXISTS UD_RECACCT (ORC_KEY NUMBER, UD_RECACCT_UID VARCHAR(64))",
                                   "INSERT INTO UD_RECACCT VALUES (931, 'u-1')",
                                   "INSERT INTO USR (USR_KEY, USR_LOGIN, USR_STATUS) VALUES (932, 'RECON.ANN', 'Active'),"
                                   + " (933, 'RECON.BOB', 'Deleted')",
                                   "INSERT INTO RECON_EVENTS (RE_KEY, RE_ENTITY_TYPE, RE_STATUS, RE_MODIFIER) SELECT X, 'Account',"
                                   + " 'Data Received', 1 FROM SYSTEM_RANGE(-93, -91)",
                                   "INSERT INTO RA_RECACCT VALUES (-91, 'u-1', 'RECON.ANN'), (-92, 'u-2', 'RECON.ANN'), (-93, 'u-3', 'RECON.BOB')");
        // The form's rule matches accounts by UID in UD_RECACCT, and the profile's own rule set
        // below matches owners by login in USR.
        Form form = new Form("RecAcct", "RA_RECACCT", "UD_RECACCT", "UD_RECACCT.UD_RECACCT_UID = RA_RECACCT.RA_UID", null);
        Profile profile = new Profile("RecAcct", ResourceType.Account, form, null, ResourceType.User);
        profile.setMatchingRule("USR.USR_LOGIN = RA_RECACCT.RA_LOGIN");
        // Runs from -91 down to -93 inclusive. Each event is read fresh through the DAO and given
        // to the handler directly, with no batch or task.
        for (long reKey = -91; reKey >= -93; reKey--) {
            new AccountHandler().match(new ReconActionDao().getEvent(reKey), profile, new ProcessResult());
        }
        assertEquals("Single Account Match Found 931", query("SELECT RE_STATUS || ' ' || M.ORC_KEY FROM RECON_EVENTS E, RECON_ACCOUNT_MATCH M"
                                                             + " WHERE E.RE_KEY = M.RE_KEY AND E.RE_KEY = -91"));
        assertEquals("Single User Match Found 932", query("SELECT RE_STATUS || ' ' || M.USR_KEY FROM RECON_EVENTS E, RECON_USER_MATCH M"
                                                          + " WHERE E.RE_KEY = M.RE_KEY AND E.RE_KEY = -92"));
        assertEquals("No User Match Found", query("SELECT RE_STATUS FROM RECON_EVENTS WHERE RE_KEY = -93"));
    }

    /** The legacy API ignores a record that matches one role as it stands, matched through its values bound in the select list. */
    @Test
    public void recordThatMatchesItsRoleIsIgnored() throws Exception {
        ProvisioningTables.execute("INSERT INTO UGP (UGP_KEY, UGP_NAME) VALUES (907, 'Keepers')");
        // The cast works only because the service object also implements the legacy operations
        // interface.
        tcReconciliationOperationsIntf legacy = (tcReconciliationOperationsIntf) Platform.getService(ReconOperationsService.class);
        // Keepers is seeded as role 907 above, so its record is ignored. Strangers matches no
        // role, so it is not.
        assertTrue(legacy.ignoreEvent("RecRoles", new HashMap<String, Object>(Collections.singletonMap("Name", "Keepers"))));
        assertFalse(legacy.ignoreEvent("RecRoles", new HashMap<String, Object>(Collections.singletonMap("Name", "Strangers"))));
    }

    @Test
    public void closedEventKeepsTheReasonAndTheActionInItsHistory() throws Exception {
        ProvisioningTables.execute("INSERT INTO RECON_EVENTS (RE_KEY, RE_ENTITY_TYPE, RE_STATUS) VALUES (-61, 'Role', 'No Role Match Found')");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("reason", "Duplicate");
        EventMgmtService service = Platform.getService(EventMgmtService.class);
        // The reason parameter is expected to land in RE_REASON, and the last argument becomes the
        // action text of the event's first history entry.
        service.performBulkAction("CloseEvent", params, Arrays.asList(-61L), "Closed by hand");
        assertEquals("Event Closed Duplicate", query("SELECT RE_STATUS || ' ' || RE_REASON FROM RECON_EVENTS WHERE RE_KEY = -61"));
        assertEquals("Closed by hand", service.getReconHistoryForEvent(-61).get(0).getRhActionPerformed());
    }

    @Test
    public void searchGivesAPageOfTheEventsOfAllItsCriteriaInOrder() throws Exception {
        // Three Role events and one User event, all with status Found.
        ProvisioningTables.execute("INSERT INTO RECON_EVENTS (RE_KEY, RE_ENTITY_TYPE, RE_STATUS) VALUES (-101, 'Role', 'Found'),"
                                   + " (-102, 'Role', 'Found'), (-103, 'Role', 'Found'), (-104, 'User', 'Found')");
        ReconSearchCriteria criteria = new ReconSearchCriteria();
        // Both expressions must hold, so the User event -104 is left out and the count is 3.
        criteria.addExpression("reStatus", "Found");
        criteria.addExpression("reEntityType", "Role");
        EventMgmtService service = Platform.getService(EventMgmtService.class);
        assertEquals(3, service.getSearchCount(criteria));
        // -102 is the middle of the three keys, second in either order by reKey, so a one-row page
        // starting at 1 is expected to skip just the first row.
        assertEquals(-102L, (long) service.search(criteria, new Vector(Arrays.asList("reKey")), true, 1, 1).get(0).getReKey());
    }

    @Test
    public void retryTaskRunAsTheInternalUserCountsTheRetryOfFailedEvents() throws Exception {
        // Both events failed creation. -81 has no retries yet, and -82 already has 5.
        ProvisioningTables.execute("INSERT INTO RECON_BATCHES (RB_KEY, RB_PROFILE_NAME) VALUES (-8, 'RecRoles')",
                                   "INSERT INTO RECON_EVENTS (RE_KEY, RB_KEY, RE_ENTITY_TYPE, RE_STATUS, RE_RETRY_COUNT) VALUES"
                                   + " (-81, -8, 'Role', 'Creation Failed', 0), (-82, -8, 'Role', 'Creation Failed', 5)");
        // as the scheduler runs it: signed in as the platform's internal user
        OIMInternalClient internal = new OIMInternalClient();
        // Logout in finally ends the internal session even if the task throws.
        internal.loginAsOIMInternal();
        try {
            new OldReconRetrySchedulerTask().execute(new HashMap());
        } finally {
            internal.logout();
        }
        // the retried event is matched again by the action engine's task, in the background: at most 5 s
        for (int i = 0; i < 100 && !"No Role Match Found".equals(query("SELECT RE_STATUS FROM RECON_EVENTS WHERE RE_KEY = -81")); i++) {
            Thread.sleep(50);
        }
        assertEquals("No Role Match Found", query("SELECT RE_STATUS FROM RECON_EVENTS WHERE RE_KEY = -81"));
        // Expected "1 1 5": -81 is retried once, with its count going from 0 to 1 and one 'System
        // Retrying' history row, while -82 stays at 5.
        assertEquals("1 1 5", query("SELECT (SELECT RE_RETRY_COUNT FROM RECON_EVENTS WHERE RE_KEY = -81) || ' ' || (SELECT COUNT(*)"
                                    + " FROM RECON_HISTORY WHERE RE_KEY = -81 AND RH_ACTION_PERFORMED = 'System Retrying') || ' '"
                                    + " || (SELECT RE_RETRY_COUNT FROM RECON_EVENTS WHERE RE_KEY = -82)"));
    }

    /**
     * Gives the first column of the first row as text, or null when there is no row. The
     * connection is closed each time.
     */
    private static String query(String sql) throws Exception {
        Connection con = Platform.getOperationalDS().getConnection();
        try {
            ResultSet rs = con.createStatement().executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        } finally {
            con.close();
        }
    }
}
