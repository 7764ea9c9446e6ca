package oracle.iam.request.util;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.request.dataset.vo.PrePopAdapter;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.plugins.PrePopulationAdapter;
import oracle.iam.request.plugins.RequestDataValidator;

/**
 * Finds the request plug-ins that the platform's plug-in registry holds for a data set: its data
 * validators and the pre-population adapters of its attributes.
 */
public class PluginUtils {

    private static final PluginUtils INSTANCE = new PluginUtils();

    public static PluginUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The data validators of the data set: every registered validator whose metadata names no data
     * set or names this one.
     */
    public List<RequestDataValidator> getDataValidatorPlugins(RequestDataSet dataSet) throws RequestServiceException {
        List<RequestDataValidator> validators = new ArrayList<RequestDataValidator>();
        PluginRegistry registry = PluginFramework.getPluginRegistry();
        for (Plugin plugin : registry.getPlugins(RequestDataValidator.class.getName())) {
            // The metadata value is compared with equals against the data set name, so it must be
            // a String equal to the name to match.
            Object dataSetName = plugin.getMetadata() == null ? null : plugin.getMetadata().get("DataSetName");
            // A validator with no "DataSetName" in its metadata applies to every data set. With a
            // null data set, only those unscoped validators are returned.
            if (dataSetName == null || (dataSet != null && dataSetName.equals(dataSet.getName()))) {
                validators.add((RequestDataValidator) instance(plugin));
            }
        }
        return validators;
    }

    /** The registered pre-population adapter that the adapter of the attribute names; null when there is none. */
    public PrePopulationAdapter getPrePopulateAdapterPlugin(PrePopAdapter adapter, RequestDataSet dataSet, String attribute) throws RequestServiceException {
        // No adapter or no class name means the attribute has no pre-population. No registry
        // lookup is made.
        if (adapter == null || adapter.getClassname() == null) {
            return null;
        }
        Plugin plugin = PluginFramework.getPluginRegistry().getPlugin(PrePopulationAdapter.class.getName(), adapter.getClassname());
        // A missing adapter is logged and yields null, the same as no adapter at all.
        if (plugin == null) {
            RequestLogger.LOGGER.log(Level.WARNING, "No pre-population adapter " + adapter.getClassname() + " for attribute " + attribute);
            return null;
        }
        return (PrePopulationAdapter) instance(plugin);
    }

    private static Object instance(Plugin plugin) throws RequestServiceException {
        try {
            return plugin.getInstance();
        } catch (PluginException e) {
            throw new RequestServiceException(e.getMessage(), e);
        }
    }
}
