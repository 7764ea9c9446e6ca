package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.api.OIMService;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.exception.UnSupportedOperationException;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.exception.AccessDeniedException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.DataActionHandler;
import oracle.iam.request.model.vo.PostSubmission;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.plugins.RequestDataActionHandler;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestAuthorizationUtil;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.util.RequestValidationUtil;
import oracle.iam.request.vo.BasicRequest;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;

public class RequestEngine {

  /**
   * Runs the data action handler plugin of the request model's post-submission section. It does
   * nothing when the model has no post-submission section, no handler, or the registry returns no
   * plugin instance.
   */
  public void processPostSubmissionHandlerEvent(Request request, Orchestration orchestration) throws EventFailedException, RequestServiceException {
    try {
      RequestRepository instance = RequestRepository.getInstance();
      String modelName = request.getRequestModelName();
      RequestModel model = instance.getRequestModel(modelName);
      PostSubmission postSubmission = model.getPostSubmission();
      if (postSubmission != null) {
        DataActionHandler dataActionHandler = model.getPostSubmission().getDataActionHandler();
        if (dataActionHandler != null) {
          String pluginName = dataActionHandler.getClassname();
          PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
          RequestDataActionHandler dataActionHandlerPlugin = (RequestDataActionHandler) pluginRegistry.getPluginInstance(RequestDataActionHandler.class.getName(), pluginName);
          if (dataActionHandlerPlugin != null) {
            // This is built with the original target entities; they are replaced with the rebuilt
            // ones before the plugin runs.
            RequestData requestData = new RequestData(request.getRequestTemplateName(), request.getJustification(), request.getExecutionDate(), request.getBeneficiaries(), request.getTargetEntities());
            // The list is only pre-sized to the original entity count, because
            // prepareRequestEntity may return any number of entities for each key.
            List<RequestEntity> updatedTargetEntities = new ArrayList(request.getTargetEntities().size());
            for (RequestEntity entity : request.getTargetEntities()) {
              Set<String> keys = new HashSet();
              keys.add(entity.getEntityKey());
              // Each entity key goes in as a one-element set, so the target entities are rebuilt
              // one at a time from the orchestration parameters, in the original order.
              updatedTargetEntities.addAll(Utils.prepareRequestEntity(keys, orchestration.getParameters(), modelName, false));
            }
            requestData.setTargetEntities(updatedTargetEntities);
            dataActionHandlerPlugin.execute(request.getRequestID(), requestData);
          }
        }
      }
    } catch (PluginException pluginException) {
      RequestLogger.LOGGER.log(Level.SEVERE, pluginException.getMessage(), pluginException);
      // The plugin failure is only logged; the EventFailedException carries a fixed message and
      // not the cause.
      throw new EventFailedException("Failed while validating requester data");
    } catch (RequestServiceException RSE) {
      RequestLogger.LOGGER.log(Level.SEVERE, RSE.getMessage(), RSE);
      throw RSE;
    }
  }

  /**
   * Applies only to bulk User MODIFY requests, and rejects them when the first target entity
   * carries no attribute data.
   */
  private void validateAttrsForUserModify(RequestModel model, List<RequestEntity> targetEntities, boolean isBulkRequest) throws InvalidRequestDataException {
    if (isBulkRequest && (model.getEntityType().equals(OIMType.User.getValue())) && (model.getOperation().equals("MODIFY"))) {
      // Callers must pass at least one target entity, since get(0) on an empty list throws
      // IndexOutOfBoundsException.
      RequestEntity entity = targetEntities.get(0); //Bulk requests are checked on their first target entity
      if (entity != null && entity.getEntityData().size() == 0) {
        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050247");
        throw new InvalidRequestDataException("IAM-2050247", LRB.DEFAULT.getString("IAM-2050247"), null);
      }
    }
  }

  public String saveDraftRequest(RequestData requestData) throws RequestServiceException {
    RequestLogger.LOGGER.log(Level.FINE, "Creating draft request. ");
    String requestId = null;
    try {
      Request request = new BasicRequest(requestData);
      try {
        //Add the initiator and request model name in the request
        RequestUtil.fillRequesterAndModelName(request);
      } catch (Exception e) {
        // Failing to fill in the requester or model name does not stop the draft from being saved;
        // the model then stays null below.
        RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {""}), e);
      }
      RequestModel model = null;
      if (request.getRequestModelName() != null) {
        //Get the request model
        model = getRequestModel(request.getRequestModelName());
      } else {
        RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {""}));
      }

      //Generate request ID
      String reqId = generateRequestID(requestData);
      // A null generated ID leaves any ID already on the request in place.
      if (reqId != null) {
        request.setRequestID(reqId);
      }
      //Draft requests always use the User beneficiary type
      request.setBeneficiaryType("User");
      // Sensitive data is stripped before beneficiaries, entities and template attributes are set
      // and before the draft is stored.
      try {
        //Removes the sensitive request data from request
        RequestUtil.removeSensitiveRequestData(request);
      } catch (Exception e) {
        RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {""}), e);
      }

      //Set beneficiaries, entities and template attributes
      request.updateBeneficiaries();
      request.updateEntities();
      request.updateTemplateAttributes();

      if (requestData.isBulkRequest()) {
        // A bulk request is rejected only when a model was found and it is not bulk; a missing
        // model lets the request through as a parent.
        if (!(model == null || model.isBulk())) {
          RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050043", model.getName());
          InvalidRequestException iRE = new InvalidRequestException("IAM-2050043", LRB.DEFAULT.getString("IAM-2050043", new Object[] {model.getName()}), new Serializable[] {model.getName()});
          iRE.setErrorMessage(LRB.DEFAULT.getString("IAM-2050043", new Object[] {model.getName()}));
          throw new RequestServiceException(iRE);
        }
        request.setIsParent("true");
      }

      try {
        //Fill in default MLS values
        copyDefaultMLSValues(request);
      } catch (Exception e) {
        RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {""}), e);
      }
      // The stage is looked up by the same label that is stored as the status, so the two stay in
      // step.
      request.setRequestStage(getRequestStagesMap().get("Request Draft Created"));
      request.setRequestStatus("Request Draft Created");

      //Create draft request in OIM
      RequestRepository reqRepos = RequestRepository.getInstance();
      final Request clonedRequest = reqRepos.createRequest(request);

      //Return the request ID if present, else the request key
      requestId = clonedRequest.getRequestID() != null ? clonedRequest.getRequestID() : String.valueOf(clonedRequest.getRequestKey());
    } finally {
      // Runs whether creating the draft succeeds or throws.
      removeEclipseLinkUpdations(requestData);
    }
    RequestLogger.LOGGER.log(Level.FINE, "Draft request created with id " + requestId);
    return requestId;
  }

  public void deleteDraftRequest(String requestId) throws RequestServiceException {
    RequestLogger.LOGGER.log(Level.FINE, "Deleting draft request with id " + requestId);
    final RequestRepository requestRepository = RequestRepository.getInstance();
    final Request request = requestRepository.getRequest(requestId);

    // The stage check runs before the permission check, so a request that is not a draft is
    // rejected whatever the caller's permissions.
    if (!request.isRequestInStage("Request Draft Created", getRequestStages())) {
      RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050251", new Object[] {requestId}), requestId);
      throw new RequestServiceException("IAM-2050251", LRB.DEFAULT.getString("IAM-2050251", new Object[] {requestId}), new Serializable[] {requestId});
    }
    if (!RequestAuthorizationUtil.hasPermissionForOperationDraftRequest(request.getRequesterKey(), RequestAuthorizationUtil.DRAFT_REQUEST_OPERATION.DELETE)) {
      // The current user ID is read only for the error message; permission is checked against the
      // stored requester key.
      String userId = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
      RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050252", new Serializable[] {userId, requestId});
      throw new RequestServiceException("IAM-2050252", LRB.DEFAULT.getString("IAM-2050252", new Serializable[] {userId, requestId}),
          new Serializable[] {userId, requestId});
    }
    requestRepository.deleteDraftRequest(requestId);
  }

  public Request updateDraftRequest(String requestId, RequestData requestData, Boolean draftRequestSubmissionFlow) throws RequestServiceException {
    RequestLogger.LOGGER.log(Level.FINE, "Updating draft request with id " + requestId);
    final RequestRepository requestRepository = RequestRepository.getInstance();
    // Stage and permission are checked against the stored request; the new data is only turned
    // into a request after both pass.
    final Request request = requestRepository.getRequestClone(requestId);

    if (!request.isRequestInStage("Request Draft Created", getRequestStages())) {
      RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050253", new Object[] {requestId}), requestId);
      throw new RequestServiceException("IAM-2050253", LRB.DEFAULT.getString("IAM-2050253", new Object[] {requestId}), new Serializable[] {requestId});
    }
    if (!RequestAuthorizationUtil.hasPermissionForOperationDraftRequest(request.getRequesterKey(), RequestAuthorizationUtil.DRAFT_REQUEST_OPERATION.UPDATE)) {
      String userId = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
      RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050255", new Serializable[] {userId, requestId}), requestId);

      throw new RequestServiceException("IAM-2050255", LRB.DEFAULT.getString("IAM-2050255", new Serializable[] {userId, requestId}), new Serializable[] {userId, requestId});
    }

    final Request updatedRequest = new BasicRequest(requestData);

    try {
      //Add the initiator and request model name in the request
      RequestUtil.fillRequesterAndModelName(updatedRequest);
    } catch (Exception e) {
      RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {requestId}), e);
    }

    RequestModel model = null;
    if (updatedRequest.getRequestModelName() != null) {
      //Get the request model
      model = getRequestModel(updatedRequest.getRequestModelName());
    } else {
      RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {requestId}), requestId);
    }

    //Draft requests always use the User beneficiary type
    request.setBeneficiaryType("User");
    // The original creation date is kept, unless this update is part of submitting the draft, when
    // the current time replaces it.
    updatedRequest.setCreationDate(request.getCreationDate());

    // When the draft is being submitted, sensitive data is kept so it can be encrypted below;
    // otherwise it is stripped.
    if (draftRequestSubmissionFlow != null && draftRequestSubmissionFlow) {
      updatedRequest.setCreationDate(new Date(System.currentTimeMillis()));
    } else {
      try {
        //Removes the sensitive request data from request
        RequestUtil.removeSensitiveRequestData(updatedRequest);
      } catch (Exception e) {
        RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {requestId}), e);
      }
    }

    if (requestData.isBulkRequest()) {
      if (!(model == null || model.isBulk())) {
        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050043", model.getName());
        InvalidRequestException iRE = new InvalidRequestException("IAM-2050043", LRB.DEFAULT.getString("IAM-2050043", new Object[] {model.getName()}), new Serializable[] {model.getName()});
        iRE.setErrorMessage(LRB.DEFAULT.getString("IAM-2050043", new Object[] {model.getName()}));
        throw new RequestServiceException(iRE);
      }
      updatedRequest.setIsParent("true");
    }

    // Only requests without a parent request are encrypted.
    if (draftRequestSubmissionFlow != null && draftRequestSubmissionFlow && updatedRequest.getParentRequest() == null) {
      //Encrypt request data
      this.encryptRequestData(updatedRequest);
    }

    try {
      //Fill in default MLS values
      copyDefaultMLSValues(updatedRequest);
    } catch (Exception e) {
      RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {requestId}), e);
    }

    //Update draft request in OIM
    final Request requestClone = requestRepository.updateDraftRequest(requestId, updatedRequest);

    // These steps run in this order on the stored copy: MLS values are restored, then data
    // decrypted, then history, entities and beneficiaries updated.
    if (draftRequestSubmissionFlow != null && draftRequestSubmissionFlow) {
      //Restore MLS values
      restoreMLSValues(requestClone);

      //Decrypt request data
      decryptRequestData(requestClone);

      //Update the request history, entities and beneficiaries
      updateRequestHistoryBeneficiariesAndEntities(requestClone);
    }

    RequestLogger.LOGGER.log(Level.FINE, "Updated successfully draft request with id " + requestId);
    //Return the updated request
    return requestClone;
  }

  public void submitDraftRequest(String requestId, RequestData requestData) throws RequestServiceException, InvalidRequestDataException, InvalidRequestException {
    RequestLogger.LOGGER.log(Level.FINE, "Validating draft request with id " + requestId + " before submission");

    // Validation runs on a request built from the new data, before the stored draft is loaded.
    Request request = new BasicRequest(requestData);

    try {
      //Validate the request before submission
      performRequestSubmissionValidations(request, requestData, OIMService.Intent.REQUEST);
    } catch (OIMServiceException e) {
      RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
      throw new RequestServiceException(e);
    }

    Request requestInfo = null;
    try {
      requestInfo = getBasicRequestDetails(requestId);
    } catch (NoRequestPermissionException e) {
      RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
      throw new RequestServiceException(e);
    }

    //Copy request ID and request key from the stored draft request
    request.setRequestID(requestInfo.getRequestID());
    request.setRequestKey(requestInfo.getRequestKey());

    //Get the request model
    RequestModel model = getRequestModel(request.getRequestModelName());

    try {
      //Submit the draft request
      triggerOperation(true, model, request, requestData);
    } catch (OIMServiceException e) {
      RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
      throw new RequestServiceException(e);
    }

    RequestLogger.LOGGER.log(Level.FINE, "Successfully submitted draft request with id " + requestId);
  }

  /**
   * Unlike the draft paths, a failure to fill in the requester or model name propagates here. The
   * model name must be filled in before the model is looked up, and data validation runs before
   * the authorization check. Returns whether approval is required.
   */
  private Boolean performRequestSubmissionValidations(Request request, RequestData requestData, OIMService.Intent intent) throws RequestServiceException, InvalidRequestDataException, InvalidRequestException, OIMServiceException, UnSupportedOperationException {

    //Add the initiator and request model name in the request
    RequestUtil.fillRequesterAndModelName(request);

    //Get the request model
    RequestModel model = getRequestModel(request.getRequestModelName());

    //Validate the request data
    performValidations(requestData, request, model);

    //Validate additional request data
    RequestValidationUtil.validateAdditionalRequestData(requestData);

    //Perform authorization check on the request
    boolean isApprovalRequired = performAuthorizationChecks(requestData, request, model);

    return isApprovalRequired;
  }

  public void resumeOrchestration(String requestId) throws RequestServiceException {
    RequestRepository repository = RequestRepository.getInstance();
    Request request = repository.getRequest(requestId);

    final OrchestrationEngine orchEngine = (OrchestrationEngine) Platform.getService(OrchestrationEngine.class);
    // Hands an empty EventResult to the orchestration engine for the orchestration and event IDs
    // stored on the request.
    orchEngine.setEventResult(request.getOrchID(), request.getEventID(), new EventResult());
  }

  void closeRequestInternal(String reqId) throws RequestServiceException {
    RequestRepository requestRepository = RequestRepository.getInstance();
    Request request = requestRepository.getRequest(reqId);

    // Dependent requests are closed first; if that fails, this request's processes are not stopped
    // and its stage is not changed.
    try {
      //Close the dependent requests
      closeDependentRequests(reqId);

      //close the request
      stopRequestProcesses(request, "close");
      // The stage is changed to closed only after the processes have been stopped.
      updateRequestStageAndStatus((request.getRequestKey()).longValue(), "Request Closed");
      Serializable[] params = {request.getRequestKey()};
      RequestLogger.LOGGER.log(Level.FINE, "IAM-2050147", params);
    } catch (AccessDeniedException ADE) {
      RequestLogger.LOGGER.log(Level.SEVERE, ADE.getMessage(), ADE);
      throw ADE;
    } catch (RequestServiceException RSE) {
      RequestLogger.LOGGER.log(Level.SEVERE, RSE.getMessage(), RSE);
      throw RSE;
    }
  }
}
