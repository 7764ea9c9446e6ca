// Stand-in for the host platform's oracle.iam.platform.config.PluginConfig.
package oracle.iam.platform.config;

/**
 * Configuration values of the platform.
 */
public class PluginConfig {
    private PluginStoreConfig storeConfig;

    public PluginStoreConfig getStoreConfig() {
        return storeConfig;
    }

    public void setStoreConfig(PluginStoreConfig storeConfig) {
        this.storeConfig = storeConfig;
    }
}
