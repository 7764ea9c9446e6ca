/*
 * Spring before-advice that checks a user entity before a PolicyViolationManager call runs. The
 * method name is never examined, so every advised method is treated the same. Argument 0 must be
 * the user's ID string. The login user needs VIEW_SEARCH on that user. The engine must be injected
 * through the setter first.
 */
package oracle.iam.ida.impl.authorization;

import java.lang.reflect.Method;
import java.util.logging.Level;

import oracle.iam.ida.api.PolicyViolationManager;
import oracle.iam.ida.exception.AccessDeniedException;
import oracle.iam.ida.exception.InvalidArgumentException;
import oracle.iam.platform.authopss.api.PolicyConstants;

import org.springframework.aop.MethodBeforeAdvice;

/**
 * View policy violations for entity authorization to the IdentityAuditPolicyViolation-related functionality.
 */
public final class PolicyViolationsForEntityViewAdvice
    extends AuthorizationAdviceBase
    implements MethodBeforeAdvice {

    /**
     * This class name.
     */
    private static String CLASSNAME = PolicyViolationsForEntityViewAdvice.class.getName();

    /**
     * Authorization engine.
     */
    private IDAAuthorizationEngine authorizationEngine;

    //
    // MethodBeforeAdvice
    //

    /**
     * {@inheritDoc}
     *
     * @exception InvalidArgumentException if an argument has an unexpected value
     */
    public void before(
        final Method    method,
        final Object [] args,
        final Object    target)
        throws AccessDeniedException,
               InvalidArgumentException {

        // Method name reported in the entering and exiting log records.
        final String METHODNAME = "before";

        // Log ENTRY
        if (IDAAuthorizationUtil.logger.isLoggable(Level.FINER)) {
            // Built only when FINER logging is enabled.
            final String [] logArgs = {
                target.getClass().getName(),
                method.getName()
            };
            IDAAuthorizationUtil.logger.entering(CLASSNAME, METHODNAME, logArgs);
        }

        // Check authorization.
        final Class targetClass = PolicyViolationManager.class;
        // Fails if the advice wraps anything other than a PolicyViolationManager.
        checkAdviceTargetType(target, targetClass);
        // Argument 0 identifies the user whose violations are requested, not a violation.
        final String targetEntityId = (String)checkAdviceArgumentRuntimeType(method, args, /*arg0*/ 0, true, String.class);
        // Authorization targets the user resource, not a policy violation resource.
        final PolicyConstants.Resources targetEntityType = PolicyConstants.Resources.USER;
        final PolicyConstants.UserActions action = PolicyConstants.UserActions.VIEW_SEARCH;
        // Nothing is returned, so a denial must come back as an exception.
        this.authorizationEngine.loginUserHasAccess(targetEntityType, targetEntityId, action);

        // Log EXIT
        IDAAuthorizationUtil.logger.exiting(CLASSNAME, METHODNAME);
    }

    /// Implementation details /////////////////////////////////////////////////////////////////////

    // AuthorizationAdviceBase

    @Override
    String getClassName() {
        // Class name supplied to AuthorizationAdviceBase.
        return CLASSNAME;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // JavaBeans property setters

    /**
     * Sets the authorization engine.
     * @param authorizationEngine authorization engine
     */
    public void setAuthorizationEngine(IDAAuthorizationEngine authorizationEngine) {
        // Until this is set, the engine call in before throws NullPointerException.
        this.authorizationEngine = authorizationEngine;
    }
}
