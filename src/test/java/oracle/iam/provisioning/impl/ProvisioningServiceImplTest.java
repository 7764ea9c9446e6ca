package oracle.iam.provisioning.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import Thor.API.Operations.tcUserOperationsIntf;
import Thor.API.tcResultSet;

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

    /** The host's legacy user operations: a provisioned object becomes the account 1421 with process 1422. */
    public static class LegacyUserOperations implements tcUserOperationsIntf {
        public long provisionObject(long userKey, long objectKey) {
            try {
                ProvisioningTables.execute("INSERT INTO OIU (OIU_KEY, USR_KEY, ORC_KEY) VALUES (1421, " + userKey + ", 1422)");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return 1421;
        }
        public long provisionObject(long userKey, long objectKey, boolean skipApproval) { return provisionObject(userKey, objectKey); }
        public tcResultSet findUsers(Map attributes) { throw new UnsupportedOperationException(); }
        public tcResultSet findAllUsers(Map attributes) { throw new UnsupportedOperationException(); }
        public tcResultSet getObjects(long userKey) { throw new UnsupportedOperationException(); }
        public tcResultSet getGroups(long userKey) { throw new UnsupportedOperationException(); }
        public tcResultSet getMenuList(long userKey) { throw new UnsupportedOperationException(); }
        public void changeToServiceAccount(long accountKey) { throw new UnsupportedOperationException(); }
        public void changeFromServiceAccount(long accountKey) { throw new UnsupportedOperationException(); }
        public void enableAppForUser(long userKey, long accountKey) { throw new UnsupportedOperationException(); }
        public void disableAppForUser(long userKey, long accountKey) { throw new UnsupportedOperationException(); }
        public void revokeObject(long userKey, long accountKey) { throw new UnsupportedOperationException(); }
    }

    @Test
    public void provisionTiesTheAccountToItsApplicationInstance() throws Exception {
        ProvisioningTables.execute("INSERT INTO USR (USR_KEY, USR_LOGIN, USR_STATUS) VALUES (1420, 'jdoe1420', 'Active')",
                ProvisioningTables.APP_INSTANCE + "(1423, 'files1423', 'Files', '', 1424, 0, 0, '0', 'Disconnected')");
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                EntitlementServiceImplTest.Authorization.class.getName());
        Object userOperations = Platform.getServiceRegistry().setProperty(tcUserOperationsIntf.class.getName(),
                LegacyUserOperations.class.getName());
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        try {
            ApplicationInstance files = new ApplicationInstance();
            files.setApplicationInstanceKey(1423);
            files.setApplicationInstanceName("files1423");
            files.setType(ApplicationInstance.TYPE.Disconnected);
            Account account = new Account();
            account.setAppInstance(files);
            ProvisioningService service = Platform.getService(ProvisioningService.class);
            assertEquals(1421, service.provision("1420", account));
            assertTrue(service.isApplicationInstanceProvisionedToUser("1420", files));
        } finally {
            ContextManager.clearContext();
            Platform.getServiceRegistry().put(tcUserOperationsIntf.class.getName(), userOperations);
        }
    }
}
