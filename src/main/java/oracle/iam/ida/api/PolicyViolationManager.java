/*
 * Declares the operations on policy violations. Every method declares IDAEngineException, so each
 * caller must catch it or pass it on.
 */
package oracle.iam.ida.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.ida.exception.IDAEngineException;
import oracle.iam.ida.vo.ActionHistory;
import oracle.iam.ida.vo.PolicyViolation;
import oracle.iam.ida.vo.Remediator;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The service of identity audit policy violations: finds them, gives their action history, and closes, completes and assigns them.
 */
public interface PolicyViolationManager {

    /**
     * The caller passes a set of attribute names as retAttrs along with the violation id.
     */
    PolicyViolation getDetails(String policyViolationId, Set<String> retAttrs) throws IDAEngineException;

    List<PolicyViolation> search(SearchCriteria searchCriteria, Set<String> retAttrs, Map<String, Object> configParams) throws IDAEngineException;

    List<ActionHistory> getActionHistory(String policyViolationId, Map<String, Object> configParams) throws IDAEngineException;

    void completePolicyViolation(String policyViolationId) throws IDAEngineException;

    void closePolicyViolation(String policyViolationId, String comment) throws IDAEngineException;

    /**
     * Takes a user id, an entity type and id, and a parent entity id, and returns a list rather
     * than a single violation.
     */
    List<PolicyViolation> findPolicyViolationsForEntity(String userId, String entityType, String entityId, String parentEntityId) throws IDAEngineException;

    /**
     * Assigns several violations in one call to one remediator, whose type comes from
     * Remediator.RemediatorType.
     */
    void assignPolicyViolations(List<String> policyViolationIds, String remediator, Remediator.RemediatorType remediatorType) throws IDAEngineException;
}
