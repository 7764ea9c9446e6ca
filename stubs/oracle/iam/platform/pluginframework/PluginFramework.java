// Stand-in for the host platform's plug-in framework (oracle.iam.platform.pluginframework.PluginFramework).
package oracle.iam.platform.pluginframework;

import oracle.iam.platform.Platform;

/**
 * Hands out the platform's one plug-in registry and its manager.
 */
public final class PluginFramework {

    private static PluginManager manager;

    private PluginFramework() {
    }

    /** The registry that the platform's services.properties names: one shared instance. */
    public static PluginRegistry getPluginRegistry() {
        return Platform.getService(PluginRegistry.class);
    }

    public static synchronized PluginManager getPluginManager() {
        if (manager == null) {
            manager = new PluginManager(getPluginRegistry());
        }
        return manager;
    }
}
