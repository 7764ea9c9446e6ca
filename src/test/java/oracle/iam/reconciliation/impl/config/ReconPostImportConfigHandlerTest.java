/*
 * Checks that importing a deployment file naming a resource object leaves that resource with a
 * reconciliation profile built from field, mapping and matching rows the test seeds first. The
 * seeded rows are linked by shared negative keys. The assertion reads the name of the profile's
 * first target attribute. The import lock is taken before the file is added and imported. The
 * finally block closes the import, drops the profile and deletes the seeded rows, so a later run
 * finds neither.
 */
package oracle.iam.reconciliation.impl.config;

import static org.junit.Assert.assertEquals;

import Thor.API.Operations.tcImportOperationsIntf;

import oracle.iam.platform.Platform;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.reconciliation.api.ReconConfigService;

import org.junit.Test;

/**
 * The reconciliation profile of a resource object that the deployment import brings in, configured by the
 * import operation that the import runs after it.
 */
public class ReconPostImportConfigHandlerTest {

    @Test
    public void anImportedResourceHasItsProfileConfiguredFromItsReconciliationFields() throws Exception {
        // The negative keys keep these rows apart from seeded data. ORF_KEY -3201 ties the field
        // to its PRF mapping and to the RRE element, and RRL_KEY -3211 ties the rule to that
        // element, all on object key 1.
        ProvisioningTables.execute("INSERT INTO ORF (ORF_KEY, OBJ_KEY, ORF_FIELDNAME, ORF_FIELDTYPE, ORF_REQUIRED) VALUES"
                                   + " (-3201, 1, 'Login', 'String', '1')",
                                   "INSERT INTO PRF (ORF_KEY, PRF_COLUMNNAME, PRF_ISKEY) VALUES (-3201, 'User Login', '1')",
                                   "INSERT INTO RRL (RRL_KEY, OBJ_KEY, RRL_OPERATOR, RRL_VALID, RRL_ACTIVE) VALUES (-3211, 1, 'AND', 1, 1)",
                                   "INSERT INTO RRE (RRE_KEY, RRL_KEY, ORF_KEY, RRE_FIELDNAME, RRE_OPERATOR, RRE_CASESENSITIVE) VALUES"
                                   + " (-3221, -3211, -3201, 'User Login', 'Equals', '0')");
        ReconConfigService service = Platform.getService(ReconConfigService.class);
        tcImportOperationsIntf imports = Platform.getService(tcImportOperationsIntf.class);
        // The lock comes before any file is added, and the finally block closes the import even
        // when the import or the assertion fails.
        imports.acquireLock(true);
        try {
            imports.performImport(imports.addXMLFile("Export.xml", "<xl-ddm-data><Resource name='Xellerate User'/></xl-ddm-data>"));
            // The expected name is the mapped column and rule element name 'User Login', not the
            // field name 'Login'.
            assertEquals("User Login", service.getProfile("Xellerate User").getForm().getTargetAttributes()[0].getOIMAttribute().getName());
        } finally {
            imports.close();
            // The profile is removed before the rows it was built from, whether or not the
            // assertion held.
            service.deleteProfile("Xellerate User");
            ProvisioningTables.execute("DELETE FROM ORF WHERE ORF_KEY = -3201", "DELETE FROM PRF WHERE ORF_KEY = -3201",
                                       "DELETE FROM RRL WHERE RRL_KEY = -3211", "DELETE FROM RRE WHERE RRE_KEY = -3221");
        }
    }
}
