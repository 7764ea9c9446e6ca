/*
 * Final logging resource bundle whose one member republishes LoggingResourceBundle.getDefault() as
 * a static constant.
 */
package oracle.iam.wsschema.resources;

import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.platform.utils.logging.LoggingResourceBundle;

/**
 * DEFAULT is evaluated once, during class initialization.
 */
public final class LRB extends LoggingResourceBundle {
	
	/**
	 * The Default Resource Bundle.
	 */
	public static final SuperResourceBundle DEFAULT = LoggingResourceBundle.getDefault();
}
