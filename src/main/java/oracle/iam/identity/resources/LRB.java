package oracle.iam.identity.resources;

import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.platform.utils.logging.LoggingResourceBundle;

/**
 * Message bundle of identity management (users, roles, organizations); the DEFAULT instance is
 * shared by all its packages.
 */
public final class LRB extends LoggingResourceBundle {

	/**
	 * The Default Resource Bundle.
	 */
	public static final SuperResourceBundle DEFAULT = LoggingResourceBundle.getDefault();
}
