/*
 * Answers every failed role orchestration, single or bulk, with a new result holding the shared
 * static response, which is COMPENSATE unless reassigned; cancel always returns false.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.role;

import java.util.HashMap;

import oracle.iam.platform.kernel.spi.FailedHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.FailedEventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class RoleFailedHandler implements FailedHandler {

    // Response returned for every failed event
    public static FailedEventResult.Response response = FailedEventResult.Response.COMPENSATE;
	public RoleFailedHandler() {
		super();
	}

	public void initialize(HashMap<String, String> params) {
		
	}

	public FailedEventResult execute(long processId, long eventId,
			Orchestration action) {
		// A new result per call with only the response set; processId, eventId and the action are
		// not read.
		FailedEventResult failedEventResult = new FailedEventResult();
		failedEventResult.setResponse(response);
		return failedEventResult;
	}

	/**
	 * Returns false for every process and event without inspecting them.
	 */
	public boolean cancel(long processId, long eventId) {
		return false;
	}

	public FailedEventResult execute(long processId, long eventId,
			BulkOrchestration action) {
		FailedEventResult failedEventResult = new FailedEventResult();
		failedEventResult.setResponse(response);
		return failedEventResult;
	}
}
