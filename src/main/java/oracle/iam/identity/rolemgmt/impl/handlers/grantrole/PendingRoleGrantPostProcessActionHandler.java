/*
 * Turns processed pending role grants into follow-up "RoleUser" orchestrations, returned as the
 * event's immediate changes. Both public execute methods wrap the list from the private execute in
 * an EventResult or BulkEventResult. The private method loads the user and role keys and reads the
 * DIRECT_GRANT_* parameters. Under an ADMIN context pushed for its duration and popped in finally,
 * it builds one CREATE orchestration per direct grant entry, or one MODIFY or DELETE orchestration
 * when the role is currently granted to the user. In a request flow it first stores a context
 * marker for later handlers.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class PendingRoleGrantPostProcessActionHandler
  implements PostProcessHandler {

  private static Set<String> operationSuppored = new HashSet<String>();

  static {
    operationSuppored.add("CREATE");
    operationSuppored.add("MODIFY");
    operationSuppored.add("DELETE");
  }

  public void initialize(HashMap<String, String> params) {
  }

  public boolean cancel(long processId, long eventId,
                        AbstractGenericOrchestration orchestration) {
    return false;
  }

  public void compensate(long processId, long eventId,
                         AbstractGenericOrchestration orchestration) {
  }

  /**
   * Returns an EventResult whose only content is the list of consequence orchestrations, which may
   * be empty.
   */
  public EventResult execute(long processId, long eventId,
                             Orchestration orchestration) {
    String METHOD_NAME = "execute";
    EventResult result = new EventResult();
    result.setImmediateChanges(execute(METHOD_NAME, processId, eventId, orchestration));
    return result;
  }

  public BulkEventResult execute(long processId, long eventId,
                                 BulkOrchestration orchestration) {
    String METHOD_NAME = "execute (bulk)";
    BulkEventResult result = new BulkEventResult();
    result.setImmediateChanges(execute(METHOD_NAME, processId, eventId, orchestration));
    return result;
  }

  @SuppressWarnings({"unchecked"})
  private List<Orchestration> execute(String METHOD_NAME, long processId, long eventId,
                                      AbstractGenericOrchestration orchestration) {
    RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId });
    // Mark the context as initiated from a request flow
    if (Utils.isRequestFlow()) {
      ContextManager.setValue("InitiatedFromRequestFlow", new ContextAwareString("true"), true);
    }
    
    List<Orchestration> consequences = new ArrayList<Orchestration>();
    List<String> userKeys = new ArrayList<String>();
    List<String> roleKeys = new ArrayList<String>();
    // userKeys and roleKeys are filled here and paired by index, before the ADMIN context is
    // pushed.
    RoleManagerUtils.loadKeys(userKeys, roleKeys, getClass().getName(), METHOD_NAME, orchestration);

    String operation = orchestration.getOperation();
    // The try/finally around everything after the push makes sure the ADMIN context is popped even
    // when a cast, lookup or index access throws.
    ContextManager.pushContext(null, ContextManager.ContextTypes.ADMIN, null);
    try {
    String relationType = "RoleUser";
    OrchestrationTarget trgt = new EntityOrchestration(relationType);
    
    // These lists are read without type or length checks. For CREATE, entry i of the users, roles
    // and attribute maps together describe one grant, so a shorter roles or attributes list throws
    // IndexOutOfBoundsException.
    List<String> directUserKeys = (List<String>)orchestration.getParameters().get("DIRECT_GRANT_USERS");
    List<String> directRoleKeys = (List<String>)orchestration.getParameters().get("DIRECT_GRANT_ROLES");
    List<Map<String, Serializable>> directRoleAttrs = (List<Map<String, Serializable>>)orchestration.getParameters().get("DIRECT_GRANT_ATTRS");
    
    if (operation.equalsIgnoreCase("CREATE")) {
      // Without DIRECT_GRANT_USERS, CREATE yields no consequences. Example: two direct users give
      // two orchestrations, each targeting one user, with the request id, request key and dates
      // taken from the matching attribute map.
      if(directUserKeys != null) {
        for(int i = 0;i < directUserKeys.size(); i++ ){
          Orchestration orch = new Orchestration(operation, true, trgt);
          orch.setTargetUserIds(new String[]{directUserKeys.get(i)});
          orch.addParameter("roleKey", directRoleKeys.get(i));
          orch.addParameter("userKey", directUserKeys.get(i));
          orch.addParameter(RoleManagerConstants.ROLE_GRANT_REQUEST_ID, directRoleAttrs.get(i).get(RoleManagerConstants.ROLE_GRANT_REQUEST_ID));
          orch.addParameter(RoleManagerConstants.ROLE_GRANT_REQUEST_KEY, directRoleAttrs.get(i).get(RoleManagerConstants.ROLE_GRANT_REQUEST_KEY));
          
          // The dates are passed on under their plain parameter names, not the pending-grant
          // attribute names.
          orch.addParameter("startDate", directRoleAttrs.get(i).get("startDate"));
          orch.addParameter("endDate", directRoleAttrs.get(i).get("endDate"));
          
          consequences.add(orch);
        }
      }
    } else if (operation.equalsIgnoreCase("MODIFY")) {
      // A bulk MODIFY yields nothing. The new orchestration copies all original parameters and
      // targets every loaded user, but the grant check looks only at the first role and user.
      if (orchestration instanceof Orchestration) {
        Orchestration orch = new Orchestration(operation, true, trgt);
        orch.setTargetUserIds(userKeys.toArray(new String[0]));
        orch.setParameter(orchestration.getParameters());
        
        RoleManagerInternal rmi = Platform.getService(RoleManagerInternal.class);
        
        try {
          // The consequence is added only when the role is already granted. A
          // UserMembershipException is logged as a warning and leaves no consequence instead of
          // failing the event.
          if (rmi.isRoleGranted(roleKeys.get(0), userKeys.get(0), false))
            consequences.add(orch);        
        } catch (UserMembershipException e) {
          String message = LRB.DEFAULT.getString("IAM-3050030");
          message += LRB.DEFAULT.getString("IAM-3050105", new Object[] { e.toString() });
          RoleManagerUtils.logger(Level.WARNING, this.getClass().getName(), METHOD_NAME, message);
        }
      }
    } else if (operation.equalsIgnoreCase("DELETE")) {
      // DELETE applies to single and bulk orchestrations alike, with the same first-pair grant
      // check and warning on UserMembershipException.
      Orchestration orch = new Orchestration(operation, true, trgt);
      orch.setTargetUserIds(userKeys.toArray(new String[0]));
      orch.setParameter(orchestration.getParameters());

      RoleManagerInternal rmi = Platform.getService(RoleManagerInternal.class);
      try {
        if (rmi.isRoleGranted(roleKeys.get(0), userKeys.get(0), false))
          consequences.add(orch);        
      } catch (UserMembershipException e) {
        String message = LRB.DEFAULT.getString("IAM-3050030");
        message += LRB.DEFAULT.getString("IAM-3050105", new Object[] { e.toString() });
        RoleManagerUtils.logger(Level.WARNING, this.getClass().getName(), METHOD_NAME, message);
      }

    }
    } finally {
      ContextManager.popContext();
    }
    return consequences;
  }

}
