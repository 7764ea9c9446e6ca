// Stand-in for oracle.bpel.services.workflow.client.IWorkflowServiceClient, from the BPEL workflow client API (no registry serves it).
package oracle.bpel.services.workflow.client;

import oracle.bpel.services.workflow.query.ITaskQueryService;

/** A client of the workflow server. */
public interface IWorkflowServiceClient {

    ITaskQueryService getTaskQueryService();
}
