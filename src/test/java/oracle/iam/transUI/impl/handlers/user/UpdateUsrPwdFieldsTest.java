/*
 * Creates a password policy with 30-day expiry and 20-day warning, attaches it to a new
 * organization, and creates a user in that organization through the orchestration engine with an
 * encrypted password. The stored user must then have an expiry date about 30 days out, a warning
 * date about 20 days out, and the change-at-next-logon flag set to "1". The authorization class is
 * swapped for EntitlementServiceImplTest.Authorization and a context holding user key and hash key
 * 1 is pushed for the run; the finally block restores both.
 */
package oracle.iam.transUI.impl.handlers.user;

import static org.junit.Assert.assertEquals;

import java.util.Date;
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
 * The password fields of a user created through the kernel, set by the registered pre-process handler
 * from the lifecycle of the password policy that the registered validation handler hands on.
 */
public class UpdateUsrPwdFieldsTest {

    /**
     * One day in milliseconds (86,400,000), used below to turn date differences into whole days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void aCreatedUsersPasswordExpiresAndWarnsAsItsPolicySaysAndMustBeChanged() throws Exception {
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        ContextManager.pushContext();
        HashMap<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), "1");
        // Both the key and the hash key are set for the caller, not only the key as in a plain
        // modify.
        details.put(ContextManager.USERDETAILS.HASHKEY.getKey(), "1");
        ContextManager.setUserDetails(details);
        try {
            PasswordPolicyInfo policy = new PasswordPolicyInfo();
            policy.setName("Expiring");
            // These two day counts are exactly what the two date assertions below expect.
            policy.setPasswordExpiresAfterInDays(30);
            policy.setPasswordWarningAfterInDays(20);
            Map<String, Object> org = new HashMap<String, Object>();
            org.put("Organization Name", "Expiring Org");
            // The policy reaches the user through the organization: its id is stored in
            // act_password_policy_key, and the user is created with act_key set to that
            // organization.
            org.put("act_password_policy_key", Platform.getService(PasswordMgmtService.class).create(policy).getId());
            String orgKey = Platform.getService(EntityManager.class).createEntity("Organization", org).getID();
            Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("User"));
            create.addParameter("User Login", "EXPIRING");
            create.addParameter("Last Name", "Expiring");
            create.addParameter("Role", "Full-Time");
            create.addParameter("act_key", orgKey);
            create.addParameter("usr_password", CryptoUtil.getEncryptedPassword("Harbour42".toCharArray(), null));
            // The orchestration result is the new user's key; the user is read back from the
            // entity manager so the fields written by the handlers are the ones checked.
            Entity user = Platform.getService(EntityManager.class).findEntity("User",
                    (String) Platform.getService(OrchestrationEngine.class).orchestrate(create).getResult(), null);
            long now = System.currentTimeMillis();
            // Adding half a day before the integer division rounds to the nearest day, so a date
            // set a few milliseconds before now still counts: 30 days minus 5 ms, plus 12 hours,
            // divided by one day gives 30.
            assertEquals(30, (((Date) user.getAttribute("usr_pwd_expire_date")).getTime() - now + DAY / 2) / DAY);
            assertEquals(20, (((Date) user.getAttribute("usr_pwd_warn_date")).getTime() - now + DAY / 2) / DAY);
            // The flag is compared as the string "1", not as a number or boolean.
            assertEquals("1", user.getAttribute("usr_change_pwd_at_next_logon"));
        } finally {
            ContextManager.popContext();
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
        }
    }
}
