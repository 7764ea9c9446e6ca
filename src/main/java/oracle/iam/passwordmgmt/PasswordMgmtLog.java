/*
 * Holds the shared SuperLogger-supplied Logger and a debug flag fixed at false.
 */
package oracle.iam.passwordmgmt;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Central Logger holder Class
 */
class PasswordMgmtLog {
   static final Logger LOGGER = SuperLogger.getLogger();
   static final boolean DEBUG = false;
}
