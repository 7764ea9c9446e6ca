/*
 * Checks role-to-user grant requests before they run, for create, modify and delete operations,
 * and saves lookup results for later steps of the same orchestration. Both public validate entry
 * points pass into the shared validate(String, ...) method, which loads matching lists of user and
 * role keys from the orchestration and branches on the operation. Any rule that fails is logged
 * and thrown as a ValidationFailedException, and any other exception is wrapped into one with a
 * generic code. Create stores converted role and user maps in the orchestration's inter-event
 * data. Once every check passes, preProcessAudit adds existing grant details and, for delete, row
 * versions to that same map.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.LocaleUtil;
import oracle.iam.identity.exception.NoSuchRoleGrantException;
import oracle.iam.identity.exception.RoleGrantLookupException;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.RoleGrant;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * Stateless apart from the static operation set, so one instance can serve any number of
 * orchestrations; the empty hook and addRowVersion are the points a subclass can change.
 */
public class RoleGrantValidationHandler
  implements ValidationHandler
{
  private static final String validationErrorCode = "IAM-3056106";
  /**
   * Operations this handler checks. The membership test is case-sensitive, while the later
   * branching uses equalsIgnoreCase, so an operation such as "create" in lower case leaves
   * validate at the early return and is never checked.
   */
  private static Set<String> operationSuppored = new HashSet();

  static
  {
    operationSuppored.add("CREATE");
    operationSuppored.add("MODIFY");
    operationSuppored.add("DELETE");
  }

  /**
   * No parameters are read; the handler keeps no configuration.
   */
  public void initialize(HashMap<String, String> params)
  {
  }

  /**
   * Logging of the orchestration runs only after validation returns normally; a thrown
   * ValidationFailedException skips it and reaches the caller.
   */
  public void validate(long processId, long eventId, Orchestration orchestration)
  {
    String METHOD_NAME = "validate";
    validate(METHOD_NAME, processId, eventId, orchestration);
    Utils.logOrchestration(orchestration, "RoleGrantValidationActionHandler");
  }

  /**
   * Same flow as the single form; only the method label used in the log entries differs.
   */
  public void validate(long processId, long eventId, BulkOrchestration orchestration)
  {
    String METHOD_NAME = "validate (bulk)";
    validate(METHOD_NAME, processId, eventId, orchestration);
    Utils.logOrchestration(orchestration, "RoleGrantValidationActionHandler");
  }

  /**
   * Shared body for single and bulk requests. It reads the operation, loads the key lists, applies
   * the checks for that operation, then records audit data; the first failing check ends the call
   * with an exception.
   */
  public void validate(String METHOD_NAME, long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, new Object[] { Long.valueOf(processId), Long.valueOf(eventId) });
    EventResult result = new EventResult();
    try
    {
      RoleManagerUtils.logger(Level.INFO, getClass().getName(), METHOD_NAME, "entering into validate method");
      OrchestrationTarget target = orchestration.getTarget();
      String relationType = target.getType();
      String operation = orchestration.getOperation();
      RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "relation type = " + relationType);
      RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "operation = " + operation);
      relationType = "RoleUser";

      // Returning here skips both preProcessAudit and the loggerEnd call at the bottom, so
      // unsupported operations leave no audit data behind.
      if (!operationSuppored.contains(operation))
      {
        return;
      }
      List<String> userKeys = new ArrayList();
      List<String> roleKeys = new ArrayList();
      // loadKeys fills both lists from the orchestration. All later loops index them by the same
      // position i, so the i-th user key is paired with the i-th role key.
      RoleManagerUtils.loadKeys(userKeys, roleKeys, getClass().getName(), METHOD_NAME, orchestration);
      // Key of the role that the create check refuses to give to the login "xelsysadm" and that
      // the delete check refuses to remove from anyone.
      String allUsersKey = RoleManagerUtils.getAllUsersRoleKey();
      // In a multi-tenant setup the tenant name is added to both fetches so the role's tenant and
      // the user's tenant can be compared further down.
      boolean isMTenv = Utils.isMTFriendly();
      RoleManagerInternal roleManagerInternal = RoleManagerUtils.getRoleManagerInternal();
      if (operation.equalsIgnoreCase("CREATE"))
      {
        // The map is created and stored back at once, so the role and user maps put below reach
        // later handlers through the orchestration.
        HashMap<String, Serializable> ieData = orchestration.getInterEventData();
        if (ieData == null)
        {
          ieData = new HashMap();
          orchestration.setInterEventData(ieData);
        }

        Set<String> retAttrs = new HashSet();
        retAttrs.add(RoleManagerConstants.ROLE_NAME);
        retAttrs.add(RoleManagerConstants.ROLE_DISPLAY_NAME);
        if (isMTenv)
          retAttrs.add(UserManagerConstants.AttributeName.TENANT_NAME.getId());
        // Duplicate role keys collapse in the HashSet, so the map holds one entity per distinct
        // role key; the loops below look roles up by key.
        Map<String, Entity> roles = Utils.getEntities("Role", new HashSet(roleKeys), retAttrs, null);

        // A converted copy is saved for later handlers, while the raw Entity map stays in use for
        // the checks in this method.
        ieData.put("RoleGrantRolesMap", (Serializable)Utils.convertEntityToIdentity(roles, retAttrs));

        // The attribute set is reused for the user fetch. Clearing it first keeps role attributes
        // out of the user query.
        retAttrs.clear();
        retAttrs.add(UserManagerConstants.AttributeName.DISPLAYNAME.getId());
        retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
        retAttrs.add(UserManagerConstants.AttributeName.STATUS.getId());

        if (isMTenv)
          retAttrs.add(UserManagerConstants.AttributeName.TENANT_NAME.getId());
        // Account start and end dates are fetched only for the grant date window check further
        // down.
        retAttrs.add(UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId());
        retAttrs.add(UserManagerConstants.AttributeName.ACCOUNT_END_DATE.getId());
        Map<String, Entity> users = Utils.getEntities("User", new HashSet(userKeys), retAttrs, null);
        ieData.put("RoleGrantUsersMap", (Serializable)Utils.convertEntityToIdentity(users, retAttrs));

        // Empty here, so nothing is rejected at this point. A subclass can override it to refuse
        // grants, and it runs before the duplicate and pending checks.
        validateDynamicRoleGrant(roles, users);

        // Duplicate and pending checks run only when exactly one role key was loaded. For one pair
        // where the user already holds the role, the first error is thrown; if a grant of that
        // role to that user is still pending, a second code is used.
        if (roleKeys.size() == 1) {
          if (roleManagerInternal.isRoleGranted(roleKeys.get(0), userKeys.get(0), false))
          {
            String errCode = "IAM-3056133";
            String roleDisplayName = RoleManagerUtils.getRoleDisplayName((Entity)roles.get(roleKeys.get(0)));
            String userDisplayName = RoleManagerUtils.getUserDisplayName((Entity)users.get(userKeys.get(0)));
            Object[] errData = { roleDisplayName, userDisplayName };
            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, errData);
            throw RoleManagerUtils.createValidationFailedException(errCode, errData);
          }

          if (roleManagerInternal.isPendingRoleGrant(roleKeys.get(0), userKeys.get(0)))
          {
            String errCode = "IAM-3056167";
            String roleDisplayName = RoleManagerUtils.getRoleDisplayName((Entity)roles.get(roleKeys.get(0)));
            String userDisplayName = RoleManagerUtils.getUserDisplayName((Entity)users.get(userKeys.get(0)));
            Object[] errData = { roleDisplayName, userDisplayName };

            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, errData);
            throw RoleManagerUtils.createValidationFailedException(errCode, errData);
          }
        }

        String userLogin = null;
        String userDisplayName = null;

        // Per-pair checks: a tenant match in multi-tenant setups, then the rule about the admin
        // login and the All Users role.
        for (int i = 0; i < userKeys.size(); i++) {
          String roleKey = roleKeys.get(i);
          String userKey = userKeys.get(i);
          Entity user = (Entity)users.get(userKey);
          if (user != null) {
            userLogin = (String)user.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId());
            userDisplayName = LocaleUtil.getStringValue(user.getAttribute(UserManagerConstants.AttributeName.DISPLAYNAME.getId()));
            if (isMTenv) {
              String userTenant = (String)user.getAttribute(UserManagerConstants.AttributeName.TENANT_NAME.getId());
              Entity role = (Entity)roles.get(roleKey);
              // A mismatch counts only when both tenant names are present and differ when case is
              // ignored. A missing tenant on either side lets the pair through.
              if (role.getID().equals(roleKey)) {
                String roleTenant = (String)role.getAttribute(UserManagerConstants.AttributeName.TENANT_NAME.getId());
                if ((roleTenant != null) && (userTenant != null))
                {
                  if (!roleTenant.equalsIgnoreCase(userTenant)) {
                    String roleDisplayName = RoleManagerUtils.getRoleDisplayName(role);
                    String errCode = "IAM-3058110";
                    Object[] errData = { roleDisplayName, userDisplayName };
                    RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, errData);
                    throw RoleManagerUtils.createValidationFailedException(errCode, errData);
                  }
                }
              }
            }
          }
          if (userLogin != null)
          {
            // The login comparison ignores case, so "XELSYSADM" paired with the All Users key is
            // rejected as well.
            if (userLogin.equalsIgnoreCase("xelsysadm")) {
              if (roleKey.equals(allUsersKey)) {
                String errCode = "IAM-3056152";
                Object[] errData = { "All Users", userDisplayName };
                RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, errData);
                throw RoleManagerUtils.createValidationFailedException(errCode, errData);
              }

            }

          }

        }

        // Each list gathers the logins that break one rule, and each non-empty list leads to its
        // own rejection below.
        List<String> deleteUsersLogin = new ArrayList();
        List<String> accntDateUsersLogin = new ArrayList();
        List<String> roleGrantExpiredUsersLogin = new ArrayList();
        String status = null;
        userLogin = null;

        HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
        // Grant start and end dates come from the orchestration parameters; either may be absent,
        // which turns off the checks that need it.
        Date startDate = (Date)params.get("startDate");
        Date endDate = (Date)params.get("endDate");
        Calendar cal = Calendar.getInstance();
        // currentDate is the present time passed through getDateWithoutTime; the expiry test
        // compares the requested end date against it.
        Date currentDate = RoleManagerUtils.getDateWithoutTime(cal.getTime());
        Date acctStartDate = null;
        Date acctEndDate = null;
        for (Entity user : users.values()) {
          status = (String)user.getAttribute(UserManagerConstants.AttributeName.STATUS.getId());
          userLogin = (String)user.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId());
          acctStartDate = (Date)user.getAttribute(UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId());
          acctEndDate = (Date)user.getAttribute(UserManagerConstants.AttributeName.ACCOUNT_END_DATE.getId());
          // A user whose status is none of active, disabled or disabled-until-start-date is
          // collected as not grantable.
          if ((!UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE.getId().equals(status)) && (!UserManagerConstants.AttributeValues.USER_STATUS_DISABLED.getId().equals(status)) && (!UserManagerConstants.AttributeValues.USER_STATUS_DISABLED_UNTIL_START_DATE.getId().equals(status)))
          {
            deleteUsersLogin.add(userLogin);
          }
          // The grant must fit inside the account window. Example: the account starts on the 10th
          // and the grant starts on the 1st; with status active the login is collected. With
          // status disabled-until-start-date the early start is allowed, but an end date later
          // than the account end is always collected.
          if (((startDate != null) && (acctStartDate != null) && (startDate.before(acctStartDate)) && (!UserManagerConstants.AttributeValues.USER_STATUS_DISABLED_UNTIL_START_DATE.getId().equals(status)))
              || ((endDate != null) && (acctEndDate != null) && (endDate.after(acctEndDate))))
          {
            accntDateUsersLogin.add(userLogin);
          }
          // The same end date applies to every user, so this list holds either every fetched login
          // or none.
          if ((endDate != null) && (endDate.before(currentDate))) {
            roleGrantExpiredUsersLogin.add(userLogin);
          }
        }

        // The checks run in a fixed order: status first, then the date window, then expiry, and
        // the first non-empty list wins. The message carries the first role name in HashMap
        // iteration order and the whole list of logins. The status and window failures share one
        // error code.
        if ((deleteUsersLogin.size() > 0) && (roleKeys.size() > 0))
        {
          List<String> roleNames = new ArrayList();
          for (Entity role : roles.values()) {
            String roleName = LocaleUtil.getStringValue(role.getAttribute(RoleManagerConstants.RoleAttributeName.NAME.getId()));

            roleNames.add(roleName);
          }
          String errCode = "IAM-3056142";
          Object[] errData = { roleNames.get(0), deleteUsersLogin };
          RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, errData);
          throw RoleManagerUtils.createValidationFailedException(errCode, errData);
        }

        if ((accntDateUsersLogin.size() > 0) && (roleKeys.size() > 0))
        {
          List<String> roleNames = new ArrayList();
          for (Entity role : roles.values()) {
            String roleName = LocaleUtil.getStringValue(role.getAttribute(RoleManagerConstants.RoleAttributeName.NAME.getId()));

            roleNames.add(roleName);
          }
          String errCode = "IAM-3056142";
          Object[] errData = { roleNames.get(0), accntDateUsersLogin };
          RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, errData);
          throw RoleManagerUtils.createValidationFailedException(errCode, errData);
        }

        if ((roleGrantExpiredUsersLogin.size() > 0) && (roleKeys.size() > 0)) {
          String errCode = "IAM-3056169";
          // The end date is formatted as yyyy-MM-dd HH:mm:ss only to fill the error message.
          DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          String endDateStr = format.format(endDate);
          Object[] errData = { endDateStr };
          RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, errData);
          throw RoleManagerUtils.createValidationFailedException(errCode, errData);
        }
      }
      else if (operation.equalsIgnoreCase("MODIFY")) {
        // Modify checks apply only to a single Orchestration. A bulk modify skips them and goes
        // straight to preProcessAudit.
        if ((orchestration instanceof Orchestration))
        {
          String errCode = "IAM-3056134";
          DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          Relationship assignedRelationship = null;
          // For a single pair the grant must already exist, and its stored details are loaded for
          // the start date comparison. With several pairs the details stay null.
          if (roleKeys.size() == 1) {
            if (!roleManagerInternal.isRoleGranted(roleKeys.get(0), userKeys.get(0), false))
            {
              Object[] errData = getErrorData(roleKeys, userKeys);
              RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, errData);
              throw RoleManagerUtils.createValidationFailedException(errCode, errData);
            }

            try
            {
              assignedRelationship = roleManagerInternal.getRoleGrantDetails(roleKeys.get(0), userKeys.get(0), null); } catch (NoSuchRoleGrantException e) {
              Object[] errData = getErrorData(roleKeys, userKeys);
              RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, errData);
              throw RoleManagerUtils.createValidationFailedException(errCode, errData);
            }

          }

          // Any startDate key in the parameters is rejected unless it equals the stored start once
          // both pass through getDateTime. A key with a null value, or one present when no stored
          // grant was loaded, ends in rejection. Example: the stored start and the requested start
          // resolve to the same instant, so the flag is cleared and modify goes on.
          Map<String, Object> params = RoleManagerUtils.getParameters(orchestration);
          // Both calendars start at the current time and are overwritten only when a date exists.
          // The equality test is trusted only after startDate and the stored grant are checked to
          // be non-null.
          Calendar startDateCal = Calendar.getInstance();
          Calendar assignedStartDateCal = Calendar.getInstance();
          boolean isStartDatePassed = params.containsKey("startDate");

          Date startDate = RoleManagerUtils.getDateTime((Date)params.get("startDate"));

          if (startDate != null)
          {
            startDateCal.setTime(startDate);
          }
          Date assignedStartDate = assignedRelationship == null ? null : RoleManagerUtils.getDateTime((Date)assignedRelationship.getAttribute(RoleManagerConstants.ROLE_GRANT_START_DATE));

          if (assignedStartDate != null)
          {
            assignedStartDateCal.setTime(assignedStartDate);
          }

          if ((assignedRelationship != null) && (isStartDatePassed) && (startDate != null) && (startDateCal.equals(assignedStartDateCal)))
          {
            isStartDatePassed = false;
          }

          if (isStartDatePassed) {
            Set<Entity> roles = RoleManagerUtils.getRoleEntities(roleKeys);
            String startDateStr = format.format((Date)params.get("startDate"));
            String roleDisplayName = RoleManagerUtils.getRoleDisplayName((Entity)roles.iterator().next());
            String userDisplayName = RoleManagerUtils.getUserDisplayName(RoleManagerUtils.getUserEntity(userKeys.iterator().next()));

            Object[] errData = { startDateStr, roleDisplayName, userDisplayName };
            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, RoleManagerConstants.ErrorCodes.CANNOT_MODIFY_ROLE_GRANT_STARTDATE.getId(), errData);
            throw RoleManagerUtils.createValidationFailedException(RoleManagerConstants.ErrorCodes.CANNOT_MODIFY_ROLE_GRANT_STARTDATE.getId(), errData);
          }

          // The creation date of a grant cannot be changed. Any value under this key, even an
          // unchanged one, is rejected.
          if (params.containsKey(RoleManagerConstants.ROLE_GRANT_CREATE_DATE)) {
            Set<Entity> roles = RoleManagerUtils.getRoleEntities(roleKeys);
            String roleDisplayName = RoleManagerUtils.getRoleDisplayName((Entity)roles.iterator().next());
            String userDisplayName = RoleManagerUtils.getUserDisplayName(RoleManagerUtils.getUserEntity(userKeys.iterator().next()));

            String createDateStr = format.format((Date)params.get(RoleManagerConstants.ROLE_GRANT_CREATE_DATE));

            Object[] errData = { createDateStr, roleDisplayName, userDisplayName };
            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, RoleManagerConstants.ErrorCodes.CANNOT_MODIFY_ROLE_GRANT_CREATEDATE.getId(), errData);
            throw RoleManagerUtils.createValidationFailedException(RoleManagerConstants.ErrorCodes.CANNOT_MODIFY_ROLE_GRANT_CREATEDATE.getId(), errData);
          }

          // An end date may be cleared by passing null. A non-null value must be strictly after
          // the current time after getDateTime, so an end date equal to now is rejected.
          if (params.containsKey("endDate")) {
            Date proposedEndDate = (Date)params.get("endDate");

            if (proposedEndDate != null)
            {
              proposedEndDate = RoleManagerUtils.getDateTime(proposedEndDate);
              Calendar cal = Calendar.getInstance();
              Date currentDate = RoleManagerUtils.getDateTime(cal.getTime());
              if (!proposedEndDate.after(currentDate)) {
                Set<Entity> roles = RoleManagerUtils.getRoleEntities(roleKeys);
                String roleDisplayName = RoleManagerUtils.getRoleDisplayName((Entity)roles.iterator().next());

                Object[] errData = { roleDisplayName };
                RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, RoleManagerConstants.ErrorCodes.CANNOT_MODIFY_ROLE_GRANT_ENDDATE_TO_PAST_DATE.getId(), errData);
                throw RoleManagerUtils.createValidationFailedException(RoleManagerConstants.ErrorCodes.CANNOT_MODIFY_ROLE_GRANT_ENDDATE_TO_PAST_DATE.getId(), errData);
              }
            }
          }
        }

      }
      else if (operation.equalsIgnoreCase("DELETE")) {
        // A delete that touches the All Users role is refused for every pair before any per-pair
        // lookup is made.
        for (String roleKey : roleKeys) {
          if (roleKey.equals(allUsersKey)) {
            String errCode = "IAM-3056137";
            Object[] errData = { "All Users" };
            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, errData);
            throw RoleManagerUtils.createValidationFailedException(errCode, errData);
          }
        }
        // Built-in grants cannot be removed. With the database data provider, isOOTBRoleGrant
        // decides; otherwise a stored data level of 1 on the grant marks it.
        if (Utils.isDBDataProvider()) {
          for (int i = 0; i < userKeys.size(); i++) {
            String userKey = userKeys.get(i);
            String roleKey = roleKeys.get(i);
            RoleGrant roleGrant = new RoleGrant(roleKey, userKey);
            if (RoleManagerUtils.isOOTBRoleGrant(roleGrant)) {
              String errCode = "IAM-3056137";

              // If the display name lookup does not return exactly one role, the message falls
              // back to the raw role key.
              String roleDisplayName = roleKey;
              Set<String> ootbGrantRole = new HashSet();
              ootbGrantRole.add(roleKey);
              Set<String> retAttrs = new HashSet();
              retAttrs.add(RoleManagerConstants.ROLE_DISPLAY_NAME);
              Map<String, Entity> roles = Utils.getEntities("Role", ootbGrantRole, retAttrs, null);
              if (roles.size() == 1) {
                roleDisplayName = (String)((Entity)roles.get(roleKey)).getAttribute(RoleManagerConstants.ROLE_DISPLAY_NAME);
              }
              Object[] errData = { roleDisplayName };
              RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, errData);
              throw RoleManagerUtils.createValidationFailedException(errCode, errData);
            }
          }
        }
        else {
          for (int i = 0; i < userKeys.size(); i++) {
            String userKey = userKeys.get(i);
            String roleKey = roleKeys.get(i);
            Relationship relation = null;
            // Lookup failures are swallowed, so a pair with no readable grant is not checked and
            // the delete goes on.
            try {
              relation = roleManagerInternal.getRoleGrantDetails(roleKey, userKey, null);
            }
            catch (Exception e) {
            }
            if (relation != null) {
              Long dataLevel = (Long)relation.getAttribute(RoleManagerConstants.RoleGrantAttributeName.DATA_LEVEL.getId());
              if (dataLevel != null)
                if (dataLevel.toString().equals("1")) {
                  String errCode = "IAM-3056137";

                  String roleDisplayName = roleKey;
                  Set<String> ootbGrantRole = new HashSet();
                  ootbGrantRole.add(roleKey);
                  Set<String> retAttrs = new HashSet();
                  retAttrs.add(RoleManagerConstants.ROLE_DISPLAY_NAME);
                  Map<String, Entity> roles = Utils.getEntities("Role", ootbGrantRole, retAttrs, null);
                  if (roles.size() == 1) {
                    roleDisplayName = (String)((Entity)roles.get(roleKey)).getAttribute(RoleManagerConstants.ROLE_DISPLAY_NAME);
                  }
                  Object[] errData = { roleDisplayName };
                  RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, errData);
                  throw RoleManagerUtils.createValidationFailedException(errCode, errData);
                }
            }
          }
        }
      }
      // Reached only when every check for a supported operation has passed.
      preProcessAudit(orchestration, userKeys, roleKeys);
    }
    catch (ValidationFailedException ve) {
      throw ve;
    } catch (Exception e) {
      RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3056106", e);

      throw RoleManagerUtils.createValidationFailedException(e, "IAM-3056106");
    }

    RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, result);
  }

  /**
   * Returning true makes preProcessAudit record a row version for each deleted grant; an override
   * returning false stops that.
   */
  public boolean addRowVersion() {
    return true;
  }

  /**
   * Create only stores the map back, since validate already put its maps there. For modify and
   * delete, each pair's existing grant is saved under roleKey_userKey. Delete also stores a row
   * version under the role key, user key and operation joined with no separator, for example role
   * 5, user 12 gives "512DELETE".
   */
  public void preProcessAudit(AbstractGenericOrchestration orchestration, List<String> userKeys, List<String> roleKeys)
  {
    String operation = orchestration.getOperation();
    HashMap ied = orchestration.getInterEventData();
    // A fresh map replaces a missing one and is always stored back through setInterEventData
    // before the method returns.
    if (ied == null) {
      ied = new HashMap();
    }

    if (operation.equalsIgnoreCase("CREATE")) {
      orchestration.setInterEventData(ied);
      return;
    }

    RoleManagerInternal roleManagerInternal = RoleManagerUtils.getRoleManagerInternal();
    for (int i = 0; i < userKeys.size(); i++) {
      String userKey = userKeys.get(i);
      String roleKey = roleKeys.get(i);
      Relationship relationship = null;
      try {
        // A missing grant or a failed lookup is ignored and only leaves that pair without a stored
        // relationship; the row version for delete is still requested.
        relationship = roleManagerInternal.getRoleGrantDetails(roleKey, userKey, null);
      }
      catch (NoSuchRoleGrantException e)
      {
      }
      catch (RoleGrantLookupException e)
      {
      }

      if (relationship != null) {
        ied.put(roleKey + "_" + userKey, relationship);
      }
      if ((addRowVersion()) && 
        (operation.equalsIgnoreCase("DELETE"))) {
        ied.put(roleKey + userKey + operation, RoleManagerUtils.getRoleGrantRowVersion(roleKey, userKey));
      }
    }

    orchestration.setInterEventData(ied);
  }

  /**
   * Empty hook called by validate during create with the fetched role and user maps; an override
   * can throw to block the grant.
   */
  public void validateDynamicRoleGrant(Map<String, Entity> roles, Map<String, Entity> users)
  {
  }

  /**
   * Fetches the entities and takes the first role and the first user from each set. The only
   * caller uses it when one role key was loaded, so the names match that single pair.
   */
  private Object[] getErrorData(List<String> roleKeys, List<String> userKeys)
  {
    Set<Entity> roles = RoleManagerUtils.getRoleEntities(roleKeys);
    Set<Entity> users = RoleManagerUtils.getUserEntities(userKeys);
    String roleDisplayName = RoleManagerUtils.getRoleDisplayName((Entity)roles.iterator().next());
    String userDisplayName = RoleManagerUtils.getUserDisplayName((Entity)users.iterator().next());
    Object[] errData = { roleDisplayName, userDisplayName };
    return errData;
  }
}
