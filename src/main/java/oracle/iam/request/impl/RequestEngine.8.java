package oracle.iam.request.impl;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.request.exception.AccessDeniedException;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.history.jaxb.RequestHistoryType;
import oracle.iam.request.history.jaxb.StatusChange;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.ApprovalData;
import oracle.iam.request.vo.BasicRequest;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.request.vo.RequestHistory;
import oracle.iam.request.vo.RequestStatusSummary;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;

/**
 * Carries out request operations for the logged-in user: reading child and dependent requests,
 * status history and target entities, and withdrawing or closing requests together with their
 * children and dependents.
 */
public class RequestEngine {

    /**
     * This method checks whether the current logged in user is the Approver for the specified request
     *
     * @param reqID request ID of request to be checked
     * @param onlyPendingTask flag to decide whether to check the current assignees
     *
     * @return true if user is an approver, false otherwise
     *
     * @throws RequestServiceException
     */
    public boolean hasApproverPermission(String reqID, boolean onlyPendingTask) throws RequestServiceException {
        WorkflowService wkflwsrvc = Platform.getService(WorkflowService.class);
        try {
            // onlyPendingTask is passed straight to the workflow service. Any workflow failure is
            // wrapped in a RequestServiceException coded IAM-2050073.
            return wkflwsrvc.isApprovalTaskAssigned(reqID, onlyPendingTask);
        } catch (IAMWorkflowException e) {
            Serializable[] params = new Serializable[]{reqID, e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050073", params), e);
            // The parameters are rebuilt so the thrown exception carries the localized message,
            // while the log entry keeps the plain one.
            params = new Serializable[]{reqID, e.getLocalizedMessage()};
            RequestServiceException requestServiceException = new RequestServiceException("IAM-2050073",
                    LRB.DEFAULT.getString("IAM-2050073", params), params, e);
            throw requestServiceException;
        }
    }

    /**
     * This method gets the child requests for parent request specified by reqID
     *
     * @param reqId parent request's ID whose child requests are to be retrieved
     *
     * @return List of child requests
     *
     * @throws RequestServiceException exception
     * @throws NoRequestPermissionException exception
     */
    public List<Request> getChildRequests(String reqId) throws RequestServiceException, NoRequestPermissionException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        Request reqObj = requestRepository.getRequestCloneWithTxn(reqId);
        // The permission lookup runs before the null check, so it receives reqObj even when no
        // request was found for the ID.
        String permissionType = loginUserPermissionsOnRequest(reqObj);
        if (permissionType != null) {
            if (reqObj != null) {
                populateRequestDetails(reqObj);
                // This narrows the child list held by reqObj for the logged-in user, using the
                // permission type just found. The list returned below is that narrowed list.
                RequestUtil.filterChildRequestByLoggedInUser(reqObj, permissionType, (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
                List<Request> childRequests = reqObj.getChildRequests();
                for (Request childRequest : childRequests) {
                    childRequest.getParentRequest();
                    List<Beneficiary> childBeneficiaries = childRequest.getBeneficiaries();
                    if (childBeneficiaries != null) {
                        for (Beneficiary childBen : childBeneficiaries) {
                            // Each child beneficiary's attributes are replaced by the user-details
                            // map, which is empty when the lookup failed.
                            childBen.setAttributes(getUserDetails(childBen.getBeneficiaryKey()));
                        }
                    }
                }
                return childRequests;
            } else {
                Serializable[] params = new Serializable[]{reqId};
                RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050072", params);
                throw new RequestServiceException("IAM-2050072", LRB.DEFAULT.getString("IAM-2050072", params), params);
            }
        } else {
            String loginUserKey = ((String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
            String displayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
            Serializable[] params = new Serializable[]{displayName, reqId};
            RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050075", params); //log warning
            throw new NoRequestPermissionException("IAM-2050075", LRB.DEFAULT.getString("IAM-2050075", params), params); //throw exception
        }
    }

    /**
     * This method retrieves the requests that depend on the specified request
     *
     * @param reqId the request ID whose dependent requests are to be
     * retrieved
     *
     * @return a List of dependent requests
     *
     * @throws RequestServiceException
     * @throws NoRequestPermissionException exception
     */

    public List<Request> getDependentRequests(String reqId) throws RequestServiceException, NoRequestPermissionException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        Request reqObj = requestRepository.getRequestCloneWithTxn(reqId);
        String permissionType = loginUserPermissionsOnRequest(reqObj);
        if (permissionType != null) {
            if (reqObj != null) {
                // reqObj serves only for the permission and existence checks. The dependents are
                // read from the repository by ID.
                return requestRepository.getDependentRequests(reqId);
            } else {
                Serializable[] params = new Serializable[]{reqId};
                RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050072", params);
                throw new RequestServiceException("IAM-2050072", LRB.DEFAULT.getString("IAM-2050072", params), params);
            }
        } else {
            String loginUserKey = ((String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
            String displayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
            Serializable[] params = new Serializable[]{displayName, reqId};
            RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050075", params); //log warning
            throw new NoRequestPermissionException("IAM-2050075", LRB.DEFAULT.getString("IAM-2050075", params), params); //throw exception
        }
    }

    /**
     * This method retrieves user attributes
     *
     * @param userKey user key of the user whose details are to be retrieved
     * @return the details in a hash map
     */

    private HashMap<String, Object> getUserDetails(String userKey) {
        HashMap<String, Object> details = new HashMap<String, Object>();
        try {
            Set<String> returnAttrs = new HashSet<String>();
            returnAttrs.add(UserManagerConstants.AttributeName.DISPLAYNAME.getId());
            returnAttrs.add(UserManagerConstants.AttributeName.EMAIL.getId());
            returnAttrs.add(UserManagerConstants.AttributeName.STATUS.getId());
            returnAttrs.add(UserManagerConstants.AttributeName.FIRSTNAME.getId());
            returnAttrs.add(UserManagerConstants.AttributeName.LASTNAME.getId());
            returnAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
            // This attribute is requested by its literal name, not through a UserManagerConstants
            // ID.
            returnAttrs.add("Organization Name");
            UserManagerInternal userManagerInternal = Platform.getService(UserManagerInternal.class);
            User userVO = userManagerInternal.getDetails(userKey, returnAttrs, false);
            details.putAll(userVO.getAttributes());
            // The display name can come back as a map of variants. Only its "base" entry is kept,
            // so {"base": "X", ...} becomes "X".
            if (details.get(UserManagerConstants.AttributeName.DISPLAYNAME.getId()) instanceof Map) {
                details.put(UserManagerConstants.AttributeName.DISPLAYNAME.getId(), ((Map) details.get(UserManagerConstants.AttributeName.DISPLAYNAME.getId())).get("base"));
            }
        } catch (Exception e) {
            /*
             * This catch block prevents ANY exception type to cause trouble.
            */
        }
        return details;
    }

    /**
     * This method retrieves the catalog item of the given entity, if there is one
     */
    private HashMap<String, Object> getCatalogDetails(OIMType entityType, String entityKey, Long id,
            OperationContext opContext) {


        // The map is empty when there is no catalog item or the lookup fails. Otherwise it holds
        // exactly one entry, under "catalog".
        HashMap<String, Object> catalogDetails = new HashMap<String, Object>();
        try {
            CatalogService catalog = Platform.getService(CatalogService.class);
            Catalog c = catalog.getCatalogItemDetails(null, entityKey, entityType, opContext);
            if (c != null) {
                catalogDetails.put("catalog", c);
            }
        } catch (Exception e) {
            /*
             * This catch block prevents ANY exception type to cause trouble.
            */
        }

        return catalogDetails;
    }
    /**
     * This method populates the requester and beneficiary user details and loads
     * the entity data of the request
     *
     * @param reqObj request object whose details are to be retrieved
     */

    private void populateRequestDetails(Request reqObj) {
        ((BasicRequest) reqObj).setAttributes(getUserDetails(reqObj.getRequesterKey()));
        List<ApprovalData> approvalDataList = reqObj.getApprovalData();
        reqObj.getApprovalData().size();
        if (approvalDataList != null) {
            for (ApprovalData data : approvalDataList) {
            }
        }
        // Each beneficiary's attributes are replaced with user details. The walk then visits every
        // target entity and attribute, including one level of child attributes. The bare getter
        // calls keep no result and are made only for their access.
        List<Beneficiary> beneficiaries = reqObj.getBeneficiaries();
        if (beneficiaries != null) {
            for (Beneficiary beneficiary : beneficiaries) {
                beneficiary.getRequest();
                beneficiary.setAttributes(getUserDetails(beneficiary.getBeneficiaryKey()));
                List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
                if (entities != null) {
                    for (RequestBeneficiaryEntity entity : entities) {
                        List<RequestBeneficiaryEntityAttribute> attrs = entity.getEntityData();
                        if (attrs != null) {
                            for (RequestBeneficiaryEntityAttribute attr : attrs) {
                                if (attr.hasChild()) {
                                    List<RequestBeneficiaryEntityAttribute> childAttrs = attr.getChildAttributes();
                                    for (RequestBeneficiaryEntityAttribute childAttr : childAttrs) {
                                        childAttr.getEntity();
                                        childAttr.getParentAttribute();
                                    }
                                }
                                attr.getParentAttribute();
                                attr.getEntity();
                            }
                        }
                    }
                }
            }
        }
        reqObj.getChildRequests();
        List<RequestEntity> entities = reqObj.getTargetEntities();
        if (entities != null) {
            for (RequestEntity entity : entities) {
                entity.getRequest();
                List<RequestEntityAttribute> attrs = entity.getEntityData();
                if (attrs != null) {
                    for (RequestEntityAttribute attr : attrs) {
                        if (attr.hasChild()) {
                            List<RequestEntityAttribute> childAttrs = attr.getChildAttributes();
                            for (RequestEntityAttribute childAttr : childAttrs) {
                                childAttr.getEntity();
                                childAttr.getParentAttribute();
                            }
                        }
                        attr.getParentAttribute();
                        attr.getEntity();
                        // Values are read only for multi-valued attributes.
                        if (attr.isMultiValued()) {
                            attr.getValues();
                        }
                    }
                }
            }
        }
    }

    /**
     * This method retrieves request status summary of a specified request
     *
     * @param reqId request ID of the request whose status summary has to be
     * retrieved
     *
     * @return request status summary of the request in the form of an array
     *
     * @throws RequestServiceException
     */

    public RequestStatusSummary[] getRequestStatusSummary(String reqId) throws RequestServiceException {
        Session session = Platform.getToplinkSession();
        ExpressionBuilder request = new ExpressionBuilder();
        RequestRepository requestRepository = RequestRepository.getInstance();
        Request req = requestRepository.getRequest(reqId);

        // The history is matched on the internal request key, not the request ID string, and only
        // status-type modifications are selected.
        Expression where = request.get("requestKey").equal(req.getRequestKey());
        Expression newExpr = new ExpressionBuilder().get("modificationType").equal(RequestHistory.STATUS_MODIFICATION_TYPE);
        where = where.and(newExpr);

        ReadAllQuery requestsHistQuery = new ReadAllQuery(RequestHistory.class);
        requestsHistQuery.setSelectionCriteria(where);
        // The newest change comes first, so the returned array runs from latest to earliest.
        requestsHistQuery.addDescendingOrdering("modifiedOn");

        List<RequestHistory> reqHistList = (List) session.executeQuery(requestsHistQuery);

        List<RequestStatusSummary> statusSummary = new ArrayList();
        for (RequestHistory reqH : reqHistList) {
            RequestHistoryType histVo = reqH.getModificationsVo();
            // History rows without a status change are dropped, so the array can be shorter than
            // the rows read. It is empty, never null, when none qualify.
            if (histVo.getStatusChange() != null) {
                StatusChange statusChnage = histVo.getStatusChange();
                RequestStatusSummary summary = new RequestStatusSummary();
                summary.setStatus(statusChnage.getNewStatus());
                // Every summary gets the same submitted-on value, the request's creation date.
                // Only modified-on, status and stage differ per row.
                summary.setSubmittedOn(req.getCreationDate());
                summary.setModifiedOn(reqH.getModifiedOn());
                summary.setStage(statusChnage.getNewStage());
                statusSummary.add(summary);
            }
        }
        return statusSummary.toArray(new RequestStatusSummary[statusSummary.size()]);
    }

    /**
     * This method retrieves the target entities for the specified request
     *
     * @param reqID request ID of the request whose target entities are to be
     * retrieved
     *
     * @return List of request entities that are associated with request
     *
     * @throws RequestServiceException
     */

    public List<RequestEntity> getRequestEntities(String reqID) throws RequestServiceException {
        Session session = Platform.getToplinkSession();
        ExpressionBuilder request = new ExpressionBuilder();
        Expression where = request.get("reqID").equal(reqID);
        Request reqObj = (Request) session.readObject(BasicRequest.class, where);
        // Request data is decrypted before the target entities are handed out.
        decryptRequestData(reqObj);
        List<RequestEntity> entities = reqObj.getTargetEntities();
        for (int i = 0; i < entities.size(); i++) {
            RequestEntity ent = entities.get(i);
            List<RequestEntityAttribute> entAttr = ent.getEntityData();
            for (int j = 0; j < entAttr.size(); j++) {
                RequestEntityAttribute attribute = entAttr.get(j);
            }
        }
        return entities;
    }

    /**
     * Parses request history XML into its JAXB value object
     */
    private RequestHistoryType getHistoryVo(String histXML) throws RequestServiceException {
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance("oracle.iam.request.history.jaxb");
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            // DTDs and external entities are not resolved
            XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader xmlStreamReader = xmlInputFactory.createXMLStreamReader(new StringReader(histXML));
            // Unmarshalling against a declared type binds the root element to RequestHistoryType
            // whatever its element name is.
            JAXBElement jxbEleme = unmarshaller.unmarshal(xmlStreamReader,
                    RequestHistoryType.class);
            RequestHistoryType history = (RequestHistoryType) jxbEleme.getValue();
            return history;
        } catch (JAXBException | XMLStreamException e) {
            // The thrown exception carries the localized message, while the log line above uses
            // getMessage.
            Serializable[] params = new Serializable[]{
                e.getLocalizedMessage()
            };
            RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050071", new Object[]{e.getMessage()}),
                    e);


            throw new RequestServiceException("IAM-2050071",
                    LRB.DEFAULT.getString("IAM-2050071", params),
                    params, e);
        }
    }

    /**
     * This method is used for withdrawing a request
     * If the request is a parent then the child requests
     * are withdrawn as well recursively
     *
     * @param reqId request ID of the request that has to be withdrawn
     *
     * @throws RequestServiceException
     * @throws AccessDeniedException
     */

    public void withdrawRequest(String reqId) throws RequestServiceException, AccessDeniedException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        Request request = requestRepository.getRequest(reqId);
        Long requestCurrentStage = getRequestStagesMap().get("Request Withdrawn");

        // The withdrawn stage ID comes from the stage map. A request already at that stage returns
        // at once with no permission check and no exception. Repeated calls are therefore
        // harmless, and a request reached again through a child or dependent chain is not
        // processed twice.
        if (!requestCurrentStage.equals(request.getRequestStage())) {
            try {
                checkIfOperationIsAllowed("withdraw", request);

                if (request.isParent().equalsIgnoreCase("true")) {
                    List<Request> childRequests = null;
                    try {
                        // Children come from getChildRequests. That method runs the permission
                        // check again and passes the list through RequestUtil for the logged-in
                        // user, so only what that call returns is withdrawn.
                        childRequests = getChildRequests(reqId);
                    } catch (NoRequestPermissionException NRPE) {
                        RequestLogger.LOGGER.log(Level.SEVERE, NRPE.getMessage(), NRPE);
                        throw new AccessDeniedException(NRPE.getLocalizedMessage(), NRPE);
                    }
                    for (Request childRequest : childRequests) {
                        try {
                            // This recursion withdraws each child, with its own children and
                            // dependents. The first failure stops the loop and is reported under
                            // IAM-2050224 with the parent ID, child ID and child status. The
                            // original RequestServiceException is logged but not attached as the
                            // cause.
                            withdrawRequest(childRequest.getRequestID());
                        } catch (RequestServiceException RSE) {
                            String loginUserKey = ((String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
                            String loginUserDisplayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
                            Serializable[] params = new Serializable[]{loginUserDisplayName, "withdraw", reqId, childRequest.getRequestID(), childRequest.getRequestStatus()};
                            RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050224", params), RSE);
                            throw new RequestServiceException("IAM-2050224", LRB.DEFAULT.getString("IAM-2050224", params), params);
                        }
                    }
                }
                // Order matters. Children go first, then dependents, then the running processes
                // are stopped. The stage and status are written last, so the request is only
                // marked withdrawn once everything below it went through. A failure part-way
                // leaves this request unmarked, but any children or dependents already withdrawn
                // stay withdrawn.
                withdrawDependentRequests(reqId);
                stopRequestProcesses(request, "withdraw");
                updateRequestStageAndStatus(request.getRequestKey(), "Request Withdrawn");

            } catch (AccessDeniedException ADE) {
                RequestLogger.LOGGER.log(Level.SEVERE, ADE.getMessage(), ADE);
                throw ADE;
            } catch (RequestServiceException RSE) {
                RequestLogger.LOGGER.log(Level.SEVERE, RSE.getMessage(), RSE);
                throw RSE;
            }
        }

    }

    /**
     * This method withdraws all the requests that are dependent
     * on the specified request
     *
     *@param reqId request ID of the request whose
     * dependent requests are to be withdrawn
     *
     * @throws RequestServiceException
     */

    private void withdrawDependentRequests(String reqId) throws RequestServiceException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        List<Request> dependentRequests = requestRepository.getDependentRequests(reqId);
        // Each dependent goes through withdrawRequest. Dependents already at the withdrawn stage
        // therefore return without effect, and the rest take their own children and dependents
        // with them.
        if (dependentRequests.size() > 0) {
            for (Request dependentRequest : dependentRequests) {
                try {
                    withdrawRequest(dependentRequest.getRequestID());
                } catch (RequestServiceException RSE) {
                    String loginUserKey = ((String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
                    String loginUserDisplayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
                    Serializable[] params = new Serializable[]{loginUserDisplayName, "withdraw", reqId, dependentRequest.getRequestID(), dependentRequest.getRequestStatus()};
                    RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050224", params), RSE);
                    throw new RequestServiceException("IAM-2050600", LRB.DEFAULT.getString("IAM-2050224", params), params);
                }
            }
        }
    }

    /**
     * This method is used for checking for withdrawing a request
     *
     * @param request request on whom operation has to be checked
     *
     * @return true if the request is withdrawable, false
     * otherwise.
     *
     * @throws RequestServiceException
     * @throws AccessDeniedException
     */

    public boolean canUserWithdrawRequest(Request request) throws RequestServiceException, AccessDeniedException {
        try {
            checkIfOperationIsAllowed("withdraw", request);
            return true;
        } catch (RequestServiceException RSE) {
            RequestLogger.LOGGER.log(Level.SEVERE, RSE.getMessage(), RSE);
            return false;
        }

    }

    /**
     * This method is used for closing a request
     * If the request is a parent then the child requests
     * are closed as well recursively
     *
     * @param reqId request ID of the request that has to be closed
     *
     * @throws RequestServiceException
     * @throws AccessDeniedException
     */

    public void closeRequest(String reqId) throws RequestServiceException, AccessDeniedException {

        RequestRepository requestRepository = RequestRepository.getInstance();
        Request request = requestRepository.getRequest(reqId);
        try {
            // Unlike withdrawRequest, there is no early return for a request that is already
            // closed. The allowed-operation check is the only gate.
            checkIfOperationIsAllowed("close", request);
            if (request.isParent().equalsIgnoreCase("true")) {
                List<Request> childRequests = null;
                try {
                    childRequests = getChildRequests(reqId);
                } catch (NoRequestPermissionException NRPE) {
                    RequestLogger.LOGGER.log(Level.SEVERE, NRPE.getMessage(), NRPE);
                    throw new AccessDeniedException(NRPE.getLocalizedMessage(), NRPE);
                }
                for (Request childRequest : childRequests) {
                    try {
                        closeRequest(childRequest.getRequestID());
                    } catch (RequestServiceException RSE) {
                        String loginUserKey = ((String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
                        // The message parameters here carry the raw login user key, while the
                        // other close and withdraw messages carry the display name.
                        Serializable[] params =
                                new Serializable[] {loginUserKey, "close", request.getRequestID(), childRequest.getRequestID(),
                                                    childRequest.getRequestStatus()}; //parameters to be inserted into log and exception text
                        RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050224", params), RSE);
                        throw new RequestServiceException("IAM-2050224", LRB.DEFAULT.getString("IAM-2050224", params),
                                                          params);
                    }

                }
            }
            // As in withdrawRequest, the order is children, dependents, process stop, then the
            // status update. The FINE log entry is written only after the update succeeded.
            closeDependentRequests(reqId);
            stopRequestProcesses(request, "close");
            updateRequestStageAndStatus(request.getRequestKey(), "Request Closed");
            Serializable[] params = new Serializable[]{request.getRequestKey()};
            RequestLogger.LOGGER.log(Level.FINE, "IAM-2050147", params); //log event

        } catch (AccessDeniedException ADE) {
            RequestLogger.LOGGER.log(Level.SEVERE, ADE.getMessage(), ADE);
            throw ADE;
        } catch (RequestServiceException RSE) {
            RequestLogger.LOGGER.log(Level.SEVERE, RSE.getMessage(), RSE);
            throw RSE;
        }
    }

    /**
     * This method closes all the requests that are dependent
     * on the specified request and not closed yet
     *
     * @param reqId request ID of the request whose
     * dependent requests are to be closed
     *
     * @throws RequestServiceException
     */
    private void closeDependentRequests(String reqId) throws RequestServiceException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        List<Request> dependentRequests = requestRepository.getDependentRequests(reqId);
        if (dependentRequests.size() > 0) {
            for (Request dependentRequest : dependentRequests) {
                try {
                    // A dependent whose status is already "Request Closed" only produces a warning
                    // and is skipped, so closing never runs twice on it. Other dependents are
                    // closed recursively, along with their own children and dependents.
                    if ("Request Closed".equals(dependentRequest.getRequestStatus())) {
                        String loginUserKey = ((String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
                        String loginUserDisplayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
                        Serializable[] params =
                                new Serializable[] {loginUserDisplayName, "close", reqId, dependentRequest.getRequestID(), dependentRequest.getRequestStatus()};
                        RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050600", params));
                    } else {
                        closeRequest(dependentRequest.getRequestID());
                    }
                } catch (RequestServiceException RSE) {
                    String loginUserKey = ((String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
                    String loginUserDisplayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
                    Serializable[] params =
                        new Serializable[] {loginUserDisplayName, "close", reqId, dependentRequest.getRequestID(),
                                            dependentRequest.getRequestStatus()}; //parameters to be inserted into log and exception text
                    RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050224", params), RSE);
                    // Any failure closing a dependent stops the loop. It is rethrown under
                    // IAM-2050600 with the IAM-2050224 text and without the original exception as
                    // its cause.
                    throw new RequestServiceException("IAM-2050600",
                                                      LRB.DEFAULT.getString("IAM-2050224", params), params);
                }
            }
        }
    }

    /**
     * This method checks whether the logged in user can close a request
     *
     * @param request request on whom operation has to be checked
     *
     * @return true if the request is closeable, false otherwise
     *
     * @throws RequestServiceException
     * @throws AccessDeniedException
     */
    public boolean canUserCloseRequest(Request request) throws RequestServiceException, AccessDeniedException {
        try {
            checkIfOperationIsAllowed("close", request);
            return true;
        } catch (RequestServiceException RSE) {
            RequestLogger.LOGGER.log(Level.SEVERE, RSE.getMessage(), RSE);
            return false;
        }
    }


}
