/*
 * Two cases of the admin role service. With the property at its shipped value a create is refused;
 * with it set to TRUE a role is created, read back by name and removed. The shipped value is put
 * back in a finally block.
 */
package oracle.iam.platformservice.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.vo.AdminRole;
import oracle.iam.platform.authopss.vo.AdminRoleVO;
import oracle.iam.platformservice.api.AdminRoleService;
import oracle.iam.request.approval.evaluation.impl.WorkflowPolicyEvaluatorTest;

import org.junit.Test;

/**
 * The admin role service: its changes of admin roles are gated by the shipped system property
 * "Workflow Policies Enabled".
 */
public class AdminRoleServiceImplTest {

    @Test
    public void anAdminRoleIsNotCreatedWhileApprovalPoliciesDecide() {
        try {
            // Only the exception's message, which holds the error code, is checked.
            Platform.getService(AdminRoleService.class).createAdminRole(new AdminRoleVO(null));
            fail("created with workflow policies off");
        } catch (RuntimeException e) {
            assertEquals("IAM-1070061", e.getMessage());
        }
    }

    @Test
    public void underWorkflowPoliciesAnAdminRoleIsCreatedAndRemoved() {
        // workflowPolicies returns the value it replaces, which the finally block puts back.
        String shipped = WorkflowPolicyEvaluatorTest.workflowPolicies("TRUE");
        try {
            AdminRoleService service = Platform.getService(AdminRoleService.class);
            AdminRole role = new AdminRole("9101", "QuayAuditor", "Quay auditor", "audits the quay", true, true);
            service.createAdminRole(new AdminRoleVO(role));
            assertEquals("9101", service.getAdminRole("QuayAuditor").getRoleId());
            // removeAdminRole returns true for the role just made, and afterwards the lookup by
            // name gives null.
            assertTrue(service.removeAdminRole(role));
            assertNull(service.getAdminRole("QuayAuditor"));
        } finally {
            WorkflowPolicyEvaluatorTest.workflowPolicies(shipped);
        }
    }
}
