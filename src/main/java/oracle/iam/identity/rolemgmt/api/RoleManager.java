/*
 * Declares the role service as one interface. It covers role create, modify and delete, grants and
 * revocations of roles to users, pending grants, parent-child role relationships, membership rules
 * and their previews, and role history. Many writes come in three shapes: a direct call returning
 * RoleManagerResult, a WithIntentAny variant with the same signature, and a Request variant
 * returning a String. Roles and users are named either by key or by an attribute name and value.
 * Only the attribute overloads declare SearchKeyNotUniqueException. Every method except
 * updateEntityDefinition declares AccessDeniedException.
 */
package oracle.iam.identity.rolemgmt.api;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.auditevent.vo.AuditEvent;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchRoleGrantException;
import oracle.iam.identity.exception.NoSuchRoleRelationshipException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.RoleAlreadyExistsException;
import oracle.iam.identity.exception.RoleCreateException;
import oracle.iam.identity.exception.RoleDeleteException;
import oracle.iam.identity.exception.RoleGrantException;
import oracle.iam.identity.exception.RoleGrantLookupException;
import oracle.iam.identity.exception.RoleGrantRevokeException;
import oracle.iam.identity.exception.RoleGrantUpdateException;
import oracle.iam.identity.exception.RoleLookupException;
import oracle.iam.identity.exception.RoleManagerException;
import oracle.iam.identity.exception.RoleMemberException;
import oracle.iam.identity.exception.RoleModifyException;
import oracle.iam.identity.exception.RoleRelationshipException;
import oracle.iam.identity.exception.RoleRelationshipLookupException;
import oracle.iam.identity.exception.RoleRelationshipRemoveException;
import oracle.iam.identity.exception.RoleRelationshipUpdateException;
import oracle.iam.identity.exception.RoleSearchException;
import oracle.iam.identity.exception.SearchKeyNotUniqueException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleConsolidation;
import oracle.iam.identity.rolemgmt.vo.RoleGrant;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;

/**
 * The role service: creates, modifies and deletes roles, grants and revokes them, manages the
 * role hierarchy and the membership rules, directly or as requests.
 */
public interface RoleManager {

    /**
     * Returns a RoleManagerResult. createWithIntentAny has identical parameters and exceptions;
     * createRequest has the same exceptions but returns a String.
     */
    RoleManagerResult create(Role role)
            throws ValidationFailedException, AccessDeniedException, RoleAlreadyExistsException, RoleCreateException;

    RoleManagerResult createWithIntentAny(Role role)
            throws ValidationFailedException, AccessDeniedException, RoleAlreadyExistsException, RoleCreateException;

    String createRequest(Role role)
            throws ValidationFailedException, AccessDeniedException, RoleAlreadyExistsException, RoleCreateException;

    /**
     * Takes no separate key, so the Role argument has to identify the role to change as well as
     * carry the new values.
     */
    RoleManagerResult modify(Role role)
            throws ValidationFailedException, AccessDeniedException, RoleModifyException, NoSuchRoleException;

    RoleManagerResult modifyWithIntentAny(Role role)
            throws ValidationFailedException, AccessDeniedException, RoleModifyException, NoSuchRoleException;

    String modifyRequest(Role role)
            throws ValidationFailedException, AccessDeniedException, RoleModifyException, NoSuchRoleException;

    /**
     * Takes a set of role keys with one Role, so a single value object serves several roles.
     * modifyRequest has a matching set form.
     */
    RoleManagerResult modify(Set<String> roleKeys, Role role)
            throws ValidationFailedException, AccessDeniedException, RoleModifyException, NoSuchRoleException;

    String modifyRequest(Set<String> roleKeys, Role role)
            throws ValidationFailedException, AccessDeniedException, RoleModifyException, NoSuchRoleException;

    /**
     * delete has eight direct forms. Six take a single key, a key set, or an attribute name and
     * value, each with or without forceUnlink. The other two are the WithIntentAny forms. There
     * are also six deleteRequest overloads that return a String.
     */
    RoleManagerResult delete(String roleKey)
            throws ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    RoleManagerResult deleteWithIntentAny(String roleKey)
            throws ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    /**
     * forceUnlink is the only addition over delete(String). Every delete form declares the same
     * four exceptions; the attribute forms add SearchKeyNotUniqueException.
     */
    RoleManagerResult delete(String roleKey, boolean forceUnlink)
            throws ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    RoleManagerResult deleteWithIntentAny(String roleKey, boolean forceUnlink)
            throws ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    String deleteRequest(String roleKey)
            throws ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    String deleteRequest(String roleKey, boolean forceUnlink)
            throws ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    RoleManagerResult delete(Set<String> roleKeys)
            throws ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    RoleManagerResult delete(Set<String> roleKeys, boolean forceUnlink)
            throws ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    String deleteRequest(Set<String> roleKeys)
            throws ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    String deleteRequest(Set<String> roleKeys, boolean forceUnlink)
            throws ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    /**
     * Reads a role by key, with retAttrs naming the attributes wanted. The next overload adds an
     * OperationContext, as the organization service's getDetails also does.
     */
    Role getDetails(String roleKey, Set<String> retAttrs)
            throws AccessDeniedException, NoSuchRoleException, RoleLookupException;

    Role getDetails(String roleKey, Set<String> retAttrs, OperationContext opContext)
            throws AccessDeniedException, NoSuchRoleException, RoleLookupException;

    /**
     * Takes a whole Role rather than a key, and returns RoleConsolidation objects rather than
     * roles.
     */
    List<RoleConsolidation> getSimilarRoles(Role role)
            throws AccessDeniedException, RoleManagerException;

    List<Role> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleSearchException;

    /**
     * This Set overload takes one Map of relationship attributes for all the given users. The List
     * overload takes a List of maps next to a List of keys, and grantRoleDirect takes the same
     * List pair plus evaluatePolicies.
     */
    RoleManagerResult grantRole(String roleKey, Set<String> userKeys, Map<String, Object> relationshipAttrs)
            throws ValidationFailedException, AccessDeniedException, RoleGrantException;

    /**
     * Its maps hold Serializable values, while the Set overload's single map holds any Object.
     */
    RoleManagerResult grantRole(String roleKey, List<String> userKeys, List<Map<String, Serializable>> relationshipAttrsList)
            throws ValidationFailedException, AccessDeniedException, RoleGrantException;

    String grantRoleRequest(String roleKey, Set<String> userKeys, Map<String, Object> relationshipAttrs)
            throws ValidationFailedException, AccessDeniedException, RoleGrantException;

    String grantRoleRequest(String roleKey, List<String> userKeys, List<Map<String, Serializable>> relationshipAttrs)
            throws ValidationFailedException, AccessDeniedException, RoleGrantException;

    /**
     * Revokes from the user side: one user and many roles. revokeRoleGrant(String, Set) further
     * down takes one role and many users.
     */
    RoleManagerResult revokeRoleGrants(String userKey, Set<String> roleKeys)
            throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException;

    String revokeRoleGrantsRequest(String userKey, Set<String> roleKeys)
            throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException;

    /**
     * Returns the generic Relationship for one role and user pair, not a RoleGrant. The
     * pending-grant lookups return RoleGrant lists instead.
     */
    Relationship getRoleGrantDetails(String roleKey, String userKey, Set<String> retAttrs)
            throws AccessDeniedException, NoSuchRoleGrantException, RoleGrantLookupException;

    Relationship getRoleGrantDetails(String roleKey, String userKey, Set<String> retAttrs, OperationContext opContext)
            throws AccessDeniedException, NoSuchRoleGrantException, RoleGrantLookupException;

    /**
     * args is a Map of changes to an existing grant. NoSuchRoleGrantException is declared for a
     * role and user pair that has no grant.
     */
    RoleManagerResult updateRoleGrant(String roleKey, String userKey, Map<String, Object> args)
            throws ValidationFailedException, AccessDeniedException, RoleGrantUpdateException, NoSuchRoleGrantException;

    /**
     * directAndIndirect is the flag shared by the member, membership, children and parent lookups.
     * getRoleIndirectMembers has no such flag.
     */
    List<User> getRoleMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams, boolean directAndIndirect)
            throws AccessDeniedException, RoleMemberException;

    List<User> getRoleMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams, boolean directAndIndirect, OperationContext opContext)
            throws AccessDeniedException, RoleMemberException;

    /**
     * Pending grants can be listed by user or by role. Only the user side has a SearchCriteria
     * form, getPendingUserGrantsWithSearchCriteria, which takes the criteria last.
     */
    List<RoleGrant> getPendingUserGrants(String userKey, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleMemberException;

    List<RoleGrant> getPendingRoleGrants(String roleKey, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleMemberException;

    List<RoleGrant> getPendingUserGrantsWithSearchCriteria(String userKey, Set<String> retAttrs, Map<String, Object> configParams, SearchCriteria searchCriteria)
            throws AccessDeniedException, RoleMemberException;

    List<User> getRoleIndirectMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleMemberException;

    List<User> getRoleMembers(String roleKey, boolean directAndIndirect)
            throws AccessDeniedException, RoleMemberException;

    List<User> getUnassignedRoleMembers(String roleKey)
            throws AccessDeniedException, RoleMemberException;

    List<User> getUnassignedRoleMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleMemberException;

    /**
     * A boolean check for one role and one user. isRoleDynamicallyGranted and isPendingRoleGrant
     * take the same two keys but no directAndIndirect flag.
     */
    boolean isRoleGranted(String roleKey, String userKey, boolean directAndIndirect)
            throws AccessDeniedException, UserMembershipException;

    List<Role> getUserMemberships(String userKey, boolean directAndIndirect)
            throws AccessDeniedException, UserMembershipException;

    List<Role> getUserMemberships(String userKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams, boolean directAndIndirect)
            throws AccessDeniedException, UserMembershipException;

    /**
     * Takes three separate attribute sets: one for the grant, one for the role and one for the
     * user. Accordingly it declares lookup exceptions for grants and users as well as the
     * membership exception.
     */
    List<RoleGrant> getUserRoleGrants(String userKey, SearchCriteria criteria, Map<String, Object> configParams, boolean directAndIndirect, Set<String> roleGrantRetAttrs, Set<String> roleRetAttrs, Set<String> userRetAttrs)
            throws AccessDeniedException, UserMembershipException, NoSuchRoleGrantException, RoleGrantLookupException, NoSuchUserException, UserLookupException;

    List<Role> getUnassignedUserMemberships(String userKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, UserMembershipException;

    /**
     * Every relationship method takes the parent first and the child second; swapping them names a
     * different relationship.
     */
    RoleManagerResult addRoleRelationship(String roleParentKey, String roleChildKey)
            throws ValidationFailedException, AccessDeniedException, RoleRelationshipException;

    RoleManagerResult removeRoleRelationship(String roleParentKey, String roleChildKey)
            throws ValidationFailedException, AccessDeniedException, RoleRelationshipRemoveException;

    Relationship getRoleRelationshipDetails(String roleParentKey, String roleChildKey, Set<String> retAttrs)
            throws AccessDeniedException, NoSuchRoleRelationshipException, RoleRelationshipLookupException;

    RoleManagerResult updateRoleRelationship(String roleParentKey, String roleChildKey, Map<String, Object> args)
            throws ValidationFailedException, AccessDeniedException, RoleRelationshipUpdateException, NoSuchRoleRelationshipException;

    /**
     * The two-argument children and parent lookups take directAndIndirect. The getDirect forms
     * take retAttrs and parameters instead, and only getDirectRoleParents has an OperationContext
     * overload.
     */
    List<Role> getRoleChildren(String roleParentKey, boolean directAndIndirect)
            throws AccessDeniedException, RoleMemberException;

    List<Role> getDirectRoleChildren(String roleParentKey, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleMemberException;

    List<Role> getRoleParents(String roleChildKey, boolean directAndIndirect)
            throws AccessDeniedException, RoleMemberException;

    List<Role> getDirectRoleParents(String roleChildKey, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleMemberException;

    List<Role> getDirectRoleParents(String roleChildKey, Set<String> retAttrs, Map<String, Object> configParams , OperationContext opContext )
            throws AccessDeniedException, RoleMemberException;

    /**
     * Takes no parameters, returns nothing and declares no checked exceptions, not even
     * AccessDeniedException. Any failure can surface only as an unchecked exception.
     */
    void updateEntityDefinition();

    /**
     * Returns AuditEvent records for the entity named by id. The type argument is a
     * RoleManagerConstants.RoleHistoryType value.
     */
    List<AuditEvent> searchRoleHistory(String id, RoleManagerConstants.RoleHistoryType type, SearchCriteria criteria,
            Set<String> retAttrs, Map<String, Object> configParams) throws AccessDeniedException, RoleManagerException;

    Role getDetails(String attributeName, Object attributeValue, Set<String> retAttrs)
            throws SearchKeyNotUniqueException, AccessDeniedException, NoSuchRoleException, RoleLookupException;

    String modifyRequest(String attributeName, Object attributeValue, Role role)
            throws ValidationFailedException, AccessDeniedException, RoleModifyException, NoSuchRoleException, SearchKeyNotUniqueException;

    RoleManagerResult modify(String attributeName, Object attributeValue, Role role)
            throws ValidationFailedException, AccessDeniedException, RoleModifyException, NoSuchRoleException, SearchKeyNotUniqueException;

    String deleteRequest(String attributeName, Object attributeValue)
            throws SearchKeyNotUniqueException, ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    String deleteRequest(String attributeName, Object attributeValue, boolean forceUnlink)
            throws SearchKeyNotUniqueException, ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    RoleManagerResult delete(String attributeName, Object attributeValue)
            throws SearchKeyNotUniqueException, ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    RoleManagerResult delete(String attributeName, Object attributeValue, boolean forceUnlink)
            throws SearchKeyNotUniqueException, ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    boolean isRoleParent(String roleParentKey, String roleChildKey, boolean directAndIndirect)
            throws AccessDeniedException, RoleMemberException;

    /**
     * Names both the role and the user by attribute name and value. Because either lookup can
     * fail, it declares NoSuchRoleException and NoSuchUserException as well as
     * SearchKeyNotUniqueException.
     */
    RoleManagerResult grantRole(String roleAttributeName, Object roleAttributeValue, String userAttributeName, Object userAttributeValue, Map<String, Object> relationshipAttrs)
            throws ValidationFailedException, AccessDeniedException, RoleGrantException, SearchKeyNotUniqueException, NoSuchRoleException, NoSuchUserException;

    String grantRoleRequest(String roleAttributeName, Object roleAttributeValue, String userAttributeName, Object userAttributeValue, Map<String, Object> relationshipAttrs)
            throws ValidationFailedException, AccessDeniedException, RoleGrantException, SearchKeyNotUniqueException, NoSuchRoleException, NoSuchUserException;

    Relationship getRoleGrantDetails(String roleAttributeName, Object roleAttributeValue, String userAttributeName, Object userAttributeValue, Set<String> retAttrs)
            throws AccessDeniedException, NoSuchRoleGrantException, RoleGrantLookupException, SearchKeyNotUniqueException, NoSuchRoleException, NoSuchUserException;

    RoleManagerResult updateRoleGrant(String roleAttributeName, Object roleAttributeValue, String userAttributeName, Object userAttributeValue, Map<String, Object> args)
            throws ValidationFailedException, AccessDeniedException, RoleGrantUpdateException, NoSuchRoleGrantException, SearchKeyNotUniqueException, NoSuchRoleException, NoSuchUserException;

    RoleManagerResult revokeRoleGrant(String roleAttributeName, Object roleAttributeValue, String userAttributeName, Object userAttributeValue)
            throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException, SearchKeyNotUniqueException, NoSuchRoleException, NoSuchUserException;

    String revokeRoleGrantRequest(String roleAttributeName, Object roleAttributeValue, String userAttributeName, Object userAttributeValue)
            throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException, SearchKeyNotUniqueException, NoSuchRoleException, NoSuchUserException;

    /**
     * Declares NoSuchRoleException but not NoSuchUserException, since both ends of a role
     * relationship are roles.
     */
    Relationship getRoleRelationshipDetails(String parentAttrName, Object parentAttrValue, String childAttrName, Object childAttrValue, Set<String> retAttrs)
            throws AccessDeniedException, NoSuchRoleRelationshipException, RoleRelationshipLookupException, SearchKeyNotUniqueException, NoSuchRoleException;

    RoleManagerResult addRoleRelationship(String parentAttrName, Object parentAttrValue, String childAttrName, Object childAttrValue)
            throws ValidationFailedException, AccessDeniedException, RoleRelationshipException, SearchKeyNotUniqueException, NoSuchRoleException;

    RoleManagerResult removeRoleRelationship(String parentAttrName, Object parentAttrValue, String childAttrName, Object childAttrValue)
            throws ValidationFailedException, AccessDeniedException, RoleRelationshipRemoveException, SearchKeyNotUniqueException, NoSuchRoleException;

    RoleManagerResult updateRoleRelationship(String parentAttrName, Object parentAttrValue, String childAttrName, Object childAttrValue, Map<String, Object> args)
            throws ValidationFailedException, AccessDeniedException, RoleRelationshipUpdateException, NoSuchRoleRelationshipException, SearchKeyNotUniqueException, NoSuchRoleException;

    /**
     * The role membership rule is a SearchRule, as it is for organizations. Setting it here
     * returns a RoleManagerResult, while the organization service's setUserMembershipRule returns
     * a String.
     */
    SearchRule getUserMembershipRule(String roleKey)
            throws AccessDeniedException, NoSuchRoleException, RoleLookupException;

    RoleManagerResult setUserMembershipRule(String roleKey, SearchRule userMembershipRule)
            throws ValidationFailedException, AccessDeniedException, RoleModifyException, NoSuchRoleException;

    /**
     * evaluateMembershipLater is the only addition over the two-argument form. The organization
     * service's setUserMembershipRule takes the same flag.
     */
    RoleManagerResult setUserMembershipRule(String roleKey, SearchRule userMembershipRule, boolean evaluateMembershipLater)
            throws ValidationFailedException, AccessDeniedException, RoleModifyException, NoSuchRoleException;

    boolean isRoleDynamicallyGranted( String roleKey, String userKey)
            throws AccessDeniedException, UserMembershipException;

    /**
     * Member lists are split by origin into direct, dynamic and static. The direct forms take a
     * role key alone or with attributes and parameters. The dynamic forms add a SearchCriteria
     * overload. The static lookup has one form only, which takes criteria.
     */
    List<User> getDirectRoleMembers(String roleKey) throws AccessDeniedException, RoleMemberException;

    List<User> getDirectRoleMembers(String roleKey, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleMemberException;

    List<User> getDynamicRoleMembers(String roleKey) throws AccessDeniedException, RoleMemberException;

    List<User> getDynamicRoleMembers(String roleKey, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleMemberException;

    List<User> getDynamicRoleMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleMemberException;

    List<User> getStaticRoleMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleMemberException;

    /**
     * Takes a candidate SearchRule, separate from the stored rule, and returns a list of users.
     */
    List<User> previewDynamicUserMembership(String roleKey, SearchRule userMembershipRule, Set<String> retAttrs, Map<String, Object> configParams)
            throws ValidationFailedException, AccessDeniedException, RoleMemberException;

    /**
     * Returns a Map from String to user lists instead of a single list, and adds
     * UserSearchException to the preview's exceptions.
     */
    Map<String, List<User>> previewDynamicUserMembershipChanges(String roleKey, SearchRule userMembershipRule, Set<String> retAttrs, Map<String, Object> configParams)
            throws ValidationFailedException, AccessDeniedException, RoleMemberException, UserSearchException;

    RoleManagerResult grantRole( String roleAttibuteName, Object roleAttributeValue, String userAttributeName, Object userAttributeValue)
            throws ValidationFailedException, AccessDeniedException, RoleGrantException, SearchKeyNotUniqueException, NoSuchRoleException, NoSuchUserException;

    /**
     * The shortest Set form. The next overload adds evaluatePolicies, a flag that grantRoleDirect
     * and revokeRoleGrantDirect also take.
     */
    RoleManagerResult grantRole( String roleKey, Set<String> userKeys)
            throws ValidationFailedException, AccessDeniedException, RoleGrantException;

    RoleManagerResult grantRole( String roleKey, Set<String> userKeys, boolean evaluatePolicies)
            throws ValidationFailedException, AccessDeniedException, RoleGrantException;

    String grantRoleRequest( String roleAttibuteName, Object roleAttributeValue, String userAttributeName, Object userAttributeValue)
            throws ValidationFailedException, AccessDeniedException, RoleGrantException, SearchKeyNotUniqueException, NoSuchRoleException, NoSuchUserException;

    String grantRoleRequest( String roleKey, Set<String> userKeys)
            throws ValidationFailedException, AccessDeniedException, RoleGrantException;

    /**
     * Grants from the user side: one userKey and a set of role keys, the counterpart of
     * revokeRoleGrants.
     */
    RoleManagerResult grantRoles( String userKey, Set<String> roleKeys)
            throws ValidationFailedException, AccessDeniedException, RoleGrantException;

    String grantRolesRequest(String userKey, Set<String> roleKeys)
            throws ValidationFailedException, AccessDeniedException, RoleGrantException;

    /**
     * Reads the relationship attributes of a pending grant, named by role key and user key. The
     * matching setter comes both as a direct call and as a Request.
     */
    Relationship getPendingRoleUserRelationshipAttributes(String roleKey, String userKey, Set<String> retAttrs)
            throws AccessDeniedException, NoSuchRoleGrantException, RoleGrantLookupException;

    String setPendingRoleUserRelationshipAttributesRequest(String roleKey, String userKey, Map<String, Object> relationshipAttrs)
            throws ValidationFailedException, AccessDeniedException, RoleGrantException, NoSuchRoleGrantException;

    RoleManagerResult setPendingRoleUserRelationshipAttributes(String roleKey, String userKey, Map<String, Object> relationshipAttrs)
            throws ValidationFailedException, AccessDeniedException, RoleGrantUpdateException, NoSuchRoleGrantException;

    boolean isPendingRoleGrant(String roleKey, String userKey)
            throws AccessDeniedException, UserMembershipException;

    /**
     * Takes the List-pair parameters of grantRole(String, List, List) plus evaluatePolicies, and
     * returns a RoleManagerResult.
     */
    RoleManagerResult grantRoleDirect(String roleKey, List<String> userKeys, List<Map<String, Serializable>> relationshipAttrsList, boolean evaluatePolicies)
            throws ValidationFailedException, AccessDeniedException, RoleGrantException;

    /**
     * One role and many users. revokeRoleGrantRequest and revokeRoleGrantDirect repeat these
     * parameters, and the Direct form adds evaluatePolicies.
     */
    RoleManagerResult revokeRoleGrant(String roleKey, Set<String> userKeys)
            throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException;

    String revokeRoleGrantRequest(String roleKey, Set<String> userKeys)
            throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException;

    RoleManagerResult revokeRoleGrantDirect(String roleKey, Set<String> userKeys, boolean evaluatePolicies)
            throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException;
}
