/*
 * Runs the authenticated self-service as a user created in the test, made the caller by pushing a
 * context and setting the user's key in its user details. Password changes are checked against the
 * stored encrypted password and against the error codes of refused changes. Profile reads, proxy
 * naming and challenge answers go through the service, some with the registry's authorization
 * class switched for the test and put back in finally. Each test pops or clears the context it
 * pushed, so no caller identity leaks into the next test.
 */
package oracle.iam.selfservice.self.selfmgmt.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.impl.AuthorizationServiceImpl;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;
import oracle.iam.selfservice.exception.ValidationFailedException;
import oracle.iam.selfservice.self.selfmgmt.api.AuthenticatedSelfService;

import org.junit.Test;

/**
 * The logged-in user's own password change through the registered self-service and the
 * CHANGE_PASSWORD handlers (the old password checked by the verifier that the system properties name), and
 * one's own profile changed through the request service.
 */
public class AuthenticatedSelfServiceImplTest {

    @Test
    public void anOwnPasswordChangeWhoseConfirmationDiffersIsRefusedByTheValidationHandler() throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("User Login", "SELFUSER");
        values.put("Last Name", "Self");
        String user = Platform.getService(EntityManager.class).createEntity("User", values).getID();
        HashMap<String, Object> details = new HashMap<String, Object>();
        // The caller is identified by the new user's key under the USERDETAILS KEY entry.
        details.put(ContextManager.USERDETAILS.KEY.getKey(), user);
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
        try {
            // The new password "Harbour42" and its confirmation "Harbour43" differ, so validation
            // must refuse the change.
            Platform.getService(AuthenticatedSelfService.class).changePassword("Old1".toCharArray(),
                    "Harbour42".toCharArray(), "Harbour43".toCharArray());
            fail("a differing confirmation was accepted");
        } catch (ValidationFailedException e) {
            // IAM-3040003 is the code this test expects for a differing confirmation.
            assertEquals("IAM-3040003", e.getErrorCode());
        } finally {
            // Popping restores the context that was current before the push.
            ContextManager.popContext();
        }
    }
    @Test
    public void anOwnPasswordChangeIsVerifiedAndStored() throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("User Login", "SELFCHANGER");
        values.put("Last Name", "Changer");
        values.put("Status", "Active");
        values.put("usr_change_pwd_at_next_logon", "0");
        // The password is stored encrypted as CryptoUtil makes it, so the verifier has an old
        // password, "Old1", to compare against.
        values.put("usr_password", CryptoUtil.getEncryptedPassword("Old1".toCharArray(), null));
        String user = Platform.getService(EntityManager.class).createEntity("User", values).getID();
        HashMap<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), user);
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
        try {
            try {
                // A wrong old password, "Old2", must be refused with IAM-3040012 even though the
                // new password and its confirmation match.
                Platform.getService(AuthenticatedSelfService.class).changePassword("Old2".toCharArray(),
                        "Harbour42".toCharArray(), "Harbour42".toCharArray());
                fail("a wrong old password was accepted");
            } catch (ValidationFailedException e) {
                assertEquals("IAM-3040012", e.getErrorCode());
            }
            // With the right old password the change goes through.
            Platform.getService(AuthenticatedSelfService.class).changePassword("Old1".toCharArray(),
                    "Harbour42".toCharArray(), "Harbour42".toCharArray());
            // The stored value is decrypted and compared as text, showing that the new password
            // was stored and not only validated.
            assertEquals("Harbour42", new String(CryptoUtil.getDecryptedPassword((String) Platform.getService(
                    EntityManager.class).findEntity("User", user).getAttribute("usr_password"), null)));
        } finally {
            // Clearing drops the whole context after the test, not only the level that was pushed.
            ContextManager.clearContext();
        }
    }

    @Test
    public void aUserWithNoAdminRoleReadsHisOwnProfileAndACallerWithNoUserNone() throws Exception {
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        // The registry's authorization class is saved and replaced by AuthorizationServiceImpl for
        // this test; the finally block restores the saved value.
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), AuthorizationServiceImpl.class.getName());
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("User Login", "PROFILED");
        values.put("Last Name", "Profiled");
        String user = Platform.getService(EntityManager.class).createEntity("User", values).getID();
        AuthenticatedSelfService service = Platform.getService(AuthenticatedSelfService.class);
        // Starting from a cleared context and pushing one with no user details leaves the call
        // with no caller user.
        ContextManager.clearContext();
        ContextManager.pushContext();
        try {
            try {
                // With no user set, reading a profile must be refused.
                service.getProfileDetails(new HashSet<String>(Collections.singleton("Last Name")));
                fail("a caller with no user read a profile");
            } catch (AccessDeniedException e) {
                // refused
            }
            // Once the new user is the caller, he must be able to read his own Last Name.
            ContextManager.setUserDetails(Collections.singletonMap(ContextManager.USERDETAILS.KEY.getKey(), user));
            assertEquals("Profiled", service.getProfileDetails(new HashSet<String>(Collections.singleton("Last Name")))
                    .getAttribute("Last Name"));
        } finally {
            ContextManager.popContext();
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
        }
    }

    @Test
    public void aUserWithNoAdminRoleNamesNoOtherUserAsProxyByLogin() throws Exception {
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), AuthorizationServiceImpl.class.getName());
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("User Login", "DELEGATOR");
        values.put("Last Name", "Delegator");
        values.put("Status", "Active");
        String user = Platform.getService(EntityManager.class).createEntity("User", values).getID();
        // The same map is reused, so the second user keeps Status Active and changes only login
        // and last name.
        values.put("User Login", "STRANGER");
        values.put("Last Name", "Stranger");
        Platform.getService(EntityManager.class).createEntity("User", values);
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.singletonMap(ContextManager.USERDETAILS.KEY.getKey(), user));
        try {
            // The proxy period runs from now to 86,400,000 ms, one day, later; naming STRANGER by
            // login must be refused with AccessDeniedException.
            Platform.getService(AuthenticatedSelfService.class).addProxyForUser("STRANGER", new Date(),
                    new Date(System.currentTimeMillis() + 86400000L), true);
            fail("a user he may not view was named as proxy");
        } catch (AccessDeniedException e) {
            // refused
        } finally {
            ContextManager.popContext();
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
        }
    }

    @Test
    public void oneOwnProfileIsChangedThroughTheDataSetOfTheModifyModel() throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("User Login", "PROFILED");
        values.put("Last Name", "Profiled");
        values.put("Status", "Active");
        values.put("Title", "Clerk");
        String user = Platform.getService(EntityManager.class).createEntity("User", values).getID();
        HashMap<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), user);
        ContextManager.pushContext();
        // Both the login and the user key are set, so the caller is PROFILED in both forms.
        ContextManager.setOIMUser("PROFILED");
        ContextManager.setUserDetails(details);
        try {
            HashMap<String, Object> changes = new HashMap<String, Object>();
            changes.put("Title", "Manager");
            // Title goes from Clerk to Manager through the direct modify call, then is read back
            // from the entity store.
            Platform.getService(AuthenticatedSelfService.class).modifyProfileDetailsDirect(changes);
            assertEquals("Manager", Platform.getService(EntityManager.class).findEntity("User", user).getAttribute("Title"));
        } finally {
            ContextManager.clearContext();
        }
    }
    @Test
    public void ownChallengeAnswersAreSetThroughTheSetChallengeHandlersAndReadBack() throws Exception {
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        // The authorization class is taken from EntitlementServiceImplTest for this test and
        // restored in finally.
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        HashMap<String, Object> details = new HashMap<String, Object>();
        // Key and hash key "1" make up the caller while the policy, organization and user are
        // created; the key is replaced by the new user's key further down.
        details.put(ContextManager.USERDETAILS.KEY.getKey(), "1");
        details.put(ContextManager.USERDETAILS.HASHKEY.getKey(), "1");
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
        try {
            PasswordPolicyInfo policy = new PasswordPolicyInfo();
            policy.setName("Challenge policy");
            // Challenges on, at least one question, no duplicate responses: the two distinct
            // answers set first pass, and so does the single answer set later.
            policy.setChEnabled(true);
            policy.setChMinQuestions(1);
            policy.setChAllowDuplicateResponses(false);
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("Organization Name", "Challenge Org");
            // The organization is tied to the new policy through its policy key, and the user is
            // created in that organization.
            values.put("act_password_policy_key", Platform.getService(PasswordMgmtService.class).create(policy).getId());
            EntityManager store = Platform.getService(EntityManager.class);
            String org = store.createEntity("Organization", values).getID();
            values.clear();
            values.put("User Login", "CHALLENGED");
            values.put("act_key", org);
            // The caller becomes the created user; the hash key stays "1".
            details.put(ContextManager.USERDETAILS.KEY.getKey(), store.createEntity("User", values).getID());
            // The changed map is set on the context again.
            ContextManager.setUserDetails(details);
            AuthenticatedSelfService service = Platform.getService(AuthenticatedSelfService.class);
            Map<String, Object> answers = new HashMap<String, Object>();
            answers.put("Pet", "Rex");
            answers.put("City", "Harbour");
            service.setChallengeValues(answers);
            answers.remove("City");
            // The second call sends only Pet.
            service.setChallengeValues(answers);
            // Reading back must give exactly {Pet=Rex}: the second set replaces the first, so City
            // is gone.
            assertEquals(answers, service.getChallengeValuesForSelf());
        } finally {
            ContextManager.popContext();
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
        }
    }
}
