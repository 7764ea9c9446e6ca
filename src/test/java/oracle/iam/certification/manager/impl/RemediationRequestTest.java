/*
 * Runs processRevokeRequest end to end for a revoked user and for a revoked account. Each test
 * signs in a requester and creates a user through EntityManager. It fills a RemediationRequestData
 * with that user, the entity and the certification, then calls the manager with an internal client
 * that is logged in. It then reads the request's model name and status from RequestService and
 * checks the effect on the user's status or the account's provisioning status.
 * ContextManager.clearContext in each finally block drops the login contexts those steps pushed.
 */
package oracle.iam.certification.manager.impl;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.certification.manager.RemediationManager;
import oracle.iam.certification.vo.RemediationRequestData;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.impl.RequestServiceImplTest;

import org.junit.Test;

/**
 * The remediation of a certification's revocation: a request on behalf of the certifier revokes the item.
 */
public class RemediationRequestTest {

    @Test
    public void aUserRevokedWholeIsDisabledThroughARequest() throws Exception {
        // signIn returns the requester's key, which becomes the request's requester.
        String requester = RequestServiceImplTest.signIn("REMEDIATOR", true);
        try {
            String user = user("REVOKED1");
            RemediationRequestData data = new RemediationRequestData();
            data.setUserId(Long.valueOf(user));
            // For a User entity the entity key and the user id are the same key; the account test
            // uses the OIU key instead.
            data.setEntityKey(Long.valueOf(user));
            data.setEntityType("User");
            data.setCertificationId(1L);
            data.setCertificationName("Branch review");
            data.setRequesterKey(requester);
            data.setComments("Left");
            // The manager gets a client that is already logged in as the internal user; the test
            // logs it in first.
            OIMInternalClient client = new OIMInternalClient();
            client.loginAsOIMInternal();
            String id = Platform.getService(RemediationManager.class).processRevokeRequest(data, client);
            RequestService requests = Platform.getService(RequestService.class);
            // Model name and status are joined with a space, so one assertion checks both, e.g.
            // "Disable User Request Completed".
            assertEquals("Disable User Request Completed", requests.getBasicRequestData(id).getRequestModelName() + " "
                + requests.getBasicRequestData(id).getRequestStatus());
            // The request's effect, read back from the user entity: its Status attribute must now
            // be Disabled.
            assertEquals("Disabled", Platform.getService(EntityManager.class).findEntity("User", user)
                .getAttribute("Status"));
        } finally {
            // Clears every context pushed by signIn and loginAsOIMInternal, including when an
            // assertion fails.
            ContextManager.clearContext();
        }
    }

    @Test
    public void anAccountRevokedIsRevokedThroughARequest() throws Exception {
        // The rows link up by key: instance 6420 names object 6421; package 6422 and status 6425
        // point at that object; form 6423 has field 6423; process 6424 joins package 6422 with
        // form 6423.
        ProvisioningTables.execute(ProvisioningTables.APP_INSTANCE + "(6420, 'vault6420', 'Vault', '', 6421, 0, 0, '0', 'Disconnected')",
                "INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (6421, 'Vault6421')", "INSERT INTO PKG (PKG_KEY, OBJ_KEY) VALUES (6422, 6421)",
                "INSERT INTO SDK (SDK_KEY, SDK_NAME, SDK_ACTIVE_VERSION) VALUES (6423, 'UD_VAULT6423', 1)",
                "INSERT INTO SDC (SDC_KEY, SDK_KEY, SDC_NAME) VALUES (6423, 6423, 'UD_VAULT6423_ID')",
                "INSERT INTO ORC (ORC_KEY, PKG_KEY, SDK_KEY) VALUES (6424, 6422, 6423)",
                "INSERT INTO OST (OST_KEY, OBJ_KEY, OST_STATUS) VALUES (6425, 6421, 'Provisioned')");
        String requester = RequestServiceImplTest.signIn("ACCOUNTREMEDIATOR", true);
        try {
            String user = user("REVOKED2");
            // The account row ties the new user to instance 6420, process 6424 and status 6425;
            // its key 6426 is the entity key revoked below.
            ProvisioningTables.execute("INSERT INTO OIU (OIU_KEY, USR_KEY, APP_INSTANCE_KEY, ORC_KEY, OST_KEY) VALUES (6426, " + user
                    + ", 6420, 6424, 6425)");
            RemediationRequestData data = new RemediationRequestData();
            data.setUserId(Long.valueOf(user));
            data.setEntityKey(6426L);
            data.setEntityType("Account");
            // Must match the name given to instance 6420 in the inserted row.
            data.setAppInstanceName("vault6420");
            data.setCertificationId(1L);
            data.setCertificationName("Vault review");
            data.setRequesterKey(requester);
            OIMInternalClient client = new OIMInternalClient();
            client.loginAsOIMInternal();
            String id = Platform.getService(RemediationManager.class).processRevokeRequest(data, client);
            RequestService requests = Platform.getService(RequestService.class);
            assertEquals("Revoke Account Request Completed", requests.getBasicRequestData(id).getRequestModelName() + " "
                + requests.getBasicRequestData(id).getRequestStatus());
            // Read over a non-XA connection that the inner finally closes.
            Connection con = Platform.getNonXADataSource().getConnection();
            try {
                ResultSet rs = con.createStatement().executeQuery(
                        "SELECT OST_STATUS FROM OIU JOIN OST ON OIU.OST_KEY = OST.OST_KEY WHERE OIU_KEY = 6426");
                // Moves to the single joined row; with no row, getString would throw instead of
                // returning a status.
                rs.next();
                assertEquals("Revoked", rs.getString(1));
            } finally {
                con.close();
            }
        } finally {
            ContextManager.clearContext();
        }
    }

    private static String user(String login) throws Exception {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", login);
        attrs.put("Last Name", login);
        attrs.put("Status", "Active");
        // The user's organization key, looked up by the organization's name and passed as a Long.
        attrs.put("act_key", Long.valueOf(Utils.getEntityId("Organization", "Xellerate Users", true)));
        // Returns the new user's key as a String, which callers turn into Long ids or bind into
        // SQL.
        return Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
    }
}
