/*
 * Runs the Resource DISABLE orchestration against seeded provisioning rows and checks that the
 * account's status becomes Disabled. The test inserts application instance, object, package, form,
 * field, process, status and account rows keyed between 6410 and 6417. It orchestrates with a
 * substituted authorization service and a pushed user context, restores both, reads the status
 * back and deletes the rows.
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
 * A provisioned resource disabled through the registered Resource DISABLE action of the request: the
 * beneficiary's account is disabled and the orchestration completes.
 */
public class DisableProvisionedResourceTest {

    @Test
    public void theBeneficiarysAccountIsDisabled() throws Exception {
        // Account 6415 ties user 6416 to app instance 6410, process 6413 and status row 6414,
        // which starts as Provisioned; process 6413 points at package 6412 of object 6411 and at
        // form 6417.
        ProvisioningTables.execute(ProvisioningTables.APP_INSTANCE + "(6410, 'door6410', 'Door', '', 6411, 0, 0, '0', 'Disconnected')",
                "INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (6411, 'Door6411')", "INSERT INTO PKG (PKG_KEY, OBJ_KEY) VALUES (6412, 6411)",
                "INSERT INTO SDK (SDK_KEY, SDK_NAME, SDK_ACTIVE_VERSION) VALUES (6417, 'UD_DOOR6417', 1)",
                "INSERT INTO SDC (SDC_KEY, SDK_KEY, SDC_NAME) VALUES (6417, 6417, 'UD_DOOR6417_ID')",
                "INSERT INTO ORC (ORC_KEY, PKG_KEY, SDK_KEY) VALUES (6413, 6412, 6417)",
                "INSERT INTO OST (OST_KEY, OBJ_KEY, OST_STATUS) VALUES (6414, 6411, 'Provisioned')",
                "INSERT INTO OIU (OIU_KEY, USR_KEY, APP_INSTANCE_KEY, ORC_KEY, OST_KEY) VALUES (6415, 6416, 6410, 6413, 6414)");
        // The orchestration targets Resource entity 6415, the account key, and the parameters name
        // the same account and its user 6416.
        Orchestration disable = new Orchestration("DISABLE", true, new EntityOrchestration("Resource", "6415"));
        disable.addParameter("BeneficiaryKey", "6416");
        disable.addParameter("ResourceInstanceKey", "6415");
        // Saves the registered authorization class so the finally block can restore it;
        // EntitlementServiceImplTest.Authorization stands in during the orchestration.
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                EntitlementServiceImplTest.Authorization.class.getName());
        // Sets the acting user's key to "1"; the context is cleared in the finally block whether
        // or not the assertion passes.
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        try {
            assertEquals(ProcessStatus.COMPLETED, Platform.getService(OrchestrationEngine.class).orchestrate(disable).getProcessStatus());
        } finally {
            ContextManager.clearContext();
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
        }
        Connection con = Platform.getNonXADataSource().getConnection();
        try {
            // Reads whichever status row the account points at through its OST_KEY after the
            // action has run.
            ResultSet rs = con.createStatement().executeQuery(
                    "SELECT OST_STATUS FROM OIU JOIN OST ON OIU.OST_KEY = OST.OST_KEY WHERE OIU_KEY = 6415");
            rs.next();
            assertEquals("Disabled", rs.getString(1));
        } finally {
            con.close();
            // Cleanup runs even if the status assertion fails, so the fixed keys can be inserted
            // again on the next run.
            ProvisioningTables.execute("DELETE FROM APP_INSTANCE WHERE APP_INSTANCE_KEY = 6410", "DELETE FROM OBJ WHERE OBJ_KEY = 6411",
                    "DELETE FROM PKG WHERE PKG_KEY = 6412", "DELETE FROM SDK WHERE SDK_KEY = 6417", "DELETE FROM SDC WHERE SDC_KEY = 6417",
                    "DELETE FROM ORC WHERE ORC_KEY = 6413", "DELETE FROM OST WHERE OST_KEY = 6414", "DELETE FROM OIU WHERE OIU_KEY = 6415");
        }
    }
}
