/*
 * Holds the shared logger and a fixed-off debug flag for this package's role handlers.
 */
package oracle.iam.ldapsync.impl.eventhandlers.role;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class RoleHandlerLog {
    final static Logger LOGGER = SuperLogger.getLogger();

    final static boolean DEBUG = false;
}
