/*
 * Carries role membership revokes from the identity store over to LDAP, and undoes them on
 * compensation. Both execute methods and compensate read user and role keys from the orchestration
 * through RoleManagerUtils.loadKeys. They then pass the two lists to revokeRoleMembership or
 * grantRoleMembership, which dedupe them and walk every role and user pair. Each pair is mapped to
 * LDAPRole and LDAPUser entities keyed by their stored LDAP GUIDs. The LDAPRoleUser relation
 * between them is then deleted or added through the platform EntityManager. Failures are logged
 * under IAM-3010003 and surface as EventFailedException.
 */
package oracle.iam.ldapsync.impl.eventhandlers.membership;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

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
 * The pre-process and post-process subclasses only decide when this handler applies; all LDAP work
 * happens here.
 */
public class UserMembershipRevokeLDAPHandler extends LDAPActionHandler 
{

  /* (non-Javadoc)
   * @see oracle.iam.platform.kernel.spi.EventHandler#cancel(long, long, oracle.iam.platform.kernel.vo.AbstractGenericOrchestration)
   */
  public boolean cancel(long processId, long eventId,
  		AbstractGenericOrchestration orchestration) {
    // Always answers false, and nothing in LDAP is touched on cancel.
    return false;
  }

  /* (non-Javadoc)
   * @see oracle.iam.platform.kernel.spi.EventHandler#compensate(long, long, oracle.iam.platform.kernel.vo.AbstractGenericOrchestration)
   * 
   * Compensates a revoke by granting the role memberships again in LDAP.
   */
  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) 
  {
    final String METHOD_NAME = "compensate";
    MembershipLogger.LOGGER.entering(getClass().getName(), METHOD_NAME, new Object[] { Long.valueOf(processId), Long.valueOf(eventId), orchestration });
    try 
    {
      HashMap<String, Serializable> contextParams = orchestration.getParameters();

      // With no parameter map nothing is loaded, and compensate falls through to the exit log
      // without touching LDAP.
      if (contextParams != null) 
      {
        List<String> userKeys = new ArrayList<String>();
        List<String> roleKeys = new ArrayList<String>();

        //Load the keys into Lists
        RoleManagerUtils.loadKeys( userKeys, roleKeys, getClass().getName(), METHOD_NAME, orchestration);
        // Re-adds every pair removed by execute; grant is stricter than revoke and fails the whole
        // compensation when a role or user is missing in LDAP.
        grantRoleMembership(roleKeys, userKeys);
        MembershipLogger.LOGGER.fine("User membership created in LDAP");
      }
    }
    catch (EventFailedException e) 
    {
      // An EventFailedException is rethrown unchanged so its own message key survives; any other
      // exception is wrapped below under IAM-3010003.
      MembershipLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw e;
    } 
    catch (Exception e) 
    {
      MembershipLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
    }
    MembershipLogger.LOGGER.exiting(getClass().getName(), METHOD_NAME);
  }

  /* (non-Javadoc)
   * @see oracle.iam.platform.kernel.spi.EventHandler#execute(long, long, oracle.iam.platform.kernel.vo.Orchestration)
   */
  public EventResult execute(long processId, long eventId, Orchestration orchestration) 
  {
    String METHOD_NAME = "execute";
    MembershipLogger.LOGGER.entering(getClass().getName(), METHOD_NAME, new Object[] { Long.valueOf(processId), Long.valueOf(eventId), orchestration });
    try 
    {
      HashMap<String, Serializable> contextParams = orchestration.getParameters();

      // A null parameter map still produces an empty EventResult, so the event counts as done
      // without any LDAP change.
      if (contextParams != null) 
      {
        List<String> userKeys = new ArrayList<String>();
        List<String> roleKeys = new ArrayList<String>();

        //Load the keys into Lists
        RoleManagerUtils.loadKeys( userKeys, roleKeys, getClass().getName(), METHOD_NAME, orchestration);
        // Any throw from here skips the result below, and the orchestration receives the
        // EventFailedException instead.
        revokeRoleMembership(roleKeys, userKeys);
        MembershipLogger.LOGGER.fine("User membership revoked in LDAP");
      }
    }
    catch (EventFailedException e) 
    {
      MembershipLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw e;
    } 
    catch (Exception e) 
    {
      MembershipLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
    }
    MembershipLogger.LOGGER.exiting(getClass().getName(), METHOD_NAME);
    // The result carries no data; success is signalled only by returning normally.
    EventResult result = new EventResult();
    return result;
  }

  /* (non-Javadoc)
   * @see oracle.iam.platform.kernel.spi.EventHandler#execute(long, long, oracle.iam.platform.kernel.vo.BulkOrchestration)
   */
  public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) 
  {
    String METHOD_NAME = "execute (bulk)";
    MembershipLogger.LOGGER.entering(getClass().getName(), METHOD_NAME, new Object[] { Long.valueOf(processId), Long.valueOf(eventId), orchestration });
    try 
    {
      HashMap<String, Serializable> contextParams = orchestration.getParameters();

      if (contextParams != null) 
      {
        List<String> userKeys = new ArrayList<String>();
        List<String> roleKeys = new ArrayList<String>();

        //Load the roleKeys and userKeys from the orchestration
        RoleManagerUtils.loadKeys( userKeys, roleKeys, getClass().getName(), METHOD_NAME, orchestration);
        // The bulk event is handled as one flat batch, where every loaded role is revoked from
        // every loaded user. One bad key therefore fails the whole batch, and pairs already
        // deleted are not restored here.
        revokeRoleMembership(roleKeys, userKeys);
        MembershipLogger.LOGGER.fine("User membership revoked in LDAP");
      }
    }
    catch (EventFailedException e) 
    {
      MembershipLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw e;
    } 
    catch (Exception e) 
    {
      MembershipLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
    }
    MembershipLogger.LOGGER.exiting(getClass().getName(), METHOD_NAME);
    BulkEventResult result = new BulkEventResult();
    return result;
  }

  /**
   * No configuration is read; the parameters are ignored.
   */
  public void initialize(HashMap<String, String> parameters) 
  {}
  

  /**
   * 
   * @param roleKeys
   * @param userKeys
   * @throws EventFailedException
   * 
   * For each role in roleKeys, revoke it from each user in userKeys
   */
  private void revokeRoleMembership(List<String> roleKeys, List<String> userKeys)
    throws Exception
  {
    String METHOD_NAME = "revokeRoleMembership";
    EntityManager entityMgr = Platform.getService(EntityManager.class);
    // Shared by every pair: the "role" and "user" keys are overwritten on each pass, so each
    // deleteRelation call sees only the current pair.
    HashMap<String, Entity> participants = new HashMap<String, Entity>();
    //Remove any duplicate role and user keys
    Set<String> roleSet = new HashSet<String>(roleKeys);
    // Copying through a HashSet drops duplicates and makes iteration follow the set's order, not
    // the caller's. For example, roles [r1, r1] and users [u1, u2] give one role and two
    // deleteRelation calls.
    String[] roleKeysArray = new String[roleSet.size()];
    roleKeysArray = roleSet.toArray(roleKeysArray);
    // Reassigning the parameter leaves the caller's list untouched.
    roleKeys = Arrays.asList(roleKeysArray);
    Set<String> userSet = new HashSet<String>(userKeys);
    String[] userKeysArray = new String[userSet.size()];
    userKeysArray = userSet.toArray(userKeysArray);
    userKeys = Arrays.asList(userKeysArray);
    try
    {
      for (int j = 0; j < roleKeys.size(); j++)
      {
        // skip any OOTB role that is not synchronized with LDAP
        if (LDAPRoleHandlerUtil.isOOTBRole(roleKeys.get(j)) && !LDAPRoleHandlerUtil.isRoleSyncedWithLDAP(roleKeys.get(j)))
        {
          MembershipLogger.LOGGER.logp(Level.WARNING, getClass().getName(), METHOD_NAME, "IAM-3011071", roleKeys.get(j));
        }
        else
        {
          // A missing role entity is logged under IAM-3010018 but thrown under the generic
          // IAM-3010003 key.
          Entity role = entityMgr.findEntity("Role", roleKeys.get(j));
          if (role == null)
          {
            //This should never happen
            MembershipLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010018", roleKeys.get(j));
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
          }
          // Every LDAP call targets the role by its stored GUID, so a role without one fails the
          // event under IAM-3010071.
          String roleGUID = (String) role.getAttribute("LDAP GUID");
          if (roleGUID == null)
          {
            MembershipLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010071", role.getAttribute(RoleManagerConstants.ROLE_NAME));
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010071", new Object[] { role.getAttribute(RoleManagerConstants.ROLE_NAME) });
          }
          // A role absent from LDAP is logged and, if enabled, diagnosed, but nothing is thrown;
          // the loop moves on to the next role.
          if (!LDAPRoleHandlerUtil.doesRoleExistInLDAP(roleGUID))
          {
            MembershipLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3011077", role.getAttribute(RoleManagerConstants.ROLE_LDAP_DN));
            String value = Utils.getSystemProperty("OIM.DiagnosticEnabled");
            // Diagnostics run only when OIM.DiagnosticEnabled equals TRUE in any letter case, such
            // as "true" or "True"; a null or empty value leaves them off.
            if ((value != null) && (!value.equals("")) && (value.equalsIgnoreCase("TRUE")))
            {
              LDAPSyncDiagnostics diagno = new LDAPSyncDiagnostics();
              diagno.validateRole(role);
            }
          }
          else
          {
            // The LDAPRole entity is built locally from the GUID alone rather than fetched.
            Entity ldaprole = new Entity("LDAPRole",roleGUID,false,null,null);
            participants.put("Role".toLowerCase(), ldaprole);

            // This check sits inside the role loop, so it fires only once a role has passed every
            // check above; if every role is skipped, an empty user list raises nothing.
            if ((userKeys == null) || (userKeys.size() == 0))
            {
              MembershipLogger.LOGGER.fine("No user keys to revoke for the role membership");
              MembershipLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003"); //Event failed -- likely programming error
              throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
            }
            for (int i = 0; i < userKeys.size(); i++)
            {
              //Skip the OOTB users -- we do not update LDAP on their behalf
              if (!LDAPUserHandlerUtil.isOOTBUser(userKeys.get(i)))
              {
                // A missing user entity is logged under IAM-3010001 but thrown under IAM-3010003.
                Entity user = entityMgr.findEntity("User", userKeys.get(i));
                if (user == null)
                {
                  //Throw an exception - this should never happen
                	MembershipLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010001", userKeys.get(i));
                  throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
                }
                String userGUID = (String)user.getAttribute("LDAP GUID");
                if (userGUID == null)
                {
                  MembershipLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010073", user.getAttribute("User Login"));
                  throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010073", new Object[] { user.getAttribute("User Login") });
                }
                // A user absent from LDAP only earns a warning, so the remaining users still lose
                // the role.
                if (!LDAPUserHandlerUtil.doesUserExistInLDAP(userGUID))
                {
                  MembershipLogger.LOGGER.logp(Level.WARNING, getClass().getName(), METHOD_NAME, "IAM-3011202", user.getAttribute("LDAP DN"));
                }
                else
                {
                  Entity ldapuser = new Entity("LDAPUser",userGUID,false,null,null);
                  participants.put("User".toLowerCase(), ldapuser);
                  try
                  {
                    // A ProviderException here is logged under the same key as a missing user and
                    // swallowed, so one failed delete does not stop the rest; any other exception
                    // reaches the outer catch.
                    entityMgr.deleteRelation("LDAPRoleUser", participants,null);
                  }
                  catch (oracle.iam.platform.entitymgr.ProviderException e)
                  {
                    MembershipLogger.LOGGER.logp(Level.WARNING, getClass().getName(), METHOD_NAME, "IAM-3011202", user.getAttribute("LDAP DN"));
                  }
                }
              }
            }
          }
        }
      }
    }
    catch (EventFailedException e) 
    {
      // These outer catches log again, so one failure appears both here and in the calling execute
      // or compensate.
      MembershipLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw e;
    } 
    catch (Exception e) 
    {
      MembershipLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
    }
    
  }

  /**
   * 
   * @param roleKeys
   * @param userKeys
   * @throws EventFailedException
   * 
   * For each role in roleKeys, grant it to each user in userKeys
   */
  private void grantRoleMembership(List<String> roleKeys, List<String> userKeys) 
    throws Exception
  {
    final String METHOD_NAME = "grantRoleMembership";
    EntityManager entityMgr = Platform.getService(EntityManager.class);
    HashMap<String, Entity> participants = new HashMap<String, Entity>();
    //Remove any duplicate role and user keys
    Set<String> roleSet = new HashSet<String>(roleKeys);
    String[] roleKeysArray = new String[roleSet.size()];
    roleKeysArray = roleSet.toArray(roleKeysArray);
    roleKeys = Arrays.asList(roleKeysArray);
    Set<String> userSet = new HashSet<String>(userKeys);
    String[] userKeysArray = new String[userSet.size()];
    userKeysArray = userSet.toArray(userKeysArray);
    userKeys = Arrays.asList(userKeysArray);
    try
    {
      // Skipped roles get no warning here, unlike in revoke.
      for (int j = 0; j < roleKeys.size(); j++)
      {
        //Skip the OOTB roles that are not synchronized with LDAP -- we do not update LDAP on their behalf
        if (!LDAPRoleHandlerUtil.isOOTBRole(roleKeys.get(j)) || LDAPRoleHandlerUtil.isRoleSyncedWithLDAP(roleKeys.get(j)))
        {
          Entity role = entityMgr.findEntity("Role", roleKeys.get(j));
          if (role == null)
          {
            //This should never happen
        	MembershipLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010018", roleKeys.get(j));
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
          }
          // The GUID check is the same as in revoke but uses its own key, IAM-3010070.
          String roleGUID = (String) role.getAttribute("LDAP GUID");
          if (roleGUID == null)
          {
            MembershipLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010070", role.getAttribute(RoleManagerConstants.ROLE_NAME));
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010070", new Object[] { role.getAttribute(RoleManagerConstants.ROLE_NAME) });
          }
          // Unlike revoke, a role absent from LDAP fails the grant after the optional diagnostics
          // instead of being skipped.
          if (!LDAPRoleHandlerUtil.doesRoleExistInLDAP(roleGUID))
          {
            MembershipLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010076", role.getAttribute(RoleManagerConstants.ROLE_LDAP_DN));
            //Run diagnostics on the role when enabled
            String value = Utils.getSystemProperty("OIM.DiagnosticEnabled");
            if ((value != null) && (!value.equals("")) && (value.equalsIgnoreCase("TRUE")))
            {
              LDAPSyncDiagnostics diagno = new LDAPSyncDiagnostics();
              diagno.validateRole(role);
            }
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010076", new Object[] { role.getAttribute(RoleManagerConstants.ROLE_LDAP_DN) });
          }

          Entity ldaprole = new Entity("LDAPRole",roleGUID,false,null,null);
          participants.put("Role".toLowerCase(), ldaprole);

          // With an empty user list this loop does nothing and the role passes silently, whereas
          // revoke throws in the same case.
          for (int i = 0; i < userKeys.size(); i++)
          {
            //Skip the OOTB users -- we do not update LDAP on their behalf
            if (!LDAPUserHandlerUtil.isOOTBUser(userKeys.get(i)))
            {
              Entity user = entityMgr.findEntity("User", userKeys.get(i));
              if (user == null)
              {
                //An exception here should never happen.
                MembershipLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010001", userKeys.get(i));
                throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
              }
              String userGUID = (String)user.getAttribute("LDAP GUID");
              if (userGUID == null)
              {
                MembershipLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010072", user.getAttribute("User Login"));
                throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010072", new Object[] { user.getAttribute("User Login") });
              }
              // A user absent from LDAP also fails the grant, under IAM-3010078, instead of the
              // warning that revoke gives.
              if (!LDAPUserHandlerUtil.doesUserExistInLDAP(userGUID))
              {
                MembershipLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010078", user.getAttribute("LDAP DN"));
                throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010078", new Object[] { user.getAttribute("LDAP DN") });
              }
              
              Entity ldapuser = new Entity("LDAPUser",userGUID,false,null,null);
              participants.put("User".toLowerCase(), ldapuser);
              // Exceptions from addRelation are not caught locally. They reach the outer catch and
              // are wrapped under IAM-3010003, which ends the loop with earlier pairs already
              // added.
              entityMgr.addRelation("LDAPRoleUser", participants, new HashMap<String,Object>());
            }
          }
        }
      }
    }
    catch (EventFailedException e) 
    {
      MembershipLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw e;
    } 
    catch (Exception e) 
    {
      MembershipLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
    }
  }
}
