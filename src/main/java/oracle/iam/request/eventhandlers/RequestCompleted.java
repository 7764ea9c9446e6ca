/*
 * Post-process handler that sets a request's final stage and end date. If the stored stage is
 * already a failure stage, it is left as is. Otherwise a non-parent request becomes "Request
 * Completed with Errors" when any child process of its orchestration ended failed, cancelled,
 * compensated or cancelled with compensation, and "Request Completed" otherwise. A parent request
 * gets a stage derived from its child requests' stages. The end date is written whenever no
 * RequestServiceException is thrown.
 */
package oracle.iam.request.eventhandlers;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.ProcessState;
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
import oracle.iam.request.vo.Request;

public class RequestCompleted extends RequestEventHandler implements PostProcessHandler {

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

		try {
			RequestRepository reqRepository = RequestRepository.getInstance();
			String reqStatus = reqRepository.getRequestStageByKey(reqKey);

			// Any of these three stages is kept as final; only the end date is still written.
			if (!reqStatus.equals("Request Failed")
					&& !reqStatus.equals("Request Partially Failed")
					&& !reqStatus.equals("Request Completed with Errors")) {
				
				Request request = reqRepository.getRequest(reqKey);
				boolean childProcessesFailed = false;

				if (request.isParent().equals("false")) {
					// This process ID is stored as the orchestration ID only when none is stored
					// yet; child process states are read from the stored ID.
					long orchId = processId;
					if (0 == request.getOrchID()) {
						reqRepository.updateRequestOrchID(reqKey, orchId);
						request.setOrchID(orchId);
					} else {
						orchId = request.getOrchID();
					}

					OrchestrationEngine orchestrationEngine = Platform.getService(OrchestrationEngine.class);
					ProcessState processState = orchestrationEngine.getProcessState(orchId);

					// Child processes come from the stored orchestration ID, not necessarily this
					// process.
					long[] childProcessIds = processState.getChildren();
					if (childProcessIds != null && childProcessIds.length > 0) {
						// Stops at the first child in any of the four end states below; one such
						// child is enough to mark the request with errors.
						for (long childProcessId : childProcessIds) {
							processState = orchestrationEngine.getProcessState(childProcessId);
							if (processState.getProcessStatus().equals(OrchestrationEngine.ProcessStatus.FAILED)) {
								childProcessesFailed = true;
								break;
							} else if (processState.getProcessStatus()
									.equals(OrchestrationEngine.ProcessStatus.CANCELLED)) {
								childProcessesFailed = true;
								break;
							} else if (processState.getProcessStatus()
									.equals(OrchestrationEngine.ProcessStatus.COMPENSATED)) {
								childProcessesFailed = true;
								break;
							} else if (processState.getProcessStatus()
									.equals(OrchestrationEngine.ProcessStatus.CANCELLED_WITH_COMPENSATION)) {
								childProcessesFailed = true;
								break;
							}
						}
					}
					if (childProcessesFailed) {
						RequestEngine.updateRequestStageAndStatus(reqKey, "Request Completed with Errors");
					} else {
						RequestEngine.updateRequestStageAndStatus(reqKey, "Request Completed");
					}
				} else {
					updateParentRequestStatus(request);
				}
			}
			// Written even when the stage check above skipped all updates.
			reqRepository.updateRequestEndDate(reqKey, new Date(System.currentTimeMillis()));

		} catch (RequestServiceException rse) {
			String errorMessage = LRB.DEFAULT.getString("IAM-2050050", new Serializable[] { rse.getMessage() });
			RequestLogger.LOGGER.log(Level.SEVERE, errorMessage, rse);
			throw new EventFailedException(processId, "Request Post Process", rse);
		}
		return new EventResult();
	}

	/**
	 * Counts children whose stage is "Request Failed" or "Request Completed with Errors". With 3
	 * children: 0 failed gives "Request Completed", 3 gives "Request Failed", 1 or 2 give "Request
	 * Partially Failed". With no children the count 0 matches the first branch, so the parent is
	 * completed.
	 */
	private void updateParentRequestStatus(Request request) throws RequestServiceException {
		long parentRequestKey = request.getRequestKey();
		List<Request> childRequests = request.getChildRequests();
		RequestRepository reqRepository = RequestRepository.getInstance();
		int numOfChildsFailed = 0;
		for (int i = 0; i < childRequests.size(); i++) {
			long childRequestKey = childRequests.get(i).getRequestKey();
			// Each child's stage is read from the repository, not from the loaded child object.
			String childStage = reqRepository.getRequestStageByKey(childRequestKey);
			if (childStage.equals("Request Failed")
					|| childStage.equals("Request Completed with Errors")) {
				numOfChildsFailed++;
			}
		}
		if (numOfChildsFailed == 0) {
			RequestEngine.updateRequestStageAndStatus(parentRequestKey, "Request Completed");
		} else if (numOfChildsFailed == childRequests.size()) {
			RequestEngine.updateRequestStageAndStatus(parentRequestKey, "Request Failed");
		} else if (numOfChildsFailed > 0 && numOfChildsFailed < childRequests.size()) {
			RequestEngine.updateRequestStageAndStatus(parentRequestKey, "Request Partially Failed");
		}
	}
	
	@Override
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		// The bulk form of execute returns null.
		return null;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {

	}
}
