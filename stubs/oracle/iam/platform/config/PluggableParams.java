// Stand-in for the host platform's oracle.iam.platform.config.PluggableParams.
package oracle.iam.platform.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration values of the platform.
 */
public class PluggableParams {
    private List<PluggableParam> pluggableParam = new ArrayList<PluggableParam>();

    public List<PluggableParam> getPluggableParam() {
        return pluggableParam;
    }
}
