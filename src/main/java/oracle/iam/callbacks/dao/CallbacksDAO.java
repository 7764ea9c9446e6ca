package oracle.iam.callbacks.dao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.callbacks.vo.CallbackDestinations;
import oracle.iam.callbacks.vo.CallbackPayload;
import oracle.iam.callbacks.vo.FailedCallbacks;

/**
 * Stores the call-backs that could not be delivered, with their destinations and payloads, until a
 * retry delivers them. The store is kept in memory for the life of the server.
 */
public class CallbacksDAO {

    private final Map<Long, CallbackDestinations> destinations = new LinkedHashMap<Long, CallbackDestinations>();

    private final Map<String, FailedCallbacks> failedCallbacks = new LinkedHashMap<String, FailedCallbacks>();

    private final Map<Long, CallbackPayload> payloads = new LinkedHashMap<Long, CallbackPayload>();

    public synchronized List<CallbackDestinations> getCallbackDestinations() {
        return new ArrayList<CallbackDestinations>(destinations.values());
    }

    /** At most the given number of failed call-backs of the destination, oldest first. */
    public synchronized List<FailedCallbacks> getFailedCallbacks(long destinationId, long maxSize) {
        List<FailedCallbacks> result = new ArrayList<FailedCallbacks>();
        for (Iterator<FailedCallbacks> it = failedCallbacks.values().iterator(); it.hasNext() && result.size() < maxSize;) {
            FailedCallbacks callback = it.next();
            if (callback.getCallbackDestinationId() == destinationId) {
                result.add(callback);
            }
        }
        return result;
    }

    public synchronized CallbackPayload getCallbackPayload(long payloadId) {
        return payloads.get(Long.valueOf(payloadId));
    }

    /** Keeps a call-back that could not be delivered to the destination, with its payload. */
    public synchronized void addFailedCallback(long destinationId, String correlationId, String payload) {
        CallbackPayload kept = new CallbackPayload();
        long id = payloads.size() + 1L;
        while (payloads.containsKey(Long.valueOf(id))) {
            id++;
        }
        kept.setCallbackPayloadId(id);
        kept.setCallbackDestinationId(destinationId);
        kept.setPayload(payload);
        payloads.put(Long.valueOf(kept.getCallbackPayloadId()), kept);
        FailedCallbacks failed = new FailedCallbacks();
        failed.setCorrelationId(correlationId);
        failed.setCallbackDestinationId(destinationId);
        failed.setCallbackPayloadId(kept.getCallbackPayloadId());
        failedCallbacks.put(correlationId, failed);
    }

    public synchronized void deleteFailedCallbacks(String correlationId) {
        failedCallbacks.remove(correlationId);
    }

    public synchronized void deleteCallbackPayload(long payloadId) {
        payloads.remove(Long.valueOf(payloadId));
    }

    public synchronized void deleteCallbackDestination(long destinationId) {
        destinations.remove(Long.valueOf(destinationId));
    }
}
