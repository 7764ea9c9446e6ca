package oracle.iam.identity.rolemgmt.impl.handlers.role;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.After;
import org.junit.Test;

/**
 * A role created with a user membership rule: the role post-process handler of the registry sets
 * the rule on the new role (its members to be evaluated later).
 */
public class RolePostProcessActionHandlerTest {

    @After
    public void logOut() {
        ContextManager.clearContext();
    }

    @Test
    public void createKeepsTheMembershipRuleOfTheNewRole() throws Exception {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        EntityManager em = Platform.getService(EntityManager.class);
        String category = em.createEntity("RoleCategory", Collections.<String, Object>singletonMap(
            RoleManagerConstants.ROLE_CATEGORY_NAME, "Ruled Roles")).getID();
        Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("Role"));
        create.addParameter(RoleManagerConstants.ROLE_NAME, "Ruled Clerks");
        create.addParameter(RoleManagerConstants.ROLE_CATEGORY_KEY, Long.valueOf(category));
        create.addParameter(RoleManagerConstants.RoleAttributeName.USER_MEMBERSHIP_RULE.getId(),
                            new SearchRule(UserManagerConstants.AttributeName.USER_LOGIN.getId(), "RC*", SearchRule.Operator.EQUAL));
        OrchestrationResult result = Platform.getService(OrchestrationEngine.class).orchestrate(create);
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, result.getProcessStatus());
        String key = (String) ((ContextAware) result.getResult()).getObjectValue();
        assertEquals("RC*", Platform.getService(RoleManager.class).getUserMembershipRule(key).getSecondArgument());
    }
}
