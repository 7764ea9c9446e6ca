// Stand-in for the host platform's oracle.iam.platform.config.PluggableParam.
package oracle.iam.platform.config;

/**
 * Configuration values of the platform.
 */
public class PluggableParam {
    private String parameterName;
    private String value;

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
