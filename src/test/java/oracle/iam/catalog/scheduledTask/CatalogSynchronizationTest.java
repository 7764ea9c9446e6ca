/*
 * Runs the catalog synchronization job the way the scheduler would. The class name comes from the
 * task registered as "Catalog Synchronization", and a fresh instance is executed with a parameter
 * map. Each run first applies the allow-all authorization and signs in user 1 through
 * CatalogServiceImplTest, then clears the context, and restore after each test puts the
 * authorization back. The main test seeds provisioning tables and runs full entitlement and role
 * harvests, a glossary load from an XML file and an incremental pass, checking the catalog after
 * each.
 */
package oracle.iam.catalog.scheduledTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashMap;

import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.impl.CatalogServiceImplTest;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.platform.Launcher;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.TaskSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The catalog synchronization job, created from its task definition as the scheduler creates it.
 */
public class CatalogSynchronizationTest {

    /** The platform's start: it loads the task definitions. */
    @BeforeClass
    public static void boot() {
        Launcher.boot();
    }

    @After
    public void restore() {
        // Every call to run swaps the registered authorization, so this puts back the value
        // captured when CatalogServiceImplTest loaded.
        CatalogServiceImplTest.restore();
    }

    private static TaskSupport task() throws Exception {
        String className = Platform.getService(SchedulerService.class).lookupScheduledTask("Catalog Synchronization").getClassName();
        // Class.newInstance needs a public no-argument constructor on the task class.
        return (TaskSupport) Class.forName(className).newInstance();
    }

    /**
     * Every run sets Mode plus one further parameter; any other parameter the task reads is absent
     * from the map.
     */
    private static void run(String mode, String key, Object value) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Mode", mode);
        params.put(key, value);
        // Authorization and sign-in happen only here, so aRunWithoutModeFails, which calls execute
        // directly, runs with whatever context is current.
        CatalogServiceImplTest.setUp();
        CatalogServiceImplTest.login("1");
        try {
            task().execute(params);
        } finally {
            // Cleared even when execute throws, so a failing run doesn't leave user 1 signed in.
            ContextManager.clearContext();
        }
    }

    /** Entitlements harvested from their application instance, and a glossary's hierarchical data of one (SeedingTask). */
    @Test
    public void entitlementsAreHarvestedWithTheirApplicationInstanceAndTakeTheGlossaryOfTheirName() throws Exception {
        // The entitlement row points to object 4712 and server 4713, the same numbers given in the
        // application instance row. Its value is the server key, a tilde, and Sales. The role row
        // is keyed 4715.
        ProvisioningTables.execute(ProvisioningTables.APP_INSTANCE + "(4711, 'crm4711', 'CRM', NULL, 4712, 4713, 0, '0', NULL)",
                "INSERT INTO ENT_LIST (ENT_LIST_KEY, ENT_VALUE, ENT_DISPLAY_NAME, OBJ_KEY, SVR_KEY, ENT_VALID) "
                + "VALUES (4714, '4713~Sales', 'Sales', 4712, 4713, '1')",
                "INSERT INTO UGP (UGP_KEY, UGP_NAME, UGP_DISPLAY_NAME) VALUES (4715, 'crm-sales', 'CRM Sales')");
        run("Full", "Process Entitlements", Boolean.TRUE);
        CatalogService catalog = Platform.getService(CatalogService.class);
        // Entitlements are looked up in the catalog by their ENT_LIST_KEY, given as a string.
        Catalog item = catalog.getCatalogItemDetails(null, "4714", OIMType.Entitlement, null);
        assertEquals("Sales", item.getEntityDisplayName());
        // The entitlement's catalog id is kept for the hierarchical attribute count below.
        long id = item.getId();
        run("Full", "Process Roles", Boolean.TRUE);
        assertEquals("CRM Sales", catalog.getCatalogItemDetails(null, "4715", OIMType.Role, null).getEntityDisplayName());

        File dir = Files.createTempDirectory("glossary").toFile();
        FileWriter xml = new FileWriter(new File(dir, "crm.xml"));
        xml.write("<glossary><applicationInstance>crm4711</applicationInstance><attribute label=\"Region\"><entitlementValue>"
                + "<value>4713~Sales</value></entitlementValue></attribute></glossary>");
        xml.close();
        // The glossary mode takes a directory. Its file names the application instance by name,
        // crm4711, and lists the entitlement value under the Region label.
        run("TechnicalGlossary", "File Path", dir.getPath());
        String sql = "SELECT COUNT(*) FROM CATALOG_HIERARCHICAL_ATTR WHERE CATALOG_ID = ? AND ATTR_LABEL = 'Region'";
        // Polls up to 50 times with 100 ms pauses, about five seconds, because the hierarchical
        // rows may appear after execute returns.
        for (int i = 0; i < 50 && count(sql, id) == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, count(sql, id));

        // With the entitlement marked invalid, the incremental pass is expected to remove it from
        // the catalog.
        ProvisioningTables.execute("UPDATE ENT_LIST SET ENT_VALID = '0' WHERE ENT_LIST_KEY = 4714");
        run("Incremental", "Process Entitlements", Boolean.TRUE);
        assertNull(catalog.getCatalogItemDetails(null, "4714", OIMType.Entitlement, null));
    }

    private static long count(String sql, long id) {
        // Reads the first column of the one-row COUNT result, giving 0 if no row comes back.
        return new DBAccessTemplate().executeQuery(sql, new Object[] { id }, rs -> rs.next() ? rs.getLong(1) : 0L);
    }

    @Test
    public void aRunWithoutModeFails() throws Exception {
        try {
            // Runs without setUp or login and with an empty map; the task must throw with exactly
            // this message.
            task().execute(new HashMap<String, Object>());
            fail("ran without a mode");
        } catch (Exception e) {
            assertEquals("Mode cannot be passed as null", e.getMessage());
        }
    }
}
