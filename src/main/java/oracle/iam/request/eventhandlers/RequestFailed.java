/*
 * Failure handler that records why a request's orchestration failed and moves the request, and
 * every request depending on it, to a final stage. execute reads the request key from the context
 * and asks the orchestration engine for the failure reason. It stores that reason's cause message,
 * or the top-level message when there is no cause, then sets the stage and stamps the end date.
 * failDependentRequests then fails each dependent request and completes its waiting event with an
 * EventFailedException. The handler answers CANCEL for a request that has a parent and COMPENSATE
 * otherwise.
 */
package oracle.iam.request.eventhandlers;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.spi.FailedHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.FailedEventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.exception.RequestPostProcessingFailedException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestEngine;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.vo.Request;

/**
* This class handles the failed request from the core framework
*/
public class RequestFailed extends RequestEventHandler implements FailedHandler {

    // constructor
    public RequestFailed() {
        super();
    }

    /* (non-Javadoc)
    * @see oracle.iam.platform.kernel.spi.FailedHandler#cancel(long, long)
    */
    public boolean cancel(long processInstanceKey, long eventKey) {
        // Always returns false, so a failed event is never cancelled through this method.
        return false;
    }

    /*
    * @see oracle.iam.platform.kernel.spi.FailedHandler#execute(long, long,
    * oracle.iam.platform.kernel.vo.Orchestration)
    */
    public FailedEventResult execute(long processInstanceKey, long eventKey, Orchestration orchestration) {
        // A missing or empty key in the context gives 0, and every repository call below then uses
        // that 0.
        long reqKey = this.getRequestKeyFromContext();

        RequestRepository reqRepository = RequestRepository.getInstance();
        try {
            OrchestrationEngine orchestrationEngine =
                Platform.getService(OrchestrationEngine.class);

            Throwable exception = orchestrationEngine.getFailureReason(processInstanceKey);
            Throwable cause = null;
            String error = null;
            // update the failure reason into the request database
            if (exception != null) {
                // The cause's message wins over the outer message, and a null message at either
                // level leaves the stored error untouched. Once a cause exists, the outer message
                // is never used, even when the cause's message is null.
                cause = exception.getCause();
                if (cause != null) {
                    error = cause.getMessage();
                    if (error != null) {
                        reqRepository.updateRequestWithError(String.valueOf(reqKey), error);
                    }
                } else {
                    error = exception.getMessage();
                    if (error != null) {
                        reqRepository.updateRequestWithError(String.valueOf(reqKey), error);
                    }
                }
            }

            // update the stage of the request
            // If the failure is caused by a RequestPostProcessingFailedException, the request
            // is completed with errors. Else the request is failed.
            if (cause != null && cause instanceof RequestPostProcessingFailedException) {
                // Only a direct cause is tested. If the engine's exception wraps a
                // RequestPostProcessingFailedException one level deeper, the request is marked
                // "Request Failed" instead.
                RequestEngine.updateRequestStageAndStatus(reqKey, "Request Completed with Errors");
            } else {
                RequestEngine.updateRequestStageAndStatus(reqKey, "Request Failed");
            }
            // The end date is stamped on both branches, after the status change.
            reqRepository.updateRequestEndDate(reqKey, new Date(System.currentTimeMillis()));

            // The request is reloaded after the updates, so its ID and parent come from stored
            // data when dependents are failed.
            Request request = reqRepository.getRequest(reqKey);
            failDependentRequests(request);

            // A child request answers CANCEL rather than COMPENSATE, so compensation is requested
            // only for requests without a parent.
            if (request.getParentRequest() != null) {
                return new FailedEventResult(FailedEventResult.Response.CANCEL);
            }
        } catch (RequestServiceException rse) {
            // Only RequestServiceException is handled here. It is logged under message IAM-2050050
            // and rethrown as an EventFailedException tied to this process instance.
            String errorMessage = LRB.DEFAULT.getString("IAM-2050050", new Serializable[] { rse.getMessage() });
            RequestLogger.LOGGER.log(Level.SEVERE, errorMessage, rse);
            throw new EventFailedException(processInstanceKey, "Failed in RequestFailed Handler", rse);
        }

        return new FailedEventResult(FailedEventResult.Response.COMPENSATE);
    }


    /* (non-Javadoc)
    * @see oracle.iam.platform.kernel.spi.FailedHandler#execute(long, long, oracle.iam.platform.kernel.vo.BulkOrchestration)
    */
    public FailedEventResult execute(long processInstanceKey, long eventKey, BulkOrchestration bulkOrchestration) {
        // Bulk failures get a null result rather than a response.
        return null;
    }

    /* (non-Javadoc)
    * @see oracle.iam.platform.kernel.spi.FailedHandler#initialize(java.util.HashMap)
    */
    public void initialize(HashMap<String, String> params) {
    }

    /**
     * Marks each dependent of the given request as "Request Failed" and ends its pending event
     * with a failure that names both request IDs.
     */
    private void failDependentRequests(Request request) throws RequestServiceException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        // Dependents are found by the request's ID string, while the stage updates below use each
        // dependent's numeric key.
        List<Request> dependentRequests = requestRepository.getDependentRequests(request.getRequestID());
        for (Request dependentRequest : dependentRequests) {
            RequestEngine.updateRequestStageAndStatus(dependentRequest.getRequestKey(), "Request Failed");
            // The order is the dependent's ID first and the failed request's ID second, for
            // messages IAM-2050601 and IAM-2050126.
            Serializable[] params = { dependentRequest.getRequestID(), request.getRequestID() };
            Exception exp =
                new RequestServiceException("IAM-2050601", LRB.DEFAULT.getString("IAM-2050601",
                                                                                  params), params);
            OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
            EventFailedException evEx =
                new EventFailedException("IAM-2050126", params, exp);
            // The dependent's own orchestration and event IDs are used, so it is the dependent's
            // waiting event that receives the failure, not this one.
            orchEngine.setEventResult(dependentRequest.getOrchID(), dependentRequest.getEventID(), evEx);
        }
    }
}
