/*
 * Post-process handler that, after a role relationship event, asks the access policy service to
 * flag the members of a role for policy re-evaluation. The single-event execute reads the child
 * role key from the orchestration parameters and passes it to the service's batch call. A failure
 * is logged and rethrown as an event failure under one error code. The bulk execute returns an
 * empty result and compensate only logs, while cancel and initialize do nothing.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.rolerelationship;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.accesspolicy.api.AccessPolicyServiceInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class MarkUsersEvalRelationshipActionHandler
  implements PostProcessHandler
{
  private static final String actionErrorCode = "IAM-3056115";
  /**
   * Class name used as the logger source in the log calls.
   */
  private static final String CLASSNAME = MarkUsersEvalRelationshipActionHandler.class.getName();
  
  private static Set<String> operationsSupported = new HashSet<String>();
  
  static
  {
    operationsSupported.add("CREATE");
    operationsSupported.add("MODIFY");
    operationsSupported.add("MODIFY_RULE");
    operationsSupported.add("DELETE");
  }
  
  public EventResult execute(long processId, long eventId, Orchestration
    orchestration)
  {
    String METHOD_NAME = "execute";
    
    RoleManagerUtils
      .loggerBegin(CLASSNAME, "execute", 
      new Object[] { Long.valueOf(processId), Long.valueOf(eventId) });
    
    // The result stays empty; success is signalled by returning normally.
    EventResult result = new EventResult();
    
    HashMap params = orchestration.getParameters();
    // Read from the raw parameter map; a missing parameter yields null, which is passed to the
    // service unchanged.
    String roleKey = (String)params.get("roleChildKey");
    
    AccessPolicyServiceInternal accessPolicyServiceInternal = Platform.getService(
      AccessPolicyServiceInternal.class);
    try
    {
      // The role key is the only input, and the service decides which members are flagged.
      accessPolicyServiceInternal.setPolicyEvaluationRequiredForRoleMembersBatch(roleKey);
    }
    catch (Exception e)
    {
      RoleManagerUtils.logger(Level.SEVERE, CLASSNAME, "execute", "IAM-3056115");
      
      throw RoleManagerUtils.createEventFailedException(e, "execute", "IAM-3056115");
    }
    RoleManagerUtils.loggerEnd(CLASSNAME, "execute", result);
    
    return result;
  }
  
  public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration)
  {
    String METHOD_NAME = "execute (bulk)";
    
    RoleManagerUtils
      .loggerBegin(CLASSNAME, METHOD_NAME, 
      new Object[] { Long.valueOf(processId), Long.valueOf(eventId) });
    
    // Bulk events get an empty result and no members are marked.
    BulkEventResult result = new BulkEventResult();
    
    RoleManagerUtils.loggerEnd(CLASSNAME, METHOD_NAME, result);
    
    return result;
  }
  
  public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    // Returning false reports that this handler does not cancel the event.
    return false;
  }
  
  public void initialize(HashMap<String, String> parameters) {}
  
  public void compensate(long processId, long eventId, AbstractGenericOrchestration
    orchestration)
  {
    String METHOD_NAME = "compensate";
    
    RoleManagerUtils
      .loggerBegin(CLASSNAME, METHOD_NAME, 
      new Object[] { Long.valueOf(processId), Long.valueOf(eventId) });
    
    RoleManagerUtils.loggerEnd(CLASSNAME, METHOD_NAME);
  }
  
  private static void logout(OIMInternalClient oimClient, String loggedInUser)
  {
    String METHOD_NAME = "logout";
    try
    {
      oimClient.signatureLogin(loggedInUser);
    }
    catch (Exception e)
    {
      RoleManagerUtils.logger(Level.SEVERE, 
        "oracle.iam.identity.rolemgmt.impl.handlers.rolerelationship.MarkUsersEvalRelationshipActionHandler", 
        METHOD_NAME, e.getMessage());
    }
    finally
    {
      oimClient.logout();
    }
  }
}
