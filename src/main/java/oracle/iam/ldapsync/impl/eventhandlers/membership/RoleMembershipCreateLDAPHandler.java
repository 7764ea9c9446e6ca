/*
 * Mirrors the creation of a parent-child role membership into LDAP, and undoes it when the event
 * is compensated. Both execute variants read "roleParentKey" and "roleChildKey" from each
 * parameter map. They skip any pair where LDAPRoleHandlerUtil.isOOTBRole reports either key as
 * OOTB, and pass the rest to addRoleMember; compensate passes the same pairs to revokeRoleMember.
 * Both helpers load each role through the platform EntityManager, require its "LDAP GUID"
 * attribute and check the LDAP entry. They then add or delete an "LDAPRoleRole" relation between
 * two "LDAPRole" entities keyed by GUID. Every failure surfaces as an EventFailedException, with
 * generic errors wrapped under IAM-3010003.
 */
package oracle.iam.ldapsync.impl.eventhandlers.membership;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import javax.naming.directory.AttributeInUseException;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.impl.diagnostics.LDAPSyncDiagnostics;
import oracle.iam.ldapsync.impl.eventhandlers.LDAPActionHandler;
import oracle.iam.ldapsync.impl.eventhandlers.role.util.LDAPRoleHandlerUtil;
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
 * Synchronize the creation of a role-role membership to the target identity repository.
 *
 */
public class RoleMembershipCreateLDAPHandler extends LDAPActionHandler {

  /*####################################################
   * Implementations of AbstractBaseEventHandler
   ####################################################*/
  /** @inheritDoc */
  public void compensate(long pProcessId, long pEventId, AbstractGenericOrchestration pOrchestration) {
    final String METHOD_NAME = "compensate";
    MembershipLogger.LOGGER.entering(getClass().getName(), METHOD_NAME, new Object[]{pProcessId,pEventId,pOrchestration});

    try {
      HashMap<String, Serializable> contextParams = null;
      
      // The single and bulk branches are separate if statements rather than if/else, so the type
      // of the orchestration alone decides which branch runs. A null parameter map revokes
      // nothing.
      if (pOrchestration instanceof Orchestration) {
        contextParams = pOrchestration.getParameters();
        if (contextParams != null) {
          String roleKey = (String)contextParams.get("roleParentKey");
          String roleChildKey = (String)contextParams.get("roleChildKey");
          // Pairs involving an OOTB role were never created by execute, so nothing is revoked.
          // Returning here also skips the exiting trace call at the end of the method.
          if (LDAPRoleHandlerUtil.isOOTBRole(roleKey) || LDAPRoleHandlerUtil.isOOTBRole(roleChildKey)) {
            return;
          }
          revokeRoleMember(roleKey, roleChildKey);
          MembershipLogger.LOGGER.fine("Role membership revoked in LDAP");
        }
      }
      // Each bulk parameter map holds one membership and null maps are skipped. A revoke that
      // throws ends the loop, so later entries stay in LDAP while earlier ones are already
      // removed.
      if (pOrchestration instanceof BulkOrchestration) {
        // Revoke all the role memberships
        final HashMap<String, Serializable>[] orchParamArray = ((BulkOrchestration)pOrchestration).getBulkParameters();
        for (int i = 0; i < orchParamArray.length; i++) {
          contextParams = orchParamArray[i];
          if (contextParams != null) {
            String roleKey = (String)contextParams.get("roleParentKey");
            String roleChildKey = (String)contextParams.get("roleChildKey");
            if (!LDAPRoleHandlerUtil.isOOTBRole(roleKey) && !LDAPRoleHandlerUtil.isOOTBRole(roleChildKey)) {
              revokeRoleMember(roleKey, roleChildKey);
              MembershipLogger.LOGGER.fine("Role membership revoked in LDAP");
            }
          }
        }
      }
    }
    catch (EventFailedException e) {
      MembershipLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw e;
    }
    catch (Exception e) {
      MembershipLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
    }
    MembershipLogger.LOGGER.exiting(getClass().getName(), METHOD_NAME);
  }

  /** @inheritDoc */
  public EventResult execute(long pProcessId, long pEventId, Orchestration pOrchestration) {
    final String METHOD_NAME = "execute";
    MembershipLogger.LOGGER.entering(getClass().getName(), METHOD_NAME, new Object[]{pProcessId,pEventId,pOrchestration});

    try {
      
      // A null parameter map falls through to an empty EventResult, so the event succeeds without
      // touching LDAP.
      HashMap<String, Serializable> contextParams = pOrchestration.getParameters();
      if (contextParams != null) {
        String roleKey = (String)contextParams.get("roleParentKey");
        String roleChildKey = (String)contextParams.get("roleChildKey");
        // Returns success without syncing, which matches the skip rule in compensate. Compensation
        // therefore never tries to revoke what was never added.
        if (LDAPRoleHandlerUtil.isOOTBRole(roleKey) || LDAPRoleHandlerUtil.isOOTBRole(roleChildKey)) {
          return new EventResult();
        }
        
        addRoleMember(roleKey, roleChildKey);
        MembershipLogger.LOGGER.fine("Role membership created in LDAP");
      }
    }
    catch (EventFailedException e) {
      MembershipLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw e;
    }
    catch (Exception e) {
      MembershipLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
    }
    MembershipLogger.LOGGER.exiting(getClass().getName(), METHOD_NAME);

    return new EventResult();
  }
  
  /** @inheritDoc */
  public BulkEventResult execute(long pProcessId, long pEventId, BulkOrchestration pOrchestration) {
    final String METHOD_NAME = "execute (bulk)";
    MembershipLogger.LOGGER.entering(getClass().getName(), METHOD_NAME, new Object[]{pProcessId,pEventId,pOrchestration});

    // The bulk parameters are fetched before the try block, so an exception thrown here is not
    // logged or wrapped by the handlers below.
    final HashMap<String, Serializable>[] orchParamArray = pOrchestration.getBulkParameters();
    
    // Create all the role memberships
    try {
      // Memberships are added in array order. The first failure aborts the loop, and entries
      // already added remain in LDAP until compensate runs over the whole array.
      for (int i = 0; i < orchParamArray.length; i++) {
        HashMap<String, Serializable> contextParams = orchParamArray[i];
        if (contextParams != null) {
          String roleKey = (String)contextParams.get("roleParentKey");
          String roleChildKey = (String)contextParams.get("roleChildKey");
          if (!LDAPRoleHandlerUtil.isOOTBRole(roleKey) && !LDAPRoleHandlerUtil.isOOTBRole(roleChildKey)) {
            addRoleMember(roleKey, roleChildKey);
            MembershipLogger.LOGGER.fine("Role membership created in LDAP");
          }
        }
      }
    }
    catch (EventFailedException e) {
      MembershipLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw e;
    }
    catch (Exception e) {
      MembershipLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
    }
    
    MembershipLogger.LOGGER.exiting(getClass().getName(), METHOD_NAME);
    return new BulkEventResult();
  }
  
  /** @inheritDoc */
  public boolean cancel(long pProcessId, long pEventId, AbstractGenericOrchestration pOrchestration) {
    // Always refuses cancellation.
    return false;
  }
  
  /** @inheritDoc */
  public void initialize(HashMap<String, String> pParams) {
    // Nothing to do
  }
  
  /*####################################################
   * Specific handler methods
   ####################################################*/
  private void addRoleMember(String roleKey, String roleChildKey) {
    // The parent role is resolved and checked completely before the child is looked up, so a
    // parent problem is always the one reported. Each check either throws or lets a "parentRole"
    // or "childRole" participant be added for the final addRelation call.
    final String METHOD_NAME = "addRoleMember";
    EntityManager entityMgr = Platform.getService(EntityManager.class);
    HashMap<String, Entity> participants = new HashMap<String, Entity>();
    
    try{
      // A missing role is logged under IAM-3010018 with its key but thrown as the generic
      // IAM-3010003.
      Entity role = entityMgr.findEntity("Role", roleKey);
      if (role == null) {
        MembershipLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010018", roleKey);
        throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
      }
      // The LDAP GUID is the only identifier used for the LDAP side. Without it no LDAPRole entity
      // can be built, so the method fails with IAM-3010074 and the role name.
      String roleParentGUID = (String)role.getAttribute("LDAP GUID");
      if (roleParentGUID == null) {
        MembershipLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010074", role.getAttribute(RoleManagerConstants.ROLE_NAME));
        throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010074", new Object[] {role.getAttribute(RoleManagerConstants.ROLE_NAME)});
      }
      // A GUID that does not resolve in LDAP is a hard failure when adding. Diagnostics, if
      // enabled, run before the exception so their output accompanies the failure.
      if (!LDAPRoleHandlerUtil.doesRoleExistInLDAP(roleParentGUID)) {
        MembershipLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010080", role.getAttribute(RoleManagerConstants.ROLE_LDAP_DN));
        String value = Utils.getSystemProperty("OIM.DiagnosticEnabled");
        // Diagnostics run only when the system property equals "true" ignoring case, for example
        // "TRUE" or "True". A missing or empty property leaves them off.
        if (value != null && !value.equals("") && value.equalsIgnoreCase("TRUE")) {
          LDAPSyncDiagnostics diagnostics = new LDAPSyncDiagnostics();
          diagnostics.validateRole(role);
        }
        throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010080", new Object[] {role.getAttribute(RoleManagerConstants.ROLE_LDAP_DN)});
      }
      // The LDAPRole entity is identified purely by the GUID; the two nulls and false are passed
      // as given.
      Entity ldaprole = new Entity("LDAPRole", roleParentGUID, false, null, null);
      participants.put("parentRole", ldaprole);

      Entity childRole = entityMgr.findEntity("Role", roleChildKey);
      if (childRole == null) {
        MembershipLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010018", roleChildKey);
        throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
      }

      String roleChildGUID = (String)childRole.getAttribute("LDAP GUID");
      if (roleChildGUID == null) {
        MembershipLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010074", childRole.getAttribute(RoleManagerConstants.ROLE_NAME));
        throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010074", new Object[] {childRole.getAttribute(RoleManagerConstants.ROLE_NAME)});
      }
      if (!LDAPRoleHandlerUtil.doesRoleExistInLDAP(roleChildGUID)) {
        MembershipLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010080", childRole.getAttribute(RoleManagerConstants.ROLE_LDAP_DN));
        String value = Utils.getSystemProperty("OIM.DiagnosticEnabled");
        if (value != null && !value.equals("") && value.equalsIgnoreCase("TRUE")) {
          LDAPSyncDiagnostics diagnostics = new LDAPSyncDiagnostics();
          diagnostics.validateRole(childRole);
        }
        throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010080", new Object[] {childRole.getAttribute(RoleManagerConstants.ROLE_LDAP_DN)});
      }

      // Both participants must be in the map before addRelation, since the relation is created
      // between exactly "parentRole" and "childRole".
      Entity ldapchildrole = new Entity("LDAPRole", roleChildGUID, false, null, null);
      participants.put("childRole", ldapchildrole);
      try{
        entityMgr.addRelation("LDAPRoleRole", participants, new HashMap<String, Object>());
      }
      catch(ProviderException e){
        Throwable exceptionCause = e.getCause();
        if( exceptionCause instanceof AttributeInUseException ){
          MembershipLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "IAM-3011201", childRole.getAttribute(RoleManagerConstants.ROLE_LDAP_DN));
        } else {
          // Any other provider failure is rethrown and then wrapped as IAM-3010003 by the outer
          // catch.
          throw e;
        }
      }
    }
    catch (EventFailedException e) {
      MembershipLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw e;
    }
    catch (Exception e) {
      MembershipLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
    }
  }
  
  private void revokeRoleMember(String roleKey, String roleChildKey) {
    // Log records from this method carry the name "removeRoleMember", not the Java method name.
    final String METHOD_NAME = "removeRoleMember";
    EntityManager entityMgr = Platform.getService(EntityManager.class);
    HashMap<String, Entity> participants = new HashMap<String, Entity>();
    
    try{
      Entity role = entityMgr.findEntity("Role", roleKey);
      if (role == null) {
        MembershipLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010018", roleKey);
        throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
      }
      String roleParentGUID = (String)role.getAttribute("LDAP GUID");
      // Uses IAM-3010075 for a missing GUID, where addRoleMember uses IAM-3010074.
      if (roleParentGUID == null) {
        MembershipLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010075", role.getAttribute(RoleManagerConstants.ROLE_NAME));
        throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010075", new Object[] {role.getAttribute(RoleManagerConstants.ROLE_NAME)});
      }
      // Unlike addRoleMember, an LDAP entry that cannot be found only produces a warning
      // (IAM-3011081) and optional diagnostics. The delete below is still attempted with the same
      // GUID.
      if (!LDAPRoleHandlerUtil.doesRoleExistInLDAP(roleParentGUID)) {
        MembershipLogger.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, "IAM-3011081", role.getAttribute(RoleManagerConstants.ROLE_LDAP_DN));
        String value = Utils.getSystemProperty("OIM.DiagnosticEnabled");
        if (value != null && !value.equals("") && value.equalsIgnoreCase("TRUE")) {
          LDAPSyncDiagnostics diagnostics = new LDAPSyncDiagnostics();
          diagnostics.validateRole(role);
        }
      }
      Entity ldaprole = new Entity("LDAPRole", roleParentGUID, false, null, null);
      participants.put("parentRole", ldaprole);
      
      Entity childRole = entityMgr.findEntity("Role", roleChildKey);
      if (childRole == null) {
        MembershipLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010018", roleChildKey);
        throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
      }
      String roleChildGUID = (String)childRole.getAttribute("LDAP GUID");
      if (roleChildGUID == null) {
        MembershipLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010075", childRole.getAttribute(RoleManagerConstants.ROLE_NAME));
        throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010075", new Object[] {childRole.getAttribute(RoleManagerConstants.ROLE_NAME)});
      }
      // The child role gets the same tolerant treatment. Only a missing role or a missing GUID
      // stops the revoke.
      if (!LDAPRoleHandlerUtil.doesRoleExistInLDAP(roleChildGUID)) {
        MembershipLogger.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, "IAM-3011081", childRole.getAttribute(RoleManagerConstants.ROLE_LDAP_DN));
        String value = Utils.getSystemProperty("OIM.DiagnosticEnabled");
        if (value != null && !value.equals("") && value.equalsIgnoreCase("TRUE")) {
          LDAPSyncDiagnostics diagnostics = new LDAPSyncDiagnostics();
          diagnostics.validateRole(childRole);
        }
      }
      Entity ldapchildrole = new Entity("LDAPRole", roleChildGUID, false, null, null);
      participants.put("childRole", ldapchildrole);
      // Passes null instead of an attribute map. Any failure from the delete, including one caused
      // by an entry that was only warned about above, is wrapped as IAM-3010003.
      entityMgr.deleteRelation("LDAPRoleRole", participants, null);
    }
    catch (EventFailedException e) {
      // The caller's catch logs again, so a single failure is logged at SEVERE both here and in
      // execute or compensate.
      MembershipLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw e;
    }
    catch (Exception e) {
      MembershipLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
    }
  }
}
