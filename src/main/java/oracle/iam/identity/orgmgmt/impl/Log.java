package oracle.iam.identity.orgmgmt.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Org feature logging utilities
 */
class Log {

    /** Org logger. */
    static final Logger LOGGER = SuperLogger.getLogger();

    /** Debug output switch. */
    static final boolean DEBUG = false;

}
