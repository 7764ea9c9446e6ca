/*
 * Holds this package's shared logger and a compile-time debug flag, here switched off.
 */
package oracle.iam.oimdataproviders.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class Log {
  static final Logger LOGGER = SuperLogger.getLogger();
  static final boolean DEBUG = false;

  Log() {
    super();
  }
}
