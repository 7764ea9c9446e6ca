package oracle.iam.passwordmgmt.domain.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.exception.InconsistentPasswordRulesException;
import oracle.iam.passwordmgmt.internal.api.RandomPasswordGenerator;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Passwords made by the registered random password generator for the policy of a user's
 * organization.
 */
public class RandomPasswordGeneratorImplTest {

    @BeforeClass
    public static void signIn() {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        HashMap<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), "1");
        details.put(ContextManager.USERDETAILS.HASHKEY.getKey(), "1");
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
    }

    private static User userUnder(String orgName, PasswordPolicyInfo policy) {
        Map<String, Object> org = new HashMap<String, Object>();
        org.put("Organization Name", orgName);
        org.put("act_password_policy_key", Platform.getService(PasswordMgmtService.class).create(policy).getId());
        User user = new User(null);
        user.setAttribute("act_key", Platform.getService(EntityManager.class).createEntity("Organization", org).getID());
        return user;
    }

    @Test
    public void aGeneratedPasswordFollowsEveryRuleOfTheUsersPolicy() {
        PasswordPolicyInfo policy = new PasswordPolicyInfo();
        policy.setName("Generated");
        policy.setMinLength(10);
        policy.setMinUppercase(2);
        policy.setMinSpecialChars(2);
        policy.setMinNumerals(1);
        policy.setComplexPolicy(true);
        policy.setStartsWithAlphabet(true);
        User user = userUnder("Generator Org", policy);
        char[] password = Platform.getBean(RandomPasswordGenerator.class).generatePassword(user);
        assertEquals(10, password.length);
        assertTrue(new String(password), Platform.getService(PasswordMgmtService.class)
                .validatePasswordAgainstPolicyForOrg((String) user.getAttribute("act_key"), user, password, null)
                .isPasswordValid());
    }

    @Test
    public void aPolicyAskingMoreCharactersThanItsMaximumLengthCantBeGenerated() {
        PasswordPolicyInfo policy = new PasswordPolicyInfo();
        policy.setName("Too many");
        policy.setMaxLength(4);
        policy.setMinNumerals(3);
        policy.setMinSpecialChars(2);
        try {
            Platform.getBean(RandomPasswordGenerator.class).generatePassword(userUnder("Too many Org", policy));
            fail("generated");
        } catch (InconsistentPasswordRulesException e) {
            assertEquals("IAM-3053074", e.getErrorCode());
        }
    }
}
