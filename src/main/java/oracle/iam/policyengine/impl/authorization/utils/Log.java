package oracle.iam.policyengine.impl.authorization.utils;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logger and debug switch for this package.
 */
class Log {

    /**
     * One logger shared by every class in this package.
     */
    static final Logger LOGGER = SuperLogger.getLogger();
    /**
     * Compile-time constant, so code guarded by it is always compiled in.
     */
    static final boolean DEBUG = true;
}
