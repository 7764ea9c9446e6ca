/*
 * Post-process handler that runs access policy evaluation for the orchestration's target user and
 * hands the resulting child orchestrations to the kernel. execute reads the job history id from
 * the request context, takes the user key from the target and loads the user. Only for an active
 * user does it call AccessPolicyUtil.evaluatePoliciesForUser, time the call, log the children and
 * set them as immediate changes on the returned EventResult. An inactive user yields an empty
 * result. Any exception inside the try block is logged with the user key and rethrown as an event
 * failure.
 */
package oracle.iam.accesspolicy.impl.handlers.policyeval;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.accesspolicy.exception.UserPolicyEvalLifecycleMgmtException;
import oracle.iam.accesspolicy.impl.UserPolicyEvalLifecycleManager;
import oracle.iam.accesspolicy.impl.util.AccessPolicyUtil;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class InitiatePolicyEvaluationAndProvisioning implements
		PostProcessHandler {

	private static final String EVENT_NAME = "InitiatePolicyEvaluationAndProvisioning";

	@Override
	public void initialize(HashMap<String, String> arg0) {
	}

	@Override
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {
		EventResult eventResult = new EventResult();
		ArrayList<Orchestration> consequences = new ArrayList<Orchestration>();

				
		final String METHOD_NAME = "execute";
		// The value must be present: unboxing a missing value throws NullPointerException here,
		// outside the try block that logs failures.
		long jobID = (Long) ContextManager.getValue("JOBHISTORYID");
		PolicyEvalLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME,
				" processId: " + processId + " eventId: " + eventId);
		String userKey = null;
		try {
			userKey = getUserKey(processId, orchestration);
			PolicyEvalLog.LOGGER.log(Level.INFO, "AccessPolicy"+" : "+ EVENT_NAME+".execute(): "+" JOBID : "+jobID+" :processId: " + processId + " eventId: " + eventId
					+ " userKey: " + userKey);		
			// Active status is the only test applied; isUserActive decides which statuses skip
			// evaluation.
			if (isPolicyEvaluationNeeded(AccessPolicyUtil.getUserDetails(userKey))) {
				long starttime = System.currentTimeMillis();
				// The second argument is passed as false, and the returned list replaces the empty
				// one created above.
				consequences = AccessPolicyUtil.evaluatePoliciesForUser(userKey, false);
				long endtime = System.currentTimeMillis();
				PolicyEvalLog.LOGGER.log(Level.INFO, "AccessPolicy"+" : "+ EVENT_NAME+".execute(): "+" JOBID : "+jobID+" : Initiate PolicyEvaluationAndProvisioning for userkey : "+userKey+" took total "+(endtime - starttime)+" msec");
				printChildOrchestrations(consequences, processId, userKey);
				eventResult.setImmediateChanges(consequences, true);
			}
		} catch (Exception e) {
			PolicyEvalLog.LOGGER.log(Level.SEVERE, "IAM-4030255",
					String.valueOf(userKey));
			PolicyEvalLog.LOGGER.log(Level.SEVERE, "IAM-4030000",
					AccessPolicyUtil.getPrintableStackTrace(e));
			throw AccessPolicyUtil.createEventFailedException("IAM-4030255", null,
					EVENT_NAME, e, new Object[] { userKey });
		}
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

	/**
	 * Delegates wholly to isUserActive; the declared lifecycle exception is not thrown by this
	 * body.
	 */
	private boolean isPolicyEvaluationNeeded(User user)
			throws UserPolicyEvalLifecycleMgmtException {
		final String METHOD_NAME = "isPolicyEvaluationNeeded";

		PolicyEvalLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME,
				" userKey: " + user.getId());
		boolean activeUser = isUserActive(user);
		PolicyEvalLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME,
				" userKey: " + user.getId() + " activeUser: " + activeUser);
		return activeUser;
	}

	private boolean isUserActive(User user) {
		String userStatus = user.getStatus();
		// A user is inactive when the status is null, empty, equal ignoring case to the deleted
		// status id, or equal to Rejected. For example, a status of Disabled counts as active and
		// is evaluated, while Rejected or null is not.
		boolean userActivity = !(isNullOrEmpty(userStatus)
				|| userStatus.equalsIgnoreCase(UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId())
				|| userStatus.equalsIgnoreCase("Rejected"));
		return userActivity;
	}

	private boolean isUserFlaggedForPolicyEvaluation(String userKey)
			throws UserPolicyEvalLifecycleMgmtException {
		boolean userFlaggedForEval = new UserPolicyEvalLifecycleManager(userKey)
				.isPolicyEvaluationRequired();
		return userFlaggedForEval;
	}

	private String getUserKey(long processId, Orchestration orchestration) {
		String userKey = null;
		userKey = orchestration.getTarget().getEntityId();
		return userKey;
	}

	/**
	 * True for null or empty text only; whitespace counts as a value.
	 */
	private boolean isNullOrEmpty(String str) {
		if (null != str && !(str.equals("")))
			return false;
		return true;
	}

	private void printChildOrchestrations(ArrayList<Orchestration> consequences, long processId, String usrKey) {
		String METHOD_NAME = "printChildOrchestrations";
		// The body runs only when the logger's own level is exactly INFO. A level inherited from a
		// parent logger makes getLevel return null, so nothing is printed then.
		if (Level.INFO == PolicyEvalLog.LOGGER.getLevel()){
			long jobID = (Long) ContextManager.getValue("JOBHISTORYID");
			PolicyEvalLog.LOGGER.logp(Level.INFO, this.getClass().getName(),
					METHOD_NAME, " AccessPolicy"+" : "+"JOBID : " +jobID+ " Child orchestrations for user"+usrKey+" and processId: "+processId + " are as follows: \n");						
			if (null != consequences) {
				for (Orchestration orchestration : consequences) {
					// The entity id is labelled OBJ_KEY for this provisioning operation and
					// OIU_KEY for every other operation; only the label differs. Operation details
					// are passed as the log parameter, not joined into the message string.
					if("ACCESS_POLICY_BASED_PROVISION".equalsIgnoreCase(orchestration.getOperation()))
						PolicyEvalLog.LOGGER.log(Level.INFO, "AccessPolicy"+" : "+"JOBID : "+jobID+"usrKey: "+usrKey+" Operation: ", orchestration.getOperation()
							+ " EntityType: " + orchestration.getTarget().getType() + " EntityID-OBJ_KEY: "
							+ orchestration.getTarget().getEntityId());					
					else
						PolicyEvalLog.LOGGER.log(Level.INFO, "AccessPolicy"+" : "+"JOBID : "+jobID+"usrKey: "+usrKey+" Operation: ", orchestration.getOperation()
								+ " EntityType: " + orchestration.getTarget().getType() + " EntityID-OIU_KEY: "
								+ orchestration.getTarget().getEntityId());
					
				}
			}
		}
	}
}
