/*
 * Shared delete and hierarchy logic for role event handlers, using services looked up from the
 * platform registry. Deleting a role always drops its authorization entity publications. Only when
 * forceUnlink is set does it also remove assigned provisioning policies, then detach parent roles,
 * child roles and direct user grants under a pushed ADMIN context. addRemoveRoleRelationship adds
 * or removes parent links for a batch of roles, pushing and popping an ADMIN context for each one.
 * Failures are logged with an error code and usually rethrown as event-failed exceptions.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.role;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;

public abstract class RoleHandler
{ 
  /**
   * Default error code for this instance. processPreDeleteRM overwrites it with IAM-3056108, so
   * any later use of the field on the same handler sees that value.
   */
  protected String errCode = "IAM-3056100";  
  public static final boolean PROCESS_PARENT_ROLE_KEY_VIA_POST_ACTION_HANDLER = true;
  protected void processPreDelete(String entityId)
  {
    // Non-forcing form: only entity publications are removed. Provisioning policies, relationships
    // and grants are left alone.
    processPreDelete(entityId, false);
  }

  //------------------------------------------------------------------------ 
  //PROTECTEDMETHOD - processPreDelete
  //------------------------------------------------------------------------

  protected void processPreDelete(String entityId, boolean forceUnlink)
  {
    String METHOD_NAME = "processPreDelete";

    // Always false, so the rethrow test in the catch below depends only on whether the data
    // provider is the DB one.
    final boolean ignoreException = false;

    String key = entityId;
    // key is used for the assigned-policy lookup and removal. With an LDAP data provider it is the role
    // hash key; otherwise it is the entity id itself.
    if (oracle.iam.identity.utils.Utils.isLDAPDataProvider())
    {
      key = oracle.iam.identity.utils.Utils.getRoleHashKey(entityId);
    }

    // start code for removing publications

    // remove entity publication objects (used for authorization policies)
    oracle.iam.platform.authopss.api.EntityPublicationServiceInternal entityPublicationService = 
                        oracle.iam.platform.Platform.getService(oracle.iam.platform.authopss.api.EntityPublicationServiceInternal.class);

    // Publications are listed by entityId, not by key, so the LDAP hash-key translation above does
    // not affect this step.
    List<oracle.iam.platform.authopss.vo.EntityPublication> rolePubs = 
                                         entityPublicationService.listEntityPublications(oracle.iam.platform.authopss.api.PolicyConstants.Resources.ROLE, entityId, null);

    // This runs before the forceUnlink check, so publications are removed on every delete path.
    entityPublicationService.removeEntityPublications(rolePubs);

    // end code for removing publications


    // only call OIM API to remove related resource policy, if caller doesn't
    // already ensure dangling references won't exist without it
    if (!forceUnlink)
    {
      return;
    }

    // remove related resource policy objects

    Thor.API.Operations.tcGroupOperationsIntf groupOperations = 
                                         oracle.iam.platform.Platform.getService(Thor.API.Operations.tcGroupOperationsIntf.class);
    try
    {
      // The key is parsed as a Long. A non-numeric key throws NumberFormatException, which the
      // catch below logs and rethrows only for the DB provider.
      Thor.API.tcResultSet result = groupOperations.getAssignedProvisionPolicies(new java.lang.Long(key));
      if (!result.isEmpty())
      {
        // The array is sized from the total row count, and goToRow positions the cursor before
        // each read. For example, three assigned policies fill indexes 0 to 2 with their "Access
        // Policies.Key" values.
        long[] policies = new long[result.getTotalRowCount()];
        for (int i=0; i<result.getTotalRowCount(); i++)
        {
          result.goToRow(i);
          policies[i] = result.getLongValue("Access Policies.Key");
        }

        // All collected policies are removed in one call. This is skipped when the result set is
        // empty.
        groupOperations.removeProvisionPolicies(new java.lang.Long(key), policies);
      }
    }
    catch (Exception e)
    {
      oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.logger(java.util.logging.Level.SEVERE,
                        getClass().getName(), METHOD_NAME,
                        "IAM-3056173", new Object[] {entityId, e});
      
      // rethrow for DB provider only; other providers just log it
      if (oracle.iam.identity.utils.Utils.isDBDataProvider() && !ignoreException)
      {
        // With any non-DB provider the failure is only logged, and execution goes on to the
        // relationship cleanup below.
        throw oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.createEventFailedException(e, METHOD_NAME, "IAM-3056173", 
                                              new Object[] {entityId, e});
      }
    }

    // RM's preDelete for both LDAP and DB processing
    boolean useLegacy = false;
    // useLegacy is fixed at false, so processPreDeleteRM is the path that runs.
    if (useLegacy)
    {
      processPreDeleteLegacy(entityId);
    }
    else
    {
      processPreDeleteRM(entityId);
    }
  }


  //------------------------------------------------------------------------ 
  //PROTECTEDMETHOD - processPreDeleteRM
  //------------------------------------------------------------------------

  protected void processPreDeleteRM(String entityId)
  {
    final String METHOD_NAME = "processPreDeleteRM";

    oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, new Object[] {entityId});


    oracle.iam.platform.entitymgr.vo.Entity role = null;
    try
    {
      // Lookup failure is treated as "role already gone". The method returns before loggerEnd, and
      // no context has been pushed yet.
      role = oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.getRoleEntity(entityId);
    }
    catch (Exception e)
    {
      // role not found - nothing to remove, so return without logging
      return;
    }

    final boolean ignoreException = false;

    oracle.iam.platform.entitymgr.EntityManager entityMgr = oracle.iam.platform.Platform.getService(oracle.iam.platform.entitymgr.EntityManager.class);
    oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal roleManagerInternal = oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.getRoleManagerInternal();

    // The ADMIN context pushed here wraps every removal below. The finally block pops it, so the
    // caller's context is restored even when a step throws.
    oracle.iam.platform.context.ContextManager.pushContext(entityId, oracle.iam.platform.context.ContextManager.ContextTypes.ADMIN, "processPreDeleteRM");
    try
    {

    // This assigns the shared instance field rather than a local, and the value persists after
    // this method returns.
    errCode = "IAM-3056108";
    try
    {
      // first remove all parent relationships, if any exist
      List<oracle.iam.platform.entitymgr.vo.Entity> parents = oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.getDirectRoleParents(role, entityMgr);
      // Each parent link is removed with the parent as the first argument and this role as the
      // second.
      for (oracle.iam.platform.entitymgr.vo.Entity parent : parents)
      {
        String roleParentKey = parent.getID();

        oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "found parent role = " + roleParentKey + ", will remove relationship with it first");
        roleManagerInternal.removeRoleRelationship(roleParentKey, entityId);
      }
    }
    catch (Exception e)
    {
      oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.logger(java.util.logging.Level.SEVERE,
                        getClass().getName(), METHOD_NAME, errCode, e);
      
      if (!ignoreException)
      {
        // Throwing here skips the child and grant steps. A failure in an earlier step leaves the
        // later ones undone.
        throw oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
      }
    }

    try
    {
      // next remove all child relationships, if any exist
      List<oracle.iam.platform.entitymgr.vo.Entity> children = oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.getDirectRoleChildren(role, entityMgr);
      for (oracle.iam.platform.entitymgr.vo.Entity child : children)
      {
        String childRoleKey = child.getID();

        oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "found child role = " + childRoleKey + ", will remove relationship with it first");
        // For child links the argument order is reversed: this role is the parent.
        roleManagerInternal.removeRoleRelationship(entityId, childRoleKey);
      }
    }
    catch (Exception e)
    {
      oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.logger(java.util.logging.Level.SEVERE,
                        getClass().getName(), METHOD_NAME, errCode, e);
      
      if (!ignoreException)
      {
        throw oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
      }
    }

    try
    {
      // next remove all direct user grants, if any exist

      // get the list of all assigned users
      List<oracle.iam.platform.entitymgr.vo.Entity> memberUsers = oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.getDirectRoleMembers(role, entityMgr);

      // The set drops duplicate user ids, so each user appears once in the single revoke call
      // below.
      Set<String> userKeys = new HashSet<String>();

      for (oracle.iam.platform.entitymgr.vo.Entity user : memberUsers)
      {
        String userKey = user.getID();
        userKeys.add(userKey);

        oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, 
          "found grant to user = " + userKey + ", will remove grant first");
      }

      // The revoke call is skipped when the role has no direct members.
      if (userKeys.size() > 0)
      {
        roleManagerInternal.revokeRoleGrant(entityId, userKeys);
      }
    }
    catch (Exception e)
    {
      oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.logger(java.util.logging.Level.SEVERE,
                        getClass().getName(), METHOD_NAME, errCode, e);
      
      if (!ignoreException)
      {
        throw oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
      }
    }

    }
    finally
    {
      // This matches the pushContext above on both the normal and the exception path.
      oracle.iam.platform.context.ContextManager.popContext();
    }

    oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME);
  }


  //------------------------------------------------------------------------ 
  //PROTECTEDMETHOD - processPreDeleteLegacy
  //------------------------------------------------------------------------

  protected void processPreDeleteLegacy(String entityId)
  {
    final String METHOD_NAME = "processPreDeleteLegacy";

    // Only begin and end logging happen here. No cleanup is performed on this path.
    oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, new Object[] {entityId});

    oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME);
  }

  //------------------------------------------------------------------------
  //PROTECTEDMETHOD - addRemoveRoleRelationship
  //------------------------------------------------------------------------

  protected void addRemoveRoleRelationship(String operation, String[] entityIds, String roleParentKey, String roleParentKeyOperation)
    throws Exception
  {
    final String METHOD_NAME = "addRemoveRoleRelationship";

    oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, roleParentKey);

    // A null parent key returns before any work, and loggerEnd is not called.
    if (roleParentKey == null)
    {
      return;
    }

    // This local shadows the errCode field, so the field is neither read nor changed here.
    String errCode = "IAM-3056112";

    // roleParentKey is reassigned inside the loop when parents are discovered. The saved copy
    // keeps the mode test stable for every entity.
    String savedRoleParentKey = roleParentKey;

    // remember the caller's context type before pushing the admin context
    if (entityIds!=null && entityIds.length>0 &&
        ContextManager.getValue("parentContextType") == null)
    {
      // The caller's context type is recorded once, before any ADMIN context is pushed, and only
      // if nothing is stored yet under "parentContextType".
      ContextManager.ContextTypes currentContextType = ContextManager.getContextType();
      ContextManager.setValue("parentContextType", new ContextAwareString(currentContextType.toString()));
    }

    // add or remove a relationship for each entity
    for (int i=0; i<entityIds.length; i++)
    {
      String entityId = entityIds[i];

      oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "entityId = " + entityId + ", roleParentKey = " + roleParentKey);

      List<oracle.iam.identity.rolemgmt.vo.Role> parentsToRemove = new ArrayList<oracle.iam.identity.rolemgmt.vo.Role>();

      // The literal string "null" means "remove this role from all its current parents" rather
      // than naming a parent.
      if (savedRoleParentKey.equals("null"))
      {
        // get parent keys here for this entity - since we aren't specifying a parent
        oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal m_roleManagerInternal = 
                                 (oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal)oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.getRoleManagerInternal();

        parentsToRemove = m_roleManagerInternal.getRoleParents(entityId, false);
        // For an entity with no parents, continue runs before the try, so no context is pushed or
        // popped for it.
        if (parentsToRemove.size()==0)
        {
          // no parents exist - nothing to do
          continue;
        }
      }

      try
      {
        // Each entity gets its own ADMIN context, which the finally block pops before the next
        // iteration.
        oracle.iam.platform.context.ContextManager.pushContext(entityId, oracle.iam.platform.context.ContextManager.ContextTypes.ADMIN, METHOD_NAME);

        oracle.iam.identity.rolemgmt.vo.RoleManagerResult result = null;

        if (savedRoleParentKey.equals("null"))
        {
          // remove all relationships with those found above, since we aren't specifying a parent
          oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal m_roleManagerInternal =
                                 (oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal)oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.getRoleManagerInternal();

          for (oracle.iam.identity.rolemgmt.vo.Role parent : parentsToRemove)
          {
            // For example, if entity A has parents P1 and P2, the calls are
            // removeRoleRelationship(P1, A) and then (P2, A). roleParentKey ends up as P2.
            roleParentKey = parent.getEntityId();
            result = m_roleManagerInternal.removeRoleRelationship(roleParentKey, entityId);
          }
        }
        else
        {
          oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal m_roleManagerInternal =
                                (oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal) oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.getRoleManagerInternal();

          // check if this is removal of the relation
          if (roleParentKeyOperation != null && roleParentKeyOperation.equals("DELETE"))
          {
            result = m_roleManagerInternal.removeRoleRelationship(roleParentKey, entityId);
          }
          else
          {
            result = m_roleManagerInternal.addRoleRelationship(roleParentKey, entityId);
          }
        }

        // In the all-parents mode, result holds the status of the last removal only.
        oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "result.getStatus() = " + result.getStatus());
      }
      catch (Exception e)
      {
        // Both ignoreException and compensate are fixed at false, so every failure is logged and
        // rethrown. The error stops the remaining entities.
        final boolean ignoreException = false;

        // when ignoring, only log a severe message (don't throw exception and rollback operation)
        if (ignoreException)
        {
          oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.logger(java.util.logging.Level.SEVERE,
                            getClass().getName(), METHOD_NAME, errCode, e);
          
          continue;
        }

        final boolean compensate = false;

        if (compensate)
        {
          oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal m_roleManagerInternal =
                                 (oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal)oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.getRoleManagerInternal();

          if (operation.equalsIgnoreCase("CREATE"))
          {
            // For a failed CREATE, this would delete the entity just created, but it only runs
            // when compensate is true.
            m_roleManagerInternal.delete(entityId);
          }
          else if (operation.equalsIgnoreCase("MODIFY"))
          {
            // not yet implemented
          }
        }

        oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.logger(java.util.logging.Level.SEVERE,
                          getClass().getName(), METHOD_NAME, errCode, e);
        
        // The finally block still pops this entity's context before the exception leaves the
        // method.
        throw oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
      }
      finally
      {
        // clean up so we always reset to original context
        oracle.iam.platform.context.ContextManager.popContext();
      }
    }

    // In the all-parents mode, this logs the last discovered parent key instead of the key that
    // was passed in.
    oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, roleParentKey);
  }
}
