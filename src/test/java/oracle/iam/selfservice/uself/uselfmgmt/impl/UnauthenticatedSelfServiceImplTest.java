/*
 * Tests the unauthenticated self-service. A deleted user's email counts as free for
 * self-registration, and an active user's does not. A forgotten username is mailed to an address
 * with the logins of all its users. A forgotten password is reset through challenge answers, and
 * wrong answers lock the account at the policy's limit. Under the default organization, reset
 * works with answers stored the way self-registration stores them, and it leaves the caller's
 * context clean. Each test creates its own users; two tests also swap the registry's authorization
 * class and restore it in finally blocks.
 */
package oracle.iam.selfservice.uself.uselfmgmt.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import oracle.iam.identity.utils.Utils;
import oracle.iam.notification.provider.EmailPayload;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.SetChallengeResponse;
import oracle.iam.platform.notification.Mailboxes;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;
import oracle.iam.selfservice.exception.AuthSelfServiceException;
import oracle.iam.selfservice.self.selfmgmt.api.AuthenticatedSelfService;
import oracle.iam.selfservice.uself.uselfmgmt.api.UnauthenticatedSelfService;

import org.junit.Test;

/**
 * The self-registration e-mail check of the unauthenticated self-service, on the users' definition of the
 * configuration service (whose searchable Status lets it pass over deleted users), and a forgotten password
 * reset through the user's challenge questions, whose wrong answers lock the account, also under the shipped
 * default policy.
 */
public class UnauthenticatedSelfServiceImplTest {

    /**
     * Creates a user with only a login, a status and an email.
     */
    private static void user(String login, String status, String email) {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", login);
        attrs.put("Status", status);
        attrs.put("Email", email);
        Platform.getService(EntityManager.class).createEntity("User", attrs);
    }

    @Test
    public void anEmailOfADeletedUserIsFreeForSelfRegistration() throws Exception {
        // Two users are created, one Deleted and one Active, each with its own address.
        user("GONEREGISTRANT", "Deleted", "gone.registrant@example.com");
        user("HEREREGISTRANT", "Active", "here.registrant@example.com");
        UnauthenticatedSelfService service = Platform.getService(UnauthenticatedSelfService.class);
        // The Deleted user's address is reported free (true) and the Active user's taken (false).
        assertTrue(service.validateSelfRegistrationEmail("gone.registrant@example.com", null));
        assertFalse(service.validateSelfRegistrationEmail("here.registrant@example.com", null));
    }

    @Test
    public void aForgottenUserNameIsSentToTheAddressWithTheLoginsOfItsUsers() throws Exception {
        user("NILS.FORGETFUL", "Active", "forgetful@harbour.example");
        // Two Active users share one address.
        user("NILS.FORGETFUL2", "Active", "forgetful@harbour.example");
        Platform.getService(UnauthenticatedSelfService.class).notifyForgottenUsername("forgetful@harbour.example", null);
        // The first message delivered to that address is read.
        EmailPayload mail = Mailboxes.getMessages("forgetful@harbour.example").get(0);
        assertEquals("ForgottenUsername", mail.getSubject());
        // NILS.FORGETFUL2 contains NILS.FORGETFUL, so a plain contains check would pass on the
        // second login alone. Requiring a comma or closing bracket after it shows the first login
        // is listed as a whole entry.
        assertTrue(mail.getLongMessage().contains("NILS.FORGETFUL,") || mail.getLongMessage().contains("NILS.FORGETFUL]"));
        assertTrue(mail.getLongMessage().contains("NILS.FORGETFUL2"));
    }

    @Test
    public void aForgottenPasswordIsResetThroughTheUsersQuestions() throws Exception {
        // Saved so both finally blocks below can restore it.
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        HashMap<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), "1");
        details.put(ContextManager.USERDETAILS.HASHKEY.getKey(), "1");
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
        // The same map sets the answers here, is used for the first reset, and is then changed for
        // the wrong attempts.
        Map<String, Object> answers = new HashMap<String, Object>();
        answers.put("Pet", "Rex");
        answers.put("City", "Oslo");
        String user;
        try {
            // a policy that asks two questions and says nothing of duplicate answers
            PasswordPolicyInfo policy = new PasswordPolicyInfo();
            policy.setName("Forgetful policy");
            // Two questions, two required answers and a limit of two wrong attempts; the loop
            // below relies on that limit of two.
            policy.setChEnabled(true);
            policy.setChDefaultQuestions("Pet:City");
            policy.setChMinQuestions(2);
            policy.setChMinAnswers(2);
            policy.setChMaxIncorrectAttempts(2);
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("Organization Name", "Forgetful Org");
            values.put("act_password_policy_key", Platform.getService(PasswordMgmtService.class).create(policy).getId());
            EntityManager store = Platform.getService(EntityManager.class);
            // The policy is attached to a new organization, and the user is created in it.
            String org = store.createEntity("Organization", values).getID();
            values.clear();
            values.put("User Login", "FORGETFUL");
            values.put("Last Name", "Forgetful");
            values.put("Status", "Active");
            values.put("act_key", org);
            user = store.createEntity("User", values).getID();
            // The caller becomes the new user, so setChallengeValues stores the answers as his
            // own.
            details.put(ContextManager.USERDETAILS.KEY.getKey(), user);
            ContextManager.setUserDetails(details);
            Platform.getService(AuthenticatedSelfService.class).setChallengeValues(answers);
        } finally {
            // Cleared here, so the reset calls below run with nobody signed in.
            ContextManager.clearContext();
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
        }
        UnauthenticatedSelfService service = Platform.getService(UnauthenticatedSelfService.class);
        // Sorting through a TreeSet makes the check independent of the order the service returns
        // the questions in.
        assertEquals("[City, Pet]", new TreeSet<String>(Arrays.asList(service.getChallengeQuestions("FORGETFUL"))).toString());
        // Right answers reset the password to Forgotten7; the stored value decrypts to it with a
        // null key.
        assertTrue(service.resetPassword("FORGETFUL", answers, "Forgotten7".toCharArray()));
        String stored = (String) Platform.getService(EntityManager.class).findEntity("User", user).getAttribute("usr_password");
        assertEquals("Forgotten7", new String(CryptoUtil.getDecryptedPassword(stored, null)));
        // wrong answers, with nobody signed in under the registered authorization, lock the account at the policy's limit
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  "oracle.iam.platform.authopss.impl.AuthorizationServiceImpl");
        // Only one of the two answers is now wrong.
        answers.put("Pet", "Tom");
        try {
            // The first wrong attempt fails with one error code, and the second, at the policy's
            // limit of two, with another.
            for (String code : Arrays.asList("IAM-3040018", "IAM-3040021")) {
                try {
                    service.resetPassword("FORGETFUL", answers, "Forgotten8".toCharArray());
                    fail();
                } catch (AuthSelfServiceException e) {
                    assertEquals(code, e.getErrorCode());
                }
            }
        } finally {
            // The class saved above is restored even if fail() ends the loop.
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
        }
        // After the second wrong attempt the user's usr_locked attribute reads 1.
        assertEquals("1", Platform.getService(EntityManager.class).findEntity("User", user).getAttribute("usr_locked"));
    }

    @Test
    public void aForgottenPasswordIsResetUnderTheDefaultPolicyWhereTheOrganizationNamesNone() throws Exception {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", "UNPOLICIED");
        attrs.put("Last Name", "Unpolicied");
        attrs.put("Status", "Active");
        // The user joins the organization named Xellerate Users, looked up by name.
        attrs.put("act_key", Utils.getEntityId("Organization", "Xellerate Users", true));
        EntityManager store = Platform.getService(EntityManager.class);
        String user = store.createEntity("User", attrs).getID();
        Map<String, Object> answers = new HashMap<String, Object>();
        answers.put("Pet?", "Bo");
        answers.put("City?", "Lima");
        // stored as a self-registration stores them
        ContextManager.pushContext();
        ContextManager.setValue("createuserinitiator", new ContextAwareString("Self"));
        try {
            // The answers are stored through the User entity's SetChallengeResponse capability for
            // the given user, without signing in.
            store.getEntityCapability("User", SetChallengeResponse.class).setChallengeValues(user, answers);
        } finally {
            // Cleared, so the self-service calls below run with nobody signed in.
            ContextManager.clearContext();
        }
        UnauthenticatedSelfService service = Platform.getService(UnauthenticatedSelfService.class);
        // Under the default policy, this user can recover his password, is asked his two stored
        // questions, and is reset with matching answers.
        assertTrue(service.canSelfRecoverPassword("UNPOLICIED"));
        assertEquals("[City?, Pet?]", new TreeSet<String>(Arrays.asList(service.getChallengeQuestions("UNPOLICIED"))).toString());
        assertTrue(service.resetPassword("UNPOLICIED", answers, "Forgotten9".toCharArray()));
    }

    @Test
    public void aForgottenPasswordResetLeavesNothingInTheCallersContext() throws Exception {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", "RESETLEAVESNONE");
        attrs.put("Last Name", "Leaves");
        attrs.put("Status", "Active");
        attrs.put("act_key", Utils.getEntityId("Organization", "Xellerate Users", true));
        EntityManager store = Platform.getService(EntityManager.class);
        String user = store.createEntity("User", attrs).getID();
        Map<String, Object> answers = new HashMap<String, Object>();
        answers.put("Pet?", "Bo");
        answers.put("City?", "Lima");
        // The initiator value is set only while storing the answers and is cleared before the
        // reset.
        ContextManager.pushContext();
        ContextManager.setValue("createuserinitiator", new ContextAwareString("Self"));
        try {
            store.getEntityCapability("User", SetChallengeResponse.class).setChallengeValues(user, answers);
        } finally {
            ContextManager.clearContext();
        }
        // The reset runs on this thread with no context pushed.
        assertTrue(Platform.getService(UnauthenticatedSelfService.class).resetPassword("RESETLEAVESNONE", answers,
                "Forgotten6".toCharArray()));
        // the initiator of the reset's password change stays out of later work on this thread
        assertNull(ContextManager.getValue("passwordchangeinitiator"));
    }
}
