package oracle.iam.api;

import oracle.iam.exception.OIMServiceException;
import oracle.iam.request.vo.RequestData;
import oracle.iam.vo.OperationResult;

/**
 * Top-level service that hands an operation to the request engine, directly or through a request.
 */
public interface OIMService {

    /**
     * How the caller wants the operation carried out: directly, through a request, or whichever
     * the caller's rights allow.
     */
    enum Intent {
        ANY,
        DIRECT,
        REQUEST
    }

    OperationResult doOperation(RequestData requestData, OIMService.Intent intent) throws OIMServiceException;
}
