/*
 * Internal request operations over the request engine and repository. Most methods fetch the
 * singleton RequestEngine or RequestRepository on each call and delegate to it. Several first load
 * the request by its ID only to obtain its numeric request key, then act by that key. The two
 * pending-account methods share one repository search. The beneficiary-list method maps the login
 * user's permission on a request to a view scope before deciding which beneficiary keys to return,
 * and it reads the login user's identity from ContextManager user preferences.
 */
package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;

import oracle.iam.exception.OIMServiceException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.request.api.RequestInternalService;
import oracle.iam.request.exception.AccessDeniedException;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestSearchCriteria;
import oracle.iam.request.vo.RequestTemplateAttribute;

public class RequestInternalServiceImpl implements RequestInternalService {



    private static final String JAXB_REQ_DATASET_PACKAGE = "oracle.iam.request.dataset.vo";
    private final String CREATE_USER_DATASET = "CreateUserDataSet";
    private final String CREATE_USER_DATASET_PATH = "/metadata/iam-features-requestactions/model-data/CreateUserDataSet.xml";

    private final String MODIFY_USER_DATASET = "ModifyUserDataset";
    private final String MODIFY_USER_DATASET_PATH = "/metadata/iam-features-requestactions/model-data/ModifyUserDataset.xml";
    private JAXBContext datasetJAXBContext = null;


    /**
     * Decrypts the data of the request the engine returns, in place, only when a request was
     * found; otherwise null is returned.
     */
    public Request getCompleteRequestData(String reqID) throws RequestServiceException, NoRequestPermissionException {
        RequestEngine engine = RequestEngine.getfeatureEngine();
        Request req = engine.getRequestClone(reqID);
        if (req != null)
            engine.decryptRequestData(req);
        return req;
    }

    /**
     * The repository updates by request key, so the request is loaded first to turn the ID into
     * that key, which is then passed as a string.
     */
    public void updateRequestWithError(String requestId, String errorMessage) throws RequestServiceException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        Request request = requestRepository.getRequest(requestId);
        requestRepository.updateRequestWithError(String.valueOf(request.getRequestKey()), errorMessage);
    }

    @Override
    public void updateRequestStatus(String requestID, String status) throws RequestServiceException {
        RequestEngine engine = RequestEngine.getfeatureEngine();
        engine.updateRequestStatusInternal(requestID, status);

    }

    /**
     * Uses the same ID-to-key lookup as updateRequestWithError, then runs the engine's static
     * stage-and-status update on the long key value.
     */
    @Override
    public void updateRequestStageAndStatus(String requestID, String status) throws RequestServiceException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        Request request = requestRepository.getRequest(requestID);
        RequestEngine.updateRequestStageAndStatus(request.getRequestKey().longValue(), status);
    }

    @Override
    public Request getRequest(Long requestKey) throws RequestServiceException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        return requestRepository.getRequestCloneWithTxn(requestKey);
    }

    public void setDependsOnRequest(String requestId, String dependsOnRequestId) throws RequestServiceException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        requestRepository.updateDependsOnRequest(requestId, dependsOnRequestId);

    }

    /**
     * Loads the request to get its key, since the repository update takes the key rather than the
     * ID.
     */
    @Override
    public void updateRequestEventID(String requestId, long eventId) throws RequestServiceException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        Request request = requestRepository.getRequest(requestId);
        requestRepository.updateRequestEventID(request.getRequestKey(), eventId);
    }

    @Override
    public void resumeOrchestration(String requestId) throws RequestServiceException {
        RequestEngine engine = RequestEngine.getfeatureEngine();
        engine.resumeOrchestration(requestId);
    }

    @Override
    public String createRequest(String requesterKey, RequestData requestData) throws RequestServiceException,
                                                                                     InvalidRequestException,
                                                                                     BulkEntitiesAddException,
                                                                                     BulkBeneficiariesAddException,
                                                                                     InvalidRequestDataException {
        // Only the generated request ID of the engine's new request is returned; engine exceptions
        // propagate unchanged.
        RequestEngine reqEngine = RequestEngine.getfeatureEngine();
        Request request = reqEngine.createRequest(requesterKey, requestData);
        return request.getRequestID();
    }

    @Override
    public void updateRequestData(String reqId, List<RequestBeneficiaryEntity> beneficiaryEntities,
                                  List<RequestEntity> entities) throws RequestServiceException,
                                                                       InvalidRequestDataException {
        RequestEngine reqEngine = RequestEngine.getfeatureEngine();
        // Delegates with the fixed trailing arguments null, false and true, so callers of this
        // method cannot vary them.
        reqEngine.updateRequestData(reqId, beneficiaryEntities, entities, null, false, true);
    }

    @Override
    public void invokeProvideInformationWorkflow(String reqId) throws RequestServiceException {
        ApprovalManager approvalManager = ApprovalManager.getInstance();
        approvalManager.initiateProvideInformationWorkflow(reqId);

    }

    public boolean isAccountRequestPending(String beneficiaryKey,
                                           String appInstanceKey) throws RequestServiceException {

        // Only reqID is asked for because the method needs just whether any row matched, not the
        // request contents.
        Set<String> returnAttributes = new HashSet<String>();
        returnAttributes.add("reqID");
        List<Request> requests =
            searchPendingAccountRequests(beneficiaryKey, appInstanceKey, returnAttributes);

        // A null search result counts as no pending request.
        return requests != null && requests.size() > 0;
    }

    @Override
    public List<Request> getPendingAccountRequests(String beneficiaryKey,
                                                   String appInstanceKey) throws RequestServiceException {
        // Passing null return attributes leaves the attribute choice to the repository; an empty
        // or null result is reported as null, never as an empty list.
        List<Request> requests = searchPendingAccountRequests(beneficiaryKey, appInstanceKey, null);
        if (requests != null && requests.size() != 0) {
            return requests;
        }
        return null;
    }

    private List<Request> searchPendingAccountRequests(String beneficiaryKey,
                                                       String appInstanceKey,
                                                       Set<String> returnAttributes) throws RequestServiceException {
        // A request matches only when all three equality tests hold; for example, app instance 7,
        // beneficiary 42 and state PENDING must all match the same request. The search runs in the
        // Internal context with no config parameters.
        RequestSearchCriteria searchCriteria = new RequestSearchCriteria(RequestSearchCriteria.Operator.AND);
        searchCriteria.addExpression("ApplicationInstanceKey", appInstanceKey,
                                     RequestSearchCriteria.Operator.EQUAL);
        searchCriteria.addExpression("beneficiaryKey", beneficiaryKey,
                                     RequestSearchCriteria.Operator.EQUAL);
        searchCriteria.addExpression("requestState", "PENDING",
                                     RequestSearchCriteria.Operator.EQUAL);
        RequestRepository requestRepository = RequestRepository.getInstance();
        List<Request> requests =
            requestRepository.search(searchCriteria, returnAttributes, null, "Internal");
        return requests;
    }

    @Override
    public void closeRequest(String reqId) throws RequestServiceException, AccessDeniedException {

        RequestEngine engine = RequestEngine.getfeatureEngine();
        engine.closeRequestInternal(reqId);
    }

    /**
     * View scope derived from the login user's permission string in
     * getLoginUserAuthorizedRequestBeneficiaryIds.
     */
    private enum RequestViewAccessType {
        NO_ACCESS, FULL_ACCESS, DELEGATED_ADMIN_ACCESS, BENEFICIARY_ACCESS;
    }

    /**
     * The requester is the login user from the context. The request type taken from the data
     * selects the request model passed to the engine's requester authorization check. Any result
     * other than NO_ACCESS counts as authorized, and an OIMServiceException from the check is
     * logged at SEVERE and rethrown wrapped in RequestServiceException.
     */
    public boolean isLoginUserAuthorizedToSubmitRequest(RequestData requestData) throws RequestServiceException {

        String loginUserKey =
            (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

        String requestType = RequestUtil.getInstance().getRequestType(requestData);

        RequestModel requestModel = RequestRepository.getInstance().getRequestModel(requestType);

        RequestEngine engine = RequestEngine.getfeatureEngine();

        RequestEngine.AuthzResult authzResult;

        try {
            authzResult =
                    engine.performAuthzChecksForRequester(requestData, loginUserKey, requestModel, false);
        } catch (OIMServiceException ex) {
            RequestLogger.LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            throw new RequestServiceException(ex);
        }

        return (RequestEngine.AuthzResult.NO_ACCESS != authzResult);
    }

    /**
     * Return values carry three meanings: null means every beneficiary is visible, an empty list
     * means none, and a non-empty list names the visible beneficiary keys. The raw request is
     * loaded from the repository, and the engine reports the login user's permission on it.
     */
    @Override
    public List<String> getLoginUserAuthorizedRequestBeneficiaryIds(String requestId) throws RequestServiceException {
        List<String> beneficiaryIds;
        RequestEngine engine = RequestEngine.getfeatureEngine();
        RequestRepository requestRepository = RequestRepository.getInstance();
        Request rawReqObj = requestRepository.getRequest(requestId);

        String permission = engine.loginUserPermissionsOnRequest(rawReqObj);

        RequestViewAccessType access;
        // Permission strings map to scopes. Admin, creator, approver, the certification viewer
        // string and Internal give full access. Beneficiary and target entity give beneficiary
        // access. An unknown string is logged at WARNING and, like null, gives no access.
        if (null == permission) {
            access = RequestViewAccessType.NO_ACCESS;
        } else if ("RequestAdmin".equals(permission)) {
            access = RequestViewAccessType.FULL_ACCESS;
        } else if ("RequestBeneficiary".equals(permission)) {
            access = RequestViewAccessType.BENEFICIARY_ACCESS;
        } else if ("RequestCreator".equals(permission)) {
            access = RequestViewAccessType.FULL_ACCESS;
        } else if ("RequestApprover".equals(permission)) {
            access = RequestViewAccessType.FULL_ACCESS;
        } else if ("TargetEntity".equals(permission)) {
            access = RequestViewAccessType.BENEFICIARY_ACCESS;
        } else if ("DelegatedAdmin".equals(permission)) {
            access = RequestViewAccessType.DELEGATED_ADMIN_ACCESS;
        } else if ("CertificatinoViewer".equals(permission)) {
            access = RequestViewAccessType.FULL_ACCESS;
        } else if ("Internal".equals(permission)) {
            access = RequestViewAccessType.FULL_ACCESS;
        } else {
            Serializable[] params = { permission };
            RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050152", params);
            access = RequestViewAccessType.NO_ACCESS;
        }

        // For any beneficiary type other than User, the scope only decides between none (empty
        // list) and all (null); no per-beneficiary filtering is done.
        if (!"User".equals(rawReqObj.getBeneficiaryType())) {
            return (RequestViewAccessType.NO_ACCESS == access) ?
                   Collections.<String>emptyList() :
                   null;
        }

        switch (access) {
        case NO_ACCESS:
            beneficiaryIds = Collections.emptyList();
            break;
        case FULL_ACCESS:
            // A top-level request shows all beneficiaries by returning null, while a request with
            // a parent returns the explicit keys of its own beneficiaries.
            if (null == rawReqObj.getParentRequest()) {
                // All beneficiaries.
                beneficiaryIds = null;
            } else {
                beneficiaryIds = new ArrayList<String>();

                for (Beneficiary benificiary : rawReqObj.getBeneficiaries()) {
                    beneficiaryIds.add(benificiary.getBeneficiaryKey());
                }
            }
            break;
        case DELEGATED_ADMIN_ACCESS:
            try {
                beneficiaryIds = new ArrayList<String>();
                // The beneficiaries come from the engine's basic request details rather than the
                // raw request; a NoRequestPermissionException there is logged at SEVERE and yields
                // an empty list instead of propagating.
                Request filteredRequest = engine.getBasicRequestDetails(requestId);
                for (Beneficiary benificiary : filteredRequest.getBeneficiaries()) {
                    beneficiaryIds.add(benificiary.getBeneficiaryKey());
                }
            } catch (NoRequestPermissionException e) {
                RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
                beneficiaryIds = Collections.emptyList();
            }
            break;
        case BENEFICIARY_ACCESS:
            beneficiaryIds = new ArrayList<String>();
            // The login user's key must be present in the context, since it is the receiver of
            // equals. For example, with login key 5 and beneficiaries 5 and 9 the result is [5]; a
            // key listed twice would be added twice.
            String loginUserKey =
                (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
            for (Beneficiary benificiary : rawReqObj.getBeneficiaries()) {
                if (loginUserKey.equals(benificiary.getBeneficiaryKey())) {
                    beneficiaryIds.add(loginUserKey);
                }
            }
            break;
        default:
            beneficiaryIds = Collections.emptyList();
            break;
        }

        return beneficiaryIds;
    }

    /**
     * Returns the value of the first template attribute named preventiveScanID, or null when none
     * exists; the value is cast to String, so a non-string value throws ClassCastException.
     */
    public String getRequestPreventiveScanId(String requestId) throws RequestServiceException {
        String PREVENTIVE_SCAN_ID = "preventiveScanID";
        RequestRepository requestRepository = RequestRepository.getInstance();

        Request reqObj = requestRepository.getRequest(requestId);
        reqObj.getTemplateAttributes().size();

        String preventiveScanId = null;
        for (RequestTemplateAttribute rta : reqObj.getTemplateAttributes()) {
            if (PREVENTIVE_SCAN_ID.equals(rta.getName())) {
                preventiveScanId = (String)rta.getValue();
                break;
            }
        }
        return preventiveScanId;
    }

	@Override
	public List<Request> getRequestsForUser(String userKey,
			RequestSearchCriteria srchCrit, HashMap<String, Object> configParams)
			throws RequestServiceException {
		
		// A missing user key is logged at SEVERE with message IAM-2050952 and rejected before any
		// search runs.
		if (userKey == null || userKey == "") {
			RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050952"));
			throw new RequestServiceException("IAM-2050952", LRB.DEFAULT.getString("IAM-2050952"), null);
		}

		RequestRepository requestRepository = RequestRepository.getInstance();

        // Unlike the pending-account search, this one passes the caller's criteria and config
        // parameters, plus the user key.
        List<Request> requests = requestRepository.search(srchCrit, null, configParams, "Internal", userKey);
        
        if (requests != null) {
            // Each returned request has its masked data removed and its context set to
            // DelegatedAdmin before the list is handed back; a null result is returned as is.
            for (Request request : requests ) {
            	 RequestEngine engine = RequestEngine.getfeatureEngine();				
                 engine.removeMaskedRequestData(request);
                 engine.setRequestContext(request, "DelegatedAdmin");
            }
        }

        return requests;
	}
	

    
   
}
