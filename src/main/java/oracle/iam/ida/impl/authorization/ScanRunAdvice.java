/*
 * Spring before-advice that runs an authorization check before each intercepted ScanRunManager
 * method, choosing the check by the method's name. Most branches first validate an argument with
 * the base-class type check, sometimes resolve a scan token to a scan run identifier, and then ask
 * the injected authorization engine about a resource, an optional entity identifier and an action.
 * Method names with no branch are rejected with an InvalidArgumentException, so the target method
 * never runs. The engine must be set through setAuthorizationEngine before any call to before.
 */
package oracle.iam.ida.impl.authorization;

import java.lang.reflect.Method;
import java.util.logging.Level;

import oracle.iam.ida.api.ScanRunManager;
import oracle.iam.ida.exception.InvalidArgumentException;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.authopss.api.PolicyConstants.IdentityAuditPolicyActions;
import oracle.iam.platform.authopss.api.PolicyConstants.IdentityAuditScanRunActions;
import oracle.iam.platform.authopss.api.PolicyConstants.Resources;
import oracle.iam.platform.authopss.api.PolicyConstants.RoleActions;
import oracle.iam.request.vo.RequestData;

import org.springframework.aop.MethodBeforeAdvice;

/**
 * Authorization advice for Scan Engine services.
 */
public
class ScanRunAdvice
  extends AuthorizationAdviceBase
  implements MethodBeforeAdvice {
  
  /**
   * Used as the source class in every logger entering, throwing and exiting call, and returned to
   * the base class by getClassName.
   */
  private static final String CLASSNAME = ScanRunAdvice.class.getName();
  /**
   * Every advised target must match this type, and its name goes into the unknown-method exception
   * data.
   */
  private final Class targetClass = ScanRunManager.class;

  /**
   * Null until setAuthorizationEngine runs; every recognized branch of before dereferences it.
   */
  private IDAAuthorizationEngine authorizationEngine;

  /**
   * Default ScanRunAdvice constructor
   */
  public ScanRunAdvice() {
    super();
  }

  /**
   * Authorize the invocation of the ScanRunManager method specified by the
   * intercepted MethodInvocation instance.
   *
   * @param method The intercepted method.
   * @param args The intercepted method's parameters.
   * @param target The target object of the interception.
   */
  @Override
  public void before(final Method method, final Object[] args, final Object target)
    throws Throwable {
    final String METHODNAME = "before";

    // The parameter array is built only when FINER logging is enabled; it reads target's class
    // before the type check below.
    if (IDAAuthorizationUtil.logger.isLoggable(Level.FINER)) {
      String[] p = {target.getClass().getName(), method.getName()};
      IDAAuthorizationUtil.logger.entering(CLASSNAME, METHODNAME, p);
    }

    // The target type is checked before any argument is inspected, so a wrong target fails before
    // any engine call.
    checkAdviceTargetType(target, targetClass);

    String targetMethodName = method.getName();
    if ("createAccessRequestPreventivePreviewScan".equals(targetMethodName)) {
      // Argument 0 is checked as RequestData and cast; the result is passed on to the engine.
      RequestData requestData = (RequestData) checkAdviceArgumentRuntimeType(method, args, 0, true,
                                                                      RequestData.class);

      // This preview is authorized by whether the user may submit this request, not by the
      // scan-run CREATE permission the other preview branches use.
      authorizationEngine.loginUserCanSubmitRequest(requestData);
    } else if ("createDetectivePreviewScan".equals(targetMethodName)) {
      authorizationEngine.loginUserHasAccess(Resources.IDENTITY_AUDIT_SCAN_RUN,
                                             null,
                                             IdentityAuditScanRunActions.CREATE);
    } else if ("createDetectiveScan".equals(targetMethodName)) {
      authorizationEngine.loginUserHasAccess(Resources.IDENTITY_AUDIT_SCAN_RUN,
                                             null,
                                             IdentityAuditScanRunActions.CREATE);
    } else if ("createRoleLCMPreventivePreviewScan".equals(targetMethodName)) {
      Role role = (Role) checkAdviceArgumentRuntimeType(method, args, 0, true, Role.class);
      // Argument 1 is checked with the flag set to false, and the code below handles a null result
      // as "no request".
      String requestId = (String) checkAdviceArgumentRuntimeType(method, args, 1, false, String.class);

      if (null == requestId) {
        String entityId = role.getEntityId();
        // A role without an entity id is new, so it needs CREATE on ROLE with a null id; a role
        // with id "42" needs MODIFY on role "42".
        RoleActions action = (null == entityId) ? RoleActions.CREATE : RoleActions.MODIFY;

        authorizationEngine.loginUserHasAccess(Resources.ROLE, entityId, action);
      } else {
        // With a request id, access is checked against that request and role instead of the role
        // resource.
        authorizationEngine.loginUserHasRoleRequestAccess(requestId, role);
      }
    } else if ("createRolePreventivePreviewScan".equals(targetMethodName)) {
      authorizationEngine.loginUserHasAccess(Resources.IDENTITY_AUDIT_SCAN_RUN,
                                             null,
                                             IdentityAuditScanRunActions.CREATE);
    } else if ("createUserPreventivePreviewScan".equals(targetMethodName)) {
      // The argument's type is validated, but the check below uses only the generic scan-run
      // CREATE permission.
      checkAdviceArgumentRuntimeType(method, args, 0, true, RequestData.class);

      authorizationEngine.loginUserHasAccess(Resources.IDENTITY_AUDIT_SCAN_RUN,
                                             null,
                                             IdentityAuditScanRunActions.CREATE);
    } else if ("deleteByScanToken".equals(targetMethodName)) {
      String scanToken = (String) checkAdviceArgumentRuntimeType(method, args, 0, true,
                                                                 String.class);
      // Callers pass only a token, so it is resolved to the scan run entity id to check permission
      // on that specific run.
      String scanRunId = authorizationEngine.getScanRunEntityIdByToken(scanToken);

      authorizationEngine.loginUserHasAccess(Resources.IDENTITY_AUDIT_SCAN_RUN,
                                             scanRunId,
                                             IdentityAuditScanRunActions.DELETE);
    } else if ("findPolicyScanRuns".equals(targetMethodName)) {
      String policyId = (String) checkAdviceArgumentRuntimeType(method, args, 0, true,
                                                                String.class);

      // Listing scan runs for a policy is authorized against the policy itself, with VIEW_SEARCH
      // on that policy id.
      authorizationEngine.loginUserHasAccess(Resources.IDENTITY_AUDIT_POLICY,
                                             policyId,
                                             IdentityAuditPolicyActions.VIEW_SEARCH);
    } else if ("findPolicyViolations".equals(targetMethodName)) {
      String scanRunId = (String) checkAdviceArgumentRuntimeType(method, args, 0, true,
                                                                 String.class);

      authorizationEngine.loginUserHasAccess(Resources.IDENTITY_AUDIT_SCAN_RUN,
                                             scanRunId,
                                             IdentityAuditScanRunActions.VIEW_SEARCH);
    } else if ("getDetails".equals(targetMethodName)) {
      String scanRunId = (String) checkAdviceArgumentRuntimeType(method, args, 0, true,
                                                                 String.class);

      authorizationEngine.loginUserHasAccess(Resources.IDENTITY_AUDIT_SCAN_RUN,
                                             scanRunId,
                                             IdentityAuditScanRunActions.VIEW_SEARCH);
    } else if ("search".equals(targetMethodName)) {
      authorizationEngine.loginUserHasAccess(Resources.IDENTITY_AUDIT_SCAN_RUN,
                                             null,
                                             IdentityAuditScanRunActions.VIEW_SEARCH);
    } else if ("stopDetectivePreviewScan".equals(targetMethodName)) {
      String scanToken = (String) checkAdviceArgumentRuntimeType(method, args, 0, true,
                                                                 String.class);
      String scanRunId = authorizationEngine.getScanRunEntityIdByToken(scanToken);

      // Stopping a preview scan requires CREATE on the resolved scan run, not DELETE as in
      // deleteByScanToken.
      authorizationEngine.loginUserHasAccess(Resources.IDENTITY_AUDIT_SCAN_RUN,
                                             scanRunId,
                                             IdentityAuditScanRunActions.CREATE);
    } else {
      // Any method without a branch, including one newly added to ScanRunManager, ends here; a new
      // method needs its own branch above.
      String[] data = {targetClass.getName(), method.getName()};
      InvalidArgumentException ex = new InvalidArgumentException("IAM-8140008", data);
      IDAAuthorizationUtil.logger.throwing(CLASSNAME, METHODNAME, ex);

      throw ex;
    }

    // Reached only when no branch threw, so the exit is logged only on successful authorization.
    IDAAuthorizationUtil.logger.exiting(CLASSNAME, METHODNAME);
  }

  /**
   * Provide the class name particular to custom exception messages.
   * This method is called by the base class.
   *
   * @return The class name of the container.
   */
  @Override
  String getClassName() {
    return CLASSNAME;
  }

  /**
   * Set the AuthorizationEngine associated with this advice.
   *
   * @param authorizationEngine The target IDAAuthorizationEngine.
   */
  public void setAuthorizationEngine(final IDAAuthorizationEngine authorizationEngine) {
    // Must be called before the advice intercepts anything, or before fails on the null engine.
    this.authorizationEngine = authorizationEngine;
  }
}
