// Stand-in for the configuration that the host platform loads at its start (oracle.iam.platform.utils.Configuration).
package oracle.iam.platform.utils.config;

import oracle.iam.platform.config.DeploymentConfig;
import oracle.iam.platform.config.DiscoveryConfig;
import oracle.iam.platform.config.OAACGConfig;
import oracle.iam.platform.config.PluggableParam;
import oracle.iam.platform.config.PluggableParams;
import oracle.iam.platform.config.PluginConfig;
import oracle.iam.platform.config.Property;
import oracle.iam.platform.config.SSOConfig;
import oracle.iam.platform.config.SchedulerConfig;
import oracle.iam.platform.config.XmlConfig;
import oracle.iam.platform.utils.Configuration;
import oracle.iam.platform.utils.CryptoConfig;
import oracle.iam.platform.utils.DirectDBConfig;

/**
 * The platform's configuration over its configuration document, whose sections start empty.
 */
public class PlatformConfiguration implements Configuration {

    private final XmlConfig config = new XmlConfig();
    private final BPELConfig bpelConfig = new BPELConfig();

    public PlatformConfiguration() {
        config.setPluginConfig(new PluginConfig());
        config.getPluginConfig().setStoreConfig(new oracle.iam.platform.config.PluginStoreConfig());
        config.setSchedulerConfig(schedulerConfig());
        config.setDeploymentConfig(new DeploymentConfig());
        config.setDiscoveryConfig(new DiscoveryConfig());
        config.setCryptoConfigParams(new oracle.iam.platform.config.CryptoConfigParams());
        config.setSsoConfig(new SSOConfig());
        config.setOaacgConfig(new OAACGConfig());
        bpelConfig.setDefaultRequestApprovalComposite("default/DefaultRequestApproval!1.0");
        bpelConfig.setDefaultOperationApprovalComposite("default/DefaultOperationApproval!1.0");
    }

    /**
     * The scheduler's settings: a non-clustered Quartz job store in the platform's database, whose
     * two data sources SchedulerConnectionProvider hands over by their JNDI names; the job parameters
     * of type ITResource are the IT resources that the project's plug-in lists.
     */
    private static SchedulerConfig schedulerConfig() {
        SchedulerConfig scheduler = new SchedulerConfig();
        scheduler.setThreadPoolSize(5);
        scheduler.setDatabaseDelegate("org.quartz.impl.jdbcjobstore.StdJDBCDelegate");
        scheduler.setQuartzTablePrefix("QRTZ_");
        scheduler.setDSJndiURL(SchedulerConnectionProvider.OPERATIONAL_DS);
        scheduler.setNonTxnDSJndiURL(SchedulerConnectionProvider.NON_XA_DS);
        scheduler.setInstanceID("NON_CLUSTERED");
        for (String ds : new String[] { "OracleDS", "noTXDS" }) {
            Property provider = new Property();
            provider.setName("org.quartz.dataSource." + ds + ".connectionProvider.class");
            provider.setValue(SchedulerConnectionProvider.class.getName());
            scheduler.getProperties().getProperty().add(provider);
        }
        // the scheduler makes no call to its maker's update check over the network
        Property skipUpdateCheck = new Property();
        skipUpdateCheck.setName("org.quartz.scheduler.skipUpdateCheck");
        skipUpdateCheck.setValue("true");
        scheduler.getProperties().getProperty().add(skipUpdateCheck);
        PluggableParam itResource = new PluggableParam();
        itResource.setParameterName("ITResource");
        itResource.setValue("oracle.iam.pluggabletaskparamsupport.impl.ITResourceLookupImpl");
        scheduler.setPluggableParams(new PluggableParams());
        scheduler.getPluggableParams().getPluggableParam().add(itResource);
        return scheduler;
    }

    /** The configuration document. */
    public XmlConfig getXmlConfig() {
        return config;
    }

    public PluginConfig getPluginConfig() {
        return config.getPluginConfig();
    }

    public SchedulerConfig getSchedulerConfig() {
        return config.getSchedulerConfig();
    }

    public DeploymentConfig getDeploymentConfig() {
        return config.getDeploymentConfig();
    }

    public DirectDBConfig getDirectDBConfig() {
        return new DirectDBConfigImpl(config.getDiscoveryConfig().getDirectDBConfigParams());
    }

    public CryptoConfig getCryptoConfig() {
        return new CryptoConfigImpl(config.getCryptoConfigParams());
    }

    public DiscoveryConfig getDiscoveryConfig() {
        return config.getDiscoveryConfig();
    }

    public BPELConfig getBPELConfig() {
        return bpelConfig;
    }

    public SSOConfig getSSOConfig() {
        return config.getSsoConfig();
    }

    public String getCallbackOwsmSecurityPolicy() {
        return config.getCallbackOwsmSecurityPolicy();
    }

    public OAACGConfig getOAACGConfig() {
        return config.getOaacgConfig();
    }

    /** The SSO login attribute when single sign-on sets one, else "User Login". */
    public String getLoginIdAttribute() {
        SSOConfig sso = config.getSsoConfig();
        String attribute = sso.getLoginIdAttribute();
        return sso.isSsoEnabled() && attribute != null && attribute.length() > 0 ? attribute : "User Login";
    }
}
