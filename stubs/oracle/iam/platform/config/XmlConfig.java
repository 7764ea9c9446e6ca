// Stand-in for the host platform's oracle.iam.platform.config.XmlConfig.
package oracle.iam.platform.config;

/**
 * The platform's configuration document: one section per subsystem.
 */
public class XmlConfig {
    private CacheConfig cacheConfig;
    private PluginConfig pluginConfig;
    private SchedulerConfig schedulerConfig;
    private ADPClassLoaderConfig ADPClassLoaderConfig;
    private DeploymentConfig deploymentConfig;
    private DiscoveryConfig discoveryConfig;
    private CryptoConfigParams cryptoConfigParams;
    private String loginMapper;
    private String runAsUser;
    private MiscellaneousConfig miscellaneousConfig;
    private SSOConfig ssoConfig;
    private RemoteManagerConfig remoteManagerConfig;
    private String callbackOwsmSecurityPolicy;
    private SOAConfig SOAConfig;
    private OAACGConfig oaacgConfig;

    public CacheConfig getCacheConfig() {
        return cacheConfig;
    }

    public void setCacheConfig(CacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
    }

    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }

    public void setPluginConfig(PluginConfig pluginConfig) {
        this.pluginConfig = pluginConfig;
    }

    public SchedulerConfig getSchedulerConfig() {
        return schedulerConfig;
    }

    public void setSchedulerConfig(SchedulerConfig schedulerConfig) {
        this.schedulerConfig = schedulerConfig;
    }

    public ADPClassLoaderConfig getADPClassLoaderConfig() {
        return ADPClassLoaderConfig;
    }

    public void setADPClassLoaderConfig(ADPClassLoaderConfig ADPClassLoaderConfig) {
        this.ADPClassLoaderConfig = ADPClassLoaderConfig;
    }

    public DeploymentConfig getDeploymentConfig() {
        return deploymentConfig;
    }

    public void setDeploymentConfig(DeploymentConfig deploymentConfig) {
        this.deploymentConfig = deploymentConfig;
    }

    public DiscoveryConfig getDiscoveryConfig() {
        return discoveryConfig;
    }

    public void setDiscoveryConfig(DiscoveryConfig discoveryConfig) {
        this.discoveryConfig = discoveryConfig;
    }

    public CryptoConfigParams getCryptoConfigParams() {
        return cryptoConfigParams;
    }

    public void setCryptoConfigParams(CryptoConfigParams cryptoConfigParams) {
        this.cryptoConfigParams = cryptoConfigParams;
    }

    public String getLoginMapper() {
        return loginMapper;
    }

    public void setLoginMapper(String loginMapper) {
        this.loginMapper = loginMapper;
    }

    public String getRunAsUser() {
        return runAsUser;
    }

    public void setRunAsUser(String runAsUser) {
        this.runAsUser = runAsUser;
    }

    public MiscellaneousConfig getMiscellaneousConfig() {
        return miscellaneousConfig;
    }

    public void setMiscellaneousConfig(MiscellaneousConfig miscellaneousConfig) {
        this.miscellaneousConfig = miscellaneousConfig;
    }

    public SSOConfig getSsoConfig() {
        return ssoConfig;
    }

    public void setSsoConfig(SSOConfig ssoConfig) {
        this.ssoConfig = ssoConfig;
    }

    public RemoteManagerConfig getRemoteManagerConfig() {
        return remoteManagerConfig;
    }

    public void setRemoteManagerConfig(RemoteManagerConfig remoteManagerConfig) {
        this.remoteManagerConfig = remoteManagerConfig;
    }

    public String getCallbackOwsmSecurityPolicy() {
        return callbackOwsmSecurityPolicy;
    }

    public void setCallbackOwsmSecurityPolicy(String callbackOwsmSecurityPolicy) {
        this.callbackOwsmSecurityPolicy = callbackOwsmSecurityPolicy;
    }

    public SOAConfig getSOAConfig() {
        return SOAConfig;
    }

    public void setSOAConfig(SOAConfig SOAConfig) {
        this.SOAConfig = SOAConfig;
    }

    public OAACGConfig getOaacgConfig() {
        return oaacgConfig;
    }

    public void setOaacgConfig(OAACGConfig oaacgConfig) {
        this.oaacgConfig = oaacgConfig;
    }
}
