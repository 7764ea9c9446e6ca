package oracle.iam.accesspolicy.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;

import oracle.iam.accesspolicy.api.AccessPolicyService;
import oracle.iam.accesspolicy.exception.AccessPolicyServiceException;
import oracle.iam.accesspolicy.vo.AccessPolicy;
import oracle.iam.accesspolicy.vo.AccessPolicyElement;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Access policies through the registered access policy service, on the operational database.
 */
public class AccessPolicyServiceImplTest {

    @BeforeClass
    public static void setUp() {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                EntitlementServiceImplTest.Authorization.class.getName());
    }

    private static void login(String userKey) {
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.singletonMap(ContextManager.USERDETAILS.KEY.getKey(), userKey));
    }

    @After
    public void logOut() {
        ContextManager.clearContext();
    }

    private final AccessPolicyService service = Platform.getService(AccessPolicyService.class);

    private static int priority(long policyKey) throws Exception {
        Connection con = Platform.getOperationalDS().getConnection();
        try {
            ResultSet rs = con.createStatement().executeQuery("SELECT POL_PRIORITY FROM POL WHERE POL_KEY = " + policyKey);
            rs.next();
            return rs.getInt(1);
        } finally {
            con.close();
        }
    }

    @Test
    public void aPolicyCreatedAtAPriorityPushesTheOthersDownAndIsOwnedByItsCreator() throws Exception {
        Connection con = Platform.getOperationalDS().getConnection();
        try {
            con.createStatement().execute(
                    "INSERT INTO POL (POL_KEY, POL_NAME, POL_PRIORITY) VALUES (1501, 'Mail', 3), (1502, 'Files', 7)");
        } finally {
            con.close();
        }
        login("1");
        int lowest = service.getLowestPriority();
        assertTrue(lowest >= 7);
        AccessPolicy policy = new AccessPolicy();
        policy.setName("Payroll");
        policy.setPriority(3);
        String id = service.createAccessPolicy(policy);
        assertEquals(4, priority(1501));
        assertEquals(lowest + 1, service.getLowestPriority());
        AccessPolicy read = service.getAccessPolicy(id, false);
        assertEquals("Payroll", read.getName());
        assertEquals(AccessPolicy.OwnerType.USER, read.getOwnerType());
        assertEquals("1", read.getOwnerId());
    }

    @Test
    public void anOwnerWithoutItsTypeAPolicyWithoutElementsAndACallerWithoutTheRightAreRefused() throws Exception {
        login("1");
        AccessPolicy policy = new AccessPolicy();
        policy.setName("Mail");
        policy.setOwnerId("1");
        try {
            service.createAccessPolicy(policy);
            fail("an owner without its type");
        } catch (AccessPolicyServiceException e) {
            assertEquals("IAM-40302113", e.getMessage());
        }
        policy.setOwnerType(AccessPolicy.OwnerType.USER);
        String id = service.createAccessPolicy(policy);
        AccessPolicyElement element = new AccessPolicyElement();
        element.setApplicationInstanceID(1851);
        EntityTypeManagerHelper.addChildEntity("AccessPolicy", id, "AccessPolicyElement", element);
        AccessPolicy update = service.getAccessPolicy(id, false);
        update.getPolicyElements().get(0).setDelete(true);
        try {
            service.updateAccessPolicy(update);
            fail("a policy without elements");
        } catch (AccessPolicyServiceException e) {
            assertTrue(e.getMessage().startsWith("IAM-40302119"));
        }
        login("denied");
        try {
            service.getLowestPriority();
            fail("a caller without the right");
        } catch (AccessDeniedException e) {
            assertEquals("IAM-4030001", e.getErrorCode());
        }
    }
}
