/*
 * Shares one SuperLogger-provided logger across the lock handlers in this package.
 */
package oracle.iam.identity.usermgmt.impl.handlers.lock;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class LockUserLogger {
    static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG = false ; 
}
