/*
 * Boots the platform once and, in each test, signs in a new system administrator through
 * RequestServiceImplTest.signIn. One test creates an approval policy, reads it back by name, lists
 * all policies and deletes it by key. The other checks that the seeded ROLE_CREATE_WORKFLOW type
 * owns the Create Role policy and that the Create User policy carries its default rule.
 */
package oracle.iam.request.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import oracle.iam.platform.Launcher;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.policyengine.api.PolicyManager;
import oracle.iam.policyengine.api.PolicyTypeManager;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.PolicyType;
import oracle.iam.request.api.ApprovalPolicyService;
import oracle.iam.request.vo.ApprovalPolicy;
import oracle.iam.request.vo.ApprovalPolicySearchCriteria;

import org.junit.BeforeClass;
import org.junit.Test;

/** Approval policies kept through the approval policy service, and the workflow policies seeded at the start. */
public class ApprovalPolicyServiceImplTest {

    @BeforeClass
    public static void boot() {
        Launcher.boot();
    }

    @Test
    public void aPolicyIsCreatedReadListedAndDeleted() throws Exception {
        // signIn creates a new user with this login, so each test uses a login that no other test
        // in this class takes.
        RequestServiceImplTest.signIn("POLICYADMIN", true);
        ApprovalPolicyService service = Platform.getService(ApprovalPolicyService.class);
        ApprovalPolicy policy = new ApprovalPolicy();
        policy.setPolicyName("Hire approval");
        policy.setModelName("Create User");
        policy.setPolicyLevel("Request Level");
        policy.setApprovalProcess("default/DefaultRequestApproval!1.0");
        policy.setScopeType(1L);
        policy.setApprovalScope("Top");
        policy.setRuleName("Hire rule");
        policy.setApprovalRules("<rule name=\"Hire rule\"/>");
        // The created policy's key is kept as a Long, because deleteApprovalPolicy takes a list of
        // keys.
        Long key = Long.valueOf(service.createApprovalPolicy(policy));
        assertEquals("Create User", service.getApprovalPolicy("Hire approval").getModelName());
        // Empty criteria list every policy, and the next assertion relies on the policy just
        // created coming last.
        List<ApprovalPolicy> all = service.search(new ApprovalPolicySearchCriteria());
        assertEquals("Hire approval", all.get(all.size() - 1).getPolicyName());
        // Deletion by key must report true. After that, a lookup by the policy name gives null
        // rather than throwing.
        assertTrue(service.deleteApprovalPolicy(Arrays.asList(key)));
        assertNull(service.getApprovalPolicy("Hire approval"));
    }

    @Test
    public void theWorkflowPoliciesAreSeededOfTheirTypesWithTheirRules() throws Exception {
        RequestServiceImplTest.signIn("WORKFLOWADMIN", true);
        // Exactly one policy type has this name, and its entity id must be the type id of the
        // first policy named Create Role.
        List<PolicyType> types = Platform.getService(PolicyTypeManager.class).search(
            new SearchCriteria("name", "ROLE_CREATE_WORKFLOW", SearchCriteria.Operator.EQUAL), null, null);
        assertEquals(1, types.size());
        List<Policy> policies = Platform.getService(PolicyManager.class).search(
            new SearchCriteria("name", "Create Role", SearchCriteria.Operator.EQUAL), null, null);
        assertEquals(types.get(0).getEntityId(), policies.get(0).getTypeId());
        PolicyManager manager = Platform.getService(PolicyManager.class);
        // Create User is looked up separately, and only the first rule assigned to it is checked.
        Policy user = manager.search(new SearchCriteria("name", "Create User", SearchCriteria.Operator.EQUAL), null, null).get(0);
        assertEquals("Create User Default Rule", manager.getRulesAssignedToPolicy(user.getEntityId()).get(0).getName());
    }
}
