/*
 * Pre-process handler that fills in password-related user fields during create, change-password
 * and reset-password orchestrations. The single-event execute reads the applicable policy's
 * expiry, warning and minimum-age day counts. It then branches on the operation name and leaves
 * every attribute write to the abstract hooks that a subclass implements. initialize must run
 * before either execute method, since it creates the EventResult and BulkEventResult they return;
 * without it both return null. The bulk execute does no work and only returns its result object.
 */
package oracle.iam.transUI.impl.handlers.user.base;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.HashMap;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.passwordmgmt.utils.Utils;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public abstract class UpdateUsrPwdFields
  implements PreProcessHandler
{
  /**
   * Returned by every single-event execute call; the same instance is reused for each event this
   * handler processes.
   */
  protected EventResult result;
  protected BulkEventResult bulkEventResult;

  public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    return false;
  }

  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
  }

  /**
   * Runs updateUserPwdFields on the orchestration and returns the shared result object without
   * changing it.
   */
  public EventResult execute(long processId, long eventId, Orchestration orchestration)
  {
    updateUserPwdFields(orchestration);
    return this.result;
  }

  /**
   * Returns the bulk result as created in initialize; bulk orchestrations get no field updates
   * here.
   */
  public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration)
  {
    return this.bulkEventResult;
  }

  public void initialize(HashMap<String, String> parameters)
  {
    this.result = new EventResult();
    this.bulkEventResult = new BulkEventResult();
  }

  protected void updateUserPwdFields(Orchestration orch)
  {
    // Minus one marks a policy value as absent, and each value is replaced only when the policy
    // map holds its key. For example, a policy with expireAfterDays "90" and no other keys yields
    // 90, -1 and -1.
    int mnWarnAfter = -1;
    int mnExpiresAfter = -1;
    int mnMinAge = -1;
    long polKey = -1L;

    // A null map leaves all values at -1, while a present key holding non-numeric text makes
    // parseLong or parseInt throw NumberFormatException.
    HashMap<String, String> pwdData = Utils.retrievePasswordPolicyData(orch);
    if (pwdData != null) {
      String policyKey = pwdData.get("applicablePolicy");
      if (policyKey != null) {
        polKey = Long.parseLong(policyKey);
      }
      String expireAfterInDays = pwdData.get("expireAfterDays");
      if ((expireAfterInDays != null) && 
        (LogSettings.DEBUG)) LogSettings.LOGGER.finest("updateUserPwdFields: expireAfterInDays : " + expireAfterInDays);

      if (expireAfterInDays != null) {
        mnExpiresAfter = Integer.parseInt(expireAfterInDays);
      }
      String warnAfterInDays = pwdData.get("warnAfterDays");
      if ((warnAfterInDays != null) && 
        (LogSettings.DEBUG)) LogSettings.LOGGER.finest("Retrieve password policy warning days : " + warnAfterInDays);

      if (warnAfterInDays != null) {
        mnWarnAfter = Integer.parseInt(warnAfterInDays);
      }
      String minAgeInDays = pwdData.get("minAgeDays");
      if ((minAgeInDays != null) && 
        (LogSettings.DEBUG)) LogSettings.LOGGER.finest("Retrieve password policy minimum age in days : " + minAgeInDays);

      if (minAgeInDays != null) {
        mnMinAge = Integer.parseInt(minAgeInDays);
      }
    }
    String operation = orch.getOperation();
    if (UserManagerConstants.Operations.CREATE.toString().equalsIgnoreCase(operation)) {
      if (LogSettings.DEBUG) LogSettings.LOGGER.finest("updateUserPwdFields: Executing create user password operation");
      HashMap orchParams = orch.getParameters();
      String val = (String)orchParams.get(UserManagerConstants.AttributeName.CHANGE_PWD_AT_NEXT_LOGON.getId());
      // The flag is derived only when the caller supplied none; an explicit value is left
      // untouched and the hook is not called.
      if ((val == null) || (val.equals("")))
      {
        boolean isForcePwdChangeAtFirstLogon = true;
        String initiator = (String)ContextManager.getValue("createuserinitiator");
        // A missing or empty initiator is treated as an administrator create.
        if ((initiator == null) || (initiator.equals(""))) {
          initiator = "Admin";
        }
        if ((initiator != null) && (initiator.equals("Self")))
        {
          val = (String)orchParams.get(UserManagerConstants.AttributeName.PASSWORD_GENERATED.getId());
          if ((val == null) || (val.equals("")) || (val.equals(UserManagerConstants.AttributeValues.PWD_AUTO_GENERATED_FALSE.getId())))
          {
            isForcePwdChangeAtFirstLogon = false;
          }
        }
        setChangePasswordAtNextLogon(orch, isForcePwdChangeAtFirstLogon);
      }
      // On create the date hook is skipped when the policy gave none of the three values, so all
      // -1 means no call.
      if ((mnExpiresAfter >= 0) || ((mnWarnAfter >= 0) || (mnMinAge >= 0))) {
        setPwdExpAndWarnAndMinAgeDateAttributes(orch, mnExpiresAfter, mnWarnAfter, mnMinAge);
      }
      // Every created user starts with reset failed-login counters, whatever the policy held.
      resetAttemptsCounters(orch);
    } else if ((UserManagerConstants.Operations.CHANGE_PASSWORD.toString().equalsIgnoreCase(operation)) || (UserManagerConstants.Operations.RESET_PASSWORD.toString().equalsIgnoreCase(operation)))
    {
      if (LogSettings.DEBUG) LogSettings.LOGGER.finest("updateUserPwdFields: Executing change/reset user password operation");

      // Unlike the create path, this runs even when every value is -1, so implementations must
      // accept the -1 markers.
      setPwdExpAndWarnAndMinAgeDateAttributes(orch, mnExpiresAfter, mnWarnAfter, mnMinAge);

      setChangePasswordAtNextLoginFlag(orch);
      HashMap<String, Serializable> interEventData = orch.getInterEventData();
      if (interEventData != null) {
        User usr = (User)interEventData.get("CURRENT_USER");
        String initiator = (String)ContextManager.getValue("passwordchangeinitiator");
        // Counters and lock state are cleared only for "Admin" or "USelf" initiators, and never
        // for a manually locked user, so a manual lock survives a password change.
        if ((("Admin".equals(initiator)) || ("USelf".equals(initiator))) && (!isManuallyLocked(usr).booleanValue()))
        {
          if (LogSettings.DEBUG) LogSettings.LOGGER.finest("Resetting failed login attempt counters");

          resetAttemptsCounters(orch);

          // Status fields are reset only when the account status is the string "1"; otherwise only
          // the counters are reset.
          if (isLocked(usr)) {
            if (LogSettings.DEBUG) LogSettings.LOGGER.finest("Resetting status fields that are used to track user lock and lock kind");

            resetStatusFields(orch);
          }
        }
      }
    }
    else if ((LogSettings.DEBUG))
        LogSettings.LOGGER.finest("Operation Name: " + operation + " not supported!");
  }

  /**
   * Gives true only when the context initiator is exactly "Admin"; null, "USelf" and any other
   * value give false.
   */
  protected boolean passwordChangedByDelegatedAdmin()
  {
    boolean flag = true;

    String pwdChangeInitiator = (String)ContextManager.getValue("passwordchangeinitiator");

    if (pwdChangeInitiator == null) {
      flag = false;
    } else if (pwdChangeInitiator.equals("Admin")) {
      flag = true;
    } else if (pwdChangeInitiator.equals("USelf"))
      flag = false;
    else {
      flag = false;
    }
    return flag;
  }

  /**
   * Captures the text printStackTrace would print, including any chained causes, as one string.
   */
  protected static String getStackTrace(Exception e) { if (LogSettings.DEBUG) LogSettings.LOGGER.finest("static getStackTrace(Exception) - start");

    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    e.printStackTrace(pw);

    if (LogSettings.DEBUG) LogSettings.LOGGER.finest("static getStackTrace(Exception) - end"); return sw.toString();
  }

  /**
   * A MANUALLY_LOCKED value of "1", or "true" in any letter case, means locked; null or any other
   * string gives false.
   */
  private Boolean isManuallyLocked(User usr)
  {
    if (LogSettings.DEBUG) LogSettings.LOGGER.finest("Entering method: isManuallyLocked");

    Boolean retValue = Boolean.valueOf(false);
    Object manualLocked = usr.getAttribute(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId());
    if (manualLocked != null) {
      retValue = "1".equals(manualLocked) ? Boolean.valueOf(true) : Boolean.valueOf(Boolean.valueOf((String)manualLocked).booleanValue());
    }
    if (LogSettings.DEBUG) LogSettings.LOGGER.finest("User Status on Location is: " + retValue);
    if (LogSettings.DEBUG) LogSettings.LOGGER.finest("Exiting method: isManuallyLocked");
    return retValue;
  }

  /**
   * Counts the account as locked only when ACCOUNT_STATUS equals the string "1"; a missing
   * attribute returns false early.
   */
  private boolean isLocked(User usr)
  {
    if (LogSettings.DEBUG) LogSettings.LOGGER.finest("Entering method: isLocked");

    boolean retValue = false;
    Object isLocked = usr.getAttribute(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId());
    if (isLocked == null) {
      if (LogSettings.DEBUG) {
        LogSettings.LOGGER.finest("User Account Locked is: " + retValue);
      }
      return retValue;
    }
    retValue = "1".equals(isLocked);
    if (LogSettings.DEBUG) LogSettings.LOGGER.finest("User Account Locked is: " + retValue);
    if (LogSettings.DEBUG) LogSettings.LOGGER.finest("Exiting method: isLocked");
    return retValue;
  }

  /**
   * Receives -1 for each of the three day counts the policy did not define.
   */
  protected abstract void setPwdExpAndWarnAndMinAgeDateAttributes(Orchestration orch, int mnExpiresAfter, int mnWarnAfter, int mnMinAge);

  /**
   * Called on create only when the orchestration carried no change-at-next-logon value.
   */
  protected abstract void setChangePasswordAtNextLogon(Orchestration orch, boolean isForcePwdChangeAtFirstLogon);

  /**
   * Called on every create, and on admin or self password changes of users who are not manually
   * locked.
   */
  protected abstract void resetAttemptsCounters(Orchestration orch);

  /**
   * Called on every change-password or reset-password operation, before any lock handling.
   */
  protected abstract void setChangePasswordAtNextLoginFlag(Orchestration orch);

  /**
   * Called after resetAttemptsCounters, only for an account whose status is "1".
   */
  protected abstract void resetStatusFields(Orchestration orch);
}
