package oracle.iam.identity.usermgmt.impl.handlers.ldap.create;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * A centralized place of logger objects
 */
class CreateLogger {
    /**
     * One logger shared by all the create handlers in this package.
     */
    static final Logger LOGGER = SuperLogger.getLogger();
    /**
     * A compile-time constant, so any code guarded by it is never run.
     */
    static final boolean DEBUG = false;
}
