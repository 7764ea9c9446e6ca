/*
 * Declares the operations for seeding access-management policy data: creating and listing
 * application domains, creating, modifying and listing resources, and creating, listing and
 * updating authentication and authorization policies. The list methods take an application domain
 * name to scope their results, and every method reports failure through the checked
 * OIMResourceSeedException.
 */
package oracle.iam.sso.oam.impl.resource.seed;

import java.util.List;

import oracle.iam.sso.oam.impl.resource.seed.exception.OIMResourceSeedException;
import oracle.iam.sso.oam.impl.resource.seed.pojo.ApplicationDomain;
import oracle.iam.sso.oam.impl.resource.seed.pojo.AuthenticationPolicy;
import oracle.iam.sso.oam.impl.resource.seed.pojo.AuthorizationPolicy;
import oracle.iam.sso.oam.impl.resource.seed.pojo.Resource;

public interface IResourceSeed 
{      
	public void createDomain(ApplicationDomain iDomain ) throws OIMResourceSeedException;
	public List<ApplicationDomain> getApplicationDomains() throws OIMResourceSeedException;
    
    public void createAuthorizationPolicy(AuthorizationPolicy ap) throws OIMResourceSeedException;
    public void createAuthenticationPolicy(AuthenticationPolicy ap) throws OIMResourceSeedException;

    /**
     * Unlike the other create methods, this one returns a String, whose meaning is set by the
     * implementation.
     */
    public String createResource(Resource resource) throws OIMResourceSeedException;    
    public void modifyResource(Resource resource) throws OIMResourceSeedException;
    public List<Resource> getAllResources(String appDomainName) throws OIMResourceSeedException;
    
    public List<AuthenticationPolicy> getAuthenticationPolicies(String appDomainName) throws OIMResourceSeedException;
    public void updateAuthenticationPloicy(AuthenticationPolicy ap) throws OIMResourceSeedException;
    
    public List<AuthorizationPolicy> getAuthorizationPolicies(String appDomainName) throws OIMResourceSeedException;
    public void updateAuthorizationPolicy(AuthorizationPolicy ap) throws OIMResourceSeedException;
}
