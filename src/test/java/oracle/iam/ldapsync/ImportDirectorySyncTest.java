/*
 * Checks that roles brought in by the deployment import reach the directory. Each test starts the
 * shared in-memory directory and platform, signs in, and imports an XML document of UGP elements
 * while holding the import lock. It then reads the group entries back from the directory. Closing
 * the import operations and clearing the context happen in a finally block, so both run even when
 * the import throws.
 */
package oracle.iam.ldapsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Thor.API.Operations.tcImportOperationsIntf;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;

import org.junit.Test;

/**
 * A role that the deployment import brings in, in the directory sync mode: the import operation makes its group
 * and keeps the group's DN on the role.
 */
public class ImportDirectorySyncTest {

    @Test
    public void anImportedRoleGetsItsGroup() throws Exception {
        // The first call in the JVM boots the directory and platform, and later calls return the
        // same server, so these tests share directory state with the other sync test classes.
        Directory.start();
        Directory.login();
        tcImportOperationsIntf imports = Platform.getService(tcImportOperationsIntf.class);
        // The lock is taken before the document is added and imported.
        imports.acquireLock(true);
        try {
            imports.performImport(imports.addXMLFile("Export.xml", "<xl-ddm-data><UGP name='Importers' UGP_NAME='Importers' "
                + "UGP_ROLE_NAME='Importers' UGP_DISPLAY_NAME='Importers' UGP_DESCRIPTION='Imported'/></xl-ddm-data>"));
        } finally {
            imports.close();
            ContextManager.clearContext();
        }
        // Finds the role by an EQUAL match on its name and takes the first hit's key; an empty
        // result would fail here with an index error, before any directory check.
        String role = Platform.getService(EntityManager.class).findEntities("Role",
            new oracle.iam.platform.entitymgr.vo.SearchCriteria("Role Name", "Importers",
                oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator.EQUAL), null, 1L, -1L, null, null).get(0).getID();
        // Reads the description from the group at the DN kept on the role, so one assertion covers
        // both the group's creation and the DN recorded on the role.
        assertEquals("Imported", Directory.start().getEntry((String) Platform.getService(EntityManager.class)
            .findEntity("Role", role).getAttribute("LDAP DN")).getAttributeValue("description"));
    }

    /** Two roles of one import: the second, which has no description, gets none of the first's. */
    @Test
    public void eachRoleOfAnImportGetsOnlyItsOwnValues() throws Exception {
        Directory.start();
        Directory.login();
        tcImportOperationsIntf imports = Platform.getService(tcImportOperationsIntf.class);
        imports.acquireLock(true);
        try {
            imports.performImport(imports.addXMLFile("Export.xml", "<xl-ddm-data>"
                + "<UGP name='Surveyors' UGP_NAME='Surveyors' UGP_ROLE_NAME='Surveyors' UGP_DISPLAY_NAME='Surveyors' UGP_DESCRIPTION='Survey'/>"
                + "<UGP name='Tallymen' UGP_NAME='Tallymen' UGP_ROLE_NAME='Tallymen' UGP_DISPLAY_NAME='Tallymen'/></xl-ddm-data>"));
        } finally {
            imports.close();
            ContextManager.clearContext();
        }
        assertEquals("Survey", Directory.start().getEntry("cn=Surveyors," + Directory.ROLES).getAttributeValue("description"));
        // The Tallymen element has no UGP_DESCRIPTION, so a null here shows that no value of the
        // Surveyors element was carried over to it.
        assertNull(Directory.start().getEntry("cn=Tallymen," + Directory.ROLES).getAttributeValue("description"));
    }
}
