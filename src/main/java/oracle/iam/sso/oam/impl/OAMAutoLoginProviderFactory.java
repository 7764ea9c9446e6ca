package oracle.iam.sso.oam.impl;

import oracle.iam.platform.Platform;
import oracle.iam.platform.config.SSOConfig;
import oracle.iam.platform.utils.Configuration;
import oracle.iam.sso.api.AutoLoginProvider;

/**
 * Factory class which handles the creation of the appropriate AutoLoginProvider object based on the 
 * configured OAM version and webgate type.
 *
 */
public class OAMAutoLoginProviderFactory {
	private static final String JAVA_WG_NAME = "javaWebgate";
	private static final String OHS_10G_WG = "ohsWebgate10g";
	private static final String OHS_11G_WG = "ohsWebgate11g";
	public static final String OAM_11g = "11g";
	
    /**
     * Creates and returns an appropriate online autologin provider.
     * 
     * @return
     *     An object of a class that has implemented AutoLoginProvider interface 
     */
    public static AutoLoginProvider getAutoLoginProvider() {
        final Configuration config = Platform.getConfiguration();
        final SSOConfig accessInfo = config.getSSOConfig();
        final String oamWebgateType = accessInfo.getWebgateType();
        final String oamVersion = accessInfo.getVersion();
        boolean is11gWebgateSupported = false;
        // Comparison is case-insensitive, so "11G" also selects the 11g provider; a null version
        // falls to the webgate type check.
        if(oamVersion != null && oamVersion.equalsIgnoreCase(OAM_11g)) {
        	is11gWebgateSupported = true;
        }
        if(is11gWebgateSupported) {
        	//For OAM 11g the webgate type is ignored
        	return new OAM11gWebGateAutoLoginProvider();
        } else {
	        // Webgate type is compared case-sensitively and must not be null here, or equals
	        // throws NullPointerException. Any unknown name ends in IllegalStateException.
	        if (oamWebgateType.equals(JAVA_WG_NAME)) {
	            return new OAMJavaWebGateAutoLoginProvider();
	        } else if (oamWebgateType.equals(OHS_10G_WG)) {
	            return new OAM10gWebGateAutoLoginProvider();
	        } else if (oamWebgateType.equals(OHS_11G_WG)) {
	            return new OAM11gWebGateAutoLoginProvider();
	        } else {
	            throw new IllegalStateException(
	                    "Internal Error: Invalid webgate name in oim-config.xml");
	
	        }
        }
        			
    }
}
