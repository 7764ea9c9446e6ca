/*
 * Builds a user, a resource, an application instance, a process form with one password field, a
 * process instance and an account that links them. It then runs the CHANGEACCOUNTPASSWORD
 * orchestration on the ApplicationInstance entity with the new password encrypted. Afterwards it
 * reads the form's table and expects the plain text in the password column, so the value is
 * decrypted on its way to the form. The authorization double and a user context are in place only
 * for the orchestrate call.
 */
package oracle.iam.provisioning.handlers;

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
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.Test;

/**
 * An account's password changed through the registered ApplicationInstance CHANGEACCOUNTPASSWORD action:
 * the new password is written on the password field of the account's process form.
 */
public class ChangeAccountPasswordActionHandlerTest {

    @Test
    public void theNewPasswordIsWrittenOnTheAccountsForm() throws Exception {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", "VPN6386");
        attrs.put("Status", "Active");
        // The user entity is created first so that its generated key can be reused in the USR row,
        // the OIU row and the usr_key parameter.
        String user = Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
        // The rows chain together: OIU 6385 binds the user to instance 6381 (resource 6380) and
        // process instance 6384, and the ORC row ties 6384 to form 6382, whose field 6383 has the
        // type PasswordField. The AccountKey parameter below must match the OIU key, and the table
        // read at the end is named after the form with ORC_KEY 6384.
        ProvisioningTables.execute("INSERT INTO USR (USR_KEY, USR_LOGIN, USR_STATUS) VALUES (" + user + ", 'VPN6386', 'Active')",
                "INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (6380, 'Vpn6380')",
                ProvisioningTables.APP_INSTANCE + "(6381, 'vpn6381', 'Vpn', '', 6380, 0, 0, '0', 'DOBBased')",
                "INSERT INTO SDK (SDK_KEY, SDK_NAME, SDK_ACTIVE_VERSION) VALUES (6382, 'UD_VPN6382', 1)",
                "INSERT INTO SDC (SDC_KEY, SDK_KEY, SDC_NAME, SDC_FIELD_TYPE) VALUES (6383, 6382, 'UD_VPN6382_PASSWORD', 'PasswordField')",
                "INSERT INTO ORC (ORC_KEY, SDK_KEY) VALUES (6384, 6382)",
                "INSERT INTO OIU (OIU_KEY, USR_KEY, APP_INSTANCE_KEY, ORC_KEY) VALUES (6385, " + user + ", 6381, 6384)");
        Orchestration change = new Orchestration("CHANGEACCOUNTPASSWORD", true, new EntityOrchestration("ApplicationInstance"));
        change.addParameter("usr_key", user);
        change.addParameter("AccountKey", "6385");
        change.addParameter("AppInstanceName", "vpn6381");
        // Encrypted here, while the final assertion expects the same text in clear on the form.
        change.addParameter("AccountPassword", CryptoUtil.getEncryptedPassword("Tide5-Harbour".toCharArray(), null));
        // Saved so the finally block can put it back whether the orchestration returns or throws.
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                EntitlementServiceImplTest.Authorization.class.getName());
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        try {
            Platform.getService(OrchestrationEngine.class).orchestrate(change);
        } finally {
            // Context and registry are reset in the finally block so a failing orchestration
            // leaves neither behind for later tests.
            ContextManager.clearContext();
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
        }
        Connection con = Platform.getNonXADataSource().getConnection();
        try {
            ResultSet rs = con.createStatement().executeQuery("SELECT UD_VPN6382_PASSWORD FROM UD_VPN6382 WHERE ORC_KEY = 6384");
            rs.next();
            assertEquals("Tide5-Harbour", rs.getString(1));
        } finally {
            con.close();
        }
    }
}
