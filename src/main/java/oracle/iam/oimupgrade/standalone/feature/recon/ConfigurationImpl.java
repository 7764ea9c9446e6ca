/*
 * Loads an XmlConfig bean from the MDS metadata object named by the constructor argument and
 * exposes its sections through the Configuration interface. The constructor opens an MDS session,
 * fetches the object as mutable and keeps the bean in the config field. Every getter reads from
 * that field, so the constructor must succeed before any getter is used. Most getters return the
 * stored section as is, while the direct-DB and crypto getters wrap their parameters in a new
 * implementation object on each call.
 */
package oracle.iam.oimupgrade.standalone.feature.recon;

import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.config.ADPClassLoaderConfig;
import oracle.iam.platform.config.CacheConfig;
import oracle.iam.platform.config.CryptoConfigParams;
import oracle.iam.platform.config.DeploymentConfig;
import oracle.iam.platform.config.DirectDBConfigParams;
import oracle.iam.platform.config.DiscoveryConfig;
import oracle.iam.platform.config.MiscellaneousConfig;
import oracle.iam.platform.config.OAACGConfig;
import oracle.iam.platform.config.PluginConfig;
import oracle.iam.platform.config.RemoteManagerConfig;
import oracle.iam.platform.config.SOAConfig;
import oracle.iam.platform.config.SSOConfig;
import oracle.iam.platform.config.SchedulerConfig;
import oracle.iam.platform.config.XmlConfig;
import oracle.iam.platform.utils.Configuration;
import oracle.iam.platform.utils.CryptoConfig;
import oracle.iam.platform.utils.DirectDBConfig;
import oracle.iam.platform.utils.UtilsLogger;
import oracle.iam.platform.utils.config.BPELConfig;
import oracle.iam.platform.utils.config.CryptoConfigImpl;
import oracle.iam.platform.utils.config.DirectDBConfigImpl;
import oracle.mds.core.BeanMetadataObject;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataObject;
import oracle.mds.exception.MDSException;

/**
 * This class is to read all recon configuration parameters from metadata
 */

public class ConfigurationImpl implements Configuration {

    /**
     * Set only by the constructor; it stays null if the MDS lookup throws, because the constructor
     * logs that exception instead of rethrowing it.
     */
    private XmlConfig    config                     = null;
    /**
     * Static, so the value resolved by the first getLoginIdAttribute call on any instance is
     * returned to every instance in the JVM, even one that loaded a different metadata object.
     */
    private static String loginIdAttribute = null;

    /**
     * The object must be a BeanMetadataObject wrapping an XmlConfig; otherwise the casts below
     * throw ClassCastException, which this constructor does not catch.
     */
    public ConfigurationImpl(String moName) {
        try {
            MDSInstance mdsInstance = Platform.getMDSInstance();
            MDSSession session = mdsInstance.createSession(null, null);
            MOReference moRef = MOReference.create(moName);
            MetadataObject mdObject = session.getMutableMO(moRef);
            BeanMetadataObject beanMO = (BeanMetadataObject) mdObject;
            config = (XmlConfig) beanMO.getBean();
            String msg = "";
            UtilsLogger.LOGGER.log(Level.FINE, msg);
            } catch (MDSException e) {
                Throwable rootCause = e.getCause();
                String msg = "";
                UtilsLogger.LOGGER.log(Level.WARNING, msg, rootCause);
                }        
    }

    public CacheConfig getCacheConfig() {
        return config.getCacheConfig();
    }

    @Override
    public PluginConfig getPluginConfig() {
        return config.getPluginConfig();
    }

    @Override
    public SchedulerConfig getSchedulerConfig() {
        return config.getSchedulerConfig();
    }

    public ADPClassLoaderConfig getADPClassLoaderConfig() {
        return config.getADPClassLoaderConfig();
    }

    @Override
    public DeploymentConfig getDeploymentConfig() {
        return config.getDeploymentConfig();
    }

    @Override
    public DirectDBConfig getDirectDBConfig() {
        // The direct-DB parameters are read from the discovery section, not from the top level of
        // XmlConfig.
        DirectDBConfigParams directDBConfigParams = config.getDiscoveryConfig().getDirectDBConfigParams();
        DirectDBConfigImpl directDBConfig = new DirectDBConfigImpl(directDBConfigParams);
        return directDBConfig;
    }

    @Override
    public CryptoConfig getCryptoConfig() {
        CryptoConfigParams crytoConfigParams = config.getCryptoConfigParams();
        // Each call builds a new wrapper, so two calls return distinct objects over the same
        // parameters.
        CryptoConfigImpl cryptoConfig = new CryptoConfigImpl(crytoConfigParams);
        return cryptoConfig;
    }

    @Override
    public DiscoveryConfig getDiscoveryConfig() {
        return config.getDiscoveryConfig();
    }

    public String getLoginMapper() {
        return config.getLoginMapper();
    }

    public String getRunAsUser() {
        return config.getRunAsUser();
    }

    @Override
    public BPELConfig getBPELConfig() {
        // Returns null whatever the loaded metadata holds; XmlConfig is not consulted for a BPEL
        // section.
        return null;
    }

    public MiscellaneousConfig getMiscellaneousConfig() {
        return config.getMiscellaneousConfig();
    }

    @Override
    public SSOConfig getSSOConfig() {
        return config.getSsoConfig();
    }

    public RemoteManagerConfig getRemoteManagerConfig() {
        return config.getRemoteManagerConfig();
    }

    @Override
    public String getCallbackOwsmSecurityPolicy() {
        return config.getCallbackOwsmSecurityPolicy();
    }

    public SOAConfig getSOAConfig() {
        return config.getSOAConfig();
    }

    @Override
    public OAACGConfig getOAACGConfig() {
        return config.getOaacgConfig();
    }

    @Override
    public String getLoginIdAttribute() {
        // Null means not yet resolved; once set, later changes to the SSO settings are not picked
        // up.
        if(loginIdAttribute == null) {
            String ssoLoginIdAttribute = config.getSsoConfig().getLoginIdAttribute();
            //if SSO is enabled and login id attribute is explicitly
            //configured to a value other than empty string return it
            if(config.getSsoConfig().isSsoEnabled() 
                    && (ssoLoginIdAttribute != null)
                    && !("".equals(ssoLoginIdAttribute))) {
                loginIdAttribute = ssoLoginIdAttribute;                
            } else {
                // Fallback when SSO is disabled or its attribute is null or empty; SSO enabled
                // with "mail" yields "mail", and SSO disabled with "mail" yields "User Login".
                loginIdAttribute = "User Login";
            }
        }
        return loginIdAttribute;  
    }
}
