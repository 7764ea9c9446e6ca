// Stand-in for oracle.bpel.services.workflow.client.IWorkflowServiceClient, from the BPEL workflow client API (no registry serves it).
package oracle.bpel.services.workflow.client;

/** Stand-in class; holds only the members that the project calls. */
public class IWorkflowServiceClient {
}
