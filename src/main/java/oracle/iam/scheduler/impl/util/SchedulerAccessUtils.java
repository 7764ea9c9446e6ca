/*
 * Answers permission questions for scheduler operations by asking the platform
 * AuthorizationService, obtained through Platform.getService. checkOperationAccess turns the
 * service's decision for a user, resource type and action into a boolean, so callers can branch
 * without handling the access-denied exception themselves.
 */
package oracle.iam.scheduler.impl.util;

import java.util.HashSet;
import java.util.Set;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.exception.AccessDeniedException;

public class SchedulerAccessUtils {
	public static final boolean checkOperationAccess(String user, PolicyConstants.Resources resourceType,
            PolicyConstants.Actions action) {
		TriggerLogs.LOGGER.entering(SchedulerAccessUtils.class.getSimpleName(), "checkOperationAccess", new Object[]{user, resourceType.getId(), action.getId()});
        // Stays false unless the service returns a decision that reports the operation as allowed.
        boolean operationAllowed = false;
		// Checking if the authenticated user has privileges for given operation on given resource.
		AuthorizationService authorizationEngine = Platform.getService(AuthorizationService.class);
        try {
            operationAllowed = authorizationEngine.hasAccess(user, resourceType, action).isAllowed();
        } catch (AccessDeniedException e) 
        
        {
            // A denial raised as AccessDeniedException is reported as false instead of
            // propagating, but any other exception from the service still reaches the caller.
            operationAllowed = false;
        }
        return operationAllowed;
    }

		
	public static final HashSet<String> checkAttributeAccess(String user, String entityId, String target,
            String oper, Set<String> attrs) {
		TriggerLogs.LOGGER.entering(SchedulerAccessUtils.class.getSimpleName(), "checkAttributeAccess", new Object[]{user, entityId, target, oper, attrs});
		return null;
	}		

}
