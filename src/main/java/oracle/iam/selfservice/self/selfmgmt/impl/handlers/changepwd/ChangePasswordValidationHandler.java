/*
 * Checks a single-entity change-password orchestration before it runs, turning each broken rule
 * into a ValidationFailedException with an error code. The public validate unpacks the
 * orchestration and hands off to a private validate. That method loads the user and rejects
 * protected data levels. It then branches on the initiator read from ContextManager: Self changes
 * check the confirmation, the minimum password age and the old password through a PasswordVerifier
 * plugin, while Admin and USelf changes reject deleted users. Any change that passes these
 * branches then gets a maximum-length check of the decrypted new password against the user
 * PASSWORD attribute definition. System properties are read through the shared Cache first and
 * only then from SystemConfigurationService.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.changepwd;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.PasswordVerificationException;
import oracle.iam.identity.usermgmt.api.PasswordVerifier;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.selfservice.exception.AuthSelfServiceException;
import oracle.iam.selfservice.exception.UserLookupException;
import oracle.iam.selfservice.self.resources.LRB;
import oracle.iam.selfservice.self.selfmgmt.impl.UserMgrUtil;

public class ChangePasswordValidationHandler implements ValidationHandler {

	public void validate(long processId, long eventId, Orchestration orchestration) throws ValidationException,
			ValidationFailedException {

		ChangePasswordLogger.LOGGER.entering(this.getClass().getName(), "Enter ChangePasswordValidationHandler",
				new Object[] { processId, eventId, orchestration });
		// Only the operation, target type and id, and parameters are taken from the orchestration;
		// the process and event ids are used just for the entry trace.
		HashMap<String, Serializable> contextParams = orchestration.getParameters();
		OrchestrationTarget target = orchestration.getTarget();
		String operation = orchestration.getOperation();
		String entityType = target.getType();
		String entityId = target.getEntityId();
		try {
			// An AuthSelfServiceException from the checks is rewrapped as
			// ValidationFailedException, keeping its message and cause.
			validate(operation, entityType, entityId, contextParams);
		} catch (AuthSelfServiceException e) {
			throw new ValidationFailedException(e.getMessage(), e);
		}

		ChangePasswordLogger.LOGGER.exiting(this.getClass().getName(), "Exit ChangePasswordValidationHandler");

	}

	private void validate(String operation, String entityType, String entityId,
			HashMap<String, Serializable> contextParams) throws AuthSelfServiceException {
		// The initiator decides which rule set applies; a missing value falls back to Admin, so an
		// unset context gets the deleted-status check rather than the old-password check.
		String initiator = (String) ContextManager.getValue("passwordchangeinitiator");
		if (initiator == null) {
			// by default the admin initiated change password.
			initiator = "Admin";
		}
		// Orchestration parameters may be ContextAware wrappers; unwrapping them into plain values
		// lets the String casts below work on the password, confirmPassword and oldPassword
		// entries.
		Map<String, Object> params = new HashMap<String, Object>();
		if (contextParams != null) {
			for (String name : contextParams.keySet()) {
				Object value = contextParams.get(name);
				if (value instanceof ContextAware) {
					value = ((ContextAware) value).getObjectValue();
				}
				params.put(name, value);
			}
		}
		String newPassword = (String) params.get(UserManagerConstants.AttributeName.PASSWORD.getId());
		EntityManager entityMgr = Platform.getService(EntityManager.class);
		// Only status, login and data level are fetched, because the checks in this method read no
		// other user attribute.
		Set<String> attrs = new HashSet<String>();
		attrs.add(UserManagerConstants.AttributeName.STATUS.getId());
		attrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
		attrs.add(UserManagerConstants.AttributeName.USR_DATA_LEVEL.getId());
		Entity usr = null;
		try {
			// Any lookup failure is collapsed into IAM-3040009; the entity id appears only in the
			// FINE log message IAM-3040011 and not in the thrown error.
			usr = entityMgr.findEntity("User", entityId, attrs);
		} catch (Exception e) {
			String msg = LRB.DEFAULT.getString("IAM-3040011", new Object[] { entityId });
			ChangePasswordLogger.LOGGER.logp(Level.FINE, this.getClass().getName(), "validate", msg);
			msg = LRB.DEFAULT.getString("IAM-3040009");
			ValidationFailedException ex = new ValidationFailedException(msg);
			ex.setErrorCode("IAM-3040009");
			throw ex;
		}

		// A lookup that returns no entity is reported as IAM-3040008, wrapping a
		// NoSuchUserException so callers can see the cause type.
		if (usr == null) {
			String message = LRB.DEFAULT.getString("IAM-3040008");
			ValidationFailedException ex = new ValidationFailedException(new NoSuchUserException(message, "IAM-3040008"));
			ex.setErrorCode("IAM-3040008");
			throw ex;
		}

		// String.valueOf turns a missing data level into the text "null", which matches neither
		// protected value, so such a user passes this check.
		String userDataLevel = String.valueOf(usr.getAttribute(UserManagerConstants.AttributeName.USR_DATA_LEVEL
				.getId()));
		// Users whose data level marks the row as not modifiable, or as delete-only, cannot have
		// their password changed, whatever the initiator.
		if ((userDataLevel != null)
				&& ((userDataLevel.equals(UserManagerConstants.AttributeValues.DATA_LEVEL_DISALLOW_ROW_MODIFICATION
						.getId())) || (userDataLevel.equals(UserManagerConstants.AttributeValues.DATA_LEVEL_ALLOW_ROW_DELETE
								.getId())))) {
			String msg = LRB.DEFAULT.getString("IAM-3040019",
					new Object[] { usr.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()) });
			ChangePasswordLogger.LOGGER.logp(Level.FINE, this.getClass().getName(), "validate", msg);
			ValidationFailedException ex = new ValidationFailedException(msg);
			ex.setErrorCode("IAM-3040019");
			throw ex;
		}
		// Initiators other than Self, Admin and USelf match neither branch and go straight to the
		// length check.
		if (initiator.equals("Self")) {
			// confirmPassword is optional, so check only if it is available.
			String confirmPassword = (String) params.get("confirmPassword");
			// The mismatch is raised only when both values are present and differ; for example new
			// "a1" with confirm "a2" fails, while a null confirmPassword skips the test.
			if ((newPassword != null) && (confirmPassword != null) && (!newPassword.equals(confirmPassword))) {
				ChangePasswordLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error",
						"IAM-3040007");
				ValidationFailedException ex = new ValidationFailedException(LRB.DEFAULT.getString("IAM-3040003"));
				ex.setErrorCode("IAM-3040003");
				throw ex;
			}
			// check for change password min age.
			validatePwdMinAge(entityId);
			// The old password is verified against the logged-in caller's key and login from the
			// context, not against entityId.
			String userKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
			String userLogin = null;

			if (ContextManager.getOIMUser() != null) {
				userLogin = ContextManager.getOIMUser().toString();
			}
			String oldPassword = (String) params.get("oldPassword");
			try {
				// The old password arrives encrypted and is decrypted to a char array first; a
				// decryption failure is reported with the same code, IAM-3040012, as a wrong
				// password.
				boolean isOldPasswordCorrect = validateOldPassword(userKey, userLogin,
						CryptoUtil.getDecryptedPassword(oldPassword, null));
				if (!isOldPasswordCorrect) {
					String msg = LRB.DEFAULT.getString("IAM-3040012", new Object[] { entityId });
					ChangePasswordLogger.LOGGER.logp(Level.FINE, this.getClass().getName(), "validate", msg);
					ValidationFailedException ex = new ValidationFailedException(msg);
					ex.setErrorCode("IAM-3040012");
					throw ex;
				}
			} catch (PasswordVerificationException e) {
				ChangePasswordLogger.LOGGER.logp(Level.WARNING, this.getClass().getName(), "validate", "IAM-3042203",
						new Object[] { e.getMessage() });
				String msg = LRB.DEFAULT.getString("IAM-3042204");
				ValidationFailedException vfe = new ValidationFailedException(msg);
				vfe.setErrorCode("IAM-3042204");
				throw vfe;
			} catch (CryptoException e) {
				ChangePasswordLogger.LOGGER.logp(Level.WARNING, this.getClass().getName(), "validate", "IAM-3040003",
						new Object[] { e.getMessage() });
				String msg = LRB.DEFAULT.getString("IAM-3040012", new Object[] { entityId });
				ValidationFailedException ex = new ValidationFailedException(msg);
				ex.setErrorCode("IAM-3040012");
				throw ex;
			}
		} else if ((initiator.equals("Admin")) || (initiator.equals("USelf"))) {
			// Admin and USelf changes are refused for deleted users; the Self branch does not make
			// this test.
			String status = (String) usr.getAttribute(UserManagerConstants.AttributeName.STATUS.getId());
			if (status.equals(UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId())) {
				String msg = LRB.DEFAULT.getString("IAM-3040010",
						new Object[] { usr.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()) });
				ChangePasswordLogger.LOGGER.logp(Level.FINE, this.getClass().getName(), "validate", msg);
				ValidationFailedException ex = new ValidationFailedException(msg);
				ex.setErrorCode("IAM-3040010");
				throw ex;
			}
		}
		// An absent or empty new password skips the length check; if decryption fails the error is
		// only logged and no length check is made.
		if ((newPassword != null) && (newPassword.length() > 0)) {
			try {
				checkPasswordLength(CryptoUtil.getDecryptedPassword(newPassword, null));
			} catch (CryptoException e) {
				ChangePasswordLogger.LOGGER.logp(Level.WARNING, this.getClass().getName(), "validate", "IAM-3040003",
						new Object[] { e.getMessage() });
			}
		}
	}

	/**
	 * Compares the decrypted password length with the maximum size set on the user PASSWORD
	 * attribute; a null maximum means no limit.
	 */
	private void checkPasswordLength(char[] password) throws ValidationFailedException {
		try {
			ConfigManagerInternal configManager = Platform
					.getService(ConfigManagerInternal.class);

			Map<String, AttributeDefinition> allAttrDefs = configManager
					.getAttributes(Constants.Entity.USER);

			AttributeDefinition attrDef = allAttrDefs.get(UserManagerConstants.AttributeName.PASSWORD.getId());

			// Example: with a max size of 10, a 12-character password fails with IAM-3040028, and
			// 10 is passed both as a message argument and as error data.
			if ((attrDef.getMaxSize() != null) && (password.length > attrDef.getMaxSize().intValue())) {
				ChangePasswordLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error",
						"IAM-3040028", new Object[] { attrDef.getMaxSize() });
				String msg = LRB.DEFAULT.getString("IAM-3040028", new Object[] { attrDef.getMaxSize() });
				ValidationFailedException nsee = new ValidationFailedException(msg);
				nsee.setErrorCode("IAM-3040028");
				nsee.setErrorData(new Serializable[] { attrDef.getMaxSize() });
				throw nsee;
			}
		} catch (ConfigManagerException e) {
			ChangePasswordLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3040003");
			String msg = LRB.DEFAULT.getString("IAM-3040003");
			ValidationFailedException nsee = new ValidationFailedException(msg);
			nsee.setErrorCode("IAM-3040003");
			throw nsee;
		}
	}

	@Override
	public void validate(long processId, long eventId, BulkOrchestration orchestration) throws ValidationException,
			ValidationFailedException {
		throw new RuntimeException("method not implemented");
	}

	@Override
	public void initialize(HashMap<String, String> args) {

	}

	/**
	 * Asks the PasswordVerifier plugin named by the system property OIM.OldPasswordValidator
	 * whether the old password is correct; every setup failure becomes a
	 * PasswordVerificationException with code IAM-3042204.
	 */
	private boolean validateOldPassword(String userKey, String userLogin, char[] oldPassword)
			throws PasswordVerificationException {
		String pluginPointClassName = PasswordVerifier.class.getName();
		try {
			PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
			List<Plugin> plugins = pluginRegistry.getPlugins(pluginPointClassName);
			// With no registered PasswordVerifier plugin the old password cannot be checked, so
			// the change is refused instead of allowed.
			if (plugins.isEmpty()) {
				ChangePasswordLogger.LOGGER.logp(Level.WARNING, "ChangePasswordValidationHandler",
						"validateOldPassword", "IAM-3042206", new Object[] { pluginPointClassName });
				String msg = LRB.DEFAULT.getString("IAM-3042204");
				throw new PasswordVerificationException(msg, "IAM-3042204");
			}

			// The plugin instance is picked by the class name stored in this system property, read
			// through the cache.
			String pwdVerfierClassName = getSystemPropertyValue("OIM.OldPasswordValidator");
			PasswordVerifier passwordVerifier = (PasswordVerifier) pluginRegistry.getPluginInstance(
					PasswordVerifier.class.getName(), pwdVerfierClassName);

			return passwordVerifier.isOldPasswordCorrect(userKey, userLogin, oldPassword);
		} catch (PluginException e) {
			ChangePasswordLogger.LOGGER.logp(Level.WARNING, "ChangePasswordValidationHandler", "validateOldPassword",
					"IAM-3042205", new Object[] { pluginPointClassName, e.getMessage() });
			String msg = LRB.DEFAULT.getString("IAM-3042204");
			throw new PasswordVerificationException(msg, e, "IAM-3042204");
		} catch (SystemConfigurationServiceException e) {
			String msg = LRB.DEFAULT.getString("IAM-3042204");
			throw new PasswordVerificationException(msg, e, "IAM-3042204");
		}
	}

	/**
	 * Returns the value of a system property, or null when the property does not exist; fetched
	 * properties are put into the cache under the SystemProperties category so later calls avoid
	 * the service.
	 */
	private String getSystemPropertyValue(String systemPropertyName) throws SystemConfigurationServiceException {
		try {
			Cache cache = Cache.getInstance();
			SystemProperty sysProp = (SystemProperty) cache.getFromCache(systemPropertyName);
			if (null == sysProp) {
				SystemConfigurationService sysConfService = Platform
						.getService(SystemConfigurationService.class);

				sysProp = sysConfService.getSystemProperty(systemPropertyName);

				cache.putInCache(systemPropertyName, sysProp, "SystemProperties");
			}

			String ptyValue = null;
			if (sysProp != null) {
				ptyValue = sysProp.getPtyValue();
			}

			return ptyValue;
		} catch (SystemConfigurationServiceException e) {
			ChangePasswordLogger.LOGGER.logp(Level.WARNING, this.getClass().getName(), "getSystemPropertyValue",
					"IAM-3042207", new Object[] { systemPropertyName });
			throw e;
		}
	}

	/**
	 * Loads the user's min-age date, change-at-next-logon flag, login and password creation date,
	 * then decides which min-age date to enforce.
	 */
	private void validatePwdMinAge(String entityId) {
		String pwd_min_age_calculation_mode = null;
		Set<String> attrs = new HashSet<String>();
		attrs.add(UserManagerConstants.AttributeName.PWD_MIN_AGE_DATE.getId());
		attrs.add(UserManagerConstants.AttributeName.CHANGE_PWD_AT_NEXT_LOGON.getId());
		attrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
		attrs.add(UserManagerConstants.AttributeName.PWD_CREATION_DATE.getId());

		User user;
		try {
			// A failed user lookup is mapped to IAM-3040009, the same code the main validate uses
			// for a failed entity lookup.
			user = UserMgrUtil.findUser(entityId, attrs);
		} catch (UserLookupException e) {
			String msg = LRB.DEFAULT.getString("IAM-3040011", new Object[] { entityId });
			ChangePasswordLogger.LOGGER.logp(Level.FINE, this.getClass().getName(), "validate", msg);
			msg = LRB.DEFAULT.getString("IAM-3040009");
			ValidationFailedException ex = new ValidationFailedException(msg);
			ex.setErrorCode("IAM-3040009");
			throw ex;
		}

		String changePwdAtNextLogon = (String) user
				.getAttribute(UserManagerConstants.AttributeName.CHANGE_PWD_AT_NEXT_LOGON.getId());
		Date pwdMinAgeDate = (Date) user.getAttribute(UserManagerConstants.AttributeName.PWD_MIN_AGE_DATE.getId());
		String userLogin = (String) user.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId());
		Date lastPwdCreationDate = (Date) user.getAttribute(UserManagerConstants.AttributeName.PWD_CREATION_DATE
				.getId());

		// The min-age rule is enforced only when the change-at-next-logon flag equals the false
		// value; a true or null flag skips it, so forced changes are never blocked by it.
		if (UserManagerConstants.AttributeValues.CHANGE_PASSWORD_AT_NEXT_LOGIN_FALSE.getId().equals(
				changePwdAtNextLogon)) {
			// Only with the database data provider can the stored date be replaced by one computed
			// from the policy; otherwise the stored PWD_MIN_AGE_DATE is used as is.
			if (Utils.isDBDataProvider()) {
				try {
					pwd_min_age_calculation_mode = getSystemPropertyValue("ComputePersistMinAgeOnPasswordChange");
				} catch (SystemConfigurationServiceException e) {
					String msg = LRB.DEFAULT.getString("IAM-3042211");
					ChangePasswordLogger.LOGGER.logp(Level.FINE, this.getClass().getName(), "validate", msg);
					ValidationFailedException ex = new ValidationFailedException(msg);
					ex.setErrorCode("IAM-3042211");
					throw ex;
				}

				// In "reactive" mode (compared case-insensitively) the date comes from the
				// password creation date plus the applicable policy's minimum age; a null creation
				// date keeps the stored date.
				if ((null != lastPwdCreationDate) && ("reactive".equalsIgnoreCase(pwd_min_age_calculation_mode))) {
					PasswordPolicyInfo passwordPolicyInfo = Platform
							.getService(PasswordMgmtService.class).getApplicablePasswordPolicy(userLogin,
							Boolean.valueOf(true));
					// A policy with no minimum age becomes -1, which leaves the stored date
					// unchanged; a minimum of 0 makes the creation date itself the limit.
					Integer minAgeInDays = passwordPolicyInfo.getMinPasswordAgeInDays() != null ? passwordPolicyInfo
							.getMinPasswordAgeInDays().intValue() : -1;
					if (minAgeInDays.intValue() >= 0) {
						Calendar c = Calendar.getInstance();
						c.setTime(lastPwdCreationDate);
						// Example: created on the 1st with a 3-day minimum age gives a limit on
						// the 4th.
						c.add(5, minAgeInDays.intValue());
						pwdMinAgeDate = c.getTime();
					}
				}
			}

			validatePwdMinAge(userLogin, pwdMinAgeDate);
		}
	}

	/**
	 * Refuses the change while the current time is before pwdMinAgeDate; a null date means no
	 * limit. The date text goes into both the message and the error data.
	 */
	private void validatePwdMinAge(String userLogin, Date pwdMinAgeDate) {
		// The comparison uses milliseconds, so a limit later today still blocks a change made
		// earlier the same day.
		java.sql.Date currentDate = new java.sql.Date(new Date().getTime());
		if ((pwdMinAgeDate != null) && (currentDate.before(pwdMinAgeDate))) {
			String msg = LRB.DEFAULT.getString("IAM-3040034", new Object[] { pwdMinAgeDate.toString() });
			ChangePasswordLogger.LOGGER.logp(Level.WARNING, this.getClass().getName(), "validate", msg);
			ValidationFailedException vfe = new ValidationFailedException(msg);
			vfe.setErrorData(new String[] { pwdMinAgeDate.toString() });
			vfe.setErrorCode("IAM-3040034");
			throw vfe;
		}
	}
}
