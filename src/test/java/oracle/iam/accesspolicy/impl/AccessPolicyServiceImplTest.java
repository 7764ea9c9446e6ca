/*
 * Drives the access policy service from the platform registry against the operational database,
 * with the registry's AuthorizationService property swapped for the test authorization class for
 * the whole class. The tests cover where new and moved policies land in priority and who owns
 * them, and which requests are refused. Other tests cover a policy reached through a group or role
 * membership: evaluating the user provisions the policy's account with its default data, and the
 * account is revoked once the membership goes. Several of these tests poll the database, because
 * the evaluation completes out of the caller's thread. Each test logs in by pushing a context, and
 * the context is cleared after every test.
 */
package oracle.iam.accesspolicy.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.accesspolicy.api.AccessPolicyService;
import oracle.iam.accesspolicy.api.AccessPolicyServiceInternal;
import oracle.iam.accesspolicy.exception.AccessPolicyServiceException;
import oracle.iam.accesspolicy.vo.AccessPolicy;
import oracle.iam.accesspolicy.vo.AccessPolicyElement;
import oracle.iam.accesspolicy.vo.DefaultData;
import oracle.iam.accesspolicy.vo.Record;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.platform.Launcher;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobParameter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Access policies through the registered access policy service, on the operational database.
 */
public class AccessPolicyServiceImplTest {

    /**
     * The property is read when the class loads, before setUp replaces it, so restore can give
     * back the registry's own value.
     */
    private static final String AUTHORIZATION = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    @BeforeClass
    public static void setUp() {
        // Every test in the class runs under the test authorization class; the refusal test
        // depends on it turning away the user "denied".
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                EntitlementServiceImplTest.Authorization.class.getName());
    }

    @AfterClass
    public static void restore() {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), AUTHORIZATION);
    }

    /**
     * Each call pushes a fresh context without popping the last one, so a test may log in more
     * than once, as the refusal test does; logOut clears whatever is left.
     */
    private static void login(String userKey) {
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.singletonMap(ContextManager.USERDETAILS.KEY.getKey(), userKey));
    }

    @After
    public void logOut() {
        // Cleared after every test because login never pops, and the scheduler test also pushes a
        // context that it leaves open.
        ContextManager.clearContext();
    }

    /**
     * JUnit builds a new instance for each test, so the service is looked up anew every time.
     */
    private final AccessPolicyService service = Platform.getService(AccessPolicyService.class);

    /**
     * Reads a policy's priority straight from POL, bypassing the service, so the tests see what
     * was actually stored. The connection is closed in finally.
     */
    private static int priority(long policyKey) throws Exception {
        Connection con = Platform.getOperationalDS().getConnection();
        try {
            ResultSet rs = con.createStatement().executeQuery("SELECT POL_PRIORITY FROM POL WHERE POL_KEY = " + policyKey);
            rs.next();
            return rs.getInt(1);
        } finally {
            con.close();
        }
    }

    @Test
    public void aPolicyCreatedAtAPriorityPushesTheOthersDownAndIsOwnedByItsCreator() throws Exception {
        // Two policies are inserted directly at priorities 3 and 7, so some policy sits at the
        // slot the new one takes.
        Connection con = Platform.getOperationalDS().getConnection();
        try {
            con.createStatement().execute(
                    "INSERT INTO POL (POL_KEY, POL_NAME, POL_PRIORITY) VALUES (1501, 'Mail', 3), (1502, 'Files', 7)");
        } finally {
            con.close();
        }
        login("1");
        int lowest = service.getLowestPriority();
        // Files sits at 7, so the lowest priority in use cannot be above 7, whatever else the
        // table holds.
        assertTrue(lowest >= 7);
        AccessPolicy policy = new AccessPolicy();
        policy.setName("Payroll");
        // Priority 3 is Mail's slot. Creating a policy there pushes Mail to 4, and the lowest
        // priority grows by one, for example from 7 to 8.
        policy.setPriority(3);
        String id = service.createAccessPolicy(policy);
        assertEquals(4, priority(1501));
        assertEquals(lowest + 1, service.getLowestPriority());
        AccessPolicy read = service.getAccessPolicy(id, false);
        assertEquals("Payroll", read.getName());
        // No owner was set on the policy, so the USER type and owner "1" come from the logged-in
        // caller.
        assertEquals(AccessPolicy.OwnerType.USER, read.getOwnerType());
        assertEquals("1", read.getOwnerId());
    }

    @Test
    public void aPolicyMovedUpPushesDownOnlyThePoliciesBetweenItsNewAndOldSlots() throws Exception {
        login("1");
        int lowest = service.getLowestPriority();
        Connection con = Platform.getOperationalDS().getConnection();
        try {
            // Three policies take the slots right after the lowest. If lowest is 10, Desk, Door
            // and Room sit at 11, 12 and 13.
            con.createStatement().execute("INSERT INTO POL (POL_KEY, POL_NAME, POL_PRIORITY) VALUES (1511, 'Desk', "
                    + (lowest + 1) + "), (1512, 'Door', " + (lowest + 2) + "), (1513, 'Room', " + (lowest + 3) + ")");
        } finally {
            con.close();
        }
        AccessPolicy policy = new AccessPolicy();
        policy.setName("Badge");
        // Created at Door's slot, so Door and Room move down: with lowest 10, Desk stays at 11,
        // Badge is at 12, Door at 13, Room at 14.
        policy.setPriority(lowest + 2);
        String id = service.createAccessPolicy(policy);
        AccessPolicyElement element = new AccessPolicyElement();
        element.setApplicationInstanceID(1851);
        // An element is added through the entity helper, because an update that leaves a policy
        // without elements is refused, as the next test shows.
        EntityTypeManagerHelper.addChildEntity("AccessPolicy", id, "AccessPolicyElement", element);
        AccessPolicy update = service.getAccessPolicy(id, false);
        update.setPriority(lowest + 1);
        // Moving from 12 to 11 pushes down only Desk, the one policy between the new slot and the
        // old one. Desk goes to 12, while Door at 13 and Room at 14 stay put, which is what the
        // lines below check.
        service.updateAccessPolicy(update);
        assertEquals(lowest + 1, priority(Long.parseLong(id)));
        assertEquals(lowest + 2, priority(1511));
        assertEquals(lowest + 3, priority(1512));
        assertEquals(lowest + 4, priority(1513));
    }

    @Test
    public void anOwnerWithoutItsTypeAPolicyWithoutElementsAndACallerWithoutTheRightAreRefused() throws Exception {
        login("1");
        AccessPolicy policy = new AccessPolicy();
        policy.setName("Mail");
        // An owner id is given without an owner type, which the service must refuse with the code
        // checked below.
        policy.setOwnerId("1");
        try {
            service.createAccessPolicy(policy);
            fail("an owner without its type");
        } catch (AccessPolicyServiceException e) {
            assertEquals("IAM-40302113", e.getMessage());
        }
        policy.setOwnerType(AccessPolicy.OwnerType.USER);
        // Once the type is set, the same policy is created, so the missing type was the only cause
        // of the refusal.
        String id = service.createAccessPolicy(policy);
        AccessPolicyElement element = new AccessPolicyElement();
        element.setApplicationInstanceID(1851);
        EntityTypeManagerHelper.addChildEntity("AccessPolicy", id, "AccessPolicyElement", element);
        AccessPolicy update = service.getAccessPolicy(id, false);
        // Deleting the single element would leave the policy empty. The message is checked with
        // startsWith, since it may carry text after the code.
        update.getPolicyElements().get(0).setDelete(true);
        try {
            service.updateAccessPolicy(update);
            fail("a policy without elements");
        } catch (AccessPolicyServiceException e) {
            assertTrue(e.getMessage().startsWith("IAM-40302119"));
        }
        // This pushes a second context on top of user "1"; the test authorization refuses this
        // user even the read of the lowest priority.
        login("denied");
        try {
            service.getLowestPriority();
            fail("a caller without the right");
        } catch (AccessDeniedException e) {
            assertEquals("IAM-4030001", e.getErrorCode());
        }
    }

    /**
     * A policy made through the service is kept where the evaluation reads it: on a role of a user, flagged through the
     * service, the user's evaluation (User EVALUATE_POLICIES, as the scheduler's runs it) provisions its account with its
     * default data and records the policy; once the role goes, the next evaluation revokes the account.
     */
    @Test
    public void aPolicyOnARoleProvisionsItsAccountAtEvaluationAndRevokesItWhenTheRoleGoes() throws Exception {
        login("1");
        // Each evaluation test makes its own disconnected application instance under a distinct
        // name, so the tests can share one database.
        ApplicationInstance desk = new ApplicationInstance("Desk 6400", "Desk", null, 0, 0, null, null);
        desk.setType(ApplicationInstance.TYPE.Disconnected);
        ApplicationInstanceService instances = Platform.getService(ApplicationInstanceService.class);
        // The instance is read back by key; every later use of its account form, such as the form
        // key, the table name and the _LOGIN field, comes from this read.
        desk = instances.findApplicationInstanceByKey(instances.addApplicationInstance(desk).getApplicationInstanceKey());
        AccessPolicy policy = new AccessPolicy();
        policy.setName("Desk staff");
        policy.setPriority(1);
        AccessPolicyElement element = new AccessPolicyElement();
        element.setApplicationInstanceID(desk.getApplicationInstanceKey());
        DefaultData data = new DefaultData();
        // The default data sets the form's <form name>_LOGIN field to "staff", which is the value
        // the account row must show after provisioning.
        data.setData(new ArrayList<Record>(Collections.singletonList(new Record(desk.getAccountForm().getFormKey(),
                desk.getAccountForm().getName() + "_LOGIN", "staff"))));
        element.setDefaultData(data);
        policy.setPolicyElements(new ArrayList<AccessPolicyElement>(Collections.singletonList(element)));
        String id = service.createAccessPolicy(policy);
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", "ann6400");
        attrs.put("Last Name", "ann6400");
        attrs.put("Status", "Active");
        String user = Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
        // The policy is tied to group 6401 and the user is put in it, so the policy applies to the
        // user only through that membership.
        ProvisioningTables.execute("INSERT INTO POG (POL_KEY, UGP_KEY) VALUES (" + id + ", 6401)",
                "INSERT INTO USG (USR_KEY, UGP_KEY) VALUES (" + user + ", 6401)");
        // The expected text is the policy key, the account status and the login field joined by
        // spaces. If the policy key were 12, it would read "12 Provisioned staff".
        assertEquals(id + " Provisioned staff", evaluate(user, "Provisioned", "POL_KEY || ' ' || OST_STATUS || ' ' || F."
                + desk.getAccountForm().getName() + "_LOGIN FROM OIU JOIN OST ON OST.OST_KEY = OIU.OST_KEY JOIN ORC ON ORC.ORC_KEY = "
                + "OIU.ORC_KEY JOIN " + desk.getAccountForm().getName() + " F ON F.ORC_KEY = ORC.ORC_KEY"));
        // Dropping the membership leaves the policy with no path to the user, so the next
        // evaluation should revoke the account.
        ProvisioningTables.execute("DELETE FROM USG WHERE USR_KEY = " + user);
        assertEquals("Revoked", evaluate(user, "Revoked", "OST_STATUS FROM OIU JOIN OST ON OST.OST_KEY = OIU.OST_KEY"));
    }

    @Test
    public void usersEvaluatedAtOnceEachGetTheirOwnAccountAndForm() throws Exception {
        login("1");
        ApplicationInstance desk = new ApplicationInstance("Desk 6410", "Desk", null, 0, 0, null, null);
        desk.setType(ApplicationInstance.TYPE.Disconnected);
        ApplicationInstanceService instances = Platform.getService(ApplicationInstanceService.class);
        desk = instances.findApplicationInstanceByKey(instances.addApplicationInstance(desk).getApplicationInstanceKey());
        AccessPolicy policy = new AccessPolicy();
        policy.setName("Desk team");
        policy.setPriority(1);
        AccessPolicyElement element = new AccessPolicyElement();
        element.setApplicationInstanceID(desk.getApplicationInstanceKey());
        DefaultData data = new DefaultData();
        data.setData(new ArrayList<Record>(Collections.singletonList(new Record(desk.getAccountForm().getFormKey(),
                desk.getAccountForm().getName() + "_LOGIN", "team"))));
        element.setDefaultData(data);
        policy.setPolicyElements(new ArrayList<AccessPolicyElement>(Collections.singletonList(element)));
        String id = service.createAccessPolicy(policy);
        ProvisioningTables.execute("INSERT INTO POG (POL_KEY, UGP_KEY) VALUES (" + id + ", 6411)");
        // The keys are gathered as a comma-separated text, such as "41, 42". The same text is
        // split for the evaluation loop and placed as-is in the SQL IN list.
        String users = "";
        for (String login : new String[] { "bob6410", "cy6410" }) {
            Map<String, Object> attrs = new HashMap<String, Object>();
            attrs.put("User Login", login);
            attrs.put("Last Name", login);
            attrs.put("Status", "Active");
            String user = Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
            ProvisioningTables.execute("INSERT INTO USG (USR_KEY, UGP_KEY) VALUES (" + user + ", 6411)");
            // This only flags the user through the service. The evaluations that make the accounts
            // come from the scheduler-initiated calls below.
            service.evalutePoliciesForUser(user);
            users += (users.isEmpty() ? "" : ", ") + user;
        }
        // the scheduler's evaluations, each run apart from its caller: side by side
        ContextManager.pushContext();
        // Marking the initiator as the scheduler, with a job history id, makes the evaluation run
        // as the scheduler's does. This context stays pushed until logOut clears it.
        ContextManager.setValue("operationInitiator", new ContextAwareString("scheduler"));
        ContextManager.setValue("JOBHISTORYID", new ContextAwareNumber(Long.valueOf(1)));
        for (String user : users.split(", ")) {
            Platform.getService(AccessPolicyServiceInternal.class).evaluatePoliciesForUser(user);
        }
        String found = null;
        // Polls up to 100 times at 100 ms, about ten seconds. It waits for "2 2 2": two distinct
        // accounts, held by two distinct users, each with its own form row.
        for (int i = 0; i < 100 && !"2 2 2".equals(found); i++) {
            Thread.sleep(100);
            try (Connection con = Platform.getOperationalDS().getConnection()) {
                ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(DISTINCT OIU.OIU_KEY) || ' ' || COUNT(DISTINCT "
                        + "OIU.USR_KEY) || ' ' || COUNT(F.ORC_KEY) FROM OIU LEFT JOIN " + desk.getAccountForm().getName()
                        + " F ON F.ORC_KEY = OIU.ORC_KEY WHERE OIU.USR_KEY IN (" + users + ")");
                found = rs.next() ? rs.getString(1) : null;
            } catch (java.sql.SQLException formNotMadeYet) {
                found = null;
            }
        }
        assertEquals("2 2 2", found);
    }

    /**
     * A user granted a policy's role through the role service gets its account when the scheduler's job Evaluate User
     * Policies runs, and loses it when the role is revoked and the job runs again; a user who doesn't exist is refused.
     */
    @Test
    public void theEvaluationJobGivesTheAccountOfAGrantedRolesPolicyAndTakesItWhenTheRoleIsRevoked() throws Exception {
        // The platform is booted and setUp is run again, so the test authorization class is in the
        // registry for the rest of this test.
        Launcher.boot();
        setUp();
        login("1");
        ApplicationInstance desk = new ApplicationInstance("Desk 6420", "Desk", null, 0, 0, null, null);
        desk.setType(ApplicationInstance.TYPE.Disconnected);
        ApplicationInstanceService instances = Platform.getService(ApplicationInstanceService.class);
        desk = instances.findApplicationInstanceByKey(instances.addApplicationInstance(desk).getApplicationInstanceKey());
        AccessPolicy policy = new AccessPolicy();
        policy.setName("Desk clerks");
        policy.setPriority(1);
        AccessPolicyElement element = new AccessPolicyElement();
        element.setApplicationInstanceID(desk.getApplicationInstanceKey());
        DefaultData data = new DefaultData();
        data.setData(new ArrayList<Record>(Collections.singletonList(new Record(desk.getAccountForm().getFormKey(),
                desk.getAccountForm().getName() + "_LOGIN", "clerk"))));
        element.setDefaultData(data);
        policy.setPolicyElements(new ArrayList<AccessPolicyElement>(Collections.singletonList(element)));
        String id = service.createAccessPolicy(policy);
        EntityManager entities = Platform.getService(EntityManager.class);
        String role = entities.createEntity("Role", Collections.<String, Object>singletonMap("Role Name", "Desk clerks")).getID();
        // The role's key is used as the UGP_KEY, so the policy reaches whoever is granted the
        // role.
        ProvisioningTables.execute("INSERT INTO POG (POL_KEY, UGP_KEY) VALUES (" + id + ", " + role + ")");
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", "dee6420");
        attrs.put("Status", "Active");
        String user = entities.createEntity("User", attrs).getID();
        RoleManager roles = Platform.getService(RoleManager.class);
        roles.grantRole(role, Collections.singleton(user), true);
        SchedulerService scheduler = Platform.getService(SchedulerService.class);
        // The job for the Evaluate User Policies task must exist before runJob can trigger it by
        // that name.
        scheduler.addJob(new JobDetails(scheduler.lookupScheduledTask("Evaluate User Policies"), "Evaluate User Policies",
                new HashMap<String, JobParameter>()));
        assertEquals("Provisioned", runJob(user, "Provisioned"));
        // The revocation goes through the role service, not SQL, so the job must see it through
        // the role grant alone.
        roles.revokeRoleGrant(role, Collections.singleton(user));
        assertEquals("Revoked", runJob(user, "Revoked"));
        try {
            // No user has this key, so even flagging it must fail with the no-such-user code.
            service.evalutePoliciesForUser("987654");
            fail("a user who doesn't exist");
        } catch (NoSuchUserException e) {
            assertEquals("IAM-4030201", e.getErrorCode());
        }
    }

    /** Runs the job Evaluate User Policies; gives the status of the user's account once it has the one awaited. */
    private static String runJob(String user, String status) throws Exception {
        // The job is triggered at once rather than waiting for its schedule.
        Platform.getService(SchedulerService.class).triggerNow("Evaluate User Policies");
        String found = null;
        // Polls up to 600 times at 100 ms, about a minute. If the status never comes, the last
        // value read is returned and the caller's assertion fails.
        for (int i = 0; i < 600 && !status.equals(found); i++) {
            Thread.sleep(100);
            try (Connection con = Platform.getOperationalDS().getConnection()) {
                ResultSet rs = con.createStatement().executeQuery(
                        "SELECT OST_STATUS FROM OIU JOIN OST ON OST.OST_KEY = OIU.OST_KEY WHERE OIU.USR_KEY = " + user);
                found = rs.next() ? rs.getString(1) : null;
            }
        }
        return found;
    }

    /** Flags the user through the service and runs his evaluation; gives the column of his account once it has the status. */
    private String evaluate(String user, String status, String select) throws Exception {
        // The user is flagged first, so the evaluation below has pending work for this user.
        service.evalutePoliciesForUser(user);
        ContextManager.pushContext();
        try {
            // The job history id is set only in the pushed context, which is popped even if the
            // orchestration throws.
            ContextManager.setValue("JOBHISTORYID", new ContextAwareNumber(Long.valueOf(1)));
            Platform.getService(OrchestrationEngine.class).orchestrate(new Orchestration("EVALUATE_POLICIES", true,
                    new EntityOrchestration("User", user)));
        } finally {
            ContextManager.popContext();
        }
        String found = null;
        // Polls up to 50 times at 100 ms, about five seconds, until the selected text contains the
        // awaited status.
        for (int i = 0; i < 50 && (found == null || !found.contains(status)); i++) {
            Thread.sleep(100);
            try (Connection con = Platform.getOperationalDS().getConnection()) {
                // The caller's fragment supplies the columns and the FROM clause. It must include
                // OIU, since the WHERE clause filters on OIU.USR_KEY.
                ResultSet rs = con.createStatement().executeQuery("SELECT " + select + " WHERE OIU.USR_KEY = " + user);
                found = rs.next() ? rs.getString(1) : null;
            }
        }
        return found;
    }
}
