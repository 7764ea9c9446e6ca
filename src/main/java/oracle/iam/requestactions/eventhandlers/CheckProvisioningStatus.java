/*
 * Post-process handler that decides whether a request's provisioning event may finish. Each run
 * marks the request "Request Approved Fulfillment Pending" and reloads it. It then reads the
 * "taskStatus" parameter. When that parameter is blank and keepHandlerPending finds nothing to
 * wait for, the event completes at once. Otherwise the request status and failure reason are
 * copied from the orchestration parameters, and the event result is set by the task status.
 * keepHandlerPending checks accounts and application instances through the provisioning and
 * application instance services. Every failure is logged and turned into an EventFailedException
 * built from message IAM-2040502.
 */
package oracle.iam.requestactions.eventhandlers;

import com.thortech.xl.dataobj.APIUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.ProvisioningConstants;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.request.api.RequestInternalService;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.eventhandlers.RequestEventHandler;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.Request;
import oracle.iam.requestactions.resources.LRB;

public class CheckProvisioningStatus extends RequestEventHandler implements PostProcessHandler {

	private final static String CLASS_NAME = "CheckProvisioningStatus";

	/**
	 * Task statuses that end the wait, matched exactly: C, X, MC and UC; the set is unmodifiable,
	 * so it cannot change at run time.
	 */
	private final static Set<String> TASKSTATUS_SET = createTaskStatusSet();

	/**
	 * Orchestration parameter names read by keepHandlerPending for entitlement grant and revoke.
	 */
	private final static String ORCH_PARAM_APPINSTANCE_KEY = "AppInstanceKey";
	private final static String ORCH_PARAM_PARENTACCOUNTID = "ParentAccountId";

	private static Set<String> createTaskStatusSet() {
		final Set<String> taskStatusSet = new HashSet<>();
		taskStatusSet.add("C");
		taskStatusSet.add("X");
		taskStatusSet.add("MC");
		taskStatusSet.add("UC");
		return Collections.unmodifiableSet(taskStatusSet);
	}

	public CheckProvisioningStatus() {

	}

	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {

		return false;
	}

	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {

	}

	@Override
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {

		final String METHOD_NAME = "execute";

		__.LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] { processId, eventId, orchestration });
		__.LOGGER.log(Level.INFO, "IAMREQACTION-00013",
				"Process id " + processId + "." + "Event Id " + eventId + ".");

		// Getting the request key from the context
		final String requestKey = String.valueOf(this.getRequestKeyFromContext());

		__.LOGGER.log(Level.INFO, "Request Key: " + requestKey);

		final RequestInternalService requestInternalService = Platform.getService(RequestInternalService.class);
		final RequestService requestService = Platform.getService(RequestService.class);
		Request request = null;
		String requestStatus = "";
		try {
			request = this.getRequestVOFromReqKey(requestKey);

			// The status is set on every run, and the request is reloaded afterwards so that its
			// current status reflects this update. The later comparison in
			// updateRequestStausAndFailureReason relies on that reloaded status.
			requestInternalService.updateRequestStatus(request.getRequestID(),
					"Request Approved Fulfillment Pending");
			request = this.getRequestVOFromReqKey(requestKey);

			final OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);

			Object objIsTaskStatusComplete = null;

			String taskStatus = "";

			// Only a String value is taken; a missing, null or non-String "taskStatus" leaves the
			// status empty.
			if (orchestration.getParameters().containsKey("taskStatus")) {
				objIsTaskStatusComplete = orchestration.getParameters().get("taskStatus");
				if (objIsTaskStatusComplete != null && objIsTaskStatusComplete instanceof String) {
					taskStatus = (String) orchestration.getParameters().get("taskStatus");
				}
			}
			__.LOGGER.info(CLASS_NAME + "/" + METHOD_NAME + ":" + "taskStatus: " + taskStatus);
			System.out.println(CLASS_NAME + "/" + METHOD_NAME + ":" + "taskStatus: " + taskStatus);
			// The event completes early only when both hold: no task status, and no pending
			// condition. For example, a blank status on a disconnected account falls through to
			// the status update and an unchanged event result.
			if (this.isNullOrEmpty(taskStatus) && !keepHandlerPending(orchestration)) {
				__.LOGGER.info(CLASS_NAME
						+ ".execute():completing CheckProvisioningStatus as taskStatus is blank ");
				System.out.println(CLASS_NAME + ".execute()..returning after completing handler.");
				// processingWait false lets the orchestration continue without waiting.
				return completeOrchEvent();
			}
			updateRequestStatus(orchestration, request, processId);
			// The request status update runs before the event result is built, so status and
			// failure reason are stored even when the handler keeps waiting.
			return updateOrchEventResult(taskStatus, processId, eventId, orchEngine);
		} catch (RequestServiceException e) {
			Object[] params = new Object[] { e.getMessage() };
			__.LOGGER.log(Level.SEVERE, "IAM-2040502", params);

			throw new EventFailedException(processId, LRB.DEFAULT.getString("IAM-2040502"), e.getMessage(),
					e.getMessage(), this.getClass().getName(), e);
		} catch (Exception e) {
			Object[] params = new Object[] { e.getMessage() };
			__.LOGGER.log(Level.SEVERE, "IAM-2040502", params);
			throw new EventFailedException(processId, LRB.DEFAULT.getString("IAM-2040502"), e.getMessage(),
					e.getMessage(), this.getClass().getName(), e);
		}
	}

	private EventResult completeOrchEvent() {
		EventResult eventResult = new EventResult();
		eventResult.setProcessingWait(false);
		return eventResult;
	}

	/**
	 * Checks whether the handler has to be kept pending for the target of the
	 * orchestration.
	 * 
	 * @param orchestration
	 * 
	 * @return true when the entity key is missing, when the account is
	 *         missing, disconnected, waiting or still provisioning on a
	 *         discovery based application instance, or when the entitlement's
	 *         application instance or parent account is disconnected;
	 *         otherwise false.
	 * @throws Exception
	 * 
	 */

	private boolean keepHandlerPending(Orchestration orchestration) throws Exception {

		final String METHOD_NAME = "checkIfAccountInWaitingOrDisconnected";
		Account account = null;
		String entityType = orchestration.getTarget().getType();
		String operation = orchestration.getOperation();
		String entityKey = orchestration.getTarget().getEntityId();
		
		// Only the entity-key check and the three entity type and operation branches below can
		// change this default; any other combination returns false.
		boolean retValue = false; // default: do not keep the handler pending

		System.out.println(CLASS_NAME + "/" + METHOD_NAME + ": " + "entityType: " + entityType
				+ " operation: " + operation + " entityKey: " + entityKey);
		__.LOGGER.log(Level.INFO,
				"entityType: " + entityType + " operation: " + operation + " entityKey: " + entityKey);

		if (isNullOrEmpty(entityKey)) {

			__.LOGGER.info(CLASS_NAME + "/" + METHOD_NAME + " :" + "entityKey = null, blnRetValue: " + retValue);
			// A blank or null entity id always keeps the handler pending, before any service
			// lookup.
			return true; // keeping the handler pending
		}
		if ("ApplicationInstance".equalsIgnoreCase(entityType) && ("PROVISION".equalsIgnoreCase((operation))
				|| "REVOKE".equalsIgnoreCase((operation))
				|| "DISABLE".equalsIgnoreCase((operation))
				|| "ENABLE".equalsIgnoreCase((operation)))) {

			ProvisioningService provisioningService = Platform.getService(ProvisioningService.class);
			// The entity id is taken as an account key here, so a non-numeric id throws
			// NumberFormatException and fails the event in execute.
			account = provisioningService.getMinimalAccountDetails(Long.valueOf(entityKey));

			// keep pending while the account is missing, disconnected, waiting,
			// or still provisioning on a discovery based application instance
			if (account == null
					|| (ApplicationInstance.TYPE.Disconnected).equals((account.getAppInstance().getType()))
					|| ProvisioningConstants.ObjectStatus.WAITING.getId()
							.equalsIgnoreCase(account.getAccountStatus())
					|| ((ApplicationInstance.TYPE.DOBBased).equals((account.getAppInstance().getType()))
							&& (ProvisioningConstants.ObjectStatus.PROVISIONING.getId())
									.equalsIgnoreCase((account.getAccountStatus())))) {

				retValue = true; // keeping the handler pending
				__.LOGGER.info(
						CLASS_NAME + "/" + METHOD_NAME + ": " + "appInstanceType:"
								+ (account != null ? account.getAppInstance().getType() : null)
								+ " entityType: " + entityType
								+ " operation: " + operation + " entityKey: " + entityKey + " account status: "
								+ (account != null ? account.getAccountStatus() : null) + " " + "blnRetValue: "
								+ retValue);

			}

		} else if ("Entitlement".equalsIgnoreCase(entityType)
				&& "PROVISION".equalsIgnoreCase(operation)) {
			// entitlement grant operation- first check application instance
			// status from appinstancekey

			ApplicationInstanceService appInstanceSvc = Platform.getService(ApplicationInstanceService.class);

			// A missing or non-numeric key makes Long.parseLong throw NumberFormatException. The
			// empty catch swallows it, appInstance stays null, and the handler is not kept
			// pending.
			String appInstanceKey = (String) orchestration.getParameters().get(ORCH_PARAM_APPINSTANCE_KEY);
			ApplicationInstance appInstance = null;
			try {
				appInstance = appInstanceSvc.findApplicationInstanceByKey(Long.parseLong(appInstanceKey));
			} catch (final NumberFormatException nfe) {
			}

			// Only a disconnected application instance keeps an entitlement grant pending; an
			// unknown instance does not.
			if (null != appInstance && (ApplicationInstance.TYPE.Disconnected).equals((appInstance.getType()))) {
				retValue = true; // keeping the handler pending
				__.LOGGER.info(CLASS_NAME + "/" + METHOD_NAME + " " + "entityType: " + entityType + " "
						+ "operation: " + operation + " " + "entityKey: " + entityKey + " "
						+ "appinstanceName: " + appInstance.getApplicationInstanceName() + " "
						+ "blnRetValue: " + retValue);
			}

		} else if ("Entitlement".equalsIgnoreCase(entityType)
				&& "REVOKE".equalsIgnoreCase(operation)) {

			String parentAccountId = (String) orchestration.getParameters().get(ORCH_PARAM_PARENTACCOUNTID);
			ProvisioningService provisioningService = Platform.getService(ProvisioningService.class);
			// Unlike the grant branch, a missing or non-numeric parent account id is not caught
			// here and fails the event.
			account = provisioningService.getMinimalAccountDetails(Long.parseLong(parentAccountId));

			if (account != null
					&& (ApplicationInstance.TYPE.Disconnected).equals((account.getAppInstance().getType()))) {

				retValue = true; // keeping the handler pending

				__.LOGGER.info(
						CLASS_NAME + "/" + METHOD_NAME + ": " + "appInstanceType:"
								+ account.getAppInstance().getType() + " entityType: " + entityType
								+ " operation: " + operation + " entityKey: " + entityKey + " account status: "
								+ account.getAccountStatus() + " " + "blnRetValue: " + retValue);

			}

		}
		__.LOGGER.info(CLASS_NAME + "/" + METHOD_NAME + " " + "blnRetValue: " + retValue);

		return retValue;

	}

	/**
	 * Update request status and failure reason
	 * 
	 * @param orchestration
	 * @param request
	 */
	private void updateRequestStatus(Orchestration orchestration, Request request, long processId) {
		String requestStatusToSet = "";
		String taskFailureReason = "";
		// Each parameter must be present and non-null to be used; otherwise an empty string is
		// passed on, and the callee skips the empty value.
		if (orchestration.getParameters().containsKey("RequestStatus")
				&& orchestration.getParameters().get("RequestStatus") != null)
			requestStatusToSet = (String) orchestration.getParameters()
					.get("RequestStatus");

		if (orchestration.getParameters().containsKey("FailureReason")
				&& orchestration.getParameters().get("FailureReason") != null)
			taskFailureReason = (String) orchestration.getParameters()
					.get("FailureReason");

		request.getRequestID();
		request.getRequestStatus();

		updateRequestStausAndFailureReason(request, requestStatusToSet, taskFailureReason, processId);
	}

	/**
	 * Update orch event result
	 * 
	 * @param taskStatus
	 * @param processId
	 * @param eventId
	 * @param orchEngine
	 * @return
	 */
	private EventResult updateOrchEventResult(String taskStatus, long processId, long eventId,
			OrchestrationEngine orchEngine) {
		EventResult eventResult = new EventResult();
		// Example: "X" gives a veto with no wait, and "C", "MC" or "UC" give no wait. Any other
		// value, including empty or lower case "x", returns the EventResult exactly as
		// constructed.
		if (TASKSTATUS_SET.contains(taskStatus)) {
			if ("X".equalsIgnoreCase(taskStatus))
				eventResult.setVeto(true);
			eventResult.setProcessingWait(false);
		}
		return eventResult;
	}

	private void updateRequestStausAndFailureReason(Request request, String newRequestStatus,
			String requestFailureReason, long processId) {
		final RequestInternalService requestInternalService = Platform.getService(RequestInternalService.class);
		final String requestId = request.getRequestID();
		final String currentRequestStatus = request.getRequestStatus();

		try {
			// The status is changed only when the new one is non-blank and differs, ignoring case,
			// from the current one. For example, "Request Approved Fulfillment Pending" after the
			// update in execute is skipped.
			if ((newRequestStatus != null) && !(newRequestStatus.trim().equals(""))
					&& !(newRequestStatus.equalsIgnoreCase(currentRequestStatus)))
				requestInternalService.updateRequestStatus(requestId, newRequestStatus);

			// A failure reason is recorded independently of whether the status changed.
			if ((requestFailureReason != null) && !requestFailureReason.equals(""))
				requestInternalService.updateRequestWithError(requestId, requestFailureReason);
		} catch (RequestServiceException e) {
			Object[] params = new Object[] { e.getMessage() };
			__.LOGGER.log(Level.SEVERE, "IAM-2040502", params);
			throw new EventFailedException(processId, LRB.DEFAULT.getString("IAM-2040502"), e.getMessage(),
					e.getMessage(), this.getClass().getName(), e);
		}
	}

	@Override
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		return null;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {

	}

	public boolean isApplicable() {
		// Always reports false.
		return false;
	}

	public Request getRequestVOFromReqKey(String reqKey) {
		return com.thortech.xl.dataobj.APIUtils.getRequestVOFromRequestKey(reqKey);
	}

	/**
	 * True for null or a String that is empty after trimming; any other non-null object counts as
	 * non-empty.
	 */
	private boolean isNullOrEmpty(Object val) {
		if (val == null)
			return true;
		if ((val instanceof String) && ("".equals(((String) val).trim())))
			return true;
		return false;

	}
}
