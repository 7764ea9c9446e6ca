/*
 * Creates a policy of at least 14 characters with 4 numerals and an organization carrying it, then
 * runs a CREATE orchestration for a User entity with no password parameter through the
 * orchestration engine. The orchestration's result is taken as the new user's key. The stored user
 * is then read back, and its decrypted password is checked against the policy, along with the
 * change-at-next-logon flag. Authorization is swapped to a test class and a context is pushed for
 * user key 1 first; the finally block undoes both.
 */
package oracle.iam.passwordmgmt.eventhandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.Test;

/**
 * A user created through the kernel without a password: the registered create pre-process handler
 * generates one from the organization's policy, to change at next logon.
 */
public class ResetPasswordPreProcessHandlerTest {

    @Test
    public void aUserCreatedWithoutPasswordGetsOneOfItsOrganizationsPolicy() throws Exception {
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        // The context is pushed before setUserDetails, so the details go onto the new context.
        ContextManager.pushContext();
        HashMap<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), "1");
        details.put(ContextManager.USERDETAILS.HASHKEY.getKey(), "1");
        ContextManager.setUserDetails(details);
        try {
            PasswordPolicyInfo policy = new PasswordPolicyInfo();
            policy.setName("Created without password");
            policy.setMinLength(14);
            policy.setMinNumerals(4);
            Map<String, Object> org = new HashMap<String, Object>();
            org.put("Organization Name", "Created Org");
            org.put("act_password_policy_key", Platform.getService(PasswordMgmtService.class).create(policy).getId());
            String orgKey = Platform.getService(EntityManager.class).createEntity("Organization", org).getID();
            // None of the parameters below carries a password, which is the case the pre-process
            // handler is expected to fill.
            Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("User"));
            create.addParameter("User Login", "GENERATED");
            create.addParameter("Last Name", "Generated");
            create.addParameter("Role", "Full-Time");
            // act_key points the new user at the organization whose policy the handler is expected
            // to apply.
            create.addParameter("act_key", orgKey);
            // The result is cast to String and serves as the user's key, both for the lookup and
            // for decryption.
            String key = (String) Platform.getService(OrchestrationEngine.class).orchestrate(create).getResult();
            Entity user = Platform.getService(EntityManager.class).findEntity("User", key, null);
            // The stored password is decrypted with the new user's key as the second argument.
            String password = new String(CryptoUtil.getDecryptedPassword((String) user.getAttribute("usr_password"), key));
            // The password needs at least 14 characters, with at least 4 left after every
            // non-digit is stripped; a 14-character value containing the digits 1, 2, 3 and 4
            // passes.
            assertTrue(password, password.length() >= 14 && password.replaceAll("[^0-9]", "").length() >= 4);
            // The flag is stored as the string 1.
            assertEquals("1", user.getAttribute("usr_change_pwd_at_next_logon"));
        } finally {
            // The context is popped first and the authorization property restored second, whatever
            // the test's outcome.
            ContextManager.popContext();
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
        }
    }
}
