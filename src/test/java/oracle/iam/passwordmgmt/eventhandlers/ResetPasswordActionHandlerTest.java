/*
 * Sets up a policy of at least 12 characters with 3 numerals that expires after 30 days, an
 * organization carrying that policy, and an active user in it with an encrypted starting password.
 * The test then resets the user's password by login through the user manager and reads the stored
 * user back. It checks the decrypted new password against the policy, along with the
 * change-at-next-logon flag, the expiry date, the first password history entry and the mail sent
 * to the user. The authorization swap and the context push are undone in the finally block in
 * reverse order.
 */
package oracle.iam.passwordmgmt.eventhandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.notification.provider.EmailPayload;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.domain.PasswordHasher;
import oracle.iam.passwordmgmt.domain.repository.PasswordHistoryRepository;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.notification.Mailboxes;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.Test;

/**
 * A password reset through the user manager and the registered RESET_PASSWORD handlers: the user
 * is given a password generated from its policy, to change at next logon, expiring as the policy says,
 * kept in its history and sent to the user.
 */
public class ResetPasswordActionHandlerTest {

    @Test
    public void aResetUserGetsAGeneratedPasswordOfItsPolicyToChangeAtNextLogon() throws Exception {
        // Saved so the finally block can restore it.
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        HashMap<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), "1");
        details.put(ContextManager.USERDETAILS.HASHKEY.getKey(), "1");
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
        try {
            PasswordPolicyInfo policy = new PasswordPolicyInfo();
            policy.setName("Reset policy");
            policy.setMinLength(12);
            policy.setMinNumerals(3);
            policy.setPasswordExpiresAfterInDays(30);
            EntityManager store = Platform.getService(EntityManager.class);
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("Organization Name", "Reset Org");
            values.put("act_password_policy_key", Platform.getService(PasswordMgmtService.class).create(policy).getId());
            String org = store.createEntity("Organization", values).getID();
            // The map is cleared before being reused for the user, so no organization values end
            // up among the user's attributes.
            values.clear();
            values.put("User Login", "RESETUSER");
            values.put("Last Name", "Reset");
            values.put("Status", "Active");
            values.put("Email", "reset@harbour.example");
            // act_key ties the user to the organization and, through it, to the reset policy.
            values.put("act_key", org);
            // The starting password is stored already encrypted, so the user has a password before
            // the reset.
            values.put("usr_password", CryptoUtil.getEncryptedPassword("Harbour42".toCharArray(), null));
            String key = store.createEntity("User", values).getID();
            Platform.getService(UserManager.class).resetPassword("RESETUSER", true, null);
            Entity user = store.findEntity("User", key);
            // The stored password is decrypted with the user's key as the second argument.
            String password = new String(CryptoUtil.getDecryptedPassword((String) user.getAttribute("usr_password"), key));
            // Policy check: length at least 12, and removing every non-digit must leave at least 3
            // characters.
            assertTrue(password, password.length() >= 12 && password.replaceAll("[^0-9]", "").length() >= 3);
            // The flag is stored as the string 1.
            assertEquals("1", user.getAttribute("usr_change_pwd_at_next_logon"));
            // 864e5 is 86,400,000, the milliseconds in a day; an expiry 30 days ahead is about
            // 2,592,000,000 ms, less a few ms of test time, and dividing by a day rounds that to
            // 30.
            assertEquals(30, Math.round((((Date) user.getAttribute("usr_pwd_expire_date")).getTime() - System.currentTimeMillis()) / 864e5));
            // The history keeps a hash of the password made with the user's key, so hashing the
            // decrypted password the same way must equal the first entry's hash.
            assertEquals(new PasswordHasher().hash(password, key), Platform.getBean(PasswordHistoryRepository.class)
                    .getPasswordHistoryEntriesForUser(key).get(0).getHashedPassword());
            // get(0) takes the first message at the user's address.
            EmailPayload mail = Mailboxes.getMessages("reset@harbour.example").get(0);
            assertEquals("ResetPassword", mail.getSubject());
            // The mail must name the login and carry the new password in plain text.
            assertTrue(mail.getLongMessage(), mail.getLongMessage().contains("RESETUSER") && mail.getLongMessage().contains(password));
        } finally {
            ContextManager.popContext();
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
        }
    }
}
