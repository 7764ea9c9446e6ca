// Stand-in for the host platform's system configuration plug-in point (oracle.iam.platform.canonic.plugin.SystemConfigurationPlugin).
package oracle.iam.platform.canonic.plugin;

import oracle.iam.platform.canonic.exception.SystemConfigurationHandlerException;

/**
 * System settings that the user interface asks for.
 */
public interface SystemConfigurationPlugin {

    boolean isChallengeQuestionsDisabledForOIM() throws SystemConfigurationHandlerException;

    String getChangePasswordURL() throws SystemConfigurationHandlerException;
}
