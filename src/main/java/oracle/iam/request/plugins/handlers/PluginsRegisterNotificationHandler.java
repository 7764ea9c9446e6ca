package oracle.iam.request.plugins.handlers;

import java.util.List;

import oracle.iam.platform.pluginframework.PluginFramework;

/**
 * Brings the request plug-ins to the request engine: the engine asks for it when it loads, and it
 * makes sure the platform's plug-in registry is loaded before the engine looks plug-ins up.
 */
public class PluginsRegisterNotificationHandler {

    private static PluginsRegisterNotificationHandler instance;

    private final List<String> requestPluginPoints;

    private PluginsRegisterNotificationHandler() {
        // Calling the registry here loads it before the engine's first lookup; the names are
        // copied into a new list, so later registrations do not show in it.
        requestPluginPoints = new java.util.ArrayList<String>(PluginFramework.getPluginRegistry().getAllPlugins().keySet());
    }

    /**
     * Synchronized so two first callers cannot build two instances.
     */
    public static synchronized PluginsRegisterNotificationHandler getInstance() {
        if (instance == null) {
            instance = new PluginsRegisterNotificationHandler();
        }
        return instance;
    }
}
