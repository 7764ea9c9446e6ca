package oracle.iam.identity.orgmgmt.impl.handlers.disable;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Utility class to enable logging.
 *
 */
class Logging {

    /**
     * Shared by every class in this package; the class is package-private, so it is not visible
     * outside it.
     */
    static final Logger LOGGER = SuperLogger.getLogger();

    /**
     * DEBUG enablement flag.
     */
    static final boolean DEBUG = false;

}
