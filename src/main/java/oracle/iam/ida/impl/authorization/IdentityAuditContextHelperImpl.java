/*
 * Answers the helper's ownership and assignment questions by forwarding each one to the injected
 * IDAAuthorizationEngine, and offers a static lookup that fetches the helper bean from the
 * Platform and keeps it in a static field. The instance methods rely on setAuthorizationEngine
 * having been called first; the static getter throws IDAIllegalStateException when the Platform
 * returns no bean.
 */
package oracle.iam.ida.impl.authorization;

import oracle.iam.ida.exception.IDAIllegalStateException;
import oracle.iam.platform.Platform;

/**
 * Implementation of the IdentityAuditContextHelper which delegates to the authorization engine.
 *
 */
public class IdentityAuditContextHelperImpl implements IdentityAuditContextHelper
{
    private static final String CLASSNAME = IdentityAuditContextHelperImpl.class.getName();

    /**
     * Cached IdentityAuditContextHelper bean instance
     *
     */
    private static IdentityAuditContextHelper IdentityAuditContextHelperBean;

    /**
     * For use by Spring to inject the IDAAuthorizationEngine
     */
    private IDAAuthorizationEngine authorizationEngine;

    /**
     * A scan run counts as assigned when the engine reports the user as its owner; the scanId
     * argument fills the interface's runId role.
     */
    @Override
    public boolean isScanRunAssignedToUser(String userKey, String scanId)
    {
        return authorizationEngine.isScanRunOwner(userKey, scanId);
    }

    @Override
    public boolean isPolicyViolationAssignedToUser(String userKey, String pviId)
    {
        // Assignment here means the engine reports the user as the violation's remediator.
        return authorizationEngine.isPolicyViolationRemediator(userKey, pviId);
    }
    
    @Override
    public boolean isPolicyViolationCauseAssignedToUser(String userKey, String pvcId)
    {
        return authorizationEngine.isPolicyViolationCauseRemediator(userKey, pvcId);
    }
    
    /** 
     * Looks up and caches the IdentityAuditContextHelper bean instance. 
     */
    public static IdentityAuditContextHelper getIdentityAuditContextHelper()
    {
        final String METHODNAME = "getIdentityAuditContextHelper";
        IDAAuthorizationUtil.logger.entering(CLASSNAME, METHODNAME);

        // The field is static, so one lookup serves every caller; the Platform is consulted only
        // while the field is still null.
        if( null == IdentityAuditContextHelperBean )
        {
            IdentityAuditContextHelperBean = Platform.getBean(IdentityAuditContextHelper.class);
            // A failed lookup leaves the field null before throwing, so a later call repeats the
            // lookup.
            if( null == IdentityAuditContextHelperBean )
            {
                IDAIllegalStateException ex = new IDAIllegalStateException("IAM-8140028", new String[] { IdentityAuditContextHelper.class.getName() });
                IDAAuthorizationUtil.logger.throwing(CLASSNAME, METHODNAME, ex);
                throw ex;
            }
        }
        
        IDAAuthorizationUtil.logger.exiting(CLASSNAME, METHODNAME);

        return IdentityAuditContextHelperBean;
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
