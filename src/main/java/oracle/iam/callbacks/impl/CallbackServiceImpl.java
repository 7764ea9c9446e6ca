/*
 * Returns the failed callback invocation results for one request by delegating to the result DAO
 * that CallbackHelper supplies.
 */
package oracle.iam.callbacks.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.callbacks.api.CallbackService;
import oracle.iam.callbacks.common.CallbackHelper;
import oracle.iam.callbacks.dao.CallbackResultDAO;
import oracle.iam.callbacks.exception.CallbackException;
import oracle.iam.callbacks.vo.CallbackInvocationResult;

/**
 * Implements callback processing services.
 * 
 */
public class CallbackServiceImpl implements CallbackService, Serializable {

    /*
     * (non-Javadoc)
     * 
     * @see oracle.iam.callbacks.api.CallbackService#getCallbackFailures(java.
     * lang.String)
     */
    @Override
    public List<CallbackInvocationResult> getCallbackFailures(String requestId)
            throws CallbackException {

        List<CallbackInvocationResult> results = new ArrayList<CallbackInvocationResult>();
        CallbackResultDAO dao = CallbackHelper.getCallbackResultDAO();
        // The empty list created above is replaced here, so the caller receives the DAO's list as
        // returned, with no copying or filtering.
        results = dao.getFailedResultsForRequest(requestId);

        return results;
    }

}
