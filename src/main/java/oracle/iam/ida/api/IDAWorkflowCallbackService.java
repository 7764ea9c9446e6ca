package oracle.iam.ida.api;

/**
 * Takes the call-backs of the workflow that remediates a policy violation: each change of the
 * remediation task (assigned, claimed, routed, escalated, ...) is recorded on the violation.
 */
public interface IDAWorkflowCallbackService {

    /**
     * Assign and proxy also take the remediator's type. Complete and expire take no remediator at
     * all.
     */
    void assignPolicyViolationCallback(String policyViolationId, String taskIdentifier,
        String remediator, String remediatorType) throws Exception;

    /**
     * Every callback declares Exception, so callers must handle any checked exception.
     */
    void completePolicyViolationCallback(String policyViolationId, String taskIdentifier)
        throws Exception;

    void expirePolicyViolationCallback(String policyViolationId, String taskIdentifier)
        throws Exception;

    /**
     * Escalate, claim, route and release name the remediator but not its type.
     */
    void escalatePolicyViolationCallback(String policyViolationId, String taskIdentifier,
        String remediator) throws Exception;

    void proxyPolicyViolationCallback(String policyViolationId, String taskIdentifier,
        String remediator, String remediatorType) throws Exception;

    void claimPolicyViolationCallback(String policyViolationId, String taskIdentifier,
        String remediator) throws Exception;

    void routePolicyViolationCallback(String policyViolationId, String taskIdentifier,
        String remediator) throws Exception;

    void releasePolicyViolationCallback(String policyViolationId, String taskIdentifier,
        String remediator) throws Exception;
}
