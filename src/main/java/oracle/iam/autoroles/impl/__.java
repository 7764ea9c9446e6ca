/*
 * Holds this package's logger, fetched once from SuperLogger when the class loads, and a debug
 * flag.
 */
package oracle.iam.autoroles.impl;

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
