// Stand-in for oracle.bpel.services.workflow.verification.IWorkflowContext, from the BPEL workflow client API (no registry serves it).
package oracle.bpel.services.workflow.verification;

/** Stand-in class; holds only the members that the project calls. */
public class IWorkflowContext {
}
