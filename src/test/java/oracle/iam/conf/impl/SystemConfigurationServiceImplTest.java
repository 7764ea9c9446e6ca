/*
 * Tests that system properties are changed, added and deleted through the configuration service,
 * and that a delete whose date is older than the property's last write is refused as stale. The
 * test swaps the authorization service for the class from EntitlementServiceImplTest and pushes a
 * context for user key 1. The @After method clears that context and puts back the registry entry
 * captured when the test instance was made.
 */
package oracle.iam.conf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Date;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.StaleDataException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.After;
import org.junit.Test;

/**
 * System properties added, changed and deleted through the system configuration service.
 */
public class SystemConfigurationServiceImplTest {

    /**
     * Captured when the test instance is created, before the test changes the registry entry, so
     * logOut can put it back.
     */
    private final String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    @After
    public void logOut() {
        ContextManager.clearContext();
        // Restoring the entry keeps the swapped authorization out of later tests in the same
        // registry.
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
    }

    @Test
    public void aPropertyIsChangedAndADeleteOlderThanItsLastWriteIsRefusedAsStale() throws Exception {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        ContextManager.pushContext();
        // The context carries only a user key, "1".
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        SystemConfigurationService service = Platform.getService(SystemConfigurationService.class);
        // a shipped property, read before any is added, is changed as it reads back and changed back
        SystemProperty shipped = service.getSystemProperty("OIM.ReconBatchSize");
        shipped.setPtyValue("250");
        service.updateSystemProperty(shipped, new Date());
        assertEquals("250", service.getSystemProperty("OIM.ReconBatchSize").getPtyValue());
        shipped.setPtyValue("500");
        service.updateSystemProperty(shipped, new Date());
        SystemProperty property = new SystemProperty();
        property.setPtyKeyword("Test.Retries");
        property.setPtyName("Retries");
        property.setPtyValue("3");
        service.addSystemProperty(property);
        // Read back after adding, so the update works on the property as stored.
        property = service.getSystemProperty("Test.Retries");
        property.setPtyValue("5");
        service.updateSystemProperty(property, new Date());
        assertEquals("5", service.getSystemProperty("Test.Retries").getPtyValue());
        try {
            // Date(0) is earlier than the update just made, so the delete must fail with
            // StaleDataException.
            service.deleteSystemProperty("Test.Retries", new Date(0));
            fail("deleted as read before its last write");
        } catch (StaleDataException e) {
            // changed since
        }
        // The current time is not older than the last write, so this delete goes through.
        service.deleteSystemProperty("Test.Retries", new Date());
        // Null here shows the property is gone.
        assertEquals(null, service.getSystemPropertiesForUnauthenticatedUsers("Test.Retries"));
    }
}
