/*
 * Approval policy service that holds no state of its own. Each policy operation passes its
 * arguments unchanged to ApprovalPolicyManager.getInstance(), and approval outcomes go to
 * ApprovalManager. Return values, ApprovalPolicyServiceException and StaleDataException all come
 * straight from those managers.
 */
package oracle.iam.request.impl;

import java.util.List;

import oracle.iam.platform.kernel.StaleDataException;
import oracle.iam.request.api.ApprovalPolicyService;
import oracle.iam.request.exception.ApprovalPolicyServiceException;
import oracle.iam.request.vo.ApprovalPolicy;
import oracle.iam.request.vo.ApprovalPolicySearchCriteria;

/*
 * ApprovalPolicy service implementation
 */
public class ApprovalPolicyServiceImpl implements ApprovalPolicyService {
  public ApprovalPolicyServiceImpl() {
    super();
  }

  public String createApprovalPolicy(ApprovalPolicy appPolicy) throws ApprovalPolicyServiceException {
    return ApprovalPolicyManager.getInstance().createApprovalPolicy(appPolicy);
  }

  public boolean modifyApprovalPolicy(ApprovalPolicy appPolicy) throws ApprovalPolicyServiceException,
          StaleDataException {
    // StaleDataException from the manager passes through unchanged.
    return ApprovalPolicyManager.getInstance().modifyApprovalPolicy(appPolicy);
  }

  public boolean deleteApprovalPolicy(List<Long> appPolicyKeys) throws ApprovalPolicyServiceException {
    return ApprovalPolicyManager.getInstance().deleteApprovalPolicy(appPolicyKeys);
  }

  public List<ApprovalPolicy> search(ApprovalPolicySearchCriteria searchParams) throws ApprovalPolicyServiceException {
    return ApprovalPolicyManager.getInstance().search(searchParams);
  }

  public List<String> getApprovalRuleEntity(String modelname, String policyLevel,
                                            boolean isAllScope) throws ApprovalPolicyServiceException {
    // The service-level name maps onto the manager's getRuleEntity with the same three arguments.
    return ApprovalPolicyManager.getInstance().getRuleEntity(modelname, policyLevel, isAllScope);
  }

  public List<String> getDatasetNames(String ApprovalPolicyName)
    throws ApprovalPolicyServiceException {
    // The policy name is passed as given, with no null or empty check here.
    return ApprovalPolicyManager.getInstance().getDatasetName(ApprovalPolicyName);
  }

  public List<ApprovalPolicy> getApprovalPolicies(String approvalPolicyName)
    throws ApprovalPolicyServiceException {
    return ApprovalPolicyManager.getInstance().getApprovalPolicies(approvalPolicyName);
  }

  public ApprovalPolicy getApprovalPolicy(String approvalPolicyName)
    throws ApprovalPolicyServiceException {
     // Uses the manager's cloned-object lookup, unlike getApprovalPolicies, which uses the
     // manager's plain list lookup.
     return ApprovalPolicyManager.getInstance().getApprovalPolicyAsClonedObject(approvalPolicyName);
  }
  
  /**
   * Declared to throw Exception, so any failure of approvalInstanceComplete reaches the caller
   * unwrapped. The policy methods instead declare ApprovalPolicyServiceException.
   */
  public void updateApprovalResult(String id, String outcome) throws Exception {
	  ApprovalManager.getInstance().approvalInstanceComplete(id, outcome);
  }
}
