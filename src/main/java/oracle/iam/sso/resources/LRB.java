package oracle.iam.sso.resources;

import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.platform.utils.logging.LoggingResourceBundle;

/* Logging resource bundle for the SSO module.
 */

public final class LRB extends LoggingResourceBundle {
    /**
     * A single shared bundle is resolved when the class loads and is reused by every caller.
     */
    public static final SuperResourceBundle DEFAULT = getDefault();
}
