package oracle.iam.callbacks.dao;

import java.util.ArrayList;
import java.util.List;

import oracle.iam.callbacks.vo.CallbackInvocationResult;

/**
 * Stores the results of call-back invocations for requests. The store is kept in memory for the
 * life of the server.
 */
public class CallbackResultDAO {

    private final List<CallbackInvocationResult> results = new ArrayList<CallbackInvocationResult>();

    /** The invocations for the request that did not succeed. */
    public synchronized List<CallbackInvocationResult> getFailedResultsForRequest(String requestId) {
        List<CallbackInvocationResult> failed = new ArrayList<CallbackInvocationResult>();
        for (CallbackInvocationResult result : results) {
            if (requestId != null && requestId.equals(result.getRequestId()) && !"SUCCESS".equalsIgnoreCase(result.getStatus())) {
                failed.add(result);
            }
        }
        return failed;
    }
}
