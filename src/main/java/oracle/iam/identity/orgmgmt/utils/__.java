package oracle.iam.identity.orgmgmt.utils;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Shares one logger across the organization utilities of this package.
 */
class __ {

    /**
     * One logger serves the whole package. The class is package-private, so only classes in this
     * package reach it.
     */
    static final Logger LOGGER = SuperLogger.getLogger();

    static final boolean DEBUG = false;
}
