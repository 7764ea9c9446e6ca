// Stand-in for the host platform's automation tool constants (oracle.iam.platform.utils.ldapconfig.util.SSOIntegrationConstants).
package oracle.iam.platform.utils.ldapconfig.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Where the single sign-on automation tools find their files under the Oracle home, and the
 * properties of each command. A command's enum lists the properties that its properties file
 * must hold; the stand-in's commands require none, so each takes what its file holds.
 */
public final class SSOIntegrationConstants {

    public static final String SSOINTG_CONFIG_PATH = File.separator + "ssointg" + File.separator + "config" + File.separator;
    public static final String SSOINTG_TEMPLATE_PATH = File.separator + "ssointg" + File.separator + "templates";
    public static final String SSOINTG_CONNECTOR_PATH = File.separator + "ssointg" + File.separator + "connector";
    public static final String CONNECTOR_DEFAULT_DIR_PATH = File.separator + "connectors" + File.separator;
    public static final String OAM_METADATA_FILE_LOC = SSOINTG_CONFIG_PATH + "EventHandlers.xml";

    /** The scheduled jobs that the tools update: job name to its ScheduleJobDetails enum. */
    @SuppressWarnings("rawtypes")
    public static final Map<String, Class> SCHEDULE_JOBS = new HashMap<String, Class>();

    private SSOIntegrationConstants() {
    }

    /** A property of a command's properties file. */
    public interface AutomationProperties {
        String getValue();

        /** Whether the property may be left out (it is commented out in the template). */
        boolean isCommented();
    }

    /** A parameter of a scheduled job and the property that gives its value. */
    public interface ScheduleJobDetails {
        String getParamName();

        String getPropName();
    }

    public enum ConfigureSSOIntegration implements AutomationProperties {
        ;
        public String getValue() {
            return name();
        }

        public boolean isCommented() {
            return false;
        }
    }

    public enum ConfigureLDAPConnector implements AutomationProperties {
        ;
        public String getValue() {
            return name();
        }

        public boolean isCommented() {
            return false;
        }
    }

    public enum ConfigureOHSConf implements AutomationProperties {
        ;
        public String getValue() {
            return name();
        }

        public boolean isCommented() {
            return false;
        }
    }

    public enum EnableOAMSessionDeletion implements AutomationProperties {
        ;
        public String getValue() {
            return name();
        }

        public boolean isCommented() {
            return false;
        }
    }

    public enum ConfigureWLSAuthnProviders implements AutomationProperties {
        ;
        public String getValue() {
            return name();
        }

        public boolean isCommented() {
            return false;
        }
    }
}
