/*
 * Holds the package-wide logger used by the create-organization validation handler.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.create;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class LoggerHolder {

    final static Logger LOGGER = SuperLogger.getLogger();
    final static boolean DEBUG = false;

}
