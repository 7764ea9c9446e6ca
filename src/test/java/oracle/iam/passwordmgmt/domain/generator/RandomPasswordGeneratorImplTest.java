/*
 * Creates a password policy and an organization bound to it, then builds an unsaved user that
 * points at the organization. It asks the registered random password generator for that user's
 * password and validates the result against the organization's policy through the password
 * management service. Beforehand, a test authorization class is swapped in and a context is pushed
 * for user key 1; the finally block pops the context and restores the configured class whatever
 * the outcome.
 */
package oracle.iam.passwordmgmt.domain.generator;

import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.internal.api.RandomPasswordGenerator;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.Test;

/**
 * A password made by the registered random password generator for the policy of a user's
 * organization.
 */
public class RandomPasswordGeneratorImplTest {

    @Test
    public void aGeneratedPasswordFollowsEveryRuleOfTheUsersPolicy() {
        // Kept so the finally block can restore the configured authorization class.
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
            policy.setName("Generated");
            // The rules are at least 10 characters, 2 uppercase letters, 2 special characters and
            // 1 numeral, and the generated password must meet all of them.
            policy.setMinLength(10);
            policy.setMinUppercase(2);
            policy.setMinSpecialChars(2);
            policy.setMinNumerals(1);
            Map<String, Object> org = new HashMap<String, Object>();
            org.put("Organization Name", "Generator Org");
            // The id of the stored policy is what links the organization to it.
            org.put("act_password_policy_key", Platform.getService(PasswordMgmtService.class).create(policy).getId());
            // The user is never stored; it only carries the organization key that the generator
            // and the validator are expected to read.
            User user = new User(null);
            user.setAttribute("act_key", Platform.getService(EntityManager.class).createEntity("Organization", org).getID());
            char[] password = Platform.getService(RandomPasswordGenerator.class).generatePassword(user);
            // The organization key is read back from the user, so validation runs against the same
            // organization the generator saw; the password text appears only as the failure
            // message.
            assertTrue(new String(password), Platform.getService(PasswordMgmtService.class)
                    .validatePasswordAgainstPolicyForOrg((String) user.getAttribute("act_key"), user, password, null)
                    .isPasswordValid());
        } finally {
            // The context is popped before the property is restored, undoing the setup in reverse
            // order.
            ContextManager.popContext();
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
        }
    }
}
