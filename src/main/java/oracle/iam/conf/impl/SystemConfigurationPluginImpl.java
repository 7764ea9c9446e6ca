/*
 * Supplies two settings to the platform, each read from a named system property through
 * SystemConfigurationService. If the lookup or the read throws, the exception's cause is logged at
 * SEVERE and a default is returned: false for challenge questions, "none" for the URL.
 */
package oracle.iam.conf.impl;

import java.util.logging.Level;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.platform.Platform;
import oracle.iam.platform.canonic.exception.SystemConfigurationHandlerException;
import oracle.iam.platform.canonic.plugin.SystemConfigurationPlugin;

public class SystemConfigurationPluginImpl implements SystemConfigurationPlugin {
	
	public boolean isChallengeQuestionsDisabledForOIM() throws SystemConfigurationHandlerException {
		boolean isChallengeQuestionsDisabledForOIM = false;
		SystemConfigurationService scs = Platform.getService(SystemConfigurationService.class);
		try {
			SystemProperty prop = scs.getSystemProperty("OIM.DisableChallengeQuestions");
			String value  = prop.getPtyValue();
			// Boolean.valueOf yields true only for "true", ignoring case; a null value or any
			// other text gives false.
			isChallengeQuestionsDisabledForOIM = Boolean.valueOf(value);
		} catch(Exception e) {
			ConfigurationLogger.LOGGER.log(Level.SEVERE, this.getClass().getName(), e.getCause());
		}	
		return isChallengeQuestionsDisabledForOIM;
	}

	public String getChangePasswordURL() throws SystemConfigurationHandlerException {
		SystemConfigurationService scs = Platform.getService(SystemConfigurationService.class);
		String value = "none";
		try {
			SystemProperty prop = scs.getSystemProperty("OIM.ChangePasswordURL");
			// If the property exists but has no value, null is returned instead of the "none"
			// default.
			value = prop.getPtyValue();
		}
		catch(Exception e) {
			ConfigurationLogger.LOGGER.log(Level.SEVERE, this.getClass().getName(), e.getCause());
		}
		return value;
	}

}
