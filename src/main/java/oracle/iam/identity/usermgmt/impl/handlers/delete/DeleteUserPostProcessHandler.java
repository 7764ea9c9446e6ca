/*
 * Runs after users are deleted and removes their role links. For each target user it first removes
 * every admin role membership listed for the key, then revokes the user's grants in every role
 * except out-of-the-box ones. The bulk and single-event execute methods differ only in taking all
 * keys of the target or one. Both return an empty result, so failures show only as thrown
 * exceptions, and in the bulk case a throw stops processing of the remaining users.
 */
package oracle.iam.identity.usermgmt.impl.handlers.delete;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.RoleGrantRevokeException;
import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.impl.handlers.UserPostProcessActionHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AdminRoleServiceInternal;
import oracle.iam.platform.authopss.vo.AdminRoleMembership;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * Postprocessing delete action handler to delete admin role and role memberships for a deleted user
 * 
 */
public class DeleteUserPostProcessHandler extends UserPostProcessActionHandler {

  /**
   * Removes the admin role memberships and the non-OOTB role memberships
   * of every user in the bulk orchestration.
   * 
   * @param processId
   * @param eventId
   * @param orchestration
   */
  @Override
  public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
    OrchestrationTarget target = orchestration.getTarget();
    String[] entityIDs = target.getAllEntityId();
    // Users are handled one after another; an exception for one user leaves later users untouched,
    // while earlier users stay processed.
    for (String entityID : entityIDs) {
      deleteAdminRoleMemberships4User(entityID);
      deleteAllRoleMembershipsForUser(entityID);
    }
    BulkEventResult result = new BulkEventResult();
    return result;
  }
  
  @Override
  public EventResult execute(long processId, long eventId, Orchestration orchestration) {
    OrchestrationTarget target = orchestration.getTarget();
    String entityID = target.getEntityId();
    deleteAdminRoleMemberships4User(entityID);
    deleteAllRoleMembershipsForUser(entityID);

    EventResult eventResult = new EventResult();
    return eventResult;
  }

  /**
   * Removes all admin-role-memberships in which a user participates.
   * 
   * @param userKey
   */
  private void deleteAdminRoleMemberships4User(String userKey) {
    final AdminRoleServiceInternal adminRoleService =
    Platform.getService(AdminRoleServiceInternal.class);

    // Lists the user's admin role memberships, with the other arguments passed as null or false,
    // then removes each one in turn.
    final List<AdminRoleMembership> memberships = adminRoleService.listUsersMembership(userKey, null, null, false, null);

    for (AdminRoleMembership membership : memberships) {
      adminRoleService.removeAdminRoleMembership(membership);
    }
  }
  
  /**
   * Deletes user's membership from all the non-ootb roles
   * 
   * @param entityID
   */
  private void deleteAllRoleMembershipsForUser(String entityID) {
    // The service is obtained as RoleManagerInternal and cast to RoleManager, so the registered
    // implementation must be both.
    final RoleManager roleManager =
    (RoleManager) Platform.getService(RoleManagerInternal.class);
    final String METHOD_NAME = "deleteAllRoleMembershipsForUser";

    List<Role> listOfRolesToRevoke = new ArrayList<Role>();
    try {
      // If listing fails, the empty list is kept, so no role grant is revoked for this user and
      // the handler still succeeds.
      listOfRolesToRevoke = roleManager.getUserMemberships(entityID, false);
    }
    catch (UserMembershipException e) {
      //Log the error and continue
      Log.LOGGER.log(Level.INFO, "IAM-3050067", e);
    }

    // A one-key set, because revokeRoleGrant takes a set of user keys.
    Set<String> userKeys = new HashSet<String>();
    userKeys.add(entityID);
    for (Role role : listOfRolesToRevoke) {
      // Roles that RoleManagerUtils.isOOTBRole reports as out-of-the-box keep the user's grant.
      if(RoleManagerUtils.isOOTBRole(role)) {
        continue;
      }
      try {
        roleManager.revokeRoleGrant(role.getEntityId(), userKeys);
      }
      catch (ValidationFailedException e) {
        // A validation failure ends the loop, so the roles after this one keep their grant.
        Log.LOGGER.log(Level.WARNING, "IAM-3056029", e);
        throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(),
                  METHOD_NAME, "IAM-3056029");
      }
      catch (RoleGrantRevokeException e) {
          // Builds a localized message from the role key and the user key, logs it, and throws
          // with the same data, so the event failure names both.
          String errCode = "IAM-3056161";
          Serializable[] errData={role.getEntityId(), entityID};      
          String errorMsg = LRB.DEFAULT.getString(errCode, errData);
          Log.LOGGER.log(Level.WARNING, errorMsg, e);
          throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME,
                  errCode, errData); 
        
      }
    }
  }
}
