/*
 * Declares the operations on approval policies: create, change, delete, search, lookups by policy
 * name, and recording an approval's outcome. Every method fails with
 * ApprovalPolicyServiceException except updateApprovalResult, which may throw any Exception.
 */
package oracle.iam.request.api;

import java.util.List;
import oracle.iam.platform.kernel.StaleDataException;
import oracle.iam.request.exception.ApprovalPolicyServiceException;
import oracle.iam.request.vo.ApprovalPolicy;
import oracle.iam.request.vo.ApprovalPolicySearchCriteria;

/**
 * Service for approval policies.
 */
public interface ApprovalPolicyService {

    String createApprovalPolicy(ApprovalPolicy appPolicy) throws ApprovalPolicyServiceException;

    /**
     * Besides the service exception it declares StaleDataException, which callers must handle as a
     * separate case.
     */
    boolean modifyApprovalPolicy(ApprovalPolicy appPolicy) throws ApprovalPolicyServiceException, StaleDataException;

    /**
     * Takes a list of keys, so one call can name several policies at once.
     */
    boolean deleteApprovalPolicy(List<Long> appPolicyKeys) throws ApprovalPolicyServiceException;

    List<ApprovalPolicy> search(ApprovalPolicySearchCriteria searchParams) throws ApprovalPolicyServiceException;

    List<String> getApprovalRuleEntity(String modelname, String policyLevel, boolean isAllScope) throws ApprovalPolicyServiceException;

    List<String> getDatasetNames(String ApprovalPolicyName) throws ApprovalPolicyServiceException;

    List<ApprovalPolicy> getApprovalPolicies(String approvalPolicyName) throws ApprovalPolicyServiceException;

    ApprovalPolicy getApprovalPolicy(String approvalPolicyName) throws ApprovalPolicyServiceException;

    void updateApprovalResult(String id, String outcome) throws Exception;
}
