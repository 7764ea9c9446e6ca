/*
 * Imports two deployment files in turn through the import operations service and then reads the
 * application instance back by name. The first file adds a resource and an instance that refers to
 * it and to an IT resource by name. The second names the same instance with only a description.
 * The assertions show that the names were resolved to keys and that the description was later set.
 * The authorization service is swapped for a permissive double during the test and restored after
 * it, and a user context is pushed only around the imports.
 */
package oracle.iam.provisioning.dmhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import Thor.API.Operations.tcImportOperationsIntf;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;
import oracle.iam.provisioning.vo.ApplicationInstance;

import org.junit.After;
import org.junit.Test;

/**
 * An application instance of an exported file, imported by the deployment import through its handler.
 */
public class ApplicationInstanceHandlerTest {

    /**
     * Read when the test object is built, before the test swaps the property, so restore can put
     * back whatever was registered.
     */
    private final String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    @After
    public void restore() {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
    }

    @Test
    public void anExportedInstanceIsAddedForItsResourceAndITResourceThenUpdated() throws Exception {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        // The IT resource is inserted with the fixed key 3190 so the assertion can name that key
        // exactly; the resource gets its key from the import, so only a positive value is checked.
        ProvisioningTables.execute("INSERT INTO SVR (SVR_KEY, SVR_NAME) VALUES (3190, 'Badge Server 3190')");
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        try {
            importFile("<Resource name='Badge 3190' type='Application'/><ApplicationInstance name='badge3190'"
                + " applicationInstanceName='badge3190' displayName='Badge' objectName='Badge 3190' itResourceName='Badge Server 3190'/>");
            // Names the already added instance and gives only a description; the assertions below
            // expect the keys from the first import to survive this update.
            importFile("<ApplicationInstance name='badge3190' description='Doors'/>");
        } finally {
            ContextManager.popContext();
        }
        ApplicationInstance imported = Platform.getService(ApplicationInstanceService.class).findApplicationInstanceByName("badge3190");
        assertEquals(3190L, imported.getItResourceKey());
        assertTrue(imported.getObjectKey() > 0);
        assertEquals("Doors", imported.getDescription());
    }

    /**
     * Wraps the objects in the export's root element, takes the import lock, imports the one added
     * file and closes the operations even when the import throws.
     */
    private static void importFile(String objects) throws Exception {
        tcImportOperationsIntf imports = Platform.getService(tcImportOperationsIntf.class);
        imports.acquireLock(true);
        try {
            imports.performImport(imports.addXMLFile("Export.xml", "<xl-ddm-data>" + objects + "</xl-ddm-data>"));
        } finally {
            imports.close();
        }
    }
}
