// Stand-in for the host platform's oracle.iam.platform.config.PluginStoreConfig.
package oracle.iam.platform.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration values of the platform.
 */
public class PluginStoreConfig {
    private List<String> registeredDirs = new ArrayList<String>();

    public List<String> getRegisteredDirs() {
        return registeredDirs;
    }
}
