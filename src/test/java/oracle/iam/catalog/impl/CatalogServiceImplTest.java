/*
 * Drives the catalog service and the metadata definition manager that the platform hands out, as a
 * signed-in user, through adding, reading, changing and deleting role items and defining a
 * metadata column. The class setup swaps the registered authorization for the one from the
 * entitlement test, and restore writes back the value captured in AUTHORIZATION when the class
 * loaded; both are public static, so other tests call them. Each test signs in with login. A user
 * key of "denied" is used where a change must be refused, and logOut runs after every test.
 */
package oracle.iam.catalog.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.List;

import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.api.MetaDataDefinitionManager;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.MetaData;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Catalog items and their metadata through the registered catalog service and metadata manager.
 */
public class CatalogServiceImplTest {

    /** The authorization registered before the class's (its tests and the tests that call setUp allow all), which restore puts back. */
    private static final String AUTHORIZATION = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    /**
     * Runs once before the class's tests, so the swapped authorization stays registered until
     * restore runs after the last of them.
     */
    @BeforeClass
    public static void setUp() {
        // The registry property is keyed by the service interface's class name and holds the name
        // of the implementing class.
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                EntitlementServiceImplTest.Authorization.class.getName());
    }

    @AfterClass
    public static void restore() {
        // Writes back the value read when the class loaded, not one read at setUp, so repeated
        // setUp calls from other tests don't change what is restored.
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), AUTHORIZATION);
    }

    /**
     * Pushes a new context instead of replacing the current one, so a second login stacks on the
     * first and popContext returns to the earlier user. The user details map holds only the key
     * entry.
     */
    public static void login(String userKey) {
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.singletonMap(ContextManager.USERDETAILS.KEY.getKey(), userKey));
    }

    @After
    public void logOut() {
        // Runs after each test so the contexts that login pushed don't carry into the next test.
        ContextManager.clearContext();
    }

    /**
     * Builds an unsaved catalog item for a role; only the entity key, type and display name are
     * set, so category and metadata keep the Catalog defaults.
     */
    static Catalog item(String roleKey, String displayName) {
        Catalog item = new Catalog();
        item.setEntityKey(roleKey);
        item.setEntityType(OIMType.Role);
        item.setEntityDisplayName(displayName);
        return item;
    }

    @Test
    public void anAddedItemIsReadByItsEntityAndAChangeWithoutTheRightIsRefused() throws Exception {
        login("1");
        CatalogService service = Platform.getService(CatalogService.class);
        Catalog item = item("1801", "Auditors");
        item.setCategoryName("Finance");
        assertTrue(service.addCatalogItems(item).isStatusFlag());
        // The item is read back by entity key and type alone, with the first and last arguments
        // null.
        assertEquals("Finance", service.getCatalogItemDetails(null, "1801", OIMType.Role, null).getCategoryName());
        // A second context is stacked on user 1, and the refusal must show as a false status flag
        // rather than as a thrown exception.
        login("denied");
        item.setCategoryName("Audit");
        assertFalse(service.updateCatalogItems(item).isStatusFlag());
        // Pops the denied user's context, so the read below runs as user 1 again. The category is
        // still Finance because the refused update stored nothing.
        ContextManager.popContext();
        assertEquals("Finance", service.getCatalogItemDetails(null, "1801", OIMType.Role, null).getCategoryName());
    }

    @Test
    public void aDeletedItemIsNoLongerGiven() throws Exception {
        login("1");
        CatalogService service = Platform.getService(CatalogService.class);
        service.addCatalogItems(item("1803", "Clerks"));
        Catalog item = service.getCatalogItemDetails(null, "1803", OIMType.Role, null);
        // The item passed is the one the service returned, not the local object; the result list
        // has one entry per item passed.
        assertTrue(service.deleteCatalogItems(Collections.singletonList(item), true).get(0).isStatusFlag());
        // Once deleted, the read by key gives null rather than an item.
        assertNull(service.getCatalogItemDetails(null, "1803", OIMType.Role, null));
    }

    @Test
    public void aDeleteWithoutTheRightIsRefused() throws Exception {
        login("1");
        CatalogService service = Platform.getService(CatalogService.class);
        service.addCatalogItems(item("1804", "Tellers"));
        Catalog item = service.getCatalogItemDetails(null, "1804", OIMType.Role, null);
        login("denied");
        assertFalse(service.deleteCatalogItems(Collections.singletonList(item), true).get(0).isStatusFlag());
        ContextManager.popContext();
        // Read back as user 1, the item is still there with its display name.
        assertEquals("Tellers", service.getCatalogItemDetails(null, "1804", OIMType.Role, null).getEntityDisplayName());
    }

    @Test
    public void aDefinedMetadataIsListedAndItsValueKeptOnAnItem() throws Exception {
        login("1");
        MetaDataDefinition costCenter = new MetaDataDefinition();
        costCenter.setDbColumnName("COST_CENTER");
        costCenter.setDisplayName("Cost Center");
        costCenter.setDataType(MetaDataDefinition.Type.String);
        costCenter.setUdf(true);
        assertTrue(Platform.getService(MetaDataDefinitionManager.class).addMetadata(costCenter).isStatusFlag());
        // The list is expected to hold only this definition, as the size check in the catch block
        // confirms.
        assertEquals("COST_CENTER", Platform.getService(MetaDataDefinitionManager.class).getMetadataForCatalogItem()
                .get(0).getDbColumnName());
        // Adding the same column again must throw CatalogException and leave the list at one
        // definition.
        try {
            Platform.getService(MetaDataDefinitionManager.class).addMetadata(costCenter);
            fail("a second definition of the column was added");
        } catch (CatalogException expected) {
            assertEquals(1, Platform.getService(MetaDataDefinitionManager.class).getMetadataForCatalogItem().size());
        }

        CatalogService service = Platform.getService(CatalogService.class);
        Catalog item = item("1802", "Treasury");
        service.addCatalogItems(item);
        MetaData value = new MetaData();
        // The value is tied to the definition object itself, not only to its column name.
        value.setMetaDataDefinition(costCenter);
        value.setValue("CC-17");
        item.setMetadata(Collections.singletonList(value));
        assertTrue(service.updateCatalogMetadataValues(Collections.singletonList(item)).isStatusFlag());
        // The item's metadata comes back as a list of values, and the one stored value is first.
        List<MetaData> values = service.getCatalogDetailsAsMetadata(null, "1802", OIMType.Role, null);
        assertEquals("CC-17", values.get(0).getValue());
    }
}
