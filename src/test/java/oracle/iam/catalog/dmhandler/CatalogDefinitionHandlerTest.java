/*
 * Imports a deployment XML file holding one catalog metadata definition through the import
 * operations service. It then finds the resulting definition among the catalog's metadata by its
 * database column. The import runs under a test authorization service and user "1". The lock is
 * taken before the file is added and imported, and the import is closed and the context popped in
 * finally.
 */
package oracle.iam.catalog.dmhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import Thor.API.Operations.tcImportOperationsIntf;

import oracle.iam.catalog.api.MetaDataDefinitionManager;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.After;
import org.junit.Test;

/**
 * A catalog definition of an exported file, imported by the deployment import through its handler.
 */
public class CatalogDefinitionHandlerTest {

    /**
     * Captured for each test object before the test swaps the service, and put back after each
     * test.
     */
    private final String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    @After
    public void restore() {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
    }

    @Test
    public void anExportedDefinitionIsImportedAsACatalogMetadataDefinition() throws Exception {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        Map<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), "1");
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
        tcImportOperationsIntf imports = Platform.getService(tcImportOperationsIntf.class);
        // The lock is acquired before the file is added and imported.
        imports.acquireLock(true);
        try {
            // The file's one definition names column REGION_CODE, display name Region, and is
            // searchable and a user-defined field; these are the values checked below.
            Collection objects = imports.addXMLFile("Export.xml", "<xl-ddm-data><CatalogMetadataDefinition name='Region'"
                + " displayName='Region' dbColumnName='REGION_CODE' dataType='String' searchable='true' udf='true'/></xl-ddm-data>");
            imports.performImport(objects);
        } finally {
            imports.close();
            // Pops the context pushed above, even when the import throws.
            ContextManager.popContext();
        }
        MetaDataDefinition imported = null;
        // Scans all catalog metadata for the REGION_CODE column; if several entries match, the
        // last one is kept.
        for (MetaDataDefinition each : Platform.getService(MetaDataDefinitionManager.class).getMetadataForCatalogItem()) {
            if ("REGION_CODE".equals(each.getDbColumnName())) {
                imported = each;
            }
        }
        assertEquals("Region", imported.getDisplayName());
        assertTrue(imported.isSearchable() && imported.isUdf());
    }
}
