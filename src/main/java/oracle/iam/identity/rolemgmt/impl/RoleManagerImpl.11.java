package oracle.iam.identity.rolemgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.api.OIMService;
import oracle.iam.auditevent.api.AuditEventManager;
import oracle.iam.auditevent.vo.AuditConstants;
import oracle.iam.auditevent.vo.AuditEvent;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.identity.exception.NoSuchRoleGrantException;
import oracle.iam.identity.exception.RoleGrantException;
import oracle.iam.identity.exception.RoleGrantLookupException;
import oracle.iam.identity.exception.RoleGrantUpdateException;
import oracle.iam.identity.exception.RoleManagerException;
import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleGrant;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.request.vo.RequestData;
import oracle.iam.vo.OperationResult;

/**
 * RoleManagerImpl class is default implementation class for RoleManager
 * interface.
 *
 */
public class RoleManagerImpl extends RoleManagerCommon implements RoleManager, Serializable {
    /** The variable to hold a reference to OIM service. */
    private transient OIMService m_oimService = null;

    /** The variable to hold the class name for logging. */
   protected String CLASS_NAME;

    /**
     * Raises a request to grant the given roles to a user, without relationship attributes.
     */
    @Override
    public String grantRolesRequest(String userKey, Set<String> roleKeys) throws ValidationFailedException,
            AccessDeniedException, RoleGrantException {
        return grantRolesRequest(userKey, roleKeys, null);
    }

    /**
     * Returns the relationship attributes of a pending role grant. When no pending
     * grant is found but the role is directly granted, an empty grant is returned.
     */
    @Override
    public Relationship getPendingRoleUserRelationshipAttributes(String roleKey, String userKey, Set<String> retAttrs)
            throws AccessDeniedException, NoSuchRoleGrantException, RoleGrantLookupException {
        String METHOD_NAME = "getRoleGrantDetails";
        String ENTITY = "PendingRoleUser";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[]{roleKey, userKey});
        // A null or empty attribute set falls back to the attributes configured for the
        // PendingRoleUser relation. If none are configured, the lookup fails with a generic
        // operation error before any access check runs.
        if (retAttrs == null || retAttrs.size() == 0) {
            retAttrs = RoleManagerUtils.getRelationAttributes(ENTITY);
            if (retAttrs == null) {
                String message = LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                RoleGrantLookupException rgle = new RoleGrantLookupException(message);
                rgle.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                throw rgle;
            }
        }
        hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
        Relationship roleGrant = null;
        try {
            roleGrant = RoleManagerUtils.getPendingRoleGrantRelation(roleKey, userKey, retAttrs);
        } catch (Exception e) {
            try {
                // A failed pending-grant lookup is not an error when the role is already granted.
                // In that case an empty RoleGrant with no attributes is returned, so callers
                // always get a non-null relationship.
                if (!isRoleGranted(roleKey, userKey, false)) {
                    throw new NoSuchRoleGrantException(e);
                }
            } catch (UserMembershipException ex) {
                throw new NoSuchRoleGrantException(e);
            }
            // The fallback grant carries no attributes, so it has no pending start date either.
            roleGrant = new RoleGrant(roleKey, userKey, new HashMap());
        }
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, roleGrant);
        return roleGrant;
    }

    /**
     * Raises a request to modify the relationship attributes of a pending role grant.
     */
    @Override
    public String setPendingRoleUserRelationshipAttributesRequest(String roleKey, String userKey,
            Map<String, Object> relationshipAttrs) throws ValidationFailedException, AccessDeniedException,
            RoleGrantException, NoSuchRoleGrantException {
        Set<String> roleKeys = new HashSet<String>(1);
        roleKeys.add(roleKey);
        List<String> userKeys = new ArrayList<String>(1);
        userKeys.add(userKey);
        List<Map<String, Serializable>> relationshipAttrsList = new ArrayList<Map<String, Serializable>>();
        Map<String, Serializable> relAttrs = new HashMap<String, Serializable>();
        if (relationshipAttrs != null && !relationshipAttrs.isEmpty()) {
            for (String key : relationshipAttrs.keySet()) {
                // values that cannot be serialized are left out of the request
                if (relationshipAttrs.get(key) != null && !(relationshipAttrs.get(key) instanceof Serializable)) {
                    continue;
                }
                // A null value passes the Serializable filter above and is put into the request
                // with a null value.
                relAttrs.put(key, (Serializable) relationshipAttrs.get(key));
            }
        }
        // The list always holds exactly one map, even an empty one, to pair with the single role
        // and single user.
        relationshipAttrsList.add(relAttrs);
        return grantRoles(roleKeys, userKeys, relationshipAttrsList, OIMService.Intent.REQUEST, "MODIFYGRANT")
                .getRequestID();
    }

    /**
     * Modifies the relationship attributes of a pending role grant.
     */
    @Override
    public RoleManagerResult setPendingRoleUserRelationshipAttributes(String roleKey, String userKey,
            Map<String, Object> relationshipAttrs) throws ValidationFailedException, AccessDeniedException,
            RoleGrantUpdateException, NoSuchRoleGrantException {
        String METHOD_NAME = "setPendingRoleUserRelationshipAttributes";
        String OPERATION = "MODIFY";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
        String validRoleEntityId = null;
        String validUserEntityId = null;
        try {
            // Both keys are resolved before the access checks. An unknown role or user surfaces as
            // NoSuchRoleGrantException, not as an access error.
            validRoleEntityId = Utils.getEntityId("Role", roleKey, false);
        } catch (Exception e) {
            throw new NoSuchRoleGrantException(e.getMessage(), e);
        }
        try {
            validUserEntityId = Utils.getEntityId("User", userKey, false);
        } catch (Exception e) {
            throw new NoSuchRoleGrantException(e.getMessage(), e);
        }
        // Changing a pending grant needs both the add-members and the delete-members permission on
        // this user and role pair. Either failing check throws before the orchestration is built.
        hasRelationshipAccess(PolicyConstants.Resources.USER, validUserEntityId, PolicyConstants.Resources.ROLE,
                validRoleEntityId, PolicyConstants.RoleActions.ADD_MEMBERS);
        hasRelationshipAccess(PolicyConstants.Resources.USER, validUserEntityId, PolicyConstants.Resources.ROLE,
                validRoleEntityId, PolicyConstants.RoleActions.DELETE_MEMBERS);
        Orchestration orch = RoleManagerUtils.getPendingRoleGrantOrchestration(roleKey, userKey, OPERATION, true);
        RoleManagerUtils.addParameters(orch, relationshipAttrs);
        orch.setTargetUserIds(new String[]{userKey});
        RoleManagerResult result = null;
        OrchestrationResult orchResult = null;
        try {
            orchResult = m_orchEngine.orchestrate(orch);
            RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(),
                    new Object[]{OPERATION, orchResult.getResult()});
        } catch (oracle.iam.platform.kernel.ValidationFailedException e) {
            // The kernel ValidationFailedException must be caught before the generic Exception.
            // Otherwise it would be rethrown as RoleGrantUpdateException and lose its error code.
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleGrantUpdateException(e.getMessage(), e);
        }
        // The orchestration can return without throwing and still report a failure.
        // checkOrchResult then hands back the prefilled exception to throw; otherwise it returns
        // null.
        RoleGrantUpdateException rgue = (RoleGrantUpdateException) checkOrchResult(orchResult, METHOD_NAME,
                new RoleGrantUpdateException());
        if (rgue != null) {
            throw rgue;
        }
        result = getRoleManagerResult(orchResult);
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
        return result;
    }

    /**
     * Tells whether the user has a pending grant of the role, that is a grant
     * with a pending start date.
     */
    @Override
    public boolean isPendingRoleGrant(String roleKey, String userKey) throws AccessDeniedException,
            UserMembershipException {
        String METHOD_NAME = "isPendingRoleGrant";
        // A null role key or user key returns false at once, without logging, existence checks or
        // access checks.
        if (roleKey != null && userKey != null) {
            RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[]{roleKey, userKey});
            boolean isPendingRoleGrant = false;
            // Existence is checked only when authorization applies. An unknown key is reported as
            // UserMembershipException.
            if (!skipAuthorizationCheck()) {
                try {
                    Utils.getEntityId("Role", roleKey, false);
                } catch (Exception e) {
                    throw new UserMembershipException(e.getMessage(), e);
                }
                try {
                    Utils.getEntityId("User", userKey, false);
                } catch (Exception e) {
                    throw new UserMembershipException(e.getMessage(), e);
                }
            }
            if (!skipAuthorizationCheck()) {
                // users may always look at their own grants
                String loggedUserKey = RoleManagerUtils.getLoggedUserKey();
                // Looking at another user's grant requires view/search on the role.
                if (!loggedUserKey.equals(userKey)) {
                    hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
                }
            }
            try {
                // Passing null return attributes makes the lookup use the configured relation
                // attributes.
                Relationship r = getRoleManagerInternal()
                        .getPendingRoleUserRelationshipAttributes(roleKey, userKey, null);
                // Only a grant that carries a start date counts as pending. An empty relationship
                // yields false.
                if (r.getAttribute(RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE) != null) {
                    isPendingRoleGrant = true;
                }
            } catch (NoSuchRoleGrantException e) {
                // A missing grant means "not pending" rather than an error. Every other failure is
                // wrapped in UserMembershipException.
                isPendingRoleGrant = false;
            } catch (Exception e) {
                RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
                throw new UserMembershipException(e);
            }
            RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Boolean.valueOf(isPendingRoleGrant));
            return isPendingRoleGrant;
        }
        return false;
    }

    /**
     * Searches the audit history of a role. Only available when auditor mode is enabled.
     */
    @Override
    public List<AuditEvent> searchRoleHistory(String id, RoleManagerConstants.RoleHistoryType type,
            SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleManagerException {
        // Checked first, so no search runs and no criteria are built when auditor mode is off.
        if (!RoleManagerUtils.isAuditorModeEnabled()) {
            String message = LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.ROLE_HISTORY_NOT_AVAILABLE.getId());
            RoleManagerException rme = new RoleManagerException(message);
            rme.setErrorCode(RoleManagerConstants.ErrorCodes.ROLE_HISTORY_NOT_AVAILABLE.getId());
            throw rme;
        }
        List<AuditEvent> results = null;
        try {
            SearchCriteria historyCriteria = getHistorySpecificCriteria(id, type);
            // The caller's criteria are used alone when the type yields none (the default case),
            // and the history criteria are used alone when the caller passes none. When both exist
            // they are ANDed. If both are null, the search receives null criteria.
            SearchCriteria sc = criteria == null ? historyCriteria : criteria;
            if (historyCriteria != null && criteria != null) {
                sc = new SearchCriteria(historyCriteria, criteria, SearchCriteria.Operator.AND);
            }
            results = ((AuditEventManager) Platform.getService(AuditEventManager.class))
                    .search(sc, retAttrs, configParams);
            return results;
        } catch (Exception e) {
            throw new RoleManagerException(e);
        }
    }

    /**
     * Builds the audit search criteria for the given kind of role history.
     */
    private SearchCriteria getHistorySpecificCriteria(String id, RoleManagerConstants.RoleHistoryType type) {
        // Every case except HIERARCHY anchors on events recorded against this role's id. The
        // default case returns null.
        SearchCriteria sc = null;
        SearchCriteria sc1 = null;
        SearchCriteria sc2 = null;
        SearchCriteria sc3 = null;
        switch (type) {
            case ATTRIBUTES:
                {
                    sc1 = new SearchCriteria("entityType", "Role", SearchCriteria.Operator.EQUAL);
                    sc2 = new SearchCriteria("entityId", id, SearchCriteria.Operator.EQUAL);
                    // Matching toEntityType to null keeps events on the role itself and leaves out
                    // events about its relations to other entities.
                    sc3 = new SearchCriteria("toEntityType", null, SearchCriteria.Operator.EQUAL);
                    sc = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
                    sc = new SearchCriteria(sc, sc3, SearchCriteria.Operator.AND);
                    // rule events are part of the membership rule history
                    SearchCriteria sc4 = new SearchCriteria("eventAction", "CREATE_RULE",
                            SearchCriteria.Operator.NOT_EQUAL);
                    SearchCriteria sc5 = new SearchCriteria("eventAction", "MODIFY_RULE",
                            SearchCriteria.Operator.NOT_EQUAL);
                    SearchCriteria sc6 = new SearchCriteria("eventAction", "DELETE_RULE",
                            SearchCriteria.Operator.NOT_EQUAL);
                    // With the filters above, ATTRIBUTES and MEMBERSHIP_RULE never overlap.
                    sc = new SearchCriteria(sc, sc4, SearchCriteria.Operator.AND);
                    sc = new SearchCriteria(sc, sc5, SearchCriteria.Operator.AND);
                    sc = new SearchCriteria(sc, sc6, SearchCriteria.Operator.AND);
                    break;
                }
            case ACCESS_POLICY:
                sc1 = new SearchCriteria("entityType", "Role", SearchCriteria.Operator.EQUAL);
                sc2 = new SearchCriteria("entityId", id, SearchCriteria.Operator.EQUAL);
                sc3 = new SearchCriteria("toEntityType", "Access Policies", SearchCriteria.Operator.EQUAL);
                sc = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
                sc = new SearchCriteria(sc, sc3, SearchCriteria.Operator.AND);
                break;
            case HIERARCHY:
                // Matched from the target side: events recorded on some role that point at this
                // role.
                sc1 = new SearchCriteria("toEntityType", "Role", SearchCriteria.Operator.EQUAL);
                sc2 = new SearchCriteria("toEntityId", id, SearchCriteria.Operator.EQUAL);
                sc3 = new SearchCriteria("entityType", "Role", SearchCriteria.Operator.EQUAL);
                sc = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
                sc = new SearchCriteria(sc, sc3, SearchCriteria.Operator.AND);
                break;
            case ORGANIZATION:
                sc1 = new SearchCriteria("entityType", "Role", SearchCriteria.Operator.EQUAL);
                sc2 = new SearchCriteria("entityId", id, SearchCriteria.Operator.EQUAL);
                sc3 = new SearchCriteria("toEntityType", "Organization", SearchCriteria.Operator.EQUAL);
                sc = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
                sc = new SearchCriteria(sc, sc3, SearchCriteria.Operator.AND);
                break;
            case MEMBERSHIP_RULE:
                {
                    sc1 = new SearchCriteria("entityType", "Role", SearchCriteria.Operator.EQUAL);
                    sc2 = new SearchCriteria("entityId", id, SearchCriteria.Operator.EQUAL);
                    sc = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
                    sc1 = new SearchCriteria("eventAction", AuditConstants.AuditEventActions.CREATE_RULE,
                            SearchCriteria.Operator.EQUAL);
                    sc2 = new SearchCriteria("eventAction", AuditConstants.AuditEventActions.MODIFY_RULE,
                            SearchCriteria.Operator.EQUAL);
                    sc3 = new SearchCriteria("eventAction", AuditConstants.AuditEventActions.DELETE_RULE,
                            SearchCriteria.Operator.EQUAL);
                    // Any one of the three rule actions matches. The result is then ANDed with the
                    // role match.
                    SearchCriteria sc4 = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.OR);
                    SearchCriteria sc5 = new SearchCriteria(sc3, sc4, SearchCriteria.Operator.OR);
                    sc = new SearchCriteria(sc, sc5, SearchCriteria.Operator.AND);
                    break;
                }
            case USER_MEMBERSHIP:
                sc1 = new SearchCriteria("entityType", "Role", SearchCriteria.Operator.EQUAL);
                sc2 = new SearchCriteria("entityId", id, SearchCriteria.Operator.EQUAL);
                sc3 = new SearchCriteria("toEntityType", "User", SearchCriteria.Operator.EQUAL);
                sc = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
                sc = new SearchCriteria(sc, sc3, SearchCriteria.Operator.AND);
                break;
            case ALL:
                sc1 = new SearchCriteria("entityType", "Role", SearchCriteria.Operator.EQUAL);
                sc2 = new SearchCriteria("entityId", id, SearchCriteria.Operator.EQUAL);
                sc = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
                // sc1 and sc2 are reused here. Events pointing at this role from another role are
                // ORed with events recorded on the role itself.
                sc1 = new SearchCriteria("toEntityType", "Role", SearchCriteria.Operator.EQUAL);
                sc2 = new SearchCriteria("toEntityId", id, SearchCriteria.Operator.EQUAL);
                sc3 = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
                sc = new SearchCriteria(sc, sc3, SearchCriteria.Operator.OR);
                break;
            default:
                break;
        }
        return sc;
    }

    /**
     * Returns the OIMService instance
     *
     * @return {@link OIMService} instance
     */
    private OIMService getOIMServiceInstance() {
        // Looked up lazily. The field is transient, so it is null again after deserialization and
        // is fetched here on first use.
        if (m_oimService == null) {
            m_oimService = Platform.getService(OIMService.class);
        }
        return m_oimService;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected OperationResult invokeUnifiedService(RequestData requestData, OIMService.Intent intent) throws OIMServiceException {
        OperationResult result = getOIMServiceInstance().doOperation(requestData, intent);
        return result;
    }

    /**
     * appends subtype attributes to the return attributes from ldap,
     * in order to enable tree
     * @param roleRetAttrs
     * @return boolean true if client has requested subtype already
     */
    private boolean appendSubTypeReturnAttr (Set<String> roleRetAttrs) {
        boolean clientRequestedSubType = true;
        // The sub type attribute is only added when the data provider is LDAP. Otherwise the
        // method returns true without touching the set.
        if (OIMEnv.isLDAPDataProvider()) {
            if (roleRetAttrs == null){
            	roleRetAttrs = new HashSet<String>();
            }
            // A false return tells the caller the attribute was added here rather than requested.
            if (!roleRetAttrs.contains(RoleManagerConstants.SUB_TYPE)) {
                clientRequestedSubType = false;
                roleRetAttrs.add(RoleManagerConstants.SUB_TYPE);
            }
        }
        return clientRequestedSubType;
    }
    
    /**
     * Trims the name and display name only when they are Strings. Other values and nulls are left
     * as they are. The given role is changed in place and returned.
     */
    private Role removeLeadingAndTrailingSpacesFromRole(Role role){
    	//removing leading and trailing spaces will reduce a scenario of lookup mismatch and failure.
    	Object roleName = role.getAttribute(RoleManagerConstants.ROLE_NAME);
    	if(roleName !=null && roleName instanceof String){
    		role.setAttribute(RoleManagerConstants.ROLE_NAME, ((String)roleName).trim());	
    	}
    	
    	Object roleDisplayName = role.getAttribute(RoleManagerConstants.ROLE_DISPLAY_NAME);
    	if(roleDisplayName !=null && roleDisplayName instanceof String){
    		role.setAttribute(RoleManagerConstants.ROLE_DISPLAY_NAME, ((String)roleDisplayName).trim());	
    	}
    	return role;
    }
}
