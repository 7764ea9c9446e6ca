package oracle.iam.request.api;

import java.io.Serializable;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.vo.RequestData;

/**
 * Request service for internal callers that act for a user who is not logged in, such as self registration.
 */
public interface UnauthenticatedInternalRequestService {

    RequestModel getModel(String modelName) throws RequestServiceException;

    /**
     * Returns the pre-populated value of one attribute of the named model, for the request data
     * given.
     */
    Serializable prePopulate(String attribute, String modelName, RequestData data) throws RequestServiceException;
}
