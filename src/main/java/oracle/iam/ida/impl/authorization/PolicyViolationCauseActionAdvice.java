package oracle.iam.ida.impl.authorization;

import java.lang.reflect.Method;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.ida.api.PolicyViolationCauseManager;
import oracle.iam.ida.exception.AccessDeniedException;
import oracle.iam.ida.exception.InvalidArgumentException;
import oracle.iam.ida.vo.PolicyViolationCause;
import oracle.iam.platform.authopss.api.PolicyConstants;

import org.springframework.aop.MethodBeforeAdvice;

/**
 * 
 * The PolicyViolationCauseActionAdvice advices on the PolicyViolationCauseManager
 * methods which can change the backend data state of one or more Policy Violation Causes.
 * This class uses the authorizationEngine to ensure that the logged in user may
 * perform the requested action on each of those Policy Violation Causes.
 * 
 */
public final class PolicyViolationCauseActionAdvice extends AuthorizationAdviceBase implements MethodBeforeAdvice
{
    /**
     * Not final, unlike the sibling advices, but assigned only here.
     */
    private static String CLASSNAME =  PolicyViolationCauseActionAdvice.class.getName();
   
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
        /****** Pre-condition checking on target and arguments **/
        /******************************************************************************/
        
        // Checks target is implemented on the PVC API.
        checkAdviceTargetType(target, PolicyViolationCauseManager.class);
        
        // This makes the assumption that each use case has the List of Policy Violation Cause IDs as the first
        // argument and the Action (an enum PolicyViolationCause.Action) as the second argument.
        final List<String> policyViolationCauseIds = checkAdviceArgumentRuntimeType(method, args, 0, true, List.class);
        // A null action is rejected here, so the switch below never sees null.
        final PolicyViolationCause.Action pvcAction = checkAdviceArgumentRuntimeType(method, args, 1, true, PolicyViolationCause.Action.class);
        
        /******************************************************************************/
        /****** Perform Authorization Checking **/
        /****** Do this once for each identifier in the policyViolationCauseIds list **/
        /******************************************************************************/

        final PolicyConstants.IdentityAuditPolicyViolationCauseActions action;
        // Maps the value object's action enum to the policy action; any new enum constant reaches
        // the default branch and is rejected.
        switch( pvcAction )
        {
            case ACCEPT_RISK:
                action = PolicyConstants.IdentityAuditPolicyViolationCauseActions.ACCEPT_RISK;
                break;
            case FIXED_MANUALLY:
                action = PolicyConstants.IdentityAuditPolicyViolationCauseActions.FIXED_MANUALLY;
                break;
            case REQUEST_REMEDIATION:
                action = PolicyConstants.IdentityAuditPolicyViolationCauseActions.REQUEST_REMEDIATION;
                break;
            default:
            {
                // passed in an unexpected Action
                final String[] errData = {PolicyConstants.IdentityAuditPolicyViolationCauseActions.class.getName(), pvcAction.toString(), PolicyViolationCause.class.getName(), method.getName()} ;
                InvalidArgumentException ex = new InvalidArgumentException("IAM-8140007", errData );
                IDAAuthorizationUtil.logger.throwing(CLASSNAME, METHODNAME, ex);
                throw ex;
            }
        }

        final PolicyConstants.Resources targetEntityType = PolicyConstants.Resources.IDENTITY_AUDIT_POLICY_VIOLATION_CAUSE;
        // Each cause id is checked separately, so the whole call is denied if any one id is not
        // allowed; an empty list performs no check at all.
        for( String pvcId : policyViolationCauseIds )
        {
            authorizationEngine.loginUserHasAccess(targetEntityType, pvcId, action);
        }
                                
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
