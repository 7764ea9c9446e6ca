/*
 * Post-process handler that fans a request out into its child requests. execute reads the request
 * key from the "requestData" context map and asks the feature engine for the child request
 * orchestrations. It moves the request to "Operation Initiated" / "Request Awaiting Child Requests
 * Completion" and returns the child orchestrations as immediate changes. Any failure is logged at
 * FINEST and rethrown as an EventFailedException with the original message.
 */
package oracle.iam.request.eventhandlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.impl.RequestEngine;
import oracle.iam.request.impl.RequestLogger;

public class InitiateChildRequests implements PostProcessHandler {

	/**
	 * Not used by execute; each call builds its own result.
	 */
	private EventResult result;

	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		// Returns false and does no other work.
		return false;
	}

	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {

	}

	@Override
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {

		Serializable[] params;

		long reqKey = 0;

		EventResult result = null;

		try {
			// Each context value is a ContextAware wrapper; it is unwrapped with getObjectValue
			// and cast to String, so every entry must hold a String.
			HashMap<String, ContextAware> requestContext = (HashMap<String, ContextAware>) ContextManager
					.getValue("requestData");
			HashMap<String, String> parameters = null;
			if (requestContext != null) {
				parameters = new HashMap<String, String>();
				for (String name : requestContext.keySet()) {
					parameters.put(name, (String) requestContext.get(name).getObjectValue());
				}
			}

			// The key is stored as text and parsed here; a non-numeric value throws and ends in
			// the catch block with reqKey still 0.
			reqKey = Long.parseLong(parameters.get("requestKey"));

			List<Orchestration> childRequestOrchs = RequestEngine.getfeatureEngine()
					.getChildRequestOrchestrations(reqKey);

			// The stage changes only after the child orchestrations were built, so a failure
			// building them leaves the stage as it was.
			RequestEngine.updateRequestStageAndStatus(reqKey, "Operation Initiated",
					"Request Awaiting Child Requests Completion");

			result = new EventResult();
			// The children go back to the engine as immediate changes on this event's result.
			result.setImmediateChanges(childRequestOrchs);
		} catch (Exception e) {
			params = new Serializable[] { String.valueOf(reqKey) };
			RequestLogger.LOGGER.log(Level.FINEST, "IAM-2052001", params);
			params = new Serializable[] { e };
			RequestLogger.LOGGER.log(Level.FINEST, "IAM-2050050", params);
			throw new EventFailedException(e.getMessage());
		}
		return result;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {

	}

	@Override
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		return null;
	}

}
