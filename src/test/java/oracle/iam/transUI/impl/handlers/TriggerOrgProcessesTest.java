/*
 * Seeds an LKU/LKV lookup that maps the organization-name column to a task name, a MIL row with
 * that name under TOS_KEY 9311, an ORC row with the same TOS_KEY, and an OIO row tying that ORC
 * row to a newly created organization, then renames the organization through the orchestration
 * engine. The check reads the SCH row for that ORC and MIL pair and expects status P followed by
 * the old name. For the run, the authorization service class is replaced by
 * EntitlementServiceImplTest.Authorization and a context with user key 1 is pushed; finally blocks
 * restore both and delete every seeded row plus any SCH row.
 */
package oracle.iam.transUI.impl.handlers;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.Test;

/**
 * An organization modify through the kernel and its registered post-process TriggerOrgProcesses: the task
 * that Lookup.ACT_PROCESS_TRIGGERS names for the changed column is made pending in the organization's
 * process, with the old value as its note.
 */
public class TriggerOrgProcessesTest {

    @Test
    public void aChangedColumnTriggersItsTaskInTheOrganizationsProcess() throws Exception {
        // Kept so the finally block can put the original authorization class back even when the
        // assertions fail.
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        EntityManager em = Platform.getService(EntityManager.class);
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("Organization Name", "Triggered Org");
        attrs.put("Organization Status", "Active");
        String org = em.createEntity("Organization", attrs).getID();
        // The lookup is matched on the database column rather than on the attribute name, so the
        // column is resolved through the entity manager and upper-cased before it goes into
        // LKV_ENCODED.
        String column = em.mapEntityAttributes("Organization", Collections.singleton("Organization Name"))
                .get("Organization Name").toUpperCase();
        // MIL_NAME equals LKV_DECODED ('Name Changed'), and MIL and ORC share TOS_KEY 9311; these
        // matching values are what link the lookup entry to the process row here.
        ProvisioningTables.execute("INSERT INTO LKU (LKU_KEY, LKU_TYPE_STRING_KEY) VALUES (9310, 'Lookup.ACT_PROCESS_TRIGGERS')",
            "INSERT INTO LKV (LKV_KEY, LKU_KEY, LKV_ENCODED, LKV_DECODED) VALUES (9310, 9310, '" + column + "', 'Name Changed')",
            "INSERT INTO MIL (MIL_KEY, TOS_KEY, MIL_NAME) VALUES (9312, 9311, 'Name Changed')",
            "INSERT INTO ORC (ORC_KEY, TOS_KEY) VALUES (9313, 9311)",
            "INSERT INTO OIO (OIO_KEY, ORC_KEY, ACT_KEY) VALUES (9314, 9313, " + org + ")");
        ContextManager.pushContext();
        // The kernel run needs a caller in context; user key 1 is set on a freshly pushed context
        // that the outer finally pops.
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        try {
            Orchestration modify = new Orchestration("MODIFY", true, new EntityOrchestration("Organization", org));
            modify.addParameter("Organization Name", "Renamed Org");
            Platform.getService(OrchestrationEngine.class).orchestrate(modify);
            Connection con = Platform.getNonXADataSource().getConnection();
            try {
                // Status and note are joined with a space so one assertion covers both: "P
                // Triggered Org" is status P with the name from before the rename as the note.
                ResultSet rs = con.createStatement().executeQuery("SELECT SCH_STATUS || ' ' || OSI_NOTE FROM SCH WHERE ORC_KEY = 9313 AND MIL_KEY = 9312");
                rs.next();
                assertEquals("P Triggered Org", rs.getString(1));
            } finally {
                con.close();
            }
        } finally {
            ContextManager.popContext();
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
            // SCH is cleared as well, since the handler's row for ORC_KEY 9313 would otherwise
            // still be there when this runs again.
            ProvisioningTables.execute("DELETE FROM LKV WHERE LKU_KEY = 9310", "DELETE FROM LKU WHERE LKU_KEY = 9310",
                "DELETE FROM MIL WHERE MIL_KEY = 9312", "DELETE FROM ORC WHERE ORC_KEY = 9313", "DELETE FROM OIO WHERE OIO_KEY = 9314",
                "DELETE FROM SCH WHERE ORC_KEY = 9313");
        }
    }
}
