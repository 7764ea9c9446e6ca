// Stand-in for oracle.bpel.services.workflow.client.IWorkflowServiceClientConstants, from the BPEL workflow client API (no registry serves it).
package oracle.bpel.services.workflow.client;

/** The names of the settings of a workflow client. */
public interface IWorkflowServiceClientConstants {

    /** How a client reaches the workflow server. */
    enum CONNECTION_PROPERTY {
        EJB_PROVIDER_URL, EJB_INITIAL_CONTEXT_FACTORY, EJB_SECURITY_CREDENTIALS, EJB_SECURITY_PRINCIPAL, MODE,
        SOAP_END_POINT_ROOT
    }
}
