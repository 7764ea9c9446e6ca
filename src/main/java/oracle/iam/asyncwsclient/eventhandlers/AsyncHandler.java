package oracle.iam.asyncwsclient.eventhandlers;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;

import oracle.iam.asyncwsclient.impl.AsyncWSClientServiceImpl;
import oracle.iam.asyncwsclient.impl.PostProcessingRequest;
import oracle.iam.callbacks.common.CallbackHelper;
import oracle.iam.callbacks.common.CallbackLogger;
import oracle.iam.callbacks.vo.CallbackDestinations;
import oracle.iam.callbacks.vo.CallbackPayload;
import oracle.iam.request.vo.Request;

/**
 * Sends the post-processing callback of a request to the callback destinations, and sends a
 * stored callback payload (the XML form of a post-processing request) again.
 */
public class AsyncHandler {

    /**
     * Sends the post-processing request of the given request, correlated by process, event and
     * destination, to each callback destination; a destination that fails is logged, its call-back
     * kept as failed, and the others still get it.
     */
    public void invokeCallbacks(long processId, long eventId, Request callbackResult,
            HashMap<String, Serializable> params) {
        // One request object serves every destination, and only its correlation ID changes between
        // calls.
        PostProcessingRequest request = new PostProcessingRequest();
        request.setRequestID(callbackResult.getRequestID());
        for (CallbackDestinations dest : CallbackHelper.getCallbacksDAO().getCallbackDestinations()) {
            // Process 12, event 7 and destination 3 give "12:7:3".
            request.setCorrelationID(processId + ":" + eventId + ":" + dest.getCallbackDestinationId());
            try {
                AsyncWSClientServiceImpl.getInstance().processCallback(request, dest.getCallbackDestinationUrl(), null);
            } catch (Exception e) {
                Serializable[] args = { dest.getCallbackDestinationUrl() };
                CallbackLogger.LOGGER.log(Level.FINEST, "IAM-2030405", args);
                // kept for the retry job and the request's call-back failures
                try {
                    StringWriter payload = new StringWriter();
                    // Marshalled after the failed call, so the stored payload carries this
                    // destination's correlation ID. The static invokeCallbacks unmarshals it back
                    // into a request.
                    JAXBContext.newInstance(PostProcessingRequest.class).createMarshaller().marshal(request, payload);
                    CallbackHelper.getCallbacksDAO().addFailedCallback(dest.getCallbackDestinationId(), request.getCorrelationID(), payload.toString());
                    CallbackHelper.getCallbackResultDAO().addFailedResult(request.getRequestID(), request.getCorrelationID(), e.getMessage());
                } catch (Exception notKept) {
                    CallbackLogger.LOGGER.log(Level.SEVERE, notKept.getMessage(), notKept);
                }
            }
        }
    }

    /** Sends a stored payload to its destination; any failure is thrown to the caller. */
    public static void invokeCallbacks(CallbackPayload payload) throws Exception {
        String endPoint = null;
        // When several destinations share the ID, the last one's URL wins.
        for (CallbackDestinations dest : CallbackHelper.getCallbacksDAO().getCallbackDestinations()) {
            if (dest.getCallbackDestinationId() == payload.getCallbackDestinationId()) {
                endPoint = dest.getCallbackDestinationUrl();
            }
        }
        // When no destination matches, this throws before the payload is parsed.
        if (endPoint == null) {
            throw new IllegalStateException("No callback destination " + payload.getCallbackDestinationId());
        }
        PostProcessingRequest request = (PostProcessingRequest) JAXBContext.newInstance(PostProcessingRequest.class)
                .createUnmarshaller().unmarshal(new StringReader(payload.getPayload()));
        AsyncWSClientServiceImpl.getInstance().processCallback(request, endPoint, null);
    }
}
