package oracle.iam.provisioning.util;

import java.util.List;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestEntity;

/**
 * The role that a user plays on an application instance within the request that the thread's
 * context names (a REQUEST context, whose key is the request id): a beneficiary that the request
 * gives the instance to, or the request's requester. Outside a request, or for an instance that
 * the request does not name, the user has no access.
 */
public class ApplicationInstanceContextHelper {

    public PolicyConstants.OperationContextAppRoles getAppInstanceContextAppRole(String subjectId,
            PolicyConstants.Resources entityType, String entityId) {
        // Null ids or a context other than a request give NO_ACCESS without reading any request.
        if (subjectId == null || entityId == null
                || ContextManager.getContextType() != ContextManager.ContextTypes.REQUEST) {
            return PolicyConstants.OperationContextAppRoles.NO_ACCESS;
        }
        Request request;
        try {
            // The context key is the request id; a failure to read the request becomes an
            // unchecked error that carries the key.
            request = Platform.getService(RequestService.class).getBasicRequestData(ContextManager.getContextKey());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the request " + ContextManager.getContextKey(), e);
        }
        // The instance counts as named when the request's own target entities or any beneficiary's
        // hold it.
        boolean named = names(request.getTargetEntities(), entityId);
        if (request.getBeneficiaries() != null) {
            for (Beneficiary beneficiary : request.getBeneficiaries()) {
                boolean given = false;
                if (beneficiary.getTargetEntities() != null) {
                    for (RequestBeneficiaryEntity entity : beneficiary.getTargetEntities()) {
                        given |= entityId.equals(entity.getEntityKey());
                    }
                }
                // The beneficiary role wins over the requester role: a requester who is also a
                // beneficiary given the instance gets REQUEST_BENEFICIARY.
                if (given && subjectId.equals(beneficiary.getBeneficiaryKey())) {
                    return PolicyConstants.OperationContextAppRoles.REQUEST_BENEFICIARY;
                }
                // An instance given only to another beneficiary still counts as named for the
                // requester check below.
                named |= given;
            }
        }
        // The requester gets access only when the request names the instance.
        return named && subjectId.equals(request.getRequesterKey())
                ? PolicyConstants.OperationContextAppRoles.REQUEST_REQUESTOR
                : PolicyConstants.OperationContextAppRoles.NO_ACCESS;
    }

    private static boolean names(List<RequestEntity> entities, String entityId) {
        if (entities != null) {
            for (RequestEntity entity : entities) {
                if (entityId.equals(entity.getEntityKey())) {
                    return true;
                }
            }
        }
        return false;
    }
}
