/*
 * Action handler that, for one user, sets the policy-evaluation flags to in progress before the
 * rest of the process runs, and undoes that if the process fails. The log text names these flags
 * as POLICY_EVAL_NEEDED=0 and POLICY_EVAL_IN_PROGRESS=1. execute reads the user key from the
 * orchestration target and calls setPolicyEvaluationInProgess on UserPolicyEvalLifecycleManager.
 * compensate asks the orchestration engine for the status of the process's steps and keeps the
 * name of the first failed step. If there is one, it marks evaluation completed and then required
 * again, so the user is still flagged for a later evaluation.
 */
package oracle.iam.accesspolicy.impl.handlers.policyeval;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.accesspolicy.exception.UserPolicyEvalLifecycleMgmtException;
import oracle.iam.accesspolicy.impl.UserPolicyEvalLifecycleManager;
import oracle.iam.accesspolicy.impl.util.AccessPolicyUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationStep;

/**
 * Action handler that marks policy evaluation as in progress for the target user.
 * On compensation, if a step of the process has failed, the in-progress flag is
 * reset and the user is flagged for policy evaluation again.
 * 
 */
public class EvaluatePoliciesActionHandler implements ActionHandler {

	private static final String EVENT_NAME = "EvaluatePoliciesActionHandler";
	private static final String INITIATE_POLICY_EVAL_AND_PROV_EVENT_NAME = "InitiatePolicyEvaluationAndProvisioning";

	@Override
	public void initialize(HashMap<String, String> arg0) {
	}

	@Override
	public ContextAware execute(long processId, long eventId,
			Orchestration orchestration) {

		final String METHOD_NAME = "execute";

		String userKey = orchestration.getTarget().getEntityId();
		PolicyEvalLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME,
				" processId: " + processId + " eventId: " + eventId
						+ " userKey: " + userKey
						+ "-->setting USER_PROVISIONING_ATTRS.POLICY_EVAL_NEEDED=0 & USER_PROVISIONING_ATTRS.POLICY_EVAL_IN_PROGRESS=1");
		try {
			// The boolean result is only logged; a false value still lets the handler return
			// normally.
			boolean pipOne = new UserPolicyEvalLifecycleManager(userKey).setPolicyEvaluationInProgess();
			PolicyEvalLog.LOGGER.logp(Level.INFO, this.getClass().getName(),
					METHOD_NAME, " processId: " + processId + " eventId: "
							+ eventId + " userKey: " + userKey
							+ " USER_PROVISIONING_ATTRS.POLICY_EVAL_NEEDED=0 & USER_PROVISIONING_ATTRS.POLICY_EVAL_IN_PROGRESS=1: "
							+ pipOne);
		} catch (Exception e) {
			PolicyEvalLog.LOGGER.log(Level.SEVERE, "IAM-4030252",
					String.valueOf(userKey));
			PolicyEvalLog.LOGGER.log(Level.SEVERE, "IAM-4030000",
					AccessPolicyUtil.getPrintableStackTrace(e));
			throw AccessPolicyUtil.createEventFailedException("IAM-4030308", null,
					EVENT_NAME, e, new Object[] { userKey });
		}

		PolicyEvalLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME,
				" processId: " + processId + " eventId: " + eventId
						+ " userKey: " + userKey);
		// Returns an empty context value; the handler's effect lies only in the flags it set.
		return new ContextAwareString("");
	}

	@Override
	public BulkResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		return null;
	}

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		final String METHOD_NAME = "compensate";

		PolicyEvalLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME,
				" processId: " + processId + " eventId: " + eventId);
		// An empty string means no failed step was found; isNullOrEmpty below treats it the same
		// as null.
		String failedEventHandler = "";
		OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
		// Find the first failed step of this process
		List<OrchestrationStep> orchEventHandlers = orchEngine.getStatus(processId);
		// Steps are scanned in the order getStatus returns them, and the loop stops at the first
		// FAILED one. For example, statuses COMPLETED, FAILED, FAILED keep the second step's name.
		for(Iterator<OrchestrationStep> iterator = orchEventHandlers.iterator(); iterator.hasNext();){
			OrchestrationStep orchEventHandler = iterator.next();
			if(orchEventHandler.getStatus()== OrchestrationEngine.EventStatus.FAILED){
				failedEventHandler = orchEventHandler
						.getEventName();
				PolicyEvalLog.LOGGER.logp(Level.INFO, this.getClass().getName(),
						METHOD_NAME, "processId: " + processId + " eventId: "
								+ eventId + " failedEventHandler: "
								+ failedEventHandler);
				break;
			}
		}
		// With no failed step, compensation leaves the user's flags untouched.
		if (!isNullOrEmpty(failedEventHandler)) {
			try {
				String userKey = orchestration.getTarget().getEntityId();
				UserPolicyEvalLifecycleManager upeLCManager = new UserPolicyEvalLifecycleManager(
						userKey);
				PolicyEvalLog.LOGGER.logp(Level.INFO, this.getClass().getName(),
						METHOD_NAME, "processId: " + processId + " eventId: "
								+ eventId + " failedEventHandler: "
								+ failedEventHandler + "--> Marking PIP=0 & PEN=1");
				// In-progress is cleared first and evaluation-required set afterwards, so the user
				// ends compensation marked as still needing evaluation.
				boolean pipZero = upeLCManager.setPolicyEvaluationCompleted();
				PolicyEvalLog.LOGGER.logp(Level.INFO, this.getClass().getName(),
						METHOD_NAME, "processId: " + processId + " eventId: "
								+ eventId + " failedEventHandler: "
								+ failedEventHandler + " pipZero: " + pipZero);
				boolean penOne = upeLCManager
						.setPolicyEvaluationRequiredForUser();
				PolicyEvalLog.LOGGER.logp(Level.INFO, this.getClass().getName(),
						METHOD_NAME, "processId: " + processId + " eventId: "
								+ eventId + " failedEventHandler: "
								+ failedEventHandler + " penOne: " + penOne);
			} catch (UserPolicyEvalLifecycleMgmtException e) {
				// Only lifecycle-manager exceptions are wrapped here; the other string arguments
				// are passed empty.
				throw new EventFailedException(processId, "", "", "",
						EVENT_NAME, e);
			}
		}
	}

	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		return false;
	}

	/**
	 * True for null or the empty string, false for anything else, including whitespace-only text.
	 */
	private boolean isNullOrEmpty(String str) {
		if (null != str && !(str.equals("")))
			return false;
		return true;
	}

}
