/*
 * Seeds the home organization policy and adds one rule to it that matches e-mail addresses ending
 * in @harbour.example and returns organization key 42. It then looks up the registered user-create
 * preprocess handler and runs it on two create orchestrations. The matching address must come out
 * with act_key 42 and the other with no act_key at all. The rule is assigned before the handler
 * runs and unassigned in a finally block, so the seeded policy is left without it for later tests.
 */
package oracle.iam.selfservice.uself.uselfmgmt.impl.handlers.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.Stage;
import oracle.iam.platform.kernel.impl.EventHandlerRegistry;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.policyengine.internal.api.PolicyManagerInternal;
import oracle.iam.policyengine.internal.api.RuleManagerInternal;
import oracle.iam.policyengine.vo.Condition;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.ReturnValue;
import oracle.iam.policyengine.vo.Rule;
import oracle.iam.selfservice.uself.uselfmgmt.impl.lifecycle.HomeOrgPolicyInitializer;
import oracle.iam.selfservice.utils.HomeOrganizationPolicyUtil;

import org.junit.Test;

/**
 * A self-registering user without an organization is put in the one that the first matching rule
 * of the seeded home organization policy returns, and in none when no rule matches.
 */
public class HomeOrganizationDeterminationHandlerTest {

    /**
     * Builds a user create orchestration whose one parameter is Email, the attribute the test
     * rule's condition reads.
     */
    private static Orchestration create(String email) {
        Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("User"));
        create.addParameter("Email", email);
        return create;
    }

    @Test
    public void theFirstMatchingRuleOfTheSeededPolicyGivesTheHomeOrganization() throws Exception {
        // Runs the initializer with a null argument so that the home organization policy exists
        // before the next line fetches it.
        new HomeOrgPolicyInitializer().contextInitialized(null);
        Policy policy = HomeOrganizationPolicyUtil.fetchHomeOrgPolicy();
        RuleManagerInternal rules = Platform.getService(RuleManagerInternal.class);
        Rule rule = new Rule();
        rule.setName("Harbour staff");
        rule.setTypeId(policy.getTypeId());
        rule.setCondition(new Condition("Email", "@harbour.example", SearchCriteria.Operator.ENDS_WITH));
        String ruleId = rules.create(rule).getEntityId();
        ReturnValue org = new ReturnValue();
        // The return value names act_key and holds its value as the string 42, while the assertion
        // below expects the Long 42 on the orchestration.
        org.setAttributeName("act_key");
        org.setAttributeValue("42");
        rules.addReturnValue(ruleId, org);
        Platform.getService(PolicyManagerInternal.class).assignRuleToPolicy(policy.getEntityId(), ruleId, 0L);
        try {
            PreProcessHandler handler = null;
            // Picks the handler out of the User CREATE preprocess entries by class name, so the
            // instance run is the one the registry builds rather than one made directly.
            for (EventHandlerRegistry.Entry entry : new EventHandlerRegistry().getEntries("User", "CREATE", Stage.PREPROCESS)) {
                if (entry.className.equals(HomeOrganizationDeterminationHandler.class.getName())) {
                    handler = (PreProcessHandler) entry.getHandler();
                }
            }
            Orchestration staff = create("ann@harbour.example");
            handler.execute(0, 0, staff);
            assertEquals(42L, staff.getParameters().get("act_key"));
            Orchestration other = create("bob@elsewhere.example");
            handler.execute(0, 0, other);
            assertFalse(other.getParameters().containsKey("act_key"));
        } finally {
            // In finally, so the rule is taken off the seeded policy even when an assertion fails.
            Platform.getService(PolicyManagerInternal.class).unAssignRuleFromPolicy(policy.getEntityId(), ruleId);
        }
    }
}
