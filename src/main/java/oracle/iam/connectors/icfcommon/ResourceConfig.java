package oracle.iam.connectors.icfcommon;

import java.util.Map;

/**
 * Resource config: the IT resource that a connector works on, its parameters (field name to
 * value) and the application instance it serves.
 */
public class ResourceConfig {

    /**
     * Null when the config was read by IT resource key rather than by name.
     */
    private final String itResourceName;

    private final String appInstanceName;

    private final Map<String, String> itResourceParameters;

    public ResourceConfig(String itResourceName, String appInstanceName, Map<String, String> itResourceParameters) {
        this.itResourceName = itResourceName;
        this.appInstanceName = appInstanceName;
        // The map is kept as passed, not copied, and the getter returns it, so changes made by
        // either side show in both.
        this.itResourceParameters = itResourceParameters;
    }

    public String getItResourceName() {
        return itResourceName;
    }

    public String getAppInstanceName() {
        return appInstanceName;
    }

    public Map<String, String> getItResourceParameters() {
        return itResourceParameters;
    }

    @Override
    public String toString() {
        // Leaves the parameters out of the text.
        return "ResourceConfig [itResourceName=" + itResourceName + ", appInstanceName=" + appInstanceName + "]";
    }
}
