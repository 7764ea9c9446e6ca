/*
 * Handles a failed CREATE user request. Single orchestrations are passed to the base
 * failed-request handler, cancellation is refused, and bulk orchestrations get null.
 */
package oracle.iam.identity.usermgmt.impl.handlers.create;

import java.util.HashMap;

import oracle.iam.identity.usermgmt.impl.handlers.base.UserRequestFailedHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.FailedEventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * The Create Operation Request Failed Handler.
 * 
 */

public class CreateUserRequestFailedHandler extends UserRequestFailedHandler {

	@Override
	public boolean cancel(long processId, long eventId) {
		// Cancellation of a failed create request is never allowed.
		return false;
	}

	@Override
	public FailedEventResult execute(long processId, long eventId,
			Orchestration orchestration) {
		// The base class's result is returned unchanged.
		FailedEventResult result = super.execute(processId, eventId, orchestration);
		
		return result;
	}


	@Override
	public void initialize(HashMap<String, String> parameters) {
		// No operation
		
	}


	/**
	 * Callers of the bulk variant receive null rather than an empty result.
	 */
	@Override
	public FailedEventResult execute(long processId, long eventId, BulkOrchestration bulkOrchestration) {
		// No operation
		return null;
	}

}
