/*
 * Overrides the base class's password hooks so that password dates, the change-at-next-login flag,
 * the attempt counters and the unlock attributes are all written as parameters of the
 * orchestration passed in. Most writes go through addOrchParameter, which replaces an existing key
 * or adds a new one. Every date is computed from the current time on the call.
 */
package oracle.iam.transUI.impl.handlers.user;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.vo.Orchestration;

public class UpdateUsrPwdFields extends oracle.iam.transUI.impl.handlers.user.base.UpdateUsrPwdFields {

	@Override
	protected void setChangePasswordAtNextLoginFlag(Orchestration orch) {
		// The flag starts as FALSE and becomes TRUE when a delegated admin changed the password.
		// The context value SET_RESET_PASSWORD_FLAG set to "false" in any letter case then forces
		// it back to FALSE, even for a delegated admin.
		String changePasswordAtNextLoginFlag = UserManagerConstants.AttributeValues.CHANGE_PASSWORD_AT_NEXT_LOGIN_FALSE.getId();
		if (passwordChangedByDelegatedAdmin()) changePasswordAtNextLoginFlag = UserManagerConstants.AttributeValues.CHANGE_PASSWORD_AT_NEXT_LOGIN_TRUE.getId();
		String resetPassword = (String) ContextManager.getValue("SET_RESET_PASSWORD_FLAG");
		if (resetPassword != null && resetPassword.equalsIgnoreCase(String.valueOf(false)))
			changePasswordAtNextLoginFlag = UserManagerConstants.AttributeValues.CHANGE_PASSWORD_AT_NEXT_LOGIN_FALSE.getId();	

		addOrchParameter(orch, UserManagerConstants.AttributeName.CHANGE_PWD_AT_NEXT_LOGON.getId(), changePasswordAtNextLoginFlag);
	}

	/**
	 * Overwrites the value in the parameter map when the key already exists; otherwise it adds it
	 * with addParameter.
	 */
	private void addOrchParameter(Orchestration orch, String paramNane, Serializable val) {		
		if(orch.getParameters().containsKey(paramNane)){
				orch.getParameters().put(paramNane,val);
		}else{
				orch.addParameter(paramNane, val);
		} 
	}

	@Override
	protected void setPwdExpAndWarnAndMinAgeDateAttributes(Orchestration orch, int mnExpiresAfter, int mnWarnAfter,
			int minAge) {
        // The password creation date is set to the current moment.
        Calendar moPwdCreationDate = new GregorianCalendar();
        addOrchParameter(orch,UserManagerConstants.AttributeName.USR_PWD_CREATION_DATE.getId(), moPwdCreationDate.getTime());

        // For example, mnExpiresAfter = 90 sets the expire date to today plus 90 days and
        // PWD_EXPIRED to "0". A negative value stores a null expire date and leaves PWD_EXPIRED
        // unset.
        if (mnExpiresAfter >= 0) {
            // Set Pwd Expire Date to Today + mnExpiresAfter
            Calendar moExpireDate = new GregorianCalendar();
            moExpireDate.add(Calendar.DAY_OF_MONTH, mnExpiresAfter);
            addOrchParameter(orch,UserManagerConstants.AttributeName.PWD_EXPIRE_DATE.getId(), moExpireDate.getTime());
            addOrchParameter(orch,UserManagerConstants.AttributeName.PWD_EXPIRED.getId(), "0");
        } else {
            addOrchParameter(orch,UserManagerConstants.AttributeName.PWD_EXPIRE_DATE.getId(), null);
        }

        // A value of 0 sets the warn date to now; a negative value stores null.
        if (mnWarnAfter >= 0) {
            // Set Pwd Warn Date to Today + mnWarnAfter
            Calendar moWarnDate = new GregorianCalendar();
            moWarnDate.add(Calendar.DAY_OF_MONTH, mnWarnAfter);
            addOrchParameter(orch,UserManagerConstants.AttributeName.PWD_WARN_DATE.getId(), moWarnDate.getTime());
        } else {
            addOrchParameter(orch,UserManagerConstants.AttributeName.PWD_WARN_DATE.getId(), null);
        }

        // Calendar.add carries over month and year ends. For example, minAge = 10 added on 28
        // December gives 7 January.
        if (minAge >= 0) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.add(Calendar.DAY_OF_YEAR, minAge);              		
			addOrchParameter(orch, UserManagerConstants.AttributeName.PWD_MIN_AGE_DATE.getId(), c.getTime());
        } else {
            addOrchParameter(orch,UserManagerConstants.AttributeName.PWD_MIN_AGE_DATE.getId(), null);
        }

	}

	@Override
	protected void setChangePasswordAtNextLogon(Orchestration orch, boolean isForcePwdChangeAtFirstLogon) {
		  // The TRUE value is added with addParameter directly, while the FALSE value goes through
		  // the replace-or-add path.
		  if(isForcePwdChangeAtFirstLogon)
          {
				orch.addParameter(UserManagerConstants.AttributeName.CHANGE_PWD_AT_NEXT_LOGON.getId(), UserManagerConstants.AttributeValues.CHANGE_PASSWORD_AT_NEXT_LOGIN_TRUE.getId());
          }
          else
          {
				addOrchParameter(orch,UserManagerConstants.AttributeName.CHANGE_PWD_AT_NEXT_LOGON.getId(), UserManagerConstants.AttributeValues.CHANGE_PASSWORD_AT_NEXT_LOGIN_FALSE.getId());
          }
	}

	@Override
	protected void resetAttemptsCounters(Orchestration orch) {
				// Both counters are set to the boxed integer 0.
				addOrchParameter(orch, UserManagerConstants.AttributeName.LOGIN_ATTEMPTS_CTR.getId(), 0);
				addOrchParameter(orch,UserManagerConstants.AttributeName.PWD_RESET_ATTEMPTS_CTR.getId(), 0);
	}

	@Override
	protected void resetStatusFields(Orchestration orch) {
        // Utils writes the unlock attributes straight into the orchestration's parameter map.
        Utils.addUnlockAttributes(orch.getParameters());    			
	}

}
