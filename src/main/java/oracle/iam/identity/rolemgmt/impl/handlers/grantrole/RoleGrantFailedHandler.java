/*
 * Answers every failed role-grant event, single or bulk, with the response held in one shared
 * static field, which is CANCEL unless reassigned.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole;

import java.util.HashMap;

import oracle.iam.platform.kernel.spi.FailedHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.FailedEventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class RoleGrantFailedHandler implements FailedHandler {
	/**
	 * Public, static and mutable, so reassigning it changes the answer of every instance for both
	 * entry points.
	 */
	public static FailedEventResult.Response response = FailedEventResult.Response.CANCEL;

	public void initialize(HashMap<String, String> parameters) {
	}

	public FailedEventResult execute(long processId, long eventId, Orchestration orchestration) {
		FailedEventResult result = new FailedEventResult();
		result.setResponse(response);
		return result;
	}

	/**
	 * Always reports that the cancel was not performed.
	 */
	public boolean cancel(long processId, long eventId) {
		return false;
	}

	public FailedEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		FailedEventResult result = new FailedEventResult();
		result.setResponse(response);
		return result;
	}
}
