/*
 * Pushes role membership changes from an orchestration into LDAP. Both execute variants load user
 * and role keys with RoleManagerUtils.loadKeys and add an LDAPRoleUser relation for each role/user
 * pair, while compensate loads the same keys and deletes those pairs. Before calling the
 * EntityManager, each path deduplicates the keys, skips certain roles and users, reads each
 * entity's LDAP GUID and checks that the entry exists in LDAP. Every failure is logged and
 * surfaces as an EventFailedException, either rethrown as is or wrapped around the original cause.
 */
package oracle.iam.ldapsync.impl.eventhandlers.membership;

import static oracle.iam.ldapsync.impl.eventhandlers.membership.MembershipLogger.LOGGER;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.naming.directory.AttributeInUseException;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.impl.diagnostics.LDAPSyncDiagnostics;
import oracle.iam.ldapsync.impl.eventhandlers.LDAPActionHandler;
import oracle.iam.ldapsync.impl.eventhandlers.role.util.LDAPRoleHandlerUtil;
import oracle.iam.ldapsync.impl.eventhandlers.user.util.LDAPUserHandlerUtil;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * The class holds no fields, so each call builds its own key lists and participant map; subclasses
 * decide through isApplicable when it runs.
 */
@SuppressWarnings("serial")
public class UserMembershipCreateLDAPHandler extends LDAPActionHandler {

  /**
   * Cancellation is not supported: it reports false and leaves LDAP untouched.
   */
  public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    return false;
  }

  /**
   * Undoes a grant by revoking each loaded user from each loaded role; when the orchestration has
   * no parameter map, nothing is loaded or revoked and the method just exits.
   */
  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    final String METHOD_NAME = "compensate";
    LOGGER.entering(getClass().getName(), METHOD_NAME, new Object[] { Long.valueOf(processId), Long.valueOf(eventId), orchestration });
    try {
      HashMap<String, Serializable> contextParams = orchestration.getParameters();
      if (contextParams != null) {
        List<String> userKeys = new ArrayList<String>();
        List<String> roleKeys = new ArrayList<String>();

        // Load the user and role keys from the orchestration
        RoleManagerUtils.loadKeys(userKeys, roleKeys, getClass().getName(), METHOD_NAME, orchestration);
        // Revoke membership for each of the users from each of the roles
        revokeRoleMembership(roleKeys, userKeys);
        LOGGER.fine("User membership revoked in LDAP");
      }
    }
    catch (EventFailedException e) {
      LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw e;
    }
    catch (Exception e) {
      LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
    }
    LOGGER.exiting(getClass().getName(), "compensate");
  }

  /**
   * Grants membership for a single-event orchestration and returns an empty EventResult; a null
   * parameter map grants nothing, but a result is still returned.
   */
  public EventResult execute(long processId, long eventId, Orchestration orchestration) {
    final String METHOD_NAME = "execute";
    LOGGER.entering(getClass().getName(), METHOD_NAME, new Object[] { Long.valueOf(processId), Long.valueOf(eventId), orchestration });
    try {
      HashMap<String, Serializable> contextParams = orchestration.getParameters();
      if (contextParams != null) {
        List<String> userKeys = new ArrayList<String>();
        List<String> roleKeys = new ArrayList<String>();
        // Load the user and role keys from the orchestration
        RoleManagerUtils.loadKeys(userKeys, roleKeys, getClass().getName(), METHOD_NAME, orchestration);
        // Grant role membership for each of the users to each of the roles
        grantRoleMembership(roleKeys, userKeys);
        LOGGER.fine("User membership created in LDAP");
      }
    }
    catch (EventFailedException e) {
      LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw e;
    }
    catch (Exception e) {
      LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
    }
    LOGGER.exiting(getClass().getName(), METHOD_NAME);
    return new EventResult();
  }

  /**
   * Bulk variant: key loading and granting are the same as in the single execute, and only the
   * logged method name and the empty BulkEventResult differ.
   */
  public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
    final String METHOD_NAME = "execute (bulk)";
    LOGGER.entering(getClass().getName(), METHOD_NAME, new Object[] { Long.valueOf(processId), Long.valueOf(eventId), orchestration });
    try {
      HashMap<String, Serializable> contextParams = orchestration.getParameters();
      if (contextParams != null) {
        List<String> userKeys = new ArrayList<String>();
        List<String> roleKeys = new ArrayList<String>();
        // Load the user and role keys from the orchestration
        RoleManagerUtils.loadKeys(userKeys, roleKeys, getClass().getName(), METHOD_NAME, orchestration);
        // Grant role membership for each of the users to each of the roles
        grantRoleMembership(roleKeys, userKeys);
        LOGGER.fine("User membership created in LDAP");
      }
    }
    catch (EventFailedException e) {
      LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw e;
    }
    catch (Exception e) {
      LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
    }
    LOGGER.exiting(getClass().getName(), METHOD_NAME);
    return new BulkEventResult();
  }

  /**
   * Reads no configuration; the parameters are ignored.
   */
  public void initialize(HashMap<String, String> parameters) {
  }

  /**
   * Method to convert the role and user administration and membership APIs to relation
   */
  private void grantRoleMembership(List<String> roleKeys, List<String> userKeys) {
    // Walks each distinct role and, inside it, each distinct user, adding one LDAPRoleUser
    // relation between the role's and the user's LDAP GUID entities, so 2 roles and 3 users give
    // up to 6 addRelation calls. A missing entity, a missing GUID or an absent LDAP entry fails
    // the whole event, and relations added before that failure are not undone here.
    final String METHOD_NAME = "grantRoleMembership";
    EntityManager entityMgr = Platform.getService(EntityManager.class);
    // initialize the relation participants that will be acted on by the Entity Manager
    HashMap<String, Entity> participants = new HashMap<String, Entity>();
    // Remove any duplicates in the role keys and user keys
    if (roleKeys == null || userKeys == null) {
      // Null lists are rejected first because the HashSet copies below would throw on null.
      LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010039");
      throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010039");
    }
    // Copying through a HashSet drops repeats, so [r1, r2, r1] becomes two roles and no pair is
    // sent twice; iteration then follows the set's order, not the caller's.
    Set<String> roleSet = new HashSet<String>(roleKeys);
    String[] roleKeysArray = roleSet.toArray(new String[roleSet.size()]);
    roleKeys = Arrays.asList(roleKeysArray);
    Set<String> userSet = new HashSet<String>(userKeys);
    String[] userKeysArray = userSet.toArray(new String[userSet.size()]);
    userKeys = Arrays.asList(userKeysArray);
    try {
      for (int j = 0; j < roleKeys.size(); j++) {
        // A role is skipped with a warning only when isOOTBRole is true and isRoleSyncedWithLDAP
        // is false; a role passing isOOTBRole that is synced still gets its memberships.
        if ((LDAPRoleHandlerUtil.isOOTBRole(roleKeys.get(j)) == true) && (LDAPRoleHandlerUtil.isRoleSyncedWithLDAP(roleKeys.get(j)) == false)) {
          LOGGER.logp(Level.WARNING, getClass().getName(), METHOD_NAME, "IAM-3011070", roleKeys.get(j));
          // Skip role sync
          continue;
        }
        Entity role = entityMgr.findEntity("Role", roleKeys.get(j));
        if (role == null) {
          LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010018", roleKeys.get(j));
          throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010018", new Object[] { roleKeys.get(j) });
        }
        // The LDAP GUID attribute links the role to its directory entry; without it there is
        // nothing to relate, so the event fails and the message carries the role name.
        String roleGUID = (String)role.getAttribute("LDAP GUID");
        if (roleGUID == null) {
          LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010070", role.getAttribute(RoleManagerConstants.ROLE_NAME));
          throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010070", new Object[] { role.getAttribute(RoleManagerConstants.ROLE_NAME) });
        }
        // Check if the role exist in LDAP
        if (!LDAPRoleHandlerUtil.doesRoleExistInLDAP(roleGUID)) {
          LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010076", role.getAttribute(RoleManagerConstants.ROLE_LDAP_DN));
          // If the OIM.DiagnosticEnabled system property equals TRUE in any letter case,
          // validateRole runs on the role before the failure is thrown; an unset or empty property
          // skips it.
          String value = Utils.getSystemProperty("OIM.DiagnosticEnabled");
          if (value != null && !value.equals("") && value.equalsIgnoreCase("TRUE")) {
            LDAPSyncDiagnostics diagInstance = new LDAPSyncDiagnostics();
            diagInstance.validateRole(role);
          }
          throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010076", new Object[] { role.getAttribute(RoleManagerConstants.ROLE_LDAP_DN) });
        }
        // Participants are keyed by lower-case entity type, so this put replaces the previous
        // role's entry, and the user entry is replaced on each inner pass; each call therefore
        // sees exactly one role and one user.
        Entity ldaprole = new Entity("LDAPRole", roleGUID, false, null, null);
        participants.put("Role".toLowerCase(), ldaprole);
        for (int i = 0; i < userKeys.size(); i++) {
          // Users passing isOOTBUser are passed over silently, with no log entry, unlike skipped
          // roles.
          if (LDAPUserHandlerUtil.isOOTBUser(userKeys.get(i)) == true) {
            // Skip assigning OOTB accounts to groups in LDAP.
            continue;
          }
          Entity user = entityMgr.findEntity("User", userKeys.get(i));
          if (user == null) {
            LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010001", userKeys.get(i));
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
          }
          String userGUID = (String)user.getAttribute("LDAP GUID");
          if (userGUID == null) {
            LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010072", user.getAttribute("User Login"));
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010072", new Object[] { user.getAttribute("User Login") });
          }
          // Check if the user exist in LDAP
          if (LDAPUserHandlerUtil.doesUserExistInLDAP(userGUID) != true) {
            LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010078", user.getAttribute("LDAP DN"));
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010078", new Object[] { user.getAttribute("LDAP DN") });
          }
          Entity ldapuser = new Entity("LDAPUser", userGUID, false, null, null);
          participants.put("User".toLowerCase(), ldapuser);

          // add relationship
          try {
            // Each pair gets its own addRelation call with the current role and user entities and
            // an empty second map.
            entityMgr.addRelation("LDAPRoleUser", participants, new HashMap<String, Entity>());
          }
          catch (ProviderException e) {
            // When the provider failure was caused by AttributeInUseException, a warning is logged
            // and the loop moves on to the next user; any other provider failure leaves the loop
            // and the outer catch wraps it under IAM-3010003.
            Throwable exceptionCause = e.getCause();
            // An already existing membership is only logged as a warning
            if (exceptionCause instanceof AttributeInUseException) {
              LOGGER.logp(Level.WARNING, getClass().getName(), METHOD_NAME, "IAM-3011203", user.getAttribute("LDAP DN"));
            }
            else {
              throw e;
            }
          }
        }
      }
    }
    catch (EventFailedException e) {
      LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw e;
    }
    catch (Exception e) {
      LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
    }
  }

  /**
   * Method to convert the role and user administration and membership APIs to relation
   */
  private void revokeRoleMembership(List<String> roleKeys, List<String> userKeys) {
    // Mirrors grantRoleMembership but calls deleteRelation for each role/user pair, using its own
    // message keys for missing GUIDs and absent LDAP entries. Unlike the grant path, a provider
    // failure on delete is never downgraded to a warning, so the first one fails the event.
    final String METHOD_NAME = "revokeRoleMembership";
    EntityManager entityMgr = Platform.getService(EntityManager.class);
    // initialize the relation participants that will be acted on by the Entity Manager
    HashMap<String, Entity> participants = new HashMap<String, Entity>();
    // Remove any duplicates in the role keys and user keys
    if (roleKeys == null || userKeys == null) {
      LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010039");
      throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010039");
    }
    // The same deduplication as in the grant path, so a repeated key deletes each pair only once.
    Set<String> roleSet = new HashSet<String>(roleKeys);
    String[] roleKeysArray = roleSet.toArray(new String[roleSet.size()]);
    roleKeys = Arrays.asList(roleKeysArray);
    Set<String> userSet = new HashSet<String>(userKeys);
    String[] userKeysArray = userSet.toArray(new String[userSet.size()]);
    userKeys = Arrays.asList(userKeysArray);
    try {
      for (int j = 0; j < roleKeys.size(); j++) {
        // As in the grant path, roles of this kind are skipped only when they are not synced with
        // LDAP.
        if ((LDAPRoleHandlerUtil.isOOTBRole(roleKeys.get(j)) == true) && (LDAPRoleHandlerUtil.isRoleSyncedWithLDAP(roleKeys.get(j)) == false)) {
          // Skip OOTB roles
          continue;
        }

        Entity role = entityMgr.findEntity("Role", roleKeys.get(j));
        if (role == null) {
          LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010018", roleKeys.get(j));
          throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
        }
        String roleGUID = (String)role.getAttribute("LDAP GUID");
        if (roleGUID == null) {
          LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010071", role.getAttribute(RoleManagerConstants.ROLE_NAME));
          throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010071", new Object[] { role.getAttribute(RoleManagerConstants.ROLE_NAME) });
        }
        // Check if the role exist in LDAP
        if (!LDAPRoleHandlerUtil.doesRoleExistInLDAP(roleGUID)) {
          LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010077", role.getAttribute(RoleManagerConstants.ROLE_LDAP_DN));
          // The same optional diagnostic run as when granting.
          String value = Utils.getSystemProperty("OIM.DiagnosticEnabled");
          if (value != null && !value.equals("") && value.equalsIgnoreCase("TRUE")) {
            LDAPSyncDiagnostics diagInstance = new LDAPSyncDiagnostics();
            diagInstance.validateRole(role);
          }
          throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010077", new Object[] { role.getAttribute(RoleManagerConstants.ROLE_LDAP_DN) });
        }
        Entity ldaprole = new Entity("LDAPRole", roleGUID, false, null, null);
        participants.put("Role".toLowerCase(), ldaprole);
        // Fail when there are no users to revoke
        if (userKeys == null || userKeys.size() == 0) {
          // This check sits inside the role loop, so an empty user set fails the event only once a
          // role reaches this point; if every role is skipped, revoke completes without error, and
          // granting with no users never fails.
          LOGGER.fine("No user keys to revoke for the role membership");
          LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003");
          throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
        }
        for (int i = 0; i < userKeys.size(); i++) {
          // Users passing isOOTBUser are skipped silently here too.
          if (LDAPUserHandlerUtil.isOOTBUser(userKeys.get(i)) == true) {
            // Skip removing OOTB accounts to groups in LDAP.
            continue;
          }

          Entity user = entityMgr.findEntity("User", userKeys.get(i));
          if (user == null) {
            LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010001", userKeys.get(i));
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
          }
          String userGUID = (String)user.getAttribute("LDAP GUID");
          if (userGUID == null) {
            LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010073", user.getAttribute("User Login"));
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010073", new Object[] { user.getAttribute("User Login") });
          }
          // Check if the user exist in LDAP
          if (!LDAPUserHandlerUtil.doesUserExistInLDAP(userGUID)) {
            LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010079", user.getAttribute("LDAP DN"));
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010079", new Object[] { user.getAttribute("LDAP DN") });
          }
          Entity ldapuser = new Entity("LDAPUser", userGUID, false, null, null);
          // Overwrites the previous pass's user entry, so each deleteRelation call names exactly
          // one role and one user.
          participants.put("User".toLowerCase(), ldapuser);

          // delete relationship
          entityMgr.deleteRelation("LDAPRoleUser", participants, null);
        }
      }
    }
    catch (EventFailedException e) {
      LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw e;
    }
    catch (Exception e) {
      LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
    }
  }

}
