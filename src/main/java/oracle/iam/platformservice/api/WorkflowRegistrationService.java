/*
 * Declares registering, enabling, disabling and listing workflow definitions, with
 * registerWFDefinitionNoMapping as a second way to register. Every method except
 * getAllWorkflowDefinitions declares IAMWorkflowException.
 */
package oracle.iam.platformservice.api;

import java.util.List;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;

/**
 * The registration of workflows with the workflow engine.
 */
public interface WorkflowRegistrationService {

    void registerWorkFlowDefinition(WorkflowDefinition workflowDefinition) throws IAMWorkflowException;

    boolean disableWorkflowDefinition(String name) throws IAMWorkflowException;

    List<WorkflowDefinition> getAllWorkflowDefinitions();

    /**
     * Enabling takes the definition as a String, while registering takes a WorkflowDefinition.
     */
    void enableWorkFlowDefinition(String workflowDefinition) throws IAMWorkflowException;

    void registerWFDefinitionNoMapping(WorkflowDefinition workflowDefinition) throws IAMWorkflowException;

    List<WorkflowDefinition> getWorkflowDefinitions(String type, String pattern) throws IAMWorkflowException;
}
