package oracle.iam.request.model.vo;

import java.io.Serializable;

/**
 * The orchestration settings of a request model: the plug-in that prepares its orchestration.
 */
public class Orchestration implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stored as a plain name; nothing here loads the class or checks that it exists.
     */
    private String pluginClassName;

    public String getPluginClassName() {
        return pluginClassName;
    }

    public void setPluginClassName(String pluginClassName) {
        this.pluginClassName = pluginClassName;
    }
}
