/*
 * Implements the internal access-policy service by checking that a user, role or policy key exists
 * and then driving a per-user policy-evaluation lifecycle (required, in progress, completed)
 * through UserPolicyEvalLifecycleManager. evaluatePoliciesForUser acts only for
 * scheduler-initiated calls: it hands active users to the async service, rejects disabled users
 * with UserNotActiveException, and moves deleted or rejected users straight to completed. The
 * private status helpers classify a user's status string, and each validator turns a missing
 * entity into a NoSuch* exception carrying a message code. Unexpected errors from the user, role
 * or policy lookups are logged with a stack trace and wrapped in AccessPolicyServiceException.
 */
package oracle.iam.accesspolicy.impl;

import Thor.API.Operations.tcAccessPolicyOperationsIntf;
import Thor.API.tcResultSet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.accesspolicy.api.AccessPolicyServiceInternal;
import oracle.iam.accesspolicy.exception.AccessPolicyEvaluationException;
import oracle.iam.accesspolicy.exception.AccessPolicyEvaluationUnauthorizedException;
import oracle.iam.accesspolicy.exception.AccessPolicyServiceException;
import oracle.iam.accesspolicy.exception.NoSuchPolicyException;
import oracle.iam.accesspolicy.exception.UserNotActiveException;
import oracle.iam.accesspolicy.exception.UserPolicyEvalLifecycleMgmtException;
import oracle.iam.accesspolicy.impl.util.ASyncUserPolicyEvalTask;
import oracle.iam.accesspolicy.impl.util.AccessPolicyUtil;
import oracle.iam.accesspolicy.resources.LRB;
import oracle.iam.identity.exception.NoSuchOrganizationException;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.async.AsyncService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public class AccessPolicyServiceInternalImpl implements AccessPolicyServiceInternal {

	/**
	 * Attribute name used as the single search filter in isValidPolicy, with the policy key as its
	 * value.
	 */
	public static final String POLICY_KEY = "Access Policies.Key";

	public AccessPolicyServiceInternalImpl() {

	}

	@Override
	public void evaluatePoliciesForUser(String userKey) throws NoSuchUserException, UserNotActiveException,
			AccessPolicyEvaluationUnauthorizedException, AccessPolicyServiceException, AccessPolicyEvaluationException {

		String METHOD_NAME = "evaluatePoliciesForUser";
		AccessPolicyLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME, " userKey: " + userKey);

		// When the initiator is absent, empty or anything but "scheduler" in any case, the method
		// does nothing beyond logging entry and exit.
		String operationInitiator = (String) ContextManager.getValue("operationInitiator");

		if (!isNullOrEmpty(operationInitiator) && operationInitiator.equalsIgnoreCase("scheduler")) {

			AsyncService asyncService = null;
			// In the scheduler path the context must hold JOBHISTORYID; a missing value fails the
			// unboxing to long with a NullPointerException.
			long jobID = (Long) ContextManager.getValue("JOBHISTORYID");

			ASyncUserPolicyEvalTask asyncUserPolicyEvalTask;
			// An unknown user key stops the scheduler path here with NoSuchUserException, before
			// any status is checked.
			User user = getUserDetails(userKey);
			Object[] params = { userKey };

			// Any non-empty status other than Deleted, Rejected or disabled counts as active, so the
			// evaluation is handed to the async service rather than run on this thread.
			if (isUserActive(user)) {

				// The task receives only the user key; the work happens later on the async
				// service, and this method returns once the submission is made.
				asyncUserPolicyEvalTask = new ASyncUserPolicyEvalTask(userKey);
				asyncService = Platform.getService(AsyncService.class);
				asyncService.submit(asyncUserPolicyEvalTask);

				AccessPolicyLog.LOGGER.log(Level.INFO,
						"#### INITIATE : AccessPolicyServiceInternalImpl.evaluatePoliciesForUser():  JOBID : " + jobID
								+ " : JMS Message submitted for policy evaluation for userKey: " + userKey
								+ " , user login : " + user.getLogin());
			} else {
				// A user whose status is null or empty is neither active, disabled nor deleted, so
				// none of these branches runs and the method just logs its exit.
				if (isUserDisabled(user)) {
					String errMessage = LRB.DEFAULT.getString("IAM-4030202", new Object[] {userKey });
					AccessPolicyLog.LOGGER.log(Level.WARNING, "IAM-4030202", params);
					throw new UserNotActiveException(errMessage);
				} else if (isUserDeleted(user)) {
					// Deleted users need no evaluation; mark the lifecycle as finished.
					try {
						// In-progress is set before completed, so the lifecycle passes through
						// both states even though no evaluation runs; a failure in either step
						// surfaces as AccessPolicyServiceException.
						UserPolicyEvalLifecycleManager upeLCManager = new UserPolicyEvalLifecycleManager(userKey);
						upeLCManager.setPolicyEvaluationInProgess();
						upeLCManager.setPolicyEvaluationCompleted();
						AccessPolicyLog.LOGGER.log(Level.WARNING, "IAM-4030206", params);

					} catch (UserPolicyEvalLifecycleMgmtException e) {
						throw new AccessPolicyServiceException(e);
					}

				}
			}
		}

		AccessPolicyLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, " userKey: " + userKey);

	}

	@Override
	public void setPolicyEvaluationRequiredForUser(String userKey)
			throws UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException, NoSuchUserException {

		String METHOD_NAME = "setPolicyEvaluationRequiredForUser";
		AccessPolicyLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME, " userKey: " + userKey);

		// isValidUser answers false when the user service throws NoSuchUserException or returns
		// null; other lookup errors arrive already wrapped as AccessPolicyServiceException.
		if (isValidUser(userKey)) {

			// the user's evaluation profile is made when he has none
			UserPolicyEvalLifecycleManager upeLCManager = new UserPolicyEvalLifecycleManager(userKey);
			upeLCManager.setPolicyEvaluationRequired();

			AccessPolicyLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, " userKey: " + userKey);

		} else {
			// The message code is also attached as the exception's code, and the key is set as its
			// parameter for callers that rebuild the message.
			String errorMessage = LRB.DEFAULT.getString("IAM-4030201", new Object[] {userKey });
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030201", userKey);
			NoSuchUserException e = new NoSuchUserException(errorMessage, "IAM-4030201");
			e.setParameters(new String[] { userKey });
			throw e;
		}
	}

	@Override
	public void setPolicyEvaluationRequiredForRoleMembers(String roleKey)
			throws NoSuchRoleException, UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException {
		String METHOD_NAME = "setPolicyEvaluationRequiredForRoleMembers";
		AccessPolicyLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME, " roleKey: " + roleKey);

		// A role is accepted only when a search on its key returns exactly one role.
		if (isValidRole(roleKey)) {

			// The static call marks every member of the role rather than a single user, so no
			// per-user manager is created here.
			UserPolicyEvalLifecycleManager.setPolicyEvaluationRequiredForRoleMembers(roleKey);

			AccessPolicyLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, " roleKey: " + roleKey);

		} else {
			String errorMessage = LRB.DEFAULT.getString("IAM-4030203", new Object[] {roleKey });
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030203", roleKey);
			NoSuchRoleException e = new NoSuchRoleException(errorMessage);
			throw e;
		}

	}

	@Override
	public void setPolicyEvaluationRequiredForOrganizationMembers(String orgKey)
			throws NoSuchOrganizationException, UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException {
		String METHOD_NAME = "setPolicyEvaluationRequiredForOrganizationMembers";
		AccessPolicyLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME, " orgKey: " + orgKey);

		if (isValidOrganization(orgKey)) {

			UserPolicyEvalLifecycleManager.setPolicyEvaluationRequiredForOrganizationMembers(orgKey);

			AccessPolicyLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, " orgKey: " + orgKey);

		} else {
			String errorMessage = LRB.DEFAULT.getString("IAM-4030204", new Object[] {orgKey });
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030204", orgKey);
			NoSuchOrganizationException e = new NoSuchOrganizationException(errorMessage);
			throw e;
		}

	}

	@Override
	public void setPolicyEvaluationRequiredForPolicyMembers(String policyKey)
			throws NoSuchPolicyException, UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException {
		String METHOD_NAME = "setPolicyEvaluationRequiredForPolicyMembers";
		AccessPolicyLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME, " policyKey: " + policyKey);

		// Valid only when findAccessPolicies returns exactly one row for the key.
		if (isValidPolicy(policyKey)) {

			UserPolicyEvalLifecycleManager.setPolicyEvaluationRequiredForPolicyMembers(policyKey);

			AccessPolicyLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, " policyKey: " + policyKey);

		} else {
			// Unlike the role and organization branches, the policy exception carries the code,
			// the message and the key as a Serializable parameter array.
			Serializable params[] = new Serializable[1];
			params[0] = policyKey;
			String errorMessage = LRB.DEFAULT.getString("IAM-4030205", new Object[] {policyKey });
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030205", policyKey);
			NoSuchPolicyException e = new NoSuchPolicyException("IAM-4030205", errorMessage, params);
			throw e;
		}

	}

	@Override
	public boolean setPolicyEvaluationInProgess(String userKey)
			throws UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException, NoSuchUserException {
		String METHOD_NAME = "setPolicyEvaluationInProgess";
		AccessPolicyLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME, " userKey: " + userKey);
		boolean pipOne;

		if (isValidUser(userKey)) {

			UserPolicyEvalLifecycleManager upeLCManager = new UserPolicyEvalLifecycleManager(userKey);
			// Returns whatever boolean the lifecycle manager reports for this user, passed through
			// unchanged.
			pipOne = upeLCManager.setPolicyEvaluationInProgess();

			AccessPolicyLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME,
					" POLICY_EVAL_IN_PROGRESS is set to 1 for userKey: " + userKey);

			return pipOne;
		} else {
			String errorMessage = LRB.DEFAULT.getString("IAM-4030201", new Object[] {userKey });
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030201", userKey);
			NoSuchUserException e = new NoSuchUserException(errorMessage, "IAM-4030201");
			e.setParameters(new String[] { userKey });
			throw e;
		}
	}

	@Override
	public boolean isPolicyEvaluationPending(String userKey)
			throws NoSuchUserException, UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException {

		boolean pendingPolicyEvaluation = false;
		String METHOD_NAME = "isPolicyEvaluationPending";
		AccessPolicyLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME, " userKey: " + userKey);

		if (isValidUser(userKey)) {

			UserPolicyEvalLifecycleManager upeLCManager = new UserPolicyEvalLifecycleManager(userKey);
			// Pending here means the lifecycle manager reports evaluation as required for this
			// user.
			pendingPolicyEvaluation = upeLCManager.isPolicyEvaluationRequired();

			AccessPolicyLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME,
					" userKey: " + userKey + " pendingPolicyEvaluation: " + pendingPolicyEvaluation);

			return pendingPolicyEvaluation;

		} else {
			String errorMessage = LRB.DEFAULT.getString("IAM-4030201", new Object[] {userKey });
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030201", userKey);
			NoSuchUserException e = new NoSuchUserException(errorMessage, "IAM-4030201");
			e.setParameters(new String[] { userKey });
			throw e;
		}
	}

	@Override
	public boolean isPolicyEvaluationInProgress(String userKey)
			throws NoSuchUserException, UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException {

		String METHOD_NAME = "isPolicyEvaluationInProgress";
		AccessPolicyLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME, " userKey: " + userKey);
		boolean pendingPolicyEvaluation = false;

		if (isValidUser(userKey)) {

			UserPolicyEvalLifecycleManager upeLCManager = new UserPolicyEvalLifecycleManager(userKey);
			// Returns the manager's in-progress flag; the variable name is shared with
			// isPolicyEvaluationPending, but the value comes from a different check.
			pendingPolicyEvaluation = upeLCManager.isPolicyEvaluationInProgress();

			AccessPolicyLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME,
					" userKey: " + userKey + " pendingPolicyEvaluation: " + pendingPolicyEvaluation);
			return pendingPolicyEvaluation;

		} else {
			String errorMessage = LRB.DEFAULT.getString("IAM-4030201", new Object[] {userKey });
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030201", userKey);
			NoSuchUserException e = new NoSuchUserException(errorMessage, "IAM-4030201");
			e.setParameters(new String[] { userKey });
			throw e;
		}
	}

	@Override
	public void setPolicyEvaluationRequiredForRoleMembersBatch(String roleKey) throws AccessPolicyServiceException {
		try {
			// The batch variant skips the role existence check and converts lifecycle failures
			// into AccessPolicyServiceException instead of declaring them.
			UserPolicyEvalLifecycleManager.setPolicyEvaluationRequiredForRoleMembersBatch(roleKey);
		} catch (UserPolicyEvalLifecycleMgmtException e) {
			throw new AccessPolicyServiceException(e);
		}

	}

	/**
	 * Null or empty status counts as not active. Every other value except Deleted, Rejected and
	 * the disabled states counts as active, whatever its case.
	 */
	private boolean isUserActive(User user) {
		String userStatus = user.getStatus();

		return !isNullOrEmpty(userStatus)
				&& !isUserDisabled(user) && !isUserDeleted(user);
	}

	/**
	 * Matches either the disabled status or the disabled-until-start-date status, ignoring case; a
	 * null or empty status gives false.
	 */
	private boolean isUserDisabled(User user) {
		String userStatus = user.getStatus();

		return !isNullOrEmpty(userStatus) && (userStatus
				.equalsIgnoreCase(UserManagerConstants.AttributeValues.USER_STATUS_DISABLED.getId())
				|| userStatus.equalsIgnoreCase(
						UserManagerConstants.AttributeValues.USER_STATUS_DISABLED_UNTIL_START_DATE.getId()));
	}

	private boolean isUserDeleted(User user) {
		String userStatus = user.getStatus();

		// Besides the deleted status, the literal "Rejected" counts in any case, so "REJECTED"
		// also makes this return true.
		return !isNullOrEmpty(userStatus) && (userStatus
				.equalsIgnoreCase(UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId())
				|| userStatus.equalsIgnoreCase("Rejected"));
	}

	/**
	 * Fetches only the login and status attributes, which are all that the status checks and the
	 * scheduler log line read.
	 */
	private User getUserDetails(String userKey) throws NoSuchUserException, AccessPolicyServiceException {

		User user = null;

		try {
			Set<String> userAttributes = new HashSet<String>();
			userAttributes.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
			userAttributes.add(UserManagerConstants.AttributeName.STATUS.getId());

			UserManagerInternal userManager = Platform.getService(UserManagerInternal.class);
			// String.valueOf turns a null key into the text "null", so the lookup still runs
			// rather than failing on the key itself.
			user = userManager.getDetails(String.valueOf(userKey), userAttributes, false);
			if (user == null) {
				String errorMessage = LRB.DEFAULT.getString("IAM-4030201", new Object[] {userKey });
				AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030201", userKey);
				NoSuchUserException e = new NoSuchUserException(errorMessage, "IAM-4030201");
				e.setParameters(new String[] { userKey });
				throw e;
			} else {
				return user;
			}

		} catch (NoSuchUserException e) {
			// Rethrown as it is so that the generic handler below does not wrap a missing user
			// into AccessPolicyServiceException.
			throw e;
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030200", String.valueOf(userKey));
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
			throw new AccessPolicyServiceException(e);
		}
	}

	/**
	 * Makes the same lookup as getUserDetails but answers false for a missing user instead of
	 * throwing, so each caller can build its own NoSuchUserException.
	 */
	private boolean isValidUser(String userKey) throws AccessPolicyServiceException {

		User user = null;
		try {
			Set<String> userAttributes = new HashSet<String>();
			userAttributes.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
			userAttributes.add(UserManagerConstants.AttributeName.STATUS.getId());

			UserManagerInternal userManager = Platform.getService(UserManagerInternal.class);
			user = userManager.getDetails(String.valueOf(userKey), userAttributes, false);

			return user != null;
		} catch (NoSuchUserException e) {
			// the user service refuses a key of no user
			return false;
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030200", String.valueOf(userKey));
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
			throw new AccessPolicyServiceException(e);
		}
	}

	private boolean isValidRole(String roleKey) throws AccessPolicyServiceException {

		try {
			RoleManagerInternal roleManager = Platform.getService(RoleManagerInternal.class);
			List<Role> roles = roleManager.search(
					new SearchCriteria(RoleManagerConstants.ROLE_KEY, roleKey, SearchCriteria.Operator.EQUAL), null,
					null);
			// Zero matches or more than one both count as invalid.
			return roles.size() == 1;
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
			throw new AccessPolicyServiceException(e);
		}
	}

	private boolean isValidOrganization(String orgKey) {
		// Organization lookup is not implemented; every key is reported as invalid.
		return false;
	}

	private boolean isValidPolicy(String policyKey) throws AccessPolicyServiceException {
		tcResultSet policies = null;
		try {
			HashMap<String, String> policyAttributes = new HashMap<String, String>();
			policyAttributes.put(POLICY_KEY, policyKey);
			// The access-policy operations service is searched with a one-entry attribute map
			// holding only the policy key.
			tcAccessPolicyOperationsIntf accessPolicyOperationsService = Platform
					.getService(tcAccessPolicyOperationsIntf.class);
			policies = accessPolicyOperationsService.findAccessPolicies(policyAttributes);

			return policies.getRowCount() == 1;
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
			throw new AccessPolicyServiceException(e);
		}
	}

	private boolean isNullOrEmpty(String value) {
		// Only null and the exact empty string count as empty; a whitespace-only value such as " "
		// is treated as present.
		if (value != null && !value.equals("")) {
			return false;
		} else {
			return true;
		}
	}
}
