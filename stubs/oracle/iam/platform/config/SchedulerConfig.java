// Stand-in for the host platform's oracle.iam.platform.config.SchedulerConfig.
package oracle.iam.platform.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The scheduler settings of the platform.
 */
public class SchedulerConfig {
    private PluggableParams pluggableParams;
    private int threadPoolSize;
    private String databaseDelegate;
    private String quartzTablePrefix;
    private String DSJndiURL;
    private String nonTxnDSJndiURL;
    private String instanceID;
    private boolean clustered;
    private final Properties properties = new Properties();

    public PluggableParams getPluggableParams() {
        return pluggableParams;
    }

    public void setPluggableParams(PluggableParams pluggableParams) {
        this.pluggableParams = pluggableParams;
    }

    public int getThreadPoolSize() {
        return threadPoolSize;
    }

    public void setThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    public String getDatabaseDelegate() {
        return databaseDelegate;
    }

    public void setDatabaseDelegate(String databaseDelegate) {
        this.databaseDelegate = databaseDelegate;
    }

    public String getQuartzTablePrefix() {
        return quartzTablePrefix;
    }

    public void setQuartzTablePrefix(String quartzTablePrefix) {
        this.quartzTablePrefix = quartzTablePrefix;
    }

    public String getDSJndiURL() {
        return DSJndiURL;
    }

    public void setDSJndiURL(String DSJndiURL) {
        this.DSJndiURL = DSJndiURL;
    }

    public String getNonTxnDSJndiURL() {
        return nonTxnDSJndiURL;
    }

    public void setNonTxnDSJndiURL(String nonTxnDSJndiURL) {
        this.nonTxnDSJndiURL = nonTxnDSJndiURL;
    }

    public String getInstanceID() {
        return instanceID;
    }

    public void setInstanceID(String instanceID) {
        this.instanceID = instanceID;
    }

    public boolean isClustered() {
        return clustered;
    }

    public void setClustered(boolean clustered) {
        this.clustered = clustered;
    }

    /** The Quartz properties that override the defaults. */
    public Properties getProperties() {
        return properties;
    }

    /** A list of properties. */
    public static class Properties {
        private final List<Property> property = new ArrayList<Property>();

        public List<Property> getProperty() {
            return property;
        }
    }
}
