/*
 * Applies role-to-role relationship changes. execute gets the parent and child keys through
 * loadKeys, loads both role entities, and then adds, modifies or deletes the relation between them
 * through the EntityManager under the fixed relation type "RoleRole". Adding or deleting a
 * relation also flushes the "User" category of the platform cache, while modifying one does not.
 * Any exception is logged and rethrown as an event failure with one error code. loadKeys is public
 * and static, and turns single or list key parameters into two lists that pair up by index.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.rolerelationship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.resources.LRB;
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
import oracle.iam.platform.utils.cache.Cache;

public class RoleRelationshipActionHandler
  implements ActionHandler
{
  private static final String actionErrorCode = "IAM-3056103";
  /**
   * Operations this handler acts on; the lookup is case-sensitive, and any other operation gets
   * "FAILURE".
   */
  private static Set<String> operationSuppored = new HashSet();
  
  static
  {
    operationSuppored.add("CREATE");
    operationSuppored.add("MODIFY");
    operationSuppored.add("DELETE");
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
    try
    {
      OrchestrationTarget target = orchestration.getTarget();
      String relationType = target.getType();
      String operation = orchestration.getOperation();
      
      RoleManagerUtils.debug(getClass().getName(), "execute", "relation type = " + relationType);
      RoleManagerUtils.debug(getClass().getName(), "execute", "operation = " + operation);
      
      // The target's type is only logged; every relation call below uses "RoleRole" whatever the
      // target says.
      relationType = "RoleRole";
      if (!operationSuppored.contains(operation)) {
        // An unsupported operation returns "FAILURE" without throwing and without the
        // end-of-method log.
        return new ContextAwareString("FAILURE");
      }
      List<String> roleParentKeys = new ArrayList();
      List<String> roleChildKeys = new ArrayList();
      loadKeys(roleParentKeys, roleChildKeys, getClass().getName(), "execute", 
        orchestration);
      
      // Only the first parent and the first child are used, even when the lists hold several keys.
      Entity parentRole = RoleManagerUtils.getRoleEntity(roleParentKeys.get(0));
      Entity childRole = RoleManagerUtils.getRoleEntity(roleChildKeys.get(0));
      
      HashMap<String, Entity> participants = new HashMap();
      participants.put("parent", parentRole);
      participants.put("child", childRole);
      
      ContextAware retObj = null;
      HashMap<String, Object> params = new HashMap();
      
      EntityManager entityMgr = Platform.getService(EntityManager.class);
      if (operation.equalsIgnoreCase("CREATE"))
      {
        RoleManagerUtils.getRoleManagerInternal();
        // CREATE passes an empty attribute map.
        entityMgr.addRelation(relationType, participants, params);
        flushUserCaches();
      }
      else if (operation.equalsIgnoreCase("MODIFY"))
      {
        // For MODIFY the request parameters become relation attributes once the two key parameters
        // are removed, because those keys identify the participants.
        params = RoleManagerUtils.getParameters(orchestration);
        
        params.remove("roleParentKey");
        params.remove("roleChildKey");
        
        RoleManagerUtils.debug(getClass().getName(), "execute", "params = " + 
          params);
        entityMgr.modifyRelation(relationType, participants, params);
      }
      else if (operation.equalsIgnoreCase("DELETE"))
      {
        // DELETE passes null as the attributes.
        params = null;
        entityMgr.deleteRelation(relationType, participants, params);
        // flushUserCaches is declared to throw Exception; a failure here is caught and wrapped
        // like the others.
        flushUserCaches();
      }
      retObj = new ContextAwareString("SUCCESS");
      
      RoleManagerUtils.loggerEnd(getClass().getName(), "execute", 
        (Object)retObj.getObjectValue());
      return retObj;
    }
    catch (Exception e)
    {
      RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), "execute", 
        "IAM-3056103");
      throw RoleManagerUtils.createEventFailedException(e, 
        "execute", "IAM-3056103");
    }
  }
  
  public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration)
  {
    String METHOD_NAME = "execute (bulk)";
    
    RoleManagerUtils
      .loggerBegin(getClass().getName(), METHOD_NAME, 
      new Object[] { Long.valueOf(processId), Long.valueOf(eventId) });
    
    RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, "NOT IMPLEMENTED");
    
    return new BulkResult();
  }
  
  /**
   * Fills the caller's two lists with parent and child role keys. Keys are read only when
   * RELATION_ORCHESTRATION is ENTITY. The list parameters ("roleChildKeys", "roleParentKeys") take
   * precedence over the single-key ones, and a single child key is wrapped in a one-element list.
   * A single parent key is repeated once per child key so that the lists pair up by index: parent
   * P with children [C1, C2, C3] gives [P, P, P]. If either side is still missing, an IAM-3056118
   * event failure is thrown before the lists are touched.
   */
  public static void loadKeys(List<String> roleParentKeys, List<String> roleChildKeys, String CLASS_NAME, String METHOD_NAME, AbstractGenericOrchestration orchestration)
  {
    orchestration.getTarget();
    Object roleParentObj = null;
    Object roleChildObj = null;
    // With any other setting both values stay null, so the check below throws.
    if (RoleManagerUtils.RELATION_ORCHESTRATION == RoleManagerUtils.OrchType.ENTITY)
    {
      roleChildObj = RoleManagerUtils.getParameterValue(orchestration, "roleChildKeys");
      if (roleChildObj == null)
      {
        roleChildObj = RoleManagerUtils.getParameterValue(orchestration, "roleChildKey");
        if (roleChildObj != null)
        {
          String roleKey = (String)roleChildObj;
          ArrayList<String> tmp = new ArrayList();
          tmp.add(roleKey);
          roleChildObj = tmp;
        }
      }
      roleParentObj = RoleManagerUtils.getParameterValue(orchestration, "roleParentKeys");
      if (roleParentObj == null)
      {
        roleParentObj = RoleManagerUtils.getParameterValue(orchestration, "roleParentKey");
        if (roleParentObj != null)
        {
          // A single parent key is repeated once per child key
          String roleKey = (String)roleParentObj;
          int size = 1;
          if (roleChildObj != null)
          {
            // A child list read from "roleChildKeys" is cast to ArrayList; a wrapped single key is
            // always one.
            ArrayList<String> tmp = (ArrayList)roleChildObj;
            size = tmp.size();
          }
          ArrayList<String> tmp = new ArrayList();
          for (int i = 0; i < size; i++) {
            tmp.add(roleKey);
          }
          roleParentObj = tmp;
        }
      }
    }
    if ((roleParentObj == null) || (roleChildObj == null))
    {
      // The error message names the parameters expected for each side.
      Object[] errData = { "roleParentKey", "roleChildKeys" };
      String errCode = "IAM-3056118";
      String msg = LRB.DEFAULT.getString(errCode, errData);
      RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);
      throw RoleManagerUtils.createEventFailedException(METHOD_NAME, errCode,
        errData);
    }
    // The keys are appended rather than replacing existing entries, so callers pass empty lists,
    // as execute does.
    roleParentKeys.addAll((ArrayList)roleParentObj);
    roleChildKeys.addAll((ArrayList)roleChildObj);
    
    RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "roleParentKeys = " + 
      roleParentKeys);
    RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "roleChildKeys = " + 
      roleChildKeys);
  }
  
  /**
   * Flushes the "User" category of the platform cache instance; execute calls it after a relation
   * is added or deleted.
   */
  public void flushUserCaches()
    throws Exception {
    Cache cache = Cache.getInstance();
    cache.flushCategory("User");
  }
}
