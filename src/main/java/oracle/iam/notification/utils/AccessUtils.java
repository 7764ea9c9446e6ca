/*
 * Decides whether a user may perform an action on a resource by asking the platform's
 * AuthorizationService and reading isAllowed from its answer. The two-argument form takes the user
 * from the current context's user-details preference. An AccessDeniedException is logged at SEVERE
 * and turned into a denial instead of propagating.
 */
package oracle.iam.notification.utils;

import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;

public class AccessUtils {

    public final static boolean checkOperationAccess(PolicyConstants.Resources entityId, PolicyConstants.Actions oper) {
        // The preference becomes the user name through toString, so a null preference throws
        // NullPointerException before any check runs.
        return AccessUtils.checkOperationAccess(ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()).toString(), entityId,
                oper);
    }

    public final static boolean checkOperationAccess(final String user, PolicyConstants.Resources entityId, PolicyConstants.Actions oper) {
        final AuthorizationService authorizationEngine = Platform.getService(AuthorizationService.class);
        boolean operationAllowed;
        try {
            operationAllowed = authorizationEngine.hasAccess(user, entityId, oper).isAllowed();
        } catch (AccessDeniedException e) {
            __.LOGGER.log(Level.SEVERE, e.getMessage(), e);
            operationAllowed = false;

        }
        return operationAllowed;
    }

    public final static boolean checkAttributeAccess(final String user, String entityId, String target, String oper, String attr) {
        return true;
    }
}
