/*
 * Declares a provider that is configured through initialize with an untyped Map and reports
 * per-user events by user id, with a boolean result from each call.
 */
package oracle.iam.sso.api;

import java.util.Map;
import java.util.Set;

public interface NotificationProvider {
	static final String OAM_PROVIDER = "OAM";

	void initialize(Map params);
	
	Set getPropertyKeySet();

	boolean sendUserStatusNotification(String userId);
	
	boolean sendUserLockedNotification(String userId);

	boolean sendUserDeletedNotification(String userId);
	
	boolean sendUserUpdatedNotification(String userId);
	
	boolean deleteUserSession(String userId);

}
