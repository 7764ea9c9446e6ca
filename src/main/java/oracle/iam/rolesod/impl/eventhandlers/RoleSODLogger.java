/*
 * Holds the package's shared logger, obtained from SuperLogger and used by all the OAACG event
 * handlers here.
 */
package oracle.iam.rolesod.impl.eventhandlers;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class RoleSODLogger {
    static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG =true;
}
