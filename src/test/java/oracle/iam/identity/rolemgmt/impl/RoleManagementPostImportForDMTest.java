package oracle.iam.identity.rolemgmt.impl;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import Thor.API.Operations.tcImportOperationsIntf;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.mds.core.MDSSession;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A user-defined field of roles that the deployment import brings in: its column is added to the roles' table, then
 * the import operation has the entity manager read the role's definition again, which the metadata store now
 * holds with the field.
 */
public class RoleManagementPostImportForDMTest {

    @Test
    public void anImportedRoleFieldIsReadFromTheRoleDefinition() throws Exception {
        EntityManager entities = Platform.getService(EntityManager.class);
        entities.getEntityDefinition("Role");
        MDSSession session = Platform.getMDSInstance().createSession(null, null);
        Document role = session.getMutableMO(session.getMetadataObject("/db/Role.xml").getReference()).getDocument();
        Element attribute = role.createElement("attribute");
        attribute.setAttribute("name", "Cost Center");
        attribute.setAttribute("type", "string");
        Element mapping = role.createElement("mapping");
        mapping.setAttribute("attribute", "Cost Center");
        mapping.setAttribute("field", "UGP_UDF_COST");
        role.getDocumentElement().appendChild(attribute);
        role.getDocumentElement().appendChild(mapping);
        session.flushChanges();
        tcImportOperationsIntf imports = Platform.getService(tcImportOperationsIntf.class);
        imports.acquireLock(true);
        try {
            imports.performImport(imports.addXMLFile("Export.xml", "<xl-ddm-data><UDF name='UGP' subtype='Role and Orgs UDF'>"
                + "<FormField name='UGP_UDF_COST' SDC_LABEL='Cost Center' SDC_VARIANT_TYPE='String'/></UDF></xl-ddm-data>"));
        } finally {
            imports.close();
        }
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put(RoleManagerConstants.ROLE_NAME, "Auditors 3211");
        values.put("Cost Center", "C-12");
        String key = entities.createEntity("Role", values).getID();
        assertEquals("C-12", new JdbcTemplate(Platform.getOperationalDS())
            .queryForObject("SELECT UGP_UDF_COST FROM UGP WHERE UGP_KEY = ?", String.class, key));
    }
}
