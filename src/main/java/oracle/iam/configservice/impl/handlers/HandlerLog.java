/*
 * Holds a package-wide logger, used by the category action handler, and a constant debug flag.
 */
package oracle.iam.configservice.impl.handlers;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class HandlerLog {
    static final Logger LOGGER = SuperLogger.getLogger();

    static final boolean DEBUG = false;
}
