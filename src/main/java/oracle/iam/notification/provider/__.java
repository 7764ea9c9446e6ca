package oracle.iam.notification.provider;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Holds the logger of the notification providers.
 */
class __ {

    /**
     * Package-private; the provider classes log their warnings through it.
     */
    static final Logger LOGGER = SuperLogger.getLogger();

    /**
     * The debug flag, <code>true</code> by default.
     */
    static final boolean DEBUG = true;
}
