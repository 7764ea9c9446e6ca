/*
 * Post-process handler that ends the operation phase of a request and runs its call-backs. execute
 * reads the request key from context and moves the request to "Operation Completed", then to "Post
 * Operation Processing Initiated". It then passes the stored request and the orchestration
 * parameters to the callback service under this process and event ID. A RequestServiceException is
 * logged and rethrown as an EventFailedException; other exceptions pass through unwrapped.
 */
package oracle.iam.request.eventhandlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.asyncwsclient.impl.CallbackInternalService;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestEngine;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;

public class InitiatePostProcessing extends RequestEventHandler implements PostProcessHandler {

	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		
	}

	@Override
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {

		// Read outside the try, so a failure here is not turned into an EventFailedException.
		long reqKey = getRequestKeyFromContext();

		try {
			// The two stages are set in this order; if the second update throws, the request is
			// left at "Operation Completed" and no call-backs run.
			RequestEngine.updateRequestStageAndStatus(reqKey, "Operation Completed");
			RequestEngine.updateRequestStageAndStatus(reqKey,
					"Post Operation Processing Initiated");
			// the post-processing of the request: its call-backs go to their destinations
			Platform.getService(CallbackInternalService.class).invokeCallbacks(processId, eventId,
					RequestRepository.getInstance().getRequest(reqKey), orchestration.getParameters());
		} catch (RequestServiceException rse) {
			String errorMessage = LRB.DEFAULT.getString("IAM-2050050", new Serializable[] { rse.getMessage() });
			RequestLogger.LOGGER.log(Level.SEVERE, errorMessage, rse);
			throw new EventFailedException(processId, "Request Post Process", rse);
		}
		// A fresh empty result is returned once the call-backs are invoked.
		return new EventResult();
		
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
		
	}

	@Override
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		throw new RuntimeException("method not implemented");
	}
}
