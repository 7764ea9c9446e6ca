// Stand-in for oracle.bpel.services.workflow.verification.IWorkflowContext, from the BPEL workflow client API (no registry serves it).
package oracle.bpel.services.workflow.verification;

/** A user's session with the workflow server. */
public interface IWorkflowContext {
}
