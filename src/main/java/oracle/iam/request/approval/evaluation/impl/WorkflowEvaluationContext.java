/*
 * Chooses a workflow evaluation strategy once, at construction, from the workflow-policy setting,
 * and delegates evaluateWorkflowId to it.
 */
package oracle.iam.request.approval.evaluation.impl;

import oracle.iam.request.approval.evaluation.IWorkflowEvaluationStrategy;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.Request;

public class WorkflowEvaluationContext {
	private IWorkflowEvaluationStrategy workflowEvalStrategy;

	public WorkflowEvaluationContext(Request request, RequestModel model, boolean isOperationLevel) {
		// When workflow policies are disabled, the approval-policy evaluator also receives the
		// model and the operation-level flag.
		if (!RequestUtil.getInstance().isWorkflowPolicyEnabled()) {
			workflowEvalStrategy = new ApprovalPolicyEvaluator(request, model, isOperationLevel);
		} else {
			workflowEvalStrategy = new WorkflowPolicyEvaluator(request);
		}
	}

	public String evaluateWorkflowId() throws Exception {
		return workflowEvalStrategy.evaluateWorkflowId();
	}

}
