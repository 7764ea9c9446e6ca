/*
 * Runs the Resource MODIFYRESOURCE orchestration on a seeded account and checks that a parameter
 * named after a form field's label lands in that field's column of the process form table. The
 * test seeds an application instance, form UD_DESK6390 with field UD_DESK6390_ROOM labeled Room,
 * and process, status and account rows. It orchestrates under a substituted authorization service
 * and a pushed user context, reads the form row by process key, and deletes everything, including
 * the form row, which the test itself never inserts.
 */
package oracle.iam.requestactions.eventhandlers;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.OrchestrationEngine.ProcessStatus;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.Test;

/**
 * A provisioned resource's form changed through the registered Resource MODIFYRESOURCE action: the
 * parameter named by a field's label is written on the field of the resource's process form, and the
 * account's dependency post-process lets the orchestration complete.
 */
public class ModifyProvisionedResourceTest {

    @Test
    public void aFieldNamedByItsLabelIsWrittenOnTheProcessForm() throws Exception {
        // The field's name is UD_DESK6390_ROOM but its label is Room; process 6392 uses form 6390,
        // and account 6393 links user 6394, app instance 6395 and status 6397, which starts as
        // Provisioned.
        ProvisioningTables.execute(ProvisioningTables.APP_INSTANCE + "(6395, 'desk6395', 'Desk', '', 6396, 0, 0, '0', 'DOBBased')",
                "INSERT INTO SDK (SDK_KEY, SDK_NAME, SDK_ACTIVE_VERSION) VALUES (6390, 'UD_DESK6390', 1)",
                "INSERT INTO SDC (SDC_KEY, SDK_KEY, SDC_NAME, SDC_LABEL, SDC_VERSION) VALUES (6391, 6390, 'UD_DESK6390_ROOM', 'Room', 1)",
                "INSERT INTO ORC (ORC_KEY, SDK_KEY) VALUES (6392, 6390)",
                "INSERT INTO OST (OST_KEY, OBJ_KEY, OST_STATUS) VALUES (6397, 6396, 'Provisioned')",
                "INSERT INTO OIU (OIU_KEY, USR_KEY, APP_INSTANCE_KEY, ORC_KEY, OST_KEY) VALUES (6393, 6394, 6395, 6392, 6397)");
        Orchestration modify = new Orchestration("MODIFYRESOURCE", true, new EntityOrchestration("Resource", "6393"));
        modify.addParameter("ResourceInstanceKey", "6393");
        // The parameter key is the label, not the column name, so the test passes only if the
        // action resolves the label to the field.
        modify.addParameter("Room", "B12");
        // Saves the registered authorization class for restoring in the finally block, and
        // substitutes EntitlementServiceImplTest.Authorization while the orchestration runs.
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                EntitlementServiceImplTest.Authorization.class.getName());
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        try {
            assertEquals(ProcessStatus.COMPLETED, Platform.getService(OrchestrationEngine.class).orchestrate(modify).getProcessStatus());
        } finally {
            ContextManager.clearContext();
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
        }
        Connection con = Platform.getNonXADataSource().getConnection();
        try {
            // The form table is read by process key 6392, the ORC row that links the account to
            // form 6390.
            ResultSet rs = con.createStatement().executeQuery("SELECT UD_DESK6390_ROOM FROM UD_DESK6390 WHERE ORC_KEY = 6392");
            rs.next();
            assertEquals("B12", rs.getString(1));
        } finally {
            con.close();
            // The form row is deleted along with the seeded rows in the finally block, so a failed
            // assertion still leaves the fixed keys free for the next run.
            ProvisioningTables.execute("DELETE FROM UD_DESK6390 WHERE ORC_KEY = 6392", "DELETE FROM APP_INSTANCE WHERE APP_INSTANCE_KEY = 6395",
                    "DELETE FROM SDK WHERE SDK_KEY = 6390", "DELETE FROM SDC WHERE SDC_KEY = 6391", "DELETE FROM ORC WHERE ORC_KEY = 6392",
                    "DELETE FROM OST WHERE OST_KEY = 6397", "DELETE FROM OIU WHERE OIU_KEY = 6393");
        }
    }
}
