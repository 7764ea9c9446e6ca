/*
 * Holds the single package-wide logger shared by these handlers, plus a debug flag fixed at false.
 */
package oracle.iam.selfservice.uself.uselfmgmt.impl.handlers.create;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class SelfServiceLog {

    //
    // designated logger
    //
      static final Logger LOGGER = SuperLogger.getLogger();
      static final boolean DEBUG = false ;
}
