package oracle.iam.certification.impl.authorization;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;

/**
 * This is a wrapper for Services provided by the OIM platform.
 * 
 * <p>Services that were not set explicitly, like {@link AuthorizationService},
 * are looked up from the platform on first use.
 * 
 */
public class PlatformServicesWrapper {
	
	private AuthorizationService authorizationService;
	
	/**
	 * Default constructor
	 */
	public PlatformServicesWrapper() {}
	
	/**
	 * Set the {@link AuthorizationService}.
	 * 
	 * @param authorizationService
	 */
	public void setAuthorizationService(final AuthorizationService authorizationService) {
		this.authorizationService = authorizationService;
	}
		
	/**
	 * Get the {@link AuthorizationService}.
	 * 
	 * @return the authorization service
	 */
	AuthorizationService getAuthorizationService() {
		// Lazy lookup without synchronization; concurrent first calls may each fetch the service,
		// and the last write wins.
		if (null == this.authorizationService) {			
			this.authorizationService = Platform.getService(AuthorizationService.class);
		}
		return this.authorizationService;
	}	

}
