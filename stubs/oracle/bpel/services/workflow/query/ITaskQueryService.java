// Stand-in for oracle.bpel.services.workflow.query.ITaskQueryService, from the BPEL workflow client API (no registry serves it).
package oracle.bpel.services.workflow.query;

import oracle.bpel.services.workflow.verification.IWorkflowContext;

/** The workflow server's task query service. */
public interface ITaskQueryService {

    /** Ends a user's session with the workflow server. */
    void destroyWorkflowContext(IWorkflowContext context);
}
