/*
 * Resolves the approval workflow ID for one request, fixed at construction, through the shared
 * WorkflowPolicyEvaluationUtil instance, and swaps in a configured default composite when policy
 * evaluation yields NO_MATCH_FOUND.
 */
package oracle.iam.request.approval.evaluation.impl;

import oracle.iam.platform.Platform;
import oracle.iam.request.approval.evaluation.IWorkflowEvaluationStrategy;
import oracle.iam.request.approval.evaluation.exception.WorkflowPolicyEvaluationException;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.vo.Request;

@SuppressWarnings("restriction")
public class WorkflowPolicyEvaluator implements IWorkflowEvaluationStrategy {

  private Request request;
  
  WorkflowPolicyEvaluator(Request request) {
    this.request = request;    
  }
  
  @Override
  public String evaluateWorkflowId() throws WorkflowPolicyEvaluationException {
    
    WorkflowPolicyEvaluationUtil wfUtil =
      WorkflowPolicyEvaluationUtil.getInstance();
    
    String workflowID = wfUtil.getApprovalWorkflowId(request);
    
    // NO_MATCH_FOUND comes back both when no policy applies and when the policy matched nothing,
    // so either case falls back to a default.
    if (workflowID != null && "NO_MATCH_FOUND".equals(workflowID))
      workflowID = getDefaultWorkflowID(wfUtil.isBulkRequest(request));
    
    RequestLogger.LOGGER.fine("WorkflowPolicyEvaluator returning " + workflowID + " Approval Workflow");
    
    return workflowID;    
  }
  
  /**
   * Bulk requests get the default request-approval composite; all others get the
   * operation-approval one.
   */
  private String getDefaultWorkflowID(boolean isBulk) {
    
    if(isBulk)
      return Platform.getConfiguration().getBPELConfig().getDefaultRequestApprovalComposite();
    
    return Platform.getConfiguration().getBPELConfig().getDefaultOperationApprovalComposite();
  }
}
