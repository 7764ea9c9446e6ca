// Stand-in for the host platform's plug-in manager (the object that oracle.iam.platform.pluginframework.PluginFramework.getPluginManager() gives).
package oracle.iam.platform.pluginframework;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Registers and removes plug-ins in the registry. A plug-in archive is a zip that holds a
 * plugins.properties in the registry's format; its classes must be on the class path.
 */
public class PluginManager {

    private final PluginRegistry registry;

    public PluginManager(PluginRegistry registry) {
        this.registry = registry;
    }

    public void registerPlugin(byte[] zipBytes) throws PluginException {
        registerPluginAndReturnStatus(zipBytes);
    }

    /** Registers the archive's plug-ins; gives back, per plug-in point, the plug-in ids registered. */
    public Hashtable<String, String[]> registerPluginAndReturnStatus(byte[] zipBytes) throws PluginException {
        Properties p = new Properties();
        try {
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipBytes));
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                if (e.getName().endsWith(PluginRegistry.PLUGINS)) {
                    p.load(zip);
                }
            }
            zip.close();
        } catch (IOException e) {
            throw new PluginException("Cannot read the plugin archive", e);
        }
        if (p.isEmpty()) {
            throw new PluginException("The plugin archive names no plugin");
        }
        Hashtable<String, String[]> status = new Hashtable<String, String[]>();
        for (String point : p.stringPropertyNames()) {
            String[] ids = p.getProperty(point).split(",");
            for (int i = 0; i < ids.length; i++) {
                ids[i] = registry.register(point, ids[i].trim()).getPluginID();
            }
            status.put(point, ids);
        }
        return status;
    }

    public void deRegisterPlugin(String pluginID) throws PluginException {
        deRegisterPluginAndReturnStatus(pluginID);
    }

    public void deRegisterPlugin(String pluginID, String version) throws PluginException {
        deRegisterPlugin(pluginID);
    }

    /** Removes the plug-in; gives back the plug-in points it was removed from. */
    public Hashtable<String, String[]> deRegisterPluginAndReturnStatus(String pluginID) throws PluginException {
        List<String> points = registry.unregister(pluginID);
        if (points.isEmpty()) {
            throw new PluginException("No plugin " + pluginID);
        }
        Hashtable<String, String[]> status = new Hashtable<String, String[]>();
        status.put(pluginID, points.toArray(new String[0]));
        return status;
    }
}
