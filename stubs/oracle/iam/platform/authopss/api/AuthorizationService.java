// Stand-in for the host platform's AuthorizationService: the service that decides whether a user may take an action on a resource, or on a relation between two.
package oracle.iam.platform.authopss.api;

import java.util.List;
import java.util.Map;

import oracle.iam.platform.authopss.api.PolicyConstants.Actions;
import oracle.iam.platform.authopss.api.PolicyConstants.Resources;
import oracle.iam.platform.authopss.vo.OperationContext;

/**
 * The service that decides whether a user may take an action on a resource, or on a relation between two.
 */
public interface AuthorizationService {

    AuthorizationResult hasAccess(String subjectId, Resources resource, Actions action);

    AuthorizationResult hasAccess(String subjectId, Resources resource, String entityId, Actions action);

    AuthorizationResult hasAccess(String subjectId, Resources resource, String entityId, Actions action,
            Map<String, Object> environment);

    AuthorizationResult hasAccess(String subjectId, Resources resource, String entityId, OperationContext context);

    AuthorizationResult bulkHasAccess(String subjectId, Resources resource, List<String> entityIds, Actions action);

    AuthorizationResult bulkHasAccess(String subjectId, Resources resource, List<String> entityIds, Actions action,
            Map<String, Object> environment);

    AuthorizationResult hasAccessRelationship(String subjectId, Resources resource1, String entityId1,
            Resources resource2, String entityId2, Actions action);

    AuthorizationResult bulkHasAccessRelationship(String subjectId, Resources resource1, List<String> entityIds1,
            Resources resource2, List<String> entityIds2, Actions action, boolean pairwise);

    List<String> allowedActions(String subjectId, Resources resource);
}
