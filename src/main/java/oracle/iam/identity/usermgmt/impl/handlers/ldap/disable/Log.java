/*
 * Holds this package's shared logger, obtained once from SuperLogger, and a debug flag fixed at
 * false.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.disable;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class Log {
    /**
     * Logger for this package
     */
    static final Logger LOGGER = SuperLogger.getLogger();
    /**
     * Debug Flag
     */
    static final boolean DEBUG = false;
}
