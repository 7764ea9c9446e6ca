package oracle.iam.ssointg.resources;

import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.platform.utils.logging.LoggingResourceBundle;

/**
 * Logging resource bundle of the single sign-on integration module; the DEFAULT instance is shared by the whole package.
 */
public final class LRB extends LoggingResourceBundle {

	/**
	 * The Default Resource Bundle.
	 */
	public static final SuperResourceBundle DEFAULT = LoggingResourceBundle.getDefault();
}
