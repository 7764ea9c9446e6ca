/*
 * Checks that the registered role handler keeps a role's catalog item in step with role
 * orchestrations. A role created in a new category gets a catalog item with its name. The role is
 * then modified twice with a catalog item that asks to be requestable: first it keeps its own
 * category, then it moves to the key RoleManagerUtils gives for the OIM roles category. The item
 * must be requestable after the first modify and not after the second.
 */
package oracle.iam.catalog.impl;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.vo.OIMType;

import org.junit.After;
import org.junit.Test;

/**
 * A role's catalog item, kept by the registered role handler: made with the role, and no longer requestable once the
 * role is moved to the category of the product's roles (read from ROLE_CATEGORY).
 */
public class CatalogRoleSynchronizationHandlerTest {

    @After
    public void logOut() {
        // Clears the user context after each test and then calls the shared restore of the catalog
        // service test.
        ContextManager.clearContext();
        CatalogServiceImplTest.restore();
    }

    @Test
    public void aRoleMovedToTheOimRolesIsNoLongerRequestable() throws Exception {
        CatalogServiceImplTest.setUp();
        CatalogServiceImplTest.login("1");
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        // A new category whose key is used for the create and for the first modify.
        String category = Platform.getService(EntityManager.class).createEntity("RoleCategory", Collections
                .<String, Object>singletonMap(RoleManagerConstants.ROLE_CATEGORY_NAME, "Catalogued Roles")).getID();
        Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("Role"));
        create.addParameter(RoleManagerConstants.ROLE_NAME, "Catalogued Clerks");
        create.addParameter(RoleManagerConstants.ROLE_CATEGORY_KEY, Long.valueOf(category));
        // The create returns the new role's key as a string, which every later read and modify
        // uses.
        String key = (String) engine.orchestrate(create).getResult();
        CatalogService catalog = Platform.getService(CatalogService.class);
        assertEquals("Catalogued Clerks", catalog.getCatalogItemDetails(null, key, OIMType.Role, null).getEntityName());

        // Two passes: the role's own category first, then the OIM roles category key.
        for (String categoryKey : new String[] { category, RoleManagerUtils.getOIMRoleCategoryKey() }) {
            Catalog item = new Catalog();
            item.setRequestable(true);
            Orchestration modify = new Orchestration("MODIFY", true, new EntityOrchestration("Role", key));
            modify.addParameter(RoleManagerConstants.ROLE_CATEGORY_KEY, Long.valueOf(categoryKey));
            // Each modify asks for a requestable item along with the category change.
            modify.addParameter("Catalog Attributes", item);
            engine.orchestrate(modify);
            // The expected requestable flag is true on the first pass and false on the second.
            assertEquals(categoryKey.equals(category), catalog.getCatalogItemDetails(null, key, OIMType.Role, null).isRequestable());
        }
    }
}
