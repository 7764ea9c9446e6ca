/*
 * Checks a request that creates, modifies or deletes a pending role grant for users before the
 * orchestration goes ahead, and throws ValidationFailedException carrying an error code and
 * message data when a rule fails. Both public validate entry points call one shared routine. That
 * routine reads paired user and role keys from the orchestration and loads the matching entities.
 * For CREATE it checks the dates, duplicate grants, one login/role pair and user status. For
 * MODIFY it compares the passed dates with the pending grant and any existing grant. DELETE passes
 * without checks, and any unexpected exception is wrapped under one generic code.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.LocaleUtil;
import oracle.iam.identity.exception.NoSuchRoleGrantException;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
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
 * Holds no state beyond the static operation set, and initialize stores nothing, so each call
 * depends only on the orchestration passed in.
 */
public class PendingRoleGrantValidationHandler implements ValidationHandler {
  /**
   * Error code used at the end of validate to wrap any exception that is not already a
   * ValidationFailedException.
   */
  private static final String validationErrorCode = "IAM-3056165";
  /**
   * Filled once by the static initializer. The contains check is case-sensitive, so only these
   * exact upper-case values reach the equalsIgnoreCase branches below.
   */
  private static Set<String> operationSuppored;

  static {
    operationSuppored = new HashSet<String>();
    operationSuppored.add("CREATE");
    operationSuppored.add("MODIFY");
    operationSuppored.add("DELETE");
  }

  /**
   * Nothing is read from the parameters; the handler needs no configuration.
   */
  public void initialize(HashMap<String, String> parameters) {
  }

  /**
   * Validates first and logs the orchestration only if no exception was thrown.
   */
  public void validate(long processId, long eventId, Orchestration orchestration) {
    final String METHOD_NAME = "validate";
    validate(METHOD_NAME, processId, eventId, orchestration);
    Utils.logOrchestration(orchestration, "RoleGrantValidationActionHandler");
  }

  /**
   * Bulk requests run the same CREATE checks over every user/role pair. The MODIFY checks run only
   * when the orchestration is an Orchestration instance.
   */
  public void validate(long processId, long eventId, BulkOrchestration orchestration) {
    final String METHOD_NAME = "validate (bulk)";
    validate(METHOD_NAME, processId, eventId, orchestration);
    Utils.logOrchestration(orchestration, "RoleGrantValidationActionHandler");
  }

  /**
   * Validation steps for role grant operations.
   */
  public void validate(final String METHOD_NAME, long processId, long eventId, AbstractGenericOrchestration orchestration) {
    // Logs entry with the process and event ids. The matching end log is written only when the
    // method runs to its last line.
    RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] {processId, eventId});

    // Used only as the value handed to the end-of-method log.
    EventResult result = new EventResult();
    try {
      OrchestrationTarget target = orchestration.getTarget();
      String relationType = target.getType();
      String operation = orchestration.getOperation();

      RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "relation type = " + relationType);
      RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "operation = " + operation);
      relationType = "PendingRoleUser";
      // operation should be in operationSuppored set
      if (!operationSuppored.contains(operation)) {
        // Unsupported operations return here, before the end log, and no checks are made.
        return;
      }

      List<String> userKeys = new ArrayList<String>();
      List<String> roleKeys = new ArrayList<String>();

      // Fills both lists from the orchestration. Later code treats them as parallel, pairing
      // userKeys.get(i) with roleKeys.get(i), and reads index 0 of each for single-grant checks.
      RoleManagerUtils.loadKeys(userKeys, roleKeys, this.getClass().getName(), METHOD_NAME, orchestration);

      // Entity sets used for display names, logins and status. Where one entity is needed, the
      // first one the iterator returns is used.
      Set<Entity> roles = RoleManagerUtils.getRoleEntities(roleKeys);
      Set<Entity> users = RoleManagerUtils.getUserEntities(userKeys);
      // Compared against each role key in the login check below.
      String allUsersKey = RoleManagerUtils.getAllUsersRoleKey();

      RoleManagerInternal m_roleManagerInternal = RoleManagerUtils.getRoleManagerInternal();

      // create operation
      if (operation.equalsIgnoreCase("CREATE")) {
        HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);

        // Either date may be absent; a null date skips the checks that need it.
        Date startDate = RoleManagerUtils.getDateTime((Date) params.get("startDate"));
        Date endDate = RoleManagerUtils.getDateTime((Date) params.get("endDate"));

        Calendar cal = Calendar.getInstance();
        Date currentDate = RoleManagerUtils.getDateTime(cal.getTime());
        // Example: an end date of yesterday fails here with IAM-3056169 and data {end, now}, both
        // formatted as yyyy-MM-dd HH:mm:ss, before the start/end order is checked.
        if (endDate != null && endDate.before(currentDate)) {
          String errCode = "IAM-3056169";
          DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          String currentDateStr = (currentDate != null) ? format.format(currentDate) : "";
          String endDateStr = (endDate != null) ? format.format(endDate) : "";
          Object[] errData = { endDateStr, currentDateStr };
          RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, errData);
          throw RoleManagerUtils.createValidationFailedException(errCode, errData);
        }

        // Reached only when the end date is not in the past. Example: start of the 10th and end of
        // the 5th, both in the future, fail with IAM-3056226 and data {end, start}.
        if (startDate != null && endDate != null && endDate.before(startDate)) {
          String errCode = "IAM-3056226";
          DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          String startDateStr = (startDate != null) ? format.format(startDate) : "";
          String endDateStr = (endDate != null) ? format.format(endDate) : "";
          Object[] errData = { endDateStr, startDateStr };
          RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, errData);
          throw RoleManagerUtils.createValidationFailedException(errCode, errData);
        }

        /* Checking if role is already granted or already pending for the user */
        if (roleKeys.size() == 1) {
          if (m_roleManagerInternal.isRoleGranted(roleKeys.get(0), userKeys.get(0), false)) {
            String errCode = "IAM-3056133";
            String roleDisplayName = RoleManagerUtils.getRoleDisplayName(roles.iterator().next());
            String userDisplayName = RoleManagerUtils.getUserDisplayName(users.iterator().next());
            Object[] errData = { roleDisplayName, userDisplayName };
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, errData);
            throw RoleManagerUtils.createValidationFailedException(errCode, errData);

          }
          else if (m_roleManagerInternal.isPendingRoleGrant(roleKeys.get(0), userKeys.get(0))) {
            String errCode = "IAM-3056167";
            String roleDisplayName = RoleManagerUtils.getRoleDisplayName(roles.iterator().next());
            String userDisplayName = RoleManagerUtils.getUserDisplayName(users.iterator().next());
            Object[] errData = { roleDisplayName, userDisplayName };
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, errData);
            throw RoleManagerUtils.createValidationFailedException(errCode, errData);
          }
        }

        String userLogin = null;
        String userDisplayName = null;

        // Walks the user keys by index and takes the role key at the same index, so both lists
        // must be at least userKeys.size() long.
        for (int i = 0; i < userKeys.size(); i++) {
          String roleKey = roleKeys.get(i);
          String userKey = userKeys.get(i);

          for (Entity user : users) {
            if (user.getID().equals(userKey)) {
              userLogin = (String) user.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId());
              userDisplayName = LocaleUtil.getStringValue(user.getAttribute(UserManagerConstants.AttributeName.DISPLAYNAME
                  .getId()));
              break;
            }
          }

          // xelsysadm can't be granted All Users role
          if (userLogin != null) {
            // The login comparison ignores case. The pair fails only when that user is paired with
            // the key returned by getAllUsersRoleKey.
            if (userLogin.equalsIgnoreCase("xelsysadm")) {
              if (roleKey.equals(allUsersKey)) {
                String errCode = "IAM-3056152";
                Object[] errData = { "All Users", userDisplayName };
                RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, errData);
                throw RoleManagerUtils.createValidationFailedException(errCode, errData);
              }
            }
          }
        }

        // list of users in this role request whose status is not active or disabled
        List<String> disabledDeleteUsersLogin = new ArrayList<String>();
        String status = null;
        userLogin = null;

        // Collects the login of every user whose status is none of active, disabled or
        // disabled-until-start-date, including a null status.
        for (Entity user : users) {
          status = (String) user.getAttribute(UserManagerConstants.AttributeName.STATUS.getId());
          userLogin = (String) user.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId());

          /*
           * status should be one of USER_STATUS_ACTIVE, USER_STATUS_DISABLED or
           * USER_STATUS_DISABLED_UNTIL_START_DATE
           */

          if (!(UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE.getId().equals(status)
              || UserManagerConstants.AttributeValues.USER_STATUS_DISABLED.getId().equals(status) || UserManagerConstants.AttributeValues.USER_STATUS_DISABLED_UNTIL_START_DATE
              .getId().equals(status))) {

            disabledDeleteUsersLogin.add(userLogin);
            continue;
          }

        }
        // One error covers all such users. Its data holds the first role name from the roles set's
        // iteration order and the whole list of logins.
        if (disabledDeleteUsersLogin.size() > 0 && roleKeys.size() > 0) {

          List<String> roleNames = new ArrayList<String>();
          for (Entity role : roles) {
            String roleName = LocaleUtil.getStringValue(role.getAttribute(RoleManagerConstants.RoleAttributeName.NAME
                .getId()));

            roleNames.add(roleName);
          }
          String errCode = "IAM-3056142";
          Object[] errData = { roleNames.get(0), disabledDeleteUsersLogin };
          RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, errData);
          throw RoleManagerUtils.createValidationFailedException(errCode, errData);

        }

      } // end of create operation
      else if (operation.equalsIgnoreCase("MODIFY")) {
        // MODIFY checks apply only to a single Orchestration with exactly one role key. Any other
        // MODIFY request passes unchecked.
        if (orchestration instanceof Orchestration) {

          if (roleKeys.size() == 1) {
            Relationship pendingRelationship = null;
            Relationship assignedRelationship = null;
            try {
              // Reads the pending grant's attributes. A NoSuchRoleGrantException from this lookup
              // or the one below is turned into IAM-3056208.
              pendingRelationship =
                  m_roleManagerInternal.getPendingRoleUserRelationshipAttributes(roleKeys.get(0), userKeys.get(0), null);

              // Details of an existing grant are fetched only when the pair is not pending, so
              // assignedRelationship stays null for a pure pending grant.
              if (m_roleManagerInternal.isPendingRoleGrant(roleKeys.get(0), userKeys.get(0)) == false)
                assignedRelationship =
                    m_roleManagerInternal.getRoleGrantDetails(roleKeys.get(0), userKeys.get(0), null);
            }
            catch (NoSuchRoleGrantException nsrge) {

              String errCode = "IAM-3056208";
              String roleDisplayName = RoleManagerUtils.getRoleDisplayName(roles.iterator().next());
              String userDisplayName = RoleManagerUtils.getUserDisplayName(users.iterator().next());

              Object[] errData = { roleDisplayName, userDisplayName };
              RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, errData);
              throw RoleManagerUtils.createValidationFailedException(errCode, errData);
            }
            Calendar startDateCal = Calendar.getInstance();
            Calendar assignedStartDateCal = Calendar.getInstance();
            HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
            // containsKey separates a key that is present with a null value from a key that is
            // absent. Example: {startDate: null} means the start date is being cleared, while a
            // missing key means it is left unchanged.
            boolean isStartDatePassed = params.containsKey("startDate");
            Date startDate =
                RoleManagerUtils.getDateTime((Date) params.get("startDate"));

            if (startDate != null)
              startDateCal.setTime(startDate);
            boolean isEndDatePassed = params.containsKey("endDate");
            Date endDate =
                RoleManagerUtils.getDateTime((Date) params.get("endDate"));

            Calendar cal = Calendar.getInstance();
            Date currentDate = RoleManagerUtils.getDateTime(cal.getTime());

            Date pendingStartDate =
                RoleManagerUtils.getDateTime((Date) pendingRelationship
                    .getAttribute(RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE));

            Date pendingEndDate =
                RoleManagerUtils.getDateTime((Date) pendingRelationship
                    .getAttribute(RoleManagerConstants.PENDING_ROLE_GRANT_END_DATE));

            Date assignedStartDate =
                (assignedRelationship == null) ? null : RoleManagerUtils.getDateTime((Date) assignedRelationship
                    .getAttribute(RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE));

            Date assignedEndDate =
                (assignedRelationship == null) ? null : RoleManagerUtils.getDateTime((Date) assignedRelationship
                    .getAttribute(RoleManagerConstants.PENDING_ROLE_GRANT_END_DATE));
            // When there is no existing grant, assignedStartDateCal keeps the current time.
            if (assignedStartDate != null)
              assignedStartDateCal.setTime(assignedStartDate);
            // dates equal to those of the existing grant are treated as not passed
            if (assignedRelationship != null) {
              // A passed date that equals the existing grant's date is treated as unchanged, so an
              // old start date already behind today does not fail the before-today check.
              if (isStartDatePassed && startDate != null && (startDateCal.equals(assignedStartDateCal)))
                isStartDatePassed = false;
              if (isEndDatePassed && endDate != null && endDate.equals(assignedEndDate))
                isEndDatePassed = false;
            }
            /*
             * Rejected when: the start date is cleared while a pending start date
             * exists; the end date is before today; the start date is before today;
             * the passed end date is before the passed start date; the passed end
             * date is not after the pending start date; the pending end date is
             * before the passed start date; a start date is passed while there is
             * no pending start date.
             */
            String errCode = "IAM-3056170";
            // Any one clause rejects the change. Example: with a pending start present, a passed
            // start of the 5th and a passed end of the 3rd, both in the future, only the
            // end-before-start clause holds, and the error falls through to IAM-3056170 with
            // {start, end}.
            if ((isStartDatePassed && startDate == null && pendingStartDate != null)
                || (isEndDatePassed && endDate != null && endDate.before(RoleManagerUtils
                    .getDateWithoutTime(currentDate)))
                || (isStartDatePassed && startDate != null && startDate.before(RoleManagerUtils
                    .getDateWithoutTime(currentDate)))
                || (isStartDatePassed && startDate != null && isEndDatePassed && endDate != null && endDate
                    .before(startDate))
                || (!isStartDatePassed && isEndDatePassed && endDate != null && pendingStartDate != null && !endDate
                    .after(pendingStartDate))
                || (!isEndDatePassed && pendingEndDate != null && isStartDatePassed && startDate != null && pendingEndDate
                    .before(startDate))
                || (isStartDatePassed && pendingStartDate == null && startDate != null)) {
              String roleDisplayName = RoleManagerUtils.getRoleDisplayName(roles.iterator().next());
              String userDisplayName = RoleManagerUtils.getUserDisplayName(users.iterator().next());
              DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
              String endDateStr = "";
              if (endDate != null) {
                // Formats the raw parameter values rather than the normalized dates computed
                // above.
                endDateStr = format.format((Date) params.get("endDate"));
              }
              String startDateStr = "";
              if (startDate != null) {
                startDateStr = format.format((Date) params.get("startDate"));
              }
              Object[] errData = { startDateStr, endDateStr };

              // The first matching case replaces the generic code and data, in this order: start
              // passed with no pending start, end before now, start before now, start cleared.
              // Unlike the rejection test, these compare against the full current time.
              if (pendingStartDate == null && startDate != null) {
                errCode = "IAM-3056202";
                errData = new Object[] { startDateStr, roleDisplayName, userDisplayName };
              }
              else if (endDate != null && endDate.before(currentDate)) {
                errCode = "IAM-3056203";
                errData = new Object[] { endDateStr };
              }
              else if (startDate != null && startDate.before(currentDate)) {
                errCode = "IAM-3056211";
                errData = new Object[] { endDateStr };
              }
              else if (isStartDatePassed && startDate == null && pendingStartDate != null) {
                errCode = "IAM-3056219";
                errData = new Object[] { roleDisplayName, userDisplayName };
              }
              RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, errData);
              throw RoleManagerUtils.createValidationFailedException(errCode, errData);
            }
          }
        }
      } // end of modify operation
      else if (operation.equalsIgnoreCase("DELETE")) {
        /* No validation for deleting a pending role grant */

      }
    }
    catch (ValidationFailedException e) {
      // Rethrown as is, so validation errors keep their own code instead of being wrapped by the
      // generic handler below.
      throw e;
    }
    catch (Exception e) {
      // Any other failure is logged and wrapped under the generic code, for example a
      // ClassCastException from a date parameter that is not a Date.
      RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, validationErrorCode, e);
      throw RoleManagerUtils.createValidationFailedException(e, validationErrorCode);
    }
    // Reached only when no rule failed, including every DELETE request.
    RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, result);
  }

}
