/*
 * Runs before each intercepted certification service call and throws AccessDeniedException unless
 * the subclass's invokeAccessCheck allows the logged-in user the action from
 * getAuthorizationAction. The certification id comes from the first call argument and an optional
 * task UID from the second, and both go with the user key and action to invokeAccessCheck. A
 * denial carrying an assignee yields the exception form naming the task and the assignee's login;
 * other denials name the entity type and id.
 */
package oracle.iam.certification.impl.authorization;

import java.lang.reflect.Method;
import java.util.logging.Level;

import oracle.iam.certification.exception.AccessDeniedException;
import oracle.iam.platform.authopss.api.PolicyConstants;

import org.springframework.aop.MethodBeforeAdvice;

public abstract class CertificationAdviceBase
  implements MethodBeforeAdvice
{
  private static String CLASSNAME = CertificationAdviceBase.class.getName();
  
  public CertificationAdviceBase() {}
  
  public void before(Method method, Object[] args, Object target)
    throws AccessDeniedException
  {
    String METHODNAME = "before";
    if (LoggerHolder.LOGGER.isLoggable(Level.FINER))
    {
      String[] logArgs = { target.getClass().getName(), method.getName() };
      LoggerHolder.LOGGER.entering(CLASSNAME, "before", logArgs);
    }
    PolicyConstants.CertificationActions action = getAuthorizationAction();
    // Read outside the try, so a bad user key in the context propagates instead of becoming a
    // denial.
    Long subjectId = CertificationAuthorizationUtil.getLoggedInUserKey();
    
    CertificationAuthorizationResult result;
    try
    {
      CertificationAuthorizationUtil.checkCertificationAdviceTarget(target);
      
      // Throws InvalidArgumentException unless args[0] is a Long; the task UID may be absent or
      // null, giving a null taskUid.
      Long certificationId = CertificationAuthorizationUtil.getCertificationIdFromAdviceArgs(args);
      String taskUid = CertificationAuthorizationUtil.getTaskUidFromAdviceArgs(args);
      
      result = invokeAccessCheck(subjectId, certificationId, taskUid, action);
    }
    catch (Exception ex)
    {
      // Any failure, including a non-service target or bad arguments, becomes a plain
      // CERTIFICATION denial with no id or assignee, so the call is still refused.
      LoggerHolder.LOGGER.logp(Level.WARNING, CLASSNAME, "before", "IAM-8050011", ex);
      
      result = new AccessDeniedResult(subjectId, action, PolicyConstants.Resources.CERTIFICATION, null);
    }
    if ((result instanceof AccessDeniedResult))
    {
      AccessDeniedResult denyResult = (AccessDeniedResult)result;
      if (denyResult.hasReason()) {
        LoggerHolder.LOGGER.logp(Level.FINE, CLASSNAME, "before", denyResult.getReason(), denyResult.getReasonArgs());
      }
      AccessDeniedException ex;
      // Example: a result built with assignee key 42 takes this branch and reports the task id
      // plus the login looked up for key 42.
      if (denyResult.isWorkflowTaskAssignedToAnotherError()) {
        ex = new AccessDeniedException(CertificationAuthorizationUtil.getUserLoginIdFromKey(denyResult.getActorId()), denyResult.getDeniedAction(), denyResult.getTargetEntityId(), CertificationAuthorizationUtil.getUserLoginIdFromKey(denyResult.getAssigneeId()));
      } else {
        ex = new AccessDeniedException(CertificationAuthorizationUtil.getUserLoginIdFromKey(denyResult.getActorId()), denyResult.getDeniedAction(), denyResult.getTargetEntityType(), denyResult.getTargetEntityId());
      }
      LoggerHolder.LOGGER.throwing(CLASSNAME, "before", ex);
      throw ex;
    }
    LoggerHolder.LOGGER.exiting(CLASSNAME, "before");
  }
  
  abstract PolicyConstants.CertificationActions getAuthorizationAction();
  
  /**
   * Returning an AccessDeniedResult refuses the call; any other result lets it proceed.
   */
  abstract CertificationAuthorizationResult invokeAccessCheck(Long subjectId, Long certificationId, String taskUid, PolicyConstants.CertificationActions action);
}
