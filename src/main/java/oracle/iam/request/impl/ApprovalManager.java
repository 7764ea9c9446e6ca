package oracle.iam.request.impl;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import oracle.iam.configservice.api.LocaleUtil;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.config.DiscoveryConfig;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.utils.Configuration;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.config.BPELConfig;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.request.approval.evaluation.exception.ApprovalMethodologyNotFoundException;
import oracle.iam.request.approval.evaluation.impl.WorkflowEvaluationContext;
import oracle.iam.request.exception.RequestAlreadyClosedException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.payload.Detailtype;
import oracle.iam.request.payload.ObjectDetails;
import oracle.iam.request.payload.OtherDetails;
import oracle.iam.request.payload.UserDetails;
import oracle.iam.request.plugins.RequestPayloadFieldGenerator;
import oracle.iam.request.repository.ApprovalRepository;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.ApprovalData;
import oracle.iam.request.vo.ApprovalPolicy;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;

/**
 * Coordinator reached through getInstance. Request stage names are plain strings here, and the
 * stage written when a workflow starts must match one of the stages tested in
 * approvalInstanceComplete, or the callback for that workflow changes nothing beyond storing its
 * outcome.
 */
public class ApprovalManager {


    /**
     * Outcome values from the workflow callback; the outcome handlers match these two
     * case-sensitively with equals, so an outcome of "Approved" falls into the invalid-outcome
     * branch.
     */
    private static final String APPROVED = "approved";
    private static final String REJECTED = "rejected";
    /**
     * Compared with equalsIgnoreCase in approvalInstanceComplete, so any casing of a withdrawn
     * outcome stops processing right after the outcome is stored.
     */
    private static final String WITHDRAWN = "WITHDRAWN";
    /**
     * Initial status given to every new approval data record in createApprovalData.
     */
    private static final String APPROVAL_OUTCOME_STATUS = "Pending";
    /**
     * Attribute name used both to read a user's display name from the user entity and as the key
     * into the map returned by getUserNames.
     */
    public static final String USER_DISPLAY_NAME = "Display Name";

    /**
     * Entity type names compared case-insensitively in getRequestTarget to choose between the bulk
     * role and bulk resource placeholders.
     */
    private static final String RESOURCE = "Resource";
    private static final String ROLE = "Role";
    /**
     * Placeholder strings sent in the payload in place of a single name when a request covers
     * several roles, resources or users, or has no beneficiary at all.
     */
    private static final String BULK_ROLES_REQUEST = "MultipleRoles";
    private static final String BULK_RESOURCES_REQUEST = "MultipleResources";
    private static final String BULK_BENEFICIARIES_REQUEST = "MultipleUsers";
    private static final String NO_BENEFICIARY_REQUEST = "None";


    /**
     * Event name attached to the EventFailedException raised when outcome processing fails
     * unexpectedly.
     */
    private static final String APPROVAL_INITIATION_EVENT_NAME = "ApprovalInitiation";

    private static ApprovalManager instance;

    /**
     * Lazily creates the shared instance on first call; since the class has no instance fields,
     * every caller works against the same repositories and platform services whichever instance it
     * holds.
     */
    public static ApprovalManager getInstance() {
        if (instance == null) {
            synchronized (ApprovalManager.class) {
                instance = new ApprovalManager();
            }
        }
        return instance;
    }


    /**
     * Handles the completion callback of the workflow instance named by id. It loads the approval
     * record, stores the outcome on it and, unless the outcome is a withdrawal, dispatches to the
     * handler that matches the record's stage; a handler returning true means the paused
     * orchestration event may resume. Any failure other than a closed request marks the request
     * failed, fails the event and is rethrown as RequestServiceException.
     */
    public void approvalInstanceComplete(String id, String outcome) throws RequestServiceException {

        RequestLogger.LOGGER.logp(Level.FINEST, "ApprovalManager", "approvalInstanceComplete", "starts - approval instance id:" + id + ", outcome:" + outcome);
        OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
        ApprovalRepository approvalRepository = ApprovalRepository.getInstance();
        ApprovalData approvalData = approvalRepository.getApprovalData(id);
        RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "approvalInstanceComplete", "approvalData : " + approvalData);

        // Without an approval record the callback cannot be tied to a request, so it is logged and
        // raised as IllegalStateException before anything is written.
        if (approvalData == null) {
            //log it
            Serializable[] params = {id, outcome};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050953", params);
            throw new IllegalStateException(LRB.DEFAULT.getString("IAM-2050953", params));
        }
        // The outcome is stored before the withdrawal check, so a withdrawn instance still has its
        // outcome recorded even though nothing else happens.
        approvalRepository.updateApprovalInstanceWithOutcome(id, outcome);

        // Withdrawal ends processing here: no stage change, no event result and no dependent
        // request is touched.
        if (outcome.equalsIgnoreCase(WITHDRAWN)) {
            return;
        }
        //check the outcome
        long reqKey = approvalData.getRequestKey();
        RequestRepository requestRepository = RequestRepository.getInstance();
        Request request = requestRepository.getRequest(reqKey);

        String modelName = request.getRequestModelName();
        String reqId = request.getRequestID();
        // The request model is used only by the request-level branch, which may go on to start
        // operation-level approval.
        RequestModel reqModel = requestRepository.getRequestModel(modelName);
        RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "approvalInstanceComplete", "reqId : " + reqId + ", modelName : " + modelName + ", reqModel : " + reqModel);

        // The orchestration process and event ids identify the paused event that any result is
        // written back to.
        long processId = request.getOrchID();
        long eventId = request.getEventID();

        // From here failures split: RequestAlreadyClosedException is only logged and leaves the
        // event as it is, while every other exception fails both the request and the orchestration
        // event.
        try {
            RequestRepository reqRepos = RequestRepository.getInstance();
            // The stage is read fresh from the repository, not from the loaded Request, and
            // compared with the stage the approval was started in.
            String reqStage = reqRepos.getRequestStageById(reqId);
            //determine approval stage of approvalData
            String approvalStage = approvalData.getStage();

            boolean proceedOrchestration = false;
            // Each branch fires only when the approval's stage equals the request's current stage,
            // or the request sits in one of the two SoD check stages; Provide Information has no
            // SoD alternative. Example: an approval started in Obtaining Request Approval whose
            // request is now in Request Approved matches no branch, so proceedOrchestration stays
            // false and nothing further happens.
            if (approvalStage.equals("Obtaining Request Approval") && (reqStage.equals("Obtaining Request Approval") || reqStage.equals("SoD check not initiated") || reqStage.equals("SoD check completed"))) {
                proceedOrchestration = handleRequestApprovalOutcome(outcome, request, reqModel);
            } else if (approvalStage.equals("Obtaining Operation Approval") && (reqStage.equals("Obtaining Operation Approval") || reqStage.equals("SoD check not initiated") || reqStage.equals("SoD check completed"))) {
                proceedOrchestration = handleOperationApprovalOutcome(outcome, request);
            } else if (approvalStage.equals("Provide Information") && reqStage.equals("Provide Information")) {
                proceedOrchestration = handleProvideInfoWorkflowOutcome(outcome, request);
            } else if (approvalStage.equals("Request Awaiting Approval") && (reqStage.equals("Request Awaiting Approval") || reqStage.equals("SoD check not initiated") || reqStage.equals("SoD check completed"))) {
                proceedOrchestration = handleApprovalOutcome(outcome, request);
            }

            // Only the success path resumes here; rejection and invalid outcomes write their veto
            // or failure result inside the handlers and return false, so no second result is
            // written.
            if (proceedOrchestration) {
                orchEngine.setEventResult(processId, eventId, new EventResult());
            }
        } catch (oracle.iam.request.exception.RequestAlreadyClosedException e) {
            //log it
            RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
        } catch (Exception e) {
            // The stage becomes Request Failed and the paused event is failed instead of being
            // left waiting on this approval.
            RequestLogger.LOGGER.logp(Level.SEVERE, "ApprovalManager", "approvalInstanceComplete", e.getMessage(), e);
            RequestEngine.updateRequestStageAndStatus(reqKey, "Request Failed");
            EventResult result = new EventResult();
            result.setVeto(true);
            result.setFailureReason(e);

            String errCode = null;
            // The error code is taken from either platform exception type that carries one and
            // stays null for any other. Example: a NullPointerException yields an
            // EventFailedException with a null code and that exception's message.
            if (e instanceof SuperRuntimeException)
                errCode = ((SuperRuntimeException) e).getErrorCode();
            else if (e instanceof OIMServiceException)
                errCode = ((OIMServiceException) e).getErrorCode();
            EventFailedException evEx = new EventFailedException(errCode, e.getMessage(), null, APPROVAL_INITIATION_EVENT_NAME, e);
            // Failing the event with an exception stops the orchestration rather than resuming it.
            orchEngine.setEventResult(processId, eventId, evEx);
            //log it
            Serializable[] params = {id, e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050007", params);
            params = new Serializable[]{e};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
            //rethrow

            params = new Serializable[]{id, e.getMessage()};
            // The rethrown exception carries the instance id and the cause's message, so the
            // callback caller also sees the failure.
            RequestServiceException requestServiceException = new RequestServiceException("IAM-2050007", LRB.DEFAULT.getString("IAM-2050007", params), params, e);
            throw requestServiceException;

        }

        RequestLogger.LOGGER.logp(Level.FINEST, "ApprovalManager", "approvalInstanceComplete", "completed - approval instance id:" + id + ", outcome:" + outcome);
    }

    /**
     * Closes, one by one through RequestEngine, every request the repository lists as dependent on
     * reqId; used when a request is rejected, withdrawn through Provide Information, or gets an
     * invalid Provide Information outcome. An exception from one close ends the loop, so later
     * dependents stay open.
     */
    private void closeDependentRequests(String reqId) throws RequestServiceException, AccessDeniedException {

        RequestRepository requestReposityr = RequestRepository.getInstance();
        List<Request> dependentRequests = requestReposityr.getDependentRequests(reqId);
        RequestEngine requestEngine = RequestEngine.getfeatureEngine();
        for (Request dependentRequest : dependentRequests) {
            requestEngine.closeRequest(dependentRequest.getRequestID());
        }
    }

    /**
     * Handles an outcome string that is neither approved nor rejected: the request is marked
     * Request Failed and the orchestration event is failed under the same message key, so the
     * process does not resume. params is expected to hold the outcome and the request id for the
     * message.
     */
    private void updateInvalidOutcomeResult(long processId, long eventId, Serializable[] params, long reqKey) throws RequestServiceException {
        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050126", params);
        RequestEngine.updateRequestStageAndStatus(reqKey, "Request Failed");
        Exception exp = new RequestServiceException("IAM-2050126", LRB.DEFAULT.getString("IAM-2050126", params), params);
        OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
        EventFailedException evEx = new EventFailedException("IAM-2050126", params, exp);
        orchEngine.setEventResult(processId, eventId, evEx);
    }


    /**
     * Starts request-level approval. Returns true only when a workflow instance was actually
     * started; false lets the caller continue without waiting, either because evaluation chose
     * auto approval or no workflow (stage Request Approval Auto Approved) or because no approval
     * methodology was found, in which case the stage is left unchanged.
     */
    public boolean initiateRequestLevelApproval(Request request) throws Exception {


        RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "initiateRequestLevelApproval", "Starting ApprovalManager/initiateRequestLevelApproval()");
        boolean approvalInitiated = false;
        long reqKey = request.getRequestKey();
        RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "initiateRequestLevelApproval", "Request key = " + reqKey);

        try {

            // Passing no request model and isOperationLevel false asks for the request-level
            // workflow.
            String approvalProcessId = evaluateWorkflowId(request, null, false);
            RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "initiateRequestLevelApproval", "approvalProcessId : " + approvalProcessId);

            // Both sentinel values are handled alike; any other value is taken as the name of the
            // workflow composite to start.
            if (ApprovalPolicy.AUTO_APPROVAL.equals(approvalProcessId) || "NO_WORKFLOW".equals(approvalProcessId)) {
                //move the request to STAGE_REQ_APPROVAL_AUTO_APPROVED
                RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "initiateRequestLevelApproval", "Auto approve flag is set, moving the request to next stage with STAGE_REQ_APPROVAL_AUTO_APPROVED");
                RequestEngine.updateRequestStageAndStatus(reqKey, "Request Approval Auto Approved");
                approvalInitiated = false;
            } else {

                RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "initiateRequestLevelApproval", "Auto approve flag is not set, moving the request to next stage with STAGE_OBTAIN_REQ_APPROVAL");
                //The method initiates SOA Policy based workflow
                approvalInitiated = initiateSOAWorkflow(request, approvalProcessId, "Obtaining Request Approval");
            }

        } catch (IAMWorkflowException e) {
            //log it
            RequestLogger.LOGGER.logp(Level.SEVERE, "ApprovalManager", "initiateRequestLevelApproval", "IAMWorkflowException exception thrown", e);
            Serializable[] params = {String.valueOf(reqKey), e.getMessage()};
            RequestLogger.LOGGER.logp(Level.SEVERE, "ApprovalManager", "initiateRequestLevelApproval", "IAM-2050014", params);
            params = new Serializable[]{e};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);

            //rethrow
            throw e;
        } catch (RequestServiceException e) {
            //log it
            RequestLogger.LOGGER.logp(Level.SEVERE, "ApprovalManager", "initiateRequestLevelApproval", "RequestServiceException exception thrown", e);
            Serializable[] params = {String.valueOf(reqKey), e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050014", params);
            params = new Serializable[]{e};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);

            //rethrow
            throw e;
        } catch (Exception e) {
            //log it
            RequestLogger.LOGGER.logp(Level.SEVERE, "ApprovalManager", "initiateRequestLevelApproval", "exception thrown", e);
            // Only a missing approval methodology is tolerated; every other exception propagates
            // after logging.
            if (e instanceof ApprovalMethodologyNotFoundException) {
                approvalInitiated = false;
            } else {
                throw e;
            }
        }

        RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "initiateRequestLevelApproval", "Value of approvalInitiated returned : " + approvalInitiated);
        return approvalInitiated;
    }

    /**
     * Reads the SoD result only from the first target entity of the first beneficiary. No
     * beneficiaries, no target entities or no SoDCheckResult attribute all return true; when the
     * attribute is present only the exact value Passed returns true. Example: a value of Failed
     * returns false and forces operation-level policy evaluation.
     */
    private Boolean isSODStatusPassed(Request request) {
        //checking the SOD status here
        //if the request is not affected with any SOD violation
        // then sodStatus will not be present as part of the request
        if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {
            if (request.getBeneficiaries().get(0)
                    .getTargetEntities() != null && request.getBeneficiaries().get(0)
                    .getTargetEntities().size() > 0) {
                for (RequestBeneficiaryEntityAttribute requestBenificiaryEntityAttribute : request.getBeneficiaries().get(0)
                        .getTargetEntities().get(0)
                        .getEntityData()) {
                    if ("SoDCheckResult".equals(requestBenificiaryEntityAttribute.getName())) {
                        if ("Passed".equals(requestBenificiaryEntityAttribute.getValue())) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Starts operation-level approval. A requester whose authorization check returns
     * DIRECT_ALLOWED and whose SoD result passed skips policy evaluation entirely; otherwise the
     * operation-level workflow id is evaluated with the request model. Returns true only when a
     * workflow instance was started, with the same false cases as initiateRequestLevelApproval.
     */
    public boolean initiateOperationLevelApproval(Request request, RequestModel reqModel) throws Exception {

        RequestLogger.LOGGER.logp(Level.FINEST, "ApprovalManager", "initiateOperationLevelApproval", "Starting ApprovalManager/initiateOperationLevelApproval");
        boolean approvalInitiated = false;

        long reqKey = request.getRequestKey();
        RequestLogger.LOGGER.logp(Level.FINEST, "ApprovalManager", "initiateOperationLevelApproval", "Request Key : " + reqKey);

        // The authorization check works on a RequestData wrapper of the request rather than on the
        // Request itself.
        RequestData requestData = new RequestData(request);
        RequestEngine requestEngine = RequestEngine.getfeatureEngine();

        RequestEngine.AuthzResult authzResult = requestEngine.
                performAuthzChecksForRequester(requestData, request.getRequesterKey(), reqModel, true);

        RequestLogger.LOGGER.logp(Level.FINEST, "ApprovalManager", "initiateOperationLevelApproval", "authzResult : " + authzResult);

        // Both conditions are needed: even a directly allowed requester goes through policy
        // evaluation when the recorded SoD check did not pass.
        if (authzResult == RequestEngine.AuthzResult.DIRECT_ALLOWED && isSODStatusPassed(request)) {
            //move the request to STAGE_OP_APPROVAL_NOT_REQUIRED
            RequestLogger.LOGGER.logp(Level.FINEST, "ApprovalManager", "initiateOperationLevelApproval", "Requester is authorizer, STATUS_OP_APPROVAL_NOT_REQUIRED");
            // This path sets both the stage and a separate status value, unlike the auto-approval
            // branch below, which passes only the stage.
            RequestEngine.updateRequestStageAndStatus(reqKey, "Operation Approval Auto Approved", "Operation Approval Not Required");
            RequestLogger.LOGGER.logp(Level.FINEST, "ApprovalManager", "initiateOperationLevelApproval", "Valuse returned is false");
            return false;
        }

        try {

            //Evaluate approval process id using approval framework API.
            String approvalProcessId = evaluateWorkflowId(request, reqModel, true);
            RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "initiateOperationLevelApproval", "approvalProcessId : " + approvalProcessId);

            if (ApprovalPolicy.AUTO_APPROVAL.equals(approvalProcessId) || "NO_WORKFLOW".equals(approvalProcessId)) {
                //move the request to STAGE_OP_APPROVAL_AUTO_APPROVED

                RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "initiateOperationLevelApproval", "Auto approve flag is set, no need to invoke any approval, moving request to next stage with STAGE_OP_APPROVAL_AUTO_APPROVED");
                RequestEngine.updateRequestStageAndStatus(reqKey, "Operation Approval Auto Approved");

                approvalInitiated = false;
            } else {
                RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "initiateOperationLevelApproval", "Initiating SOA workflow. Request Key : " + reqKey + ", approvalProcessId : " + approvalProcessId);
                //The method initiates SOA workflow
                approvalInitiated = initiateSOAWorkflow(request, approvalProcessId, "Obtaining Operation Approval");
                RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "initiateOperationLevelApproval", "Initiated SOA workflow. Request Key : " + reqKey + ",  approvalProcessId : " + approvalProcessId);
            }

        } catch (IAMWorkflowException e) {
            //log it
            RequestLogger.LOGGER.logp(Level.SEVERE, "ApprovalManager", "initiateOperationLevelApproval", "IAMWorkflowException exception thrown.", e);
            Serializable[] params = {String.valueOf(reqKey), e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050014", params);
            params = new Serializable[]{e};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
            //rethrow
            throw e;
        } catch (RequestServiceException e) {
            //log it
            RequestLogger.LOGGER.logp(Level.SEVERE, "ApprovalManager", "initiateOperationLevelApproval", "RequestServiceException exception thrown", e);
            Serializable[] params = {String.valueOf(reqKey), e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050014", params);
            params = new Serializable[]{e};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
            //rethrow
            throw e;
        } catch (Exception e) {
            //log it
            RequestLogger.LOGGER.logp(Level.SEVERE, "ApprovalManager", "initiateOperationLevelApproval", "Exception thrown", e);
            if (e instanceof ApprovalMethodologyNotFoundException) {
                approvalInitiated = false;
            } else {
                throw e;
            }
        }

        RequestLogger.LOGGER.logp(Level.FINEST, "ApprovalManager", "initiateOperationLevelApproval", "approvalInitiated : " + approvalInitiated);
        return approvalInitiated;
    }


    /**
     * Records a started workflow instance: its id, the stage it was started for, the request key
     * and the Pending status. approvalInstanceComplete finds this record by instance id and routes
     * by its stage, so the stage passed here must be one of the stage strings that method tests.
     */
    private void createApprovalData(long reqKey, String instanceId, String stage) throws RequestServiceException {

        RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "createApprovalData", "Starting ApprovalManager/createApprovalData - reqKey:" + reqKey + ", instanceId:" + instanceId + ", stage:" + stage);
        ApprovalData approvalData = new ApprovalData();
        approvalData.setApprovalInstanceID(instanceId);
        approvalData.setStage(stage);
        approvalData.setStatus(APPROVAL_OUTCOME_STATUS);
        approvalData.setRequestKey(reqKey);

        ApprovalRepository appRepository = ApprovalRepository.getInstance();
        appRepository.createApprovalData(approvalData, reqKey);

        RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "createApprovalData", "approvalData for reqKey:" + reqKey + ", instanceId:" + instanceId + ", stage:" + stage + ", ApprovalData : " + approvalData);
    }

    /**
     * Sends a request that is in stage Request Created, in any casing, to the default Provide
     * Information composite. The stage is switched to Provide Information before the workflow
     * starts, which is the stage approvalInstanceComplete needs to route the callback to
     * handleProvideInfoWorkflowOutcome. Any other starting stage is refused with a
     * RequestServiceException.
     */
    public void initiateProvideInformationWorkflow(String requestId) throws RequestServiceException {
        RequestRepository reqRepository = RequestRepository.getInstance();

        Request request = reqRepository.getRequest(requestId);
        String requestStage = reqRepository.getRequestStageById(requestId);

        if (!requestStage.equalsIgnoreCase("Request Created")) {
            // The message reports the request status even though the check above is made on the
            // stage.
            Serializable[] params = {requestId, request.getRequestStatus()};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050951", params);
            RequestServiceException requestServiceException = new RequestServiceException("IAM-2050951", LRB.DEFAULT.getString("IAM-2050951", params), params);
            throw requestServiceException;
        }

        long reqKey = request.getRequestKey();
        RequestEngine.updateRequestStageAndStatus(reqKey, "Provide Information");
        Configuration config = Platform.getConfiguration();

        BPELConfig bpelConfig = config.getBPELConfig();

        try {
            WorkflowService wkflwService = Platform.getService(WorkflowService.class);
            // The composite name comes from the BPEL configuration and also serves as the approval
            // process id used to pick payload plugins.
            String provideInformationComposite = bpelConfig.getDefaultProvideInformationComposite();
            String instanceId = wkflwService.initiate(/*compositeName*/provideInformationComposite, getPayloadXML(request, provideInformationComposite));
            // The approval record is written only after initiate returns an instance id; if
            // initiate fails, no record exists and the request remains in Provide Information.
            createApprovalData(reqKey, instanceId, "Provide Information");

        } catch (IAMWorkflowException e) {
            Serializable[] params = {requestId, e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050950", params), e);
            // An orchestration id of 0 means no orchestration exists yet for this request; in that
            // case the error text is also saved on the request itself.
            if (request.getOrchID() == 0) {
                RequestEngine.updateRequestStageAndStatus(reqKey, "Provide Information");
                reqRepository.updateRequestWithError(String.valueOf(reqKey), LRB.DEFAULT.getString("IAM-2050950", params));
            }
            RequestServiceException requestServiceException = new RequestServiceException("IAM-2050950", LRB.DEFAULT.getString("IAM-2050950", params), params, e);
            throw requestServiceException;
        }
    }

    /**
     * Builds the XML sent to a workflow composite. Details are gathered first, then payload
     * plugins may add or change fields, then the callback URL is set and the whole Process object
     * is marshalled with JAXB. Lookup, plugin and marshalling failures surface as
     * RequestServiceException.
     */
    private String getPayloadXML(Request request, String approvalProcessID) throws RequestServiceException {

        oracle.iam.request.payload.Process payload = new oracle.iam.request.payload.Process();

        // The request id and model name let the workflow and its callback refer back to this
        // request.
        payload.setRequestID(request.getRequestID());
        payload.setRequestModel(request.getRequestModelName());

        // A request with no requester key gets empty login and display name from getUserDetails
        // rather than an error.
        UserDetails requesterDetails = getUserDetails(request.getRequesterKey());
        payload.setRequesterDetails(requesterDetails);

        ObjectDetails objectDetails = getObjectDetails(request);
        payload.setObjectDetails(objectDetails);

        UserDetails beneficiaryDetails = getBeneficiaryDetails(request);
        payload.setBeneficiaryDetails(beneficiaryDetails);

        OtherDetails otherDetails = getOtherDetails(request);
        payload.setOtherDetails(otherDetails);

        // The target is a display string chosen by getRequestTarget and may be one of the bulk
        // placeholders or empty.
        String target = getRequestTarget(request);
        payload.setRequestTarget(target);

        //Call plugins
        String pluginClassName = null;
        try {
            PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
            // Every plugin registered under the payload generator interface is visited in registry
            // order, and each one that qualifies edits the same payload object, so a later plugin
            // can overwrite a field set by an earlier one.
            List<Plugin> plugins = pluginRegistry.getPlugins(RequestPayloadFieldGenerator.class.getName());
            for (Plugin plugin : plugins) {
                Map pluginMetaData = plugin.getMetadata();
                // Plugins with no metadata never run. A plugin whose DefaultPlugin metadata is
                // true runs for every process; any other runs only when its ApprovalProcessID
                // metadata equals approvalProcessID, which therefore must not be null.
                if (pluginMetaData != null) {
                    if (pluginMetaData.get("DefaultPlugin") != null && pluginMetaData.get("DefaultPlugin").equals("true")) {

                        // pluginClassName tracks the plugin currently running so that a
                        // PluginException can name it in the error.
                        pluginClassName = plugin.getPluginID();
                        RequestPayloadFieldGenerator payloadFieldGenerator = (RequestPayloadFieldGenerator)plugin.getInstance();
                        payloadFieldGenerator.populateAdditionalPayloadFields(new RequestData(request), payload);
                    } else if (approvalProcessID.equals(pluginMetaData.get("ApprovalProcessID"))) {
                        pluginClassName = plugin.getPluginID();
                        RequestPayloadFieldGenerator payloadFieldGenerator = (RequestPayloadFieldGenerator)plugin.getInstance();
                        payloadFieldGenerator.populateAdditionalPayloadFields(new RequestData(request), payload);
                    }
                }
            }

        } catch (PluginException e) {
            // Only PluginException is translated here; runtime exceptions from a plugin propagate
            // unchanged.
            Serializable params[] = {pluginClassName, approvalProcessID};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050088", params);
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", e);
            RequestServiceException requestServiceException = new RequestServiceException("IAM-2050088", LRB.DEFAULT.getString("IAM-2050088", params), params, e);
            throw requestServiceException;
        }

        Configuration config = Platform.getConfiguration();
        DiscoveryConfig discoveryConfig = config.getDiscoveryConfig();
        String oimFrontEndURL = discoveryConfig.getOimFrontEndURL();
        // The workflow uses this URL to report its outcome; it is the front-end URL from discovery
        // configuration followed by /workflowservice/CallbackService.
        payload.setUrl(oimFrontEndURL + "/workflowservice/CallbackService");

        String JAXB_REQ_MODEL_PACKAGE = "oracle.iam.request.payload";
        String xml = null;

        JAXBContext jaxbContext;
        try {
            // JAXBContext.newInstance with a package name loads the JAXB classes of that package,
            // so Process and the detail types must belong to it.
            jaxbContext = JAXBContext.newInstance(JAXB_REQ_MODEL_PACKAGE);
            Marshaller marshaller = jaxbContext.createMarshaller();
            StringWriter writer = new StringWriter();
            // Wrapping the payload in a JAXBElement gives the root element its name and namespace
            // explicitly, independent of any root-element annotation on Process.
            marshaller.marshal(new JAXBElement(new QName("http://xmlns.oracle.com/ApprovalApp/ApprovalProject/ApprovalProcess", "process"), oracle.iam.request.payload.Process.class, payload), writer);
            xml = writer.toString();
            xml = xml.replace("ApprovalApp/ApprovalProject", "ApprovalApp/$1");

        } catch (JAXBException e) {
            RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050106", new Object[]{e.getMessage()}), e);
            Serializable[] params = {e.getMessage()};
            RequestServiceException requestServiceException = new RequestServiceException("IAM-2050106", LRB.DEFAULT.getString("IAM-2050106", params), params, e);
            throw requestServiceException;
        }

        return xml;
    }


    /**
     * Adds target-user facts only for requests on an existing user: the model must not be a create
     * request and there must be exactly one target entity, of type User. The user's login, read
     * through the SSO login id attribute, goes in as targetuser.userlogin, and when the user has a
     * manager key the manager's active login goes in as targetuser.managerlogin. In every other
     * case the returned OtherDetails has no data elements.
     */
    private OtherDetails getOtherDetails(Request request) throws RequestServiceException {

        OtherDetails otherDetails = new OtherDetails();
        RequestModel model = RequestRepository.getInstance().getRequestModel(request.getRequestModelName());
        if (!model.isCreateRequest()) {
            List<RequestEntity> targetEntities = request.getTargetEntities();
            if (targetEntities != null && targetEntities.size() == 1) {
                RequestEntity targetEntity = targetEntities.get(0);

                String targetEntityType = targetEntity.getEntityType();
                if (targetEntityType.equalsIgnoreCase("User")) {
                    // Only these two attributes are requested from the user lookup.
                    Set<String> retAttrs = new HashSet<String>();
                    retAttrs.add("User Login");
                    retAttrs.add("usr_manager_key");
                    Entity targetUser = RequestUtil.getInstance().getUserDetails(targetEntity.getEntityKey(), retAttrs);
                    if (targetUser != null) {
                        String loginIdAttribute = Platform.getConfiguration().getSSOConfig().getLoginIdAttribute();
                        String targetUserLogin = targetUser.getAttribute(loginIdAttribute).toString();
                        Detailtype details = new Detailtype();
                        details.setName("targetuser.userlogin");
                        details.setValue(targetUserLogin);
                        otherDetails.getDataElement().add(details);
                        if (targetUser.getAttribute("usr_manager_key") != null) {
                            String managerKey = targetUser.getAttribute("usr_manager_key").toString();
                            String managerLogin = RequestUtil.getInstance().getActiveUserLogin(managerKey);
                            details = new Detailtype();
                            details.setName("targetuser.managerlogin");
                            details.setValue(managerLogin);
                            otherDetails.getDataElement().add(details);
                        }
                    }
                }
            }
        }
        return otherDetails;
    }

    /**
     * Summarises beneficiaries for the payload. No beneficiaries gives a UserDetails whose only
     * field is the display name None; more than one gives the display name MultipleUsers; exactly
     * one gives the full details from getUserDetails.
     */
    private UserDetails getBeneficiaryDetails(Request request) throws RequestServiceException {
        List<Beneficiary> beneficiaries = request.getBeneficiaries();
        if (beneficiaries == null || beneficiaries.size() == 0) {
            UserDetails beneficiaryDetails = new UserDetails();
            beneficiaryDetails.setDisplayName(NO_BENEFICIARY_REQUEST);
            return beneficiaryDetails;
        } else if (beneficiaries.size() > 1) {
            UserDetails beneficiaryDetails = new UserDetails();
            beneficiaryDetails.setDisplayName(BULK_BENEFICIARIES_REQUEST);
            return beneficiaryDetails;
        } else {

            String beneficiaryKey = beneficiaries.get(0).getBeneficiaryKey();
            UserDetails beneficiaryDetails = getUserDetails(beneficiaryKey);

            return beneficiaryDetails;
        }
    }

    /**
     * Describes the single requested object. Only one beneficiary with exactly one target entity
     * produces a named object with attributes. With zero or several beneficiaries the result holds
     * one empty attribute entry; with one beneficiary but zero or several entities it holds no
     * attributes at all.
     */
    private ObjectDetails getObjectDetails(Request request) {

        ObjectDetails objectDetails = new ObjectDetails();
        List<Beneficiary> beneficiaries = request.getBeneficiaries();
        if (beneficiaries == null || beneficiaries.size() != 1) {
            objectDetails.getAttributes().add(new Detailtype());
            return objectDetails;
        } else {
            List<RequestBeneficiaryEntity> entities = beneficiaries.get(0).getTargetEntities();
            if (entities == null || entities.size() != 1) {
                return objectDetails;
            } else {
                RequestBeneficiaryEntity entity = entities.get(0);
                String objectName = entity.getEntitySubType();
                objectDetails.setName(objectName);
                List<Detailtype> attributes = objectDetails.getAttributes();
                List<RequestBeneficiaryEntityAttribute> attrs = entity.getEntityData();
                // Attributes with children and binary attributes of type Byte or ByteArray are
                // left out; an attribute with a null value is still sent, carrying only its name.
                for (RequestBeneficiaryEntityAttribute attr : attrs) {
                    if (attr.hasChild())
                        continue;

                    Detailtype type = new Detailtype();
                    if (attr.getType() != null && (attr.getType().equals(RequestBeneficiaryEntityAttribute.TYPE.Byte) || attr.getType().equals(RequestBeneficiaryEntityAttribute.TYPE.ByteArray)))
                        continue;

                    type.setName(attr.getName());
                    if (attr.getValue() != null)
                        type.setValue(attr.getValue().toString());
                    attributes.add(type);
                }
                // When every attribute was filtered out, one empty entry is added so the list is
                // not empty in this branch. Example: an entity whose only attribute is a ByteArray
                // yields a named object with one blank attribute.
                if (objectDetails.getAttributes().size() == 0)
                    objectDetails.getAttributes().add(new Detailtype());
            }

        }
        return objectDetails;
    }


    /**
     * Builds the payload view of a user. A null key gives empty login and display name; a key with
     * no matching user gives an entirely blank UserDetails. Otherwise UDF attributes, login, name
     * parts, email, manager login, organisation, type, status, dates and role names are copied,
     * with empty strings put in for a missing first name, middle name, email, manager or date.
     */
    private UserDetails getUserDetails(String userKey) throws RequestServiceException {
        UserDetails requesterDetails = new UserDetails();
        if (userKey == null) {
            requesterDetails.setLogin("");
            requesterDetails.setDisplayName("");
            return requesterDetails;
        } else {

            RequestUtil requestUtil = RequestUtil.getInstance();
            Entity user = requestUtil.getUserDetails(userKey);
            if (user == null)
                return requesterDetails;

            List<Detailtype> attributeList = requesterDetails.getAttributes();
            //populate UDF attributes 
            Map<String, String> attUDF = requestUtil.getUserUDFattributes(userKey);
            if (attUDF != null) {
                for (Iterator<Map.Entry<String, String>> it = attUDF.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, String> entry = it.next();
                    Detailtype attribute = new Detailtype();
                    attribute.setName(entry.getKey());
                    attribute.setValue(entry.getValue());
                    attributeList.add(attribute);
                }
            }

            String loginIdAttribute = Platform.getConfiguration().getSSOConfig().getLoginIdAttribute();
            // The login comes from the attribute named in SSO configuration, so it follows
            // whichever attribute is configured as the login id.
            requesterDetails.setLogin((String) user.getAttribute(loginIdAttribute));

            String firstName = LocaleUtil.getStringValue(user.getAttribute("First Name"));
            requesterDetails.setFirstName(firstName == null ? "" : firstName);

            String middleName = LocaleUtil.getStringValue(user.getAttribute("Middle Name"));
            requesterDetails.setMiddleName(middleName == null ? "" : middleName);

            // Unlike first and middle name, last name and display name are passed through without
            // a default and may be null.
            requesterDetails.setLastName(LocaleUtil.getStringValue(user.getAttribute("Last Name")));

            String email = (String) user.getAttribute("Email");
            requesterDetails.setEmail(email == null ? "" : email);
            requesterDetails.setDisplayName(LocaleUtil.getStringValue(user.getAttribute(USER_DISPLAY_NAME)));

            Object managerKey = user.getAttribute("usr_manager_key");
            String managerID = "";
            if (managerKey != null) {
                // The manager is resolved to an active user login; without a manager key the
                // manager login is the empty string.
                managerID = requestUtil.getActiveUserLogin(managerKey.toString());
            }
            requesterDetails.setManagerLogin(managerID);
            // The organisation name is looked up only when the database is the data provider.
            if (OIMEnv.isDBDataProvider()) {
                Long orgKey = (Long) user.getAttribute("act_key");
                String orgName = requestUtil.getOrganizationName(orgKey.toString());
                requesterDetails.setOrganizationName(orgName);
            }
            requesterDetails.setUserType((String) user.getAttribute("Role"));
            requesterDetails.setStatus((String) user.getAttribute("Status"));
            requesterDetails.setXellerateType((String) user.getAttribute("Xellerate Type"));

            // Dates are sent in their toString form, or empty when unset.
            Object startDate = user.getAttribute("Start Date");
            requesterDetails.setStartDate(startDate == null ? "" : startDate.toString());

            Object endDate = user.getAttribute("End Date");
            requesterDetails.setEndDate(endDate == null ? "" : endDate.toString());

            RoleManager roleManager = Platform.getService(RoleManager.class);
            List<String> requesterRoles = requesterDetails.getRole();
            try {
                // Each membership role adds its localized name; a failure of either kind in the
                // role lookup becomes a RequestServiceException carrying the user key.
                List<Role> roles = roleManager.getUserMemberships(userKey, false);
                for (Role role : roles) {
                    String roleName = LocaleUtil.getStringValue(role.getAttribute(RoleManagerConstants.ROLE_NAME));
                    requesterRoles.add(roleName);
                }

            } catch (AccessDeniedException e) {
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050514", userKey);
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", e);
                Serializable params[] = {userKey};
                RequestServiceException requestServiceException = new RequestServiceException("IAM-2050514", LRB.DEFAULT.getString("IAM-2050514", params), params, e);
                throw requestServiceException;
            } catch (UserMembershipException e) {
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050514", userKey);
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", e);
                Serializable params[] = {userKey};
                RequestServiceException requestServiceException = new RequestServiceException("IAM-2050514", LRB.DEFAULT.getString("IAM-2050514", params), params, e);
                throw requestServiceException;
            }

        }
        return requesterDetails;
    }


    /**
     * Chooses the display string for what the request targets. With beneficiaries, each
     * beneficiary that has target entities overwrites the result, so the last one wins: one entity
     * gives its sub type, several give MultipleRoles or MultipleResources by the first entity's
     * type. Example: beneficiary A with one entity of sub type X, then beneficiary B with two Role
     * entities, yields MultipleRoles. Without beneficiaries the first target entity's type
     * decides; a type other than User or Role, or no entities at all, gives the empty string.
     */
    private String getRequestTarget(Request request) throws RequestServiceException {

        String target = "";
        RequestModel model = RequestRepository.getInstance().getRequestModel(request.getRequestModelName());
        List<Beneficiary> beneficiaries = request.getBeneficiaries();
        List<RequestEntity> targetEntities = request.getTargetEntities();
        if (beneficiaries != null && beneficiaries.size() > 0) {
            for (Beneficiary beneficiary : beneficiaries) {
                List<RequestBeneficiaryEntity> targetBeneficiaryEntities = beneficiary.getTargetEntities();
                if (targetBeneficiaryEntities != null && targetBeneficiaryEntities.size() > 0) {
                    RequestBeneficiaryEntity entity = targetBeneficiaryEntities.get(0);
                    String entitySubType = entity.getEntitySubType();
                    String entityType = entity.getEntityType();

                    if (beneficiaries.size() > 0 && targetBeneficiaryEntities.size() == 1) {
                        target = entitySubType;
                    } else if (beneficiaries.size() > 0 && targetBeneficiaryEntities.size() > 1) {
                        // For several entities of a type that is neither Role nor Resource, the
                        // target keeps whatever an earlier beneficiary set.
                        if (entityType.equalsIgnoreCase(ROLE)) {
                            target = BULK_ROLES_REQUEST;
                        } else if (entityType.equalsIgnoreCase(RESOURCE)) {
                            target = BULK_RESOURCES_REQUEST;
                        }
                    }
                }
            }
        } else if (targetEntities != null && targetEntities.size() > 0) {

            RequestEntity targetEntity = targetEntities.get(0);
            String targetEntityType = targetEntity.getEntityType();
            List<RequestEntityAttribute> attributes = targetEntity.getEntityData();

            if (targetEntityType.equalsIgnoreCase("User")) {
                if (targetEntities.size() == 1) {
                    String displayName = "";
                    // A create request has no existing user to look up, so a single User target in
                    // a create request gets an empty display name.
                    if (!model.isCreateRequest()) {
                        Map<String, String> names = RequestUtil.getInstance().getUserNames(targetEntity.getEntityKey());
                        if (names != null && names.size() > 0) {
                            displayName = names.get(USER_DISPLAY_NAME);
                        }
                    }
                    target = displayName;
                } else {
                    target = BULK_BENEFICIARIES_REQUEST;
                }
            } else if (targetEntityType.equalsIgnoreCase(ROLE)) {
                if (targetEntities.size() == 1) {
                    // A role in a create request with no beneficiary exists only in the request
                    // data, so its name is read from the Role Name attribute; otherwise the role's
                    // display name is looked up by key. If no Role Name attribute is present the
                    // target stays empty.
                    if (model.isCreateRequest() && !model.isBeneficiaryExists()) {
                        for (RequestEntityAttribute attribute : attributes) {
                            if (attribute.getName().equals("Role Name")) {
                                target = (String) attribute.getValueHolder();
                                break;
                            }
                        }
                    } else {
                        //getObjectName and lookup up
                        target = RequestUtil.getInstance().getRoleDisplayName(targetEntity.getEntityKey());
                    }
                } else if (targetEntities.size() > 1) {
                    target = BULK_ROLES_REQUEST;
                }
            }
        }
        return target;
    }


    /**
     * Asks WorkflowEvaluationContext for the workflow to run; the result is either a composite
     * name or one of the sentinel values ApprovalPolicy.AUTO_APPROVAL and NO_WORKFLOW that the
     * callers check. Request-level and workflow-policy callers pass no request model.
     */
    private String evaluateWorkflowId(Request request, RequestModel requestModel, boolean isOperationLevel) throws Exception {

        WorkflowEvaluationContext ctx = new WorkflowEvaluationContext(request, requestModel, isOperationLevel);
        return ctx.evaluateWorkflowId();
    }

    /**
     * Starts the workflow chosen by workflow policy. Here only NO_WORKFLOW bypasses the workflow,
     * moving the request to Request Auto Approved and returning false; any other value is handed
     * to initiateSOAWorkflow as a composite name under stage Request Awaiting Approval. Unlike the
     * other two initiators, ApprovalMethodologyNotFoundException is not tolerated and propagates.
     */
    public boolean initiateWorkflowPolicyBasedWorkflow(Request request) throws RequestServiceException, IAMWorkflowException, Exception {

        RequestLogger.LOGGER.logp(Level.FINEST, "ApprovalManager", "initiateWorkflowPolicyBasedWorkflow", "Starting ApprovalManager/initiateWorkflowPolicyBasedWorkflow");
        boolean approvalInitiated = false;
        long reqKey = request.getRequestKey();

        RequestLogger.LOGGER.logp(Level.FINEST, "ApprovalManager", "initiateWorkflowPolicyBasedWorkflow", "Initiating Workflow Policy Based Workflow for Request Key : " + reqKey);

        try {
            //Determine approval process id using approval framework API.
            String workflowId = evaluateWorkflowId(request, null, false);
            RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "initiateWorkflowPolicyBasedWorkflow", "workflowId : " + workflowId);
            //Move the request to no workflow state
            if ("NO_WORKFLOW".equals(workflowId)) {
                RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "initiateWorkflowPolicyBasedWorkflow", "NO_WORKFLOW_OUTCOME - STAGE_AUTO_APPROVED");
                RequestEngine.updateRequestStageAndStatus(reqKey, "Request Auto Approved");
                approvalInitiated = false;
            } else {
                //Move the request to awaiting approval
                //Create approvalData object with necessary attributes with STAGE_AWAITING_APPROVAL as stage and save
                RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "initiateWorkflowPolicyBasedWorkflow", "STAGE_AWAITING_APPROVAL");
                approvalInitiated = initiateSOAWorkflow(request, workflowId, "Request Awaiting Approval");
            }

        } catch (IAMWorkflowException e) {
            //log it
            RequestLogger.LOGGER.logp(Level.SEVERE, "ApprovalManager", "initiateWorkflowPolicyBasedWorkflow", "IAMWorkflowException thrown", e);
            Serializable[] params = {String.valueOf(reqKey), e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050014", params);
            params = new Serializable[]{e};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
            //rethrow
            throw e;
        } catch (RequestServiceException e) {
            //log it
            RequestLogger.LOGGER.logp(Level.SEVERE, "ApprovalManager", "initiateWorkflowPolicyBasedWorkflow", "RequestServiceException thrown", e);
            Serializable[] params = {String.valueOf(reqKey), e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050014", params);
            params = new Serializable[]{e};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
            //rethrow
            throw e;
        } catch (Exception e) {
            //log it
            RequestLogger.LOGGER.logp(Level.SEVERE, "ApprovalManager", "initiateWorkflowPolicyBasedWorkflow", "exception thrown " + e.getMessage(), e);
            throw e;
        }

        RequestLogger.LOGGER.logp(Level.SEVERE, "ApprovalManager", "initiateWorkflowPolicyBasedWorkflow", "returning approvalInitiated : " + approvalInitiated);
        return approvalInitiated;
    }


    /**
     * Outcome of an operation-level approval. Rejected vetoes the event through
     * handleApprovalRejectedOutcome with stage Operation Approval Rejected; approved sets
     * Operation Approval Approved and returns true so the caller resumes the event; anything else
     * fails the request and the event. Only approved returns true.
     */
    private boolean handleOperationApprovalOutcome(String outcome, Request request) throws RequestServiceException {
        boolean proceedOrchestration = false;
        if (outcome.equals(REJECTED)) {
            //Update the request stage to reject and return false
            handleApprovalRejectedOutcome(request, "Operation Approval Rejected");
        } else if (outcome.equals(APPROVED)) {
            //Move req Stage to STAGE_OP_APPROVAL_APPROVED
            RequestEngine.updateRequestStageAndStatus(request.getRequestKey(), "Operation Approval Approved");
            proceedOrchestration = true;
        } else {
            //log and return
            Serializable[] params = {outcome, request.getRequestID()};
            updateInvalidOutcomeResult(request.getOrchID(), request.getEventID(), params, request.getRequestKey());
        }
        return proceedOrchestration;
    }

    /**
     * Ends a rejected request: sets the given end stage, stamps the end date, vetoes the paused
     * orchestration event so it does not continue, then closes dependent requests. Because the
     * veto is written here, callers return false and write no further result.
     */
    private void handleApprovalRejectedOutcome(Request request, String requestEndStage) throws RequestServiceException {
        OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
        RequestEngine.updateRequestStageAndStatus(request.getRequestKey(), requestEndStage);
        RequestRepository.getInstance().updateRequestEndDate(request.getRequestKey(), new Date(System.currentTimeMillis()));
        EventResult result = new EventResult();
        result.setVeto(true);
        orchEngine.setEventResult(request.getOrchID(), request.getEventID(), result);
        closeDependentRequests(request.getRequestID());
    }

    /**
     * Outcome of a workflow-policy approval, with the same three-way split as the operation-level
     * handler but using the stages Request Rejected and Request Approved.
     */
    private boolean handleApprovalOutcome(String outcome, Request request) throws RequestServiceException {
        boolean proceedOrchestration = false;
        if (outcome.equals(REJECTED)) {
            handleApprovalRejectedOutcome(request, "Request Rejected");
        } else if (outcome.equals(APPROVED)) {
            RequestEngine.updateRequestStageAndStatus(request.getRequestKey(), "Request Approved");
            proceedOrchestration = true;
        } else {
            Serializable[] params = {outcome, request.getRequestID()};
            updateInvalidOutcomeResult(request.getOrchID(), request.getEventID(), params, request.getRequestKey());
        }
        return proceedOrchestration;
    }

    /**
     * Outcome of the Provide Information workflow. Rejected withdraws the request and closes its
     * dependents, vetoing the event only when an orchestration exists. Approved either resumes an
     * existing orchestration, returning true, or, when the orchestration id is 0, creates and
     * starts a new orchestration and returns false because there is no paused event to resume. Any
     * other outcome fails the request and also closes dependents.
     */
    private boolean handleProvideInfoWorkflowOutcome(String outcome, Request request) throws RequestServiceException {
        OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
        long reqKey = request.getRequestKey();
        String reqId = request.getRequestID();
        boolean proceedOrchestration = false;
        if (outcome.equals(REJECTED)) {
            RequestEngine.updateRequestStageAndStatus(reqKey, "Request Withdrawn");
            RequestRepository.getInstance().updateRequestEndDate(reqKey, new Date(System.currentTimeMillis()));

            // An orchestration id of 0 means the request went to Provide Information before any
            // orchestration was created, so there is no event to veto.
            if (request.getOrchID() != 0) {
                EventResult result = new EventResult();
                result.setVeto(true);
                orchEngine.setEventResult(request.getOrchID(), request.getEventID(), result);
            }
            closeDependentRequests(reqId);
        } else if (outcome.equals(APPROVED)) {
            if (request.getOrchID() == 0) {
                RequestEngine requestEngine = RequestEngine.getfeatureEngine();
                // The bulk flag decided by RequestEngine is passed on to the new orchestration.
                boolean isBulkRecord = requestEngine.isBulkRequest(request);
                requestEngine.createAndStartOrchestration(request, isBulkRecord);
                proceedOrchestration = false;

            } else {
                proceedOrchestration = true;
            }

        } else {
            Serializable[] params = {outcome, reqId};
            updateInvalidOutcomeResult(request.getOrchID(), request.getEventID(), params, reqKey);
            closeDependentRequests(reqId);
        }
        return proceedOrchestration;

    }

    /**
     * Outcome of request-level approval. On approval a parent request resumes at once; any other
     * request continues to operation-level approval, and the event resumes only if no
     * operation-level workflow was started. When one was started, the event stays paused until
     * that workflow's own callback arrives and is routed by stage Obtaining Operation Approval.
     */
    private boolean handleRequestApprovalOutcome(String outcome, Request request, RequestModel reqModel) throws Exception, RequestServiceException {
        boolean proceedOrchestration = false;
        if (outcome.equals(REJECTED)) {
            handleApprovalRejectedOutcome(request, "Request Approval Rejected");
        } else if (outcome.equals(APPROVED)) {
            // isParent is a string; only a case-insensitive true counts, and null is treated as
            // not a parent.
            if (request.isParent() != null && request.isParent().equalsIgnoreCase("true")) {
                RequestEngine.updateRequestStageAndStatus(request.getRequestKey(), "Request Approval Approved");
                proceedOrchestration = true;
            } else {
                RequestEngine.updateRequestStageAndStatus(request.getRequestKey(), "Request Approval Approved");
                // Exceptions from starting operation-level approval propagate to
                // approvalInstanceComplete, where a closed request is only logged and anything
                // else fails the request.
                boolean initiated = initiateOperationLevelApproval(request, reqModel);
                if (!initiated) {
                    proceedOrchestration = true;
                }
            }
        } else {
            Serializable[] params = {outcome, request.getRequestID()};
            updateInvalidOutcomeResult(request.getOrchID(), request.getEventID(), params, request.getRequestKey());
        }
        return proceedOrchestration;
    }

    /**
     * Starts a workflow composite for a request that is neither closed nor withdrawn. The stage is
     * changed first, then the instance is started with a payload built for this composite, then an
     * approval record tagged with the same stage is stored. If starting the workflow throws, the
     * stage has already changed and no approval record exists. It returns true whenever it returns
     * normally.
     */
    private boolean initiateSOAWorkflow(Request request, String approvalProcessId, String newRequestStage) throws RequestAlreadyClosedException, RequestServiceException, IAMWorkflowException {

        RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "initiateSOAWorkflow", "Starting ApprovalManager/initiateSOAWorkflow");
        // The status is read from the Request object passed in; Request Closed or Request
        // Withdrawn raises RequestAlreadyClosedException carrying the request key.
        if (!request.getRequestStatus().equals("Request Closed") && !request.getRequestStatus().equals("Request Withdrawn")) {
            RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "initiateSOAWorkflow", "Changing request status - reqKey : " + request.getRequestKey() + ", newRequestStage : " + newRequestStage);
            RequestEngine.updateRequestStageAndStatus(request.getRequestKey(), newRequestStage);
            RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "initiateSOAWorkflow", "Changed request status - reqKey : " + request.getRequestKey() + ", newRequestStage : " + newRequestStage);
            WorkflowService wkflwService = Platform.getService(WorkflowService.class);
            String instanceId = wkflwService.initiate(/*compositeName*/approvalProcessId, getPayloadXML(request, approvalProcessId));
            RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "initiateSOAWorkflow", "instanceId created : " + instanceId);
            createApprovalData(request.getRequestKey(), instanceId, newRequestStage);
            RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "initiateSOAWorkflow", "ApprovalData created and returning true ");
            return true;
        } else {
            RequestLogger.LOGGER.logp((Level.FINEST), "ApprovalManager", "initiateSOAWorkflow", "STAGE_CLOSED or STAGE_WITHDRAWN");
            throw new RequestAlreadyClosedException("IAM-2050148", LRB.DEFAULT.getString("IAM-2050148", new Object[]{request.getRequestKey()}), new Serializable[]{request.getRequestKey()});
        }
    }
}
