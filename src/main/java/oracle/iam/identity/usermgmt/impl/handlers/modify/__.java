/*
 * Holds one logger and a debug flag for this package; the flag is always false.
 */
package oracle.iam.identity.usermgmt.impl.handlers.modify;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class __ {

    static final Logger LOGGER = SuperLogger.getLogger();

    static final boolean DEBUG = false;
}
