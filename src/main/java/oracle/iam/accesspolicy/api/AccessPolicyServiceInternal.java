/*
 * Declares the internal operations on policy evaluation: evaluating a user's policies, and setting
 * or reading per-user evaluation state for one user or for the members of a role, organization or
 * policy. All but evaluatePoliciesForUser and setPolicyEvaluationRequiredForRoleMembersBatch
 * declare UserPolicyEvalLifecycleMgmtException.
 */
package oracle.iam.accesspolicy.api;

import oracle.iam.accesspolicy.exception.AccessPolicyEvaluationException;
import oracle.iam.accesspolicy.exception.AccessPolicyEvaluationUnauthorizedException;
import oracle.iam.accesspolicy.exception.AccessPolicyServiceException;
import oracle.iam.accesspolicy.exception.NoSuchPolicyException;
import oracle.iam.accesspolicy.exception.UserNotActiveException;
import oracle.iam.accesspolicy.exception.UserPolicyEvalLifecycleMgmtException;
import oracle.iam.identity.exception.NoSuchOrganizationException;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchUserException;

/**
 * Access policy evaluation for the product's own components: marks users for evaluation and evaluates their policies.
 */
public interface AccessPolicyServiceInternal {

    /**
     * Unlike the public evalutePoliciesForUser, this one also declares UserNotActiveException.
     */
    void evaluatePoliciesForUser(String userKey) throws NoSuchUserException, UserNotActiveException, AccessPolicyEvaluationUnauthorizedException, AccessPolicyServiceException, AccessPolicyEvaluationException;

    void setPolicyEvaluationRequiredForUser(String userKey) throws UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException, NoSuchUserException;

    void setPolicyEvaluationRequiredForRoleMembers(String roleKey) throws NoSuchRoleException, UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException;

    void setPolicyEvaluationRequiredForOrganizationMembers(String orgKey) throws NoSuchOrganizationException, UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException;

    void setPolicyEvaluationRequiredForPolicyMembers(String policyKey) throws NoSuchPolicyException, UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException;

    /**
     * Unlike the other setters it returns a boolean, which callers can check before going on.
     */
    boolean setPolicyEvaluationInProgess(String userKey) throws UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException, NoSuchUserException;

    /**
     * Pending and in-progress are asked by two separate calls, each returning a boolean for one
     * user key.
     */
    boolean isPolicyEvaluationPending(String userKey) throws NoSuchUserException, UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException;

    boolean isPolicyEvaluationInProgress(String userKey) throws NoSuchUserException, UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException;

    /**
     * Declares only AccessPolicyServiceException: unlike
     * setPolicyEvaluationRequiredForRoleMembers, callers have no NoSuchRoleException or
     * UserPolicyEvalLifecycleMgmtException to catch.
     */
    void setPolicyEvaluationRequiredForRoleMembersBatch(String roleKey) throws AccessPolicyServiceException;
}
