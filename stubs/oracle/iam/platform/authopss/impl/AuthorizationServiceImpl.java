// Stand-in for the host platform's authorization service: decides from the admin role memberships kept by the admin role service.
package oracle.iam.platform.authopss.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AdminRoleService;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.OrganizationScopeObligation;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.api.PolicyConstants.Actions;
import oracle.iam.platform.authopss.api.PolicyConstants.Resources;
import oracle.iam.platform.authopss.vo.AdminRoleMembership;
import oracle.iam.platform.authopss.vo.Capability;
import oracle.iam.platform.authopss.vo.OperationContext;

/**
 * The authorization service of the stand-in platform. A member of the system administrator
 * admin role may take every action; a user with no key (none signed in) none. A user may view and modify himself and take
 * a self action (SELF_...) on himself. Any other user may take an action on a resource when one of
 * his admin roles has the capability for it; when the memberships that give it are scoped to
 * organizations, the result carries the organization scope as an obligation.
 */
public class AuthorizationServiceImpl implements AuthorizationService {

    public AuthorizationResult hasAccess(String subjectId, Resources resource, Actions action) {
        return hasAccess(subjectId, resource, null, action, null);
    }

    public AuthorizationResult hasAccess(String subjectId, Resources resource, String entityId, Actions action) {
        return hasAccess(subjectId, resource, entityId, action, null);
    }

    public AuthorizationResult hasAccess(String subjectId, Resources resource, String entityId, Actions action,
            Map<String, Object> environment) {
        if (subjectId != null && subjectId.equals(entityId) && resource == Resources.USER && (action == PolicyConstants.UserActions.VIEW_SEARCH
                || action == PolicyConstants.UserActions.MODIFY || action instanceof Enum && ((Enum<?>) action).name().startsWith("SELF_"))) {
            // a user may view and modify himself (as the self-service reads and changes his profile) and take a self action on himself
            return new AuthorizationResult(true, null);
        }
        AdminRoleService adminRoles = Platform.getService(AdminRoleService.class);
        List<AdminRoleMembership> memberships = adminRoles.listUsersMembership(subjectId, null, null, false, null);
        Set<String> withHierarchy = new HashSet<String>();
        Set<String> withoutHierarchy = new HashSet<String>();
        boolean allowed = false;
        boolean global = false;
        for (AdminRoleMembership membership : memberships) {
            boolean sysAdmin = PolicyConstants.AdminRole.SYSTEM_ADMINISTRATOR.getAdminRoleName().equals(
                    membership.getAdminRoleName());
            if (sysAdmin || grants(adminRoles.getCapabilitiess(membership.getAdminRoleName()), resource, action)) {
                allowed = true;
                if (sysAdmin || membership.getScopeId() == null) {
                    global = true;
                } else if (membership.isHierarchicalScope()) {
                    withHierarchy.add(membership.getScopeId());
                } else {
                    withoutHierarchy.add(membership.getScopeId());
                }
            }
        }
        if (!allowed) {
            return new AuthorizationResult(false, new AuthorizationResult.DenyResult(subjectId, action, resource,
                    entityId));
        }
        AuthorizationResult result = new AuthorizationResult(true, null);
        if (!global) {
            result.addObligation(new OrganizationScopeObligation(withHierarchy, withoutHierarchy));
        }
        return result;
    }

    /**
     * An access in the context of an operation is the access to view the entity.
     */
    public AuthorizationResult hasAccess(String subjectId, Resources resource, String entityId,
            OperationContext context) {
        return hasAccess(subjectId, resource, entityId, PolicyConstants.CommonActions.VIEW_SEARCH_ENTITY);
    }

    public AuthorizationResult bulkHasAccess(String subjectId, Resources resource, List<String> entityIds,
            Actions action) {
        return bulkHasAccess(subjectId, resource, entityIds, action, null);
    }

    /**
     * Allowed when the action is allowed on each of the entities.
     */
    public AuthorizationResult bulkHasAccess(String subjectId, Resources resource, List<String> entityIds,
            Actions action, Map<String, Object> environment) {
        AuthorizationResult result = hasAccess(subjectId, resource, null, action, environment);
        for (String entityId : entityIds) {
            AuthorizationResult each = hasAccess(subjectId, resource, entityId, action, environment);
            if (!each.isAllowed()) {
                return each;
            }
        }
        return result;
    }

    /**
     * Allowed when the action is allowed on both entities.
     */
    public AuthorizationResult hasAccessRelationship(String subjectId, Resources resource1, String entityId1,
            Resources resource2, String entityId2, Actions action) {
        AuthorizationResult first = hasAccess(subjectId, resource1, entityId1, action);
        return first.isAllowed() ? hasAccess(subjectId, resource2, entityId2, action) : first;
    }

    public AuthorizationResult bulkHasAccessRelationship(String subjectId, Resources resource1, List<String> entityIds1,
            Resources resource2, List<String> entityIds2, Actions action, boolean pairwise) {
        AuthorizationResult first = bulkHasAccess(subjectId, resource1, entityIds1, action);
        return first.isAllowed() ? bulkHasAccess(subjectId, resource2, entityIds2, action) : first;
    }

    public List<String> allowedActions(String subjectId, Resources resource) {
        List<String> allowed = new ArrayList<String>();
        for (Actions action : actionsOf(resource)) {
            if (hasAccess(subjectId, resource, action).isAllowed()) {
                allowed.add(action.getId());
            }
        }
        return allowed;
    }

    private static List<Actions> actionsOf(Resources resource) {
        List<Actions> actions = new ArrayList<Actions>();
        for (Class<?> nested : PolicyConstants.class.getClasses()) {
            if (nested.isEnum() && Actions.class.isAssignableFrom(nested)) {
                for (Object constant : nested.getEnumConstants()) {
                    Actions action = (Actions) constant;
                    if (PolicyConstants.lookupActions(resource.getId(), action.getId()) == action) {
                        actions.add(action);
                    }
                }
            }
        }
        return actions.isEmpty() ? Collections.<Actions>emptyList() : actions;
    }

    private static boolean grants(List<Capability> capabilities, Resources resource, Actions action) {
        for (Capability capability : capabilities) {
            if (capability.isEnabled() && resource.getId().equals(capability.getResourceName())
                    && action.getId().equals(capability.getActionName())) {
                return true;
            }
        }
        return false;
    }
}
