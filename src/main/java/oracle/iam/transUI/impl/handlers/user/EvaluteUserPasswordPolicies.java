/*
 * Checks a new user password against the password policy that applies to an orchestration, and
 * records which policy applied for later handlers. For CREATE, the login and names come from the
 * orchestration parameters. For CHANGE_PASSWORD, they are loaded from the stored user entity.
 * PasswordRuleEvaluator then picks the policy, where -1 means none applies. Only the
 * change-password path runs the rule check through tcPasswordUtilities, and a non-empty result
 * message fails validation. Otherwise a "policyData" map goes into the orchestration's inter-event
 * data. Entity and user-manager errors are logged with their stack trace and rethrown as
 * ValidationException.
 */
package oracle.iam.transUI.impl.handlers.user;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.util.tcPasswordUtilities;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;

import oracle.iam.configservice.api.LocaleUtil;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Validates user password change against password policy and throws
 * ValidationFailedException if it fails.
 */

public class EvaluteUserPasswordPolicies implements ValidationHandler {

	/**
	 * Takes no configuration, so the handler keeps no state between calls.
	 */
	public void initialize(HashMap<String, String> hashMap) {
	}

	/**
	 * This validate call will validate the user creation/changepassword against
	 * the respective applicable password policy.
	 * 
	 * @param processId
	 * @param eventId
	 * @param orch
	 * @exception ValidationFailedException
	 */
	public void validate(long processId, long eventId, Orchestration orch)
			throws ValidationException, ValidationFailedException {
		// The process and event ids are not used; all the work depends on the orchestration alone.
		checkPasswordPolicy(orch);
	}

	/**
	 * Bulk orchestrations return at once, with no policy check and no inter-event data written.
	 */
	public void validate(long processId, long eventId, BulkOrchestration orch)
			throws ValidationException, ValidationFailedException {
	}

	private void checkPasswordPolicy(Orchestration orch)
			throws ValidationFailedException {
		HandlerLog.LOGGER.entering(this.getClass().getName(), "checkPasswordPolicy",
				new Object[] { orch });

		// Empty defaults stand for any value the operation branches below do not fill, such as a
		// CREATE with no password parameter, or an operation that is neither CREATE nor
		// CHANGE_PASSWORD.
		String newPassword = "";
		String firstName = "";
		String lastName = "";
		String userId = "";
		User user = null;
		try {
			// The operation is matched by exact string. Any other operation skips both branches
			// but still goes on to the policy lookup below.
			if (orch.getOperation().equals("CREATE")) {

				// The null check keeps toString from failing when the create request carries no
				// password, which leaves newPassword empty.
				Object newPwd = orch.getParameters().get("usr_password");
				if (newPwd != null) {
					newPassword = orch.getParameters().get("usr_password")
							.toString();
				}
				firstName = LocaleUtil.getStringValue(orch.getParameters()
						.get("First Name"));
				lastName = LocaleUtil.getStringValue(orch.getParameters()
						.get("Last Name"));
				Object uId = orch.getParameters().get("User Login");
				if (uId != null) {
					userId = orch.getParameters()
							.get("User Login").toString();
				}

				HandlerLog.LOGGER.logp(Level.FINEST, this.getClass().getName(),
						"checkPasswordPolicy", " Operation : "
								+ orch.getOperation() + " firstName : "
								+ firstName + ", lastName : " + lastName
								+ ", uId : " + uId + ", userId : " + userId);

			} else if (orch.getOperation().equals(
					UserManagerConstants.Operations.CHANGE_PASSWORD.toString())) {

				// For a password change, the login and names are read from the stored user rather
				// than from the parameters, and only the three attributes listed below are
				// fetched.
				EntityManager entityManager = Platform
						.getService(EntityManager.class);

				String entityID = orch.getTarget().getEntityId();

				HashSet<String> retUserAttrs = new HashSet<String>();
				retUserAttrs.add("User Login");
				retUserAttrs.add("First Name");
				retUserAttrs.add("Last Name");

				Entity userEntity = entityManager.findEntity(
						"User", entityID, retUserAttrs);

				Object value = orch.getParameters().get("usr_password");
				// The password parameter may come wrapped in a ContextAware, which is unwrapped to
				// its plain value before being turned into a string. Either way the parameter must
				// be present.
				if (value instanceof ContextAware) {
					value = ((ContextAware) value).getObjectValue();
					newPassword = value.toString();
				} else {
					newPassword = value.toString();
				}
				firstName = LocaleUtil.getStringValue(userEntity
						.getAttribute("First Name"));
				lastName = LocaleUtil.getStringValue(userEntity
						.getAttribute("Last Name"));
				// The login is cast straight to String, while the names go through LocaleUtil.
				userId = (String) userEntity
						.getAttribute("User Login");
				HandlerLog.LOGGER.logp(Level.FINEST, this.getClass().getName(),
						"checkPasswordPolicy", "Operation : "
								+ orch.getOperation() + " entityID : "
								+ entityID + " firstName : " + firstName
								+ ", lastName : " + lastName + ", userId : "
								+ userId);

			}

			tcPasswordUtilities pwdUtil = new tcPasswordUtilities(
					UserPostProcessQueryUtil.getDatabase());

			/*Determine the password policy applicable to this orchestration*/
			PasswordRuleEvaluator polEval = PasswordRuleEvaluator.getFeatureEngine();
			// A result of -1 means no policy applies. The method then returns before any check and
			// without writing inter-event data.
			long polKey = polEval.determineApplicablePwdPolicy(orch);

			HandlerLog.LOGGER.logp(Level.FINEST, this.getClass().getName(),
					"checkPasswordPolicy", " polKey : " + polKey);
			if (polKey == -1) {
				return;
			}

			// msMsg stays empty on the CREATE path, so no rule check runs there, and that path
			// only records the applicable policy.
			String msMsg = "";
			if (orch.getOperation().equals(
					UserManagerConstants.Operations.CHANGE_PASSWORD.toString())) {
				// Because of short-circuit evaluation, the allow-blank query runs only when the
				// password is empty. A blank password is refused unless the policy explicitly
				// allows it.
				if (newPassword.equals("") && !allowEmptyPassword(polKey)) {
					throw new ValidationFailedException(
							"Password Policy Failed: Blank password is not allowed\n");
				}

				String entityID = orch.getTarget().getEntityId();
				HandlerLog.LOGGER.logp(Level.FINEST, this.getClass().getName(),
						"checkPasswordPolicy", " Operation : "
								+ orch.getOperation() + " entityID : "
								+ entityID);
				// The entity id is parsed as a long. A non-numeric id raises
				// NumberFormatException, which none of the catches below handle.
				msMsg = pwdUtil.checkUserPassword(String.valueOf(polKey),
						newPassword, userId, firstName, lastName,
						Long.parseLong(entityID));
				HandlerLog.LOGGER.logp(Level.FINEST, this.getClass().getName(),
						"checkPasswordPolicy", " Change Password message is  : "
								+ msMsg);
			}

			// Trimming means a message made only of whitespace counts as a pass.
			if (!msMsg.trim().equals("")) {
				throw new ValidationFailedException("Password Policy Failed:\n"
						+ msMsg);
			} else {
				HashMap<String, String> policyData = new HashMap<String, String>();
				if (orch.getOperation().equals(
						UserManagerConstants.Operations.CHANGE_PASSWORD
								.toString())) {
					// The warn and expire values are read from pwdUtil after checkUserPassword has
					// run on it, so they are added only on the change-password path. For example,
					// a CREATE with polKey 5 yields just {applicablePolicy=5}.
					policyData.put("warnAfterDays",
							String.valueOf(pwdUtil.getWarnAfter()));
					policyData.put("expireAfterDays",
							String.valueOf(pwdUtil.getExpiresAfter()));
				}
				policyData.put("applicablePolicy", String.valueOf(polKey));
				HandlerLog.LOGGER.logp(Level.FINEST, this.getClass().getName(),
						"checkPasswordPolicy", " policyData : " + policyData);
				// If the orchestration has no inter-event map yet, a new one is attached first, so
				// the entry is not lost.
				HashMap<String,Serializable> ied=  orch.getInterEventData();
				if(ied==null){
					ied = new HashMap<String, Serializable>();
					orch.setInterEventData(ied);
				}
				ied.put("policyData", policyData);
			}
		} catch (UserManagerException e) {
			// Each catch logs the full trace under the same message key and rethrows only the
			// message as a ValidationException.
			HandlerLog.LOGGER.log(Level.WARNING, "IAM-4053100",
					new Object[] { getStackTrace(e) });
			throw new ValidationException(e.getMessage());
		} catch (InvalidDataTypeException e) {
			HandlerLog.LOGGER.log(Level.WARNING, "IAM-4053100",
					new Object[] { getStackTrace(e) });
			throw new ValidationException(e.getMessage());
		} catch (InvalidDataFormatException e) {
			HandlerLog.LOGGER.log(Level.WARNING, "IAM-4053100",
					new Object[] { getStackTrace(e) });
			throw new ValidationException(e.getMessage());
		} catch (NoSuchEntityException e) {
			HandlerLog.LOGGER.log(Level.WARNING, "IAM-4053100",
					new Object[] { getStackTrace(e) });
			throw new ValidationException(e.getMessage());
		} catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
			HandlerLog.LOGGER.log(Level.WARNING, "IAM-4053100",
					new Object[] { getStackTrace(e) });
			throw new ValidationException(e.getMessage());
		} catch (UnknownAttributeException e) {
			HandlerLog.LOGGER.log(Level.WARNING, "IAM-4053100",
					new Object[] { getStackTrace(e) });
			throw new ValidationException(e.getMessage());
		} catch (ProviderException e) {
			HandlerLog.LOGGER.log(Level.WARNING, "IAM-4053100",
					new Object[] { getStackTrace(e) });
			throw new ValidationException(e.getMessage());
		}

		HandlerLog.LOGGER.exiting(this.getClass().getName(), "checkPasswordPolicy");
	}

	/**
	 * Renders the exception's printed stack trace into a string for the log entry.
	 */
	private static String getStackTrace(final Exception e) {
		final StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * Runs the GET_POLICY_ALLOW_BLANK query with polKey as its only bind value and reads
	 * PWR_ALLOW_BLANK. Only the value 1 allows a blank password, so 0 or any other value returns
	 * false. Data-layer failures become ValidationException under message key IAM-4053101.
	 */
	private boolean allowEmptyPassword(long polKey) {
		try {
			PreparedStatementUtil moPstmtUtil = new PreparedStatementUtil();
			moPstmtUtil
					.setStatement(UserPostProcessQueryUtil.getDatabase(),
							UserPostProcessQueryUtil
									.getQuery("GET_POLICY_ALLOW_BLANK"));
			moPstmtUtil.setLong(1, polKey);
			moPstmtUtil.execute();
			tcDataSet pwrDataSet = moPstmtUtil.getDataSet();
			long allowEmptyPassword = pwrDataSet.getLong("PWR_ALLOW_BLANK");
			return allowEmptyPassword == 1;
		} catch (tcDataSetException e) {
			HandlerLog.LOGGER.log(Level.WARNING, "IAM-4053101",
					new Object[] { getStackTrace(e) });
			throw new ValidationException(e.getMessage());
		} catch (tcDataAccessException e) {
			HandlerLog.LOGGER.log(Level.WARNING, "IAM-4053101",
					new Object[] { getStackTrace(e) });
			throw new ValidationException(e.getMessage());

		}

	}
}
