package oracle.iam.request.approval.evaluation.impl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import oracle.iam.conf.repository.SystemPropertyRepository;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.platform.Launcher;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.impl.RequestServiceImplTest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Role operations under the workflow policies that the platform seeds at its start: the seeded
 * rule of a role policy lets an administrator's operation run at once, and a bulk operation,
 * whose "Bulk" policy nothing seeds, awaits the default approval.
 */
public class WorkflowPolicyEvaluatorTest {

    @BeforeClass
    public static void boot() {
        Launcher.boot();
    }

    /** Sets the shipped system property "Workflow Policies Enabled", stored and cached; gives its former value. */
    public static String workflowPolicies(String value) {
        SystemProperty property = SystemPropertyRepository.getInstance().getSystemPropertyByKeyword("Workflow Policies Enabled");
        // The former value is returned so that a finally block can put it back.
        String former = property.getPtyValue();
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("value", value);
        // The stored PTY row is changed first, then the cached copy is replaced, so that both hold
        // the new value.
        Platform.getService(EntityManager.class).modifyEntity("PTY", property.getId(), values);
        property.setPtyValue(value);
        SystemPropertyRepository.getInstance().addSystemPropertyToCache(property);
        return former;
    }

    /**
     * The name and display name are the same. Returns the new role's entity id.
     */
    private static String role(String name) throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put(RoleManagerConstants.ROLE_NAME, name);
        values.put(RoleManagerConstants.ROLE_DISPLAY_NAME, name);
        return Platform.getService(RoleManager.class).create(new Role(values)).getEntityId();
    }

    /**
     * Counts roles of exactly this name: 0 once deleted, 1 while it stays.
     */
    private static int roles(String name) throws Exception {
        return Platform.getService(RoleManager.class).search(new SearchCriteria(RoleManagerConstants.ROLE_NAME, name,
            SearchCriteria.Operator.EQUAL), null, null).size();
    }

    @Test
    public void anAdministratorsRoleDeleteRunsAtOnceAndHisBulkDeleteAwaitsApproval() throws Exception {
        // Policies are switched on for this test only and restored in the finally block. Other
        // tests in the same boot run with the shipped value.
        String shipped = workflowPolicies("TRUE");
        try {
            RequestServiceImplTest.signIn("WFROLEADMIN", true);
            RoleManager roles = Platform.getService(RoleManager.class);
            // the Delete Role policy, of its own type, whose seeded rule holds for a system administrator
            assertEquals("COMPLETED", roles.deleteWithIntentAny(role("Wharf Clerks")).getStatus());
            assertEquals(0, roles("Wharf Clerks"));
            // Two roles deleted in one call fall under the Bulk policy. Nothing seeds that policy,
            // so the call becomes a request instead of running.
            RoleManagerResult bulk = roles.delete(new HashSet<String>(Arrays.asList(role("Wharf Pilots"), role("Wharf Tally"))));
            assertEquals("REQUEST", bulk.getStatus());
            assertEquals("Request Awaiting Approval",
                         Platform.getService(RequestService.class).getBasicRequestData(bulk.getEntityId()).getRequestStatus());
            // The request still awaits approval, so the role still exists.
            assertEquals(1, roles("Wharf Pilots"));
        } finally {
            workflowPolicies(shipped);
        }
    }
}
