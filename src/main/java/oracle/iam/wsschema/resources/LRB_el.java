/*
 * Same body as LRB under the _el suffix; its one member republishes
 * LoggingResourceBundle.getDefault().
 */
package oracle.iam.wsschema.resources;

import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.platform.utils.logging.LoggingResourceBundle;

/**
 * DEFAULT is evaluated once, at class initialization.
 */
public final class LRB_el extends LoggingResourceBundle {
	
	/**
	 * The Default Resource Bundle.
	 */
	public static final SuperResourceBundle DEFAULT = LoggingResourceBundle.getDefault();
}
