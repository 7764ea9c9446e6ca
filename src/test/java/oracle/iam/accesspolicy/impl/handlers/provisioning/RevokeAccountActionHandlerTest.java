/*
 * Seeds an account, 6326 of user 6327, already Provisioned on the disconnected Badge instance,
 * along with its object, package, form, order and status rows. It then runs the REVOKE
 * orchestration on the Resource entity keyed by that account, as user key 1 under the entitlement
 * test's authorization class. Finally it checks through JDBC that the status the account points at
 * is Revoked. The authorization setting is swapped and restored, and the context pushed and
 * popped, in the same way as the provisioning test.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.Test;

/**
 * An account revoked through the registered Resource REVOKE action: the provisioning service reads
 * the account with its process form and revokes it through the host's legacy operations.
 */
public class RevokeAccountActionHandlerTest {

    @Test
    public void aProvisionedAccountIsRevoked() throws Exception {
        // The account row ties together instance 6320, order 6324 (package 6322, form 6323) and
        // status 6325, which starts as 'Provisioned'.
        ProvisioningTables.execute(ProvisioningTables.APP_INSTANCE + "(6320, 'badge6320', 'Badge', '', 6321, 0, 0, '0', 'Disconnected')",
                "INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (6321, 'Badge6321')", "INSERT INTO PKG (PKG_KEY, OBJ_KEY) VALUES (6322, 6321)",
                "INSERT INTO SDK (SDK_KEY, SDK_NAME, SDK_ACTIVE_VERSION) VALUES (6323, 'UD_BADGE6323', 1)",
                "INSERT INTO SDC (SDC_KEY, SDK_KEY, SDC_NAME) VALUES (6323, 6323, 'UD_BADGE6323_ID')",
                "INSERT INTO ORC (ORC_KEY, PKG_KEY, SDK_KEY) VALUES (6324, 6322, 6323)",
                "INSERT INTO OST (OST_KEY, OBJ_KEY, OST_STATUS) VALUES (6325, 6321, 'Provisioned')",
                "INSERT INTO OIU (OIU_KEY, USR_KEY, APP_INSTANCE_KEY, ORC_KEY, OST_KEY) VALUES (6326, 6327, 6320, 6324, 6325)");
        // Keeps the configured authorization class name for the finally block.
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                EntitlementServiceImplTest.Authorization.class.getName());
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        try {
            // Unlike the provisioning action, the entity id here is the account's OIU key, not the
            // object key.
            Orchestration revoke = new Orchestration("REVOKE", true, new EntityOrchestration("Resource", "6326"));
            // The account key is passed as a plain String, not as a context-aware value.
            revoke.addParameter("OIU_KEY", "6326");
            Platform.getService(OrchestrationEngine.class).orchestrate(revoke);
        } finally {
            ContextManager.popContext();
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
        }
        Connection con = Platform.getNonXADataSource().getConnection();
        try {
            // The status is read through OIU.OST_KEY, so the check sees whichever status row the
            // account points at after the revoke.
            ResultSet rs = con.createStatement().executeQuery(
                    "SELECT OST_STATUS FROM OIU JOIN OST ON OIU.OST_KEY = OST.OST_KEY WHERE OIU_KEY = 6326");
            // Only the first row is read; the key is unique to this account.
            rs.next();
            assertEquals("Revoked", rs.getString(1));
        } finally {
            con.close();
        }
    }
}
