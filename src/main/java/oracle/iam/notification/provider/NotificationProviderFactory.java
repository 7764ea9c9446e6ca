package oracle.iam.notification.provider;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginFramework;

/**
 * The notification providers: the plug-ins registered for the NotificationProvider point, found
 * by the name each gives.
 */
public class NotificationProviderFactory {

    /**
     * Created eagerly with the class; every caller shares this one instance.
     */
    private static final NotificationProviderFactory INSTANCE = new NotificationProviderFactory();

    public static NotificationProviderFactory getInstance() {
        return INSTANCE;
    }

    /** The names of the registered providers, in their registry's order. */
    public Set<String> getListedNotificationProviders() {
        Set<String> names = new LinkedHashSet<String>();
        // Asks the plug-in registry on every call, so providers added later are seen; no list is
        // kept here.
        for (Plugin plugin : PluginFramework.getPluginRegistry().getPlugins(NotificationProvider.class.getName())) {
            NotificationProvider provider = instance(plugin);
            if (provider != null) {
                // The LinkedHashSet drops a repeated name and keeps the place of its first
                // occurrence.
                names.add(provider.getName());
            }
        }
        return names;
    }

    /** The registered provider of that name, or null. */
    public NotificationProvider getNotificationProviderByName(String name) {
        for (Plugin plugin : PluginFramework.getPluginRegistry().getPlugins(NotificationProvider.class.getName())) {
            NotificationProvider provider = instance(plugin);
            // Names match exactly and case-sensitively; the first match wins, and a null name
            // matches none.
            if (provider != null && provider.getName().equals(name)) {
                return provider;
            }
        }
        return null;
    }

    private static NotificationProvider instance(Plugin plugin) {
        try {
            return (NotificationProvider) plugin.getInstance();
        } catch (Exception e) {
            __.LOGGER.log(Level.WARNING, plugin.getPluginID(), e);
            return null;
        }
    }
}
