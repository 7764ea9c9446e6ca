// Stand-in for the host platform's oracle.iam.platform.config.OAACGConfig.
package oracle.iam.platform.config;

/**
 * Configuration values of the platform.
 */
public class OAACGConfig {
    private boolean sodEnabled;
    private String compositeName;

    public String getCompositeName() {
        return compositeName;
    }

    public void setCompositeName(String compositeName) {
        this.compositeName = compositeName;
    }

    public boolean isSodEnabled() {
        return sodEnabled;
    }

    public void setSodEnabled(boolean sodEnabled) {
        this.sodEnabled = sodEnabled;
    }
}
