/*
 * Holds this package's shared logger, obtained once from SuperLogger, and a debug flag fixed at
 * false.
 */
package oracle.iam.identity.usermgmt.impl.handlers;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class LogHolder {
    static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG = false;
}
