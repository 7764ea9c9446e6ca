package oracle.iam.configservice.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Holds the logger and the debug flag for this package.
 */
class LogConfig {

    static final Logger LOGGER = SuperLogger.getLogger();
    /**
     * Compile-time constant, so code guarded by it is left out while it stays false.
     */
    static final boolean DEBUG = false;
}
