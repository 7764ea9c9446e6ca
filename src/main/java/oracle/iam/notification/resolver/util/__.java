package oracle.iam.notification.resolver.util;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Holds the logger of the package.
 */
class __ {

    /**
     * Package-private; the classes of this package log through it.
     */
    static final Logger LOGGER = SuperLogger.getLogger();

    /**
     * The debug flag, <code>true</code> by default.
     */
    static final boolean DEBUG = true;
}
