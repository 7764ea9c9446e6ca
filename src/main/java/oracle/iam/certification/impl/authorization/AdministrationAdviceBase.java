/*
 * Runs before each intercepted administration call and throws AccessDeniedException unless the
 * logged-in user may perform the action a subclass names through getAuthorizationAction. It checks
 * that the target is an administration service, asks the authorization service from
 * platformServices about the user key, the CERTIFICATION resource and that action, and converts
 * the answer into an allowed or denied result. setPlatformServices must run before any intercepted
 * call; otherwise the null wrapper fails inside the try and the call is denied.
 */
package oracle.iam.certification.impl.authorization;

import java.lang.reflect.Method;
import java.util.logging.Level;

import oracle.iam.certification.exception.AccessDeniedException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;

import org.springframework.aop.MethodBeforeAdvice;

public abstract class AdministrationAdviceBase implements MethodBeforeAdvice {
  private static String CLASSNAME = AdministrationAdviceBase.class.getName();
  
  private PlatformServicesWrapper platformServices;
  
  public AdministrationAdviceBase() {}
  
  public void before(Method method, Object[] args, Object target)
    throws AccessDeniedException, InvalidArgumentException
  {
    String METHODNAME = "before";
    if (LoggerHolder.LOGGER.isLoggable(Level.FINER))
    {
      String[] logArgs = { target.getClass().getName(), method.getName() };
      LoggerHolder.LOGGER.entering(CLASSNAME, "before", logArgs);
    }
    PolicyConstants.CertificationActions action = getAuthorizationAction();
    PolicyConstants.Resources targetEntityType = PolicyConstants.Resources.CERTIFICATION;
    // Read outside the try, so a missing or non-numeric user key in the context propagates as its
    // own exception rather than becoming a denial.
    Long subjectId = CertificationAuthorizationUtil.getLoggedInUserKey();
    
    CertificationAuthorizationResult result;
    try
    {
      CertificationAuthorizationUtil.checkAdministrationAdviceTarget(target);
      
      AuthorizationService authOpss = this.platformServices.getAuthorizationService();
      
      AuthorizationResult authOpssResult = authOpss.hasAccess(subjectId.toString(), targetEntityType, action);
      
      result = CertificationAuthorizationResult.fromAuthorizationResult(authOpssResult, subjectId, action, targetEntityType, null);
    }
    catch (Exception ex)
    {
      // Any failure above, including a target that is not an administration service, is logged and
      // turned into a plain denial with no entity id, so the call is still refused.
      LoggerHolder.LOGGER.logp(Level.WARNING, CLASSNAME, "before", "IAM-8050011", ex);
      
      result = new AccessDeniedResult(subjectId, action, PolicyConstants.Resources.CERTIFICATION, null);
    }
    if ((result instanceof AccessDeniedResult))
    {
      AccessDeniedResult denyResult = (AccessDeniedResult)result;
      if (denyResult.hasReason()) {
        LoggerHolder.LOGGER.logp(Level.FINE, CLASSNAME, "before", denyResult.getReason(), denyResult.getReasonArgs());
      }
      // The actor key is turned back into an upper-case login; the entity id stays null unless the
      // service's deny details supplied one.
      AccessDeniedException ex = new AccessDeniedException(CertificationAuthorizationUtil.getUserLoginIdFromKey(denyResult.getActorId()), denyResult.getDeniedAction(), denyResult.getTargetEntityType(), denyResult.getTargetEntityId());
      
      LoggerHolder.LOGGER.throwing(CLASSNAME, "before", ex);
      throw ex;
    }
    LoggerHolder.LOGGER.exiting(CLASSNAME, "before");
  }
  
  abstract PolicyConstants.CertificationActions getAuthorizationAction();
  
  public void setPlatformServices(PlatformServicesWrapper platformServices)
  {
    this.platformServices = platformServices;
  }
}
