package oracle.iam.platformservice.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.vo.AdminRoleVO;
import oracle.iam.platformservice.api.AdminRoleService;

import org.junit.Test;

/**
 * The admin role service: its changes of admin roles are gated by the shipped system property
 * "Workflow Policies Enabled".
 */
public class AdminRoleServiceImplTest {

    @Test
    public void anAdminRoleIsNotCreatedWhileApprovalPoliciesDecide() {
        try {
            Platform.getService(AdminRoleService.class).createAdminRole(new AdminRoleVO(null));
            fail("created with workflow policies off");
        } catch (RuntimeException e) {
            assertEquals("IAM-1070061", e.getMessage());
        }
    }
}
