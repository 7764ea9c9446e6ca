package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.api.OIMService;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.exception.UnSupportedOperationException;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.util.AuthorizationServiceUtil;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.ProcessState;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.request.approval.evaluation.impl.WorkflowEvaluationContext;
import oracle.iam.request.exception.AccessDeniedException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.util.RequestValidationUtil;
import oracle.iam.request.vo.BasicRequest;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestStage;
import oracle.iam.vo.OperationResult;

public class RequestEngine {

  /**
   * Loaded from the repository on first use and then kept for the life of the class, shared by
   * every instance. Stage changes made after that are not picked up.
   */
  private static List<RequestStage> requestStages;

  /**
   * Built from requestStages on first use and maps each stage name to its stage key. If two stages
   * share a name, the one later in the list wins.
   */
  private static Map<String, Long> requestStagesMap;

  /**
   * Outcome of the requester authorization check. NO_ACCESS is rejected, REQUEST_ALLOWED means the
   * operation must go through a request, and DIRECT_ALLOWED means it may run at once.
   */
  public enum AuthzResult {
    DIRECT_ALLOWED,
    REQUEST_ALLOWED,
    NO_ACCESS
  }

  /**
   * checkIfOperationIsAllowed
   * @param opName
   * @param request
   * @throws AccessDeniedException
   * @throws RequestServiceException
   */
  private void checkIfOperationIsAllowed(String opName, Request request)
      throws AccessDeniedException, RequestServiceException {
    String loginUserKey =
      (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

    // Any opName other than "close" (case ignored) is checked as a withdraw, so only the request's
    // own requester passes. Close needs the system administrator role instead.
    boolean hasPermissions = false;
    /* Allow RequestAdmins and chief Administrators to close requests, if opName is close */
    if (opName.equalsIgnoreCase("close")) {
      if (isUserRequestAdmin()) {
        hasPermissions = true;
      }
    } else {
    /* Allow only Requesters to withdraw requests, if opName is withdraw */
      if (loginUserKey.equals(request.getRequesterKey())) {
        hasPermissions = true;
      }
    }
    if (!hasPermissions) {
      String displayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
      Serializable[] params = new Serializable[] { displayName, request.getRequestID() };
      RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050075", params));
      throw new AccessDeniedException("IAM-2050075",
                                      LRB.DEFAULT.getString("IAM-2050075", params),
                                      params);
    }
    /* Check if the Request stage allows it to be withdrawn/closed */
    String reqStatus = request.getRequestStatus();
    // The same stage test applies to both close and withdraw.
    if (!request.isRequestWithdrawAllowed(getRequestStages())) {
      String loginUserDisplayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
      Serializable[] params =
        new Serializable[] { loginUserDisplayName, opName, request.getRequestID(), reqStatus };
      RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050084", params));
      throw new RequestServiceException("IAM-2050084",
                                        LRB.DEFAULT.getString("IAM-2050084", params),
                                        params);
    } else {
      /*
         If the request being operated upon is a parent request, check the status of all its
         child requests before allowing the operation. If opName is close, perform close
         operation, if opName is withdraw perform withdraw operation
       */
      if (request.isParent().equalsIgnoreCase("true")) {
        List<Request> childRequests = null;
        try {
          childRequests = getChildRequests(request.getRequestID());
        } catch (NoRequestPermissionException NRPE) {
          RequestLogger.LOGGER.log(Level.SEVERE, NRPE.getMessage(), NRPE);
          // A permission failure while reading the child requests surfaces as
          // AccessDeniedException, keeping the message and the cause.
          throw new AccessDeniedException(NRPE.getLocalizedMessage(), NRPE);
        }
        // Iterate through each child request and perform withdraw/close
        for (Request childRequest : childRequests) {
          /*
             Skip processing a child requests that are either closed or withdrawn already.
           */
          if ((opName.equalsIgnoreCase("close") &&
               childRequest.getRequestStatus().equals("Request Closed")) ||
              (opName.equalsIgnoreCase("withdraw") &&
               childRequest.getRequestStatus().equals("Request Withdrawn"))) {
            continue;
          }
          // Each remaining child goes through the same permission and stage checks, recursing
          // again if it is itself a parent. The first RequestServiceException aborts the whole
          // check, re-raised as IAM-2050224 naming that child. This method only checks and stops
          // nothing.
          try {
            if (opName.equalsIgnoreCase("close")) {
              checkIfOperationIsAllowed("close", childRequest);
            } else {
              checkIfOperationIsAllowed("withdraw", childRequest);
            }
          } catch (RequestServiceException RSE) {
            String loginUserDisplayName =
              RequestUtil.getInstance().getUserDisplayName(loginUserKey);
            Serializable[] params =
              new Serializable[] { loginUserDisplayName, request.getRequestID(), opName,
                                   childRequest.getRequestID(), childRequest.getRequestStatus() };
            RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050224", params), RSE);
            throw new RequestServiceException("IAM-2050224",
                                              LRB.DEFAULT.getString("IAM-2050224", params),
                                              params);
          }
        }
      }
    }
  }

  /**
   * The repository is read only while the shared static list is still null.
   */
  private List<RequestStage> getRequestStages() throws RequestServiceException {
    if (null == requestStages) {
      requestStages = RequestRepository.getInstance().getRequestStages();
    }
    return requestStages;
  }


  private Map<String, Long> getRequestStagesMap() throws RequestServiceException {
    if (null == requestStagesMap) {
      requestStagesMap = new HashMap<String, Long>();
      List<RequestStage> requestStages = getRequestStages();
      for (RequestStage requestStage : requestStages) {
        requestStagesMap.put(requestStage.getStageName(), requestStage.getStageKey());
      }
    }
    return requestStagesMap;
  }

  /**
   * isUserRequestAdmin() - Check if the logged in user has the system
   * administrator role needed to close a request.
   * @return true - if the logged in user has the system administrator role
   * @throws RequestServiceException
   */
  private boolean isUserRequestAdmin() throws RequestServiceException {
    boolean reqAdmin = false;
    String loginUserKey =
      (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
    try {
      // Only the system administrator role counts here. A failed lookup is raised as IAM-2050074,
      // not treated as false.
      reqAdmin = AuthorizationServiceUtil.subjectHasSysAdminRole(loginUserKey);
      return reqAdmin;
    } catch (Exception e) {
      Serializable[] params = new Serializable[] { loginUserKey, e.getMessage() };
      RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050074", params), e);
      params = new Serializable[] { loginUserKey, e.getLocalizedMessage() };
      RequestServiceException requestServiceException =
        new RequestServiceException("IAM-2050074", LRB.DEFAULT.getString("IAM-2050074", params), params,
                                    e);
      throw requestServiceException;
    }

  }


  /**
   * Stops the workflow and orchestration processes of Oracle Identity Manager.
   * @param request
   * @param opName
   * @throws RequestServiceException
   */
  private void stopRequestProcesses(Request request, String opName)
      throws RequestServiceException {
    try {
      RequestRepository requestRepository = RequestRepository.getInstance();

      // The request context is pushed first so the workflow and orchestration calls below run
      // under this request. The finally block pops it on every exit.
      ContextManager.pushContext(String.valueOf(request.getRequestKey()),
                                 ContextManager.ContextTypes.REQUEST,
                                 request.getRequestModelName());
      addRequestDataToContext(request);

      // With workflows disabled, pending workflow instances are only logged, never withdrawn or
      // closed.
      if (RequestUtil.getInstance().isWorkflowsDisabled()) {
        /*
         * Workflows are turned off.  If there are pending workflow instances,
         * log a warning.
         */
        List<String> wfInstances =
          requestRepository.getPendingRequestWorkflowInstances(request.getRequestID());
        if (wfInstances.size() > 0) {
          RequestLogger.LOGGER.log(Level.WARNING,
                                   LRB.DEFAULT.getString("IAM-2050153",
                                                         new Object[] { request.getRequestID() }),
                                   request.getRequestID());
        }
      } else {
        WorkflowService wkflwService = Platform.getService(WorkflowService.class);
        // This is an exact, case-sensitive match, so any other opName, including "Withdraw",
        // closes the workflow.
        if (opName.equals("withdraw")) {
          wkflwService.withdraw(request.getRequestID());
        } else {
          wkflwService.close(request.getRequestID());
        }
      }
      long orchId = request.getOrchID();
      OrchestrationEngine orchEng = Platform.getService(OrchestrationEngine.class);
      // Only an ACTIVE or RESTARTED orchestration is cancelled. A cleaned-up process, or one in
      // any other state, is left as it is.
      if (!orchEng.isProcessCleanedUp(orchId)) {
        ProcessState processState = orchEng.getProcessState(orchId);
        OrchestrationEngine.ProcessStatus processStatus = processState.getProcessStatus();
        if (processStatus.equals(OrchestrationEngine.ProcessStatus.ACTIVE) ||
            processStatus.equals(OrchestrationEngine.ProcessStatus.RESTARTED)) {
          orchEng.cancel(orchId, true, false);
        }
      }
    } catch (Exception e) {
      // The cause is logged here because the thrown exception carries only its message, not the
      // exception itself.
      Serializable[] params = new Serializable[] { request.getRequestID(), e.getMessage() };
      RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050085", params), e);
      params = new Serializable[] { request.getRequestID(), e.getLocalizedMessage() };
      throw new RequestServiceException("IAM-2050085", LRB.DEFAULT.getString("IAM-2050085", params), params);
    } finally {
      ContextManager.popContext();
    }
  }


  /**
   * This method will update the entitlements specified in the attributes list
   * and for each entitlement will update the attributes specified as a part of these attributes
   * only the SoD data check attributes are updatable.
   *
   * @param reqKey
   * @param attributes
   * @throws RequestServiceException
   */
  public void updateRequestBeneficiaryData(long reqKey,
                                           List<RequestBeneficiaryEntityAttribute> attributes)
      throws RequestServiceException {
    /*
       Only SoD data check attributes can be set
     */
    if (attributes == null || attributes.size() == 0) {

      // Null or empty input is a no-op, and the repository is not called.
      RequestLogger.LOGGER.log(Level.INFO, "IAM-2050216");
      return;
    }

    Set<String> sodAttributes = new HashSet<String>();
    sodAttributes.add("SoDCheckStatus");
    sodAttributes.add("SoDCheckTrackingID");
    sodAttributes.add("SoDCheckResult");
    sodAttributes.add("SoDCheckTimestamp");
    sodAttributes.add("SoDCheckEntitlementViolation");

    Iterator<RequestBeneficiaryEntityAttribute> attributeIterator = attributes.iterator();

    while (attributeIterator.hasNext()) {
      RequestBeneficiaryEntityAttribute benfattribute = attributeIterator.next();

      if (!sodAttributes.contains(benfattribute.getName())) {

        // Attributes outside the SoD set are removed from the caller's own list. The list must
        // therefore support Iterator.remove, and the caller sees it shortened.
        attributeIterator.remove();

        Serializable[] params = new Serializable[] { benfattribute.getName() };

        RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050215", params);
      }
    }

    // If every attribute was filtered out, nothing is written.
    if (attributes == null || attributes.size() == 0) {
      RequestLogger.LOGGER.log(Level.INFO, "IAM-2050216");
      return;
    } else {
      RequestRepository.getInstance().updateRequestBeneficiaryData(reqKey, attributes);
    }
  }
  
  public OperationResult doOperationInternal(RequestData requestData) throws OIMServiceException {
    // With no requester key the call is a direct operation and the authorization check is skipped.
    return doOperationInternal(null, requestData, true);
  }

  public OperationResult doOperationInternal(String requesterKey, RequestData requestData, boolean skipAuthzCheck)
    throws OIMServiceException {

    OIMService.Intent intent = OIMService.Intent.DIRECT;
    boolean isRequest = false;
    // Here the requester key alone decides request versus direct. The authorization result below
    // never changes it.
    if (requesterKey != null) {
      intent = OIMService.Intent.REQUEST;
      isRequest = true;
    }

    Request request = new BasicRequest(requestData);
    RequestUtil.fillRequesterAndModelName(requesterKey, request);

    RequestModel model = this.getRequestModel(request.getRequestModelName());

    // Validation comes before the internal-API check and authorization, so an invalid request
    // fails before any permission is looked at.
    performValidations(requestData, request, model);

    performValidationsInternalAPI(requestData, intent);

    // Only NO_ACCESS stops the call here. The allowed result is otherwise ignored.
    if (!skipAuthzCheck) {
      performAuthorizationChecks(requestData, request, model);
    }
    return triggerOperation(isRequest, model, request, requestData);
    
  }
  


  public OperationResult doOperation(RequestData requestData, OIMService.Intent intent)
    throws OIMServiceException {

    Request request = new BasicRequest(requestData);
    RequestUtil.fillRequesterAndModelName(request);

    RequestModel model = this.getRequestModel(request.getRequestModelName());

    performValidations(requestData, request, model);

    RequestValidationUtil.validateAdditionalRequestData(requestData);

    boolean isRequest = performAuthzAndRequestOverrideChecks(requestData, intent, request, model);
    
    // A caller asking for DIRECT is refused when authorization, an override or a workflow policy
    // requires a request.
    if (isRequest && intent.equals(OIMService.Intent.DIRECT)) {
      throw new UnSupportedOperationException("IAM-2050140",
                                              LRB.DEFAULT.getString("IAM-2050140"), null);
    }

    OperationResult operationResult =
      triggerOperation(isRequest, model, request, requestData);
    if (intent.equals(OIMService.Intent.REQUEST)) {
      RequestLogger.LOGGER.log(Level.INFO,
                               "Request ID : " + request.getRequestID() + " , Request Type : " +
                               request.getRequestModelName());
    }
    return operationResult;
  }

  private boolean
  performAuthzAndRequestOverrideChecks(RequestData requestData, OIMService.Intent intent,
                                       Request request, RequestModel model)
    throws OIMServiceException {
    boolean isRequest = false;
    // With workflows disabled, the authorization check only tests for some access, and the
    // overrides alone decide whether a request is raised.
    if (RequestUtil.getInstance().isWorkflowsDisabled()) {
      RequestLogger.LOGGER.log(Level.FINE,
                               "SOA Server is turned OFF. " +
                               "SOA Approval workflows would NOT be initiated.");
      isOperationAllowed(requestData, request, model);
      isRequest = performRequestOverrideChecks(requestData, intent);
    } else if (RequestUtil.getInstance().isWorkflowPolicyEnabled()) {
      RequestLogger.LOGGER.log(Level.FINE,
                               "Workflow policies are enabled. " +
                               "Evaluting them to determine if " +
                               "operation requires approvals.");
      isOperationAllowed(requestData, request, model);
      isRequest = performRequestOverrideChecks(requestData, intent);
      if (!isRequest &&
          !OIMService.Intent.DIRECT.equals(intent))
        isRequest = evaluateWorkflowPolicies(request);
    } else {
      RequestLogger.LOGGER.log(Level.FINE,
                               "Workflow policies are disabled. " +
                               " Relying on OES Authorization check " +
                               "to determine if operation requires " +
                               "approvals.");
      // Without policies, a REQUEST_ALLOWED result makes this a request. Otherwise the overrides
      // still may.
      isRequest =
          performAuthorizationChecks(requestData, request, model);
      if (!isRequest)
        isRequest = performRequestOverrideChecks(requestData, intent);
    }
    return isRequest;
  }

  private boolean evaluateWorkflowPolicies(Request request)
    throws OIMServiceException {
    WorkflowEvaluationContext ctx =
      new WorkflowEvaluationContext(request, null, false);
    boolean approvalRequired = false;
    try {
      String workflowId = ctx.evaluateWorkflowId();
      // Any result other than the exact string "NO_WORKFLOW", including null, counts as requiring
      // approval.
      if (!"NO_WORKFLOW".equals(workflowId))
        approvalRequired = true;
    } catch (Exception e) {
      Serializable[] params =
        new Serializable[] { request.getRequestModelName(), e.getMessage() };
      RequestLogger.LOGGER.log(Level.SEVERE,
                               LRB.DEFAULT.getString("IAM-2053011", params), e);
      params =
          new Serializable[] { request.getRequestModelName(),
                               e.getLocalizedMessage() };
      // A failed evaluation aborts the operation rather than being treated as needing no approval.
      throw new OIMServiceException(LRB.DEFAULT.getString("IAM-2053011", params), e);
    }
    return approvalRequired;
  }

  /* Checks applicable only in case of Internal API */
  private void performValidationsInternalAPI(RequestData requestData, OIMService.Intent intent)
    throws RequestServiceException, OIMServiceException, UnSupportedOperationException {
    /*
        1) Internal API does not support Bulk Request for direct operations.
    */

    if (intent == OIMService.Intent.DIRECT && requestData.isBulkRequest()) {
      RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050241");
      RequestServiceException e =
        new RequestServiceException("IAM-2050241", LRB.DEFAULT.getString("IAM-2050241"), null);
      e.setErrorMessage(LRB.DEFAULT.getString("IAM-2050241"));
      throw e;
    }
  }

  private void performValidations(RequestData requestData, Request request, RequestModel model)
    throws InvalidRequestDataException, InvalidRequestException, RequestServiceException {
    List<Beneficiary> beneficiaries = request.getBeneficiaries();
    List<RequestEntity> targetEntities = request.getTargetEntities();
    // With no model the name is empty, and the deprecation and login checks below are all skipped.
    String modelName = (model != null) ? model.getName() : "";

    String requesterID = ContextManager.getOIMUser().toString();


    if ((model != null) && model.isDeprecated()) {

      /*
         If the Request model referenced by the request data is deprecated,
         this operation will not be allowed
      */

      String[] params = new String[] { modelName };
      String errorCode = "IAM-2050244";
      RequestLogger.LOGGER.log(Level.SEVERE, errorCode, modelName);
      throw new RequestServiceException(errorCode, LRB.DEFAULT.getString(errorCode, params), params);

    }


    /*
      Check if Login is required for the model get exception message accordingly.
      A logged in requester is rejected for a model without login, and an anonymous
      requester is rejected for a model that requires login.
    */
    if (((model != null) && (!model.isLoginRequired())) && requesterID != null &&
        !requesterID.equals(ContextManager.ANONYMOUSUSER)) {

      // A model that needs no login rejects any logged-in, non-anonymous requester. The next
      // branch rejects the anonymous one for a model that needs login.
      RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050065", modelName);

      throw new RequestServiceException("IAM-2050065", LRB.DEFAULT.getString("IAM-2050065",
                                                                     new Object[] {
                                                                     modelName }),
                                        new Serializable[] { modelName });

    } else if (((model != null) && ((model.isLoginRequired()))) &&
               ((requesterID == null) || requesterID.equals(ContextManager.ANONYMOUSUSER))) {

      Serializable[] params = new Serializable[] { modelName };

      RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050070", params);
      RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050069", params);

      RequestServiceException e =
        new RequestServiceException("IAM-2050069", LRB.DEFAULT.getString("IAM-2050069", params), params);
      throw e;
    }
    /*
       If both TargetEntities and Beneficiaries are null, or the first Beneficiary
       has no target entities, throw InvalidRequestException.
    */
    if ((targetEntities == null && beneficiaries == null) ||
        (beneficiaries != null && beneficiaries.get(0) != null &&
         beneficiaries.get(0).getTargetEntities() == null)) {
      RequestLogger.LOGGER.log(Level.SEVERE,  "IAM-2050042");
      InvalidRequestException e =
        new InvalidRequestException("IAM-2050042", LRB.DEFAULT.getString("IAM-2050042"), null);
      throw e;
    }
    // Only InvalidRequestDataException and RequestServiceException thrown in this block lead to
    // removeEclipseLinkUpdations before being rethrown. Other exception types skip that cleanup.
    try {
      /*
         If the TargetEntities differ in operation or entity type it will throw InvalidRequestDataException.
      */
      if (targetEntities != null && targetEntities.size() > 0) {
        // Every target entity must share the first entity's operation and entity type. Entity
        // types are compared by reference, not with equals.
        String operation = null;
        OIMType requestType = null;
        for (RequestEntity entity : targetEntities) {

          if (operation == null) {
            operation = entity.getOperation();
            requestType = entity.getRequestEntityType();
          } else {
            // Some how if operation or requestType changes the request data is invalid.
            if (!operation.equals(entity.getOperation()) ||
                !(requestType == entity.getRequestEntityType()))
              {
              InvalidRequestDataException ex =
                new InvalidRequestDataException("IAM-2050245", LRB.DEFAULT.getString("IAM-2050245"),
                                                null);
              throw ex;
            }
          }
        }
      }
      //Validate the Execution date and Ending Date.
      validateRequestExecutionDate(requestData.getExecutionDate());
      validateRequestEntityEndDate(requestData.getEndingDate());

      //Validate request against dataset
      validateAgainstDataSet(requestData, modelName);

      validateRequest(request, modelName);
      // These updates run only once every check above has passed.
      request.updateBeneficiaries();
      request.updateEntities();
      request.updateTemplateAttributes();

    } catch (InvalidRequestDataException irde) {
      /*
         In case of catching an exception, clear all updations done by EclipseLink
         during validation.
       */
      removeEclipseLinkUpdations(requestData);
      RequestLogger.LOGGER.log(Level.SEVERE, irde.getMessage(), irde);
      throw irde;
    } catch (RequestServiceException rse) {
      /*
         In case of catching an exception, clear all updations done by EclipseLink
         during validation.
       */
      removeEclipseLinkUpdations(requestData);
      RequestLogger.LOGGER.log(Level.SEVERE, rse.getMessage(), rse);
      throw rse;
    }
  }

  private boolean isOperationAllowed(RequestData requestData, Request request,
                                     RequestModel model)
    throws OIMServiceException, UnSupportedOperationException {
    /*
        Check if the requester has any access to perform this operation,
        otherwise throw an exception.
    */
    AuthzResult authzResult = performAuthzChecksForRequester(requestData, request.getRequesterKey(),
                                                             model);

    // Only NO_ACCESS is rejected. DIRECT_ALLOWED and REQUEST_ALLOWED both pass, and the method
    // returns true whenever it returns.
    if (authzResult.equals(AuthzResult.NO_ACCESS)) {
      String displayName =
        RequestUtil.getInstance().getUserDisplayName(request.getRequesterKey());
      RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050141", displayName);

      OIMServiceException oimSrvcException =
        new OIMServiceException("IAM-2050141",
                                LRB.DEFAULT.getString("IAM-2050141", new Object[] { displayName }),
                                new Serializable[] { displayName });
      throw oimSrvcException;
    }
    return true;
  }

  private boolean performAuthorizationChecks(RequestData requestData, Request request,
                                             RequestModel model)
    throws OIMServiceException, UnSupportedOperationException {
    request.getBeneficiaries();

    // Set the default authorization result as directAllowed
    AuthzResult authzResult = AuthzResult.DIRECT_ALLOWED;

    /*
        Check if the requester has direct or request access to perform this operation.
    */
    authzResult = performAuthzChecksForRequester(requestData, request.getRequesterKey(), model);

    boolean isRequest = false;
    // DIRECT_ALLOWED gives false, REQUEST_ALLOWED gives true, and NO_ACCESS throws IAM-2050141.
    if (authzResult.equals(AuthzResult.REQUEST_ALLOWED)) {
      isRequest = true;
    } else if (authzResult.equals(AuthzResult.NO_ACCESS)) {
      String displayName = RequestUtil.getInstance().getUserDisplayName(request.getRequesterKey());
      RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050141", displayName);

      OIMServiceException oimSrvcException =
        new OIMServiceException("IAM-2050141",
                                LRB.DEFAULT.getString("IAM-2050141", new Object[] { displayName }),
                                new Serializable[] { displayName });
      throw oimSrvcException;
    }
    return isRequest;
  }
  
  private boolean performRequestOverrideChecks(RequestData requestData,
                                                        OIMService.Intent intent)
    throws OIMServiceException {
    boolean isRequest = false;
    // REQUEST intent is always a request. For any other intent, any one of the overrides below
    // makes it one.
    if(!intent.equals(OIMService.Intent.REQUEST)) {
      // An execution date strictly after now forces a request: a date one day ahead does, while
      // one equal to now or in the past does not. Bulk data or a required SoD check also forces
      // one.
      if(!isRequest) {
        // Check for Execution date override
        if(requestData.getExecutionDate() != null && requestData.getExecutionDate().after(new Date())) {
          isRequest = true;
        }
        // Check for Bulk Request override
        if(requestData.isBulkRequest()) {
          isRequest = true;
        }
        if(isSODCheckRequired(requestData)) {
          isRequest = true;
        }
      }
    } else {
      isRequest = true;
    }
    return isRequest;
  }
  
  
}
