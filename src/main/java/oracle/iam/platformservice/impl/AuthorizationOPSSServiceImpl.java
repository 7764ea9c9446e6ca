/*
 * Answers authorization questions by forwarding to the platform AuthorizationService, fetched from
 * Platform on every call. Most methods pass their arguments through and return the service's
 * AuthorizationResult or action list. allowedActions(subjectId) builds a map by asking the
 * per-resource overload about every Resources constant. updatePolicyObligations takes the subject
 * from the current context and updates a policy obligation only if that subject holds the system
 * administrator role.
 */
package oracle.iam.platformservice.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.api.PolicyConstants.Actions;
import oracle.iam.platform.authopss.api.PolicyConstants.Resources;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.authopss.util.AuthorizationServiceUtil;
import oracle.iam.platform.authopss.util.UpdatePolicy;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platformservice.api.AuthorizationOPSSService;

/**
 * <p/>
 * <b>Title:</b> <br/>AuthorizationOPSSServiceImpl<br/><br/>
 */
public class AuthorizationOPSSServiceImpl implements AuthorizationOPSSService {
    @Override
    public AuthorizationResult hasAccess(String subjectId, Resources resourceType, Actions action) throws AccessDeniedException {

        AuthorizationService authorizationService = Platform.getService(AuthorizationService.class);
        return authorizationService.hasAccess(subjectId, resourceType, action);
    }

    @Override
    public AuthorizationResult hasAccess(String subjectId, Resources resourceType, String resourceId, Actions action) throws AccessDeniedException {
        AuthorizationService authorizationService = Platform.getService(AuthorizationService.class);
        return authorizationService.hasAccess(subjectId, resourceType, resourceId, action);
    }

    @Override
    public AuthorizationResult hasAccessRelationship(String subjectId, Resources beneficiaryType, String beneficiaryId,
                                                     Resources targetEntityType, String targetEntityId, Actions targetAction) throws AccessDeniedException {

        AuthorizationService authorizationService = Platform.getService(AuthorizationService.class);
        return authorizationService.hasAccessRelationship(subjectId, beneficiaryType, beneficiaryId, targetEntityType, targetEntityId, targetAction);
    }

    @Override
    public AuthorizationResult bulkHasAccessRelationship(String subjectId, Resources beneficiaryType, List<String> beneficiaryId, Resources targetEntityType, List<String> targetEntityId, Actions targetAction, boolean performBeneficiaryCheck) throws AccessDeniedException {
        AuthorizationService authorizationService = Platform.getService(AuthorizationService.class);
        return authorizationService.bulkHasAccessRelationship(subjectId, beneficiaryType, beneficiaryId, targetEntityType, targetEntityId, targetAction, performBeneficiaryCheck);
    }


    @Override
    public AuthorizationResult bulkHasAccess(String subjectId, Resources resourceType, List<String> resourceId, Actions action) throws AccessDeniedException {
        AuthorizationService authorizationService = Platform.getService(AuthorizationService.class);
        return authorizationService.bulkHasAccess(subjectId, resourceType, resourceId, action);
    }

    @Override
    public List<String> allowedActions(String subjectId, PolicyConstants.Resources resource) throws AccessDeniedException {
        AuthorizationService authorizationService = Platform.getService(AuthorizationService.class);
        return authorizationService.allowedActions(subjectId, resource);
    }

    @Override
    public Map<PolicyConstants.Resources, List<String>> allowedActions(String subjectId) throws AccessDeniedException {
        Map<PolicyConstants.Resources, List<String>> allowedMap = new HashMap<>();
        for (Resources resource : Resources.values()) {
            List<String> actionList = allowedActions(subjectId, resource);
            if (actionList != null && !actionList.isEmpty()) {
                allowedMap.put(resource, allowedActions(subjectId, resource));
            }
        }

        return allowedMap;
    }

    @Override
    public AuthorizationResult hasAccess(String subjectId, PolicyConstants.Resources resourceType, String resourceId, PolicyConstants.Actions action, Map<String, Object> envMap) throws AccessDeniedException {
        AuthorizationService authorizationService = Platform.getService(AuthorizationService.class);
        return authorizationService.hasAccess(subjectId, resourceType, resourceId, action, envMap);
    }

    @Override
    public AuthorizationResult bulkHasAccess(String subjectId, PolicyConstants.Resources resourceType, List<String> resourceId, PolicyConstants.Actions action, Map<String, Object> envMap) throws AccessDeniedException {
        AuthorizationService authorizationService = Platform.getService(AuthorizationService.class);
        return authorizationService.bulkHasAccess(subjectId, resourceType, resourceId, action, envMap);
    }

    public void updatePolicyObligations(String policyName, PolicyConstants.Obligations obligationName, String obligationValue) throws AccessDeniedException {
        // The subject comes from the current request context, not from a parameter, so the
        // caller's own session decides access.
        String subjectId = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        if (AuthorizationServiceUtil.subjectHasSysAdminRole(subjectId)) {
            // The policy is built and applied only after the role check passes.
            UpdatePolicy updatePolicy = new UpdatePolicy(policyName, obligationName, obligationValue);
            updatePolicy.updatePolicyForObligation();
        } else {
            // The thrown type is the platform utils AccessDeniedException, not the authopss one
            // named in the throws clause.
            throw new oracle.iam.platform.utils.AccessDeniedException("User-id " + subjectId
                    + " does not have premissions to update the policy.");
        }
    }

    @Override
    public AuthorizationResult hasAccess(String subjectId, Resources resourceType, String resourceId, OperationContext opContext) throws AccessDeniedException {
        AuthorizationService authorizationService = Platform.getService(AuthorizationService.class);
        return authorizationService.hasAccess(subjectId, resourceType, resourceId, opContext);
    }
}
