/*
 * Seeds a user, a package and a disconnected application instance, then provisions an account on
 * that instance to the user through the registered provisioning service. It does so while acting
 * as user 1 and with the registry's authorization service pointed at another class, and checks
 * that the user then holds the instance.
 */
package oracle.iam.provisioning.impl;

import static org.junit.Assert.assertTrue;

import java.util.Collections;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.ApplicationInstance;

import org.junit.Test;

/**
 * Provisioning an account through the registered provisioning service: the host's legacy API
 * provisions the resource object, and the account is tied to its application instance.
 */
public class ProvisioningServiceImplTest {

    @Test
    public void provisionTiesTheAccountToItsApplicationInstance() throws Exception {
        // Keys 1420 to 1424 keep these rows apart from other tests' rows; 1424 appears both as the
        // package's OBJ_KEY and as the instance row's fifth value.
        ProvisioningTables.execute("INSERT INTO USR (USR_KEY, USR_LOGIN, USR_STATUS) VALUES (1420, 'jdoe1420', 'Active')",
                "INSERT INTO PKG (PKG_KEY, OBJ_KEY, PKG_OBJ_DEFAULT) VALUES (1421, 1424, '1')",
                ProvisioningTables.APP_INSTANCE + "(1423, 'files1423', 'Files', '', 1424, 0, 0, '0', 'Disconnected')");
        // The old registry value is kept so the finally block can put it back; left changed, later
        // tests would be handed EntitlementServiceImplTest.Authorization as well.
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                EntitlementServiceImplTest.Authorization.class.getName());
        ContextManager.pushContext();
        // The acting user's key is "1"; clearContext in the finally block drops it together with
        // the pushed context.
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        try {
            ApplicationInstance files = new ApplicationInstance();
            files.setApplicationInstanceKey(1423);
            files.setApplicationInstanceName("files1423");
            files.setType(ApplicationInstance.TYPE.Disconnected);
            Account account = new Account();
            account.setAppInstance(files);
            ProvisioningService service = Platform.getService(ProvisioningService.class);
            // The user is named by the key of the USR row inserted above, as a string.
            service.provision("1420", account);
            assertTrue(service.isApplicationInstanceProvisionedToUser("1420", files));
        } finally {
            ContextManager.clearContext();
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
            // The test inserts no OIU, ORC or OST rows, so these are deleted by the user and
            // object keys that provisioning used; they go before the seeded rows.
            ProvisioningTables.execute("DELETE FROM OIU WHERE USR_KEY = 1420", "DELETE FROM ORC WHERE USR_KEY = 1420", "DELETE FROM OST WHERE OBJ_KEY = 1424",
                    "DELETE FROM PKG WHERE PKG_KEY = 1421", "DELETE FROM APP_INSTANCE WHERE APP_INSTANCE_KEY = 1423", "DELETE FROM USR WHERE USR_KEY = 1420");
        }
    }
}
