package oracle.iam.identity.rolemgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.api.OIMService;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchRoleGrantException;
import oracle.iam.identity.exception.NoSuchRoleRelationshipException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.RoleGrantRevokeException;
import oracle.iam.identity.exception.RoleGrantUpdateException;
import oracle.iam.identity.exception.RoleLookupException;
import oracle.iam.identity.exception.RoleMemberException;
import oracle.iam.identity.exception.RoleModifyException;
import oracle.iam.identity.exception.RoleRelationshipException;
import oracle.iam.identity.exception.RoleRelationshipLookupException;
import oracle.iam.identity.exception.RoleRelationshipRemoveException;
import oracle.iam.identity.exception.RoleRelationshipUpdateException;
import oracle.iam.identity.exception.SearchKeyNotUniqueException;
import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.OIMEnv;

/**
 * Exposes the role API by attribute name and value: each public method here resolves its roles and
 * users to entity keys, then calls the key-based overload.
 */
public class RoleManagerImpl
        extends RoleManagerCommon implements RoleManager, Serializable {

    protected String CLASS_NAME;

    @Override
    public RoleManagerResult updateRoleGrant(String roleAttributeName,
            Object roleAttributeValue, String userAttributeName,
            Object userAttributeValue, Map<String, Object> args)
            throws ValidationFailedException, AccessDeniedException,
            RoleGrantUpdateException, NoSuchRoleGrantException,
            SearchKeyNotUniqueException, NoSuchRoleException,
            NoSuchUserException {

        // Thrown before any lookup, so under the LDAP data provider no search or access check runs
        // for a grant update.
        if (OIMEnv.isLDAPDataProvider()) {
            throw new UnsupportedOperationException();
        }

        final String METHOD_NAME = "updateRoleGrant";

        String roleKey = null;

        String userKey = null;
        try {
            // A failed role lookup and a failed user search both become RoleGrantUpdateException.
            // NoSuchRoleException, NoSuchUserException and SearchKeyNotUniqueException pass
            // through unchanged.
            Role roles = getRoleManagerInternal().getDetails(
                    roleAttributeName, roleAttributeValue, null);
            Identity users = getUserDetails(userAttributeName,
                    userAttributeValue, null);
            roleKey = roles.getEntityId();
            userKey = users.getEntityId();
        } catch (RoleLookupException e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
                                    .getId(), e);
            throw new RoleGrantUpdateException(e);
        } catch (UserSearchException e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
                                    .getId(), e);
            throw new RoleGrantUpdateException(e);
        }
        // Both keys are set here, because either lookup failing has already thrown.
        return updateRoleGrant(roleKey, userKey, args);
    } // updateRoleGrant(String, Object, String, Object, Map<String, Object>)

    @Override
    public RoleManagerResult revokeRoleGrant(String roleAttributeName,
            Object roleAttributeValue, String userAttributeName,
            Object userAttributeValue) throws ValidationFailedException,
            AccessDeniedException, RoleGrantRevokeException,
            SearchKeyNotUniqueException, NoSuchRoleException,
            NoSuchUserException {

        final String METHOD_NAME = "revokeRoleGrant";
        final String OPERATION = "DELETE";

        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[]{roleAttributeName,
                roleAttributeValue, userAttributeName, userAttributeValue});

        ArrayList<String> roleKeys = new ArrayList<String>();
        ArrayList<String> userKeys = new ArrayList<String>();

        try {
            // get the role entity details
            Role role = getRoleManagerInternal().getDetails(roleAttributeName,
                    roleAttributeValue, null);
            // get the user entity details
            Identity user = getUserDetails(userAttributeName, userAttributeValue,
                    null);

            roleKeys.add(role.getEntityId());
            userKeys.add(user.getEntityId());
            // The caller must hold DELETE_MEMBERS on the role for this user. An
            // AccessDeniedException leaves the method before any revoke starts.
            hasRelationshipAccess(PolicyConstants.Resources.USER,
                    user.getEntityId(), PolicyConstants.Resources.ROLE,
                    role.getEntityId(),
                    PolicyConstants.RoleActions.DELETE_MEMBERS);

        } catch (RoleLookupException e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
                                    .getId(), e);
            throw new RoleGrantRevokeException(e);
        } catch (UserSearchException e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
                                    .getId(), e);
            throw new RoleGrantRevokeException(e);
        }
        // Single-element lists, so exactly one grant is revoked, under the DELETE operation name.
        return revokeRoleGrants(METHOD_NAME, OPERATION, roleKeys, userKeys,
                true);
    } // revokeRoleGrant(String, Object, String, Object)

    @Override
    public String revokeRoleGrantRequest(String roleAttributeName,
            Object roleAttributeValue, String userAttributeName,
            Object userAttributeValue) throws ValidationFailedException,
            AccessDeniedException, RoleGrantRevokeException,
            SearchKeyNotUniqueException, NoSuchRoleException,
            NoSuchUserException {
        final String METHOD_NAME = "revokeRoleGrantRequest";
        Set<String> roleKeys = new HashSet<String>();
        Set<String> userKeys = new HashSet<String>();

        try {
            // get the role entity details
            Set<String> retAttrs = new HashSet<String>(1);
            retAttrs.add(RoleManagerConstants.ROLE_NAME);
            // Only the role name is asked for. The entity id used below comes from the returned
            // identity itself.
            final Identity role = getRoleManagerInternal().getDetails(
                    roleAttributeName, roleAttributeValue, retAttrs);

            // get the user entity details
            retAttrs.clear();
            retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
            Identity user = getUserDetails(userAttributeName, userAttributeValue,
                    retAttrs);
            roleKeys.add(role.getEntityId());
            userKeys.add(user.getEntityId());
        } catch (RoleLookupException e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
                                    .getId(), e);
            throw new RoleGrantRevokeException(e);
        } catch (UserSearchException e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
                                    .getId(), e);
            throw new RoleGrantRevokeException(e);
        }

        // With the REQUEST intent the revoke is submitted as a request. This method returns that
        // request's ID rather than a result status.
        return revokeRoles(roleKeys, userKeys, OIMService.Intent.REQUEST).getRequestID();

    }

    @Override
    public Relationship getRoleRelationshipDetails(String parentAttrName,
            Object parentAttrValue, String childAttrName, Object childAttrValue,
            Set<String> retAttrs) throws AccessDeniedException,
            NoSuchRoleRelationshipException, RoleRelationshipLookupException,
            SearchKeyNotUniqueException, NoSuchRoleException {

        final String METHOD_NAME = "getRoleRelationshipDetails";

        String parentRoleKey = null;
        String childRoleKey = null;

        try {
            // Parent is resolved before child. Only RoleLookupException is wrapped; a missing or
            // ambiguous role propagates with its own type.
            Role parentRoles = getRoleManagerInternal().getDetails(
                    parentAttrName, parentAttrValue, null);
            Role childRoles = getRoleManagerInternal().getDetails(childAttrName,
                    childAttrValue, null);
            parentRoleKey = parentRoles.getEntityId();
            childRoleKey = childRoles.getEntityId();
        } catch (RoleLookupException e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
                                    .getId(), e);
            throw new RoleRelationshipLookupException(e);
        }

        return getRoleRelationshipDetails(parentRoleKey, childRoleKey, retAttrs);

    }

    @Override
    public RoleManagerResult addRoleRelationship(String parentAttrName,
            Object parentAttrValue, String childAttrName, Object childAttrValue)
            throws ValidationFailedException, AccessDeniedException,
            RoleRelationshipException, SearchKeyNotUniqueException,
            NoSuchRoleException {

        final String METHOD_NAME = "addRoleRelationship";

        String parentRoleKey = null;
        String childRoleKey = null;

        try {
            // Same resolution as for relationship lookup; lookup failures are wrapped as
            // RoleRelationshipException.
            Role parentRoles = getRoleManagerInternal().getDetails(
                    parentAttrName, parentAttrValue, null);
            Role childRoles = getRoleManagerInternal().getDetails(childAttrName,
                    childAttrValue, null);
            parentRoleKey = parentRoles.getEntityId();
            childRoleKey = childRoles.getEntityId();
        } catch (RoleLookupException e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
                                    .getId(), e);
            throw new RoleRelationshipException(e);
        }

        return addRoleRelationship(parentRoleKey, childRoleKey);

    }

    @Override
    public RoleManagerResult removeRoleRelationship(String parentAttrName,
            Object parentAttrValue, String childAttrName, Object childAttrValue)
            throws ValidationFailedException, AccessDeniedException,
            RoleRelationshipRemoveException, SearchKeyNotUniqueException,
            NoSuchRoleException {

        final String METHOD_NAME = "removeRoleRelationship";

        String parentRoleKey = null;
        String childRoleKey = null;

        try {
            // Lookup failures are wrapped as RoleRelationshipRemoveException so callers see the
            // remove operation's exception type.
            Role parentRoles = getRoleManagerInternal().getDetails(
                    parentAttrName, parentAttrValue, null);
            Role childRoles = getRoleManagerInternal().getDetails(childAttrName,
                    childAttrValue, null);
            parentRoleKey = parentRoles.getEntityId();
            childRoleKey = childRoles.getEntityId();
        } catch (RoleLookupException e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
                                    .getId(), e);
            throw new RoleRelationshipRemoveException(e);
        }

        return removeRoleRelationship(parentRoleKey, childRoleKey);

    }

    @Override
    public RoleManagerResult updateRoleRelationship(String parentAttrName,
            Object parentAttrValue, String childAttrName, Object childAttrValue,
            Map<String, Object> args) throws ValidationFailedException,
            AccessDeniedException, RoleRelationshipUpdateException,
            NoSuchRoleRelationshipException, SearchKeyNotUniqueException,
            NoSuchRoleException {

        // Relationship updates are rejected under the LDAP data provider before any role is
        // resolved.
        if (OIMEnv.isLDAPDataProvider()) {
            throw new UnsupportedOperationException();
        }

        final String METHOD_NAME = "updateRoleRelationship";

        String parentRoleKey = null;
        String childRoleKey = null;

        try {
            Role parentRoles = getRoleManagerInternal().getDetails(
                    parentAttrName, parentAttrValue, null);
            Role childRoles = getRoleManagerInternal().getDetails(childAttrName,
                    childAttrValue, null);
            parentRoleKey = parentRoles.getEntityId();
            childRoleKey = childRoles.getEntityId();
        } catch (RoleLookupException e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
                                    .getId(), e);
            throw new RoleRelationshipUpdateException(e);
        }

        return updateRoleRelationship(parentRoleKey, childRoleKey, args);

    }

    /**
     * Returns the single user whose attribute equals the given value. Zero matches throws
     * NoSuchUserException; more than one throws SearchKeyNotUniqueException. A null retAttrs is
     * passed straight to the user search.
     */
    private Identity getUserDetails(String userAttributeName,
            Object userAttributeValue, Set<String> retAttrs)
            throws AccessDeniedException, SearchKeyNotUniqueException,
            NoSuchUserException, UserSearchException {

        final String METHOD_NAME = "getUserDetails";

        SearchCriteria userCriteria = new SearchCriteria(userAttributeName,
                userAttributeValue, SearchCriteria.Operator.EQUAL);
        List<User> users = new ArrayList<User>();
        users = m_userManager.search(userCriteria, retAttrs, null);

        // The many-matches check comes before the empty check; the order only matters for which
        // exception is raised. Both are logged at SEVERE before throwing.
        if (users.size() > 1) {
            String errCode = "IAM-3056146";
            Serializable[] errData = {userAttributeName,
                    userAttributeValue.toString()};
            String error = LRB.DEFAULT.getString(errCode, errData);
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, error);
            SearchKeyNotUniqueException sknue = new SearchKeyNotUniqueException(
                    error);
            sknue.setErrorCode(errCode);
            sknue.setErrorData(errData);
            throw sknue;
        }

        if (users.size() == 0) {
            String errCode = "IAM-3056145";
            Object[] errData = {userAttributeName, userAttributeValue};
            String errorMessage = LRB.DEFAULT.getString(errCode, errData);
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    errorMessage);
            NoSuchUserException exception = new NoSuchUserException(
                    errorMessage, errCode);
            exception.setParameters(new String[]{userAttributeName,
                    userAttributeValue.toString()});
            throw exception;
        }
        // Exactly one element remains here.
        return users.get(0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public SearchRule getUserMembershipRule(String roleKey)
            throws AccessDeniedException, NoSuchRoleException,
            RoleLookupException {
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);

        // check if the roleKey is valid entity key
        try {
            // Any failure to resolve the key, whatever its type, is reported as
            // NoSuchRoleException before the access check runs.
            Utils.getEntityId("Role", roleKey, false);
        } catch (Exception e) {
            throw new NoSuchRoleException(e.getMessage(), e);
        }

        // Only callers with VIEW_SEARCH on the role reach the fetch.
        hasAccess(roleKey, PolicyConstants.Resources.ROLE,
                PolicyConstants.RoleActions.VIEW_SEARCH);
        Role roleVO = getDetails(roleKey, retAttrs);

        // Since getAttribute call will return a Collection for a multi valued
        // attribute, and a String for single valued attribute and since
        // we know that usermembershiprule is a single valued attribute, get the
        // rule and return
        String userMembershipRuleStr = null;
        Object userMembershipRule = roleVO
                .getAttribute(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);
        if (userMembershipRule instanceof String) {
            userMembershipRuleStr = (String) userMembershipRule;
        } else if (userMembershipRule instanceof Collection) {
            // A multi-valued form yields its first element only. An empty collection makes next()
            // throw NoSuchElementException.
            userMembershipRuleStr = ((Collection<String>) userMembershipRule)
                    .iterator().next();
        }
        SearchRule searchRule = null;
        // The attribute may already hold a parsed SearchRule, in which case it is returned as is.
        // Otherwise the string form is parsed against the User entity.
        if (userMembershipRule instanceof SearchRule) {
            searchRule = (SearchRule) userMembershipRule;
        } else {
            searchRule = SearchRuleUtils.getSearchRule(userMembershipRuleStr,
                    "User");
        }

        return searchRule;
    }

    @Override
    public RoleManagerResult setUserMembershipRule(String roleKey,
            SearchRule userMembershipRule) throws ValidationFailedException,
            AccessDeniedException, RoleModifyException, NoSuchRoleException {
        // The three-argument form rejects deferred evaluation under LDAP, so the LDAP path always
        // evaluates membership immediately. Other providers defer it.
        if (OIMEnv.isLDAPDataProvider()) {
            return setUserMembershipRule(roleKey, userMembershipRule, false);
        }

        return setUserMembershipRule(roleKey, userMembershipRule, true);
    }

    @Override
    public RoleManagerResult setUserMembershipRule(String roleKey,
            SearchRule userMembershipRule, boolean evaluateMembershipLater)
            throws ValidationFailedException, AccessDeniedException,
            RoleModifyException, NoSuchRoleException {

        final String METHOD_NAME = "setUserMembershipRule";
        final String OPERATION = "MODIFY_RULE";
        final String ENTITY = "Role";

        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

        // check if the roleKey is valid entity key
        try {
            // Key validation and the MODIFY access check run before the LDAP restriction. An
            // unknown key or denied access is therefore reported ahead of the deferred-evaluation
            // error.
            Utils.getEntityId(ENTITY, roleKey, false);
        } catch (Exception e) {
            throw new NoSuchRoleException(e.getMessage(), e);
        }

        hasAccess(roleKey, PolicyConstants.Resources.ROLE,
                PolicyConstants.RoleActions.MODIFY);

        if (OIMEnv.isLDAPDataProvider() && evaluateMembershipLater) {
            throw new RoleModifyException(LRB.DEFAULT.getString("IAM-3051330"));
        }

        HashMap<String, Object> modifyAttributes = new HashMap<String, Object>();
        modifyAttributes.put(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE,
                userMembershipRule);
        // The deferral flag travels as the string "true" or "false", not as a Boolean.
        modifyAttributes.put(
                "evaluateRoleUserRuleLater",
                String.valueOf(evaluateMembershipLater));

        // The rule and flag are applied through a MODIFY_RULE orchestration on the role rather
        // than by writing the attribute directly.
        Orchestration orch = RoleManagerUtils.getOrchestration(roleKey, ENTITY,
                OPERATION, modifyAttributes, true);

        RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
                RoleManagerConstants.ErrorCodes.MODIFY_PARAMS.getId(),
                modifyAttributes);

        RoleManagerResult result = null;
        OrchestrationResult orchResult = null;
        try {
            orchResult = m_orchEngine.orchestrate(orch);
            RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS
                            .getId(), new Object[]{OPERATION, orchResult.getResult()});
        }

        catch (oracle.iam.platform.kernel.ValidationFailedException e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION
                                    .getId(), e);
            ValidationFailedException exception = new ValidationFailedException(
                    e.getMessage(), e, e.getErrorCode());
            exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
            throw exception;
        } catch (Exception e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
                                    .getId(), e);
            throw new RoleModifyException(e.getMessage(), e);
        }

        // check if result contains exception
        RoleModifyException rme = (RoleModifyException) checkOrchResult(
                orchResult, METHOD_NAME, new RoleModifyException());
        if (rme != null) {
            throw rme;
        }

        result = getRoleManagerResult(orchResult);

        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());

        return result;
    }

    @Override
    public boolean isRoleDynamicallyGranted(final String roleKey,
            final String userKey) throws AccessDeniedException,
            UserMembershipException {

        final String METHOD_NAME = "isRoleDynamicallyGranted";

        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME,
                new Object[]{roleKey, userKey});

        // check if the roleKey is valid entity key
        try {
            // An unknown role or user key is reported as UserMembershipException, not as
            // NoSuchRoleException.
            Utils.getEntityId("Role", roleKey, false);
        } catch (Exception e) {
            throw new UserMembershipException(e.getMessage(), e);
        }

        // check the user is a valid entity
        try {
            Utils.getEntityId("User", userKey, false);
        } catch (Exception e) {
            throw new UserMembershipException(e.getMessage(), e);
        }

        // Only VIEW_SEARCH on the role is checked; no permission on the user is required.
        hasAccess(roleKey, PolicyConstants.Resources.ROLE,
                PolicyConstants.RoleActions.VIEW_SEARCH);

        boolean isRoleDynamicallyGranted = false;
        try {
            SearchRule userMembershipRule = getRoleManagerInternal()
                    .getUserMembershipRule(roleKey);
            // A role without a membership rule has no dynamic grants. This return skips the
            // end-of-method log.
            if (userMembershipRule == null) {
                return isRoleDynamicallyGranted;
            }

            // Without the DB provider the rule is evaluated live, and the user counts as
            // dynamically granted only if that rule's preview contains them.
            if (!OIMEnv.isDBDataProvider()) {
                // Get the Users matching the membership rule
                Set<String> retAttrs = new HashSet<String>();
                // Only the user key is needed for the comparison below.
                retAttrs.add("usr_key");
                List<User> dynamicUsers = previewDynamicUserMembership(roleKey,
                        userMembershipRule, retAttrs, null);
                for (User dynamicUser : dynamicUsers) {
                    if (dynamicUser.getEntityId().equals(userKey)) {
                        isRoleDynamicallyGranted = true;
                        break;
                    }
                }
            } else {
                Set<String> retAttrs = new HashSet<String>();
                // With the DB provider the stored grant is read and its rule-based flag decides
                // the answer.
                retAttrs.add(RoleManagerConstants.ROLE_GRANT_RULE_BASED);
                try {
                    Relationship rel = getRoleManagerInternal()
                            .getRoleGrantDetails(roleKey, userKey, retAttrs);
                    Object obj = rel
                            .getAttribute(RoleManagerConstants.ROLE_GRANT_RULE_BASED);
                    // A stored value of "1" marks a rule-based grant. A missing grant or a null
                    // flag throws into the catch below and counts as not dynamically granted.
                    if (obj.equals("1")) {// NON-NLS
                        isRoleDynamicallyGranted = true;
                    }
                } catch (Exception e) {
                    isRoleDynamicallyGranted = false;
                }
            }
        } catch (AccessDeniedException e) {
            throw e;
        } catch (Exception e) {
            throw new UserMembershipException(e);
        }

        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME,
                isRoleDynamicallyGranted);

        return isRoleDynamicallyGranted;
    }

    @Override
    public List<User> getDirectRoleMembers(String roleKey)
            throws AccessDeniedException, RoleMemberException {

        // Shorthand for the three-argument lookup with both optional arguments null.
        return getDirectRoleMembers(roleKey, null, null);

    }

}
