package oracle.iam.ida.impl.authorization;

import oracle.iam.ida.internal.api.PolicyViolationManagerInternal;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.request.api.RequestInternalService;

/**
 * 
 * This class is used for caching some platform service interfaces.
 * Each getter looks the service up through the Platform only when
 * it has not been set or looked up before.
 * 
 */
public class PlatformGetServiceWrapper 
{
    /**
     * An injected value takes precedence; the Platform lookup happens only while this field is
     * still null.
     */
    private AuthorizationService authorizationService;

    public final void setAuthorizationService(AuthorizationService authorizationService)
    {
        this.authorizationService = authorizationService;
    }

    /**
     * Package-private so only the authorization classes can read the cached services.
     */
    final AuthorizationService getAuthorizationService()
    {
        if( null == authorizationService )
        {
            // If the lookup returns null, the next call tries again because the field stays null.
            authorizationService = Platform.getService(AuthorizationService.class);
        }
        
        return authorizationService;
    }
    
    private PolicyViolationManagerInternal policyViolationManagerInternal;
    
    /**
     * Setter where the Policy Violation Manager can be set
     * @param service
     */
    public final void setPolicyViolationManagerInternal(PolicyViolationManagerInternal service)
    {
        this.policyViolationManagerInternal = service;
    }
    
    /**
     * Getter to access the Policy Violation Manager instance
     * @return
     */
    final PolicyViolationManagerInternal getPolicyViolationManagerInternal()
    {
        // Lazy lookup is unsynchronized; a racing first call may look the service up twice, which
        // is harmless for a lookup of the same service.
        if( null == policyViolationManagerInternal )
        {
            policyViolationManagerInternal = Platform.getService(PolicyViolationManagerInternal.class);
        }
        
        return policyViolationManagerInternal;
    }        

    private RequestInternalService requestInternalService;
    
    /**
     * Setter where the RequestInternalService instance can be set
     * @param service
     */
    
    public final void setRequestInternalService(RequestInternalService service)
    {
        this.requestInternalService = service;
    }
    
    /**
     * Getter to access the RequestInternalService instance
     * @return
     */
    final RequestInternalService getRequestInternalService()
    {
        // Same lazy rule as the other getters: set values win, otherwise looked up on first use.
        if( null == requestInternalService )
        {
            requestInternalService = Platform.getService(RequestInternalService.class);
        }
        
        return requestInternalService;
    }    
    
}
