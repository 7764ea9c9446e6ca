package oracle.iam.sso.oam.impl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.platform.Platform;
import oracle.iam.platform.config.SSOConfig;
import oracle.iam.platform.utils.Configuration;
import oracle.iam.platform.utils.config.CSFCredentialProvider;

public class OAMConfigUtil {
    private static SSOConfig accessInfo;
    private static CSFCredentialProvider credsProvider = new CSFCredentialProvider();
    private static final String MULTI_TENANT_PROP = "oracle.multitenant.enabled";
    private static final String MT_SEPERATOR = "OIM.MTEntitySeperator";
    private static final String DEFAULT_MT_SEPERATOR = ".";
    
    /**
     * Fetches the SSOConfig object which is an in memory representation of the 
     * oim-config.xml elements/values
     * 
     * @return
     *     SSOConfig object with values from oim-config.xml
     */
    public static SSOConfig getSSOConfig() {
        // The configuration is cached in a static field on first call and reused afterwards; later
        // changes to the platform configuration are not picked up.
        if (accessInfo == null) {
            final Configuration config = Platform.getConfiguration();
            accessInfo = config.getSSOConfig();
        }
        return accessInfo;
    }

    /**
     * Helper method to retrieve the clear text password for the configured access key.
     * 
     * @return
     *      The key value
     * @throws Exception
     */
    public static String getAccessGatePassword() throws Exception {
        // Each of these helpers returns null when the credential store has no password under its
        // alias.
        final char[] password = credsProvider.getPassword("SSOAccessKey");
        return ((password == null) ? null : new String(password));
    }

    public static String getSSOKeystorePassword() throws Exception {
        final char[] password = credsProvider.getPassword("SSOKeystoreKey");
        return ((password == null) ? null : new String(password));
    }

    public static String getSSOGlobalPassphrase() throws Exception {
        final char[] passPhrase = credsProvider.getPassword("SSOGlobalPP");
        return ((passPhrase == null) ? null : new String(passPhrase));
    }
    
    /**
     * Helper method to retrieve the clear text password for the OAM administrator password  from the
     * credential store.
     * 
     * @return
     *      The key value
     * @throws Exception
     */
    public static String getOAMAdminPassword() throws Exception {
        final char[] password = credsProvider.getPassword("OAMAdminPassword");
        return ((password == null) ? null : new String(password));
    }
    
    
    /**
     * Updates the SSOConfig object which represents the access configuration
     * with the values present in the given properties.
     * 
     * @return
     *     The updated SSOConfig object
     */
    public static SSOConfig initializeSSOConfig(final Map props) {
        // Only keys present in the map are applied; other fields keep their values. accessInfo
        // must already be set by getSSOConfig, or this throws NullPointerException.
        final Set keySet = props.keySet();
        if (keySet.contains("access_gate_id")) {
            accessInfo.setAccessGateID((String) props
                    .get("access_gate_id"));
        }
        if (keySet.contains("access_server_host")) {
            accessInfo.setAccessServerHost((String) props
                    .get("access_server_host"));
        }
        if (keySet.contains("access_server_port")) {
            accessInfo.setAccessServerPort((String) props
                    .get("access_server_port"));
        }
        if (keySet.contains("txMode")) {
            accessInfo.setTransferMode((String) props
                    .get("txMode"));
        }
        return accessInfo;
    }
    
    /**
     * To verify whether the transfer mode value set in oim-config.xml is valid
     * 
     * @return 
     *     A boolean value indicating whether the mode set in oim-config.xml is valid.
     */
    public static boolean isTransferModeValid() {
    	final String mode = accessInfo.getTransferMode();
    	// getModeVal returns -1 for an unrecognized mode, which makes the mode invalid.
    	final int modeVal = OAMPropertyConstants.getModeVal(mode);
    	if(modeVal == -1) {
    		return false;
    	}
    	return true;
    }
    
    /**
     * Extracts the stacktrace of the exception object passed as input to this method and logs it as -
     * SEVERE log-level message. 
     * 
     * @param e
     *     Exception object for which the stack trace has to be extracted
     * @param logger
     *     Reference to logger object on which the severe call has to be done
     *     
     */
    public static void logExceptionStackTrace(final Exception e, final Logger logger) {
        Level level = logger.getLevel();
        // A logger with no level of its own is treated as INFO.
        if(level == null) {
            level = Level.INFO;
        }
        // The stack trace is logged only at INFO or a finer level; at WARNING, SEVERE or OFF
        // nothing is logged.
        if(level.equals(Level.INFO) || level.equals(Level.FINEST)
                || level.equals(Level.FINER) || level.equals(Level.FINE)
                || level.equals(Level.CONFIG) || level.equals(Level.ALL)) {   
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            logger.severe(exceptionAsString);
        }
    }
    
    public static boolean isMTEnabled(){
        // The system property takes precedence; the environment variable is read only when the
        // property is absent. Only "true" in any case counts as enabled.
        String isMTEnv = System.getProperty(MULTI_TENANT_PROP);
        if(isMTEnv == null){
            isMTEnv = System.getenv(MULTI_TENANT_PROP);
        }
        if( isMTEnv  != null && isMTEnv.equalsIgnoreCase("true")){
            return true; 
        } else {
            return false;
        }
    }
    
    /**
     * Always returns the default separator; MT_SEPERATOR is not read.
     */
    public static String getMTDelimiter(){
        return DEFAULT_MT_SEPERATOR;
    }
    
    /**
     * This method fetches a password from the Credential store using the key
     * specified in the aliasKey parameter.
     * @param aliasKey
     * @return the password
     * @throws Exception
     */
    public static String getPasswordFromCSF(String aliasKey) throws Exception{
        String password = null;
        CSFCredentialProvider credsProvider = new CSFCredentialProvider();
        // Unlike the helpers above, a missing password is not turned into null here; new String on
        // a null array throws NullPointerException.
        password = new String(credsProvider.getPassword(aliasKey));
        return password;
    }
}
