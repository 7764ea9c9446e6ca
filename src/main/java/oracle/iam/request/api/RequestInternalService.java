/*
 * Declares operations on requests that are mostly keyed by string request ids: reading a request,
 * changing its status, stage, error, event and dependency, creating and updating request data,
 * listing pending account requests and checking what the logged-in user may submit. Every method
 * declares RequestServiceException, and some add narrower exceptions that callers can handle on
 * their own.
 */
package oracle.iam.request.api;

import java.util.HashMap;
import java.util.List;
import oracle.iam.request.exception.AccessDeniedException;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestSearchCriteria;

/**
 * Internal request service: operations on requests that other services of the product call without the authorization checks of the public request service.
 */
public interface RequestInternalService {

    Request getCompleteRequestData(String reqID) throws RequestServiceException, NoRequestPermissionException;

    void updateRequestWithError(String requestId, String errorMessage) throws RequestServiceException;

    void updateRequestStatus(String requestID, String status) throws RequestServiceException;

    void updateRequestStageAndStatus(String requestID, String status) throws RequestServiceException;

    /**
     * The only lookup by a numeric request key; the other methods take the request id as a string.
     */
    Request getRequest(Long requestKey) throws RequestServiceException;

    void setDependsOnRequest(String requestId, String dependsOnRequestId) throws RequestServiceException;

    /**
     * The event id is a primitive long, so unlike the string ids it can't be null.
     */
    void updateRequestEventID(String requestId, long eventId) throws RequestServiceException;

    void resumeOrchestration(String requestId) throws RequestServiceException;

    /**
     * Declares the most exceptions in this interface: bulk add failures for entities and for
     * beneficiaries are distinct from invalid request data, so callers can tell the cases apart.
     */
    String createRequest(String requesterKey, RequestData requestData) throws RequestServiceException, InvalidRequestException, BulkEntitiesAddException, BulkBeneficiariesAddException, InvalidRequestDataException;

    void updateRequestData(String reqId, List<RequestBeneficiaryEntity> beneficiaryEntities, List<RequestEntity> entities) throws RequestServiceException, InvalidRequestDataException;

    void invokeProvideInformationWorkflow(String reqId) throws RequestServiceException;

    /**
     * Gives a yes-or-no answer for the same beneficiary and application instance keys that
     * getPendingAccountRequests lists requests for.
     */
    boolean isAccountRequestPending(String beneficiaryKey, String appInstanceKey) throws RequestServiceException;

    List<Request> getPendingAccountRequests(String beneficiaryKey, String appInstanceKey) throws RequestServiceException;

    void closeRequest(String reqId) throws RequestServiceException, AccessDeniedException;

    boolean isLoginUserAuthorizedToSubmitRequest(RequestData requestData) throws RequestServiceException;

    List<String> getLoginUserAuthorizedRequestBeneficiaryIds(String requestId) throws RequestServiceException;

    String getRequestPreventiveScanId(String requestId) throws RequestServiceException;

    List<Request> getRequestsForUser(String userKey, RequestSearchCriteria srchCrit, HashMap<String, Object> configParams) throws RequestServiceException;
}
