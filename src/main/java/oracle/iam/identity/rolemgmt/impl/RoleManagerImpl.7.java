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
import oracle.iam.configservice.api.Constants;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchRoleGrantException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.RoleDeleteException;
import oracle.iam.identity.exception.RoleGrantException;
import oracle.iam.identity.exception.RoleGrantLookupException;
import oracle.iam.identity.exception.RoleLookupException;
import oracle.iam.identity.exception.RoleMemberException;
import oracle.iam.identity.exception.RoleModifyException;
import oracle.iam.identity.exception.RoleSearchException;
import oracle.iam.identity.exception.SearchKeyNotUniqueException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.Obligation;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.OIMEnv;

/**
 * The implementation of the RoleManager interface.
 * <p>
 * The RoleManager interface defines operations to manage {@link Role} objects.
 *
 */
public class RoleManagerImpl extends RoleManagerCommon implements RoleManager, Serializable {

    protected String CLASS_NAME;

    /**
     * Get RoleManager result
     *
     * @param result
     *         Orchestration result
     * @param parentKeys
     *         Entity keys of parent role
     * @param childKeys
     *         Entity keys of child role
     *
     * @return RoleManager result
     */
    protected RoleManagerResult getRoleManagerResult(OrchestrationResult result, List<String> parentKeys,
            List<String> childKeys) {
        String METHOD_NAME = "getRoleManagerResult";

        RoleManagerResult roleMgrResult = getRoleManagerResult(result);

        List<String> resultList = new ArrayList<>();
        // Only a List action result is taken as the succeeded relation keys. Any other value, or
        // null, leaves resultList empty, so every requested pair is reported as failed.
        Object ret = m_orchEngine.getActionResult(result.getProcessId());
        if (ret != null && ret instanceof List<?>) {
            resultList = (List<String>) ret;
            roleMgrResult.setSucceededResults(new HashSet<String>(resultList));
        }

        String defaultErrorMsg = LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
        List<Long> failedProcessIds = result.getFailedProcesses();
        if (failedProcessIds != null) {
            // Failed processes are only logged here; they do not decide which keys count as
            // failed.
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "failedList = " + failedProcessIds);
            for (Long failedProcessId : failedProcessIds) {
                Throwable failureReason = m_orchEngine.getFailureReason(failedProcessId);
                debugEx(METHOD_NAME, failureReason);
            }
        }

        // Set failed relations result
        if (childKeys.size() == resultList.size()) {
            // When the counts match, no failed results are set on the returned object.
            return roleMgrResult;
        }

        // Sized on the assumption that every entry in resultList is the key of one requested pair,
        // with no duplicates. For example, 5 requested pairs with 3 succeeded keys leaves 2 slots
        // to fill.
        String[] failedkeys = new String[childKeys.size() - resultList.size()];
        int failedkeyCounter = 0;
        // parentKeys and childKeys are parallel lists: index i pairs parentKeys[i] with
        // childKeys[i], so parentKeys must be at least as long as childKeys.
        int childRolesCount = childKeys.size();
        for (int i = 0; i < childRolesCount; i++) {
            String parentKey = parentKeys.get(i);
            String childKey = childKeys.get(i);
            // Built the same way as the keys in the engine's action result, so the contains check
            // below matches a succeeded pair exactly.
            String relKey = RoleManagerUtils.getRelationResult(parentKey, childKey);
            // contains on a list is a linear scan, so this loop grows with pairs times succeeded
            // keys.
            if (resultList.contains(relKey)) {
                continue;
            }

            failedkeys[failedkeyCounter] = relKey;
            failedkeyCounter++;
        }
        // Every failed pair gets the same default message. Per-process failure reasons are only
        // written to the debug log above and are never mapped to keys.
        setFailedResults(roleMgrResult, failedkeys, defaultErrorMsg);
        return roleMgrResult;
    }

    /**
     * Populate the failed results in the result object with failed keys and error message
     *
     * @param roleMgrResult
     *         RoleManagerResult object
     * @param failedKeys
     *         Failed keys
     * @param errorMsg
     *         Error message
     */
    private void setFailedResults(RoleManagerResult roleMgrResult, String[] failedKeys, String errorMsg) {
        // Replaces the result's failed map as a whole. Duplicate keys collapse into one entry.
        HashMap<String, String> failedResults = new HashMap<>();
        for (int i = 0; i < failedKeys.length; i++) {
            failedResults.put(failedKeys[i], errorMsg);
        }
        roleMgrResult.setFailedResults(failedResults);
    }

    /**
     * A null reason is ignored, and only one level of cause is logged.
     */
    private void debugEx(String methodName, Throwable failureReason) {
        if (failureReason == null) {
            return;
        }
        RoleManagerUtils.debug(methodName + " - exception name = " + failureReason.getClass().getName());
        RoleManagerUtils.debug(methodName + " - exception message = " + failureReason.getMessage());

        Throwable cause = failureReason.getCause();
        if (cause != null) {
            RoleManagerUtils.debug(methodName + " - exception cause name = " + cause.getClass().getName());
            RoleManagerUtils.debug(methodName + " - exception cause message = " + cause.getMessage());
        }
    }

    /**
     * Obligations are ORed together, and an empty list returns null. Only ORGANIZATION_SCOPE
     * obligations build a scope criterion; any other name contributes null to the chain.
     */
    private SearchCriteria convertToSearchCriteria(List<Obligation> obligations) {
        SearchCriteria searchCriteria = null;
        for (Obligation obligation : obligations) {
            SearchCriteria obligationSearchCriteria = null;
            if (obligation.getName().equals(PolicyConstants.Obligations.ORGANIZATION_SCOPE.getId())) {
                obligationSearchCriteria = new SearchCriteria(RoleManagerConstants.ROLE_KEY, obligation,
                        SearchCriteria.Operator.SCOPE);
            }

            if (searchCriteria == null) {
                searchCriteria = obligationSearchCriteria;
            } else {
                searchCriteria = new SearchCriteria(searchCriteria, obligationSearchCriteria, SearchCriteria.Operator.OR);
            }
        }
        return searchCriteria;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateEntityDefinition() {
        final String METHOD_NAME = "updateEntityDefinition";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

        Utils.updateEntityDefinition(Constants.Entity.ROLE);
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Role getDetails(String attributeName, Object attributeValue, Set<String> retAttrs)
            throws SearchKeyNotUniqueException, AccessDeniedException, NoSuchRoleException, RoleLookupException {
        final String METHOD_NAME = "getDetails";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
        //role search criteria
        SearchCriteria criteria = new SearchCriteria(attributeName, attributeValue, SearchCriteria.Operator.EQUAL);
        //role list
        List<Role> roles = new ArrayList<>();
        // true when the hash key was added to the return attributes here and must be removed again
        boolean hashkeyAdded = false;
        // modifying return attributes due to usage of new entity properties defined for LDAP mode
        if ((retAttrs != null) && OIMEnv.isLDAPDataProvider() && (!retAttrs.contains(RoleManagerConstants.ROLE_HASH_KEY))) {
            // This adds to the caller's set, so it must be mutable. Hash key, name, display name
            // and category key are requested so the LDAP backfill below can test and fill them.
            // Nothing is added when retAttrs is null or already holds the hash key.
            retAttrs.add(RoleManagerConstants.ROLE_HASH_KEY);
            retAttrs.add(RoleManagerConstants.ROLE_NAME);
            retAttrs.add(RoleManagerConstants.ROLE_DISPLAY_NAME);
            retAttrs.add(RoleManagerConstants.ROLE_CATEGORY_KEY);
            hashkeyAdded = true;
        }
        try {
            //search role using attribute
            roles = getRoleManagerInternal().search(criteria, retAttrs, null);
        } catch (RoleSearchException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleLookupException(e);
        }

        // More than one match raises SearchKeyNotUniqueException with the attribute name and value
        // as error data. The value is cast to Serializable, so a value that is not Serializable
        // fails with ClassCastException.
        if (roles.size() > 1) {
            final String errCode = "IAM-3056141";
            Serializable[] errData = new Serializable[] { attributeName, (Serializable) attributeValue };
            String message = LRB.DEFAULT.getString(errCode, errData);
            message = Utils.getErrorMessage(message, errCode, errData);
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, message);
            SearchKeyNotUniqueException sknue = new SearchKeyNotUniqueException(message);
            sknue.setErrorData(errData);
            sknue.setErrorCode(errCode);
            throw sknue;
        }
        // No match raises NoSuchRoleException. Both lookup errors therefore take precedence over
        // the access check that follows.
        if (roles.size() == 0) {
            final String errCode = "IAM-3056140";
            Serializable[] errData = new Serializable[] { attributeName, (Serializable) attributeValue };
            throw RoleManagerUtils.createNoSuchRoleException(errCode, errData);
        }
        Role role = roles.get(0);
        // View/search permission is checked only after exactly one role has been found.
        hasAccess(role.getEntityId(), PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
        // check to see if the role has HASH key attribute populated, if not the populate it
        if (OIMEnv.isLDAPDataProvider() && (role.getAttribute(RoleManagerConstants.ROLE_HASH_KEY) == null)) {
            // LDAP mode backfill: the hash comes from the entity id. The display name is set as a
            // map whose "base" is the role name, and the category becomes "Default", each only
            // when missing.
            EntityManager entityMgr = (EntityManager) Platform.getService(EntityManager.class);
            HashMap<String, Object> modifyAttrs = new HashMap<>(1);
            modifyAttrs.put(RoleManagerConstants.ROLE_HASH_KEY, String.valueOf(Utils.generateHash(role.getEntityId())));
            if (role.getDisplayName() == null) {
                Map<String, Object> roleDisplayNameParamMap = new HashMap<>();
                roleDisplayNameParamMap.put("base", role.getName());
                modifyAttrs.put(RoleManagerConstants.ROLE_DISPLAY_NAME, roleDisplayNameParamMap);
            }
            if (role.getAttribute(RoleManagerConstants.ROLE_CATEGORY_KEY) == null) {
                modifyAttrs.put(RoleManagerConstants.ROLE_CATEGORY_KEY, "Default");
            }
            // call modify entity on entity manager with entity id and attr map
            try {
                // Write first and then re-read, so the returned role carries the stored values
                // rather than the pre-update ones. The re-read uses the ROLE_KEY attribute of the
                // found role.
                entityMgr.modifyEntity("Role", role.getEntityId(), modifyAttrs);
                // lookup the role one more time to return the updated role details
                String roleKey = (String) role.getAttribute(RoleManagerConstants.ROLE_KEY);
                Entity roleEntity = m_entityManager.findEntity("Role", roleKey, retAttrs);
                role = RoleManagerUtils.getRole(roleKey, roleEntity, retAttrs);
            } catch (Exception e) {
                // Any failure of the write or the re-read is logged at FINE and surfaces as
                // RoleLookupException.
                __.LOGGER.logp(Level.FINE, "RoleManagerImpl", "getDetails",
                        "Error while modifying role with id {0} : {1}", new Object[] { role.getEntityId(), e });
                throw RoleManagerUtils.createRoleLookupException(e,
                        RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
            }
        }
        // If retAttrs contains HashKey, then lookup returned role should contain the same
        // but in case we added the retAttr for lookup, remove the hashkey and return the role
        if (hashkeyAdded) {
            // Only the hash key is removed, and only from the returned role. Name, display name
            // and category key stay both in the role and in the caller's retAttrs set.
            role.getAttributes().remove(RoleManagerConstants.ROLE_HASH_KEY);
        }
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME);
        return role;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String modifyRequest(String attributeName, Object attributeValue, Role role)
            throws ValidationFailedException, AccessDeniedException, RoleModifyException, NoSuchRoleException,
            SearchKeyNotUniqueException {
        final String METHOD_NAME = "modifyRequest";

        // Attributes are trimmed before being copied into the Role that is sent on.
        role = removeLeadingAndTrailingSpacesFromRole(role);
        HashMap<String, Object> args = role.getAttributes();
        try {
            Set<String> retAttrs = new HashSet<String>(1);
            retAttrs.add(RoleManagerConstants.ROLE_NAME);
            // Only ROLE_NAME is requested because the lookup is needed just for the entity id.
            // NoSuchRoleException and SearchKeyNotUniqueException pass through, and a lookup
            // failure becomes RoleModifyException.
            Role roleDetails = getRoleManagerInternal().getDetails(attributeName, attributeValue, retAttrs);
            String roleKey = roleDetails.getEntityId();
            Role roleVO = new Role(roleKey, args);
            return this.modifyRequest(roleVO);
        } catch (RoleLookupException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleModifyException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RoleManagerResult modify(String attributeName, Object attributeValue, Role role)
            throws ValidationFailedException, AccessDeniedException, RoleModifyException, NoSuchRoleException,
            SearchKeyNotUniqueException {
        final String METHOD_NAME = "modify";
        RoleManagerResult result = null;

        role = removeLeadingAndTrailingSpacesFromRole(role);
        HashMap<String, Object> args = role.getAttributes();
        try {
            // A null return set means getDetails adds no LDAP attributes to any caller set.
            Role roleDetails = getRoleManagerInternal().getDetails(attributeName, attributeValue, null);
            String roleKey = roleDetails.getEntityId();
            Role roleVO = new Role(roleKey, args);
            result = this.modify(roleVO);
        } catch (RoleLookupException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleModifyException(e);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String deleteRequest(String attributeName, Object attributeValue)
            throws SearchKeyNotUniqueException, ValidationFailedException, AccessDeniedException, RoleDeleteException,
            NoSuchRoleException {
        // Defaults forceUnlink to false.
        return deleteRequest(attributeName, attributeValue, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String deleteRequest(String attributeName, Object attributeValue, boolean forceUnlink)
            throws SearchKeyNotUniqueException, ValidationFailedException, AccessDeniedException, RoleDeleteException,
            NoSuchRoleException {
        final String METHOD_NAME = "delete";
        try {
            Set<String> retAttrs = new HashSet<String>(1);
            retAttrs.add(RoleManagerConstants.ROLE_NAME);
            Role role = getRoleManagerInternal().getDetails(attributeName, attributeValue, retAttrs);
            String roleKey = role.getEntityId();

            // Lookup failures surface as RoleDeleteException, while missing or duplicate roles
            // keep their own exceptions.
            return this.deleteRequest(roleKey, forceUnlink);
        } catch (RoleLookupException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleDeleteException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RoleManagerResult delete(String attributeName, Object attributeValue)
            throws SearchKeyNotUniqueException, ValidationFailedException, AccessDeniedException, RoleDeleteException,
            NoSuchRoleException {
        // Defaults forceUnlink to false.
        return delete(attributeName, attributeValue, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RoleManagerResult delete(String attributeName, Object attributeValue, boolean forceUnlink)
            throws SearchKeyNotUniqueException, ValidationFailedException, AccessDeniedException, RoleDeleteException,
            NoSuchRoleException {
        final String METHOD_NAME = "delete";
        RoleManagerResult result = null;
        try {
            Role role = getRoleManagerInternal().getDetails(attributeName, attributeValue, null);
            String roleKey = role.getEntityId();

            result = this.delete(roleKey, forceUnlink);
        } catch (RoleLookupException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleDeleteException(e);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRoleParent(String roleParentKey, String roleChildKey, boolean directAndIndirect)
            throws AccessDeniedException, RoleMemberException {
        // Both keys must resolve to existing roles before any parent check. Any resolution error
        // becomes RoleMemberException.
        try {
            Utils.getEntityId("Role", roleParentKey, false);
        } catch (Exception e) {
            throw new RoleMemberException(e.getMessage(), e);
        }
        try {
            Utils.getEntityId("Role", roleChildKey, false);
        } catch (Exception e) {
            throw new RoleMemberException(e.getMessage(), e);
        }
        // true selects the direct and indirect check; false checks direct parentage only.
        if (directAndIndirect) {
            return isAllRoleParent(roleParentKey, roleChildKey);
        } else {
            return isRoleParent(roleParentKey, roleChildKey);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RoleManagerResult grantRole(String roleAttributeName, Object roleAttributeValue, String userAttributeName,
            Object userAttributeValue, Map<String, Object> relationshipAttrs) throws ValidationFailedException,
                    AccessDeniedException, RoleGrantException, SearchKeyNotUniqueException, NoSuchRoleException,
                    NoSuchUserException {

        String METHOD_NAME = "grantRole";
        String OPERATION = "CREATE";

        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME,
                new Object[] { roleAttributeName, roleAttributeValue, userAttributeName, userAttributeValue });

        // Single-element lists let one role/user pair go through the batch grantRoles call, with
        // index 0 of each list forming the pair.
        ArrayList<String> roleKeys = new ArrayList<String>();
        ArrayList<String> userKeys = new ArrayList<String>();
        try {
            Role role = getRoleManagerInternal().getDetails(roleAttributeName, roleAttributeValue, null);
            Identity user = getUserDetails(userAttributeName, userAttributeValue, null);
            roleKeys.add(role.getEntityId());
            userKeys.add(user.getEntityId());
            // ADD_MEMBERS on the user/role relationship is checked before anything is granted. A
            // denial propagates unwrapped.
            hasRelationshipAccess(PolicyConstants.Resources.USER, user.getEntityId(), PolicyConstants.Resources.ROLE,
                    role.getEntityId(), PolicyConstants.RoleActions.ADD_MEMBERS);
        } catch (RoleLookupException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleGrantException(e);
        } catch (UserSearchException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleGrantException(e);
        }
        // convert the relationship attrs (if not already so) and send it for further
        // processing
        List<Map<String, Serializable>> relationshipAttrsList = new ArrayList<Map<String, Serializable>>();

        Map<String, Serializable> newRelationshipAttrs = new HashMap<String, Serializable>();
        if (relationshipAttrs != null) {
            // Every value is cast to Serializable, so a non-serializable value fails with
            // ClassCastException. Null values are kept.
            for (String key : relationshipAttrs.keySet()) {
                newRelationshipAttrs.put(key, (Serializable) relationshipAttrs.get(key));
            }
        }
        // Exactly one map is always added, even when empty, to match the single requested pair.
        relationshipAttrsList.add(newRelationshipAttrs);
        return grantRoles(METHOD_NAME, OPERATION, roleKeys, userKeys, relationshipAttrsList, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String grantRoleRequest(String roleAttributeName, Object roleAttributeValue, String userAttributeName,
            Object userAttributeValue, Map<String, Object> relationshipAttrs) throws ValidationFailedException,
                    AccessDeniedException, RoleGrantException, SearchKeyNotUniqueException, NoSuchRoleException,
                    NoSuchUserException {

        final String METHOD_NAME = "grantRoleRequest";
        // Sets drop duplicate keys. The user set is copied to a list below because grantRoles
        // takes user keys as a list.
        Set<String> roleKeys = new HashSet<>();
        Set<String> userKeys = new HashSet<>();
        try {
            Set<String> retAttrs = new HashSet<String>(1);
            retAttrs.add(RoleManagerConstants.ROLE_NAME);
            Identity role = getRoleManagerInternal().getDetails(roleAttributeName, roleAttributeValue, retAttrs);
            // The same set is reused for the user lookup, so it must be cleared after the role
            // lookup to request only the user login.
            retAttrs.clear();
            retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
            Identity user = getUserDetails(userAttributeName, userAttributeValue, retAttrs);
            roleKeys.add(role.getEntityId());
            userKeys.add(user.getEntityId());
        } catch (RoleLookupException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleGrantException(e);
        } catch (UserSearchException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleGrantException(e);
        }

        List<Map<String, Serializable>> relationshipAttrList = new ArrayList<Map<String, Serializable>>();
        Map<String, Serializable> relAttrs = new HashMap<String, Serializable>();
        if (relationshipAttrs != null && !relationshipAttrs.isEmpty()) {
            for (String key : relationshipAttrs.keySet()) {
                // Unlike grantRole, non-serializable values are silently skipped instead of
                // failing. Null values are still kept.
                if (relationshipAttrs.get(key) != null && !(relationshipAttrs.get(key) instanceof Serializable)) {
                    continue;
                }
                relAttrs.put(key, (Serializable) relationshipAttrs.get(key));
            }
        }
        relationshipAttrList.add(relAttrs);
        List<String> userKeysList = new ArrayList<>();
        userKeysList.addAll(userKeys);
        // Submitted with REQUEST intent; only the request id is returned to the caller.
        return grantRoles(roleKeys, userKeysList, relationshipAttrList, OIMService.Intent.REQUEST).getRequestID();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Relationship getRoleGrantDetails(String roleAttributeName, Object roleAttributeValue,
            String userAttributeName, Object userAttributeValue, Set<String> retAttrs)
                    throws AccessDeniedException, NoSuchRoleGrantException, RoleGrantLookupException,
                    SearchKeyNotUniqueException, NoSuchRoleException, NoSuchUserException {
        final String METHOD_NAME = "getRoleGrantDetails";
        String roleKey = null, userKey = null;

        try {
            // Both lookups must succeed before the grant is read. Lookup or search failures become
            // RoleGrantLookupException, and missing or duplicate roles and users keep their own
            // exceptions.
            Role roles = getRoleManagerInternal().getDetails(roleAttributeName, roleAttributeValue, null);
            Identity users = getUserDetails(userAttributeName, userAttributeValue, null);
            roleKey = roles.getEntityId();
            userKey = users.getEntityId();
        } catch (RoleLookupException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleGrantLookupException(e);
        } catch (UserSearchException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleGrantLookupException(e);
        }
        return getRoleGrantDetails(roleKey, userKey, retAttrs);
    }

}
