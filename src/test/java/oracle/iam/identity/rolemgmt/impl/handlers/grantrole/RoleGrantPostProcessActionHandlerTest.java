/*
 * Grants a new role to a new user through the role service and checks that the user is then
 * pending access policy evaluation. Before making the user and role, the test swaps in the test
 * authorization class and signs in as user key "1". The after-method clears the context and
 * restores the saved authorization name whether or not the test passed.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole;

import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.accesspolicy.api.AccessPolicyServiceInternal;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.After;
import org.junit.Test;

/**
 * A role grant through the role service: the grant post-process handler of the registry flags the
 * user for the evaluation of its access policies.
 */
public class RoleGrantPostProcessActionHandlerTest {

    /**
     * Captured when each test instance is made, before the test swaps the authorization class.
     */
    private final String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    @After
    public void logOut() {
        // Clears the context first, so the user key "1" pushed by the test does not carry into
        // later tests.
        ContextManager.clearContext();
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
    }

    @Test
    public void aGrantFlagsTheUserForAccessPolicyEvaluation() throws Exception {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        EntityManager em = Platform.getService(EntityManager.class);
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put(UserManagerConstants.AttributeName.USER_LOGIN.getId(), "PGONE");
        attrs.put(UserManagerConstants.AttributeName.STATUS.getId(), "Active");
        String user = em.createEntity("User", attrs).getID();
        // The role is made through the entity manager directly, carrying only its name.
        String role = em.createEntity("Role", Collections.<String, Object>singletonMap(RoleManagerConstants.ROLE_NAME,
                                                                                      "Policy Clerks")).getID();
        Platform.getService(RoleManager.class).grantRole(role, Collections.singleton(user), true);
        assertTrue(Platform.getService(AccessPolicyServiceInternal.class).isPolicyEvaluationPending(user));
    }
}
