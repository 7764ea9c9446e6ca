package oracle.iam.ida.impl.authorization;

import java.lang.reflect.Method;
import java.util.logging.Level;

import oracle.iam.ida.api.IDAConfigurationManager;
import oracle.iam.ida.exception.InvalidArgumentException;
import oracle.iam.platform.authopss.api.PolicyConstants;

import org.springframework.aop.MethodBeforeAdvice;

/**
 * 
 * The IDAConfigurationAdvice advices on the IDAConfigurationManager service interface methods.
 * 
 */
public class IDAConfigurationAdvice extends AuthorizationAdviceBase implements MethodBeforeAdvice
{
    private static final String CLASSNAME = IDAConfigurationAdvice.class.getName();

    /**
     * Spring configurable data member to store a reference on the IDAAuthorizationEngine instance.
     */
    private IDAAuthorizationEngine authorizationEngine;

    /**
     * Fixed per instance because every advised method must belong to the configuration manager
     * interface.
     */
    private final Class targetClass = IDAConfigurationManager.class;

    /* (non-Javadoc)
     * @see org.springframework.aop.MethodBeforeAdvice#before(java.lang.reflect.Method, java.lang.Object[], java.lang.Object)
     */
    @Override
    public void before(Method method, Object[] args, Object target) throws Throwable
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

        checkAdviceTargetType(target, targetClass);


        /******************************************************************************/
        /****** Perform Authorization Checking **/
        /******************************************************************************/
        // Only a subset of methods is supported:
        
        final String targetMethodName = method.getName();
        final PolicyConstants.IdentityAuditConfigurationActions action;
        // Dispatch is by method name only; overloads sharing a name get the same action, and a
        // renamed method falls to the error branch.
        if( "getIdentityAuditComposites".equals(targetMethodName) )
        {
            // Requires View Identity Audit configuration
            action = PolicyConstants.IdentityAuditConfigurationActions.VIEW_SEARCH;
        }
        else if( "loadIDAConfiguration".equals(targetMethodName) )
        {
            // Legal to perform View Identity Audit configuration
            action = PolicyConstants.IdentityAuditConfigurationActions.VIEW_SEARCH;
        }
        else if( "saveIDAConfiguration".equals(targetMethodName) )
        {
            // Legal to perform Modify on Identity Audit configuration
            action = PolicyConstants.IdentityAuditConfigurationActions.MODIFY;
        }        
        else
        {
            // Invoked on an unexpected targetMethodName:
            final String[] errData = {targetClass.getName(), method.getName()} ;
            // Unknown methods fail closed with an argument error rather than being allowed through
            // unchecked.
            InvalidArgumentException ex = new InvalidArgumentException("IAM-8140008", errData );
            IDAAuthorizationUtil.logger.throwing(CLASSNAME, METHODNAME, ex);
            throw ex;
        }
        
        // Checks the logged in user is permitted to perform this action on the configuration.
        authorizationEngine.loginUserHasAccess(PolicyConstants.Resources.IDENTITY_AUDIT_CONFIGURATION, null, action);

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
        // Must be injected before before() runs, otherwise the access check throws
        // NullPointerException.
        this.authorizationEngine = authorizationEngine;
    }

}
