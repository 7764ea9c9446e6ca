package oracle.iam.request.approval.evaluation;

/**
 * A way to find the approval workflow of a request: through the approval policies of its model or
 * through the workflow policies.
 */
public interface IWorkflowEvaluationStrategy {

    /**
     * Takes no arguments, so the request to evaluate is held by the strategy itself.
     */
    String evaluateWorkflowId() throws Exception;
}
