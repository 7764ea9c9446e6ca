/*
 * Declares the organization service as one interface with no state of its own. It covers single
 * and bulk status changes (enable, disable, delete), create and modify, lookups and searches, user
 * membership and its rules, the roles made available to an organization, and child organizations.
 * Most operations come in overloads that name the organization by key, by name when the isOrgName
 * flag is true, or by an attribute name and value. Only those attribute overloads declare
 * SearchKeyNotUniqueException. Every method except setUdfInMds and hasStaticUserMembers declares
 * AccessDeniedException.
 */
package oracle.iam.identity.orgmgmt.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.exception.NoSuchOrganizationException;
import oracle.iam.identity.exception.OrganizationAlreadyDeletedException;
import oracle.iam.identity.exception.OrganizationCreateException;
import oracle.iam.identity.exception.OrganizationDeleteException;
import oracle.iam.identity.exception.OrganizationDeleteSubOrgsExistException;
import oracle.iam.identity.exception.OrganizationDeleteSubOrgsUsersExistException;
import oracle.iam.identity.exception.OrganizationDeleteUsersExistException;
import oracle.iam.identity.exception.OrganizationDisableException;
import oracle.iam.identity.exception.OrganizationDisableSubOrgsExistException;
import oracle.iam.identity.exception.OrganizationDisableSubOrgsUsersExistException;
import oracle.iam.identity.exception.OrganizationDisableUsersExistException;
import oracle.iam.identity.exception.OrganizationEnableException;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.exception.OrganizationModificationException;
import oracle.iam.identity.exception.OrganizationOrphanedPublishedEntitiesException;
import oracle.iam.identity.exception.OrganizationStatusChangeException;
import oracle.iam.identity.exception.SearchKeyNotUniqueException;
import oracle.iam.identity.orgmgmt.vo.OrgUserRelationship;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.orgmgmt.vo.OrganizationManagerBulkResult;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;

/**
 * The organization service: creates, modifies, enables, disables and deletes organizations,
 * and reads their members, membership rules and the roles available to them.
 */
public interface OrganizationManager {

    /**
     * The return type is a String, not an Organization. The attributes to store travel in the
     * Organization value object, whose constructor copies a given attribute map.
     */
    String create(Organization orgData) throws OrganizationCreateException, AccessDeniedException;

    /**
     * Takes a Map of control parameters beside the key. It declares a separate exception for each
     * ground of refusal: already deleted, sub-organizations, users, both, and orphaned published
     * entities. Callers can catch each case on its own rather than reading one generic failure.
     */
    void delete(String orgID, Map<String, Object> controlParams)
            throws OrganizationDeleteException, NoSuchOrganizationException, OrganizationAlreadyDeletedException, OrganizationDeleteSubOrgsExistException, OrganizationDeleteSubOrgsUsersExistException, OrganizationDeleteUsersExistException, OrganizationOrphanedPublishedEntitiesException, AccessDeniedException;

    /**
     * Names the organization by an attribute name and value rather than by key. It declares the
     * same refusal exceptions as the key overload, plus SearchKeyNotUniqueException.
     */
    void delete(String attributeName, Object attributeValue)
            throws OrganizationDeleteException, NoSuchOrganizationException, OrganizationAlreadyDeletedException, OrganizationDeleteSubOrgsExistException,OrganizationDeleteSubOrgsUsersExistException, OrganizationDeleteUsersExistException,AccessDeniedException, OrganizationOrphanedPublishedEntitiesException, SearchKeyNotUniqueException;

    /**
     * The boolean tells whether orgID is the organization's name instead of its key. The declared
     * exceptions match the controlParams overload; this one simply has no Map.
     */
    void delete(String orgID, boolean isOrgName)
            throws OrganizationDeleteException, NoSuchOrganizationException, OrganizationAlreadyDeletedException,OrganizationDeleteSubOrgsExistException, OrganizationDeleteSubOrgsUsersExistException, AccessDeniedException, OrganizationDeleteUsersExistException, OrganizationOrphanedPublishedEntitiesException;

    /**
     * Declares disable-specific exceptions for sub-organizations, users or both. Unlike delete, it
     * has no exception for orphaned published entities.
     */
    void disable(String orgID, boolean isOrgName)
            throws OrganizationDisableException, NoSuchOrganizationException, OrganizationAlreadyDeletedException, OrganizationDisableSubOrgsExistException, OrganizationDisableSubOrgsUsersExistException, OrganizationDisableUsersExistException, AccessDeniedException;

    void disable(String attributeName, Object attributeValue)
            throws OrganizationDisableException, NoSuchOrganizationException, OrganizationAlreadyDeletedException, OrganizationDisableSubOrgsExistException, OrganizationDisableSubOrgsUsersExistException, OrganizationDisableUsersExistException, AccessDeniedException, SearchKeyNotUniqueException;

    /**
     * Enabling declares nothing about sub-organizations or users. It declares only the enable
     * failure, an unknown or already deleted organization, and access denial.
     */
    void enable(String orgID, boolean isOrgName)
            throws OrganizationEnableException, NoSuchOrganizationException, OrganizationAlreadyDeletedException, AccessDeniedException;

    void enable(String attributeName, Object attributeValue)
            throws OrganizationEnableException, OrganizationAlreadyDeletedException, NoSuchOrganizationException, AccessDeniedException, SearchKeyNotUniqueException;

    /**
     * The bulk forms declare only OrganizationStatusChangeException, NoSuchOrganizationException
     * and AccessDeniedException. The result carries the outcome for each organization: a list of
     * succeeded keys and a map from each failed key to its ValidationFailedException.
     */
    OrganizationManagerBulkResult enable(Set<String> orgIDs, boolean isOrgName)
            throws OrganizationStatusChangeException, NoSuchOrganizationException, AccessDeniedException;

    OrganizationManagerBulkResult disable(Set<String> orgIDs, boolean isOrgName)
            throws OrganizationStatusChangeException, NoSuchOrganizationException, AccessDeniedException;

    OrganizationManagerBulkResult delete(Set<String> orgIDs, boolean isOrgName)
            throws OrganizationStatusChangeException, NoSuchOrganizationException, AccessDeniedException;

    /**
     * Declares the same exceptions as the boolean bulk delete, but takes a Map of control
     * parameters in place of the isOrgName flag.
     */
    OrganizationManagerBulkResult delete(Set<String> orgIDs, Map<String,Object> controlParams)
            throws OrganizationStatusChangeException, NoSuchOrganizationException, AccessDeniedException;

    String modify(Organization org)
            throws NoSuchOrganizationException, OrganizationModificationException, AccessDeniedException;

    /**
     * The new attributes must come as a HashMap, a concrete type. A caller holding another Map
     * implementation has to copy it into a HashMap first.
     */
    String modify(String attributeName, Object attributeValue, HashMap<String, Object> attributes)
            throws OrganizationManagerException, AccessDeniedException, SearchKeyNotUniqueException;

    /**
     * retAttrs names the attributes wanted back. The getDetails, member and membership lookups
     * below take the same kind of set.
     */
    List<Organization> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> params)
            throws OrganizationManagerException, AccessDeniedException;

    Organization getDetails(String orgID, Set<String> retAttrs, boolean isOrgName)
            throws OrganizationManagerException, AccessDeniedException;

    /**
     * Adds an OperationContext to the key-or-name lookup; the overload above has the same
     * parameters without it.
     */
    Organization getDetails(String orgID, Set<String> retAttrs, boolean isOrgName, OperationContext opContext)
            throws OrganizationManagerException, AccessDeniedException;

    /**
     * Declares NoSuchOrganizationException and SearchKeyNotUniqueException separately, so no match
     * and more than one match reach the caller as different exceptions.
     */
    Organization getDetails(String attributeName, Object attributeValue, Set<String> retAttrs)
            throws OrganizationManagerException, AccessDeniedException, NoSuchOrganizationException, SearchKeyNotUniqueException;

    /**
     * evaluateMembershipLater is the only difference from the two-argument overload below; both
     * return a String.
     */
    String setUserMembershipRule(String orgKey, SearchRule userMembershipRule, boolean evaluateMembershipLater)
            throws OrganizationManagerException, AccessDeniedException;

    String setUserMembershipRule(String orgKey, SearchRule userMembershipRule)
            throws OrganizationManagerException, AccessDeniedException;

    SearchRule getUserMembershipRule(String orgKey)
            throws OrganizationManagerException, AccessDeniedException;

    boolean isUserMemberOf(String orgKey, String userKey)
            throws OrganizationManagerException, AccessDeniedException;

    /**
     * Returns full User objects, narrowed by SearchCriteria and retAttrs. getOrganizationMemberIds
     * returns only String ids and takes no criteria.
     */
    List<User> getOrganizationMembers(String orgKey, Set<String> retAttrs, SearchCriteria sc, Map<String, Object> configParams)
            throws OrganizationManagerException, AccessDeniedException;

    List<String> getOrganizationMemberIds(String orgKey)
            throws OrganizationManagerException, AccessDeniedException;

    List<Organization> getUserMemberships(String userKey, Set<String> retAttrs, SearchCriteria sc, Map<String, Object> configParams)
            throws OrganizationManagerException, AccessDeniedException;

    /**
     * The SearchRule is a separate argument rather than the one stored on the organization, so any
     * candidate rule can be passed in before setUserMembershipRule stores one.
     */
    List<User> previewDynamicUserMembership(String orgKey, SearchRule userMembershipRule, Set<String> retAttrs, Map<String, Object> configParams)
            throws OrganizationManagerException, AccessDeniedException;

    /**
     * The available roles follow the same pattern as user membership: a SearchRule read and set
     * per organization, a preview that takes a candidate rule, and boolean checks for a single
     * role.
     */
    SearchRule getAvailableRolesRule(String orgKey)
            throws OrganizationManagerException, AccessDeniedException;

    String setAvailableRolesRule(String orgKey, SearchRule searchRule)
            throws OrganizationManagerException, AccessDeniedException;

    List<Organization> getOrganizationsRoleIsAvailableTo(String roleKey, SearchCriteria sc, Set<String> retAttrs, Map<String, Object> configParams)
            throws OrganizationManagerException, AccessDeniedException;

    List<Role> getRolesAvailableToOrganization(String orgKey, SearchCriteria sc, Set<String> retAttrs, Map<String, Object> configParams)
            throws OrganizationManagerException, AccessDeniedException;

    List<Role> previewDynamicAvailableRoles(String orgKey, SearchRule searchRule, Set<String> retAttrs, Map<String, Object> configParams)
            throws OrganizationManagerException, AccessDeniedException;

    boolean isRoleAvailableTo(String orgKey, String roleKey)
            throws OrganizationManagerException, AccessDeniedException;

    boolean isRoleDynamicallyAvailableTo(String orgKey, String roleKey)
            throws OrganizationManagerException, AccessDeniedException;

    List<Organization> getChildOrganizations(String orgKey, Set<String> retAttrs, Map<String, Object> configParams)
            throws OrganizationManagerException, AccessDeniedException;

    /**
     * Takes nothing, returns nothing and declares no checked exception, so a failure can surface
     * only as an unchecked exception.
     */
    void setUdfInMds();

    boolean hasStaticUserMembers(String orgKey) throws OrganizationManagerException;

    /**
     * Returns OrgUserRelationship objects, not plain organizations or users. Each entry carries
     * both ends plus the relation type (STATIC, DYNAMIC or HOME). This method queries by user key;
     * the next one queries by organization key.
     */
    List<OrgUserRelationship> getUserMembershipRelations(String userKey, Set<String> retAttrs, SearchCriteria sc, Map<String, Object> configParams)
            throws OrganizationManagerException, AccessDeniedException;

    List<OrgUserRelationship> getOrganizationMembersRelations(String orgKey, Set<String> retAttrs, SearchCriteria sc, Map<String, Object> configParams)
            throws OrganizationManagerException, AccessDeniedException;
}
