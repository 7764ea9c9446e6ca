/*
 * Creates two users with the same last name, one Active and one Disabled, and asks the registered
 * RequestUIHelper plug-in for User beneficiaries matching that last name. The search is run as
 * user 1 under the test authorization class. An @After method clears the context and restores the
 * registry's authorization class after each test.
 */
package oracle.iam.requestactions.plugins.ui;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;
import oracle.iam.request.plugins.RequestUIHelper;
import oracle.iam.request.vo.Beneficiary;

import org.junit.After;
import org.junit.Test;

/**
 * The request UI plug-in offers only active users as beneficiaries.
 */
public class RequestUIHelperImplTest {

    /**
     * This is read when JUnit builds the test instance, before the test swaps the property, so
     * logOut can restore the value found at that point.
     */
    private final String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    /**
     * It runs after each test, a failing one too.
     */
    @After
    public void logOut() {
        ContextManager.clearContext();
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
    }

    /**
     * Every user made here has the last name Beneficiary, so the one criterion below matches both;
     * the new user's id is returned.
     */
    private static String user(String login, String status) {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", login);
        attrs.put("Last Name", "Beneficiary");
        attrs.put("Status", status);
        return Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
    }

    @Test
    public void onlyActiveUsersAreBeneficiaries() throws Exception {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        String active = user("ACTIVE1", "Active");
        // This user matches the search by name, so only the helper's own check on status can leave
        // it out.
        user("GONE1", "Disabled");
        Map<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), "1");
        // Any context left on this thread is cleared before the test's own one is pushed.
        ContextManager.clearContext();
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
        RequestUIHelper helper = (RequestUIHelper) PluginFramework.getPluginRegistry().getPluginInstance(
            RequestUIHelper.class.getName(), RequestUIHelperImpl.class.getName());
        // Both users match Last Name = Beneficiary, so a result of one entry shows the Disabled
        // user was dropped by the helper.
        List<Beneficiary> found = helper.getBeneficiaries("User",
            new SearchCriteria("Last Name", "Beneficiary", SearchCriteria.Operator.EQUAL), null, null);
        assertEquals(1, found.size());
        // The beneficiary key equals the id returned by createEntity for the Active user.
        assertEquals(active, found.get(0).getBeneficiaryKey());
    }
}
