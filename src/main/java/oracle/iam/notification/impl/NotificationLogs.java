package oracle.iam.notification.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Holds the <code>Logger</code> of this package.
 */
class NotificationLogs {

    /**
     * The <code>Logger</code>.
     */
    static final Logger LOGGER = SuperLogger.getLogger();
    
    /**
     * Debug flag.
     */
    static final boolean DEBUG = true;

}
