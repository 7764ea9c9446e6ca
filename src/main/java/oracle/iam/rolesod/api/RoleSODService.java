/*
 * Declares the role segregation-of-duties operations: fetching and storing RoleSODConflict arrays
 * and recording an approver comment. Every method declares both RoleSODServiceException and its
 * subclass AccessDeniedException.
 */
package oracle.iam.rolesod.api;

import oracle.iam.rolesod.exception.AccessDeniedException;
import oracle.iam.rolesod.exception.RoleSODServiceException;
import oracle.iam.rolesod.vo.RoleSODConflict;

/**
 * Service for segregation-of-duties checks on roles.
 */
public interface RoleSODService {

    RoleSODConflict[] getSODConflicts(String requestID) throws RoleSODServiceException, AccessDeniedException;

    void storeSODConflicts(RoleSODConflict[] conflicts) throws RoleSODServiceException, AccessDeniedException;

    /**
     * This overload also takes a user key and a role key besides the request ID.
     */
    RoleSODConflict[] getSODConflicts(String requestID, long userKey, long roleKey) throws RoleSODServiceException, AccessDeniedException;

    void updateApproverComment(String requestID, String approverComment) throws RoleSODServiceException, AccessDeniedException;
}
