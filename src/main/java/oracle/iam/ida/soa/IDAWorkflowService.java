package oracle.iam.ida.soa;

import java.util.List;
import java.util.Map;

import oracle.iam.ida.soa.payload.IdentityAuditRemediationTaskPayload;
import oracle.soa.management.facade.Composite;

/**
 * The workflow side of identity audit: opens the remediation tasks of policy violations in the
 * workflow composites, and completes and reassigns them.
 */
public interface IDAWorkflowService {

    /** Opens a remediation task for each payload, the payloads split in batches over threads; the number opened. */
    long createViolationRemediationTasks(List<IdentityAuditRemediationTaskPayload> payloads, int numberOfThreads,
        int batchSize);

    /**
     * In IDAWorkflowServiceImpl a workflow failure comes back as IllegalStateException.
     */
    void completeViolationRemediationTask(String taskId, String assignee, String outcome);

    /**
     * In IDAWorkflowServiceImpl the whole list goes to the workflow service in one call; a failure
     * comes back as IllegalStateException.
     */
    void reassignViolationRemediationTasks(List<String> taskIds, String assignee, String assigneeType);

    /** The identity audit composites whose names match the expression, by name. */
    Map<String, Composite> findIdentityAuditDefaultComposites(String searchExpression);
}
