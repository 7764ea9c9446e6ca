/*
 * Holds a static SuperLogger logger and a DEBUG constant set to true.
 */
package oracle.iam.rolesod.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class RoleSODLogger {
    final static Logger LOGGER = SuperLogger.getLogger();
    final static boolean DEBUG = true;
}
