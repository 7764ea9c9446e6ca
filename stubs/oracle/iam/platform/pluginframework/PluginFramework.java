// Stand-in for the host platform's plug-in framework (oracle.iam.platform.pluginframework.PluginFramework).
package oracle.iam.platform.pluginframework;

/**
 * Hands out the platform's one plug-in registry and its manager.
 */
public final class PluginFramework {

    private static PluginRegistry registry;
    private static PluginManager manager;

    private PluginFramework() {
    }

    public static synchronized PluginRegistry getPluginRegistry() {
        if (registry == null) {
            registry = new PluginRegistry();
        }
        return registry;
    }

    public static synchronized PluginManager getPluginManager() {
        if (manager == null) {
            manager = new PluginManager(getPluginRegistry());
        }
        return manager;
    }
}
