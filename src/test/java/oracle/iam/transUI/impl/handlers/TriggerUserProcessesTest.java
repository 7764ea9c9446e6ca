/*
 * Seeds an LKU/LKV lookup that maps the last-name column to a task name, a MIL row with that name
 * under TOS_KEY 9301, an ORC row with the same TOS_KEY, an OST status row, and an OIU row tying a
 * newly created user to that ORC row, then changes the last name through the orchestration engine.
 * The SCH row for that ORC and MIL pair must then read status P with the old last name as note.
 * The authorization class is swapped for EntitlementServiceImplTest.Authorization and a context
 * with user key 1 is pushed for the run; the finally blocks undo both and delete all seeded rows
 * and any SCH row.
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
 * A user modify through the kernel and its registered post-process TriggerUserProcesses: the task that
 * Lookup.USR_PROCESS_TRIGGERS names for the changed column is made pending in the user's account process,
 * with the old value as its note.
 */
public class TriggerUserProcessesTest {

    @Test
    public void aChangedColumnTriggersItsTaskInTheUsersAccountProcess() throws Exception {
        // Saved before the swap so the finally block can restore it whatever happens in between.
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        EntityManager em = Platform.getService(EntityManager.class);
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", "TRIGGERED");
        attrs.put("Last Name", "Before");
        attrs.put("Status", "Active");
        String user = em.createEntity("User", attrs).getID();
        // LKV_ENCODED has to hold the upper-cased database column behind "Last Name", not the
        // attribute name, so it is looked up through the entity manager first.
        String column = em.mapEntityAttributes("User", Collections.singleton("Last Name")).get("Last Name").toUpperCase();
        // Unlike the organization case, the account link goes through OIU, which also points at
        // OST 9305 so the account carries the status Provisioned; MIL_NAME matches LKV_DECODED and
        // MIL and ORC share TOS_KEY 9301.
        ProvisioningTables.execute("INSERT INTO LKU (LKU_KEY, LKU_TYPE_STRING_KEY) VALUES (9300, 'Lookup.USR_PROCESS_TRIGGERS')",
            "INSERT INTO LKV (LKV_KEY, LKU_KEY, LKV_ENCODED, LKV_DECODED) VALUES (9300, 9300, '" + column + "', 'Last Name Changed')",
            "INSERT INTO MIL (MIL_KEY, TOS_KEY, MIL_NAME) VALUES (9302, 9301, 'Last Name Changed')",
            "INSERT INTO ORC (ORC_KEY, TOS_KEY) VALUES (9303, 9301)",
            "INSERT INTO OST (OST_KEY, OST_STATUS) VALUES (9305, 'Provisioned')",
            "INSERT INTO OIU (OIU_KEY, USR_KEY, ORC_KEY, OST_KEY) VALUES (9304, " + user + ", 9303, 9305)");
        ContextManager.pushContext();
        // A caller must be in context for the kernel run; the pushed context is popped in the
        // outer finally.
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        try {
            Orchestration modify = new Orchestration("MODIFY", true, new EntityOrchestration("User", user));
            modify.addParameter("Last Name", "After");
            Platform.getService(OrchestrationEngine.class).orchestrate(modify);
            Connection con = Platform.getNonXADataSource().getConnection();
            try {
                // One string holds both status and note: "P Before" is status P with the last name
                // from before the change.
                ResultSet rs = con.createStatement().executeQuery("SELECT SCH_STATUS || ' ' || OSI_NOTE FROM SCH WHERE ORC_KEY = 9303 AND MIL_KEY = 9302");
                rs.next();
                assertEquals("P Before", rs.getString(1));
            } finally {
                con.close();
            }
        } finally {
            ContextManager.popContext();
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
            // OST and OIU rows are removed along with the others, and SCH too, so a later run
            // starts without the handler's row.
            ProvisioningTables.execute("DELETE FROM LKV WHERE LKU_KEY = 9300", "DELETE FROM LKU WHERE LKU_KEY = 9300",
                "DELETE FROM MIL WHERE MIL_KEY = 9302", "DELETE FROM ORC WHERE ORC_KEY = 9303", "DELETE FROM OST WHERE OST_KEY = 9305",
                "DELETE FROM OIU WHERE OIU_KEY = 9304", "DELETE FROM SCH WHERE ORC_KEY = 9303");
        }
    }
}
