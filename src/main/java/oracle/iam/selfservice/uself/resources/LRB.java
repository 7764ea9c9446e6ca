package oracle.iam.selfservice.uself.resources;

import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.platform.utils.logging.LoggingResourceBundle;

/**
 * Message bundle of unauthenticated self-service; the DEFAULT instance is shared by the whole package.
 */
public final class LRB extends LoggingResourceBundle {

	/**
	 * The Default Resource Bundle.
	 */
	public static final SuperResourceBundle DEFAULT = LoggingResourceBundle.getDefault();
}
