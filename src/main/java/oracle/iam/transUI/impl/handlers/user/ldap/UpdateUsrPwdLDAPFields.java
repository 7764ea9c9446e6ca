/*
 * Supplies the LDAP-side values for the password hooks of UpdateUsrPwdFields. Each override writes
 * its results onto the orchestration as parameters instead of returning them. These cover the
 * change-at-next-logon flag, the expire, warn and minimum-age dates, the login and reset attempt
 * counters, and the lock status. The minimum-age date comes from the applicable password policy
 * and not from the day count passed in.
 */
package oracle.iam.transUI.impl.handlers.user.ldap;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.passwordmgmt.domain.repository.PasswordPolicyDAOFactory;
import oracle.iam.passwordmgmt.utils.Utils;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.transUI.impl.handlers.user.base.UpdateUsrPwdFields;

public class UpdateUsrPwdLDAPFields extends UpdateUsrPwdFields {

	@Override
	protected void setChangePasswordAtNextLoginFlag(Orchestration orch) {
		String changePasswordAtNextLoginFlag = UserManagerConstants.AttributeValues.CHANGE_PASSWORD_AT_NEXT_LOGIN_FALSE.getId();

        // Example: a delegated admin sets the flag to TRUE, but if the context holds "False" for
        // SET_RESET_PASSWORD_FLAG, the check below sets it back to FALSE.
        if (passwordChangedByDelegatedAdmin()) {
            changePasswordAtNextLoginFlag = UserManagerConstants.AttributeValues.CHANGE_PASSWORD_AT_NEXT_LOGIN_TRUE.getId();
        }

        // An explicit "false" in SET_RESET_PASSWORD_FLAG overrides the flag determined above
        String resetPassword = (String) ContextManager.getValue("SET_RESET_PASSWORD_FLAG");

        // Only a value equal to "false" in any case acts here; null or any other string leaves the
        // flag as decided above.
        if (resetPassword != null && resetPassword.equalsIgnoreCase(String.valueOf(false))) {
            changePasswordAtNextLoginFlag = UserManagerConstants.AttributeValues.CHANGE_PASSWORD_AT_NEXT_LOGIN_FALSE.getId();
        }

		orch.addParameter(UserManagerConstants.AttributeName.CHANGE_PWD_AT_NEXT_LOGON.getId(), changePasswordAtNextLoginFlag);
	}

	@Override
	protected void setPwdExpAndWarnAndMinAgeDateAttributes(Orchestration orch, int expiresAfterDays, int warnAfterDays, int minAgeDays) {
		setPwdExpAndWarnDateAttributes(orch, expiresAfterDays, warnAfterDays);
		// minAgeDays only gates the lookup, and a negative value skips it. The policy key is
		// parsed from the "applicablePolicy" entry, so a missing or non-numeric entry throws
		// NumberFormatException.
		if (minAgeDays >= 0)
			setPasswordMinAgeDate(orch, Long.parseLong(Utils.retrievePasswordPolicyData(orch).get("applicablePolicy")));
	}

	protected void setPwdExpAndWarnDateAttributes(Orchestration orch, int expiresAfterDays, int warnAfterDays) {
        // Determine password warning and expiration dates
        Calendar warnDate = new GregorianCalendar();
        Calendar expireDate = new GregorianCalendar();
        // Both dates count from the current moment. Example: 90 expiry days gives a date 90 days
        // from now at the same time of day. The dates are computed even for negative counts but
        // are then discarded.
        warnDate.add(Calendar.DAY_OF_MONTH, warnAfterDays);
        expireDate.add(Calendar.DAY_OF_MONTH, expiresAfterDays);

        // A negative day count clears the corresponding date
        if (expiresAfterDays >= 0) {
            orch.addParameter(UserManagerConstants.AttributeName.PWD_EXPIRE_DATE.getId(), expireDate.getTime());
            // A count of zero is accepted and sets the expiry to now. The expired flag is reset to
            // "0" only when a new date is set; on the clearing branch it is left untouched.
            orch.addParameter(UserManagerConstants.AttributeName.PWD_EXPIRED.getId(), "0");
        } else {
            orch.addParameter(UserManagerConstants.AttributeName.PWD_EXPIRE_DATE.getId(), "");
        }
        if (warnAfterDays >= 0) {
            orch.addParameter(UserManagerConstants.AttributeName.PWD_WARN_DATE.getId(), warnDate.getTime());
            // Same rule as for expiry: the warned flag is reset to "0" only when a new warn date
            // is set.
            orch.addParameter(UserManagerConstants.AttributeName.PWD_WARNED.getId(), "0");
        } else {
            orch.addParameter(UserManagerConstants.AttributeName.PWD_WARN_DATE.getId(), "");
        }
	}

	protected void setPasswordMinAgeDate(Orchestration orch, long policyKey) {
		// Update minimum password age date
        Date minPasswordAge = getMinPasswordAge(policyKey);
        // No parameter is added when the policy gives no minimum age.
        if (minPasswordAge != null) {
            orch.addParameter(UserManagerConstants.AttributeName.PWD_MIN_AGE_DATE.getId(), minPasswordAge);
        }
	}

	/** Today plus the minimum password age of the policy of the key given, or null where it sets none. */
	protected Date getMinPasswordAge(long policyKey) {
		// The policy is fetched by the key converted back to a String; a missing policy or a
		// missing minimum age yields null.
		PasswordPolicyInfo policy = PasswordPolicyDAOFactory.getPasswordPolicyDAO().getPolicy(String.valueOf(policyKey));
		if (policy == null || policy.getMinPasswordAgeInDays() == null)
			return null;
		Calendar minAgeDate = new GregorianCalendar();
		minAgeDate.add(Calendar.DAY_OF_MONTH, policy.getMinPasswordAgeInDays());
		return minAgeDate.getTime();
	}

	@Override
	protected void setChangePasswordAtNextLogon(Orchestration orch, boolean isForcePwdChangeAtFirstLogon) {
		// Update attributes regarding flagging password change at next login
        if (isForcePwdChangeAtFirstLogon) {
            // The flag follows the argument only; unlike setChangePasswordAtNextLoginFlag, it does
            // not consult the context override.
            orch.addParameter(UserManagerConstants.AttributeName.CHANGE_PWD_AT_NEXT_LOGON.getId(), UserManagerConstants.AttributeValues.CHANGE_PASSWORD_AT_NEXT_LOGIN_TRUE.getId());
        } else {
            orch.addParameter(UserManagerConstants.AttributeName.CHANGE_PWD_AT_NEXT_LOGON.getId(), UserManagerConstants.AttributeValues.CHANGE_PASSWORD_AT_NEXT_LOGIN_FALSE.getId());
        }
	}

	@Override
	protected void resetAttemptsCounters(Orchestration orch) {
		// Reset attempts counters
        orch.addParameter(UserManagerConstants.AttributeName.LOGIN_ATTEMPTS_CTR.getId(), 0);
        orch.addParameter(UserManagerConstants.AttributeName.PWD_RESET_ATTEMPTS_CTR.getId(), 0);
	}

	@Override
	protected void resetStatusFields(Orchestration orch) {

		// Set account status to unlocked
        orch.addParameter(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId(), UserManagerConstants.AttributeValues.ACCOUNT_STATUS_UNLOCKED.getId());
        // The lock timestamp and the manual-lock marker are both blanked with empty strings along
        // with the unlocked status.
        orch.addParameter(UserManagerConstants.AttributeName.ACCOUNT_LOCKED_ON.getId(), "");
        orch.addParameter(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId(), "");

	}
}
