/*
 * Runs CREATE, MODIFY and DELETE orchestrations for a role category through the kernel and reads
 * each change back through the entity manager. It also checks that an ENABLE on a category
 * completes with result "FAILURE" and leaves the count of categories unchanged. run asserts that
 * each orchestration completed and returns its result as a String.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.rolecategory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;

import org.junit.Test;

/**
 * Role categories created, changed and deleted by the kernel through the role category action
 * handler.
 */
public class RoleCategoryActionHandlerTest {

    private final OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);

    private final EntityManager entities = Platform.getService(EntityManager.class);

    /**
     * Only the process status is asserted here, so a result of "FAILURE" still passes, which the
     * ENABLE test relies on.
     */
    private String run(Orchestration orchestration) {
        OrchestrationResult result = engine.orchestrate(orchestration);
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, result.getProcessStatus());
        return (String) result.getResult();
    }

    @Test
    public void createModifyAndDeleteACategory() {
        Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("RoleCategory"));
        create.addParameter(RoleManagerConstants.ROLE_CATEGORY_NAME, "Finance");
        String key = run(create);
        assertEquals("Finance", entities.findEntity("RoleCategory", key).getAttribute(RoleManagerConstants.ROLE_CATEGORY_NAME));

        Orchestration modify = new Orchestration("MODIFY", true, new EntityOrchestration("RoleCategory", key));
        modify.addParameter(RoleManagerConstants.ROLE_CATEGORY_DESCRIPTION, "Finance roles");
        assertEquals(key, run(modify));
        assertEquals("Finance roles",
                     entities.findEntity("RoleCategory", key).getAttribute(RoleManagerConstants.ROLE_CATEGORY_DESCRIPTION));

        // DELETE returns the deleted key; after it, findEntity must throw NoSuchEntityException,
        // and fail runs only if it returns normally.
        assertEquals(key, run(new Orchestration("DELETE", true, new EntityOrchestration("RoleCategory", key))));
        try {
            entities.findEntity("RoleCategory", key);
            fail("the category is still there");
        } catch (NoSuchEntityException e) {
            // deleted
        }
    }

    @Test
    public void anOperationItDoesNotHandleChangesNothing() {
        // The same findEntities call is made before and after the ENABLE, comparing only how many
        // categories it returns.
        int before = entities.findEntities("RoleCategory", null, null, -1, -1, null, null).size();
        // The ENABLE carries no key and no parameters.
        assertEquals("FAILURE", run(new Orchestration("ENABLE", true, new EntityOrchestration("RoleCategory"))));
        assertEquals(before, entities.findEntities("RoleCategory", null, null, -1, -1, null, null).size());
    }
}
