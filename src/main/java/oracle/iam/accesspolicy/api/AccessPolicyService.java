/*
 * Declares the public operations on access policies: evaluating a user's policies, reading a
 * policy with its default and child data, creating, updating and deleting policies, and reading
 * the lowest priority and the roles of a policy. Every method but evalutePoliciesForUser declares
 * AccessDeniedException, and every one but getAssignedRoles declares AccessPolicyServiceException.
 */
package oracle.iam.accesspolicy.api;

import java.util.List;
import java.util.Map;

import oracle.iam.accesspolicy.exception.AccessPolicyEvaluationException;
import oracle.iam.accesspolicy.exception.AccessPolicyEvaluationUnauthorizedException;
import oracle.iam.accesspolicy.exception.AccessPolicyServiceException;
import oracle.iam.accesspolicy.exception.NoSuchPolicyException;
import oracle.iam.accesspolicy.vo.AccessPolicy;
import oracle.iam.accesspolicy.vo.ChildRecord;
import oracle.iam.accesspolicy.vo.DefaultData;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Service for access policies: create, update, delete and find them.
 */
public interface AccessPolicyService {

    void evalutePoliciesForUser(String userKey) throws NoSuchUserException, AccessPolicyEvaluationUnauthorizedException, AccessPolicyServiceException, AccessPolicyEvaluationException;

    /**
     * Policies are named by String ids here and in updates and deletes, and createAccessPolicy
     * returns a String, but getAssignedRoles takes a long key.
     */
    AccessPolicy getAccessPolicy(String id, boolean populateDefaultData) throws AccessDeniedException, AccessPolicyServiceException;

    List<AccessPolicy> findAccessPolicies(SearchCriteria searchCriteria, Map<String, Object> configParams) throws AccessDeniedException, AccessPolicyServiceException;

    DefaultData getAccessPolicyDefaultData(String policyID, String policyElementID, boolean populateChildData) throws AccessDeniedException, AccessPolicyServiceException;

    /**
     * Narrows the child records with its own SearchCriteria and config map, separate from the ones
     * of findAccessPolicies, and picks the application instance by a long id.
     */
    List<ChildRecord> getAccessPolicyDefaultChildData(String policyID, String policyElementID, long appInstanceID, String childFormName, SearchCriteria searchCriteria, Map<String, Object> configParams) throws AccessDeniedException, AccessPolicyServiceException;

    String createAccessPolicy(AccessPolicy policy) throws AccessDeniedException, AccessPolicyServiceException;

    void updateAccessPolicy(AccessPolicy policy) throws AccessDeniedException, AccessPolicyServiceException;

    void deleteAccessPolicy(String id, boolean revoke) throws AccessDeniedException, AccessPolicyServiceException;

    int getLowestPriority() throws AccessDeniedException, AccessPolicyServiceException;

    List<Role> getAssignedRoles(long polKey) throws AccessDeniedException, NoSuchPolicyException;
}
