/*
 * Imports an organization and its child department, then adds a user to the child and imports the
 * child again. It checks that the parent link is set and that the second import leaves exactly one
 * membership row for the child.
 */
package oracle.iam.identity.orgmgmt.impl;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import Thor.API.Operations.tcImportOperationsIntf;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Organizations that the deployment import brings in: made under their parent, then their members' home
 * organization relations computed by the import operation that the import runs after it.
 */
public class OrganizationManagementPostImportForDMTest {

    @Test
    public void anImportedOrganizationGetsItsMembersRelations() throws Exception {
        importFile("<Organization name='Acme 3210' type='Company' status='Active'/>"
            + "<Organization name='Finance 3210' type='Department' status='Active' parent='Acme 3210'/>");
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // Ordered by key, the parent is row 0 only if it got the smaller key by being made first.
        List<Map<String, Object>> orgs = db.queryForList("SELECT ACT_KEY, PARENT_KEY FROM ACT WHERE ACT_NAME LIKE '% 3210' ORDER BY ACT_KEY");
        assertEquals(orgs.get(0).get("ACT_KEY"), orgs.get(1).get("PARENT_KEY"));
        Object finance = orgs.get(1).get("ACT_KEY");
        HashMap<String, Object> user = new HashMap<String, Object>();
        user.put("User Login", "ANN3210");
        user.put("act_key", finance);
        Platform.getService(EntityManager.class).createEntity("User", user);
        // Re-importing the department with the user in place runs the post-import step on it.
        importFile("<Organization name='Finance 3210'/>");
        // queryForObject fails unless exactly one row matches, so this also checks that a single
        // membership row exists.
        assertEquals("0", db.queryForObject("SELECT OUM_RULE_BASED FROM ORG_USER_MEMBERSHIPS WHERE ACT_KEY = ?", String.class, finance));
    }

    /**
     * Wraps the objects in an xl-ddm-data root and imports them as one file under the import lock;
     * close runs in finally, so it happens even when the import throws.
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
