package oracle.iam.callbacks.api;

import java.util.List;
import oracle.iam.callbacks.exception.CallbackException;
import oracle.iam.callbacks.vo.CallbackInvocationResult;

/**
 * Service that reads the call-backs of a request that could not be delivered.
 */
public interface CallbackService {

    /**
     * requestId selects the request whose undelivered call-backs are listed.
     */
    List<CallbackInvocationResult> getCallbackFailures(String requestId) throws CallbackException;
}
