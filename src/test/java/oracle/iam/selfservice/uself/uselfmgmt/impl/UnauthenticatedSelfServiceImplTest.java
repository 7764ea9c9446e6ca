package oracle.iam.selfservice.uself.uselfmgmt.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.selfservice.uself.uselfmgmt.api.UnauthenticatedSelfService;

import org.junit.Test;

/**
 * The self-registration e-mail check of the unauthenticated self-service, on the users' definition of the
 * configuration service (whose searchable Status lets it pass over deleted users).
 */
public class UnauthenticatedSelfServiceImplTest {

    private static void user(String login, String status, String email) {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", login);
        attrs.put("Status", status);
        attrs.put("Email", email);
        Platform.getService(EntityManager.class).createEntity("User", attrs);
    }

    @Test
    public void anEmailOfADeletedUserIsFreeForSelfRegistration() throws Exception {
        user("GONEREGISTRANT", "Deleted", "gone.registrant@example.com");
        user("HEREREGISTRANT", "Active", "here.registrant@example.com");
        UnauthenticatedSelfService service = Platform.getService(UnauthenticatedSelfService.class);
        assertTrue(service.validateSelfRegistrationEmail("gone.registrant@example.com", null));
        assertFalse(service.validateSelfRegistrationEmail("here.registrant@example.com", null));
    }
}
