// Stand-in for oracle.bpel.services.workflow.client.WorkflowServiceClientFactory, from the BPEL workflow client API (no registry serves it).
package oracle.bpel.services.workflow.client;

import java.util.Map;
import java.util.logging.Logger;

/**
 * Makes clients of the workflow server. The workflow server is not part of this program and
 * can't be had, so the stand-in makes none and says so.
 */
public class WorkflowServiceClientFactory {

    public static IWorkflowServiceClient getWorkflowServiceClient(String type,
                                                                  Map<IWorkflowServiceClientConstants.CONNECTION_PROPERTY, String> properties,
                                                                  Logger logger) {
        throw new IllegalStateException("No workflow server is available for a " + type + " client");
    }
}
