package oracle.iam.identity.rolemgmt.impl;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import Thor.API.Operations.tcImportOperationsIntf;

import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.request.impl.RequestServiceImplTest;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A user-defined field of roles that the deployment import brings in: its column is added to the roles' table and
 * its attribute, as the configuration service adds one, to the role definition that the metadata store holds and to
 * the role data sets, then the import operation has the entity manager read the role's definition again.
 */
public class RoleManagementPostImportForDMTest {

    @Test
    public void anImportedRoleFieldIsSetThroughTheRoleService() throws Exception {
        // The role definition is read before the import, so the create below shows it is read
        // again with the new field.
        Platform.getService(EntityManager.class).getEntityDefinition("Role");
        // signIn pushes a context for the admin, and popContext in finally drops it even if the
        // test fails.
        RequestServiceImplTest.signIn("UDFROLEADMIN", true);
        try {
            tcImportOperationsIntf imports = Platform.getService(tcImportOperationsIntf.class);
            imports.acquireLock(true);
            try {
                // The field's column UGP_UDF_COST is added to the UGP table, with "Cost Center" as
                // its label.
                imports.performImport(imports.addXMLFile("Export.xml", "<xl-ddm-data><UDF name='UGP' subtype='Role and Orgs UDF'>"
                    + "<FormField name='UGP_UDF_COST' SDC_LABEL='Cost Center' SDC_VARIANT_TYPE='String'/></UDF></xl-ddm-data>"));
            } finally {
                // close runs in finally, so the operations are closed even when the import throws.
                imports.close();
            }
            HashMap<String, Object> values = new HashMap<String, Object>();
            values.put(RoleManagerConstants.ROLE_NAME, "Auditors 3211");
            // The value is set by the field's label, and is read back from its column
            // UGP_UDF_COST.
            values.put("Cost Center", "C-12");
            String key = Platform.getService(RoleManager.class).create(new Role(values)).getEntityId();
            assertEquals("C-12", new JdbcTemplate(Platform.getOperationalDS())
                .queryForObject("SELECT UGP_UDF_COST FROM UGP WHERE UGP_KEY = ?", String.class, key));
        } finally {
            ContextManager.popContext();
        }
    }
}
