/*
 * Pre-process handler that starts approval for the request whose key is held in the request
 * context. execute stores this event's ID on the request and loads it. For a child request with no
 * orchestration ID yet, it stores the current process ID. It then hands the request to
 * initiateApprovalWorkflow, which picks auto approval, workflow-policy approval or approval-policy
 * approval from configuration. When no approval was started, execute returns a result marked not
 * to wait; when one was started it returns null. Any exception is logged and rethrown as an
 * EventFailedException carrying the request key and the message.
 */
package oracle.iam.request.eventhandlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.ApprovalManager;
import oracle.iam.request.impl.RequestEngine;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.Request;

public class InitiateApproval extends RequestEventHandler implements PreProcessHandler {

	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		// Returns true and does no other work.
		return true;
	}

	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {

	}

	@Override
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		
		RequestLogger.LOGGER.logp(Level.FINEST,"InitiateApproval", "execute", "starting InitiateApproval/execute");
		
		// Starts at 0 so the catch block still has a value to report if reading the key from
		// context throws.
		long reqKey = 0;
		String parentReqId = null;
		Serializable params[];
		boolean initiated = false;

		OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
		EventResult eventResult = null;
		try {

			RequestRepository requestRepository = RequestRepository.getInstance();
			reqKey = getRequestKeyFromContext();
			RequestLogger.LOGGER.logp(Level.FINEST,"InitiateApproval", "execute", "InitiateApproval/execute - reqKey:"+reqKey+", processId:"+processId+", eventId:"+eventId);

			// Writes the event ID before any approval work, so the stored request already points
			// at this event if a later step fails.
			requestRepository.updateRequestEventID(reqKey, eventId);
			Request request = requestRepository.getRequest(reqKey);

			// parentReqId stays null for a request without a parent; the child checks here, in
			// autoApproveRequest and in initiateApprovalPolicyBasedWorkflow all read null as "no
			// parent".
			Request parentReq = request.getParentRequest();
			if (parentReq != null) {
				parentReqId = parentReq.getRequestID();
			}

			// The parent flag is a string compared with "false", not a boolean.
			String isParent = request.isParent();

			if(isParent.equals("false")) {
				if(parentReqId != null) {
					// Only a child request whose orchestration ID is still 0 gets the process ID,
					// written both to the repository and to the loaded object so the approval step
					// sees the same value; an existing ID is never overwritten.
					if( request.getOrchID() == 0) {
						RequestLogger.LOGGER.logp(Level.FINEST,"InitiateApproval", "execute", "requestRepository.updateRequestOrchID - reqKey:"+request.getRequestKey()+", processId:"+processId);
						requestRepository.updateRequestOrchID(request.getRequestKey(), processId);
						request.setOrchID(processId);
					}
				}
			}
			
			RequestLogger.LOGGER.logp(Level.FINEST,"InitiateApproval", "execute", "Calling initiateApprovalWorkflow() - parentReqId:"+parentReqId+", request:"+request);
			
			// True only when a workflow or approval was actually started; auto approval always
			// leaves it false.
			initiated = initiateApprovalWorkflow(parentReqId, request);
			RequestLogger.LOGGER.logp(Level.FINEST,"InitiateApproval", "execute", "Value of initiated changed to: {0}", initiated);

			// Nothing was started, for example after auto approval or when no policy applied, so
			// the result is marked not to wait; otherwise eventResult stays null.
			if (initiated == false) {
				RequestLogger.LOGGER.logp(Level.FINEST,"InitiateApproval", "execute", "Inside the if loop, value of initiated = false");
				eventResult = new EventResult();
				eventResult.setProcessingWait(false);
			}
			
		} catch (Exception e) {
			RequestLogger.LOGGER.logp(Level.SEVERE,"InitiateApproval", "execute", "In class InitiateApproval/execute Exception thrown", e);
			// The same two values, the request key and the message, are logged here and later
			// reused as the exception's error data; for key 42 and message "x" they are {"42",
			// "x"}.
			params = new Serializable[] {String.valueOf(reqKey), e.getMessage()};
			RequestLogger.LOGGER.logp(Level.SEVERE, "InitiateApproval", "execute", "IAM-2050014", params);
			params = new Serializable[] {e};
			RequestLogger.LOGGER.logp(Level.SEVERE, "InitiateApproval", "execute", "IAM-2050050", params);

			String errorCode = "IAM-2050014";
			params = new Serializable[] {String.valueOf(reqKey), e.getMessage()};
			// This localized text is only logged; the thrown exception uses the IAM-2050014 text
			// built from params.
			String errorMessage = LRB.DEFAULT.getString("IAM-2050050", new Serializable[] {e.getMessage()});
			RequestLogger.LOGGER.logp(Level.SEVERE, "InitiateApproval", "execute", errorMessage, e);

			EventFailedException ef = new EventFailedException(
					LRB.DEFAULT.getString("IAM-2050014", params), e);
			ef.setErrorCode(errorCode);
			ef.setErrorData(params);
			throw ef;
		}
		return eventResult;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
	}

	@Override
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {

		// The bulk form of execute always throws.
		throw new RuntimeException("method not implemented");
	}
	
	/**
	 * Kicks off the approval workflow. Based on configuration, approval by policy, workflow policies or auto approval will kick off the approval process.
	 * 
	 * @param parentReqId request ID of the parent request, or null
	 * @param request the request to approve
	 * @return whether an approval workflow was initiated
	 * @throws Exception
	 * @throws RequestServiceException
	 */
	private boolean initiateApprovalWorkflow(String parentReqId, Request request) throws Exception,
			RequestServiceException {
		
		RequestLogger.LOGGER.logp(Level.FINEST,"InitiateApproval", "initiateApprovalWorkflow", "Starting InitiateApproval/initiateApprovalWorkflow");
		boolean initiated = false;

		// If workflows are disabled, the request is auto approved
		if (RequestUtil.getInstance().isWorkflowsDisabled()) {
			RequestLogger.LOGGER.logp(Level.FINEST,"InitiateApproval", "initiateApprovalWorkflow", "isWorkflowsDisabled = true. Auto Approval process will happen.");
			// The stage is set directly and initiated stays false, so execute does not wait for an
			// approval.
			autoApproveRequest(request, parentReqId);
		}
		else if (RequestUtil.getInstance().isWorkflowPolicyEnabled()) { // If Workflow policy is enabled
			RequestLogger.LOGGER.logp(Level.FINEST,"InitiateApproval", "initiateApprovalWorkflow", "isWorkflowsEnabled = true");
			// The approval manager decides the workflow and reports whether one started.
			initiated = ApprovalManager.getInstance().initiateWorkflowPolicyBasedWorkflow(request);
		}
		else { // Otherwise approval policies decide
			RequestLogger.LOGGER.logp(Level.FINEST,"InitiateApproval", "initiateApprovalWorkflow", "running Approval Policy-based workflow will be kicked off.");
			initiated = initiateApprovalPolicyBasedWorkflow(parentReqId, request);
		}
		RequestLogger.LOGGER.logp(Level.FINEST,"InitiateApproval", "initiateApprovalWorkflow", "Iinitiated value returned : "+initiated);
		return initiated;
	}

	/**
	 * Updates the Request status for auto approval
	 * 
	 * @param request the request to approve
	 * @param parentReqId request ID of the parent request, or null
	 * @throws RequestServiceException
	 */
	private void autoApproveRequest(Request request, String parentReqId) throws RequestServiceException {
		
		RequestLogger.LOGGER.logp(Level.FINEST,"InitiateApproval", "autoApproveRequest", "Starting InitiateApproval/autoApproveRequest");

		// Check whether the task assignment rule is workflow policies.
		if (RequestUtil.getInstance().isWorkflowPolicyEnabled()) {
			// one level approval only. Set it to STAGE_AUTO_APPROVED.
			RequestLogger.LOGGER.logp(Level.FINEST,"InitiateApproval", "autoApproveRequest", "One level approval only. Set it to STAGE_AUTO_APPROVED.");
			RequestEngine.updateRequestStageAndStatus(request.getRequestKey(), "Request Auto Approved");
		} else if ("false".equals(request.isParent()) && parentReqId != null) { // this is a child req
			RequestLogger.LOGGER.logp(Level.FINEST,"InitiateApproval", "autoApproveRequest",
					"This is a child request. Set it to STAGE_OP_APPROVAL_AUTO_APPROVED.");
			RequestEngine.updateRequestStageAndStatus(request.getRequestKey(),
					"Operation Approval Auto Approved");
		} else {
			// Covers parent requests and requests without a parent.
			RequestLogger.LOGGER.logp(Level.FINEST,"InitiateApproval", "autoApproveRequest",
					"This is a bulk or single request. Set it to STAGE_REQ_APPROVAL_AUTO_APPROVED.");
			RequestEngine.updateRequestStageAndStatus(request.getRequestKey(),
					"Request Approval Auto Approved");
		}
		RequestLogger.LOGGER.logp(Level.FINEST,"InitiateApproval", "autoApproveRequest", "Finished InitiateApproval/autoApproveRequest");
	}

	/**
	 * Initiates Approval by request level and operation level approval policies.
	 * 
	 * @param parentReqId request ID of the parent request, or null
	 * @param request the request to approve
	 * @return whether an approval was initiated
	 * @throws RequestServiceException
	 * @throws Exception
	 */
	private boolean initiateApprovalPolicyBasedWorkflow(String parentReqId, Request request)
			throws RequestServiceException, Exception {
		
		RequestLogger.LOGGER.logp(Level.FINEST,"InitiateApproval", "initiateApprovalPolicyBasedWorkflow", "Starting InitiateApproval/initiateApprovalPolicyBasedWorkflow()");
		boolean initiated = false;

		String isParent = request.isParent();

		// The request model is loaded for every case but is passed only to the operation-level
		// calls.
		RequestModel reqModel = RequestRepository.getInstance().getRequestModel(request.getRequestModelName());
		// A request with neither role tries request-level approval first and falls back to
		// operation-level only if none started; a parent gets request-level only; a child gets
		// operation-level only. A request flagged "true" that also has a parent ID matches no
		// branch and returns false.
		if (isParent.equals("false") && parentReqId == null) {
			RequestLogger.LOGGER.logp(Level.FINEST,"InitiateApproval", "initiateApprovalPolicyBasedWorkflow", "Invoke Request Level Approval for all normal requests.");
			initiated = ApprovalManager.getInstance().initiateRequestLevelApproval(request);
			if(!initiated){
				RequestLogger.LOGGER.logp(Level.FINEST,"InitiateApproval", "initiateApprovalPolicyBasedWorkflow", "Invoke Operational Level Approval for all normal requests.");
				initiated = ApprovalManager.getInstance().initiateOperationLevelApproval(request, reqModel);
			}
		} else if (isParent.equals("true") && parentReqId == null) {
			RequestLogger.LOGGER.logp(Level.FINEST,"InitiateApproval", "initiateApprovalPolicyBasedWorkflow", "Invoke Request Level Approval for all parent requests.");
			initiated = ApprovalManager.getInstance().initiateRequestLevelApproval(request);
		} else if (isParent.equals("false") && parentReqId != null) {
			RequestLogger.LOGGER.logp(Level.FINEST,"InitiateApproval", "initiateApprovalPolicyBasedWorkflow", "Invoke Operation Level Approval for all child requests.");
			initiated = ApprovalManager.getInstance().initiateOperationLevelApproval(request, reqModel);
		}
		RequestLogger.LOGGER.logp(Level.FINEST,"InitiateApproval", "initiateApprovalPolicyBasedWorkflow", "Returning value of initiated = "+initiated);
		return initiated;
	}
}
