/*
 * Runs the user service against the platform's entity manager and orchestration kernel. One user,
 * JDOE, is created once for the whole class, and further users are created per test through the
 * entity manager. Each test signs a caller in through login, which replaces the thread's context,
 * and logOut clears it afterwards so no caller carries over to the next test. The registered
 * authorization service is swapped for the class from EntitlementServiceImplTest before any test
 * and put back after all of them; under it the caller key "denied" is refused, as the tests
 * assert. Some checks read the USR and PCQ tables directly, so they see what reached the database
 * rather than what the service returns.
 */
package oracle.iam.identity.usermgmt.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.PasswordVerificationException;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.usermgmt.api.PasswordVerifier;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;
import oracle.iam.identity.usermgmt.vo.Proxy;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Reading, searching and changing users through the user service, on the platform's entity
 * manager and orchestration kernel.
 */
public class UserManagerImplTest {

    /**
     * Read when the class loads, before setUp replaces the entry, so restore can put back whatever
     * was registered.
     */
    private static final String AUTHORIZATION = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    /**
     * Key of the shared JDOE user; tests that disable, move or break a user create their own, so
     * JDOE stays Active for the status-change and proxy tests.
     */
    private static String jdoe;

    @BeforeClass
    public static void setUp() {
        // Fills in the entity manager implementation only when none is registered, so a
        // configuration set elsewhere is kept.
        if (Platform.getServiceRegistry().getProperty(EntityManager.class.getName()) == null) {
            Platform.getServiceRegistry().setProperty(EntityManager.class.getName(),
                                                      "oracle.iam.platform.entitymgr.impl.EntityManagerImpl");
        }
        // Replaced for the whole class; restore puts the earlier value back after the last test.
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        // JDOE is created straight through the entity manager, not the user service, so no caller
        // or orchestration is needed yet; his last name Doe is the one the search test expects to
        // match exactly one user.
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put(AttributeName.USER_LOGIN.getId(), "JDOE");
        attrs.put(AttributeName.LASTNAME.getId(), "Doe");
        attrs.put(AttributeName.STATUS.getId(), "Active");
        jdoe = Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
    }

    @AfterClass
    public static void restore() {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), AUTHORIZATION);
    }

    @After
    public void logOut() {
        // Runs after every test, since login pushes a context onto the thread and some tests
        // switch callers partway through.
        ContextManager.clearContext();
    }

    /**
     * Signs in the given user key, used as both the key and the hash key of the user details; the
     * context is cleared first so each call starts from an empty context holding only this caller.
     */
    private static void login(String userKey) {
        Map<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), userKey);
        details.put(ContextManager.USERDETAILS.HASHKEY.getKey(), userKey);
        ContextManager.clearContext();
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
    }

    /**
     * Resolved from the platform each time JUnit creates the test instance, which happens after
     * setUp has registered the services for the class.
     */
    private final UserManager service = Platform.getService(UserManager.class);

    @Test
    public void getDetailsByKeyAndByLogin() throws Exception {
        login("1");
        // With false the first argument is read as the user key, with true as the login.
        assertEquals("Doe", service.getDetails(jdoe, null, false).getLastName());
        // The login is matched regardless of case: "jdoe" finds the row stored as JDOE, and
        // getUserLogin turns "jDoe" into the stored "JDOE".
        assertEquals(jdoe, service.getDetails("jdoe", null, true).getEntityId());
        assertEquals("JDOE", service.getUserLogin("jDoe"));
    }

    @Test
    public void searchFindsTheMatchingUsers() throws Exception {
        login("1");
        // Only the login attribute is asked for, which is all the assertions read; exactly one
        // match holds because createUser gives each user it makes his login as last name, so only
        // JDOE has the last name Doe.
        List<User> users = service.search(new SearchCriteria(AttributeName.LASTNAME.getId(), "Doe",
                                                             SearchCriteria.Operator.EQUAL),
                                          new HashSet<String>(Arrays.asList(AttributeName.USER_LOGIN.getId())), null);
        assertEquals(1, users.size());
        assertEquals("JDOE", users.get(0).getLogin());
    }

    @Test
    public void modifyRunsTheModifyOrchestration() throws Exception {
        login("1");
        HashMap<String, Object> changes = new HashMap<String, Object>();
        changes.put(AttributeName.TITLE.getId(), "Clerk");
        service.modify(new User(jdoe, changes));
        assertEquals("Clerk", service.getDetails(jdoe, null, false).getAttribute(AttributeName.TITLE.getId()));
    }

    @Test
    public void aModifyThatFailsAfterItsValidationIsRefusedAndChangesNothing() throws Exception {
        login("1");
        HashMap<String, Object> changes = new HashMap<String, Object>();
        // The department number is a valid change on its own; pairing it with the oversized title
        // shows that the whole modify is dropped, not just the failing attribute.
        changes.put(AttributeName.DEPARTMENT_NUMBER.getId(), "D7");
        // longer than its column: the action fails writing the user's row
        changes.put(AttributeName.TITLE.getId(), new String(new char[300]).replace('\0', 'x'));
        try {
            service.modify(new User(jdoe, changes));
            fail();
        } catch (UserManagerException e) {
            // Read back after the failure with the same caller: the department number is still
            // unset, so the refused modify wrote neither attribute.
            assertEquals(null, service.getDetails(jdoe, null, false).getAttribute(AttributeName.DEPARTMENT_NUMBER.getId()));
        }
    }

    @Test
    public void aModifyThatFailsAfterItsActionLeavesTheRowAsItWas() throws Exception {
        // A user of its own, so the title check is not affected by
        // modifyRunsTheModifyOrchestration, which sets JDOE's title to Clerk.
        String key = createUser("UNDONE");
        // a caller who may not read the user changes him through the kernel (the user service refuses him before):
        // the post-process that reads him fails, and the process is undone
        login("denied");
        // Built by hand and run on the kernel directly, so the user service's own access check is
        // not in the way.
        Orchestration modify = new Orchestration("MODIFY", true, new EntityOrchestration("User", key));
        modify.addParameter(AttributeName.TITLE.getId(), "Clerk");
        assertEquals(OrchestrationEngine.ProcessStatus.COMPENSATED,
                     Platform.getService(OrchestrationEngine.class).orchestrate(modify).getProcessStatus());
        // Read from the USR table rather than through getDetails, which would refuse the denied
        // caller; a null title means the compensation put the row back.
        assertEquals(null, new JdbcTemplate(Platform.getOperationalDS()).queryForObject(
            "SELECT USR_TITLE FROM USR WHERE USR_KEY = ?", String.class, key));
    }

    @Test
    public void modifyValidationRefusesAStatusChangeOutsideApproval() throws Exception {
        login("1");
        HashMap<String, Object> changes = new HashMap<String, Object>();
        changes.put(AttributeName.STATUS.getId(), "Disabled");
        // Status is refused as a modify attribute; the disable and enable tests below change it
        // through their own calls.
        try {
            service.modify(new User(jdoe, changes));
            fail();
        } catch (ValidationFailedException e) {
            assertEquals("IAM-3050119", e.getErrorCode());
        }
    }

    @Test
    public void unknownUserAndDeniedCallerAreRefused() throws Exception {
        login("1");
        // Login lookup and key lookup of an unknown user fail with different error codes, so both
        // paths are checked.
        try {
            service.getDetails("nobody", null, true);
            fail();
        } catch (NoSuchUserException e) {
            assertEquals("IAM-3050023", e.getErrorCode());
        }
        try {
            service.getDetails("999999", null, false);
            fail();
        } catch (NoSuchUserException e) {
            assertEquals("IAM-3050021", e.getErrorCode());
        }
        // Switches caller within the same test; login clears the earlier context first.
        login("denied");
        try {
            service.getDetails(jdoe, null, false);
            fail();
        } catch (AccessDeniedException e) {
            assertEquals("IAM-3054126", e.getErrorCode());
        }
        // Search does not throw for the denied caller: users he may not read are left out, here
        // leaving nothing although JDOE matches.
        assertTrue(service.search(new SearchCriteria(AttributeName.LASTNAME.getId(), "Doe",
                                                     SearchCriteria.Operator.EQUAL), null, null).isEmpty());
    }

    @Test
    public void passwordVerifierPlugInRefusesACheckWithoutAUser() throws Exception {
        // The verifier is taken from the plug-in registry by interface and implementation class
        // names, so the test runs the instance the registry builds.
        PasswordVerifier verifier = (PasswordVerifier) PluginFramework.getPluginRegistry().getPluginInstance(
            PasswordVerifier.class.getName(), ContainerLoginPasswordVerifier.class.getName());
        try {
            // A null user is refused with an exception rather than answered with false.
            verifier.isOldPasswordCorrect(null, "", "secret".toCharArray());
            fail();
        } catch (PasswordVerificationException e) {
            assertEquals("IAM-3051239", e.getErrorCode());
        }
    }

    /**
     * Creates an Active user straight through the entity manager, with his login also as his last
     * name, and returns the new key; no caller needs to be signed in.
     */
    private static String createUser(String login) {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put(AttributeName.USER_LOGIN.getId(), login);
        attrs.put(AttributeName.LASTNAME.getId(), login);
        attrs.put(AttributeName.STATUS.getId(), "Active");
        return Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
    }

    /**
     * Now shifted by whole days of 86,400,000 ms; the long constant keeps n * 86400000L in long
     * arithmetic, so days(-3) is three days ago and days(5) five days ahead.
     */
    private static Date days(int n) {
        return new Date(System.currentTimeMillis() + n * 86400000L);
    }

    /**
     * Expects addProxyForUser to fail with the kernel's ValidationFailedException, written out in
     * full because the identity package's exception of the same simple name is imported; every
     * refused proxy case carries the same error code.
     */
    private void refused(String from, String to, Date start, Date end) throws Exception {
        try {
            service.addProxyForUser(from, to, start, end, true);
            fail();
        } catch (oracle.iam.platform.kernel.ValidationFailedException e) {
            assertEquals("IAM-3050158", e.getErrorCode());
        }
    }

    @Test
    public void proxyIsAddedListedUpdatedAndRemoved() throws Exception {
        login("1");
        // The proxy user's key is kept for the update map, while add, list and remove name the
        // users by login.
        String proxyUser = createUser("PXY1");
        String key = service.addProxyForUser("JDOE", "PXY1", days(1), days(5), true);
        // With true the user is named by login; each Proxy exposes column-named attributes such as
        // usr_login and pxd_key.
        List<Proxy> proxies = service.getAllProxies("JDOE", true);
        assertEquals(1, proxies.size());
        assertEquals("PXY1", proxies.get(0).getAttribute("usr_login"));
        assertEquals(key, proxies.get(0).getAttribute("pxd_key"));
        // The update map names both users by key and restates both dates; the period moves from
        // days 1 to 5 to days 2 to 9.
        Map<String, Object> changes = new HashMap<String, Object>();
        changes.put("pxyOriginalUserEntityId", jdoe);
        changes.put("pxyProxyUserEntityId", proxyUser);
        changes.put("proxystartdate", days(2));
        Date end = days(9);
        changes.put("proxyenddate", end);
        service.updateProxyForUser(key, changes);
        // Compared by getTime, so a stored value read back as another Date type still matches the
        // instant sent.
        assertEquals(end.getTime(), ((Date) service.getAllProxies("JDOE", true).get(0)
            .getAttribute("pxd_end_date")).getTime());
        service.removeProxy("JDOE", key, true);
        assertTrue(service.getAllProxies("JDOE", true).isEmpty());
        // Finds audit events for JDOE whose action is REMOVE_PROXY; exactly one shows the removal
        // was audited once.
        SearchCriteria audited = new SearchCriteria(new SearchCriteria("entityId", jdoe, SearchCriteria.Operator.EQUAL),
            new SearchCriteria("eventAction", "REMOVE_PROXY", SearchCriteria.Operator.EQUAL), SearchCriteria.Operator.AND);
        assertEquals(1, Platform.getService(EntityManager.class).findEntities("AuditEvent", audited, null, 1, -1, null, null)
            .size());
    }

    @Test
    public void proxyChecksRefuseSelfBadPeriodOverlapAndRecursion() throws Exception {
        login("1");
        createUser("PXY2");
        createUser("PXY3");
        // The refusals in turn: PXY2 as his own proxy, an end before the start, and a start three
        // days in the past.
        refused("PXY2", "PXY2", days(1), days(3));
        refused("PXY2", "PXY3", days(3), days(1));
        refused("PXY2", "PXY3", days(-3), days(1));
        // PXY3 now stands in for PXY2 from day 1 to day 5; the next two refusals build on this
        // proxy.
        service.addProxyForUser("PXY2", "PXY3", days(1), days(5), true);
        // Days 4 to 8 overlap the period that runs to day 5, so a second proxy for PXY2 is
        // refused.
        refused("PXY2", "JDOE", days(4), days(8));
        // PXY3 naming PXY2 as his proxy would make the two stand in for each other, and is
        // refused.
        refused("PXY3", "PXY2", days(2), days(3));
        // Removes the one accepted proxy too, leaving PXY2's list empty.
        service.removeAllProxiesForUser("PXY2", true);
        assertTrue(service.getAllProxies("PXY2", true).isEmpty());
    }

    @Test
    public void aUserRemovesNoProxyButHisOwn() throws Exception {
        login("1");
        createUser("PXY4");
        createUser("PXY5");
        // The proxy belongs to PXY4, so removing it in JDOE's name must fail, just as a key that
        // matches no proxy at all does.
        String key = service.addProxyForUser("PXY4", "PXY5", days(1), days(5), true);
        for (String proxyKey : Arrays.asList(key, "999999")) {
            try {
                service.removeProxy("JDOE", proxyKey, true);
                // The key is the failure message, so a pass shows which of the two cases was let
                // through.
                fail(proxyKey);
            } catch (UserManagerException e) {
                assertEquals("IAM-3050161", e.getErrorCode());
            }
        }
        // The refused removals left PXY4's proxy in place.
        assertEquals(1, service.getAllProxies("PXY4", true).size());
    }
    @Test
    public void disableAndDeleteGoThroughTheUserDataProvider() throws Exception {
        login("1");
        // Only STATUS1 is handled by key; STATUS2 and STATUS3 are handled by login further down.
        String key = createUser("STATUS1");
        createUser("STATUS2");
        createUser("STATUS3");
        // With false the list holds keys; with true, used below, it holds logins.
        service.disable(new ArrayList<String>(Arrays.asList(key)), false);
        User user = service.getDetails(key, null, false);
        assertEquals("Disabled", user.getAttribute(AttributeName.STATUS.getId()));
        // Disable sets both the status text and the usr_disabled column.
        assertEquals("1", user.getAttribute("usr_disabled"));
        // Deleting the disabled user leaves the row readable, with status Deleted.
        service.delete(new ArrayList<String>(Arrays.asList(key)), false);
        assertEquals("Deleted", service.getDetails(key, null, false).getAttribute(AttributeName.STATUS.getId()));
        // several users are disabled at once by a signed-in user
        ContextManager.setOIMUser("XELSYSADM");
        service.disable(new ArrayList<String>(Arrays.asList("STATUS2", "STATUS3")), true);
        for (String login : Arrays.asList("STATUS2", "STATUS3")) {
            assertEquals("Disabled", service.getDetails(login, null, true).getAttribute(AttributeName.STATUS.getId()));
        }
    }
    @Test
    public void disabledUsersAreEnabledOneOrSeveralAtOnce() throws Exception {
        login("1");
        // Three users, so enabling one alone and two at once are both exercised.
        List<String> users = Arrays.asList(createUser("ENABLE1"), createUser("ENABLE2"), createUser("ENABLE3"));
        service.disable(new ArrayList<String>(users), false);
        // subList(0, 1) holds the first user and subList(1, 3) the other two; each is copied into
        // an ArrayList, the type enable and disable take.
        service.enable(new ArrayList<String>(users.subList(0, 1)), false);
        service.enable(new ArrayList<String>(users.subList(1, 3)), false);
        for (String key : users) {
            assertEquals("Active", service.getDetails(key, null, false).getAttribute(AttributeName.STATUS.getId()));
        }
    }
    @Test
    public void aStartDateOfTodayLeavesADisabledUserDisabled() throws Exception {
        login("1");
        String key = createUser("STARTED");
        service.disable(new ArrayList<String>(Arrays.asList(key)), false);
        HashMap<String, Object> changes = new HashMap<String, Object>();
        // Only the account start date changes, to the current moment; reaching the start date does
        // not by itself re-enable the user.
        changes.put(AttributeName.ACCOUNT_START_DATE.getId(), new Date());
        service.modify(new User(key, changes));
        assertEquals("Disabled", service.getDetails(key, null, false).getAttribute(AttributeName.STATUS.getId()));
    }
    @Test
    public void anOrdinaryUserChangesHimselfButNotAnother() throws Exception {
        String self = createUser("ORDINARY1");
        String other = createUser("ORDINARY2");
        // Saved so the finally block can restore it; the authorization set below holds only inside
        // this test.
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        // The implementation from the platform's authorization package decides for the rest of
        // this test.
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  "oracle.iam.platform.authopss.impl.AuthorizationServiceImpl");
        try {
            // Signed in as the new user himself, by his key.
            login(self);
            HashMap<String, Object> changes = new HashMap<String, Object>();
            changes.put(AttributeName.TITLE.getId(), "Clerk");
            // Changing himself and adding a proxy for himself both succeed under this
            // authorization.
            service.modify(new User(self, changes));
            service.addProxyForUser(self, other, days(1), days(2), false);
            assertEquals(1, service.getAllProxies(self, false).size());
            // One case per operation on another user: modify, disable, delete, reset password and
            // listing his proxies; each must throw AccessDeniedException with the same code.
            // fail() raises an AssertionError, which the catch does not take, so an operation that
            // succeeds fails the test.
            for (int i = 0; i < 5; i++) {
                try {
                    ArrayList<String> others = new ArrayList<String>(Arrays.asList(other));
                    switch (i) {
                    case 0: service.modify(new User(other, changes)); break;
                    case 1: service.disable(others, false); break;
                    case 2: service.delete(others, false); break;
                    case 3: service.resetPassword(other, false, null); break;
                    default: service.getAllProxies(other, false);
                    }
                    fail();
                } catch (AccessDeniedException e) {
                    assertEquals("IAM-3054101", e.getErrorCode());
                }
            }
            // Read from USR directly, with the key bound as a number: the refused disable and
            // delete left the other user Active.
            assertEquals("Active", new JdbcTemplate(Platform.getOperationalDS()).queryForObject(
                "SELECT USR_STATUS FROM USR WHERE USR_KEY = ?", String.class, Long.valueOf(other)));
        } finally {
            // Restores the earlier authorization even when an assertion fails, so later tests keep
            // the class setting.
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
        }
    }

    /**
     * Creates a password policy named after the organization and an organization linked to it by
     * key; enforcesItsPolicy goes into act_enforce_new_pwd_policy, as "0" or "1" below. Returns
     * the organization key as a string.
     */
    private static String organization(String name, String enforcesItsPolicy) throws Exception {
        PasswordPolicyInfo policy = new PasswordPolicyInfo();
        policy.setName(name + " policy");
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("Organization Name", name);
        values.put("act_enforce_new_pwd_policy", enforcesItsPolicy);
        values.put("act_password_policy_key", Platform.getService(PasswordMgmtService.class).create(policy).getId());
        return Platform.getService(EntityManager.class).createEntity("Organization", values).getID();
    }

    @Test
    public void aMoveToAnOrganizationEnforcingAnotherPolicyDropsTheChallengeAnswers() throws Exception {
        login("1");
        // MOVER is created with an organization, so he starts under Old Org, whose flag is "0".
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put(AttributeName.USER_LOGIN.getId(), "MOVER");
        attrs.put(AttributeName.STATUS.getId(), "Active");
        attrs.put(AttributeName.USER_ORGANIZATION.getId(), organization("Old Org", "0"));
        String key = Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // A challenge question and answer are written straight into PCQ for the user, keyed by the
        // next sequence value.
        db.update("INSERT INTO PCQ (PCQ_KEY, USR_KEY, PCQ_QUESTION, PCQ_ANSWER) VALUES (PCQ_SEQ.NEXTVAL, ?, ?, ?)", key, "Pet", "Rex");
        HashMap<String, Object> changes = new HashMap<String, Object>();
        // The new organization key goes in as a Long; New Org's flag is "1".
        changes.put(AttributeName.USER_ORGANIZATION.getId(), Long.valueOf(organization("New Org", "1")));
        service.modify(new User(key, changes));
        // The move removed every PCQ row of the user, and the next check shows it also set
        // usr_change_pwd_at_next_logon to "1".
        assertEquals(0, db.queryForObject("SELECT COUNT(*) FROM PCQ WHERE USR_KEY = ?", Integer.class, key).intValue());
        assertEquals("1", service.getDetails(key, null, false).getAttribute("usr_change_pwd_at_next_logon"));
    }
}
