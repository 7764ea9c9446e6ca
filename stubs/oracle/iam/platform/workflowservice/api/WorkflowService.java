// Stand-in for the host platform's workflow service (oracle.iam.platform.workflowservice.api.WorkflowService).
package oracle.iam.platform.workflowservice.api;

import java.util.List;

import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;
import oracle.soa.management.facade.Composite;

/**
 * The workflows (approval composites) that the platform knows, and their registrations.
 */
public interface WorkflowService {

    List<WorkflowDefinition> getAllWorkflowDefinitions();

    List<WorkflowDefinition> getAllDisabledWorkflows() throws IAMWorkflowException;

    List<WorkflowDefinition> getWorkflowDefinitions(String type, String pattern) throws IAMWorkflowException;

    WorkflowDefinition getWorkflowDefinition(String name) throws IAMWorkflowException;

    WorkflowDefinition getRegisteredWFDefinition(String name) throws IAMWorkflowException;

    /** Starts an instance of the composite with the payload; gives back the instance id. */
    String initiate(String compositeName, String payload) throws IAMWorkflowException;

    /** Withdraws the workflow of the request. */
    void withdraw(String requestId) throws IAMWorkflowException;

    /** Closes the workflow of the request. */
    void close(String requestId) throws IAMWorkflowException;

    void registerWorkFlowDefinition(WorkflowDefinition definition) throws IAMWorkflowException;

    /** Registers the workflow of the name. */
    void registerWorkFlowDefinition(String name) throws IAMWorkflowException;

    void registerWFDefinitionNoMapping(WorkflowDefinition definition) throws IAMWorkflowException;

    boolean disableWorkflowDefinition(String name) throws IAMWorkflowException;

    void enableWorkFlowDefinition(String name) throws IAMWorkflowException;

    List<Composite> getAllSOAComposites() throws IAMWorkflowException;

    List<Composite> getAllSOACompositesByType(String property, String value) throws IAMWorkflowException;

    List<Composite> getAllSOADefaultCompositesByType(String property, String value) throws IAMWorkflowException;

    boolean isApprovalTaskAssigned(String requestId, boolean onlyPendingTask) throws IAMWorkflowException;

    /** Whether the workflow task of the given number is assigned to the user. */
    boolean isTaskAssignedToUser(int taskNumber, String userKey) throws IAMWorkflowException;

    /** Completes the workflow task of the id, as the user, with the outcome. */
    void completeTask(String taskId, String user, String outcome) throws IAMWorkflowException;

    /** Hands the workflow tasks of the ids to the assignee, a user or a group as its type says. */
    void reassignTasks(List<String> taskIds, String assignee, String assigneeType) throws IAMWorkflowException;
}
