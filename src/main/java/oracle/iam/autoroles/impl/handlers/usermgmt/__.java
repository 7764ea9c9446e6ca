/*
 * Supplies this package's logger, fetched once from SuperLogger at class load, and a debug flag.
 */
package oracle.iam.autoroles.impl.handlers.usermgmt;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class __ {

  static final Logger LOGGER;
  static final boolean DEBUG = true;

  static
  {
    LOGGER = SuperLogger.getLogger();
  }

}
