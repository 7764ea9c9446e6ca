/*
 * Carries a role grant or revoke request for a batch of users as a managed asynchronous task. When
 * it runs, it turns the request into a single orchestration on the RoleUser entity and submits it
 * to the OrchestrationEngine. The constructor or the setters fill in the operation, user keys,
 * role keys, rule keys and policy-evaluation flag. execute reads these fields only at run time, so
 * any setter call must come before the task runs.
 */
package oracle.iam.identity.usermgmt.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.platform.Platform;
import oracle.iam.platform.async.ManagedAsyncTask;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class ASyncRoleGrantRevokeTask extends ManagedAsyncTask implements Serializable
{

  private static final long serialVersionUID = 1L;

  private static final String CATEGORY = "Rule Evaluation";

  private String operation;
  private ArrayList<String> userKeys;
  private ArrayList<Long> ruleKeys;
  private ArrayList<String> roles;
  private boolean roleGrantEvalPolicies;


  public ASyncRoleGrantRevokeTask(String operation, ArrayList<String> userKeys, ArrayList<String> roles,
      ArrayList<Long> ruleKeys, boolean roleGrantEvalPolicies)
  {
    this.operation = operation;
    this.userKeys = userKeys;
    this.ruleKeys = ruleKeys;
    this.roles = roles;
    this.roleGrantEvalPolicies = roleGrantEvalPolicies;
  }

  public void setOperation(String operation)
  {
    this.operation = operation;
  }

  public void setUserKeys(ArrayList<String> userKeys)
  {
    this.userKeys = userKeys;
  }

  public void setRuleKeys(ArrayList<Long> ruleKeys)
  {
    this.ruleKeys = ruleKeys;
  }

  public void setRoles(ArrayList<String> roles)
  {
    this.roles = roles;
  }

  public void setRoleGrantEvalPolicies(boolean roleGrantEvalPolicies)
  {
    this.roleGrantEvalPolicies = roleGrantEvalPolicies;
  }

  /**
   * The first user key identifies the task instance, so the user key list must hold at least one
   * entry; an empty list makes get(0) throw IndexOutOfBoundsException.
   */
  @Override
  public String getInstanceID()
  {
    return userKeys.get(0);
  }

  @Override
  public String getCategory()
  {
    return CATEGORY;
  }

  @Override
  public void execute()
  {
    final String METHOD_NAME = "execute";
    __.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "Processing AsyncTask for user with key:"
        + userKeys.get(0));

    // All users travel in one orchestration: the keys are set both as target user ids and as the
    // userKeys parameter, while roles, rule keys and the policy flag go in as named parameters.
    OrchestrationTarget target = new EntityOrchestration("RoleUser");
    Orchestration orch = new Orchestration(operation, true, target);

    orch.setTargetUserIds(userKeys.toArray(new String[0]));
    orch.addParameter("userKeys", userKeys);
    orch.addParameter("roleKeys", roles);
    orch.addParameter(RoleManagerConstants.ROLE_GRANT_RULE_KEY, ruleKeys);
    orch.addParameter("evaluate_policies", roleGrantEvalPolicies);

    __.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "Submitting " + operation
        + "orchestration request for user with key:" + userKeys.get(0));
    // The engine is looked up only when the task runs, not when the task is created.
    OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
    engine.orchestrate(orch);
  }

}
