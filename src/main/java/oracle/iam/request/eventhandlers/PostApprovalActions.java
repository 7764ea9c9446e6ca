/*
 * Pre-process handler run after approval that decides whether the request's operation runs now or
 * waits. For a request that is not a parent and whose entity is not an app instance, the feature
 * engine first updates the orchestration parameters from the request. A parent request returns a
 * result marked not to wait. A request due in the future is set to "Request Awaiting Completion",
 * stores this event ID and returns null. Any other request is set to "Operation Initiated" and
 * returns a not-to-wait result. Errors become an EventFailedException with code IAM-2050014.
 */
package oracle.iam.request.eventhandlers;

import java.io.Serializable;
import java.util.Date;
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
import oracle.iam.request.impl.RequestEngine;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.Request;

public class PostApprovalActions extends RequestEventHandler implements PreProcessHandler {

	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
	}

	@Override
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {

		long reqKey = getRequestKeyFromContext();
		Serializable[] params;
		EventResult eventResult = null;
		Request request;

		try {
			RequestRepository requestRepository = RequestRepository.getInstance();
			request = requestRepository.getRequest(reqKey);
			// The flag is compared ignoring case, so "TRUE" also counts as bulk; a null flag
			// counts as not bulk.
			boolean isBulk = (request.isParent() != null && request.isParent().equalsIgnoreCase("true"))? true : false;

			if (!isBulk && !RequestEngine.getfeatureEngine().isEntityTypeAppInstance(request))
				RequestEngine.getfeatureEngine().updateOrchestrationParameters(request, orchestration.getParameters());

			OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
			RequestUtil requestUtil = RequestUtil.getInstance();
			Date reqExecDate = request.getExecutionDate();
			Date date = new Date(System.currentTimeMillis());

			if (isBulk) {
				eventResult = new EventResult();
				eventResult.setProcessingWait(false);
			} else if ((request.getExecutionDate() != null && (reqExecDate.after(date)))
					|| requestUtil.isBeneficiaryProvisioningDateInFuture(request)) {

				RequestEngine.updateRequestStageAndStatus(reqKey, "Request Awaiting Completion");
				// Records this event on the request, as InitiateApproval does, while the request
				// waits.
				requestRepository.updateRequestEventID(reqKey, eventId);
			} else {
				RequestEngine.updateRequestStageAndStatus(reqKey, "Operation Initiated");
				eventResult = new EventResult();
				eventResult.setProcessingWait(false);
			}

		} catch (Exception e) {
			// Params hold the request key and the message, e.g. {"42", "x"}, used both for the log
			// and as the exception's error data.
			params = new Serializable[] { String.valueOf(reqKey), e.getMessage() };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050014", params);
			params = new Serializable[] { e };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
			params = new Serializable[] { String.valueOf(reqKey), e.getMessage() };

			EventFailedException ef = new EventFailedException(
					LRB.DEFAULT.getString("IAM-2050014", params), e);
			ef.setErrorCode("IAM-2050014");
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
		throw new RuntimeException("method not implemented");
	}

}
