/*
 * Tests the catalog harvester obtained from the platform. One test seeds metadata for an existing
 * role item from temporary CSV files; it checks that the named columns are set and that a file
 * naming a system column is refused with an error code. The other harvests a role item in the OIM
 * Roles category, checks that it is stored as not requestable, and checks that after a harvested
 * delete the item can no longer be read. Both start with CatalogServiceImplTest's set-up and a
 * login as user "1", and the after method clears the context and calls its restore.
 */
package oracle.iam.catalog.harvest.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;

import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.harvest.api.HarvestCatalog;
import oracle.iam.catalog.impl.CatalogServiceImplTest;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.Mode;
import oracle.iam.catalog.vo.Result;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.platform.utils.vo.Operation;

import org.junit.After;
import org.junit.Test;

/**
 * Seeding the catalog's metadata from a file, and synchronizing items, through the registered catalog harvester.
 */
public class HarvestCatalogImplTest {

    @After
    public void logOut() {
        ContextManager.clearContext();
        CatalogServiceImplTest.restore();
    }

    /**
     * Writes the text to a new temporary file, deleted when the JVM exits, and closes the writer
     * before returning so the content is on disk when the path is read.
     */
    private static File csv(String text) throws Exception {
        File file = File.createTempFile("catalog", ".csv");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    @Test
    public void aFileSetsTheColumnsItNamesOfEachItemButNoSystemColumn() throws Exception {
        CatalogServiceImplTest.setUp();
        CatalogServiceImplTest.login("1");
        CatalogService service = Platform.getService(CatalogService.class);
        Catalog item = new Catalog();
        item.setEntityKey("1811");
        item.setEntityType(OIMType.Role);
        // The item is added first; the file rows refer to it by type Role and key 1811.
        service.addCatalogItems(item);
        HarvestCatalog harvester = Platform.getService(HarvestCatalog.class);

        Result result = harvester.seedCatalogMetadata(Mode.Metadata,
                csv("ENTITY_TYPE,ENTITY_KEY,CATEGORY,ITEM_RISK\nRole,1811,Payroll,7\n").getPath());
        assertTrue(result.isStatusFlag());
        Catalog seeded = service.getCatalogItemDetails(null, "1811", OIMType.Role, null);
        assertEquals("Payroll", seeded.getCategoryName());
        assertEquals(Integer.valueOf(7), seeded.getItemRisk());

        // A file naming CATALOG_UPDATEBY must fail as a whole, with error code IAM-7130312 on the
        // returned exception.
        result = harvester.seedCatalogMetadata(Mode.Metadata, csv("ENTITY_KEY,CATALOG_UPDATEBY\n1811,2\n").getPath());
        assertFalse(result.isStatusFlag());
        assertEquals("IAM-7130312", ((CatalogException) result.getException()).getErrorCode());
    }

    @Test
    public void aHarvestedRoleOfTheOimRolesIsNotRequestableAndADeletedItemIsNoLongerRead() throws Exception {
        CatalogServiceImplTest.setUp();
        CatalogServiceImplTest.login("1");
        Catalog item = new Catalog();
        item.setEntityKey("1821");
        item.setEntityType(OIMType.Role);
        item.setCategoryName("OIM Roles");
        item.setRequestable(true);
        item.setItemRisk(3);
        HarvestCatalog harvester = Platform.getService(HarvestCatalog.class);
        // Harvested as a Create with requestable set and category OIM Roles.
        assertTrue(harvester.harvestCatalogData(Operation.Create, Collections.singletonList(item)).isStatusFlag());
        CatalogService service = Platform.getService(CatalogService.class);
        Catalog stored = service.getCatalogItemDetails(null, "1821", OIMType.Role, null);
        // The stored item in the OIM Roles category is not requestable, though it was harvested
        // with requestable set.
        assertFalse(stored.isRequestable());
        harvester.harvestCatalogData(Operation.Delete, Collections.singletonList(stored));
        // After the harvested delete, reading the details gives null.
        assertNull(service.getCatalogItemDetails(null, "1821", OIMType.Role, null));
    }
}
