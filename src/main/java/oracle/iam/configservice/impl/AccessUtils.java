/*
 * Guards service management: a null label is logged at SEVERE under IAM-3020012 and rejected with
 * AccessDeniedException carrying that localized message, while any non-null label returns true
 * whatever the service argument.
 */
package oracle.iam.configservice.impl;

import java.util.logging.Level;

import oracle.iam.configservice.exception.AccessDeniedException;
import oracle.iam.configservice.resources.LRB;

public class AccessUtils {

	public static final boolean canManageService(String label, String service)
			throws AccessDeniedException {
		if (label == null) {
			LogConfig.LOGGER.logp(
					Level.SEVERE,
					AccessUtils.class.getName(),
					"canManageService",
					"IAM-3020012");
			throw new AccessDeniedException(
					LRB.DEFAULT
							.getString("IAM-3020012"));
		}
		return true;
	}

}
