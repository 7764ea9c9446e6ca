/*
 * Runs CREATE and MODIFY orchestrations on a role through the kernel as user key "7", then a
 * second CREATE with the same name. run asserts that each orchestration completed and returns its
 * result as the role key. The same engine object serves the whole test, and the context is cleared
 * after it.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.role;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Collections;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;

import org.junit.After;
import org.junit.Test;

/**
 * Roles created and changed by the kernel through the role validation, pre-process and action
 * handlers of the registry.
 */
public class RoleActionHandlerTest {

    private final OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);

    @After
    public void logOut() {
        ContextManager.clearContext();
    }

    /**
     * Casts the result to String, which holds here for CREATE and MODIFY, both of which return the
     * role key.
     */
    private String run(Orchestration orchestration) {
        OrchestrationResult result = engine.orchestrate(orchestration);
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, result.getProcessStatus());
        return (String) result.getResult();
    }

    @Test
    public void createAndModifyARoleRecordTheUserWhoDidItAndNamesStayUnique() {
        ContextManager.pushContext();
        // User key "7" is what the created role's UPDATED_BY must read back, as Long 7.
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "7"));
        // Read before the create, which gives no category, so the new role must land in this
        // default one.
        String category = RoleManagerUtils.getDefaultRoleCategoryKey();
        Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("Role"));
        create.addParameter(RoleManagerConstants.ROLE_NAME, "Front Office Clerks");
        String key = run(create);
        Entity role = Platform.getService(EntityManager.class).findEntity("Role", key);
        assertEquals("Front Office Clerks", role.getAttribute(RoleManagerConstants.ROLE_NAME));
        assertEquals(Long.valueOf(7), role.getAttribute(RoleManagerConstants.RoleAttributeName.UPDATED_BY.getId()));
        assertEquals(category, String.valueOf(role.getAttribute(RoleManagerConstants.ROLE_CATEGORY_KEY)));

        Orchestration modify = new Orchestration("MODIFY", true, new EntityOrchestration("Role", key));
        modify.addParameter(RoleManagerConstants.ROLE_DESCRIPTION, "Front office");
        // A MODIFY returns the key of the role it changed.
        assertEquals(key, run(modify));
        assertEquals("Front office", Platform.getService(EntityManager.class).findEntity("Role", key)
                                             .getAttribute(RoleManagerConstants.ROLE_DESCRIPTION));

        // A second role of the same name must be stopped by validation; fail throws an
        // AssertionError, not a ValidationFailedException, so the catch does not swallow it.
        Orchestration again = new Orchestration("CREATE", true, new EntityOrchestration("Role"));
        again.addParameter(RoleManagerConstants.ROLE_NAME, "Front Office Clerks");
        try {
            engine.orchestrate(again);
            fail("a second role of the same name");
        } catch (ValidationFailedException e) {
            assertEquals(RoleManagerConstants.ErrorCodes.ROLE_WITH_NAME_EXISTS.getId(), e.getErrorCode());
        }
    }
}
