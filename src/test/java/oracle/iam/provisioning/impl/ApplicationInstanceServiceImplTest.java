package oracle.iam.provisioning.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.exception.ObjectNotFoundException;

import org.junit.Test;

/**
 * The application instances of the resource object that another object depends on.
 */
public class ApplicationInstanceServiceImplTest {

    @Test
    public void parentInstancesAreThoseOfTheObjectThatTheObjectDependsOn() throws Exception {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                EntitlementServiceImplTest.Authorization.class.getName());
        ProvisioningTables.execute("CREATE TABLE IF NOT EXISTS OBD (OBD_PARENT_OBJ_KEY NUMBER, OBD_CHILD_OBJ_KEY NUMBER)",
                "INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (1490, 'Dir1490'), (1491, 'Mail1491')",
                "INSERT INTO OBD VALUES (1490, 1491)",
                "INSERT INTO APP_INSTANCE VALUES (1492, 'dir1492', 'Directory', NULL, 1490, 0, 0, '0', NULL)");
        ApplicationInstanceService service = Platform.getService(ApplicationInstanceService.class);
        assertEquals("dir1492", service.findParentApplicationInstance("Mail1491", null, null).get(0).getApplicationInstanceName());
        assertTrue(service.findParentApplicationInstance("Dir1490", null, null).isEmpty());
        try {
            service.findParentApplicationInstance("Nothing1493", null, null);
            fail();
        } catch (ObjectNotFoundException expected) {
        }
    }
}
