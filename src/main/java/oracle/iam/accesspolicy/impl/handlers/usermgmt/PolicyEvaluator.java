/*
 * Runs after a user event and re-evaluates access policies for a user when the old or new state
 * carries the policy update flag "1" and the new status is not an inactive one. Old and new states
 * are read from the orchestration's inter-event data: one Identity each for a single event, or
 * arrays indexed in step with the entity ids for a bulk event. The orchestrations returned by
 * policy evaluation become the result's immediate changes, and the flag is cleared on the
 * in-memory new state. The bulk path runs inside an audit transaction that is closed in a finally
 * block. Any failure is rethrown as EventFailedException.
 */
package oracle.iam.accesspolicy.impl.handlers.usermgmt;

import com.thortech.xl.audit.engine.AuditEngine;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.accesspolicy.impl.AccessPolicyEngine;
import oracle.iam.accesspolicy.impl.util.AccessPolicyUtil;
import oracle.iam.accesspolicy.resources.LRB;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * OIM Event handler implementation to trigger the user policy evaluation
 *
 */
public class PolicyEvaluator implements PostProcessHandler {

	/**
	 * Ignores its parameters; the handler keeps no configuration.
	 */
	@Override
	public void initialize(HashMap<String, String> parameters) {

	}

	/**
	 * Does nothing and returns false.
	 */
	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		return false;
	}

	/**
	 * Does nothing, so no work is undone on compensation.
	 */
	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {

	}

	/**
	 * Handles one user: resolves the key, reads both states, evaluates only when needed, and
	 * returns an empty result when no evaluation ran.
	 */
	@Override
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {
		String userKey = null;
		EventResult result = new EventResult();
		String operation = orchestration.getOperation();
		ArrayList<Orchestration> consequences = new ArrayList<Orchestration>();
		String entityType = orchestration.getTarget().getType();
		String eventName = "PolicyEvaluator";

		try {

			// For CREATE the key comes from the process's action result rather than the target's
			// entity id.
			userKey = getUserKey(processId, orchestration);
			Identity oldUserState = (Identity) getOldUserStates(orchestration);
			Identity newUserState = (Identity) getNewUserStates(orchestration);

			// A missing new state is logged and yields null instead of an empty result.
			if (newUserState == null) {

				UsermgmtLog.LOGGER.log(Level.SEVERE,
						"IAM-4030307");
				return null;
			}

			// Both states are passed through getNonMLSIdentity before the flag and status checks.
			if (isPolicyEvaluationNeeded(operation,
					Utils.getNonMLSIdentity(oldUserState),
					Utils.getNonMLSIdentity(newUserState))) {

				// Call the policy evaluation function
				consequences = AccessPolicyUtil.evaluatePoliciesForUser(
						userKey, false);

				// Clear the policy evaluation flag
				this.clearUserPolicyEvaluationFlag(entityType, userKey,
						newUserState);

				result.setImmediateChanges(consequences);
			}

		} catch (Exception e) {

			String errMessage = "Error encountered during policy evaluation";

			// Every exception raised in the try block, including cast failures on the inter-event
			// data, is wrapped here.
			throw new EventFailedException(processId, eventName, errMessage, e);
		}

		return result;
	}

	/**
	 * Handles many users in one audit transaction and gathers the orchestrations of every
	 * evaluated user into one list.
	 */
	@Override
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {

		BulkEventResult result = null;
		String[] userKeys = null;

		result = new BulkEventResult();
		String operation = orchestration.getOperation();
		ArrayList<Orchestration> consequences = new ArrayList<Orchestration>();
		String entityType = orchestration.getTarget().getType();
		String eventName = "PolicyEvaluator";
		boolean succesfullyAudited = false;
		// Obtained before the try so the finally block can always finish the transaction it
		// starts.
		AuditEngine auditEngine = AuditEngine
				.getAuditEngine(AccessPolicyUtil.getDatabase());

		try {
			auditEngine.startTransaction(operation,
					"oracle.iam.identity.usermgmt.api.UserManager", AccessPolicyUtil.getDatabase());

			userKeys = orchestration.getTarget().getAllEntityId();
			Identity[] oldUserStates = (Identity[]) getOldUserStates(orchestration);
			Identity[] newUserStates = (Identity[]) getNewUserStates(orchestration);

			if (newUserStates == null) {

				UsermgmtLog.LOGGER.log(Level.SEVERE, "IAM-4030307");
				// The finally block still runs on this return and finishes the transaction with
				// false.
				return null;
			}

			AccessPolicyEngine apEngine = AccessPolicyEngine
					.getFeatureEngine();

			if (apEngine == null) {
				UsermgmtLog.LOGGER.log(Level.SEVERE,
						"IAM-4030051");
				// Being inside the try, this exception is caught below and wrapped again with the
				// generic message.
				throw new EventFailedException(
						processId,
						eventName,
						LRB.DEFAULT
								.getString("IAM-4030051"));
			}

			// Index i pairs each entity id with its old and new state, so both state arrays must
			// be at least as long as userKeys.
			for (int i = 0; i < userKeys.length; i++) {
				String userKey = userKeys[i];
				Identity oldUserState = null;
				Identity newUserState = null;

				oldUserState = oldUserStates != null ? oldUserStates[i] : null;
				newUserState = newUserStates != null ? newUserStates[i] : null;

				// Users without a new state are skipped rather than failing the batch.
				if (newUserState != null && isPolicyEvaluationNeeded(
						operation, Utils.getNonMLSIdentity(oldUserState),
						Utils.getNonMLSIdentity(newUserState))) {

					// Call the policy evaluation function
					consequences.addAll(AccessPolicyUtil
							.evaluatePoliciesForUser(userKey, false));

					// Clear the policy evaluation flag
					this.clearUserPolicyEvaluationFlag(entityType, userKey,
							newUserState);
				}
			}

			// Becomes true only when every user was processed without an exception, and only then
			// is the audit transaction finished as successful.
			succesfullyAudited = true;

		} catch (Exception e) {

			String errMessage = "Error encountered during policy evaluation";

			throw new EventFailedException(processId, eventName, errMessage, e);
		} finally {
			/*
			 * If the Events Framework successfully processed the results, then
			 * log the Bulk Load data
			 */
			auditEngine.finishTransaction(succesfullyAudited,
					AccessPolicyUtil.getDatabase());

		}

		// Reached only after the finally block has closed the audit transaction.
		result.setImmediateChanges(consequences);

		return result;
	}

	/**
	 * Throws NullPointerException when the operation is null.
	 */
	private String getUserKey(long processId, Orchestration orchestration) {
		String userKey = null;

		if (!orchestration.getOperation().equals(
				"CREATE")) {
			userKey = orchestration.getTarget().getEntityId();
		} else {
			OrchestrationEngine orchestrationEngine = Platform
					.getService(OrchestrationEngine.class);

			userKey = (String) orchestrationEngine.getActionResult(processId);
		}

		return userKey;
	}

	/**
	 * Returns null when there is no inter-event data or no "CURRENT_USER" entry; the caller casts
	 * the result to Identity or Identity[].
	 */
	private Object getOldUserStates(AbstractGenericOrchestration orchestration) {
		Object oldUserStates = null;

		HashMap<String, Serializable> interEventData = orchestration
				.getInterEventData();

		if (interEventData != null) {
			oldUserStates = interEventData.get("CURRENT_USER");
		}

		return oldUserStates;
	}

	/**
	 * Same lookup as getOldUserStates, under the "NEW_USER_STATE" key.
	 */
	private Object getNewUserStates(AbstractGenericOrchestration orchestration) {
		Object newUserStates = null;

		HashMap<String, Serializable> interEventData = orchestration
				.getInterEventData();

		if (interEventData != null) {
			newUserStates = interEventData.get("NEW_USER_STATE");
		}

		return newUserStates;
	}

	/**
	 * The returned value is true only when the user is flagged and the new status is active.
	 */
	private boolean isPolicyEvaluationNeeded(String operation,
			Identity oldUserState, Identity newUserState) {

		boolean activeUser = this.isUserActive(newUserState);
		boolean userFlaggedForPolicyEvaluation = false;
		boolean provisionDatesChanged = true;

		if (operation != null && operation.equals("CREATE")) {
			provisionDatesChanged = false;
		} else {
			provisionDatesChanged = this.isProvisionDatesChanged(oldUserState,
					newUserState);
		}

		userFlaggedForPolicyEvaluation = this.isUserFlaggedForPolicyEvaluation(
				oldUserState, newUserState);

		return userFlaggedForPolicyEvaluation && activeUser;
	}

	/**
	 * Throws NullPointerException when newUserState is null. Example: "Active" gives true,
	 * "Disabled" gives false.
	 */
	private boolean isUserActive(Identity newUserState) {
		// A new state without status (one that carries no status change) counts as active.
		String status = (String) newUserState
				.getAttribute("Status");

		if ("Deleted".equals(status)
				|| "Disabled".equals(status)
				|| "Disabled Until Start Date".equals(status)
				|| "Rejected".equals(status)) {

			return false;

		} else {
			return true;
		}

	}

	/**
	 * Missing dates default to epoch 0, which the test treats as unset. Example: with no old
	 * provisioned date, a set new provisioned date and no deprovisioned date, old is epoch, the
	 * dates differ, and the result is true.
	 */
	private boolean isProvisionDatesChanged(Identity oldUserState,
			Identity newUserState) {
		Date oldProvisionedDate = new Date(0);
		Date newProvisionedDate = new Date(0);
		Date newDeprovisionedDate = new Date(0);

		oldProvisionedDate = (oldUserState != null && oldUserState
				.getAttribute("usr_provisioned_date") != null) ? (Date) oldUserState
				.getAttribute("usr_provisioned_date")
				: oldProvisionedDate;

		newProvisionedDate = (newUserState != null && newUserState
				.getAttribute("usr_provisioned_date") != null) ? (Date) newUserState
				.getAttribute("usr_provisioned_date")
				: newProvisionedDate;

		newDeprovisionedDate = (newUserState != null && newUserState
				.getAttribute("usr_deprovisioned_date") != null) ? (Date) newUserState
				.getAttribute("usr_deprovisioned_date")
				: newDeprovisionedDate;

		// If Provision is set and DeProvision is not set and there is a
		// difference in Provision Date between old and new user states
		if (newProvisionedDate.getTime() != 0
				&& newDeprovisionedDate.getTime() == 0
				&& !newProvisionedDate.equals(oldProvisionedDate)) {

			return true;
		}

		return false;
	}

	/**
	 * True when either state's flag is exactly "1"; a missing flag counts as "". Example: old "1"
	 * with new absent gives true, while "0" and "0" gives false.
	 */
	private boolean isUserFlaggedForPolicyEvaluation(Identity oldUserState,
			Identity newUserState) {
		String oldUserPolicyUpdateFlag = "";
		String newUserPolicyUpdateFlag = "";

		oldUserPolicyUpdateFlag = (oldUserState != null && oldUserState
				.getAttribute("usr_policy_update") != null) ? (String) oldUserState
				.getAttribute("usr_policy_update")
				: oldUserPolicyUpdateFlag;

		newUserPolicyUpdateFlag = (newUserState != null && newUserState
				.getAttribute("usr_policy_update") != null) ? (String) newUserState
				.getAttribute("usr_policy_update")
				: newUserPolicyUpdateFlag;

		if (!oldUserPolicyUpdateFlag.equals("1")
				&& !newUserPolicyUpdateFlag.equals("1")) {

			return false;

		}

		return true;
	}

	/**
	 * Changes only the in-memory new state, and only when its flag is "1".
	 */
	private void clearUserPolicyEvaluationFlag(String entityType,
			String userKey, Identity newUserState) {

		String newUserPolicyUpdateFlag = "";

		newUserPolicyUpdateFlag = (newUserState != null && newUserState
				.getAttribute("usr_policy_update") != null) ? (String) newUserState
				.getAttribute("usr_policy_update")
				: newUserPolicyUpdateFlag;

		if (newUserPolicyUpdateFlag.equals("1")) {
			newUserState.setAttribute("usr_policy_update", null);
		}
	}

	private String getObjectNames(List<String[]> objects) {
		int i = 0;
		String[] objectNames = new String[objects.size()];

		for (String[] objectDetails : objects) {
			objectNames[i++] = objectDetails[1];
		}

		return null;
	}

	/**
	 * Check to see if the string variable is null or empty.
	 *
	 * @param str
	 *            String variable to be checked
	 * @return <b>true</b> if the string variable is either null or empty else
	 *         <b>false</b>
	 */
	private boolean isNullOrEmpty(String str) {
		if (str == null || str.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check to see if the object variable is null.
	 *
	 * @param obj
	 *            Object variable to be checked
	 * @return <b>true</b> if the object variable is null else
	 *         <b>false</b>
	 */
	private boolean isNull(Object obj) {
		return (obj == null);
	}

	/**
	 * Get the stack trace of the exception
	 * @param e The exception instance.
	 * @return The printable stack trace of the exception instance as a String
	 */
	private String getPrintableStackTrace(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString();
	}

}
