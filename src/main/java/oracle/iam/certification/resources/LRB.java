package oracle.iam.certification.resources;

import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.platform.utils.logging.LoggingResourceBundle;

/**
 * Logging resource bundle of the certification messages.
 */
public final class LRB extends LoggingResourceBundle {

    /**
     * The Default Resource Bundle.
     */
    public static final SuperResourceBundle DEFAULT = LoggingResourceBundle.getDefault();
}
