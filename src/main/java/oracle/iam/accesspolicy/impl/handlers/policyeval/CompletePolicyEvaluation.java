/*
 * Post-process handler for a single-user orchestration. It takes the target user's key and asks
 * UserPolicyEvalLifecycleManager to mark policy evaluation completed for that user, then logs the
 * boolean result. Any exception is logged with the user key and a stack trace and rethrown as an
 * event failure. The bulk variant, compensate and cancel do no work.
 */
package oracle.iam.accesspolicy.impl.handlers.policyeval;

import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.accesspolicy.impl.UserPolicyEvalLifecycleManager;
import oracle.iam.accesspolicy.impl.util.AccessPolicyUtil;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Post-process event handler that marks policy evaluation as completed
 * for the target user of the orchestration.
 * 
 */

public class CompletePolicyEvaluation implements PostProcessHandler {

	private static final String EVENT_NAME = "CompletePolicyEvaluation";

	@Override
	public void initialize(HashMap<String, String> arg0) {
	}

	@Override
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {

		final String METHOD_NAME = "execute";
		PolicyEvalLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME,
				" processId: " + processId + " eventId: " + eventId);

		// The orchestration target's entity id serves as the user key for the lifecycle manager.
		String userKey = orchestration.getTarget().getEntityId();
		PolicyEvalLog.LOGGER.logp(Level.INFO, this.getClass().getName(),
				METHOD_NAME, " processId: " + processId + " eventId" + eventId
						+ " userKey: " + userKey);
    	try {
			// The result reports the flag named in the log text below, POLICY_EVAL_IN_PROGRESS set
			// to 0. It is only logged, not checked, so a false value does not fail the event.
			boolean pipZero = new UserPolicyEvalLifecycleManager(
					userKey).setPolicyEvaluationCompleted();
			PolicyEvalLog.LOGGER.logp(Level.INFO, this.getClass().getName(),
					METHOD_NAME, "processId: " + processId + " eventId: "
							+ eventId + " userKey: " + userKey
							+ " USER_PROVISIONING_ATTRS.POLICY_EVAL_IN_PROGRESS=0: "
							+ pipZero);
		} catch (Exception e) {
			PolicyEvalLog.LOGGER.log(Level.SEVERE, "IAM-4030252",
					String.valueOf(userKey));
			PolicyEvalLog.LOGGER.log(Level.SEVERE, "IAM-4030000",
					AccessPolicyUtil.getPrintableStackTrace(e));
			throw AccessPolicyUtil.createEventFailedException("IAM-4030252", null,
					EVENT_NAME, e, new Object[] { userKey });
		}
    	
		// A fresh, empty EventResult: this handler adds no follow-on orchestrations.
		EventResult eventResult = new EventResult();
		PolicyEvalLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME,
				" processId: " + processId + " eventId: " + eventId
						+ " userKey: " + userKey);
		return eventResult;
	}

	@Override
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		return null;
	}

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {

	}

	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		return false;
	}
}
