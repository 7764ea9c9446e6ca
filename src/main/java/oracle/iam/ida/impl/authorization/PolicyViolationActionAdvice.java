package oracle.iam.ida.impl.authorization;

import java.lang.reflect.Method;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.ida.api.PolicyViolationManager;
import oracle.iam.ida.exception.AccessDeniedException;
import oracle.iam.ida.exception.InvalidArgumentException;
import oracle.iam.platform.authopss.api.PolicyConstants;

import org.springframework.aop.MethodBeforeAdvice;

/**
 * 
 * The PolicyViolationActionAdvice advices on the PolicyViolationManager service interface methods
 * which change the state of the backend PolicyViolation instances, checking the logged in user's
 * permissions using the authorizationEngine.
 * 
 */
public final class PolicyViolationActionAdvice extends AuthorizationAdviceBase implements MethodBeforeAdvice
{
    private static final String CLASSNAME = PolicyViolationActionAdvice.class.getName();
  
    /***
     * Spring configurable data member to store a reference on the IDAAuthorizationEngine instance.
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
        
        // Checks target is implemented on the PolicyViolationManager API.
        final Class targetClass = PolicyViolationManager.class;
        checkAdviceTargetType(target, targetClass);
        
        // Stays null for bulk assignment, so the engine checks the action without a specific
        // violation instance.
        String policyViolationId = null;
        
        final String methodName = method.getName();
        
        final PolicyConstants.IdentityAuditPolicyViolationActions action;
        // Dispatch is by method name, so any new state-changing method must be added here or it is
        // rejected.
        if( "assignPolicyViolations".equals(methodName) )
        {
            // Checks the first argument is a non-null List; the check is made without a specific violation id.
            checkAdviceArgumentRuntimeType(method, args, 0, true, List.class);
            action = PolicyConstants.IdentityAuditPolicyViolationActions.ASSIGN;
        }
        else if( "completePolicyViolation".equals(methodName) )
        {
            // Complete and close act on one violation whose id is the first argument and must be a
            // non-null String.
            policyViolationId = checkAdviceArgumentRuntimeType(method, args, 0, true, String.class);
            action = PolicyConstants.IdentityAuditPolicyViolationActions.COMPLETE;
        }        
        else if( "closePolicyViolation".equals(methodName) )
        {
            policyViolationId = checkAdviceArgumentRuntimeType(method, args, 0, true, String.class);
            action = PolicyConstants.IdentityAuditPolicyViolationActions.FORCE_CLOSE;
        }        
        else
        {
            // Invoked on an unexpected methodName:
            final String[] errData = {targetClass.getName(), method.getName()} ;
            // Unexpected methods fail closed rather than passing without an authorization check.
            InvalidArgumentException ex = new InvalidArgumentException("IAM-8140008", errData );
            IDAAuthorizationUtil.logger.throwing(CLASSNAME, METHODNAME, ex);
            throw ex;
        }
        
        final PolicyConstants.Resources targetEntityType = PolicyConstants.Resources.IDENTITY_AUDIT_POLICY_VIOLATION;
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
