package oracle.iam.identity.usermgmt.impl.handlers.unlock;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Shared logger for the unlock handlers in this package.
 */
class Log {
    // Storing the instance of System Logging API
    static final Logger LOGGER = SuperLogger.getLogger();
    // Debug flag, off
    static final boolean DEBUG = false;
}
