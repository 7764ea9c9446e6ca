package oracle.iam.notification.impl.util;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Package-private, so this package keeps its own copy alongside the one in impl.
 */
class NotificationLogs {

    /**
     * Logger is used to log messages or exception information.
     */
    static final Logger LOGGER = SuperLogger.getLogger();
    
    /**
     * Debug flag.
     */
    static final boolean DEBUG = true;
}
