/*
 * Reports whether multi-tenancy is switched on by reading one flag, first from JVM system
 * properties and then from the environment, and logs which outcome was found.
 */
package oracle.iam.wsschema.transformer;

import java.util.logging.Level;

public class MultiTenancyUtility {
	

	public static final String Tenant_GUID = "Tenant GUID";
	public static final String MT_Role_Name = "MT Role Name";
	private static final String multiTenancyParam = "oracle.multitenant.enabled";
	
	public MultiTenancyUtility(){
		super();		
	}
	
	public static boolean isMultiTenancyEnv(){
		String isMTEnv = System.getProperty(multiTenancyParam);
	    if (isMTEnv == null) {
	    	isMTEnv = System.getenv(multiTenancyParam);
	    }
	    // A set system property overrides the environment variable, and only the text true in any
	    // letter case enables it, so a missing, empty or other value yields false.
	    if (isMTEnv != null && (isMTEnv.equalsIgnoreCase("true"))) {
	    	 TransformerLogger.LOGGER.logp(Level.INFO, MultiTenancyUtility.class.getSimpleName(), "isMultiTenancyEnv",
	 				"IAM-3080004");
	    	return true;			
	    } else {
	    	 TransformerLogger.LOGGER.logp(Level.INFO, MultiTenancyUtility.class.getSimpleName(), "isMultiTenancyEnv",
		 				"IAM-3080005");
	    	 return false;
	    }
	}
}
