package oracle.iam.request.plugins.orchestration;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.Request;

/**
 * Base of the plug-ins that a request model names to prepare the orchestration of its requests.
 * A plug-in builds the orchestration and its parameters; by default it leaves a direct operation
 * direct and the request as it is.
 */
public abstract class RequestOrchestration {

    public abstract Orchestration createOrchestration(Request request) throws RequestServiceException;

    /**
     * The parameter values must be Serializable here, while the two hooks below take the map raw.
     */
    public abstract void updateOrchestrationParameters(Request request, HashMap<String, Serializable> orchParams) throws RequestServiceException;

    /** Whether a direct operation must go through a request all the same. */
    public boolean overrideDirectIntent(Request request, HashMap orchParams) throws RequestServiceException {
        // By default a direct operation stays direct; a subclass has to return true to force a
        // request.
        return false;
    }

    /** Updates the request from the parameters of its orchestration. */
    public void updateRequestWithOrchestrationParameters(Request request, HashMap orchParams) throws RequestServiceException {
    }
}
