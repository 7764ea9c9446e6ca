/*
 * Creates four users and a role under a test authorization class, then asks the role manager which
 * users a login-pattern membership rule would give that role. The rule PV* is expected to pick
 * only logins starting with PV, and of those only the active ones, so the disabled PVOFF and the
 * non-matching QVONE are left out. Only the login attribute is requested back, and the result is
 * compared as a set, so its order does not matter. After each test, the context is cleared and the
 * original authorization class is restored.
 */
package oracle.iam.oimdataproviders.impl;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.After;
import org.junit.Test;

/**
 * The role grant relation (RoleUser) as the registry joins its provider: a role's user membership rule previewed
 * through the role service, on the users' data provider.
 */
public class OIMRoleGrantRelationProviderTest {

    /**
     * Captured when the test instance is created, before the test body replaces it, so logOut can
     * put the configured value back.
     */
    private final String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    @After
    public void logOut() {
        // Runs after the test whether it passes or fails, so the pushed context is always cleared.
        ContextManager.clearContext();
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
    }

    @Test
    public void aRulePreviewListsTheMatchingActiveUsers() throws Exception {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        ContextManager.pushContext();
        // User key 1 is the acting user both for the entity creation and for the preview.
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        EntityManager em = Platform.getService(EntityManager.class);
        // Each pair is a login and a status; three logins start with PV and one does not.
        for (String[] user : new String[][] { { "PVONE", "Active" }, { "PVTWO", "Active" }, { "PVOFF", "Disabled" },
                                              { "QVONE", "Active" } }) {
            Map<String, Object> attrs = new HashMap<String, Object>();
            attrs.put(AttributeName.USER_LOGIN.getId(), user[0]);
            attrs.put(AttributeName.STATUS.getId(), user[1]);
            em.createEntity("User", attrs);
        }
        // The new role's ID is the key the preview runs for.
        String role = em.createEntity("Role", Collections.<String, Object>singletonMap(RoleManagerConstants.ROLE_NAME,
                                                                                      "Preview Clerks")).getID();
        List<String> found = new ArrayList<String>();
        // The EQUAL operator with a trailing * is expected to act as a prefix match.
        for (User user : Platform.getService(RoleManager.class).previewDynamicUserMembership(role,
                new SearchRule(AttributeName.USER_LOGIN.getId(), "PV*", SearchRule.Operator.EQUAL),
                new HashSet<String>(Collections.singleton(AttributeName.USER_LOGIN.getId())), new HashMap<String, Object>())) {
            found.add(user.getLogin());
        }
        // Comparing sets accepts PVONE and PVTWO in any order and ignores duplicates.
        assertEquals(new HashSet<String>(Arrays.asList("PVTWO", "PVONE")), new HashSet<String>(found));
    }
}
