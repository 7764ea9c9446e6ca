package oracle.iam.reconciliation.utils;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;

/**
 * The authorization check of the reconciliation services' operations.
 */
public final class AccessUtils {

    private AccessUtils() {
    }

    /** Whether the logged-in user may take the reconciliation action. */
    public static boolean checkOperationAccess(PolicyConstants.ReconciliationActions action) {
        // This is the same preference that Sys.getLoggedInUserId reads, but here it is cast, so it
        // must be stored as a String.
        String userKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        AuthorizationService authz = Platform.getService(AuthorizationService.class);
        // The service is looked up and asked on every call; no answer is cached.
        return authz.hasAccess(userKey, PolicyConstants.Resources.RECONCILIATION, action).isAllowed();
    }
}
