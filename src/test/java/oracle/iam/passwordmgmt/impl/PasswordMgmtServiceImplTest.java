/*
 * Exercises the password management service against a policy set up once for the class. setUp
 * stores a policy of at least eight characters, one numeral and no user ID, and attaches it to the
 * organization Vault. It creates PWDUSER in Vault Annex, a child of Vault, so that policy is
 * reached through the parent. Other tests add their own policies and organizations, drive the
 * orchestration engine or the event handlers directly, or read tables through JDBC. The signed-in
 * context and permissive authorization service from setUp hold for every test; restore puts the
 * registered authorization back.
 */
package oracle.iam.passwordmgmt.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.notification.impl.NotificationEventResolver;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.eventhandlers.PasswordHistoryPostProcessHandler;
import oracle.iam.passwordmgmt.eventhandlers.UserPasswordValidationHandler;
import oracle.iam.passwordmgmt.exception.InconsistentPasswordRulesException;
import oracle.iam.passwordmgmt.exception.UserNotFoundException;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.passwordmgmt.vo.ValidationResult;
import oracle.iam.passwordmgmt.vo.rules.PasswordRuleDescription;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Password policies through the registered password management service: stored, found through a
 * user's organization and its parents, and checked by the user password validation handler.
 */
public class PasswordMgmtServiceImplTest {

    /**
     * Captured at class load, before setUp swaps the registration, so restore can put it back.
     */
    private static final String AUTHORIZATION = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    private static final PasswordMgmtService SERVICE = Platform.getService(PasswordMgmtService.class);

    /**
     * ID of PWDUSER, set in setUp and used by the orchestration and modify tests.
     */
    private static String user;

    /**
     * attrs must hold an even number of items as alternating name and value, with each name a
     * String; returns the new entity's ID.
     */
    private static String entity(String type, Object... attrs) {
        Map<String, Object> values = new HashMap<String, Object>();
        for (int i = 0; i < attrs.length; i += 2)
            values.put((String) attrs[i], attrs[i + 1]);
        return Platform.getService(EntityManager.class).createEntity(type, values).getID();
    }

    @BeforeClass
    public static void setUp() {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        HashMap<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), "1");
        details.put(ContextManager.USERDETAILS.HASHKEY.getKey(), "1");
        // The context pushed here stays in force for all tests of the class.
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
        PasswordPolicyInfo policy = new PasswordPolicyInfo();
        policy.setName("Vault policy");
        policy.setMinLength(8);
        policy.setMinNumerals(1);
        policy.setUserIdDisallowed(true);
        String key = SERVICE.create(policy).getId();
        String vault = entity("Organization", "Organization Name", "Vault", "act_password_policy_key", key);
        // Vault Annex has no policy of its own; its parent_key points at Vault.
        String annex = entity("Organization", "Organization Name", "Vault Annex", "parent_key", vault);
        user = entity("User", "User Login", "PWDUSER", "Last Name", "Smith", "act_key", annex);
    }

    @AfterClass
    public static void restore() {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), AUTHORIZATION);
    }

    @Test
    public void aPasswordThatBreaksThePolicyOfTheUsersOrganizationIsRefusedWithTheRulesItBreaks() {
        // "pwduser" has seven characters, no numeral, and is the login in lower case, so it breaks
        // all three rules; the expected list shows the user ID check ignores case.
        ValidationResult result = SERVICE.validatePasswordAgainstPolicy("pwduser".toCharArray(), "PWDUSER", null);
        assertFalse(result.isPasswordValid());
        StringBuilder broken = new StringBuilder();
        for (PasswordRuleDescription rule : result.getPolicyViolationsDescription().getPasswordRulesDescription())
            broken.append(rule.getDisplayValue()).append(';');
        assertEquals("minLength 8;minNumerals 1;userIdDisallowed;", broken.toString());
        assertEquals("Vault policy", result.getPasswordPolicyInfo().getName());
        // "Harbour42" has nine characters, two numerals, and is not the login.
        assertTrue(SERVICE.validatePasswordAgainstPolicy("Harbour42".toCharArray(), "PWDUSER", null).isPasswordValid());
    }

    @Test
    public void theValidationHandlerRefusesAChangeToAPasswordThatBreaksThePolicy() throws Exception {
        Orchestration change = new Orchestration("MODIFY", true, new EntityOrchestration("User", user));
        // "short" has five characters, under the policy's minimum of eight; it is passed in the
        // form CryptoUtil encrypts it to.
        change.addParameter("usr_password", CryptoUtil.getEncryptedPassword("short".toCharArray(), null));
        try {
            Platform.getService(OrchestrationEngine.class).orchestrate(change);
            fail("weak password accepted");
        } catch (ValidationFailedException e) {
            // The handler's refusal reaches the caller of orchestrate as a
            // ValidationFailedException.
            assertEquals("IAM-3030006", e.getErrorCode());
        }
    }

    @Test
    public void anExpiredPasswordChangeToAPasswordThatBreaksThePolicyIsRefused() throws Exception {
        // PWDEXPIRED gets PWDUSER's organization, so the Vault policy applies through the same
        // parent; the user is active and marked with an expired password.
        String expired = entity("User", "User Login", "PWDEXPIRED", "Last Name", "Jones", "Status", "Active", "usr_pwd_expired", "1",
                                "act_key", Platform.getService(EntityManager.class).findEntity("User", user, null).getAttribute("act_key"));
        // The expired-password operation must meet the same policy check as a plain MODIFY.
        Orchestration change = new Orchestration("SELFEXPIREDPWD", true, new EntityOrchestration("User", expired));
        change.addParameter("usr_password", CryptoUtil.getEncryptedPassword("short".toCharArray(), null));
        try {
            Platform.getService(OrchestrationEngine.class).orchestrate(change);
            fail("weak password accepted");
        } catch (ValidationFailedException e) {
            assertEquals("IAM-3030006", e.getErrorCode());
        }
    }

    @Test
    public void aModifyThatKeepsTheOrganizationLeavesChangeAtNextLogonAlone() throws Exception {
        HashMap<String, Object> changes = new HashMap<String, Object>();
        changes.put("Title", "Clerk");
        UserManager users = Platform.getService(UserManager.class);
        users.modify(new oracle.iam.identity.usermgmt.vo.User(user, changes));
        oracle.iam.identity.usermgmt.vo.User changed = users.getDetails(user, null, false);
        assertEquals("Clerk", changed.getAttribute("Title"));
        // The organization is unchanged, so the change-at-next-logon flag must stay null.
        assertEquals(null, changed.getAttribute("usr_change_pwd_at_next_logon"));
    }

    @Test
    public void complexityFirstLetterLengthAndNameRulesAreEachChecked() {
        PasswordPolicyInfo policy = new PasswordPolicyInfo();
        policy.setName("Complex");
        policy.setMaxLength(10);
        policy.setComplexPolicy(true);
        policy.setStartsWithAlphabet(true);
        policy.setLastNameDisallowed(true);
        String org = entity("Organization", "Organization Name", "Complex Org", "act_password_policy_key",
                            SERVICE.create(policy).getId());
        // A user with no ID that is never stored and only carries the last name for the name rule.
        oracle.iam.identity.usermgmt.vo.User smith = new oracle.iam.identity.usermgmt.vo.User(null);
        smith.setAttribute("Last Name", "Smith");
        // "1smith-lower" has twelve characters, starts with a digit and holds "smith"; the
        // expected list shows the last-name check ignores case and the complexity rule is not
        // among those broken.
        ValidationResult result = SERVICE.validatePasswordAgainstPolicyForOrg(org, smith, "1smith-lower".toCharArray(), null);
        StringBuilder broken = new StringBuilder();
        for (PasswordRuleDescription rule : result.getPolicyViolationsDescription().getPasswordRulesDescription())
            broken.append(rule.getDisplayValue()).append(';');
        assertEquals("maxLength 10;startsWithAlphabet;lastNameDisallowed;", broken.toString());
        // "abcdefgh" meets the length, first-letter and name rules, so the complexity rule is what
        // refuses it.
        assertFalse(SERVICE.validatePasswordAgainstPolicyForOrg(org, smith, "abcdefgh".toCharArray(), null).isPasswordValid());
        // "Abc-12" has six characters, starts with a letter and mixes cases, digits and a symbol.
        assertTrue(SERVICE.validatePasswordAgainstPolicyForOrg(org, smith, "Abc-12".toCharArray(), null).isPasswordValid());
    }

    @Test
    public void thePasswordNotificationResolversGiveTheUsersLoginToTheirTemplates() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userLoginId", "PWDUSER");
        params.put("firstName", "Pat");
        params.put("password", "Harbour42".toCharArray());
        // Only plug-ins whose IDs begin with the password management package count; exactly four
        // must answer, each with PWDUSER among its replaced values.
        int resolvers = 0;
        for (oracle.iam.platform.pluginframework.Plugin plugin : oracle.iam.platform.pluginframework.PluginFramework
                .getPluginRegistry().getPlugins(NotificationEventResolver.class.getName())) {
            if (plugin.getPluginID().startsWith("oracle.iam.passwordmgmt")) {
                NotificationEventResolver resolver = (NotificationEventResolver) plugin.getInstance();
                assertTrue(plugin.getPluginID(), resolver.getReplacedData("User", params).containsValue("PWDUSER"));
                resolvers++;
            }
        }
        assertEquals(4, resolvers);
    }

    @Test
    public void aPasswordGivenAtCreateIsKeptInTheHistoryAndRefusedAfter() throws Exception {
        PasswordPolicyInfo policy = new PasswordPolicyInfo();
        policy.setName("Remembering");
        // Remembers the last two passwords.
        policy.setNumPasswordsInHistory(2);
        String org = entity("Organization", "Organization Name", "Remembering Org", "act_password_policy_key",
                            SERVICE.create(policy).getId());
        String histUser = entity("User", "User Login", "HISTUSER", "Last Name", "Hist", "act_key", org);
        // A CREATE with no entity ID yet, as before the user exists; the validation handler is
        // called directly with zero process and event IDs.
        Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("User"));
        create.addParameter("act_key", org);
        create.addParameter("usr_password", CryptoUtil.getEncryptedPassword("Harbour42".toCharArray(), null));
        new UserPasswordValidationHandler().validate(0, 0, create);
        // The history handler records the password against a user, so the ID is set only after
        // validation.
        create.getTarget().setEntityId(histUser);
        new PasswordHistoryPostProcessHandler().execute(0, 0, create);
        // Reusing the password given at create breaks the history rule, while "Harbour43", one
        // character different, is accepted.
        ValidationResult again = SERVICE.validatePasswordAgainstPolicy("Harbour42".toCharArray(), "HISTUSER", null);
        assertFalse(again.isPasswordValid());
        assertEquals("numPasswordsInHistory 2", again.getPolicyViolationsDescription().getPasswordRulesDescription()
                .get(0).getDisplayValue());
        assertTrue(SERVICE.validatePasswordAgainstPolicy("Harbour43".toCharArray(), "HISTUSER", null).isPasswordValid());
    }

    @Test
    public void aPolicyLongerAtLeastThanAtMostIsNotStored() {
        PasswordPolicyInfo policy = new PasswordPolicyInfo();
        policy.setName("Backwards");
        // A minimum of 12 above a maximum of 6 can't both hold, so create must refuse it and
        // getDetails then finds no policy of that name.
        policy.setMinLength(12);
        policy.setMaxLength(6);
        try {
            SERVICE.create(policy);
            fail("stored");
        } catch (InconsistentPasswordRulesException e) {
            assertEquals("IAM-3053014", e.getErrorCode());
        }
        assertEquals(null, SERVICE.getDetails("Backwards"));
    }

    @Test
    public void aResetByAUserWithoutTheRightFails() {
        // An active user with no organization and no granted rights.
        String clerk = entity("User", "User Login", "PWDCLERK", "Last Name", "Clerk", "Status", "Active");
        // Puts back the registered authorization service so the clerk's rights are checked for
        // real.
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), AUTHORIZATION);
        HashMap<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), clerk);
        details.put(ContextManager.USERDETAILS.HASHKEY.getKey(), clerk);
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
        try {
            // The expected outcome for a caller without the right is the not-found error for
            // PWDUSER rather than a reset.
            SERVICE.resetPassword("PWDUSER", null);
            fail("reset reported as done");
        } catch (UserNotFoundException e) {
            assertEquals("IAM-3050008", e.getErrorCode());
        } finally {
            ContextManager.popContext();
            // setUp installs the permissive authorization only once for the class, so the tests
            // that run after this one need it back.
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                      EntitlementServiceImplTest.Authorization.class.getName());
        }
    }

    @Test
    public void aDeletedPolicyTakesItsResourceRulesAlong() {
        PasswordPolicyInfo policy = new PasswordPolicyInfo();
        policy.setName("Resource policy");
        String key = SERVICE.create(policy).getId();
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // Adds a resource rule row in RPW tied to the new policy's key.
        db.update("INSERT INTO RPW (RUL_KEY, OBJ_KEY, PWR_KEY) VALUES (6380, 6381, ?)", key);
        SERVICE.delete("Resource policy");
        assertEquals(null, SERVICE.getDetails("Resource policy"));
        // Deleting the policy must also remove the RPW rows that point at its key.
        assertEquals(0, db.queryForList("SELECT RUL_KEY FROM RPW WHERE PWR_KEY = ?", key).size());
    }
}
