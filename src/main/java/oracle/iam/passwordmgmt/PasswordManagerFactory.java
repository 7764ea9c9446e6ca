/*
 * Builds the identity-provider API object used for password work, or returns null when the
 * platform runs on the database data provider. Each successful call creates a new identity-store
 * repository and password-policy resolver, and passes both to IpfApiMgr together with the shared
 * logger. It also reads the schema's well-known attributes into static fields. Any failure while
 * building is logged and rethrown as a RuntimeException.
 */
package oracle.iam.passwordmgmt;

import java.util.logging.Level;

import oracle.iam.passwordmgmt.domain.repository.OIMIDStoreRepository;
import oracle.iam.passwordmgmt.domain.repository.OimPasswordPolicyResolver;
import oracle.iam.platform.utils.OIMEnv;
import oracle.idm.common.ipf.api.IpfApi;
import oracle.idm.common.ipf.api.IpfApiMgr;
import oracle.idm.common.ipf.dpi.IdentityStoreDpi;
import oracle.idm.common.ipf.dpi.PasswordPolicyDpi;
import oracle.idm.common.ipf.dpi.WellKnownSchemaAttributes;

public class PasswordManagerFactory {

	/**
	 * Shared by every caller and overwritten by each successful getInstance call; both getters
	 * return null until one such call has run.
	 */
	private static WellKnownSchemaAttributes wellKnownAttrs;
	private static String commonIDLogicalAttr;

    private PasswordManagerFactory() {}

   public static IpfApi getInstance() {
        
    	if( OIMEnv.isDBDataProvider() ) {
    		return null;
    	}
    		    	
    	try {
    		if( OIMEnv.isDBDataProvider() ) {
    			return null;
    		}
    		IpfApi.Mode mode = IpfApi.Mode.GET_FROM_IDSTORE_DPI;
    		IdentityStoreDpi idRepo = new OIMIDStoreRepository();
    		PasswordPolicyDpi ppRepo = new OimPasswordPolicyResolver();
    		// The attributes must be read before the API is built so the getters below have values
    		// once getInstance returns.
    		wellKnownAttrs = idRepo.getWellKnownSchemaAttributes(null);    	
    		commonIDLogicalAttr = wellKnownAttrs.getCommonIdAttr();    	    		
    		
    		IpfApi api = IpfApiMgr.getIpfApi( PasswordMgmtLog.LOGGER, mode, idRepo, ppRepo, null );
    		api.setIsUseNativeAttrValues( true );
      return api;
   }
    	catch( Exception e) {
    		PasswordMgmtLog.LOGGER.log( Level.SEVERE, "Unable to load Ipf Api", e );
    		throw new RuntimeException( e );
    	}
   }

	public static WellKnownSchemaAttributes getWellKnownSchemaAttributes() {
		return wellKnownAttrs;
	}

	public static String getCommonIDLogicalAttribute() {
		return commonIDLogicalAttr;
	}

}
