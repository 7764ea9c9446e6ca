/*
 * Runs three CHANGE_PASSWORD orchestrations on a new user and checks his stored password and
 * password history. The user belongs to an organization whose password policy keeps two passwords
 * in history. The setup and changes run as user 1 under the test authorization class. The finally
 * block pops the pushed context and restores the registry's authorization class.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.changepwd.base;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.domain.PasswordHasher;
import oracle.iam.passwordmgmt.domain.history.PasswordHistoryEntry;
import oracle.iam.passwordmgmt.domain.repository.PasswordHistoryRepository;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.Test;

/**
 * Password changes through the registered CHANGE_PASSWORD handlers: the user's store takes the new
 * password, and the history keeps as many of the user's latest passwords as the policy counts.
 */
public class ChangePasswordActionHandlerTest {

    @Test
    public void aChangeKeepsTheLatestPasswordsThePolicyCounts() throws Exception {
        // Saved so the finally block can restore it.
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        HashMap<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), "1");
        // Both the user key and the hash key are set to 1 for the setup and the changes.
        details.put(ContextManager.USERDETAILS.HASHKEY.getKey(), "1");
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
        try {
            PasswordPolicyInfo policy = new PasswordPolicyInfo();
            policy.setName("Two kept");
            policy.setNumPasswordsInHistory(2);
            EntityManager store = Platform.getService(EntityManager.class);
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("Organization Name", "Two Kept Org");
            // The new policy's id becomes the organization's password policy key, so it governs
            // every user of this organization.
            values.put("act_password_policy_key", Platform.getService(PasswordMgmtService.class).create(policy).getId());
            String org = store.createEntity("Organization", values).getID();
            values.clear();
            values.put("User Login", "CHANGEUSER");
            values.put("Last Name", "Change");
            values.put("Status", "Active");
            // The user is placed in that organization, which brings him under the two-password
            // policy.
            values.put("act_key", org);
            String user = store.createEntity("User", values).getID();
            // Three changes, to Harbour1, Harbour2 and Harbour3, one more than the history keeps.
            for (int i = 1; i <= 3; i++) {
                Orchestration change = new Orchestration("CHANGE_PASSWORD", true, new EntityOrchestration("User", user));
                // The password is passed encrypted, with a null second argument.
                change.addParameter("usr_password", CryptoUtil.getEncryptedPassword(("Harbour" + i).toCharArray(), null));
                // Each change must complete, not just start.
                assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED,
                        Platform.getService(OrchestrationEngine.class).orchestrate(change).getProcessStatus());
            }
            // The stored password decrypts, with the user key, to the last one set: Harbour3.
            assertEquals("Harbour3", new String(CryptoUtil.getDecryptedPassword(
                    (String) store.findEntity("User", user).getAttribute("usr_password"), user)));
            List<PasswordHistoryEntry> kept = Platform.getBean(PasswordHistoryRepository.class)
                    .getPasswordHistoryEntriesForUser(user);
            // Three changes leave two history entries, as the policy allows.
            assertEquals(2, kept.size());
            // The second entry equals Harbour2 hashed with the user key.
            assertEquals(new PasswordHasher().hash("Harbour2", user), kept.get(1).getHashedPassword());
        } finally {
            // This pops the context pushed above, on success or failure.
            ContextManager.popContext();
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
        }
    }
}
