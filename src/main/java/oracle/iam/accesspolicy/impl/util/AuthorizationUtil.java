package oracle.iam.accesspolicy.impl.util;

import oracle.iam.accesspolicy.resources.LRB;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.exception.AccessDeniedException;

/**
 * Authorization of the access policy service: the caller's right to an action on access policies.
 */
public class AuthorizationUtil {

    /** Throws AccessDeniedException unless the user may perform the action on the resource. */
    public static void hasAccess(String userKey, PolicyConstants.Resources resource,
            PolicyConstants.AccessPolicyActions action) throws AccessDeniedException {
        if (!Platform.getService(AuthorizationService.class).hasAccess(userKey, resource, action).isAllowed()) {
            // The user, the resource id and the action id fill the message in that order and go
            // with the exception as its data.
            Object[] params = { userKey, resource.getId(), action.getId() };
            throw new AccessDeniedException("IAM-4030001", LRB.DEFAULT.getString("IAM-4030001", params), params, null);
        }
    }
}
