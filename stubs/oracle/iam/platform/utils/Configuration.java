// Stand-in for the host platform's configuration (oracle.iam.platform.utils.Configuration).
package oracle.iam.platform.utils;

import oracle.iam.platform.config.DeploymentConfig;
import oracle.iam.platform.config.DiscoveryConfig;
import oracle.iam.platform.config.OAACGConfig;
import oracle.iam.platform.config.PluginConfig;
import oracle.iam.platform.config.SSOConfig;
import oracle.iam.platform.config.SchedulerConfig;
import oracle.iam.platform.utils.config.BPELConfig;

/**
 * The platform's configuration, by subsystem.
 */
public interface Configuration {

    PluginConfig getPluginConfig();

    SchedulerConfig getSchedulerConfig();

    DeploymentConfig getDeploymentConfig();

    DirectDBConfig getDirectDBConfig();

    CryptoConfig getCryptoConfig();

    DiscoveryConfig getDiscoveryConfig();

    BPELConfig getBPELConfig();

    SSOConfig getSSOConfig();

    String getCallbackOwsmSecurityPolicy();

    OAACGConfig getOAACGConfig();

    /** The user attribute that users log in with. */
    String getLoginIdAttribute();
}
