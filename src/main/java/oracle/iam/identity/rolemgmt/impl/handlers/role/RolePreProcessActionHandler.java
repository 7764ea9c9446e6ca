package oracle.iam.identity.rolemgmt.impl.handlers.role;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.RoleDeleteException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.internal.impl.RoleManagerInternalImpl;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * Role Pre-processing action handler: pre-processing for all role events.
 */
public class RolePreProcessActionHandler  extends RoleHandler 
        implements PreProcessHandler
{
  /**
   * Shadows the base field. This class reports this code, while inherited methods use the base
   * field.
   */
  protected String errCode = "IAM-3056108";
  private EntityManager m_entityManager;

  /**
   * contains() is case-sensitive, while the branches below use equalsIgnoreCase. A lowercase
   * "create" is therefore ignored entirely rather than reaching those branches.
   */
  static private Set<String> operationsSupported = new HashSet<String>();

  static
  {
    operationsSupported.add("CREATE");
    operationsSupported.add("MODIFY");
    operationsSupported.add("MODIFY_RULE");
    operationsSupported.add("DELETE");
  }


  public void initialize(HashMap<String, String> properties)
  {
    m_entityManager = Platform.getService(EntityManager.class);
  }

  
  public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    // cancel -- do nothing
    return false;
  }

  
  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    // compensate -- do nothing
  }

  
  /**
   * Executes role pre-processing for a single orchestration.
   *
   * @param processId The process id.
   * @param eventId The event id.
   * @param orchestration The orchestration vo.
   * @return event result vo object.
   * @throws EventFailedException if pre-processing fails.
   */
  public EventResult execute(long processId,
                             long eventId,
                             Orchestration orchestration)
  {
    final String METHOD_NAME = "execute";

    RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, new Object[] {processId, eventId});

    EventResult result = new EventResult();
    try
    {
      OrchestrationTarget target = orchestration.getTarget();
      String entityType = target.getType();
      String operation = orchestration.getOperation();
      String entityId = target.getEntityId();

      RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "entity type = " + entityType);
      RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "operation = " + operation);
      RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "entityId = " + entityId);

      // only process operations we support - otherwise ignore them
      if (!operationsSupported.contains(operation))
      {
        // Unsupported operations return an empty result before auditing, and logOrchestration is
        // not called for them.
        return result;
      }


      // preprocessing code here
      preProcessAudit(orchestration, entityId);

      if (operation.equalsIgnoreCase("CREATE"))
      {
        Utils.populateCreateBy(orchestration);
        Utils.populateUpdateBy(orchestration);
      }
      else if (operation.equalsIgnoreCase("MODIFY"))
      {
        Utils.populateUpdateBy(orchestration);

        // Dropping the tenant name means a requested change to it is silently ignored rather than
        // rejected.
        if (Utils.isMTFriendly())
        {
          // tenant name is read-only - drop it from the modified parameters
          orchestration.deleteParameter(RoleManagerUtils.getTenantNameAttribute());
        }
      }
      else if (operation.equalsIgnoreCase("DELETE"))
      {
        Utils.populateUpdateBy(orchestration);
      }
    }
    catch (EventFailedException e)
    {
      // Rethrown as-is so it is not wrapped a second time with this handler's error code.
      throw e;
    }
    catch (Exception e)
    {
      RoleManagerUtils.logger(java.util.logging.Level.SEVERE,
                        getClass().getName(), METHOD_NAME,
                        errCode, e);
      throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
    }

    Utils.logOrchestration(orchestration, "RolePreProcessActionHandler");

    RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, (Object)result);

    return result;
  }


  public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration)
  {
    final String METHOD_NAME = "execute (bulk)";

    RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, new Object[] {processId, eventId});

    BulkEventResult result = new BulkEventResult();

    try
    {
      OrchestrationTarget target = orchestration.getTarget();
      String entityType = target.getType();
      String operation = orchestration.getOperation();
      String[] entityIds = target.getAllEntityId();

      RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "entity type = " + entityType);
      RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "operation = " + operation);
      RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "entityIds = " + entityIds);

      // only process operations we support - otherwise ignore them
      if (!operationsSupported.contains(operation))
      {
        return result;
      }

      // Every role is audited before the operation branches, so each VO is captured while the role
      // still exists.
      for (String entityId : entityIds)
      {
        // preprocessing code here
        preProcessAudit(orchestration, entityId);
      }

      // Unlike single create, bulk create sets neither create-by nor update-by.
      if (operation.equalsIgnoreCase("CREATE"))
      {
        // nothing to populate for bulk create
      }
      else if (operation.equalsIgnoreCase("MODIFY"))
      {
        Utils.populateUpdateBy(orchestration);
      }
      else if (operation.equalsIgnoreCase("DELETE"))
      {
        Utils.populateUpdateBy(orchestration);

        // this is done only in bulk processing mode
        // so we must process it differently from single (sync) operations

        // if this operation is triggered from reconciliation,
        // we need to remove relationships ourselves
        ContextManager.ContextTypes savedContextType = ContextManager.getContextType();
        // Only bulk deletes from reconciliation unlink relationships here. In other contexts this
        // handler leaves them untouched.
        if (savedContextType != null &&
            savedContextType == ContextManager.ContextTypes.RECON)
        {
          RoleManagerInternal roleManagerInternal =
                         RoleManagerUtils.getRoleManagerInternal();

          // first remove all relationships for each role if any found
          for (String roleKey : entityIds)
          {
            try
            {
              List<Role> parents = roleManagerInternal.getRoleParents(roleKey, false);
              for (Role parentRole : parents)
              {
                String parentRoleKey = (String)parentRole.getAttribute(RoleManagerConstants.ROLE_KEY);
                roleManagerInternal.removeRoleRelationship(parentRoleKey, roleKey);
              }

              ((RoleManagerInternalImpl)Platform.getTargetImplementation(roleManagerInternal, RoleManagerInternalImpl.class)).removeImmediateRoleRelationships(roleKey);
            }
            catch (Exception e)
            {
              RoleManagerUtils.logger(java.util.logging.Level.SEVERE,
                                getClass().getName(), METHOD_NAME,
                                RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

              // The first failing role stops the loop, and roles already unlinked stay unlinked.
              throw new RoleDeleteException(e.getMessage(), e);
            }
          }
        }
      }
    }
    catch (EventFailedException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      RoleManagerUtils.logger(java.util.logging.Level.SEVERE,
                        getClass().getName(), METHOD_NAME,
                        errCode, e);
      
      throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
    }

    Utils.logOrchestration(orchestration, "RolePreProcessActionHandler");

    RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, (Object)result);

    return result;
  }


  /**
   * Controls whether preProcessAudit stores the row version for deletes.
   */
  public boolean addRowVersion()
  {
    // always true, unless subclass overrides it
    return true;
  }


  //------------------------------------------------------------------------ 
  //Stores the current role VO in the orchestration's inter-event data,
  //keyed by entity id; for delete it also stores the role's row version
  //under entity id + operation. Create only ensures the map is set.
  //Works on single and bulk orchestrations.
  //------------------------------------------------------------------------ 


  public void preProcessAudit(AbstractGenericOrchestration orchestration, String entityId)
  {
    // For non-create operations the role is read now, before the change, so later handlers see its
    // prior state. The row-version key is entity id plus the operation as given: id "42" with
    // "DELETE" gives "42DELETE", but with "delete" gives "42delete".
    final String METHOD_NAME = "preProcessAudit";

    String operation = orchestration.getOperation();

    RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, new Object[] {entityId, operation});

    @SuppressWarnings("unchecked")
    HashMap<String, Serializable> interEventData = orchestration.getInterEventData();

    // A fresh map is attached only through the setInterEventData calls below. Without them,
    // entries put into it would be lost.
    if (interEventData == null)
    {
      interEventData = new HashMap<String, Serializable>();
    }

    if (operation.equalsIgnoreCase("CREATE"))
    {
      orchestration.setInterEventData(interEventData);
    }
    else
    {
      Utils.populateUpdateBy(orchestration);

      // storing the current role: entityName, VO
      interEventData.put(entityId, RoleManagerUtils.getRole(entityId));

      // Subclasses that return false skip storing the delete row version; the role VO is stored
      // either way.
      if (addRowVersion())
      {
        if (operation.equalsIgnoreCase("DELETE"))
        {
          interEventData.put(entityId + operation, RoleManagerUtils.getRoleRowVersion(entityId));
        }
      }

      orchestration.setInterEventData(interEventData);
    }

    RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, interEventData);
  }


  //------------------------------------------------------------------------
  //Accessor Method.
  //It returns the logged-in user key.
  //------------------------------------------------------------------------

  public Object getLoggedUser()
  {
    return new Long(RoleManagerUtils.getLoggedUserKey());
  }

  //------------------------------------------------------------------------
  //Accessor Method.
  //It retrieves the roleOwnerDN parameter.
  //------------------------------------------------------------------------

  public Object getRoleOwnerDN(Object roleOwnerKey) throws NoSuchUserException, UserLookupException
  {
    // Always null here, so callers must accept a null owner DN unless a subclass overrides this.
    return null;  // default is not to do anything
  }

  //------------------------------------------------------------------------
  //Accessor Method.
  //It returns the default role category key.
  //------------------------------------------------------------------------

  public Object getDefaultRoleCategory()
  {
    return new Long(RoleManagerUtils.getDefaultRoleCategoryKey());
  }

  public boolean mustPreProcessRoleNamespaceAttribute()
  {
    // always true; subclass may override this to return false
    return true;
  }
}
