package oracle.iam.ida.impl.authorization;

import java.lang.reflect.Method;
import java.util.logging.Level;

import oracle.iam.ida.api.IDAWorkflowCallbackService;
import oracle.iam.ida.exception.AccessDeniedException;
import oracle.iam.ida.exception.InvalidArgumentException;
import oracle.iam.platform.authopss.api.PolicyConstants;

import org.springframework.aop.MethodBeforeAdvice;

/**
 * 
 * The IDAWorkflowCallbackAdvice advices on the IDAWorkflowCallback methods.
 * 
 */
public final class IDAWorkflowCallbackAdvice extends AuthorizationAdviceBase implements MethodBeforeAdvice
{
    private static final String CLASSNAME = IDAWorkflowCallbackAdvice.class.getName();
    
    /**
     * Spring configurable data member to store a reference on the IDA authorization engine instance.
     */
    private IDAAuthorizationEngine authorizationEngine;

    /* (non-Javadoc)
     * @see org.springframework.aop.MethodBeforeAdvice#before(java.lang.reflect.Method, java.lang.Object[], java.lang.Object)
     */
    @Override
    public void before(Method method, Object[] args, Object target)
        throws AccessDeniedException, InvalidArgumentException
    {
        final String METHODNAME = "before";
        if (IDAAuthorizationUtil.logger.isLoggable(Level.FINER))
        {
            String[] logArgs = {target.getClass().getName(), method.getName()} ;
            IDAAuthorizationUtil.logger.entering(CLASSNAME, METHODNAME, logArgs);
        }
                    
        /******************************************************************************/
        /****** Pre-condition checking **/
        /******************************************************************************/
        
        // Checks target is implemented on the IDAWorkflowCallbackService API.
        final Class targetClass = IDAWorkflowCallbackService.class;
        // Runs before the argument check so a wrongly wired target is reported instead of an
        // argument error.
        checkAdviceTargetType(target, targetClass);
                
        // Checks the first argument, the policy violation id, is not null, and is a String.
        final String policyViolationId = checkAdviceArgumentRuntimeType(method, args, 0, true, String.class);
        
        /******************************************************************************/
        /****** Perform Authorization Checking **/
        /******************************************************************************/
        final PolicyConstants.IdentityAuditPolicyViolationActions action = PolicyConstants.IdentityAuditPolicyViolationActions.ASSIGN;
        final PolicyConstants.Resources targetEntityType = PolicyConstants.Resources.IDENTITY_AUDIT_POLICY_VIOLATION;
        // Every advised callback method is checked as an ASSIGN, whatever its name.
        authorizationEngine.loginUserHasAccess(targetEntityType, policyViolationId, action);
                        
        IDAAuthorizationUtil.logger.exiting(CLASSNAME, METHODNAME);
    }

    /* (non-Javadoc)
     * @see oracle.iam.ida.impl.authorization.AuthorizationAdviceBase#getClassName()
     */
    @Override
    String getClassName()
    {
        return CLASSNAME;
    }    
    
    /**
     * Spring configuration detail - 
     * setter to inject IDAAuthorizationEngine instance
     * @param authorizationEngine
     */
    public void setAuthorizationEngine( IDAAuthorizationEngine authorizationEngine )
    {
        this.authorizationEngine = authorizationEngine;
    }

}
