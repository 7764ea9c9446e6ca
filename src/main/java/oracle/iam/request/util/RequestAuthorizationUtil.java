package oracle.iam.request.util;

import java.io.Serializable;
import java.util.logging.Level;

import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.resources.LRB;

/**
 * Authorization checks on requests that the authorization service does not make itself: who may
 * change a draft request, and why a requester was denied an entity for a beneficiary.
 */
public class RequestAuthorizationUtil {

    /** The operations on a draft request. */
    public enum DRAFT_REQUEST_OPERATION {
        UPDATE,
        DELETE
    }

    /** Only the requester of a draft may update or delete it. */
    public static boolean hasPermissionForOperationDraftRequest(String requesterKey, DRAFT_REQUEST_OPERATION operation) {
        Object userKey = ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        // The user key of the context is compared by its string form. With no logged-in user or no
        // requester, the answer is false.
        return requesterKey != null && userKey != null && requesterKey.equals(userKey.toString());
    }

    /**
     * Fails with the reason of a denial that names the denied action, so the requester learns why
     * the entity may not be asked for the beneficiary; other results pass.
     */
    public static void checkAuthorizationResultDenialReason(AuthorizationResult result, String requesterKey, String beneficiaryKey, String entityKey, String entityType) throws RequestServiceException {
        // A null, allowed or reason-less result passes silently. Only a denial that names its
        // action fails.
        if (result == null || result.isAllowed() || result.getDenyResult() == null || result.getDenyResult().getDeniedAction() == null) {
            return;
        }
        Serializable[] params = {requesterKey};
        // The log line carries the action, entity and beneficiary. The message the caller receives
        // carries only the requester key.
        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050141 " + result.getDenyResult().getDeniedAction() + " " + entityType + " " + entityKey + " for " + beneficiaryKey, params);
        throw new RequestServiceException("IAM-2050141", LRB.DEFAULT.getString("IAM-2050141", params), params);
    }
}
