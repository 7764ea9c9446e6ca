// Stand-in for the host platform's plug-in registry (oracle.iam.platform.pluginframework.PluginRegistry).
package oracle.iam.platform.pluginframework;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The plug-ins of each plug-in point, read from plugins.properties on the class path
 * (plug-in point interface=implementation class[,implementation class...]), and those
 * registered since.
 */
public class PluginRegistry {

    /** The registry file on the class path. */
    public static final String PLUGINS = "plugins.properties";

    private final Map<String, List<Plugin>> plugins = new LinkedHashMap<String, List<Plugin>>();

    public PluginRegistry() {
        Properties p = new Properties();
        InputStream in = PluginRegistry.class.getClassLoader().getResourceAsStream(PLUGINS);
        if (in != null) {
            try {
                p.load(in);
                in.close();
            } catch (IOException e) {
                throw new PluginStoreException(PLUGINS + ": " + e, e);
            }
        }
        for (String point : p.stringPropertyNames()) {
            for (String id : p.getProperty(point).split(",")) {
                if (id.trim().length() > 0) {
                    register(point, id.trim());
                }
            }
        }
    }

    /** Registers the plug-in class for the plug-in point. */
    public synchronized Plugin register(String pluginPointID, String pluginID) {
        Plugin plugin = getPlugin(pluginPointID, pluginID);
        if (plugin == null) {
            plugin = new Plugin(pluginPointID, pluginID);
            List<Plugin> list = plugins.get(pluginPointID);
            if (list == null) {
                list = new ArrayList<Plugin>();
                plugins.put(pluginPointID, list);
            }
            list.add(plugin);
        }
        return plugin;
    }

    /** Removes the plug-in from every plug-in point; gives back those points. */
    public synchronized List<String> unregister(String pluginID) {
        List<String> points = new ArrayList<String>();
        for (Map.Entry<String, List<Plugin>> e : plugins.entrySet()) {
            for (int i = e.getValue().size() - 1; i >= 0; i--) {
                if (e.getValue().get(i).getPluginID().equals(pluginID)) {
                    e.getValue().remove(i);
                    points.add(e.getKey());
                }
            }
        }
        return points;
    }

    /** The plug-in points and their plug-ins. */
    public synchronized Map<String, List<Plugin>> getAllPlugins() {
        return new LinkedHashMap<String, List<Plugin>>(plugins);
    }

    public synchronized List<Plugin> getPlugins(String pluginPointID) {
        List<Plugin> list = plugins.get(pluginPointID);
        return list == null ? new ArrayList<Plugin>() : new ArrayList<Plugin>(list);
    }

    public List<String> getPluginIDs(String pluginPointID) {
        List<String> ids = new ArrayList<String>();
        for (Plugin p : getPlugins(pluginPointID)) {
            ids.add(p.getPluginID());
        }
        return ids;
    }

    public Plugin getPlugin(String pluginPointID, String pluginID) {
        for (Plugin p : getPlugins(pluginPointID)) {
            if (p.getPluginID().equals(pluginID)) {
                return p;
            }
        }
        return null;
    }

    /** The instance of the plug-in, or null when it is not registered for the point. */
    public Object getPluginInstance(String pluginPointID, String pluginID) throws PluginException {
        Plugin p = getPlugin(pluginPointID, pluginID);
        return p == null ? null : p.getInstance();
    }
}
