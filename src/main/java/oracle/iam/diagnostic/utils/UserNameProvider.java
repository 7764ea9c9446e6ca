package oracle.iam.diagnostic.utils;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.platform.Platform;

/**
 * Names the user name policy plug-in that the server generates user names with.
 */
public class UserNameProvider {

	/** The system property that names the default user name policy plug-in. */
	private static final String USER_NAME_POLICY_SYS_PROP = "XL.DefaultUserNamePolicyImpl";

	/**
	 * Returns the id of the default user name policy plug-in, as the system property
	 * <code>XL.DefaultUserNamePolicyImpl</code> sets it.
	 */
	public static String getDefaultPluginID() throws Exception {
		// Read anew on every call; this class keeps nothing.
		return Platform.getService(SystemConfigurationService.class)
				.getSystemProperty(USER_NAME_POLICY_SYS_PROP).getPtyValue();
	}
}
