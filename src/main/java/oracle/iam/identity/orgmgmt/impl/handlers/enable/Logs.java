/*
 * Holds the package-wide logger shared by the enable handlers; DEBUG is constant false.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.enable;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class Logs {
    static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG = false;
}
