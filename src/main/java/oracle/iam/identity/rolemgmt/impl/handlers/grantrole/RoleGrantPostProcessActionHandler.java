/*
 * Runs after role grant orchestrations: the single and bulk entry points both call one shared
 * method that checks the operation, loads user and role keys, and decides whether access policies
 * should be evaluated. A CREATE may evaluate policies as a grant. When the context holds a request
 * id whose request has an orchestration id, a CREATE also stores an empty event result for the
 * current process under the polling handler name. A DELETE writes changelog entries for the roles
 * listed as having rules and may evaluate policies with isRoleGrant false. Any exception is logged
 * and rethrown as an event failure.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.util.DynamicEvaluationChangelogHelper;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platformservice.api.PlatformService;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.vo.Request;

public class RoleGrantPostProcessActionHandler implements PostProcessHandler
{
    /**
     * Context key read on CREATE to find the request behind this grant.
     */
    protected static final String REQUEST_ID = "requestId";
    /**
     * Handler name under which an empty EventResult is stored for the process when the request has
     * an orchestration id.
     */
    protected static final String ASYNC_HANDLER = "PendingRoleGrantPostProcessPollingHandler";   
    
    @Override
    public void initialize(HashMap<String, String> config)
    {
    }

    /**
     * Always returns false, so this handler reports that nothing was cancelled.
     */
    @Override
    public boolean cancel(long processId, long eventId,
            AbstractGenericOrchestration orchestration)
    {              
        return false;
    }

    /**
     * Empty, so no rollback work happens in this handler.
     */
    @Override
    public void compensate(long processId, long eventId,
            AbstractGenericOrchestration orchestration)
    {        
    }

   
    @Override
    public EventResult execute(long processId, long eventId,
            Orchestration orchestration)
    {
       String methodName = "execute";
       // The shared method's BulkEventResult is returned where an EventResult is expected, which
       // compiles because BulkEventResult is a subtype of EventResult.
       return execute(methodName, processId, eventId, orchestration);
    }

    @Override
    public BulkEventResult execute(long processId, long eventId,
            BulkOrchestration orchestration)
    {
       String methodName = "execute (bulk)";
       return execute(methodName, processId, eventId, orchestration);
    }
    
    /**
     * Shared body for both entry points; the returned result is never filled, so callers learn of
     * failure only through the thrown exception.
     */
    public BulkEventResult execute(String methodName, long processId, 
                                   long eventId, AbstractGenericOrchestration orchestration) 
    { 
       RoleManagerUtils.loggerBegin(getClass().getName(), methodName, new Object[]{processId, eventId });
       
       BulkEventResult result = new BulkEventResult();

       try 
       {
          OrchestrationTarget target = orchestration.getTarget();
          String relationType = target.getType();
          String operation = orchestration.getOperation();
          RoleManagerUtils.debug(getClass().getName(), methodName, "relation type = " + relationType);
          RoleManagerUtils.debug(getClass().getName(), methodName, "operation = " + operation);
          relationType = "RoleUser";
          // support CREATE & MODIFY & DELETE operation
          if (!operationSuppored.contains(operation))
          {
             throw RoleManagerUtils.createValidationFailedException("IAM-3056116", 
                                                              new Object[]{operation});
          }                   
          List<String> userKeys = new ArrayList<String>();
          List<String> roleKeys = new ArrayList<String>();
          // Fills both lists from the orchestration before any branch uses them.
          RoleManagerUtils.loadKeys(userKeys, roleKeys, getClass().getName(), methodName, orchestration);               
          // Starts from the overridable default, which is true here; only an explicit false
          // parameter turns evaluation off.
          boolean evaluatePolicies = defaultForEvaluateAccessPolicies();
          HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
          Object tmp = params.get("evaluate_policies");
          if (tmp != null)
          {
             // Only a Boolean false or the exact string "false" disables evaluation; "FALSE", "no"
             // or any other type leaves the default in place.
             if  (tmp instanceof Boolean && tmp.equals(false))
             {
                evaluatePolicies = false;
             } else if (tmp instanceof String && tmp.equals("false"))
             {
                evaluatePolicies = false;
             }
          }  
          // evaluatePolicies is logged and decides whether the CREATE and DELETE branches
          // call evaluateAccessPolicies.
          RoleManagerUtils.debug(getClass().getName(), methodName, "evaluatePolicies = " + evaluatePolicies);
          if (operation.equalsIgnoreCase("CREATE")) 
          {
             // The mere presence of the UpdateRequestToPending key skips evaluation, whatever its
             // value.
             if (evaluatePolicies && !params.containsKey("UpdateRequestToPending")) {
                 evaluateAccessPolicies(userKeys, roleKeys, true);
             }
             String reqId = (String) ContextManager.getValue(REQUEST_ID);
             Long pendingProcessId = null;
             Request request = null;               
             // A null or empty request id skips the lookup, leaving pendingProcessId null, so no
             // event result is stored.
             if (null!=reqId && !"".equals(reqId))
             {
                RequestService requestService = Platform.getService(RequestService.class);
                request = requestService.getBasicRequestData(reqId);                    
                pendingProcessId = request.getOrchID();
             }
             if (pendingProcessId!=null)
             {
                EventResult er = new EventResult();
                PlatformService ps = Platform.getService(PlatformService.class);
                // Records a fresh, empty EventResult for this process under the polling handler
                // name.
                ps.setEventResult(processId, ASYNC_HANDLER, er);
             }
          } else if (operation.equalsIgnoreCase("MODIFY")) 
          {
             // nothing to do for MODIFY
          } else if (operation.equalsIgnoreCase("DELETE"))
          {
             // A value that is not a list makes this cast throw, and the catch below turns that
             // into an event failure.
             List<String> rolesWithRulesList =  (List<String>) params.get("ROLES_WITH_RULES");
             if(rolesWithRulesList != null && rolesWithRulesList.size() != 0){
                 // Writes one ROLE_USER changelog entry per listed role key, so a key listed twice
                 // gets two entries.
                 for (String roleKey : rolesWithRulesList) {
                    // Create changelog
                    DynamicEvaluationChangelogHelper.createChangelogEntry(roleKey, DynamicEvaluationChangelogHelper.RelationType.ROLE_USER);
                 }
              }
             // On DELETE, evaluation runs with isRoleGrant false when evaluatePolicies is set.
             if (evaluatePolicies)
             evaluateAccessPolicies(userKeys, roleKeys, false);              
          }          
       } catch (Exception e)
       {   
          String errCode = "IAM-3056114";
          RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), methodName, errCode);
          throw RoleManagerUtils.createEventFailedException(e, methodName, errCode);
       }
       RoleManagerUtils.loggerEnd(getClass().getName(), methodName, result);
       return result;
    }
    
    /**
     * Subclasses can override this to change whether policies are evaluated when no parameter is
     * given.
     */
    public boolean defaultForEvaluateAccessPolicies()
    {
       return true;
    }

    /**
     * Overridable hook that passes straight to the utility; CREATE calls it with isRoleGrant true
     * and DELETE with false.
     */
    protected void evaluateAccessPolicies(List<String> userKeys, List<String> roleKeys, boolean isRoleGrant)
        throws Exception
    {
        RoleManagerUtils.evaluateAccessPolicies(userKeys, roleKeys, isRoleGrant);
    }
    
    /**
     * Read by the validation check in execute; filled once by the static block below.
     */
    private static Set<String> operationSuppored = new HashSet<String>();
    static 
    {
       operationSuppored.add("CREATE");
       operationSuppored.add("MODIFY");
       operationSuppored.add("DELETE");
    }

}
