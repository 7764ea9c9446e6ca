/*
 * Carries out the data change for role category orchestrations. The single-event execute reads the
 * operation, entity type and entity id from the orchestration, then creates, modifies or deletes
 * the entity through the platform EntityManager. On CREATE the new entity's ID is written back
 * into the orchestration target so the orchestration then refers to the created category. CREATE
 * and MODIFY return the entity's ID and DELETE returns the given id. An operation outside the
 * supported set gets a "FAILURE" string rather than an exception, while any exception raised
 * during the work is logged and rethrown as an event failure.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.rolecategory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class RoleCategoryActionHandler
  implements ActionHandler
{
  /**
   * Operations this handler acts on; the lookup is case-sensitive, although the branches below
   * compare ignoring case.
   */
  private static Set<String> operationsSupported = new HashSet<String>();
  
  static
  {
    operationsSupported.add("CREATE");
    operationsSupported.add("MODIFY");
    operationsSupported.add("DELETE");
  }
  
  public void initialize(HashMap<String, String> parameters) {}
  
  public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    return false;
  }
  
  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {}
  
  public ContextAware execute(long processId, long eventId, Orchestration orchestration)
  {
    String METHOD_NAME = "execute";
    
    RoleManagerUtils
      .loggerBegin(getClass().getName(), "execute", 
      new Object[] { Long.valueOf(processId), Long.valueOf(eventId) });
    
    ContextAware retObj = null;
    try
    {
      OrchestrationTarget target = orchestration.getTarget();
      String entityType = target.getType();
      
      String operation = orchestration.getOperation();
      String entityId = target.getEntityId();
      
      RoleManagerUtils.debug(getClass().getName(), "execute", "entity type = " + entityType);
      RoleManagerUtils.debug(getClass().getName(), "execute", "operation = " + operation);
      RoleManagerUtils.debug(getClass().getName(), "execute", "entityId = " + entityId);
      // An unsupported operation returns early with "FAILURE" and so skips the end-of-method log
      // call.
      if (!operationsSupported.contains(operation)) {
        return new ContextAwareString("FAILURE");
      }
      if ((operation.equalsIgnoreCase("CREATE")) || 
        (operation.equalsIgnoreCase("MODIFY")))
      {
        // The request parameters are passed whole to the entity manager as the entity's attribute
        // values.
        HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
        
        RoleManagerUtils.debug(getClass().getName(), "execute", "params = " + params);
        
        EntityManager entityMgr = Platform.getService(EntityManager.class);
        
        Entity entity = null;
        if (operation.equalsIgnoreCase("CREATE"))
        {
          entity = entityMgr.createEntity(entityType, params);
          // Stores the generated key on the target, so later steps of the orchestration see the id
          // of the category just created.
          target.setEntityId(entity.getID());
        }
        else if (operation.equalsIgnoreCase("MODIFY"))
        {
          entity = entityMgr.modifyEntity(entityType, entityId, params);
        }
        // CREATE and MODIFY return from here, so only DELETE reaches the log and return after the
        // try block.
        retObj = new ContextAwareString(entity.getID());
        
        RoleManagerUtils.loggerEnd(getClass().getName(), 
          "execute", (Object)retObj.getObjectValue());
        
        return retObj;
      }
      if (operation.equalsIgnoreCase("DELETE"))
      {
        EntityManager entityMgr = Platform.getService(EntityManager.class);
        entityMgr.deleteEntity(entityType, entityId, true);
        retObj = new ContextAwareString(entityId);
      }
    }
    catch (Exception e)
    {
      // Every failure, whichever call raised it, is reported under this single error code and
      // wrapped in an event failure exception.
      String errCode = "IAM-3056101";
      RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), "execute", errCode);
      throw RoleManagerUtils.createEventFailedException(e, "execute", errCode);
    }
    RoleManagerUtils.loggerEnd(getClass().getName(), "execute", retObj);
    
    return retObj;
  }
  
  public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration)
  {
    return null;
  }
}
