/*
 * Gives this package's classes one shared SuperLogger logger and a constant false debug flag.
 */
package oracle.iam.selfservice.uself.uselfmgmt.impl.util;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class LoggerHolder {
    static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG = false;
}
