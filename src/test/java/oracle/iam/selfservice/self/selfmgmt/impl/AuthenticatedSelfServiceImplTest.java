package oracle.iam.selfservice.self.selfmgmt.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.selfservice.exception.ValidationFailedException;
import oracle.iam.selfservice.self.selfmgmt.api.AuthenticatedSelfService;

import org.junit.Test;

/**
 * The logged-in user's own password change through the registered self-service and the
 * CHANGE_PASSWORD handlers.
 */
public class AuthenticatedSelfServiceImplTest {

    @Test
    public void anOwnPasswordChangeWhoseConfirmationDiffersIsRefusedByTheValidationHandler() throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("User Login", "SELFUSER");
        values.put("Last Name", "Self");
        String user = Platform.getService(EntityManager.class).createEntity("User", values).getID();
        HashMap<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), user);
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
        try {
            Platform.getService(AuthenticatedSelfService.class).changePassword("Old1".toCharArray(),
                    "Harbour42".toCharArray(), "Harbour43".toCharArray());
            fail("a differing confirmation was accepted");
        } catch (ValidationFailedException e) {
            assertEquals("IAM-3040003", e.getErrorCode());
        } finally {
            ContextManager.popContext();
        }
    }
}
