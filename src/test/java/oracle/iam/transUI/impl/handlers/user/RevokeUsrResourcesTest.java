/*
 * Creates a user, seeds one resource object with two accounts of that user, one in status
 * Provisioned and one in status Revoked, then sets usr_deprovisioned_date through
 * UserManager.modify. Afterwards the ORC row of the provisioned account must read Cancelled while
 * the revoked account's ORC row keeps its null status. The authorization class is swapped for
 * EntitlementServiceImplTest.Authorization and a context with user key 1 is pushed for the whole
 * run; the finally block restores both.
 */
package oracle.iam.transUI.impl.handlers.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.Test;

/**
 * A user's deprovisioned date set through the user service: the registered post-process handler
 * cancels the processes of the user's accounts that are not revoked yet.
 */
public class RevokeUsrResourcesTest {

    @Test
    public void settingTheDeprovisionedDateCancelsTheProcessesOfAccountsNotRevoked() throws Exception {
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        ContextManager.pushContext();
        // The context is pushed before the user is created, so both the creation and the later
        // modify run as user key 1.
        ContextManager.setUserDetails(java.util.Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        try {
            Map<String, Object> attrs = new HashMap<String, Object>();
            attrs.put("User Login", "LEAVER6310");
            attrs.put("Last Name", "Leaver");
            attrs.put("Status", "Active");
            String user = Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
            // OIU 6316 joins ORC 6314 to OST 6312 (Provisioned) and OIU 6317 joins ORC 6315 to OST
            // 6313 (Revoked); both ORC rows share the user and package 6311, so only the OST
            // status tells the two accounts apart.
            ProvisioningTables.execute("INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (6310, 'Badge6310')",
                    "INSERT INTO PKG (PKG_KEY, OBJ_KEY) VALUES (6311, 6310)",
                    "INSERT INTO OST (OST_KEY, OBJ_KEY, OST_STATUS) VALUES (6312, 6310, 'Provisioned'), (6313, 6310, 'Revoked')",
                    "INSERT INTO ORC (ORC_KEY, PKG_KEY, USR_KEY) VALUES (6314, 6311, " + user + "), (6315, 6311, " + user + ")",
                    "INSERT INTO OIU (OIU_KEY, USR_KEY, ORC_KEY, OST_KEY) VALUES (6316, " + user + ", 6314, 6312), (6317, "
                            + user + ", 6315, 6313)");
            HashMap<String, Object> changes = new HashMap<String, Object>();
            // Only this attribute is changed, so any change to the ORC rows can come only from
            // handlers reacting to the deprovisioned date.
            changes.put("usr_deprovisioned_date", new Date());
            Platform.getService(UserManager.class).modify(new User(user, changes));
            java.sql.Connection con = Platform.getNonXADataSource().getConnection();
            try {
                // Ordered by key so the first row is 6314, the provisioned account, and the second
                // 6315, the revoked one.
                java.sql.ResultSet rs = con.createStatement().executeQuery(
                        "SELECT ORC_STATUS FROM ORC WHERE ORC_KEY IN (6314, 6315) ORDER BY ORC_KEY");
                rs.next();
                assertEquals("Cancelled", rs.getString(1));
                rs.next();
                // ORC_STATUS was never set on insert, so null shows that the revoked account's
                // process was left alone.
                assertNull(rs.getString(1));
            } finally {
                con.close();
            }
        } finally {
            ContextManager.popContext();
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
        }
    }
}
