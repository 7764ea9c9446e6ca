/*
 * Declares authorization checks that return an AuthorizationResult for a subject, chosen by
 * resource type and action. Variants take one resource id, lists of ids, an environment map or an
 * OperationContext. Relationship checks take a beneficiary and a target entity. allowedActions
 * lists action names per resource, and updatePolicyObligations writes one obligation value to a
 * named policy. Every method declares AccessDeniedException, which callers must handle.
 */
package oracle.iam.platformservice.api;

import java.util.List;
import java.util.Map;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.api.PolicyConstants.Actions;
import oracle.iam.platform.authopss.api.PolicyConstants.Resources;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.authopss.vo.OperationContext;

/**
 * Authorization checks against the platform policy store.
 */
public interface AuthorizationOPSSService {

    AuthorizationResult hasAccess(String subjectId, Resources resourceType, Actions action) throws AccessDeniedException;

    AuthorizationResult hasAccess(String subjectId, Resources resourceType, String resourceId, Actions action) throws AccessDeniedException;

    AuthorizationResult hasAccessRelationship(String subjectId, Resources beneficiaryType, String beneficiaryId, Resources targetEntityType, String targetEntityId, Actions targetAction) throws AccessDeniedException;

    /**
     * In the bulk relationship form, beneficiaries and targets come as lists.
     * performBeneficiaryCheck is a flag that no other method here takes.
     */
    AuthorizationResult bulkHasAccessRelationship(String subjectId, Resources beneficiaryType, List<String> beneficiaryId, Resources targetEntityType, List<String> targetEntityId, Actions targetAction, boolean performBeneficiaryCheck) throws AccessDeniedException;

    AuthorizationResult bulkHasAccess(String subjectId, Resources resourceType, List<String> resourceId, Actions action) throws AccessDeniedException;

    List<String> allowedActions(String subjectId, PolicyConstants.Resources resource) throws AccessDeniedException;

    /**
     * Without a resource type, the allowed action names come back grouped in a map keyed by
     * resource type.
     */
    Map<PolicyConstants.Resources, List<String>> allowedActions(String subjectId) throws AccessDeniedException;

    AuthorizationResult hasAccess(String subjectId, PolicyConstants.Resources resourceType, String resourceId, PolicyConstants.Actions action, Map<String, Object> envMap) throws AccessDeniedException;

    AuthorizationResult bulkHasAccess(String subjectId, PolicyConstants.Resources resourceType, List<String> resourceId, PolicyConstants.Actions action, Map<String, Object> envMap) throws AccessDeniedException;

    void updatePolicyObligations(String policyName, PolicyConstants.Obligations obligationName, String obligationValue) throws AccessDeniedException;

    AuthorizationResult hasAccess(String subjectId, Resources resourceType, String resourceId, OperationContext opContext) throws AccessDeniedException;
}
