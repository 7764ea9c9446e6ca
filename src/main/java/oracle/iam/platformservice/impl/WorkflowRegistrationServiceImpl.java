/*
 * Exposes workflow definition registration, enabling, disabling and lookup by passing each call
 * straight to the platform WorkflowService. Every method fetches the service from Platform on each
 * call and adds no checks, so return values and IAMWorkflowException come through unchanged.
 */
package oracle.iam.platformservice.impl;

import java.util.List;

import oracle.iam.platform.Platform;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;
import oracle.iam.platformservice.api.WorkflowRegistrationService;

public class WorkflowRegistrationServiceImpl implements
        WorkflowRegistrationService {

	/**
	 * Delegates the whole definition unchanged; registerWFDefinitionNoMapping is the variant named
	 * for registering without mapping.
	 */
	@Override
	public void registerWorkFlowDefinition(WorkflowDefinition workflowDefinition) throws IAMWorkflowException {
	  WorkflowService service = Platform.getService((WorkflowService.class));
	  service.registerWorkFlowDefinition(workflowDefinition);		
	}

	@Override
	public boolean disableWorkflowDefinition(String name) throws IAMWorkflowException {
	  WorkflowService service = Platform.getService((WorkflowService.class));
	  return service.disableWorkflowDefinition(name);	
	}
	
	@Override
	public List<WorkflowDefinition> getAllWorkflowDefinitions(){
		WorkflowService service = Platform.getService((WorkflowService.class));
		return service.getAllWorkflowDefinitions();
	}

	@Override
	public void enableWorkFlowDefinition(String workflowDefinition)
			throws IAMWorkflowException {
	  WorkflowService service = Platform.getService((WorkflowService.class));
	  service.enableWorkFlowDefinition(workflowDefinition);	
		
	}

	@Override
	public void registerWFDefinitionNoMapping( WorkflowDefinition workflowDefinition )
			throws IAMWorkflowException {
	    WorkflowService service = Platform.getService((WorkflowService.class));
	    service.registerWFDefinitionNoMapping(workflowDefinition);		
	}
	
    /**
     * The type and pattern are passed through as is; how they are matched is up to
     * WorkflowService.
     */
    @Override
    public List<WorkflowDefinition> getWorkflowDefinitions(String type, String pattern ) throws IAMWorkflowException {
        WorkflowService service = Platform.getService((WorkflowService.class));
        return service.getWorkflowDefinitions(type, pattern);        
    }    
}
